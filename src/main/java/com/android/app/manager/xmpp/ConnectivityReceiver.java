package com.android.app.manager.xmpp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.android.app.service.XmppConnectService;

/**
 * 网络变化监听: registered by XmppConnectService for CONNECTIVITY_ACTION. When a network comes up
 * the service is asked to reconnect; when none is left the disconnected state is broadcast.
 */
public class ConnectivityReceiver extends BroadcastReceiver {

	private XmppConnectService xmppConnectService;

	public ConnectivityReceiver(XmppConnectService service) {
		this.xmppConnectService = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected()) {
			XMPPUtil.print("network connected: " + networkInfo.getTypeName());
			xmppConnectService.maybeReconnection();
		} else {
			XMPPUtil.print("network unavailable");
			xmppConnectService.sendConnectStateBordcast(XmppConnectService.XmppConnectState.DISCONNECTED.getValue());
		}
	}
}
