package com.android.framework.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.io.Serializable;

/**
 * Starts activities handing over one data object (a Map, a String ...) as the "data" extra;
 * the started activity reads it back with getData(getIntent()).
 */
public class IntentUtil {

	private static final String EXTRA_DATA = "data";

	public static void startActivity(Context context, Class<?> target) {
		startActivity(context, target, null);
	}

	public static void startActivity(Context context, Class<?> target, Object data) {
		startActivity(context, target, data, false);
	}

	/**
	 * @param clearTop true to bring an instance of target already in the task to the top,
	 *                 closing the activities above it
	 */
	public static void startActivity(Context context, Class<?> target, Object data, boolean clearTop) {
		Intent intent = new Intent(context, target);
		setData(intent, data);
		if (clearTop) {
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	public static void startActivityForResult(Activity activity, Class<?> target, Object data, int requestCode) {
		Intent intent = new Intent(activity, target);
		setData(intent, data);
		activity.startActivityForResult(intent, requestCode);
	}

	/** The data must be Serializable (maps, lists and strings are). */
	public static void setData(Intent intent, Object data) {
		if (data != null) {
			intent.putExtra(EXTRA_DATA, (Serializable) data);
		}
	}

	public static Object getData(Intent intent) {
		return intent.getSerializableExtra(EXTRA_DATA);
	}
}
