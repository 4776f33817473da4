/*
 * Removes one member from a chat room. render takes roomId and memberId from the protocol
 * parameters, shows a wait dialog and posts the removal. On errcode "0" the handler deletes that
 * member's contact row for the room and queues a room-group-detail-request action with the stored
 * room detail. Otherwise it shows resultMsg, or a generic HTTP error string when resultMsg is
 * empty. The wait dialog is dismissed on either branch.
 */
package com.android.app.event.action;

import android.content.Context;
import android.os.Message;

import com.alibaba.fastjson.JSONArray;
import com.android.app.db.MyDataBase;
import com.android.app.event.EventProcessor;
import com.android.app.global.UrlData;
import com.android.common.http.HttpController;
import com.android.common.http.TaskFactory;
import com.android.common.http.task.HttpAsyncTask;
import com.android.custom.MainApp;
import com.android.custom.http.BaseHttpHandler;
import com.android.util.MapUtil;
import com.android.util.MyLog;
import com.android.util.ObjectFactory;
import com.android.util.UIUtils;
import com.android.util.Utils;
import com.jalravel.umsapp.aphone.appid113.R;

import java.util.List;
import java.util.Map;

public class ActionRoomRemoveMember extends BaseAction {

	/**
	 * Kept in fields because the response handler needs both ids to update the local database
	 * after the request returns.
	 */
	private String roomId;
	private String memberId;

	public ActionRoomRemoveMember(String actionString, Context context) {
		super(actionString, context);
	}

	@Override
	public void render() {
		roomId = MapUtil.getString(protocolParam, "roomId");
		memberId = MapUtil.getString(protocolParam, "memberId");

		delGroupMember(memberId);
	}

	private void delGroupMember(String memberId) {
		showWaitDialog();
		Map<String, String> map = ObjectFactory.newHashMap();
		map.put("roomId", roomId);
		List<Object> list = ObjectFactory.newArrayList();
		list.add(memberId);
		// members is a JSON array string holding the single id, for example ["42"].
		map.put("members", new JSONArray(list).toJSONString());
		String url = (String) UrlData.getUrlData().get("api_0032");
		MyLog.d("RRR==paramsMap:" + map);
		HttpAsyncTask task = TaskFactory.createTask(delGroupMemberHandler, url,
				map);
		HttpController.getInstance().execute(task);
	}

	private BaseHttpHandler delGroupMemberHandler = new BaseHttpHandler() {
		@SuppressWarnings("unchecked")
		@Override
		public void onMessageHandle(Message msg) {
			Map<String, Object> delMemberMap = (Map<String, Object>) msg.obj;
			String errcode = MapUtil.getString(delMemberMap, "errcode");
			MyLog.d("RRR==delMemberMap:" + delMemberMap);
			if ("0".equals(errcode)) {
				// Only this member's row for the room is removed; the room itself and its detail
				// stay.
				MyDataBase.getInstance(mContext).deleteRoomContact(roomId,
						memberId);
				/** 更新群组信息 **/
				EventProcessor.getInstance(mContext).addAction(
						"umsapp://data/room-group-detail-request",
						MyDataBase.getInstance(mContext).getRoomDetail(roomId),
						mContext);

			} else {
				String delMessage = MapUtil.getString(delMemberMap, "resultMsg");
				String resultMsg = delMessage;
				// Falls back to the generic HTTP error text when the server sends no resultMsg.
				if (Utils.isEmpty(resultMsg)) {
					resultMsg = mContext.getResources().getString(
							R.string.http_exception);
				}
				UIUtils.showToast(MainApp.getApp(), resultMsg);
			}
			// Runs after both branches, so the dialog opened in delGroupMember closes whatever the
			// errcode.
			dismissLoadingDialog();
		}
	};

}
