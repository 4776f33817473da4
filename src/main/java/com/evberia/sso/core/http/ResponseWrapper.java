package com.evberia.sso.core.http;

import java.util.List;
import java.util.Map;

/**
 * http 响应：状态码、内容与响应头
 * @param <T> http 响应内容
 */
public class ResponseWrapper<T> {

	private int responseCode;
	private T content;
	private Map<String, List<String>> responseHeaders;

	public ResponseWrapper(int responseCode, T content) {
		this.responseCode = responseCode;
		this.content = content;
	}

	public int getResponseCode() {
		return responseCode;
	}

	public T getContent() {
		return content;
	}

	public Map<String, List<String>> getResponseHeaders() {
		return responseHeaders;
	}

	public void setResponseHeaders(Map<String, List<String>> headers) {
		this.responseHeaders = headers;
	}
}
