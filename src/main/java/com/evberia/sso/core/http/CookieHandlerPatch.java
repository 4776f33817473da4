package com.evberia.sso.core.http;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.URI;
import java.util.List;
import java.util.Map;

/**
 * Keeps cookies for HttpURLConnection through the SDK's own {@link CookieManager}. It is needed only
 * while no system-wide CookieHandler is installed: with one, HttpURLConnection adds and stores cookies
 * itself, and these methods leave the headers alone.
 */
public class CookieHandlerPatch {

	private static boolean necessary() {
		return CookieHandler.getDefault() == null;
	}

	/**
	 * The request headers with the stored cookies that match uri added as a Cookie header.
	 */
	public static Map<String, List<String>> restoreCookieIfNecessary(URI uri, Map<String, List<String>> requestHeaders) {
		if (!necessary()) {
			return requestHeaders;
		}
		try {
			return CookieManager.getInstance().get(uri, requestHeaders);
		} catch (IOException e) {
			return requestHeaders;
		}
	}

	/**
	 * Stores the Set-Cookie headers of a response from uri.
	 */
	public static void storeCookieIfNecessary(URI uri, Map<String, List<String>> responseHeaders) {
		if (!necessary() || responseHeaders == null) {
			return;
		}
		try {
			CookieManager.getInstance().put(uri, responseHeaders);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
