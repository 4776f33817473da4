/*
 * Logs the current user out. It marks the stored user as unchecked, clears the message and contact
 * databases, and stops the alert, location and XMPP services. It then clears the JPush alias,
 * stops push, notifies the server and opens the login view before finishing the activity. The
 * server call is only queued, so the activity finishes without waiting for the reply. mContext
 * must be a MyBaseActivity for the service stops and finish to work.
 */
package com.android.app.event.action;

import android.content.Context;
import android.content.Intent;
import android.os.Message;

import cn.jpush.android.api.JPushInterface;

import com.android.app.db.ContactsDB;
import com.android.app.db.MyDataBase;
import com.android.app.event.EventProcessor;
import com.android.app.global.UrlData;
import com.android.app.manager.UserInfoManager;
import com.android.app.service.AlertService;
import com.android.app.service.MyLocationService;
import com.android.app.service.XmppConnectService;
import com.android.app.ui.activity.MyBaseActivity;
import com.android.common.http.HttpController;
import com.android.common.http.TaskFactory;
import com.android.common.http.task.HttpAsyncTask;
import com.android.custom.MyManager;
import com.android.custom.http.BaseHttpHandler;
import com.android.util.MapUtil;
import com.jalravel.umsapp.aphone.appid113.R;

import java.util.HashMap;
import java.util.Map;

public class ActionLogout extends BaseAction{

	public ActionLogout(String actionString, Context context) {
		super(actionString, context);
	}

	@Override
	public void render() {
		showWaitDialog(mContext.getResources().getString(R.string.user_logout)); //用户注销
		
		// Only check changes; the rest of the stored user info, including memberId, stays so
		// logoutAuth can still send it.
		Map<String, String> userInfo = UserInfoManager.getInstance().getUserInfo();
		userInfo.put("check", "false");
		UserInfoManager.getInstance().reSetUserInfo(mContext, userInfo);
		
		//注销时设置软件更新标志
		MyManager.getMyPreference().write("softUpgrade", true);

		// 清空消息记录数据库
		MyDataBase myDataBase = MyDataBase.getInstance(mContext);
		myDataBase.clearMyDataBase();
		
		// 清空联系人数据库
		ContactsDB contactsDB = ContactsDB.getInstance(mContext);
		contactsDB.clearContactDb();
		
		//退出登录时停止后台服务
		Intent alertService = new Intent(mContext, AlertService.class);
		((MyBaseActivity) mContext).stopService(alertService); 
		
		Intent locationServiceIntent = new Intent(mContext, MyLocationService.class);
		((MyBaseActivity) mContext).stopService(locationServiceIntent);
		((MyBaseActivity) mContext).stopService(new Intent(mContext, XmppConnectService.class));
		
		// Reverses what the login handler does on success, where push is resumed and the alias is
		// set from the user id.
		JPushInterface.setAlias(mContext, 0, "");  //用户登出,清空别名
		JPushInterface.stopPush(mContext); //不接收推送消息
		
		logoutAuth();
		MapUtil.getString(UrlData.getConfigData(), "loginType");
		
		EventProcessor eventProcessor = EventProcessor.getInstance(mContext);
		eventProcessor.addAction("umsapp://view/login", mContext);
		((MyBaseActivity) mContext).finish();
	}

	/**
	 * 退出
	 */
	private void logoutAuth(){
		//注销时通知服务器端
		Map<String, String> userInfo = UserInfoManager.getInstance().getUserInfo();
		// Sends the current memberId to the api_0004 endpoint; the reply reaches logoutHandler,
		// which reads errcode and takes no further action.
		Map<String, String> params = new HashMap<String, String>();
		params.put("memberId", MapUtil.getString(userInfo, "memberId"));
		String url = (String) UrlData.getUrlData().get("api_0004");
		HttpAsyncTask logoutTask = TaskFactory.createTask(logoutHandler, url, params);
		HttpController.getInstance().execute(logoutTask);
	}
	
	private BaseHttpHandler logoutHandler = new BaseHttpHandler() {
		@Override
		public void onMessageHandle(Message msg) {
			Map<String, String> resultMap = (Map<String, String>)msg.obj;
			MapUtil.getString(resultMap, "errcode");
		};
	};
	
}
