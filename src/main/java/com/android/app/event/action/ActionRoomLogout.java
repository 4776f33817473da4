/*
 * Leaves a chat room for the current user. render loads the room's stored detail and compares its
 * creator with the logged-in member. The creator asks the server to delete the whole group; anyone
 * else asks to be removed as a member. Both requests run asynchronously, and their handlers read
 * the shared groupDetail field, so render has to fill it before any response arrives. On errcode
 * "0" the room's chats, contacts and detail rows are removed locally and the hosting activity
 * finishes with a result code; any other errcode shows the server's errmsg as a toast.
 */
package com.android.app.event.action;

import android.content.Context;
import android.os.Message;

import com.alibaba.fastjson.JSONArray;
import com.android.app.db.MyDataBase;
import com.android.app.global.UrlData;
import com.android.app.manager.UserInfoManager;
import com.android.app.ui.activity.MyBaseActivity;
import com.android.common.http.HttpController;
import com.android.common.http.TaskFactory;
import com.android.common.http.task.HttpAsyncTask;
import com.android.custom.http.BaseHttpHandler;
import com.android.util.MapUtil;
import com.android.util.ObjectFactory;
import com.android.util.UIUtils;

import java.util.List;
import java.util.Map;

public class ActionRoomLogout extends BaseAction {

	public ActionRoomLogout(String actionString, Context context) {
		super(actionString, context);
		// The database instance is kept in a field because render and both response handlers use
		// it.
		myDataBase = MyDataBase.getInstance(context);
	}
	
	/**
	 * Stored room row loaded by render; the request builders and both handlers read its roomId
	 * from here.
	 */
	private Map<String, String> groupDetail;
	/**
	 * Result code passed to setResult once leaving succeeds, whichever of the two requests was
	 * sent.
	 */
	private final int delGroupSuccess = 1;

	@Override
	public void render() {
		String roomId = MapUtil.getString(protocolParam, "roomId");
		
		String memberId = MapUtil.getString(UserInfoManager.getInstance().getUserInfo(), "memberId");
		
		groupDetail = myDataBase.getRoomDetail(roomId);
		// The creator deletes the group for everyone, while any other member only removes itself.
		if (MapUtil.getString(groupDetail, "creator").equals(memberId)) {
			delGroup();
		} else {
			delMemberForGroup(memberId);
		}
	}
	
	//删除群组
	private void delGroup() {
		Map<String, String> map = ObjectFactory.newHashMap();
		map.put("roomId", MapUtil.getString(groupDetail, "roomId"));
		String url = MapUtil.getString(UrlData.getUrlData(), "api_0030");
		HttpAsyncTask task = TaskFactory.createTask(delGroupHandler, url, map);
		HttpController.getInstance().execute(task);
	}
	
	private void delMemberForGroup(String memberId) {
		Map<String, String> map = ObjectFactory.newHashMap();
		map.put("roomId", MapUtil.getString(groupDetail, "roomId"));
		List<Object> list = ObjectFactory.newArrayList();
		list.add(memberId);
		// The member list is sent as a JSON array string, for example ["123"] for a single id.
		map.put("members", new JSONArray(list).toJSONString());
		String url = (String) UrlData.getUrlData().get("api_0032");
		HttpAsyncTask task = TaskFactory.createTask(delGroupMemberHandler, url, map);
		HttpController.getInstance().execute(task);
	}
	
	private MyDataBase myDataBase;
	
	// 删除群组结果
	private BaseHttpHandler delGroupHandler = new BaseHttpHandler() {

		@Override
		public void onMessageHandle(Message msg) {
			Map<String, Object> map = (Map<String, Object>) msg.obj;
			String errcode = MapUtil.getString(map, "errcode");
			if ("0".equals(errcode)) {
				String roomId = MapUtil.getString(groupDetail, "roomId");
				
				// Local rows are deleted only after the server confirms, so a rejected request
				// leaves the room in place on the device.
				myDataBase.deleteChatInGroup(roomId);
				myDataBase.deleteRoomContact(roomId);
				myDataBase.delRoomDetail(roomId);
				
				((MyBaseActivity)mContext).setResult(delGroupSuccess);
				((MyBaseActivity)mContext).finish();
			} else {
				String msg2 = MapUtil.getString(map, "errmsg");
				UIUtils.showToast(mContext, msg2);
			}
		}

	};
	
	private BaseHttpHandler delGroupMemberHandler = new BaseHttpHandler() {

		@Override
		protected void onMessageHandle(Message msg) {
			Map<String, Object> map = (Map<String, Object>) msg.obj;
			String errcode = MapUtil.getString(map, "errcode");
			if ("0".equals(errcode)) {
				String roomId = MapUtil.getString(groupDetail, "roomId");
				
				myDataBase.deleteChatInGroup(roomId);
				myDataBase.deleteRoomContact(roomId);
				myDataBase.delRoomDetail(roomId);
				
				((MyBaseActivity)mContext).setResult(delGroupSuccess);
				((MyBaseActivity)mContext).finish();
			} else {
				String msg2 = MapUtil.getString(map, "errmsg");
				UIUtils.showToast(mContext, msg2);
			}
		}
		
		@Override
		protected void onExceptionHandle(Message msg) {
			super.onExceptionHandle(msg);
		}
		
	};

}
