/*
 * Base for data events that carry a name, an arbitrary data payload and the Context they were
 * built with; subclasses override render to load or fetch data, while this default render only
 * posts the event itself on the default EventBus.
 */
package com.android.app.event.data;

import android.content.Context;

import com.android.app.event.AbstractEvent;
import com.android.util.ObjectFactory;

import de.greenrobot.event.EventBus;

import java.util.Map;

public class BaseData extends AbstractEvent {

	protected Context mContext;
	protected final String HTTP_OK = "0";
	protected Map<String,Object> errMsg = ObjectFactory.newHashMap();
	protected String name;
	protected Object data;
	
	public BaseData(String name, Object data, Context mContext){
		this.name = name;
		this.data = data;
		this.mContext = mContext;
		
		errMsg.put("errcode", 0);
		errMsg.put("success", true);
	}
	
	public String getName() {
		return name;
	}

	public Object getData() {
		return data;
	}

	@Override
	public void render() {
		EventBus.getDefault().post(this);
	}

}
