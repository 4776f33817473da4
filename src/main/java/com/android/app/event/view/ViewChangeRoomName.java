package com.android.app.event.view;

import android.content.Context;

import com.android.app.ui.activity.webview.MyWebViewActivity;
import com.android.framework.util.IntentUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改群名称 (web page)
 */
public class ViewChangeRoomName extends BaseView {

    public ViewChangeRoomName(String action, Context context) {
        super(action, context);
    }

    @Override
    public void render() {
        // The page's own data comes from umsapp://data/change-room-name-request once it has loaded, with the parameters of this
        // action.
        String js = "url=" + getThemeUrlPath("change-room-name.html");
        String target = addParms(viewString, js);
        Map<String, String> dataMap = new HashMap<>();
        dataMap.put("url", target);
        IntentUtil.startActivity(mContext, MyWebViewActivity.class, dataMap);
    }
}
