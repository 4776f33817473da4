/*
 * Toggles do-not-disturb for a chat room. render reads the room's stored no_disturb flag, flips
 * it, and sends the matching request to turn silencing on or off. It then writes the flipped flag
 * to the local database without waiting for the reply. Both response handlers ignore whatever the
 * server returns.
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
 * 消息免打扰
 */
public class ActionRoomNoDisturb extends BaseAction {
	private Map<String, String> roomInfoMap;
	/**
	 * Holds the new flag after render flips it, "1" for silenced and "0" for not.
	 */
	private String noDisturb = "0";
	
	public ActionRoomNoDisturb(String actionString, Context context) {
		super(actionString, context);
	}

	@Override
	public void render() {
		String roomId = MapUtil.getString(protocolParam, "roomId");
		roomInfoMap = MyDataBase.getInstance(mContext).getRoomDetail(roomId);
		noDisturb = MapUtil.getString(roomInfoMap, "no_disturb");
		// Any value other than "1", including an empty or missing flag, counts as off and
		// switches do-not-disturb on.
		if (!"1".equals(noDisturb)) {
			noDisturb = "1";
			setRoomSilent();
		} else {
			noDisturb = "0";
			unsetRoomSilent();
		}
		
		// Written as soon as the request is queued, before any reply comes back.
		MyDataBase.getInstance(mContext).updateRoomNoDisturb(noDisturb, roomId);
	}
	
	/**
	 * The reply is ignored, since render has already stored the new flag locally.
	 */
	private BaseHttpHandler setTopHandler = new BaseHttpHandler() {

		@Override
		public void onMessageHandle(Message msg) {
		}
	};
	
	// 消息免打扰
	private void setRoomSilent() {
		// roomId is read from the row loaded in render, so render has to run first.
		String roomId = MapUtil.getString(roomInfoMap, "roomId");
		Map<String, String> m = new HashMap<String, String>();
		m.put("roomId", roomId);

		String url = MapUtil.getString(UrlData.getUrlData(), "api_0045");
		HttpAsyncTask task = TaskFactory.createTask(setTopHandler, url, m);
		HttpController.getInstance().execute(task);
	}

	private BaseHttpHandler unsetTopHandler = new BaseHttpHandler() {

		@Override
		public void onMessageHandle(Message msg) {
			
		}
	};
	
	// 取消消息免打扰
	private void unsetRoomSilent() {
		String roomId = MapUtil.getString(roomInfoMap, "roomId");
		Map<String, String> m = new HashMap<String, String>();
		m.put("roomId", roomId);

		String url = (String) UrlData.getUrlData().get("api_0046");
		HttpAsyncTask task = TaskFactory.createTask(unsetTopHandler, url, m);
		HttpController.getInstance().execute(task);
	}
	
}
