package com.android.common.cache.fi.bean;

/**
 * Table of cached images (table CacheImageBean): image url, local file path and the time it was
 * stored (epoch milliseconds, as text).
 */
public class CacheImageBean {

	private String url;
	private String path;
	private String cacheTime;
}
