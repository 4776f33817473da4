package com.android.app.manager.xmpp;

import javax.net.SocketFactory;

import org.jivesoftware.smack.proxy.ProxyInfo;

public class FlaginfoProxyInfo extends ProxyInfo {
	public FlaginfoProxyInfo(ProxyType proxyType, String proxyHost, int proxyPort, String proxyUsername,
			String proxyPassword) {
		super(proxyType, proxyHost, proxyPort, proxyUsername, proxyPassword);
	}

	public static ProxyInfo forFlaginfoProxyInfo() {
		ProxyInfo proxyInfo = new FlaginfoProxyInfo(ProxyType.NONE, null, 0, null, null);
		return proxyInfo;
	}

	@Override
	public SocketFactory getSocketFactory() {
		return new FlaginfoSocketFactory();
	}
}
