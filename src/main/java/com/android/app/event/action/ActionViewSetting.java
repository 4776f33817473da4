/*
 * Carries a page-style setting to subscribers. The constructor parses the config JSON and keeps
 * only its "style" map. render then posts this action on the default EventBus, so a listener can
 * read the style through getconfigData.
 */
package com.android.app.event.action;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.android.app.global.Protocol;
import com.android.util.MapUtil;
import com.android.util.ObjectFactory;

import de.greenrobot.event.EventBus;

import java.util.Map;

/**
 * 跳转页面
 */
public class ActionViewSetting extends BaseAction {
	private Map<String, Object> configData = ObjectFactory.newHashMap();
	public ActionViewSetting(String actionString, Object configJson, Context context) {
		super(actionString, context);
		Map<String, Object> config = JSON.parseObject(String.valueOf(configJson), Map.class);
		Map<String, Object> style = MapUtil.getMap(config, "style");
		configData.put("style", style);
	}

	@Override
	public void render() {
		Protocol.setGlobalContext(mContext);
		EventBus.getDefault().post(this);
	}
	
	/**
	 * Returns the field's own map rather than a copy; it holds only the "style" entry.
	 */
	public  Map<String, Object> getconfigData(){
		return configData;
	}
}
