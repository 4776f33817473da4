package com.evberia.sso.net;

/**
 * 判断主机名是否为数字IP地址（不做DNS解析）
 */
public class InetAddressUtil {

	/**
	 * True for an IPv4 literal ("127.0.0.1") or an IPv6 literal, with or without the brackets of
	 * a URI host ("[::1]").
	 */
	public static boolean isNumeric(String host) {
		if (host == null || host.length() == 0) {
			return false;
		}
		if (host.startsWith("[") && host.endsWith("]")) {
			host = host.substring(1, host.length() - 1);
		}
		if (host.indexOf(':') >= 0) {
			return isIPv6(host);
		}
		return isIPv4(host);
	}

	private static boolean isIPv4(String host) {
		String[] parts = host.split("\\.", -1);
		if (parts.length != 4) {
			return false;
		}
		for (String part : parts) {
			if (part.length() == 0 || part.length() > 3) {
				return false;
			}
			for (int i = 0; i < part.length(); i++) {
				if (!Character.isDigit(part.charAt(i))) {
					return false;
				}
			}
			if (Integer.parseInt(part) > 255) {
				return false;
			}
		}
		return true;
	}

	/**
	 * A host name holds no ':', so a host made of hex digits, ':' and '.' (an IPv4 tail such as
	 * "::ffff:127.0.0.1") with a ':' in it is an IPv6 literal.
	 */
	private static boolean isIPv6(String host) {
		for (int i = 0; i < host.length(); i++) {
			char c = host.charAt(i);
			if (c != ':' && c != '.' && Character.digit(c, 16) < 0) {
				return false;
			}
		}
		return true;
	}
}
