package com.android.app.manager.xmpp;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;
import java.net.UnknownHostException;

import javax.net.SocketFactory;

public class FlaginfoSocketFactory extends SocketFactory {

	public static int connectTimeout = 5000; 

	private static int roundrobin = 0;
	
	@Override
	public Socket createSocket(String dest, int port) throws IOException, UnknownHostException {
		XMPPUtil.print("create Socket  host:"+dest + " port:"+port+" connectTimeout:"+connectTimeout);
		Socket s = new Socket(Proxy.NO_PROXY);
		InetAddress[] allByName = InetAddress.getAllByName(dest);
		if (this.connectTimeout > 0) {
			s.connect(new InetSocketAddress(allByName[roundrobin++ % allByName.length], port), connectTimeout);
		} else {
			s.connect(new InetSocketAddress(allByName[roundrobin++ % allByName.length], port));
		}
		return s;
	}

	@Override
	public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException, UnknownHostException {
		return new Socket(host, port, localHost, localPort);
	}

	@Override
	public Socket createSocket(InetAddress host, int port) throws IOException {
		Socket s = new Socket(Proxy.NO_PROXY);
		if (this.connectTimeout > 0) {
			s.connect(new InetSocketAddress(host, port), connectTimeout);
		} else {
			s.connect(new InetSocketAddress(host, port));
		}
		return s;
	}

	@Override
	public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
		return new Socket(address, port, localAddress, localPort);
	}

	public static int getConnectTimeout() {
		return connectTimeout;
	}

	public static void setConnectTimeout(int connectTimeout) {
		FlaginfoSocketFactory.connectTimeout = connectTimeout;
	}

}
