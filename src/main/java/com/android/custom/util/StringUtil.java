package com.android.custom.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Time and content helpers for the chat and message lists.
 */
public class StringUtil {

	/** Two messages closer than this share one time label. */
	private static final long ONE_MINUTE = 60 * 1000;

	/**
	 * Time label of a chat message (epoch ms): "HH:mm" today, "昨天 HH:mm" yesterday,
	 * "MM-dd HH:mm" earlier this year, "yyyy-MM-dd HH:mm" before that.
	 */
	public static String getChatTime(long time) {
		Calendar now = Calendar.getInstance();
		Calendar then = Calendar.getInstance();
		then.setTimeInMillis(time);
		String hm = format("HH:mm", time);
		if (sameDay(now, then)) {
			return hm;
		}
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DAY_OF_YEAR, -1);
		if (sameDay(yesterday, then)) {
			return "昨天 " + hm;
		}
		if (now.get(Calendar.YEAR) == then.get(Calendar.YEAR)) {
			return format("MM-dd HH:mm", time);
		}
		return format("yyyy-MM-dd HH:mm", time);
	}

	/**
	 * Time of a room's last message for the room list, in the same form as getChatTime; the list
	 * shows the part before the first space.
	 */
	public static String getStringFromTD(long time) {
		return getChatTime(time);
	}

	/**
	 * True when the message at position was sent less than a minute after the one before it, so
	 * its time label can be left out. The first message, and a position not in the list, give
	 * false.
	 */
	public static boolean isInPreMinute(List<Map<String, Object>> list, int position) {
		if (list == null || position <= 0 || position >= list.size()) {
			return false;
		}
		long current = sentTime(list.get(position));
		long previous = sentTime(list.get(position - 1));
		if (current < 0 || previous < 0) {
			return false;
		}
		return Math.abs(current - previous) < ONE_MINUTE;
	}

	/** The value under key as text, "" when the map or the value is missing. */
	public static String getContent(Map<String, ?> map, String key) {
		if (map == null) {
			return "";
		}
		Object value = map.get(key);
		return value == null ? "" : value.toString();
	}

	/** Today's date as "yyyy-MM-dd". */
	public static String getCurrentDate() {
		return format("yyyy-MM-dd", System.currentTimeMillis());
	}

	private static long sentTime(Map<String, Object> message) {
		Object value = message == null ? null : message.get("sentTime");
		if (value == null) {
			return -1;
		}
		try {
			return Long.parseLong(value.toString().trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	private static boolean sameDay(Calendar a, Calendar b) {
		return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
				&& a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
	}

	private static String format(String pattern, long time) {
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
	}
}
