/*
 * Registers a new account. render takes the phone number and SMS code saved earlier in
 * preferences, plus the password from the action parameters. registerUser checks the password
 * length and posts all three to the api_0001 endpoint. On success the handler clears the saved
 * phone and code, stores the phone and password as the user's login details and opens the login
 * view. On failure it shows the server's error message.
 */
package com.android.app.event.action;

import android.content.Context;
import android.os.Message;

import com.android.app.event.EventProcessor;
import com.android.app.global.UrlData;
import com.android.app.manager.UserInfoManager;
import com.android.common.http.HttpController;
import com.android.common.http.TaskFactory;
import com.android.common.http.task.HttpAsyncTask;
import com.android.custom.MyManager;
import com.android.custom.http.BaseHttpHandler;
import com.android.util.MapUtil;
import com.android.util.UIUtils;
import com.jalravel.umsapp.aphone.appid113.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 注册
 */

public class ActionRegister extends BaseAction{
    private String phoneNum;
    private String verifyCode;
    private String password;

    @Override
    public void render() {
        // The mobile preference is shared: ActionLogin also writes the login account under this
        // key.
        phoneNum = MyManager.getMyPreference().read("mobile","");
        verifyCode = MyManager.getMyPreference().read("verifyCode","");
        password = MapUtil.getString(protocolParam,"password");
        registerUser();
    }

    public ActionRegister(String actionString, Context context) {
        super(actionString, context);
    }

    private BaseHttpHandler registerHandler = new BaseHttpHandler() {
        @Override
        protected void onMessageHandle(Message msg) {
            Map<String,String> resultMap = (Map)msg.obj;
            //错误码和错误信息
            String errCode = MapUtil.getString(resultMap,"errcode");
            String errMsg = MapUtil.getString(resultMap,"errmsg");
            if("0".equals(errCode)){
                String success = mContext.getResources().getString(R.string.login_tip);
                UIUtils.showToast(mContext,success);
                //清空之前保存的手机号和短信验证码
                MyManager.getMyPreference().write("mobile","");
                MyManager.getMyPreference().write("verifyCode","");
                //把手机号和密码保存到用户数据库,下次登录时直接跳到用户登录界面，账号及密码自动填充
                Map<String,String> map = UserInfoManager.getInstance().getUserInfo();
                map.put("user_count",phoneNum);
                map.put("password",password);
                UserInfoManager.getInstance().reSetUserInfo(mContext,map);

                //启动登录view
                EventProcessor eventProcessor = EventProcessor.getInstance(mContext);
                eventProcessor.addAction("umsapp://view/login",mContext);
            }else{//注册失败，提示错误信息
                UIUtils.showToast(mContext,errMsg);
            }
        }

        @Override
        protected void onExceptionHandle(Message msg) {
            super.onExceptionHandle(msg);
        }
    };

    private void registerUser(){
        // Lengths 6 to 16 inclusive pass: a 5-character password gets a toast and no request,
        // while a 16-character one is sent.
        if(password.length() < 6 || password.length() > 16){
            String text = mContext.getResources().getString(R.string.error_length_psw);
            UIUtils.showToast(mContext, text);
            return;
        }
        String url = MapUtil.getString(UrlData.getUrlData(),"api_0001");
        Map<String,String> params = new HashMap<>();
        params.put("mobile",phoneNum);
        params.put("password",password);
        params.put("smsCode",verifyCode);
        HttpAsyncTask task = TaskFactory.createTask(registerHandler,url,params);
        HttpController.getInstance().execute(task);
    }

}
