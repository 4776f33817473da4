/*
 * Configures app-wide setup hooks for the base config class: it registers three bean tables with
 * the database config, builds the default header map for HTTP requests, selects the DEBUG log
 * level and turns crash reporting off.
 */
package com.android.custom;

import android.os.Build;

import com.android.app.db.bean.UserBean;
import com.android.app.global.Protocol;
import com.android.common.cache.fi.bean.CacheBean;
import com.android.common.cache.fi.bean.CacheImageBean;
import com.android.common.db.DatabaseConfig;
import com.android.common.http.HttpConfig;
import com.android.framework.global.AppConfig;
import com.android.util.EnvironmentInfo;
import com.android.util.MyLog;
import com.android.util.ObjectFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class MainConfig extends AppConfig {


	@Override
	protected void initTables() {
		DatabaseConfig.initTable(CacheImageBean.class);
		DatabaseConfig.initTable(CacheBean.class);
		DatabaseConfig.initTable(UserBean.class);
	}

	@Override
	protected void initHttpConfig() {
		// The saved access token defaults to an empty string, so the ACCESSTOKEN header is always
		// present, even before login.
		String accesstoken=MyManager.getMyPreference().read("ACCESSTOKEN", "");
		Map<String, String> headerMap = ObjectFactory.newHashMap();
		headerMap.put("X-DEVICE-ID", EnvironmentInfo.getAndroidId(MainApp
				.getApp()));
		headerMap.put("X-DEVICE-TYPE", "PHONE");
		headerMap.put("X-OS", "ANDROID");
		headerMap.put("X-OS-VERSION", Build.VERSION.SDK);
		headerMap.put("X-APP-ID", Protocol.appId);
		headerMap.put("ACCESSTOKEN", accesstoken);
		headerMap.put("X-APP-VERSION", Protocol.appVersion);
		String devName = Protocol.deviceName;
		// Only when the app id equals "98" is the extra X-SPID header added.
		if("98".equals(Protocol.appId)){
			headerMap.put("X-SPID", "16100917032890609514");
		}
		// The device name is URL-encoded as UTF-8 so any non-ASCII characters stay valid in a
		// header value; if encoding fails, the raw name is sent.
		try {
			devName = URLEncoder.encode(devName, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		headerMap.put("X-DEVICE-NAME", devName);
		// The finished map is handed to HttpConfig in one call, after every header has been set.
		HttpConfig.resetHeaderMap(headerMap);
	}

	@Override
	protected MyLog.MyLogManager.Level initLogLevel() {
		return MyLog.MyLogManager.Level.DEBUG;
	}

	@Override
	protected boolean initCrashReportFlag() {
		return false;
	}

}
