package com.android.custom.util;

import java.util.Comparator;
import java.util.Map;

/**
 * Orders a department's contacts: those with "topped" = "Y" first, then by "pinyin".
 */
public class SortContactBeanClass implements Comparator<Map<String, String>> {

	@Override
	public int compare(Map<String, String> a, Map<String, String> b) {
		boolean toppedA = "Y".equals(a.get("topped"));
		boolean toppedB = "Y".equals(b.get("topped"));
		if (toppedA != toppedB) {
			return toppedA ? -1 : 1;
		}
		return SortClass.pinyin(a).compareToIgnoreCase(SortClass.pinyin(b));
	}
}
