/*
 * Requests an SMS verification code for the phone number in the action parameters. render rejects
 * an empty or malformed number with a toast; otherwise getSmsCode posts it to the api_0006
 * endpoint. The handler only shows something when the server returns a non-zero errcode.
 */
package com.android.app.event.action;

import android.content.Context;
import android.os.Message;

import com.android.app.global.UrlData;
import com.android.common.http.HttpController;
import com.android.common.http.TaskFactory;
import com.android.common.http.task.HttpAsyncTask;
import com.android.custom.http.BaseHttpHandler;
import com.android.util.MapUtil;
import com.android.util.UIUtils;
import com.jalravel.umsapp.aphone.appid113.R;

import java.util.HashMap;
import java.util.Map;

public class ActionRequestSMSCode extends BaseAction {

	
	public ActionRequestSMSCode(String actionString, Context context) {
		super(actionString, context);
	}

	@Override
	public void render() {
		String phoneNum = MapUtil.getString(protocolParam,"mobile");
		// An empty number gets its own prompt before the format check runs.
		if ("".equals(phoneNum)) {
			String text = mContext.getResources().getString(R.string.phone_input);
			UIUtils.showToast(mContext, text);
		} else if(!checkPhoneNum(phoneNum)){
			String text = mContext.getResources().getString(R.string.input_right_phone);
			UIUtils.showToast(mContext, text);
		}else {   //当手机号不为空且正确情况下获取短信验证码
			getSmsCode(phoneNum);
		}
	}
	
	
	private boolean checkPhoneNum(String num){
		// Only the first character and the length are tested: any 11-character string starting
		// with 1 passes, while a 10-digit number or one starting with 2 fails.
		if (null == num || "".equals(num)||!num.startsWith("1")||num.length()!=11) {
			return false;
		}else{
			return true;
		}
	}
	
	/**
	 * 获取短信验证码
	 */
	private void getSmsCode(String phoneNum){
		String url = MapUtil.getString(UrlData.getUrlData(),"api_0006");
		Map<String, String> params = new HashMap<String, String>();
		params.put("mobile", phoneNum);
		HttpAsyncTask getCodeTask = TaskFactory.createTask(getCodeHandler, url, params);
		HttpController.getInstance().execute(getCodeTask);
	}
	
	
	private BaseHttpHandler getCodeHandler = new BaseHttpHandler() {
		@Override
		protected void onMessageHandle(Message msg) {
			Map<String, String> resultMap = (Map<String, String>)msg.obj;
			//错误码和错误信息
			String errcode = MapUtil.getString(resultMap, "errcode");
			String errmsg = MapUtil.getString(resultMap, "errmsg");
			// A successful reply shows nothing here.
			if (!"0".equals(errcode)) {  //错误请求
				UIUtils.showToast(mContext,errmsg);
			}
		};
		
		@Override
		protected void onExceptionHandle(Message msg) {
			super.onExceptionHandle(msg);
		}
	};
}
