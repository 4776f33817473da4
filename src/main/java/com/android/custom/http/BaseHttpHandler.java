/*
 * Provides a base handler that inspects each HTTP response map before subclasses see it. When
 * errcode is 4011, it shows errmsg, clears the push alias and stops push, sets the stored user's
 * "check" flag to "false", broadcasts an action to stop the location service and opens the login
 * view. It then returns, so neither subclass hook runs. When jpushLoginRequired is true, it
 * resumes push and re-registers the alias from the user id. In all other cases, msg.what decides
 * between onMessageHandle and onExceptionHandle.
 */
package com.android.custom.http;

import android.content.Intent;
import android.os.Message;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.android.app.event.EventProcessor;
import com.android.app.manager.UserInfoManager;
import com.android.common.http.HttpHandler;
import com.android.custom.MainApp;
import com.android.util.MapUtil;
import com.android.util.MyLog;
import com.android.util.ObjectFactory;

import java.util.Map;

public abstract class BaseHttpHandler extends HttpHandler {

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        //用于日志调试
        MyLog.d("WWW==return msg.obj:" + msg.obj);
        if (msg.obj != null) {
            // The cast assumes every non-null msg.obj is a map of the response fields.
            Map<String, Object> data = (Map<String, Object>) msg.obj;
            MyLog.d("WWW==return data code:" + MapUtil.getString(data, "errcode"));
            MyLog.d("WWW==return data msg:" + MapUtil.getString(data, "errmsg"));
            MyLog.d("WWW==return data msg:" + MapUtil.getString(data, "total"));
            MyLog.d("WWW==return data msg:" + MapUtil.getString(data, "list"));
            // errcode is read as an int so it can be compared with the 4011 code below.
            int errCode = MapUtil.getInt(data, "errcode");
            //4011,登录超时,退回到登录页面
            if (errCode == 4011) {
                String errMsg = MapUtil.getString(data, "errmsg");
                Toast.makeText(MainApp.getApp(), errMsg, Toast.LENGTH_SHORT).show();
                JPushInterface.setAlias(MainApp.getApp(), 0, "");
                JPushInterface.stopPush(MainApp.getApp());
                Map<String, String> userInfo = UserInfoManager.getInstance().getUserInfo();
                userInfo.put("check", "false");
                UserInfoManager.getInstance().reSetUserInfo(MainApp.getApp(), userInfo);
                //停止地理围栏 service
                 Intent intent = new Intent();
   			     intent.setAction("com.service.MyLocationService.cancle");
   	             MainApp.getApp().sendBroadcast(intent);
   	             EventProcessor.getInstance(MainApp.getApp()).addAction("umsapp://view/login",MainApp.getApp());
                // This early return skips dispatch, so a subclass never receives a 4011 response.
                return;
            } else if (MapUtil.getBoolean(data, "jpushLoginRequired")) {
                JPushInterface.resumePush(MainApp.getApp());
                Map<String, String> userInfo = UserInfoManager.getInstance().getUserInfo();
                String userId = MapUtil.getString(userInfo, "userId");
                // Hyphens in the user id become underscores before it is used as the push alias,
                // so "ab-cd" is registered as "ab_cd".
                JPushInterface.setAlias(MainApp.getApp(), 0, userId.replaceAll("-", "_"));
            }
            Map<String, Object> outerDatas = ObjectFactory.newHashMap();
            // errcode and errmsg are written into the map read from the "data" key.
            Map<String, Object> innerDatas = MapUtil.getMap(data, "data");
            innerDatas.put("errcode", errCode);
            innerDatas.put("errmsg", MapUtil.getString(data, "errmsg"));
        }
        // A what value of 1 is routed to the success hook; any other value goes to the exception
        // hook.
        if (msg.what == 1) {
            onMessageHandle(msg);
        } else {
            onExceptionHandle(msg);
        }
    }

    protected abstract void onMessageHandle(Message msg);

    /**
     * This is a no-op by default, so subclasses override it only when they need to react to
     * failures.
     */
    protected void onExceptionHandle(Message msg) {
    }
}
