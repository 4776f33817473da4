/*
 * Checks the launch parameters passed by a calling app and exchanges its one-time code for an
 * access token. init must run first with the launching Activity. It reads packageName, appid and
 * code from the Intent and appid, appSecret and url from the manifest meta-data. On any missing or
 * mismatched value it shows a toast, finishes the Activity and leaves isInitSuccess false.
 * registerAccessStateListener then posts the credentials and code, and hands the parsed reply to
 * the listener. unRegisterAccessStateListener drops the listener, so replies that arrive later are
 * ignored.
 */
package com.evberia.sso;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.evberia.sso.been.Result;
import com.evberia.sso.network.HttpTask;
import com.evberia.sso.network.HttpUtils;

import java.util.HashMap;

import javax.net.ssl.SSLSocketFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账号平台Sdk
 */
public class SSOSDKManager {

    private static final String TAG = "SSOSDKManager";

    private static SSOSDKManager manager;

    public static SSOSDKManager getInstance() {

        if (manager == null) {
            manager = new SSOSDKManager();
        }
        return manager;
    }
    /**
     * Appended directly to the url from the meta-data with no separator, so a url ending in
     * ".../api/" gives ".../api/usercenter/get_access_token".
     */
    private final static String PLATFORM = "usercenter/get_access_token";

    private Activity ctx;
    private boolean isInitSuccess = false;
    private SSLSocketFactory factory;
    private String code;
    private String appid;

    private String appSecret = "";

    private String url = "";

    private String packageName;

    /**
     * SDK初始化，校验启动参数与本地配置
     * 参数必须是Activity的Context
     * @param context
     */
    public void init(Context context) {

        // Throws when getInstance has not yet created the shared instance.
        if (manager == null) {
            throw new IllegalStateException("出错了，请调用UMSDKManager.getInstance().init(Context)方法！");
        }
        if (context == null) {
            throw new IllegalArgumentException("出错了，参数Context不能为空！");
        }
        if (!(context instanceof Activity)) {
            throw new IllegalArgumentException("出错了，参数类型必须是Activity的Context！");
        }
        // Set to true before validation so that each failing check below can reset it and return.
        isInitSuccess = true;
        ctx = (Activity) context;
        Intent intent = ctx.getIntent();
        packageName = intent.getStringExtra("packageName");
        appid = intent.getStringExtra("appid");
        code = intent.getStringExtra("code");

        if (TextUtils.isEmpty(packageName)) {
            Toast.makeText(ctx, "操作非法,应用包名不正确！", Toast.LENGTH_LONG).show();
            ctx.finish();
            isInitSuccess = false;
            return;
        }


        // Each meta-data lookup logs a NameNotFoundException and keeps the prior value. An empty
        // local appid or appSecret is caught by the checks below; a missing url is not checked.
        String localAppId = "";
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            localAppId = appInfo.metaData.getString("appid");
            Log.e(TAG, localAppId + "---------");
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "读取本地appid非法");
            e.printStackTrace();
        }

        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            appSecret = appInfo.metaData.getString("appSecret");
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "读取本地appSecret非法");
            e.printStackTrace();
        }

        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            url = appInfo.metaData.getString("url");
            Log.e(TAG, url + "---------");
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "读取本地appSecret非法");
            e.printStackTrace();
        }

        // The checks run in order: local appid, appSecret, launch appid, appid match, code. Only
        // the first failure shows its toast.
        if ( TextUtils.isEmpty(localAppId)) {
            Toast.makeText(ctx, "操作非法,本地appid不正确！", Toast.LENGTH_LONG).show();
            ctx.finish();
            isInitSuccess = false;
            return;
        }

        if (TextUtils.isEmpty(appSecret)) {
            Toast.makeText(ctx, "操作非法,本地appSecret不正确！", Toast.LENGTH_LONG).show();
            ctx.finish();
            isInitSuccess = false;
            return;
        }

        if (TextUtils.isEmpty(appid)) {
            Toast.makeText(ctx, "操作非法,应用ID不正确！", Toast.LENGTH_LONG).show();
            ctx.finish();
            isInitSuccess = false;
            return;
        }

        if (!TextUtils.equals(localAppId,appid)){
            Toast.makeText(ctx, "操作非法,appid验证失败！", Toast.LENGTH_LONG).show();
            ctx.finish();
            isInitSuccess = false;
            return;
        }

        if (TextUtils.isEmpty(code) ){
            Toast.makeText(ctx, "操作非法,错误的令牌", Toast.LENGTH_LONG).show();
            ctx.finish();
            isInitSuccess = false;
            return;
        }

    }

    private int clientCheck() {

        return 0;
    }

    AccessStateListener mAccessStateListener;

    /**
     * 定义一个关于token 回调的listener
     */
    public interface AccessStateListener {
        void onComplete(Result result);

        void onError(int code,String msg);
    }

    /**
     * 注册获取access_token的回调监听并发起请求，注册完毕后SDK将持有该引用，
     * 不再使用时应调用unRegisterAccessStateListener方法
     * @param listener
     */
    public void registerAccessStateListener(SSOSDKManager.AccessStateListener listener) {

        // Returns without storing the listener when init failed or never ran.
        if (!isInitSuccess) {
            return;
        }

        this.mAccessStateListener = listener;

        // Passing null clears any earlier listener and sends no request.
        if (this.mAccessStateListener == null) {
            return;
        }

        HashMap<String, String> stringStringHashMap = new HashMap<>();
        stringStringHashMap.put("app_id", appid);
        stringStringHashMap.put("app_secret", appSecret);
        // Gives the versionName of the calling package named in the Intent, or "" if that package
        // is not installed.
        stringStringHashMap.put("app_version", getAppVersion(ctx, packageName));
        stringStringHashMap.put("code", code);


        HashMap<String, String> headers = new HashMap<>();
        HttpUtils.RequestData requestData = HttpUtils.simplePostData(url + PLATFORM, stringStringHashMap, headers);
        new HttpTask(new HttpTask.TaskResultListener() {
            @Override
            public void result(HttpUtils.ResposneBundle resposneBundle) {
                if (mAccessStateListener == null) {
                    return;
                }
                Result result = new Result();
                try {
                    // The reply must be JSON with integer code and cost fields; if either is
                    // missing, parsing fails and onError(-1) is called. Success depends only on
                    // access_token: with {"code":0,"cost":1} and no token, onError(0, "") is
                    // called.
                    JSONObject object = new JSONObject(resposneBundle.getContent());
                    int code = object.getInt("code");
                    int cost = object.getInt("cost");
                    String msg = "";
                    if (object.has("msg")){

                        msg = object.getString("msg");
                    }

                    String access_token = null;
                    if (object.has("access_token")){
                        access_token = object.getString("access_token");
                    }

                    if (TextUtils.isEmpty(access_token)){
                        mAccessStateListener.onError(code,msg);
                    }else {
                        result.setMsg(msg);
                        result.setCode(code);
                        result.setCost(cost);
                        result.setAccess_toeken(access_token);
                        mAccessStateListener.onComplete(result);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    mAccessStateListener.onError(-1,"数据解析错误");
                }
            }

            @Override
            public void failed(String msg) {
                if (mAccessStateListener == null) {
                    return;
                }
                // Network failures are posted to the Activity's main thread before the listener is
                // called.
                ctx.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mAccessStateListener.onError(-1,"网络错误！");
                    }
                });
            }
        }).execute(requestData);
    }

    /**
     * 注销监听
     */
    public void unRegisterAccessStateListener() {

        mAccessStateListener = null;
    }

    public String getAppId() {
        return appid;
    }

    public SSLSocketFactory getCustomizedSSLSocketFactory() {
        if (factory == null) {
            initCustomizedSSLSocketFactory();
        }
        return null;
    }

    private void initCustomizedSSLSocketFactory() {

    }


    /**
     * 获取版本号
     * @param context
     * @param packageName 包名
     * @return 版本号
     */
    public String getAppVersion(Context context, String packageName){

        // Returns "" when the package is not found, so a request is still sent with an empty
        // app_version.
        PackageInfo pi = null;
        String versionName = "";
        try {
            pi = context.getPackageManager().getPackageInfo(packageName, 0);
            versionName = pi.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

}
