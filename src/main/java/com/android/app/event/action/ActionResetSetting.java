package com.android.app.event.action;

import android.content.Context;

public class ActionResetSetting extends BaseAction{

	public ActionResetSetting(String actionString, Context context) {
		super(actionString, context);
	}

	/**
	 * Undoes the page's view-settings: the title bar is shown again as it was at first, without
	 * the page's button and menu.
	 */
	@Override
	public void render() {
		new ActionViewSetting(actionString, "{}", mContext).render();
	}

}
