/*
 * Checks an SMS verification code with the server. render reads mobile and verifyCode from the
 * protocol parameters, shows a prompt toast if either is empty, and otherwise posts both to the
 * check API. On errcode "0" the handler saves the phone number and code in preferences and queues
 * the set-password view with the same parameters. Other errcodes show errmsg, and the exception
 * path shows the text of the message object.
 */
package com.android.app.event.action;

import android.content.Context;
import android.os.Message;

import com.android.app.event.EventProcessor;
import com.android.app.global.UrlData;
import com.android.common.http.HttpController;
import com.android.common.http.TaskFactory;
import com.android.common.http.task.HttpAsyncTask;
import com.android.custom.MyManager;
import com.android.custom.http.BaseHttpHandler;
import com.android.util.MapUtil;
import com.android.util.MyLog;
import com.android.util.UIUtils;
import com.jalravel.umsapp.aphone.appid113.R;

import java.util.HashMap;
import java.util.Map;

public class ActionVerifySMSCode extends BaseAction{
    private String phoneNum;
    private String verifyCode;
    
	public ActionVerifySMSCode(String actionString, Context context) {
		super(actionString, context);
	}

	@Override
	public void render() {
		phoneNum = MapUtil.getString(protocolParam, "mobile");
		verifyCode = MapUtil.getString(protocolParam, "verifyCode");
		// The three checks give exactly one outcome: no phone, phone without a code, or both
		// present and the request sent. For example, an empty mobile shows the register prompt
		// even when a code was entered.
		if("".equals(phoneNum)){
			UIUtils.showToast(mContext, mContext.getResources().getString(R.string.register_text_one));
		}
		if(!"".equals(phoneNum) && "".equals(verifyCode)){
			UIUtils.showToast(mContext, mContext.getResources().getString(R.string.input_verifi));
		}
		if(!"".equals(phoneNum) && !"".equals(verifyCode)){
			MyLog.d("WWW=v==开始验证");
			checkSmsCode(phoneNum, verifyCode);
		}
	}
	
	//验证短信验证码
	private void checkSmsCode(final String phoneNum, String verifyCode) {
		String url = (String) UrlData.getUrlData().get("api_0007");
		Map<String, String> m = new HashMap<String, String>();
		m.put("mobile", phoneNum);
		m.put("smsCode", verifyCode);
		HttpAsyncTask task = TaskFactory.createTask(checkCodeHandler, url, m);
		HttpController.getInstance().execute(task);

	}
	//检验短信验证码Handler
	private BaseHttpHandler checkCodeHandler = new BaseHttpHandler() {

		@Override
		protected void onMessageHandle(Message msg) {
			Map<String, Object> res = (Map<String, Object>) msg.obj;
			String errCode = MapUtil.getString(res, "errcode");
			String errMsg = MapUtil.getString(res, "errmsg");
			if ("0".equals(errCode)) {
				MyLog.d("WWW=v==message0" + errMsg);
				// The handler uses the phoneNum and verifyCode fields set in render, since the
				// parameters of checkSmsCode are not visible here.
				MyManager.getMyPreference().write("mobile", phoneNum); 
				MyManager.getMyPreference().write("verifyCode", verifyCode); 
				EventProcessor.getInstance(mContext).addAction("umsapp://view/set-password", protocolParam, mContext);
			}else{
				MyLog.d("WWW=v==message1" + errMsg);
				UIUtils.showToast(mContext, errMsg);
			}

		}
		@Override
		protected void onExceptionHandle(Message msg) {
			super.onExceptionHandle(msg);
			// When msg or its obj is null, only the default exception handling runs and no toast
			// appears.
			if (msg != null && msg.obj != null) {
				String str = msg.obj.toString();
				UIUtils.showToast(mContext, str);
			}
		}
	};
}
