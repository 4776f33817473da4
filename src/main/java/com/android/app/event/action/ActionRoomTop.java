/*
 * Toggles whether a chat room is pinned to the top. render reads the stored is_top flag, sends the
 * pin or unpin request, and saves the flipped flag locally without waiting for the reply. Only an
 * exact "0" counts as unpinned. Any other value, including an empty or missing flag, is treated as
 * pinned and leads to an unpin. Both response handlers ignore the reply.
 */
package com.android.app.event.action;

import android.content.Context;
import android.os.Message;

import com.android.app.db.MyDataBase;
import com.android.app.global.UrlData;
import com.android.common.http.HttpController;
import com.android.common.http.TaskFactory;
import com.android.common.http.task.HttpAsyncTask;
import com.android.custom.http.BaseHttpHandler;
import com.android.util.MapUtil;

import java.util.HashMap;
import java.util.Map;

/*
 * 会话置顶
 */
public class ActionRoomTop extends BaseAction {
	private Map<String, String> roomInfoMap;
	private String isTop = "0";
	
	public ActionRoomTop(String actionString, Context context) {
		super(actionString, context);
	}

	@Override
	public void render() {
		String roomId = MapUtil.getString(protocolParam, "roomId");
		roomInfoMap = MyDataBase.getInstance(mContext).getRoomDetail(roomId);
		isTop = MapUtil.getString(roomInfoMap, "is_top");
		// For example, a stored "0" becomes "1" and calls api_0027, while a stored "1" or ""
		// becomes "0" and calls api_0028.
		if ("0".equals(isTop)) {
			isTop = "1";
			setRoomTop();
		} else {
			isTop = "0";
			unsetRoomTop();
		}
		
		// The local flag is written as soon as the request is queued.
		MyDataBase.getInstance(mContext).updateRoomTop(isTop, roomId);
	}
	
	private BaseHttpHandler setTopHandler = new BaseHttpHandler() {

		@Override
		public void onMessageHandle(Message msg) {
		}
	};
	
	// 置顶群组
	private void setRoomTop() {
		// roomId is read from the row loaded in render, so render has to run first.
		String roomId = MapUtil.getString(roomInfoMap, "roomId");
		Map<String, String> m = new HashMap<String, String>();
		m.put("roomId", roomId);

		String url = MapUtil.getString(UrlData.getUrlData(), "api_0027");
		HttpAsyncTask task = TaskFactory.createTask(setTopHandler, url, m);
		HttpController.getInstance().execute(task);
	}

	private BaseHttpHandler unsetTopHandler = new BaseHttpHandler() {

		@Override
		public void onMessageHandle(Message msg) {
			
		}
	};
	
	// 取消置顶群组
	private void unsetRoomTop() {
		String roomId = MapUtil.getString(roomInfoMap, "roomId");
		Map<String, String> m = new HashMap<String, String>();
		m.put("roomId", roomId);

		String url = (String) UrlData.getUrlData().get("api_0028");
		HttpAsyncTask task = TaskFactory.createTask(unsetTopHandler, url, m);
		HttpController.getInstance().execute(task);
	}
}
