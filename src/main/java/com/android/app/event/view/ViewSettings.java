package com.android.app.event.view;

import android.content.Context;

import com.android.app.ui.activity.webview.MyWebViewActivity;
import com.android.framework.util.IntentUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 设置 (web page)
 */
public class ViewSettings extends BaseView {

    public ViewSettings(String action, Context context) {
        super(action, context);
    }

    @Override
    public void render() {
        // No handler answers umsapp://data/settings-request, so once the
        // page has loaded it gets the parameters of this action echoed back.
        String js = "url=" + getThemeUrlPath("settings.html");
        String target = addParms(viewString, js);
        Map<String, String> dataMap = new HashMap<>();
        dataMap.put("url", target);
        IntentUtil.startActivity(mContext, MyWebViewActivity.class, dataMap);
    }
}
