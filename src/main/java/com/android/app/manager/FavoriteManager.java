package com.android.app.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.android.app.global.UrlData;
import com.android.common.http.HttpController;
import com.android.common.http.TaskFactory;
import com.android.common.http.task.HttpAsyncTask;
import com.android.custom.http.BaseHttpHandler;
import com.android.util.MapUtil;
import com.android.util.ObjectFactory;

import java.util.Map;

/**
 * 收藏管理: tells the server that a contact was starred (api_0017) or unstarred (api_0018). Each
 * reply is passed on to the caller's handler with what ADD_COLLECT or DELETE_COLLECT, arg1 1 for
 * errcode "0" and 0 otherwise, and the reply map as obj.
 */
public class FavoriteManager {

	public static final int ADD_COLLECT = 1;
	public static final int DELETE_COLLECT = 2;

	private Handler mHandler;

	/**
	 * 收藏类型
	 */
	public enum CollectEnum {
		USER("user");

		private final String value;

		private CollectEnum(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	public FavoriteManager(Context context, Handler handler) {
		mHandler = handler;
	}

	/**
	 * 收藏
	 */
	public void addContact(String collectType, String contactId) {
		request("api_0017", collectType, contactId, ADD_COLLECT);
	}

	/**
	 * 取消收藏
	 */
	public void deleteConllect(String collectType, String contactId) {
		request("api_0018", collectType, contactId, DELETE_COLLECT);
	}

	private void request(String apiKey, String collectType, String contactId, final int what) {
		Map<String, String> params = ObjectFactory.newHashMap();
		params.put("type", collectType);
		params.put("contactId", contactId);
		String url = MapUtil.getString(UrlData.getUrlData(), apiKey);
		HttpAsyncTask task = TaskFactory.createTask(new BaseHttpHandler() {
			@Override
			protected void onMessageHandle(Message msg) {
				Map<String, Object> result = (Map<String, Object>) msg.obj;
				int ok = "0".equals(MapUtil.getString(result, "errcode")) ? 1 : 0;
				mHandler.obtainMessage(what, ok, 0, result).sendToTarget();
			}

			@Override
			protected void onExceptionHandle(Message msg) {
				mHandler.obtainMessage(what, 0, 0, msg.obj).sendToTarget();
			}
		}, url, params);
		HttpController.getInstance().execute(task);
	}
}
