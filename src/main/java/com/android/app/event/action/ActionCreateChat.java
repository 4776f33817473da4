/*
 * Creates a group chat, either from a member list sent with the action or by opening the contact
 * picker. With parameters present, render parses the members JSON array into ids and
 * requestCreateGroup posts them to the server. createGroupHandler then saves the returned room and
 * its members in the local database and opens ChatRoomActivity. With no parameters,
 * addGroupContacts launches CreateGroupChatActivity in create mode instead.
 */
package com.android.app.event.action;

import android.content.Context;
import android.os.Message;
import android.widget.Toast;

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

public class ActionCreateChat extends BaseAction {
	public ActionCreateChat(String data, Context context) {
		super(data, context);
	}
	  
	@Override
	public void render() {
		Protocol.setGlobalContext(this.mContext);
		// Any parameter at all selects the request path; if members then fails to parse into a
		// list, the error toast below ends the action.
		if(protocolParam.size()!=0) {
			String membersStr = MapUtil.getString(protocolParam, "members");
			MyLog.d("WWW=="+"membersStr:"+membersStr);
			List<String> membersList;
			try {
				// For example ["a","b"] gives two ids. A null result is turned into an exception
				// so it shares the same toast as malformed JSON.
				membersList = JSON.parseObject(membersStr, List.class);
				if (membersList == null) throw new IllegalArgumentException("members");
			} catch (Exception e) {
				Toast.makeText(mContext, mContext.getResources().getString(R.string.api_error), Toast.LENGTH_SHORT).show();
				return;
			}
			// Null entries are dropped first, so ["a",null] yields one member map.
			membersList.removeAll(Collections.singleton(null));  
			List<Map<String , String>> selectContactList = ObjectFactory.newArrayList();
			for (String member : membersList) {
				Map<String , String > memberData = ObjectFactory.newHashMap();
				memberData.put("memberId", member);
				selectContactList.add(memberData);
			}
			this.requestCreateGroup(selectContactList);
			
		}else {
			this.addGroupContacts();
		}
	}
	
	private void addGroupContacts() {
		Map<String,String> params = ObjectFactory.newHashMap();
		params.put("createGroupType",CreateGroupChatActivity.GroupEditType.CREATE.getValue());
		IntentUtil.startActivity(mContext, CreateGroupChatActivity.class, params);
	}
	private void requestCreateGroup(List<Map<String ,String>> selectContactList) {
		int targetCount = selectContactList.size();
		  List<Object> membersList = ObjectFactory.newArrayList();
        for(Map<String ,String> contact : selectContactList) {
        	// Empty ids are skipped, so ["a",""] sends ["a"] as the members parameter.
        	if(!"".equals(MapUtil.getString(contact, "memberId"))) 
        		membersList.add(MapUtil.getString(contact, "memberId"));
        }

        JSONArray array = new JSONArray(membersList);
        Map<String, String> paramsMap = ObjectFactory.newHashMap();
        // The server receives all ids as one JSON array string, not as separate fields.
        paramsMap.put("members", array.toJSONString());
        String url = MapUtil.getString(UrlData.getUrlData(), "api_0025");
        HttpAsyncTask task = TaskFactory.createTask(createGroupHandler, url, paramsMap);
        HttpController.getInstance().execute(task);
   }
	 private BaseHttpHandler createGroupHandler = new BaseHttpHandler(){
        @Override
        protected void onMessageHandle(Message msg) {
        	Map<String, String> responseMap = (Map<String, String>)msg.obj;
        	// On errcode "0" the room detail is saved before ChatRoomActivity starts, and the
        	// whole response is passed as its parameters; otherwise the server's errmsg is shown.
        	if("0".equals(MapUtil.getString(responseMap, "errcode"))) {
        		MyDataBase mDb = MyDataBase.getInstance(mContext);
        		mDb.saveRoomDetail(responseMap);
        		IntentUtil.startActivity(mContext, ChatRoomActivity.class, responseMap);
        		
        		// Each returned member becomes one room-contact row holding the response's roomId
        		// plus that member's id, name and icon.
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
            	String errmsg= MapUtil.getString(responseMap, "errmsg");
            	UIUtils.showToast(mContext,errmsg);
            }
        }

        protected void onExceptionHandle(Message msg) {
       		super.onExceptionHandle(msg);   
        }
    };
    
}
