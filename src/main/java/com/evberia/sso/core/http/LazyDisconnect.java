/*
 * Gives access to a response stream plus a separate disconnect step.
 */
package com.evberia.sso.core.http;

import java.io.InputStream;

/**
 * 延迟断开连接
 */
public interface LazyDisconnect{

	public InputStream getSource();
	public void disconnect();
}
