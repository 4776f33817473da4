package com.android.app.event.view;

import android.content.Context;

import com.android.app.ui.activity.webview.MyWebViewActivity;
import com.android.framework.util.IntentUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 组织架构 (web page)
 */
public class ViewStructure extends BaseView {

    public ViewStructure(String action, Context context) {
        super(action, context);
    }

    @Override
    public void render() {
        // The page's own data comes from umsapp://data/contact-structure-request once it has loaded, with the parameters of this
        // action.
        String js = "url=" + getThemeUrlPath("contact-structure.html");
        String target = addParms(viewString, js);
        Map<String, String> dataMap = new HashMap<>();
        dataMap.put("url", target);
        IntentUtil.startActivity(mContext, MyWebViewActivity.class, dataMap);
    }
}
