/*
 * Resolves one contact's details for the view. The data payload must be a map holding contactId,
 * which is looked up in the local ContactsDB. A local hit is sent straight on as data/load. On a
 * miss, a memberId in the payload starts an HTTP member-info request whose successful reply is
 * sent instead; without a memberId, the original payload is sent back unchanged.
 */
package com.android.app.event.data;

import android.content.Context;
import android.os.Message;

import com.android.app.db.ContactsDB;
import com.android.app.event.EventProcessor;
import com.android.app.global.UrlData;
import com.android.common.http.HttpController;
import com.android.common.http.TaskFactory;
import com.android.common.http.task.HttpAsyncTask;
import com.android.custom.http.BaseHttpHandler;
import com.android.util.MapUtil;

import java.util.HashMap;
import java.util.Map;

public class contactDetailRequestData extends BaseData {

	public contactDetailRequestData(String name, Object data, Context mContext){
		super(name, data, mContext);
	}
	
	@Override
	public void render() {
		
		// Unchecked cast: a payload that is not a Map throws ClassCastException here.
		Map<String,String> contactDetailMap = (Map<String,String>) this.data;
		String contactId = MapUtil.getString(contactDetailMap, "contactId");
		
		Map<String,String> map = ContactsDB.getInstance(mContext).selectContactById(contactId);
		// An empty result counts as not found; for example, an unknown contactId with memberId 42
		// in the payload falls through to the network request for member 42.
		if(map.size()>0){
			EventProcessor.getInstance(mContext).addAction("umsapp://data/load", map, mContext);
		}else{
			if(contactDetailMap.containsKey("memberId")){
				refreshUserInfo(contactDetailMap);
			}else{
				EventProcessor.getInstance(mContext).addAction("umsapp://data/load", data, mContext);
			}
			
		}
		
	}
	
	
	// 个人资料
	private BaseHttpHandler memberInfoHandle = new BaseHttpHandler() {
		
		@Override
		protected void onMessageHandle(Message msg) {
			Map<String, Object> rspMap = (Map<String, Object>) msg.obj;
			// Failed replies are dropped, so on this path no data/load is sent at all.
			if (!HTTP_OK.equals(MapUtil.getString(rspMap, "errcode"))) {
				return;
			}
			EventProcessor.getInstance(mContext)
			.addAction("umsapp://data/load", rspMap, mContext);
		};
		
	};
	
	private void refreshUserInfo(Map<String,String> contactDetailMap){
		// 重新拉取个人信息并刷新
		String memberId = MapUtil.getString(contactDetailMap, "memberId");
		Map<String,String> requestMap = new HashMap<String,String>();
		requestMap.put("memberId", memberId);
		String apiUrlMemberInfo = (String) UrlData.getUrlData().get("api_0016");
		HttpAsyncTask mHttpTask = TaskFactory.createTask(memberInfoHandle, apiUrlMemberInfo, requestMap);
		HttpController.getInstance().execute(mHttpTask);
	}
	
}
