package com.android.app.event.action;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.android.util.MapUtil;

/**
 * 拨打电话
 */
public class ActionDial extends BaseAction {

	public ActionDial(String actionString, Context context) {
		super(actionString, context);
	}

	@Override
	public void render() {
		// Calls the number at once, as the contact card's phone icon does.
		String mobile = MapUtil.getString(protocolParam, "mobile");
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mobile));
		mContext.startActivity(intent);
	}
}
