/*
 * Opens the login page in a web view activity as a fresh task, after calling
 * Protocol.clearFragmentTag.
 */
package com.android.app.event.view;

import android.content.Context;
import android.content.Intent;

import com.android.app.global.Protocol;
import com.android.app.ui.activity.webview.MyWebViewActivity;
import com.android.framework.util.IntentUtil;
import com.android.util.MyLog;

import java.util.HashMap;
import java.util.Map;

/**
 * 登陆界面跳转类
 */
public class ViewLogin extends BaseView{

    public ViewLogin(String action, Context context) {
        super(action, context);
    }
    @Override
    public void render() {
        Protocol.clearFragmentTag();
        MyLog.d("WWW=lg==登录页面");
        // The page is always login.html from the theme folder or assets, whatever the action
        // target; the intent is built by hand so the task flags can be set before
        // IntentUtil.setData attaches the url.
        String js = "url="+getThemeUrlPath("login.html") ;
        String target =  addParms(viewString,js);
        Map<String,String> dataMap = new HashMap<>();
        dataMap.put("url",target);
        Intent intent = new Intent(mContext, MyWebViewActivity.class);
        //摧毁其他的所有的activity
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        IntentUtil.setData(intent, dataMap);
        mContext.startActivity(intent);
    }
}
