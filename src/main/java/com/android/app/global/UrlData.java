package com.android.app.global;

import com.android.app.manager.UrlDataManager;
import com.android.custom.MyManager;
import com.android.util.MapUtil;

import java.util.Map;

public class UrlData {
    //业务域名
    public static final String appUrlConfigURL = "https://ota.corp.example/api/init-config";

    /** The setting "configHost" (e.g. http://127.0.0.1:8090) replaces the scheme and host of an init-config URL; unset, the URL stands. */
    public static String configUrl(String url) {
        String host = MyManager.getMyPreference().read("configHost", "");
        return "".equals(host) ? url : url.replaceFirst("^https?://[^/]+", host);
    }

    public static Map<String, Object> getConfigData() {
        return UrlDataManager.getInstance().getUrlInfo();
    }

    /**
     * Returns only the sub-map stored under the "api" key of the config. getConfigData returns the
     * whole map.
     */
    public static Map<String, Object> getUrlData() {
        return MapUtil.getMap(UrlDataManager.getInstance().getUrlInfo(), Tag.API);
    }
}
