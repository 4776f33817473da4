/*
 * Opens the system SMS composer with the number from the "mobile" parameter filled in and an empty
 * message body.
 */
package com.android.app.event.action;

import android.content.Context;
import android.content.Intent;

import com.android.util.MapUtil;

/**
 * 发送短信
 */
public class ActionSendSms extends BaseAction {

	public ActionSendSms(String actionString, Context context) {
		super(actionString, context);
	}

	@Override
	public void render() {
		String address = MapUtil.getString(protocolParam, "mobile");
		// A VIEW intent with the mms-sms MIME type and the address and sms_body extras lets a
		// messaging app open the composer.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.putExtra("address", address);
		intent.putExtra("sms_body", "");
		intent.setType("vnd.android-dir/mms-sms");
		mContext.startActivity(intent);
	}
}
