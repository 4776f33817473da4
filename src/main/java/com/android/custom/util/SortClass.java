package com.android.custom.util;

import java.util.Comparator;
import java.util.Map;

/**
 * Orders contacts by their "pinyin" key, ignoring case.
 */
public class SortClass implements Comparator<Map<String, String>> {

	@Override
	public int compare(Map<String, String> a, Map<String, String> b) {
		return pinyin(a).compareToIgnoreCase(pinyin(b));
	}

	static String pinyin(Map<String, String> map) {
		String value = map == null ? null : map.get("pinyin");
		return value == null ? "" : value;
	}
}
