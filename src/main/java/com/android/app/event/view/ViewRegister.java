package com.android.app.event.view;

import android.content.Context;

import com.android.app.ui.activity.webview.MyWebViewActivity;
import com.android.framework.util.IntentUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 注册 (web page): request-sms-code, verify-sms-code, then set-password
 */
public class ViewRegister extends BaseView {

    public ViewRegister(String action, Context context) {
        super(action, context);
    }

    @Override
    public void render() {
        // No handler answers umsapp://data/register-request, so once the
        // page has loaded it gets the parameters of this action echoed back.
        String js = "url=" + getThemeUrlPath("register.html");
        String target = addParms(viewString, js);
        Map<String, String> dataMap = new HashMap<>();
        dataMap.put("url", target);
        IntentUtil.startActivity(mContext, MyWebViewActivity.class, dataMap);
    }
}
