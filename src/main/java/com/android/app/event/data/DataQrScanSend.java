/*
 * QR scan data event; rendering only posts it on the default EventBus for its subscribers.
 */
package com.android.app.event.data;

import android.content.Context;

import de.greenrobot.event.EventBus;

public class DataQrScanSend extends BaseData {

	public DataQrScanSend(String name, Object data, Context mContext) {
		super(name, data, mContext);
	}
	
	@Override
	public void render() {
		EventBus.getDefault().post(this);
	}
	
	
}
