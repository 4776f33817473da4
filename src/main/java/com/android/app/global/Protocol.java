/*
 * Holds app-wide constants and some shared static state: values derived from the installed
 * package, preference and XMPP key names, notification intent actions, result codes, plus a global
 * context and a fragment registry. appId and appVersion are computed during class initialization,
 * so MainApp.getApp() must already return the application before Protocol is first used.
 */
package com.android.app.global;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;

import com.android.custom.MainApp;
import com.android.util.ObjectFactory;

import java.util.Map;

public class Protocol {

    public static final String appId = getAppId();
    public static final String target_platform = "android";
    public static final String deviceName = android.os.Build.MANUFACTURER;
    public static final String appVersion = getAppVersion();
    public static final String VERSION = "VERSION";
    /**
     * Static fields initialize in textual order, so appId is set before this line runs; an appId
     * of "123" gives "im_123_chat".
     */
    public static final String im_head = "im_" + appId + "_chat";
    public static final int DIALOG_TYPE_LOGOUT = 300;


    public static final String ACCESSTOKEN = "";

	public final static String DEVICE_ID = "DEVICE_ID";
    public final static String EMULATOR_DEVICE_ID = "EMULATOR_DEVICE_ID";
	public final static String SHARED_PREFERENCE_NAME = "client_preferences";
	public final static String XMPP_HOST = "xmpp_host";
	public final static String XMPP_PORT = "xmpp_port";

	public final static String XMPP_USERNAME = "xmpp_username";
	public final static String XMPP_PASSWORD = "xmpp_password";

	public final static String NOTIFICATION_ICON ="NOTIFICATION_ICON";
	public final static String CALLBACK_ACTIVITY_PACKAGE_NAME = "CALLBACK_ACTIVITY_PACKAGE_NAME";
	public final static String CALLBACK_ACTIVITY_CLASS_NAME = "CALLBACK_ACTIVITY_CLASS_NAME";

	public final static String ACTION_SHOW_NOTIFICATION = "org.androidpn.client.SHOW_NOTIFICATION";
	public final static String ACTION_NOTIFICATION_CLICKED = "org.androidpn.client.NOTIFICATION_CLICKED";
	public final static String ACTION_NOTIFICATION_CLEARED = "org.androidpn.client.NOTIFICATION_CLEARED";

	public final static String API_KEY = "API_KEY";
    public final static int COLLECT_DONE = 2;
    /**
     * 1000*60*60*24*30*6 = 15,552,000,000 ms, about 180 days; the L suffix keeps the product in
     * long, since it exceeds the int range.
     */
    public final static long OLDER_CHAT_TIME = 1000L * 60 * 60 * 24 * 30 * 6;

    public final static String SUCCESS_CODE = "0000";
    public final static String FALSE_CODE = "1111";
    // 用户未登录
    public final static String NOT_LOGIN = "-1";

    // DB
    public static final String DB_NAME = "guc_cach";

    /**
     * These three fields are shared static state, and clearFragmentTag resets all of them
     * together.
     */
    public static String currentFragment = "";
    public static String currentTarget = "";
    private static Context globalContext =null;
    public static Map<String,Fragment> fragmentList= ObjectFactory.newHashMap();
    public static void clearFragmentTag(){
        currentFragment="";
        currentTarget="";
        fragmentList.clear();
    }

    public static void setGlobalContext(Context context){
        globalContext=context;
    }
    public static Context getGlobalContext(){
        return globalContext;
    }

    /**
     * Returns an empty string when the package lookup throws NameNotFoundException.
     */
    public static String getAppVersion(){
        PackageManager packageManager = MainApp.getApp().getPackageManager();
        PackageInfo packInfo = null;
        String version = "";
        try {
            packInfo = packageManager.getPackageInfo(MainApp.getApp().getPackageName(), 0);
            version = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }
    // 包名中 "appid" 之后的部分即为应用 ID
    public static String getAppId(){
        String AppId = MainApp.getApp().getPackageName();
        // For "com.example.appid123" the split gives ["com.example.", "123"] and the method
        // returns "123".
        String[] strArr = AppId.split("appid");
        // The package name must contain "appid" followed by more text; otherwise the array has one
        // element and this index throws during class initialization.
        return strArr[1];
    }

}
