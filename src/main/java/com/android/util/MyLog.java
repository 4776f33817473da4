package com.android.util;

import android.util.Log;

/**
 * Logging facade; what is printed depends on the level set through MyLogManager (AppConfig sets
 * it from initLogLevel()).
 */
public class MyLog {

	private static final String TAG = "MyLog";

	public static void d(String msg) {
		if (MyLogManager.isLoggable(MyLogManager.Level.DEBUG)) {
			Log.d(TAG, String.valueOf(msg));
		}
	}

	public static void i(String msg) {
		if (MyLogManager.isLoggable(MyLogManager.Level.INFO)) {
			Log.i(TAG, String.valueOf(msg));
		}
	}

	public static void e(String msg) {
		if (MyLogManager.isLoggable(MyLogManager.Level.ERROR)) {
			Log.e(TAG, String.valueOf(msg));
		}
	}

	public static void e(Throwable t) {
		if (MyLogManager.isLoggable(MyLogManager.Level.ERROR)) {
			Log.e(TAG, String.valueOf(t), t);
		}
	}

	public static boolean isDebug() {
		return MyLogManager.getLevel() == MyLogManager.Level.DEBUG;
	}

	public static class MyLogManager {

		/** In rising order: a message is printed when its level is at or above the set one. */
		public enum Level {
			DEBUG, INFO, ERROR
		}

		private static volatile Level level = Level.DEBUG;

		public static void setLevel(Level newLevel) {
			level = newLevel;
		}

		public static Level getLevel() {
			return level;
		}

		static boolean isLoggable(Level msgLevel) {
			return msgLevel.ordinal() >= level.ordinal();
		}
	}
}
