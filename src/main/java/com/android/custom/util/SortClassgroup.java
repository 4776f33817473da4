package com.android.custom.util;

import java.util.Comparator;
import java.util.Map;

/**
 * Orders departments with a numeric "sort" key by that key, ahead of those without one; ties and the rest by "pinyin".
 */
public class SortClassgroup implements Comparator<Map<String, String>> {

	@Override
	public int compare(Map<String, String> a, Map<String, String> b) {
		Long sortA = sortOf(a);
		Long sortB = sortOf(b);
		if (sortA != null && sortB != null && !sortA.equals(sortB)) {
			return sortA.compareTo(sortB);
		}
		if ((sortA == null) != (sortB == null)) {
			return sortA != null ? -1 : 1;
		}
		return SortClass.pinyin(a).compareToIgnoreCase(SortClass.pinyin(b));
	}

	private static Long sortOf(Map<String, String> map) {
		Object value = map == null ? null : map.get("sort");
		if (value == null) {
			return null;
		}
		try {
			return Long.valueOf(value.toString().trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
