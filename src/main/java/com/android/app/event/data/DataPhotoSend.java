/*
 * Photo data event whose render posts the event itself, unchanged, on the default EventBus.
 */
package com.android.app.event.data;

import android.content.Context;

import de.greenrobot.event.EventBus;

public class DataPhotoSend extends BaseData {

	public DataPhotoSend(String name, Object data, Context mContext) {
		super(name, data, mContext);
	}
	
	@Override
	public void render() {
		EventBus.getDefault().post(this);
	}
	
	
}
