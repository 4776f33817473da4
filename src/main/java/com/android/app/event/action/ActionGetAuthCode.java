/*
 * Asks the server to send an SMS verification code to a phone number. render takes the "account"
 * parameter from the action string, and getSmsCode posts it as "mobile" to the api_0006 endpoint.
 * getCodeHandler shows the server's errmsg as a toast when errcode is not "0".
 */
package com.android.app.event.action;

import android.content.Context;
import android.os.Message;

import com.android.app.event.BasicProtocol;
import com.android.app.global.Protocol;
import com.android.app.global.UrlData;
import com.android.common.http.HttpController;
import com.android.common.http.TaskFactory;
import com.android.common.http.task.HttpAsyncTask;
import com.android.custom.http.BaseHttpHandler;
import com.android.util.MapUtil;
import com.android.util.UIUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 获取认证码的action处理类
 * 
 * @ClassName: ActionGetAuthCode
 */
public class ActionGetAuthCode extends BaseAction {

	public ActionGetAuthCode(String actionStr, Context context) {
		super(actionStr, context);
	}

	private String phoneNum;

	@Override
	public void render() {
		Protocol.setGlobalContext(mContext);
		Map<String, String> param = new BasicProtocol(actionString).getParams();
		phoneNum = MapUtil.getString(param,
				"account");
		getSmsCode(phoneNum);
	}

	private BaseHttpHandler getCodeHandler = new BaseHttpHandler() {

		@Override
		protected void onMessageHandle(Message msg) {
			Map<String, String> map = (Map<String, String>) msg.obj;

			// A reply with errcode "0" gives no feedback here, so the user hears only of failures.
			String result = MapUtil.getString(map, "errcode");
			String errmsg = MapUtil.getString(map, "errmsg");

			// errcode不为0时提示错误信息
			if (!"0".equals(result)) {
				UIUtils.showToast(mContext, errmsg);
			}

		}

		@Override
		protected void onExceptionHandle(Message msg) {
			// Exceptions get only the base class's handling, with no toast added here.
			super.onExceptionHandle(msg);
		}

	};

	/**
	 * 获取手机短信验证码
	 * 
	 * @param mobile 手机号
	 */
	private void getSmsCode(String mobile) {
		String url = (String) (UrlData.getUrlData().get("api_0006"));

		Map<String, String> map = new HashMap<String, String>();
		map.put("mobile", mobile);

		HttpAsyncTask task = TaskFactory
				.createTask(getCodeHandler, url, map);
		HttpController.getInstance().execute(task);
	}
}
