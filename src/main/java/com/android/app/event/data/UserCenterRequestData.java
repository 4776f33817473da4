/*
 * Builds the user-center view data in two passes. render first answers with the signed-in member's
 * local contact record, marked with hasCorpMessage when any corp has unread messages, and then
 * starts an HTTP request for fresh member info. The response handler repeats the unread check and
 * sends the server map under the same data/load action, so the view can receive data twice: local
 * first, server second.
 */
package com.android.app.event.data;

import android.content.Context;
import android.os.Message;

import com.android.app.db.ContactsDB;
import com.android.app.db.GlobalDB;
import com.android.app.event.EventProcessor;
import com.android.app.global.UrlData;
import com.android.app.manager.UserInfoManager;
import com.android.common.http.HttpController;
import com.android.common.http.TaskFactory;
import com.android.common.http.task.HttpAsyncTask;
import com.android.custom.http.BaseHttpHandler;
import com.android.util.MapUtil;
import com.android.util.MyLog;

import java.util.HashMap;
import java.util.Map;

public class UserCenterRequestData extends BaseData {

	public UserCenterRequestData(String name, Object data, Context mContext){
		super(name, data, mContext);
	}
	
	@Override
	public void render() {
		String memberId = MapUtil.getString(UserInfoManager.getInstance().getUserInfo(), "memberId");
		Map<String,String> map = ContactsDB.getInstance(mContext).selectContactBymemberId(memberId);
		String corpId = MapUtil.getString(UserInfoManager.getInstance().getUserInfo(), "corpId");
		boolean hasUnread = GlobalDB.getInstance(mContext).getAllCorpsUnread(corpId);
		// hasCorpMessage is only ever set to "1"; when nothing is unread the key is left out
		// rather than set to "0".
		if(hasUnread){
			map.put("hasCorpMessage", "1");
		}
		errMsg.putAll(map);
		MyLog.d("=========usercenter resuestdata=============");
		EventProcessor.getInstance(mContext).addAction("umsapp://data/load", map, mContext);
		
		// Runs after the local data is queued, so the network reply can only arrive as a second
		// update.
		refreshUserInfo();
	}
	
	
	// 个人资料
	private BaseHttpHandler memberInfoHandle = new BaseHttpHandler() {
		
		@Override
		protected void onMessageHandle(Message msg) {
			Map<String, Object> rspMap = (Map<String, Object>) msg.obj;
			// Any errcode other than "0", including a missing one, drops the response, and no
			// second data/load is sent.
			if (!HTTP_OK.equals(MapUtil.getString(rspMap, "errcode"))) {
				return;
			}
			String corpId = MapUtil.getString(UserInfoManager.getInstance().getUserInfo(), "corpId");
			boolean hasUnread = GlobalDB.getInstance(mContext).getAllCorpsUnread(corpId);
			if(hasUnread){
				rspMap.put("hasCorpMessage", "1");
			}
			EventProcessor.getInstance(mContext)
			.addAction("umsapp://data/load", rspMap, mContext);
		};
		
	};
	
	private void refreshUserInfo(){
		// 重新拉取个人信息并刷新
		String memberId = MapUtil.getString(UserInfoManager.getInstance().getUserInfo(), "memberId");
		Map<String,String> requestMap = new HashMap<String,String>();
		requestMap.put("memberId", memberId);
		// The member info endpoint is looked up under key api_0016 in UrlData, and the request
		// carries only memberId.
		String apiUrlMemberInfo = (String) UrlData.getUrlData().get("api_0016");
		HttpAsyncTask mHttpTask = TaskFactory.createTask(memberInfoHandle, apiUrlMemberInfo, requestMap);
		HttpController.getInstance().execute(mHttpTask);
	}
	
}
