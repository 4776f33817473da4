/*
 * Builds a group chat from a members JSON array carried in the action, or opens the contact picker
 * when the action has no parameters. render wraps each parsed id in a map. requestCreateGroup
 * drops empty ids and posts the rest as one JSON array string. createGroupHandler stores the new
 * room and its member rows locally, then opens the room screen. Debug logs trace the raw string,
 * the parsed list and the request parameters.
 */
package com.android.app.event.action;

import android.content.Context;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.android.app.db.MyDataBase;
import com.android.app.global.Protocol;
import com.android.app.global.UrlData;
import com.android.app.ui.activity.ChatRoomActivity;
import com.android.app.ui.activity.CreateGroupChatActivity;
import com.android.common.http.HttpController;
import com.android.common.http.TaskFactory;
import com.android.common.http.task.HttpAsyncTask;
import com.android.custom.http.BaseHttpHandler;
import com.android.framework.util.IntentUtil;
import com.android.util.MapUtil;
import com.android.util.MyLog;
import com.android.util.ObjectFactory;
import com.android.util.UIUtils;
import com.jalravel.umsapp.aphone.appid113.R;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Same flow as ActionCreateChat.
 */
public class ActionCreateChatroom extends BaseAction{
	public ActionCreateChatroom(String data, Context context) {
		super(data, context);
	}
	  
	@Override
	public void render() {
		Protocol.setGlobalContext(this.mContext);
		// A non-empty parameter map chooses the request path, whichever keys it holds.
		if(protocolParam.size()!=0) {
			String numbersStr = MapUtil.getString(protocolParam, "members");
			MyLog.d("WWW=="+"numbersStr:"+numbersStr);
			// Bad or missing JSON shows the api_error toast and stops, as in ActionCreateChat.
			List<String> numbersList;
			try {
				numbersList = JSON.parseObject(numbersStr, List.class);
				if (numbersList == null) throw new IllegalArgumentException("members");
			} catch (Exception e) {
				UIUtils.showToast(mContext, mContext.getResources().getString(R.string.api_error));
				return;
			}
			MyLog.d("WWW=="+"numbersList:"+numbersList);
			// Removing nulls means ["x",null,"y"] yields two member maps, not three.
			numbersList.removeAll(Collections.singleton(null));  
			List<Map<String , String>> selectContactList = ObjectFactory.newArrayList();
			// Each id goes into a map under memberId, the shape requestCreateGroup reads.
			for (String number : numbersList) {
				Map<String , String > memberData = ObjectFactory.newHashMap();
				memberData.put("memberId", number);
				MyLog.d("WWW=="+"number:"+number);
				MyLog.d("WWW=="+"memberData:"+memberData);
				selectContactList.add(memberData);
			}
			this.requestCreateGroup(selectContactList);
			
		}else {
			this.addGroupContacts();
		}
	}
	
	/**
	 * With no action parameters, the user picks members in CreateGroupChatActivity, which opens
	 * with createGroupType set to the CREATE value.
	 */
	private void addGroupContacts() {
		Map<String,String> params = ObjectFactory.newHashMap();
		params.put("createGroupType",CreateGroupChatActivity.GroupEditType.CREATE.getValue());
		IntentUtil.startActivity(mContext, CreateGroupChatActivity.class, params);
	}
	private void requestCreateGroup(List<Map<String ,String>> selectContactList) {
		int targetCount = selectContactList.size();
		  List<Object> membersList = ObjectFactory.newArrayList();
        for(Map<String ,String> contact : selectContactList) {
        	// Ids that are empty strings are left out of the request; duplicate ids are kept.
        	if(!"".equals(MapUtil.getString(contact, "memberId"))) 
        		membersList.add(MapUtil.getString(contact, "memberId"));
        }

        JSONArray array = new JSONArray(membersList);
        Map<String, String> paramsMap = ObjectFactory.newHashMap();
        // The ids go as a single JSON text, e.g. ["x","y"], under the members key.
        paramsMap.put("members", array.toJSONString());
        MyLog.d("WWW=="+"paramsMap mmeber:"+paramsMap);
        String url = MapUtil.getString(UrlData.getUrlData(), "api_0025");
        HttpAsyncTask task = TaskFactory.createTask(createGroupHandler, url, paramsMap);
        HttpController.getInstance().execute(task);
   }
	 private BaseHttpHandler createGroupHandler = new BaseHttpHandler(){
        @Override
        protected void onMessageHandle(Message msg) {
        	Map<String, String> responseMap = (Map<String, String>)msg.obj;
        	// Success is errcode "0": the room detail is written to the database first, then
        	// ChatRoomActivity starts with the full response map as its parameters.
        	if("0".equals(MapUtil.getString(responseMap, "errcode"))) {
        		MyDataBase mDb = MyDataBase.getInstance(mContext);
        		mDb.saveRoomDetail(responseMap);
        		IntentUtil.startActivity(mContext, ChatRoomActivity.class, responseMap);
        		
        		// The members list in the response, not the ids that were sent, decides which
        		// contact rows are saved; each row is tagged with the response's roomId.
        		List<Map<String ,String>> members = MapUtil.getList(responseMap, "members");
        		for(Map<String ,String> member :members) {
        			Map<String ,String> mMap = ObjectFactory.newHashMap();
        			mMap.put("roomId", MapUtil.getString(responseMap, "roomId"));
        			mMap.put("memberId", MapUtil.getString(member, "memberId"));
        			mMap.put("name", MapUtil.getString(member, "name"));
        			mMap.put("icon", MapUtil.getString(member, "icon"));
        			mDb.saveRoomContact(mMap);
        		}
        		
                
            }else {
            	// On failure the server's own errmsg text is shown, unlike the fixed api_error
            	// toast used for parse errors.
            	String errmsg= MapUtil.getString(responseMap, "errmsg");
            	UIUtils.showToast(mContext,errmsg);
            }
        }

        protected void onExceptionHandle(Message msg) {
       		super.onExceptionHandle(msg);   
        }
    };
    
}
