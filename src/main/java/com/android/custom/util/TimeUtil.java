package com.android.custom.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date and time helpers. Date-time text is "yyyy-MM-dd HH:mm" throughout (the remind screen
 * parses back what the picker writes), times are epoch milliseconds.
 */
public class TimeUtil {

	public static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm";

	/** The date as "yyyy-MM-dd HH:mm". */
	public static String getDateTime(Date date) {
		return new SimpleDateFormat(DATE_TIME_FORMAT, Locale.getDefault()).format(date);
	}

	/**
	 * Calendar for a "yyyy-MM-dd HH:mm" text; text that does not parse gives the current time.
	 */
	public static Calendar getCalendarByInintData(String dateTime) {
		Calendar calendar = Calendar.getInstance();
		try {
			calendar.setTime(new SimpleDateFormat(DATE_TIME_FORMAT, Locale.getDefault())
					.parse(dateTime));
		} catch (ParseException e) {
			// keeps the current time
		}
		return calendar;
	}

	/** Current time in epoch milliseconds (the same scale as sentTime and dateAlert). */
	public static long getCurrentUtcTime() {
		return System.currentTimeMillis();
	}

	/**
	 * Epoch milliseconds of today at "HH:mm" local time, e.g. "08:30"; text that does not parse
	 * gives the start of today.
	 */
	public static long getLocationTime(String hhmm) {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		int hour = 0;
		int minute = 0;
		try {
			String[] parts = hhmm.trim().split(":");
			hour = Integer.parseInt(parts[0].trim());
			if (parts.length > 1) {
				minute = Integer.parseInt(parts[1].trim());
			}
		} catch (NumberFormatException e) {
			hour = 0;
			minute = 0;
		}
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, minute);
		return calendar.getTimeInMillis();
	}

	/**
	 * True when the birthday (e.g. "1990-05-12", "1990/5/12", "05-12") falls on today's month and
	 * day; the last two numbers of the text are taken as month and day.
	 */
	public static boolean judgeIsBirthDay(String date) {
		if (date == null) {
			return false;
		}
		String[] parts = date.trim().split("[^0-9]+");
		int count = 0;
		for (String part : parts) {
			if (part.length() > 0) {
				count++;
			}
		}
		if (count < 2) {
			return false;
		}
		int[] numbers = new int[count];
		int i = 0;
		for (String part : parts) {
			if (part.length() > 0) {
				numbers[i++] = Integer.parseInt(part);
			}
		}
		int month = numbers[count - 2];
		int day = numbers[count - 1];
		Calendar today = Calendar.getInstance();
		return today.get(Calendar.MONTH) + 1 == month
				&& today.get(Calendar.DAY_OF_MONTH) == day;
	}

	/** Epoch milliseconds as "yyyy-MM-dd HH:mm" local time. */
	public static String utc2Time(long utc) {
		return getDateTime(new Date(utc));
	}
}
