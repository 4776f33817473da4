package com.android.app.event.action;

import android.content.Context;

import com.android.app.ui.activity.MyBaseActivity;
import com.android.custom.util.NetWorkUtils;

/**
 * Reports the current network type, as given by getAPNType, to the page; the context must be a
 * MyBaseActivity.
 */
public class ActionHasNetwork extends BaseAction {

	public ActionHasNetwork(String actionStr, Context context, Object param) {
		super(actionStr, context);
	}

	@Override
	public void render() {
		((MyBaseActivity) mContext).requestTOJs(
				"umsapp://data/has-network",
				NetWorkUtils.getAPNType(mContext));
	}

}
