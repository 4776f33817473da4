/*
 * Rebuilds the action's parameters into a webview protocol string and starts MyWebViewActivity
 * with it.
 */
package com.android.app.event.view;

import android.content.Context;

import com.android.app.event.BasicProtocol;
import com.android.app.ui.activity.webview.MyWebViewActivity;
import com.android.framework.util.IntentUtil;
import com.android.util.MyLog;
import com.android.util.ObjectFactory;

import java.util.Map;

/**
 * 跳转到Activity载体是MyWebviewActivity
 *
 * */
public class ViewWebView extends BaseView {

    public ViewWebView(String action, Context context){
        super(action ,context);
    }

    public ViewWebView(String action, Object data,Context context){
        super(action , data,context);
    }

    @Override
    public void render() {
        MyLog.d("WWW==跳转到webview:");
        protocolParam.put("from","fromWebview");
        Map<String,String> data = ObjectFactory.newHashMap();
        data.put("url","umsapp://view/webview" + BasicProtocol.mapToProtocol(protocolParam));
        IntentUtil.startActivity(mContext, MyWebViewActivity.class, data);
    }
}
