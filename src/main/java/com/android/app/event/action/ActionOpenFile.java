/*
 * Opens a local file whose path comes from the action's url parameter, handing it to
 * FileUtil.openFile.
 */
package com.android.app.event.action;

import android.content.Context;

import com.android.custom.util.FileUtil;
import com.android.util.MapUtil;
import com.android.util.ObjectFactory;

import java.io.File;
import java.util.Map;

public class ActionOpenFile extends BaseAction{
	
	private Map<String, String> fileDetail = ObjectFactory.newHashMap();
	/**
	 * Field initializers run after the BaseAction constructor returns, so this reads protocolParam
	 * as that constructor left it.
	 */
	private String filePath = MapUtil.getString(protocolParam,"url");
	
	public ActionOpenFile(String actionString, Context context,Object result) {
		super(actionString, context);
	}

	@Override
	public void render() {
		//文件原路径
		File source = new File(filePath);
		FileUtil.openFile(mContext, source);
	}
}
