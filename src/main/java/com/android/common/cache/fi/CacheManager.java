package com.android.common.cache.fi;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alibaba.fastjson.JSON;
import com.android.common.cache.fi.bean.CacheBean;
import com.android.common.db.DatabaseConfig;
import com.android.util.MyLog;

import java.nio.charset.Charset;

/**
 * HTTP response cache kept in the CacheBean table (one row per url).
 */
public class CacheManager {

	private static final Charset UTF_8 = Charset.forName("UTF-8");
	private final Context mContext;

	public CacheManager(Context context) {
		mContext = context;
	}

	private SQLiteDatabase getDatabase() {
		return DatabaseConfig.getDatabase(mContext);
	}

	private String table() {
		return DatabaseConfig.getTableName(CacheBean.class);
	}

	/** The cached response of the url, or null. */
	public CacheBean checkCache(String url) {
		Cursor cursor = getDatabase().query(table(),
				new String[] { "cacheType", "parseResult", "cacheTime" }, "url=?",
				new String[] { url }, null, null, null);
		try {
			if (cursor.moveToFirst()) {
				return new CacheBean(url, cursor.getInt(0), cursor.getString(1), cursor.getString(2));
			}
			return null;
		} finally {
			cursor.close();
		}
	}

	/** Stores the response bytes (JSON text) of the url; true on success. */
	public boolean saveCache(String url, int cacheType, byte[] data) {
		return store(url, cacheType, new String(data, UTF_8));
	}

	/** Replaces the cached response of the url with data (written as JSON); true on success. */
	public boolean updateCache(String url, int cacheType, Object data) {
		return store(url, cacheType, JSON.toJSONString(data));
	}

	private boolean store(String url, int cacheType, String parseResult) {
		ContentValues values = new ContentValues();
		values.put("url", url);
		values.put("cacheType", cacheType);
		values.put("parseResult", parseResult);
		values.put("cacheTime", String.valueOf(System.currentTimeMillis()));
		try {
			SQLiteDatabase db = getDatabase();
			if (db.update(table(), values, "url=?", new String[] { url }) > 0) {
				return true;
			}
			return db.insert(table(), null, values) != -1;
		} catch (RuntimeException e) {
			MyLog.e(e);
			return false;
		}
	}
}
