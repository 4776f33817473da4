/*
 * Resolves one contact's details for the view from ContactDBNew. The data payload must be a map
 * holding contactId. A local hit is sent straight on as data/load. On a miss, a memberId in the
 * payload starts an HTTP member-info request whose successful reply is sent instead; without a
 * memberId, the original payload is sent back unchanged.
 */
package com.android.app.event.data;

import android.content.Context;
import android.os.Message;

import com.android.app.db.ContactDBNew;
import com.android.app.event.EventProcessor;
import com.android.app.global.UrlData;
import com.android.common.http.HttpController;
import com.android.common.http.TaskFactory;
import com.android.common.http.task.HttpAsyncTask;
import com.android.custom.http.BaseHttpHandler;
import com.android.util.MapUtil;

import java.util.HashMap;
import java.util.Map;

public class contactDetailRequestNewData extends BaseData {

	private ContactDBNew contactDB;
	
	public contactDetailRequestNewData(String name, Object data, Context mContext){
		super(name, data, mContext);
	}
	
	@Override
	public void render() {

		// The database handle is fetched again on every render and kept in a field that is used
		// only here.
		contactDB = ContactDBNew.getInstance(mContext);
		
		Map<String,String> contactDetailMap = (Map<String,String>) this.data;
		String contactId = MapUtil.getString(contactDetailMap, "contactId");
		
		// An empty map counts as not found and sends control to the memberId check below.
		Map<String,String> map = contactDB.getContact(contactId);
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
			// Any errcode other than "0" drops the reply, so that path ends with no data/load
			// sent.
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
