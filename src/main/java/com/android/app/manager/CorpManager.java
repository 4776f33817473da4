package com.android.app.manager;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.custom.MainApp;
import com.android.util.IoUtil;
import com.android.util.ObjectFactory;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

/**
 * 企业信息管理类: the user's corporation list ("corps") and what is cached beside it (visible
 * departments under "data", workbench items), kept in files/corpinfo.txt.
 */
public class CorpManager {

	private static CorpManager instance = null;
	private Map<String, Object> corpData = ObjectFactory.newHashMap();

	public static CorpManager getInstance() {
		if (null == instance) {
			instance = new CorpManager();
		}
		return instance;
	}

	private CorpManager() {
		corpData = initCorpInfo();
	}

	/**
	 * 修改企业信息 (the whole file is replaced by the given JSON text)
	 */
	public boolean resetCorpInfo(Context context, String json) {
		FileOutputStream fos = null;
		try {
			fos = context.openFileOutput("corpinfo.txt", Context.MODE_PRIVATE);
			fos.write(json.getBytes());
			// The next getInstance() reads the new file.
			instance = null;
			corpData.clear();
		} catch (Exception e) {
			e.printStackTrace();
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

	public boolean resetCorpInfo(Context context, Map<String, Object> corpInfo) {
		JSONObject root = new JSONObject();
		for (String key : corpInfo.keySet()) {
			root.put(key, corpInfo.get(key));
		}
		return resetCorpInfo(context, root.toJSONString());
	}

	private Map<String, Object> initCorpInfo() {
		FileInputStream fis = null;
		try {
			String path = MainApp.getApp().getFilesDir().getAbsolutePath() + "/corpinfo.txt";
			if (!IoUtil.isFileExist(path)) {
				return ObjectFactory.newHashMap();
			}
			fis = new FileInputStream(path);
			byte[] info = new byte[fis.available()];
			fis.read(info);
			Map<String, Object> result = JSON.parseObject(info, Map.class);
			return result == null ? ObjectFactory.<String, Object>newHashMap() : result;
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
	 * The map is held in memory, so what callers put into it stays until the next reset.
	 */
	public Map<String, Object> getCorpInfo() {
		if (corpData == null || corpData.isEmpty()) {
			corpData = initCorpInfo();
		}
		return corpData;
	}
}
