package com.android.app.event.action;

import android.content.Context;

import com.android.app.global.UrlData;
import com.android.app.ui.activity.MyBaseActivity;
import com.android.util.MapUtil;

/**
 * Sends the "header" map from the stored config data to the page; the context must be a
 * MyBaseActivity.
 */
public class ActionHeaderDetail extends BaseAction {

	public ActionHeaderDetail(String actionStr, Context context, Object param) {
		super(actionStr, context);
	}

	@Override
	public void render() {

		((MyBaseActivity) mContext).requestTOJs(
				"umsapp://data/header-detail",
				MapUtil.getMap(UrlData.getConfigData(), "header"));

	}

}
