/*
 * Contract for handlers that send request headers over an open connection and wrap the GET
 * response's status and content.
 */
package com.evberia.sso.core.http;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;

/**
 * get 响应处理器
 * @param <T> http 响应内容
 */
public interface GetHandler<T> {

	public ResponseWrapper<T> doGet(HttpURLConnection conn, Map<String, List<String>> headers) throws IOException;

	public boolean needLasyDisconnect();
}
