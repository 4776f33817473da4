/*
 * Builds data for the personal page. render merges the member's local contact record, plus
 * hasCorpMessage when any corp has unread messages, into errMsg and sends that as data/me, then
 * requests fresh member info over HTTP. A successful reply gets the same unread check and is sent
 * as data/me again, so the page is filled from local data first and from the server second.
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

import java.util.HashMap;
import java.util.Map;

public class meRequestData extends BaseData {

	public meRequestData(String name, Object data, Context mContext){
		super(name, data, mContext);
	}
	
	@Override
	public void render() {
		String memberId = MapUtil.getString(UserInfoManager.getInstance().getUserInfo(), "memberId");
		Map<String,String> map = ContactsDB.getInstance(mContext).selectContactBymemberId(memberId);
		String corpId = MapUtil.getString(UserInfoManager.getInstance().getUserInfo(), "corpId");
		boolean hasUnread = GlobalDB.getInstance(mContext).getAllCorpsUnread(corpId);
		if(hasUnread){
			map.put("hasCorpMessage", "1");
		}
		// Because errMsg is what gets sent, the view also receives errcode 0 and success true,
		// unless the contact record has keys of the same names, which then win.
		errMsg.putAll(map);
		EventProcessor.getInstance(mContext).addAction("umsapp://data/me", errMsg, mContext);
		
		//更新个人资料
		refreshUserInfo();
	}
	
	
	// 个人资料
	private BaseHttpHandler memberInfoHandle = new BaseHttpHandler() {
		
		@Override
		protected void onMessageHandle(Message msg) {
			Map<String, Object> rspMap = (Map<String, Object>) msg.obj;
			// Any errcode other than "0", including a missing one, ends here with no second
			// update.
			if (!HTTP_OK.equals(MapUtil.getString(rspMap, "errcode"))) {
				return;
			}
			String corpId = MapUtil.getString(UserInfoManager.getInstance().getUserInfo(), "corpId");
			boolean hasUnread = GlobalDB.getInstance(mContext).getAllCorpsUnread(corpId);
			if(hasUnread){
				rspMap.put("hasCorpMessage", "1");
			}
			EventProcessor.getInstance(mContext)
			.addAction("umsapp://data/me", rspMap, mContext);
		};
		
	};
	
	private void refreshUserInfo(){
		// 重新拉取个人信息并刷新
		String memberId = MapUtil.getString(UserInfoManager.getInstance().getUserInfo(), "memberId");
		Map<String,String> requestMap = new HashMap<String,String>();
		requestMap.put("memberId", memberId);
		String apiUrlMemberInfo = (String) UrlData.getUrlData().get("api_0016");
		HttpAsyncTask mHttpTask = TaskFactory.createTask(memberInfoHandle, apiUrlMemberInfo, requestMap);
		HttpController.getInstance().execute(mHttpTask);
	}
}
