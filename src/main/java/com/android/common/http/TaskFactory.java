package com.android.common.http;

import com.android.common.cache.fi.CacheManager;
import com.android.common.http.task.HttpAsyncTask;
import com.android.custom.MainApp;
import com.android.custom.http.BaseHttpHandler;

import java.util.Map;

/**
 * Builds POST request tasks that fetch from the network only (cache type 0).
 */
public class TaskFactory {

	private static final int CACHE_TYPE_NONE = 0;
	private static CacheManager cacheManager;

	/** A POST with no body. */
	public static HttpAsyncTask createTask(BaseHttpHandler handler, String url) {
		return createTask(handler, url, (Map<String, String>) null);
	}

	/** A POST of the params as a form. */
	public static HttpAsyncTask createTask(BaseHttpHandler handler, String url, Map<String, String> params) {
		return new HttpAsyncTask(handler, url, params, CACHE_TYPE_NONE, getCacheManager());
	}

	/** A POST of the json text as the form field "json". */
	public static HttpAsyncTask createTask(BaseHttpHandler handler, String url, String json) {
		return new HttpAsyncTask(handler, url, json, CACHE_TYPE_NONE, getCacheManager());
	}

	private static synchronized CacheManager getCacheManager() {
		if (cacheManager == null) {
			cacheManager = new CacheManager(MainApp.getApp());
		}
		return cacheManager;
	}
}
