package com.android.app.event.view;

import android.content.Context;

import com.android.app.ui.activity.webview.MyWebViewActivity;
import com.android.framework.util.IntentUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 企业列表 (web page)
 */
public class ViewCorpList extends BaseView {

    public ViewCorpList(String action, Context context) {
        super(action, context);
    }

    @Override
    public void render() {
        // The page's own data comes from umsapp://data/corp-list-request once it has loaded, with the parameters of this
        // action.
        String js = "url=" + getThemeUrlPath("corp-list.html");
        String target = addParms(viewString, js);
        Map<String, String> dataMap = new HashMap<>();
        dataMap.put("url", target);
        IntentUtil.startActivity(mContext, MyWebViewActivity.class, dataMap);
    }
}
