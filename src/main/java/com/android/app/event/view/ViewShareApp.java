/*
 * Opens the app-sharing page in a web view activity, ignoring the action's own parameters.
 */
package com.android.app.event.view;

import android.content.Context;

import com.android.app.event.BasicProtocol;
import com.android.app.global.UrlData;
import com.android.app.ui.activity.webview.MyWebViewActivity;
import com.android.framework.util.IntentUtil;
import com.android.util.MapUtil;
import com.android.util.ObjectFactory;

import java.util.HashMap;
import java.util.Map;

public class ViewShareApp extends BaseView {

    public ViewShareApp(String action, Context context) {
        super(action ,context);
    }

    @Override
    public void render() {
        Map<String,String> params = new HashMap<>();
        params.put("url", MapUtil.getString(UrlData.getUrlData(),"api_0036"));
        Map<String,String> data = ObjectFactory.newHashMap();
        data.put("url","umsapp://view/webview" + BasicProtocol.mapToProtocol(params));
        IntentUtil.startActivity(mContext, MyWebViewActivity.class,data);
    }
}
