/*
 * Forwards a location request to the host activity's getLocation; mContext must be a
 * MyBaseActivity or the cast fails.
 */
package com.android.app.event.action;

import android.content.Context;

import com.android.app.ui.activity.MyBaseActivity;

public class ActionGetLocation extends BaseAction {

	public ActionGetLocation(String actionStr, Context context) {
		super(actionStr, context);
	}

	@Override
	public void render() {
		((MyBaseActivity) mContext).getLocation();
	}

}
