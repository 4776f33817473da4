/*
 * Contract for handlers that send headers, form parameters and optional multipart files over an
 * open connection and wrap the POST response.
 */
package com.evberia.sso.core.http;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;

/**
 * post 响应处理器
 */
public interface PostHandler<T> {
	
	public ResponseWrapper<T> doPost(HttpURLConnection conn, 
			Map<String, List<String>> headers, Map<String, List<String>> params, MultipartFile... files) throws IOException;

	public boolean needLasyDisconnect();
}
