/*
 * Runs a GET over an open HttpURLConnection. Request headers go through
 * CookieHandlerPatch.restoreCookieIfNecessary and the result is added to the connection. The
 * response headers are read and handed to storeCookieIfNecessary. The body is then buffered and
 * turned into content by the subclass's getContent. The response code, content and response
 * headers are returned together in a ResponseWrapper.
 */
package com.evberia.sso.core.http.impl;

import com.evberia.sso.core.http.CookieHandlerPatch;
import com.evberia.sso.core.http.GetHandler;
import com.evberia.sso.core.http.ResponseWrapper;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URISyntaxException;
import java.util.List;
import java.util.Map;

public abstract class AbstractGetHandler<T> implements GetHandler<T> {

	@Override
	public ResponseWrapper<T> doGet(HttpURLConnection conn, Map<String, List<String>> headers) throws IOException {

		Map<String, List<String>> map;
		try {
			map = CookieHandlerPatch.restoreCookieIfNecessary(conn.getURL().toURI(), headers);
		} catch (URISyntaxException e) {
			throw new RuntimeException("URL to URI error.", e);
		}

		if(map != null && !map.isEmpty()) {
			for (String k : map.keySet()) {
				for(String v : map.get(k)) {
					conn.addRequestProperty(k, v);
				}
			}
		}

		// Reading the header fields connects and sends the request, so every request property must
		// already be added by this point.
		Map<String, List<String>> responseHeaders = conn.getHeaderFields();

		try {
			CookieHandlerPatch.storeCookieIfNecessary(conn.getURL().toURI(), responseHeaders);
		} catch (URISyntaxException e) {
			throw new RuntimeException("URL to URI error.", e);
		}

		BufferedInputStream is = new BufferedInputStream(conn.getInputStream(), 8192);
		int responseCode = conn.getResponseCode();
		// When needLasyDisconnect returns true, the connection is passed to getContent as an extra
		// argument.
		T content = needLasyDisconnect()?
				getContent(is, conn) : getContent(is);
		ResponseWrapper<T> response = new ResponseWrapper<T>(responseCode, content);
		response.setResponseHeaders(responseHeaders);
		
		return response;
	}

	protected abstract T getContent(InputStream is, Object...args) throws IOException;

	@Override
	public boolean needLasyDisconnect() {
		return false;
	}
}
