package com.android.app.manager.xmpp;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.android.app.service.XmppConnectService;

public class PhoneStateChangeListener extends PhoneStateListener {
	
	private static boolean phoneStateChange = false;

	private final XmppConnectService connectService;

	public PhoneStateChangeListener(XmppConnectService connectService) {
		this.connectService = connectService;
	}

	@Override
	//数据连接断开后重新连上时尝试重连
	public void onDataConnectionStateChanged(int state) {
		if (state == TelephonyManager.DATA_DISCONNECTED) {
			phoneStateChange = false;
		} else if(state == TelephonyManager.DATA_CONNECTED) {
			if (!phoneStateChange) {
				if (connectService != null) {
					connectService.maybeReconnection();
				}
			}
			phoneStateChange = true;
		}
		
	}
}
