/*
 * Keeps the table of server endpoints as a singleton that is created on first use, cached in
 * memory and stored as JSON in the app-private file urldata.txt. getUrlInfo reads the file when
 * the cache is empty; if that still yields nothing, it requests the config from the server, and
 * the reply handler writes the whole reply back through reSetUrlInfo. A write drops the singleton
 * and clears the cache, so the next getInstance builds a fresh manager that rereads the file.
 */
package com.android.app.manager;

import android.content.Context;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.app.global.UrlData;
import com.android.common.http.HttpController;
import com.android.common.http.TaskFactory;
import com.android.common.http.task.HttpAsyncTask;
import com.android.custom.MainApp;
import com.android.custom.http.BaseHttpHandler;
import com.android.util.IoUtil;
import com.android.util.MapUtil;
import com.android.util.ObjectFactory;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

/**
 * @title UrlDataManager.java
 * @classDescribe:初始化Url管理类
 */
public class UrlDataManager {

	private static UrlDataManager instance = null;
	protected final String HTTP_OK = "0";
	private Map<String, Object> urlData = ObjectFactory.newHashMap();

	/**
	 * @function:获取单例
	 * @return UrlDataManager
	 */
	public static UrlDataManager getInstance() {
		if (null == instance) {
			instance = new UrlDataManager();
		}
		return instance;
	}

	private UrlDataManager() {
		urlData = initUrlInfo();
	}

	/**
	 * 修改urlData
	 * 
	 * @param context
	 * @param urlinfo
	 * @return
	 */
	public boolean reSetUrlInfo(Context context, String urlinfo) {
		FileOutputStream fos = null;
		try {
			// Mode 0 is Context.MODE_PRIVATE, so each write replaces the whole file.
			fos = context.openFileOutput("urldata.txt", 0);
			fos.write(urlinfo.getBytes());
			// Nulling instance makes the next getInstance reload from the file. Clearing this map
			// makes callers that still hold this manager reload through getUrlInfo.
			instance = null;
			urlData.clear();
		} catch (Exception localException) {
			localException.printStackTrace();
			return false;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return true;
	}


	/**
	 * 修改urlData
	 * 
	 * @param context
	 * @param map
	 * @return
	 */
	public boolean reSetUrlInfo(Context context, Map<String, Object> map) {
		// Copies every entry into a JSONObject so that the map is stored as one JSON text.
		JSONObject root = new JSONObject();
		for (String key : map.keySet()) {
			root.put(key, map.get(key));
		}
		return reSetUrlInfo(context, root.toJSONString());
	}

	/**
	 * A missing file, or any read or parse error, gives an empty map instead of an exception.
	 */
	private Map<String, Object> initUrlInfo() {
		FileInputStream fis = null;
		try {
			String path = MainApp.getApp().getFilesDir().getAbsolutePath() + "/urldata.txt";
			if (!IoUtil.isFileExist(path)) {
				return ObjectFactory.newHashMap();
			}
			fis = new FileInputStream(path);
			byte[] cfg = new byte[fis.available()];
			fis.read(cfg);
			fis.close();
			return JSON.parseObject(cfg, Map.class);
		} catch (Exception e) {
			return ObjectFactory.newHashMap();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 获取urlData
	 * 
	 * @return
	 */
	public Map<String, Object> getUrlInfo() {
		// The file is reread only when the cache is empty. A network request starts only if the
		// file gives nothing too, and this call still returns that empty map, so values appear
		// only on a later call after the reply has been saved.
		if ((urlData == null) || (urlData.isEmpty())) {
			urlData = initUrlInfo();
			if ((urlData == null) || ("".equals(urlData)) || (urlData.size() == 0)){
				//请求urlconfig
				requestUrlConfig();
			}
		}
		return urlData;
	}

	private void requestUrlConfig(){
		String url = UrlData.configUrl("https://ota.service.example/api/init-config");
		HttpAsyncTask httpTask = TaskFactory.createTask(urlConfighandler, url);
		HttpController.getInstance().execute(httpTask);
	}
	
	private BaseHttpHandler urlConfighandler = new BaseHttpHandler() {

		@Override
		protected void onMessageHandle(Message msg) {
			Map<String, Object> root = (Map<String, Object>) msg.obj;
			String code = MapUtil.getString(root, "errcode");
			if (HTTP_OK.equals(code)) {
				// The whole reply, errcode included, is saved as the URL table; a failed reply
				// leaves the file unchanged.
				getInstance().reSetUrlInfo(MainApp.getApp(), root);
			}
		}

		@Override
		protected void onExceptionHandle(Message msg) {
			super.onExceptionHandle(msg);
		}
	};
	
}
