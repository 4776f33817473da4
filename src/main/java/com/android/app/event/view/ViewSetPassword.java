package com.android.app.event.view;

import android.content.Context;

import com.android.app.event.BasicProtocol;
import com.android.app.ui.activity.webview.MyWebViewActivity;
import com.android.framework.util.IntentUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 设置密码 (web page), the last step of registration: opened by ActionVerifySMSCode with the
 * verified parameters as data.
 */
public class ViewSetPassword extends BaseView {

    public ViewSetPassword(String action, Object data, Context context) {
        super(action, data, context);
    }

    @Override
    public void render() {
        // The data map (mobile, verifyCode) joins the action's own parameters, so the page and its
        // set-password-request see them.
        Map<String, String> params = new HashMap<>(protocolParam);
        if (data instanceof Map) {
            params.putAll((Map<String, String>) data);
        }
        String view = "umsapp://" + protocolName + "/" + protocolTarget + BasicProtocol.mapToProtocol(params);
        String js = "url=" + getThemeUrlPath("set-password.html");
        Map<String, String> dataMap = new HashMap<>();
        dataMap.put("url", addParms(view, js));
        IntentUtil.startActivity(mContext, MyWebViewActivity.class, dataMap);
    }
}
