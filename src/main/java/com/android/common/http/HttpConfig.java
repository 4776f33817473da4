/*
 * Holds HTTP constants and one process-wide mutable header map shared by the WebView client and
 * the HTTP tasks.
 */
package com.android.common.http;

import com.android.util.ObjectFactory;

import java.util.Map;

public class HttpConfig {

	public static final String HEADER_ACCEPT_ENCODING="Accept-Encoding";
	public static final String ENCODING_GZIP="gzip";
	public static final String CHARSET="charset";
	public static final String CACHE_UPDATE_TIME="cacheUpdateTime";
	/**
	 * 1000*60*60*24 = 86,400,000, the cache age in milliseconds below which HttpAsyncTask marks a
	 * cache as not needing an update.
	 */
	public static final int UPDATE_CACHE_TIMES=1000*60*60*24;//24小时更新一次缓存
	public static final int DEFAULT_SOCKET_BUFFER_SIZE=8 * 1024;
	
	public static final String RQUESET_URL="requestUrl";
	public static final String HEADERS="headers";
	public static final int PORT=80;
	public static final int RETRYCOUNT=2;
	public static final int CUSTOM_RETRYCOUNT=0;
	public static final int CONNECTIONTIMEOUT=1000*5;
	public static final int READTIMEOUT=1000*20;
	/**
	 * getHeaderMap and both mutators return this same live map, so every holder sees each change.
	 */
	public final static Map<String, String> clientHeaderMap = ObjectFactory.newHashMap();

	public static Map<String, String> resetHeaderMap(final Map<String, String> header){		
		// Clearing drops all earlier headers, including a stored ACCESSTOKEN; charset goes in
		// before the caller's entries, so a "charset" key in header overrides it.
		clientHeaderMap.clear();
		clientHeaderMap.put(HttpConfig.CHARSET,"UTF-8");
		clientHeaderMap.putAll(header);		
		return clientHeaderMap;
	}
	
	public static Map<String, String> addHeader(final String key, final String value){		
		clientHeaderMap.put(key,value);	
		return clientHeaderMap;
	}
	
	public static Map<String, String> getHeaderMap(){
	return clientHeaderMap;
	}
	
}
