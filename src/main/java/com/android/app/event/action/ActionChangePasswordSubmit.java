/*
 * Changes the user's password in two server round trips. render requires the old password and
 * calls checkPassword, which sends it for verification. checkPassowrdHandler then requires the new
 * and confirmation values to match and calls ChangePassword, which checks the length and sends the
 * new password. changePassowrdHandler saves it in the stored user info and opens the login view.
 * Both handlers read the three fields filled in render, so the steps must run in this order.
 */
package com.android.app.event.action;

import android.content.Context;
import android.os.Message;

import com.android.app.event.EventProcessor;
import com.android.app.global.Protocol;
import com.android.app.global.UrlData;
import com.android.app.manager.UserInfoManager;
import com.android.common.http.HttpController;
import com.android.common.http.TaskFactory;
import com.android.common.http.task.HttpAsyncTask;
import com.android.custom.http.BaseHttpHandler;
import com.android.util.MapUtil;
import com.android.util.ObjectFactory;
import com.android.util.UIUtils;
import com.jalravel.umsapp.aphone.appid113.R;

import java.util.Map;

public class ActionChangePasswordSubmit extends BaseAction{
	
	private String oldPassWord;
	private String newPassWord;
	private String confirmPassWord;
    
	public ActionChangePasswordSubmit(String data, Context context) {
		super(data, context);
	}
	
	@Override
	public void render() {
		Protocol.setGlobalContext(this.mContext);
		oldPassWord = MapUtil.getString(this.protocolParam, "oldPassWord");
		newPassWord = MapUtil.getString(this.protocolParam, "newPassWord");
		confirmPassWord = MapUtil.getString(this.protocolParam, "confirmPassWord");
		// Only the old password is checked here; the new and confirmation values are validated
		// after the server has accepted the old one.
		if("".equals(oldPassWord)) {
			String tip = mContext.getResources().getString(R.string.old_password_null);
			UIUtils.showToast(mContext,tip);
		}else {
			checkPassword();
		}
	}
	
	 private BaseHttpHandler checkPassowrdHandler = new BaseHttpHandler() {
	        @Override
	        protected void onMessageHandle(Message msg) {
	        	Map<String, String> responseMap = (Map<String, String>) msg.obj;
	        	if("0".equals(MapUtil.getString(responseMap, "errcode"))) {
	        		// The match uses exact String.equals, so "abc123" and "abc123 " count as
	        		// different and produce the mismatch toast.
	        		if(newPassWord.equals(confirmPassWord)) {
	        			ChangePassword();
	        		}else {
	        			UIUtils.showToast(mContext,mContext.getResources().getString(R.string.new_password_error));
	        		}
                }else {
            		UIUtils.showToast(mContext,mContext.getResources().getString(R.string.old_password_error));
                }
	        }
	        
	        protected void onExceptionHandle(Message msg) {
	        	super.onExceptionHandle(msg);
	        }
	 };
	 
	 private BaseHttpHandler changePassowrdHandler = new BaseHttpHandler() {
	        @Override
	        protected void onMessageHandle(Message msg) {
	        	Map<String, String> responseMap = (Map<String, String>) msg.obj;
	        	if("0".equals(MapUtil.getString(responseMap, "errcode"))) {
	        		UIUtils.showToast(mContext,mContext.getResources().getString(R.string.change_password_success));
	        		UserInfoManager mUserInfo= UserInfoManager.getInstance();
	        		Map<String ,String> userinfo = mUserInfo.getUserInfo();
	        		// Writes the new password into the user info map and passes it to
	        		// reSetUserInfo, so the saved copy matches what the server now holds.
	        		userinfo.put("password", newPassWord);
	        		mUserInfo.reSetUserInfo(mContext, userinfo);
	        		EventProcessor processor = EventProcessor.getInstance(mContext);
					processor.addAction("umsapp://view/login",mContext);
                }else {
            		UIUtils.showToast(mContext,mContext.getResources().getString(R.string.change_password_fail));
                }
	        }
	        
	        protected void onExceptionHandle(Message msg) {
	        	super.onExceptionHandle(msg);
	        }
	 };
	 
	 //校验旧密码请求
	 private void checkPassword() {
		 Map<String, String> mDataMap = ObjectFactory.newHashMap();
		 mDataMap.put("password", oldPassWord);
		 // Verification and change use different endpoints, each looked up by key in UrlData
		 // (api_0005 here, api_0010 in ChangePassword).
		 String url = (String) UrlData.getUrlData().get("api_0005");
		 HttpAsyncTask task = TaskFactory.createTask(checkPassowrdHandler, url, mDataMap);
		 HttpController.getInstance().execute(task);
	 }
	 
	 private void ChangePassword() {
		 // Accepts lengths 6 to 16 inclusive: "abcde" (5 characters) or a 17-character value shows
		 // a toast and sends no request.
		 if(newPassWord.length()<6 || newPassWord.length()>16 ) {
			 String tip = mContext.getResources().getString(R.string.error_length_psw);
			 UIUtils.showToast(mContext,tip);
		 }else {
			 Map<String, String> mDataMap = ObjectFactory.newHashMap();
			 mDataMap.put("password", newPassWord);
			 String url = (String) UrlData.getUrlData().get("api_0010");
			 HttpAsyncTask task = TaskFactory.createTask(changePassowrdHandler, url, mDataMap);
			 HttpController.getInstance().execute(task);
		 }
	 }
}
