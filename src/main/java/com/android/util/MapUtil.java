package com.android.util;

import com.alibaba.fastjson.JSON;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Null-safe typed getters on the JSON-style maps. A null map or a missing key gives "" for
 * strings, -1 for numbers, false for booleans, an empty list or an empty map. Numbers and
 * strings are read interchangeably (errcode 0 or "0").
 */
public class MapUtil {

	private static Object get(Map<String, ?> map, String key) {
		if (map == null) {
			return null;
		}
		return map.get(key);
	}

	/**
	 * A map or list value is returned as its JSON text, so callers can parse it again.
	 */
	public static String getString(Map<String, ?> map, String key) {
		Object value = get(map, key);
		if (value == null) {
			return "";
		}
		if (value instanceof String) {
			return (String) value;
		}
		if (value instanceof Map || value instanceof Collection || value.getClass().isArray()) {
			return JSON.toJSONString(value);
		}
		return String.valueOf(value);
	}

	public static int getInt(Map<String, ?> map, String key) {
		Object value = get(map, key);
		if (value instanceof Number) {
			return ((Number) value).intValue();
		}
		try {
			return (int) Double.parseDouble(getString(map, key).trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	public static long getLong(Map<String, ?> map, String key) {
		Object value = get(map, key);
		if (value instanceof Number) {
			return ((Number) value).longValue();
		}
		String text = getString(map, key).trim();
		try {
			return Long.parseLong(text);
		} catch (NumberFormatException e) {
			try {
				return (long) Double.parseDouble(text);
			} catch (NumberFormatException e2) {
				return -1;
			}
		}
	}

	public static double getDouble(Map<String, ?> map, String key) {
		Object value = get(map, key);
		if (value instanceof Number) {
			return ((Number) value).doubleValue();
		}
		try {
			return Double.parseDouble(getString(map, key).trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/**
	 * true for Boolean.TRUE, "true" (any case) or a non-zero number.
	 */
	public static boolean getBoolean(Map<String, ?> map, String key) {
		Object value = get(map, key);
		if (value instanceof Boolean) {
			return (Boolean) value;
		}
		if (value instanceof Number) {
			return ((Number) value).intValue() != 0;
		}
		return "true".equalsIgnoreCase(getString(map, key).trim());
	}

	/**
	 * A list value as it is; JSON array text is parsed; anything else gives a new empty list.
	 */
	@SuppressWarnings("rawtypes")
	public static List getList(Map<String, ?> map, String key) {
		Object value = get(map, key);
		if (value instanceof List) {
			return (List) value;
		}
		if (value instanceof String && ((String) value).trim().startsWith("[")) {
			return JSON.parseArray((String) value);
		}
		return ObjectFactory.newArrayList();
	}

	/**
	 * A map value as it is; JSON object text is parsed; anything else (missing, a list ...)
	 * gives a new empty map.
	 */
	@SuppressWarnings("rawtypes")
	public static Map getMap(Map<String, ?> map, String key) {
		Object value = get(map, key);
		if (value instanceof Map) {
			return (Map) value;
		}
		if (value instanceof String && ((String) value).trim().startsWith("{")) {
			return JSON.parseObject((String) value);
		}
		return ObjectFactory.newHashMap();
	}
}
