package com.android.app.event.action;

import android.content.Context;

public class ActionResetSetting extends BaseAction{

	public ActionResetSetting(String actionString, Context context) {
		super(actionString, context);
	}

	/**
	 * This action does nothing.
	 */
	@Override
	public void render() {
	}

}
