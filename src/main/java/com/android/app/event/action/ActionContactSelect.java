/*
 * Opens CreateGroupChatActivity for choosing contacts. render first records the context in
 * Protocol, then passes one parameter, from, with the value fromWebview.
 */
package com.android.app.event.action;

import android.content.Context;

import com.android.app.global.Protocol;
import com.android.app.ui.activity.CreateGroupChatActivity;
import com.android.framework.util.IntentUtil;
import com.android.util.ObjectFactory;

import java.util.Map;

public class ActionContactSelect  extends BaseAction{
	
	public ActionContactSelect(String data, Context context) {
		super(data, context);
	}
	
	@Override
	public void render() {
		Protocol.setGlobalContext(this.mContext);
		Map<String,String> params = ObjectFactory.newHashMap();
		params.put("from", "fromWebview");
		IntentUtil.startActivity(mContext, CreateGroupChatActivity.class, params);
	}
	
}
