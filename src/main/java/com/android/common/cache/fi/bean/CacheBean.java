package com.android.common.cache.fi.bean;

/**
 * One cached HTTP response (table CacheBean): the parsed response as JSON text and the time it
 * was stored (epoch milliseconds, as text).
 */
public class CacheBean {

	private String url;
	private int cacheType;
	private String parseResult;
	private String cacheTime;

	public CacheBean(String url, int cacheType, String parseResult, String cacheTime) {
		this.url = url;
		this.cacheType = cacheType;
		this.parseResult = parseResult;
		this.cacheTime = cacheTime;
	}

	public String getParseResult() {
		return parseResult;
	}

	public String getCacheTime() {
		return cacheTime;
	}
}
