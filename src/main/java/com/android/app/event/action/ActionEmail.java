package com.android.app.event.action;

import android.content.Context;
import android.content.Intent;

import com.android.util.MapUtil;
import com.jalravel.umsapp.aphone.appid113.R;

/**
 * 发送邮件
 */
public class ActionEmail extends BaseAction {

	public ActionEmail(String actionString, Context context) {
		super(actionString, context);
	}

	@Override
	public void render() {
		// Opens a mail app chooser with the address filled in and an empty subject and body.
		String email = MapUtil.getString(protocolParam, "email");
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("plain/text");
		intent.putExtra(Intent.EXTRA_EMAIL, new String[] { email });
		intent.putExtra(Intent.EXTRA_SUBJECT, "");
		intent.putExtra(Intent.EXTRA_TEXT, "");
		mContext.startActivity(Intent.createChooser(intent,
				mContext.getResources().getString(R.string.choose_emailsend_soft)));
	}
}
