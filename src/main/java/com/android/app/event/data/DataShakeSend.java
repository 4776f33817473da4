package com.android.app.event.data;

import android.content.Context;

import de.greenrobot.event.EventBus;

public class DataShakeSend extends BaseData {

	public DataShakeSend(String name, Object data, Context mContext) {
		super(name, data, mContext);
	}
	
	@Override
	public void render() {
		// Posted by its own type; subscribers to BaseData (MyBaseActivity.onEvent) receive it too.
		EventBus.getDefault().post(this);
	}
	
	
}
