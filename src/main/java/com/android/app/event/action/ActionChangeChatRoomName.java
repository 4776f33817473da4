/*
 * Renames a group chat room using the room id and name sent with the action. render reads both
 * values and looks up the current name in the local database, then editGroupName checks the name
 * and posts the rename request. editGroupNameHandler handles the response: it updates the local
 * room name and closes the screen on success. The three fields carry values from render to the
 * handler, so render must have run before a response arrives.
 */
package com.android.app.event.action;

import android.content.Context;
import android.os.Message;

import com.android.app.db.MyDataBase;
import com.android.app.global.Protocol;
import com.android.app.global.UrlData;
import com.android.app.ui.activity.MyBaseActivity;
import com.android.common.http.HttpController;
import com.android.common.http.TaskFactory;
import com.android.common.http.task.HttpAsyncTask;
import com.android.custom.http.BaseHttpHandler;
import com.android.util.MapUtil;
import com.android.util.ObjectFactory;
import com.android.util.UIUtils;
import com.jalravel.umsapp.aphone.appid113.R;

import java.util.Map;

public class ActionChangeChatRoomName extends BaseAction {

	private String roomId;
	private String roomName;
	/**
	 * Name read from the local room record; it is only compared with the new name so an unchanged
	 * name sends nothing.
	 */
	private String roomNameOld;
    
	public ActionChangeChatRoomName(String data, Context context) {
		super(data, context);
	}
	
	@Override
	public void render() {
		Protocol.setGlobalContext(this.mContext);
		roomId = MapUtil.getString(this.protocolParam, "roomId");
		roomName = MapUtil.getString(this.protocolParam, "name");
		
		MyDataBase mDb = MyDataBase.getInstance(mContext);
		Map<String , String> mMap = mDb.getRoomDetail(roomId);
		roomNameOld = MapUtil.getString(mMap, "name");
		editGroupName();
	}
	
	 /**
	  * Runs when the rename request returns; an errcode of "0" counts as success, and any other
	  * value shows the failure toast.
	  */
	 private BaseHttpHandler editGroupNameHandler = new BaseHttpHandler() {
	        @Override
	        protected void onMessageHandle(Message msg) {
	        	Map<String, String> responseMap = (Map<String, String>) msg.obj;
	        	if("0".equals(MapUtil.getString(responseMap, "errcode"))) {
	        		String tip = mContext.getResources().getString(R.string.change_groupname_success);
	        		UIUtils.showToast(mContext,tip);
	        		MyDataBase db  = MyDataBase.getInstance(mContext);
	        		// The local database is changed only after the server accepted the rename. The
	        		// activity is then finished, which needs a MyBaseActivity context.
	        		db.updateRoomName(roomName, roomId);
	        		((MyBaseActivity)mContext).finish();
                }else {
                	String tip = mContext.getResources().getString(R.string.change_groupname_fail);
                	UIUtils.showToast(mContext,tip);
                }
	        }
	        
	        protected void onExceptionHandle(Message msg) {
	        	super.onExceptionHandle(msg);
	        }
	 };
	 
	 //修改群聊名字请求
	 private void editGroupName() {
		 // An empty name shows a tip and sends nothing. An unchanged name returns without a toast,
		 // e.g. "Team" renamed to "Team".
		 if(!"".equals(roomName) ) {
			 if(roomName.equals(roomNameOld ))
				 return;
			 else {
				 Map<String, String> mDataMap = ObjectFactory.newHashMap();
				 mDataMap.put("roomId", roomId);
				 mDataMap.put("name", roomName);
				 String url = (String) UrlData.getUrlData().get("api_0026");
				 HttpAsyncTask task = TaskFactory.createTask(editGroupNameHandler, url, mDataMap);
				 HttpController.getInstance().execute(task);
			 }
		 }else {
			 String tip = mContext.getResources().getString(R.string.group_name_null_tip);
			 UIUtils.showToast(mContext,tip);
		 }
	 }

}
