package com.android.common.http;

/**
 * Told when a request starts and each time its task reports back.
 */
public interface IHttpListener {

	void onHttpRequest();

	void onHttpResponse(BaseUserTask task);
}
