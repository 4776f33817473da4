/*
 * Opens the user center page, user-center.html from the theme folder or assets, in a new
 * MyWebViewActivity, with the page path appended to the action string as its url parameter.
 */
package com.android.app.event.view;

import android.content.Context;

import com.android.app.ui.activity.webview.MyWebViewActivity;
import com.android.framework.util.IntentUtil;

import java.util.HashMap;
import java.util.Map;

/**
 *个人中心
 *
 */
public class ViewUserCenter extends BaseView {

    public ViewUserCenter(String action, Context context) {
        super(action, context);
    }

    @Override
    public void render() {
    	String js = "url="+getThemeUrlPath("user-center.html") ;
        String target = addParms(viewString,js);
        Map<String,String> dataMap = new HashMap<>();
        dataMap.put("url",target);
        IntentUtil.startActivity(mContext, MyWebViewActivity.class, dataMap);
    }
}
