/*
 * Splash screen that decides where the app goes after launch. getRootViewId initializes the app
 * and clears the isLogin and hasGetDesk preferences before the layout is used. initView loads the
 * splash image and delay from config data and sends a config request whose reply updates the
 * stored URLs. initData picks login or home from the stored user info and posts that choice to
 * handlerDelay after the delay. onDestroy drops pending delayed messages, so a closed splash does
 * not navigate.
 */
package com.android.app.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;

import com.android.app.event.EventProcessor;
import com.android.app.global.UrlData;
import com.android.app.manager.ThemeDownloadManager;
import com.android.app.manager.UrlDataManager;
import com.android.app.manager.UserInfoManager;
import com.android.common.http.HttpController;
import com.android.common.http.TaskFactory;
import com.android.common.http.task.HttpAsyncTask;
import com.android.custom.MainApp;
import com.android.custom.MyManager;
import com.android.custom.http.BaseHttpHandler;
import com.android.custom.util.TitleNavigationColorUtil;
import com.android.framework.util.IntentUtil;
import com.android.util.MapUtil;
import com.android.util.MyLog;
import com.android.util.Utils;
import com.android.util.net.NetworkUtil;
import com.jalravel.umsapp.aphone.appid113.R;

import java.util.HashMap;
import java.util.Map;

public class InitActivity extends MyBaseActivity {
    //获取联系人后的Handler
    private final int REF_CONTACT_SUCCESS = 0x1;
    private final int REF_CONTACT_FAIL = 0x2;

    private final int SARTSTRATE = 0x0;
    private final int SARTLOGIN = 0x1;
    private final int SARTHOME = 0x2;

    private final String isAccess = "isAccess";

    //当前版本名称
    private String storeDay, currentDay;
    private ImageView initImg;

    private Map<String, String> userInfo;
    private Context mContext;
    /**
     * Splash delay in milliseconds, read from the "splash" config; a configured -1 becomes 2000.
     */
    private int duration;


    @Override
    public int getRootViewId() {
        // mContext is assigned here and is used by initView and initData, so they rely on this
        // method having run first.
        mContext = this;
        MainApp.getApp().initApp();
        MyManager.getMyPreference().write("isLogin", false);
        MyManager.getMyPreference().write("hasGetDesk", false);
        return R.layout.p_init;
    }

    @Override
    public void initView(View parent, Bundle savedInstanceState) {
        TitleNavigationColorUtil.Translucent(mContext);
        initImg = (ImageView) parent.findViewById(R.id.init_img);
        Map map = MapUtil.getMap(UrlData.getConfigData(), "splash");
        String url = MapUtil.getString(map, "url");
        int duration = MapUtil.getInt(map, "duration");
        MyManager.getAsyncImageManager().loadImage(url, initImg, R.drawable.welcome);
        if (duration == -1) {
            duration = 2000;
        }
        this.duration = duration;
        // Runs alongside the splash delay; navigation does not wait for the reply.
        requestUrlConfig();
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        //获取存储的版本名称
        String storeDay = MyManager.getMyPreference().read("versionName", "");
        String currentDay = Utils.getVersionName(mContext);
        userInfo = UserInfoManager.getInstance().getUserInfo();
        // No stored user goes to login. A stored user goes home only when "check" equals "true";
        // any other value goes to login.
        if (userInfo.isEmpty()) {
            handlerDelay.sendEmptyMessageDelayed(SARTLOGIN, duration);
        } else {
            if ("true".equals(MapUtil.getString(userInfo, "check"))) {
                handlerDelay.sendEmptyMessageDelayed(SARTHOME, duration);
            } else {
                handlerDelay.sendEmptyMessageDelayed(SARTLOGIN, duration);
            }

        }

    }

    private void requestUrlConfig() {
        // Stored coordinates are sent as x and y, with an empty string when none were saved.
        String long_String = MyManager.getMyPreference().read("longitude", "");
        String lat_String = MyManager.getMyPreference().read("latitude", "");
        Map<String, String> batchData = new HashMap<String, String>();
        batchData.put("x", long_String);
        batchData.put("y", lat_String);
        HttpAsyncTask task = TaskFactory.createTask(urlConfighandler, UrlData.configUrl("https://ota.service.example/api/init-config"), batchData);
        HttpController.getInstance().execute(task);
    }


    private BaseHttpHandler urlConfighandler = new BaseHttpHandler() {
        @Override
        protected void onMessageHandle(Message msg) {
            Map map = (Map) msg.obj;
            String errorCode = MapUtil.getString(map, "errcode");
            MyLog.d("WWW==init config:" + map);
            // Only errcode "0" resets the URL info; otherwise the current settings stay.
            if ("0".equals(errorCode)) {
                UrlDataManager.getInstance().reSetUrlInfo(mContext, map);
            }
        }

        @Override
        protected void onExceptionHandle(Message msg) {
            super.onExceptionHandle(msg);
        }
    };


    private Handler handlerDelay = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SARTSTRATE:
                    startStrateActivity();
                    break;
                case SARTLOGIN:
                    startLoginActivity();
                    break;
                case SARTHOME:
                    // The home message goes through initFirstUseInDay rather than straight to
                    // startHomeActivity.
                    initFirstUseInDay();
                    break;
            }
        }
    };

    private ThemeDownloadManager.DownThemeCallBack downCallBack = new ThemeDownloadManager.DownThemeCallBack() {
        @Override
        public void downException(String msg) {
        }

        @Override
        public void downSuccess() {
        }
    };

    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case REF_CONTACT_SUCCESS:
                    String successMsg = getResources().getString(R.string.update_contact_success);
                    setLoadingMsg(successMsg);
                    startHomeActivity();
                    break;
                case REF_CONTACT_FAIL:
                    // Reuses the launch intent with its class changed, so its extras and action
                    // reach HomeActivity.
                    Intent intent = getIntent();
                    intent.setClass(mContext, HomeActivity.class);
                    startActivity(intent);
                    finish();
                    break;
            }
        }
    };


    private void startStrateActivity() {
        IntentUtil.startActivity(mContext, DemonstrateActivity.class, null);
        finish();
    }

    private void startLoginActivity() {
        // Login is opened through an EventProcessor action URI; finish removes the splash from the
        // back stack.
        EventProcessor.getInstance(mContext).addAction("umsapp://view/login", mContext);
        finish();
    }

    private void initFirstUseInDay() {
        boolean connected = NetworkUtil.isConnected(mContext);
        if (connected) {
            startHomeActivity();
        } else {
            startHomeActivity();
        }
    }

    private void startHomeActivity() {
        // Uses the application context, so the locate action is not tied to this short-lived
        // activity.
        EventProcessor.getInstance(MainApp.getApp()).addAction("umsapp://action/start-locate",
                MainApp.getApp());

        Intent intent = new Intent(mContext, HomeActivity.class);
        // Copies the launch action so HomeActivity can see how the app was started.
        intent.setAction(getIntent().getAction());
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with JPushInterface.onResume below to report this screen's lifecycle.
        JPushInterface.onPause(mContext);
    }

    @Override
    protected void onResume() {
        super.onResume();
        JPushInterface.onResume(mContext);
    }

    @Override
    protected void onDestroy() {
        // Passing null removes every pending message, so a delayed login or home message cannot
        // fire after this screen is gone.
        handlerDelay.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
