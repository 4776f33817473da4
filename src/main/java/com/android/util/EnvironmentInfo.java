package com.android.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/**
 * Device and platform information.
 */
public class EnvironmentInfo {

	public static String getAndroidId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static class SdkUtil {

		public static boolean hasHoneycomb() {
			return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
		}
	}
}
