package com.android.custom.util;

/**
 * Matching used by the letter index of the contact lists.
 */
public class StringMatcher {

	/**
	 * True when keyword occurs in value, ignoring case; false when either is null or the keyword
	 * is empty.
	 */
	public static boolean match(String value, String keyword) {
		if (value == null || keyword == null || keyword.length() == 0) {
			return false;
		}
		return value.toUpperCase().contains(keyword.toUpperCase());
	}
}
