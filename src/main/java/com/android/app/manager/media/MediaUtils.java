package com.android.app.manager.media;

import java.util.Locale;

/**
 * 播放时间格式化
 */
public class MediaUtils {

	/**
	 * Milliseconds as "mm:ss", or "h:mm:ss" from one hour on; a negative time shows as 00:00.
	 */
	public static String stringForTime(long timeMs) {
		long totalSeconds = Math.max(0, timeMs) / 1000;
		long seconds = totalSeconds % 60;
		long minutes = (totalSeconds / 60) % 60;
		long hours = totalSeconds / 3600;
		if (hours > 0) {
			return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
		}
		return String.format(Locale.US, "%02d:%02d", minutes, seconds);
	}
}
