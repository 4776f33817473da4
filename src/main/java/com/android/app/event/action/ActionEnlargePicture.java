package com.android.app.event.action;

import android.content.Context;

import com.android.app.event.BasicProtocol;
import com.android.app.ui.activity.webview.MyWebViewActivity;
import com.android.framework.util.IntentUtil;
import com.android.util.ObjectFactory;

import java.util.Map;

/**
 * Opens the picture view by starting the web view activity with this action's protocol parameters
 * added to the web view address.
 */
public class ActionEnlargePicture extends BaseAction {
	
	public ActionEnlargePicture(String actionStr,Context context) {  
		super(actionStr, context);
	}
	@Override
	public void render() {
		Map<String, String> data=ObjectFactory.newHashMap();
		data.put("url", "umsapp://view/webview" + BasicProtocol.mapToProtocol(protocolParam));
		IntentUtil.startActivity(mContext, MyWebViewActivity.class, data);
	}
	

}
