/*
 * Wraps the app's private SharedPreferences file, which is named after the package, with typed
 * read and write overloads. Each write commits at once unless beginTransaction was called. In that
 * case edits pile up on the single shared editor until commitTransaction clears the flag and
 * commits them together. String sets are supported only from Honeycomb: below that, reads return
 * an empty set and writes store nothing.
 */
package com.android.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

/**
 * SharedPreference wrapper class
 */
public class MyPreference {
	private String packName = "";

	private Context mContext;
	private SharedPreferences settings;
	private SharedPreferences.Editor editor;

	private volatile boolean isTransactionMode = false;

	public MyPreference(Context context) {
		mContext = context;
		packName = mContext.getPackageName();
		settings = mContext.getSharedPreferences(packName, Context.MODE_PRIVATE);
		editor = settings.edit();
	}

	public void beginTransaction() {
		synchronized (this) {
			isTransactionMode = true;
		}
	}

	public void commitTransaction() {
		synchronized (this) {
			isTransactionMode = false;
		}
		editor.commit();
	}

	/**
	 * editor.commit writes synchronously, so every write outside a transaction blocks until it is
	 * on disk.
	 */
	private void commit() {
		synchronized (this) {
			if (!isTransactionMode) {
				editor.commit();
			}
		}
	}

	public String read(String name, String src) {
		return settings.getString(name, src);
	}

	public boolean read(String name, boolean src) {
		return settings.getBoolean(name, src);
	}

	public float read(String name, float src) {
		return settings.getFloat(name, src);
	}

	public int read(String name, int src) {
		return settings.getInt(name, src);
	}

	public long read(String name, long src) {
		return settings.getLong(name, src);
	}

	public Set<String> read(String name, Set<String> src) {
		if (!EnvironmentInfo.SdkUtil.hasHoneycomb()) {
			return ObjectFactory.newHashSet();
		}
		return settings.getStringSet(name, src);
	}

	public void write(String name, String src) {
		editor.putString(name, src);
		commit();
	}

	public void write(String name, boolean src) {
		editor.putBoolean(name, src);
		commit();
	}

	public void write(String name, float src) {
		editor.putFloat(name, src);
		commit();
	}

	public void write(String name, int src) {
		editor.putInt(name, src);
		commit();
	}

	public void write(String name, long src) {
		editor.putLong(name, src);
		commit();
	}

	public void write(String name, Set<String> src) {
		if (!EnvironmentInfo.SdkUtil.hasHoneycomb()) {
			// Nothing is stored, but commit still runs, flushing any other edits pending on the
			// shared editor.
			commit();
			return;
		}
		editor.putStringSet(name, src);
		commit();
	}
}
