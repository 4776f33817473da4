/*
 * Starts the shake feature by recording the current context globally and then calling the hosting
 * activity's shake menu.
 */
package com.android.app.event.action;

import android.content.Context;

import com.android.app.global.Protocol;
import com.android.app.ui.activity.MyBaseActivity;

/**
 * 启动摇一摇
 */
public class ActionShake extends BaseAction{
	public ActionShake(String actionString, Context context) {
		super(actionString, context);
	}

	@Override
	public void render() {
		Protocol.setGlobalContext(mContext);
		((MyBaseActivity)mContext).menuShake();
	}
}
