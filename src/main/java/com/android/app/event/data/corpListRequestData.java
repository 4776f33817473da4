/*
 * Supplies the company list. render sends the cached corp info, with the success markers added, as
 * data/load. It then requests the list from the server unless the stored enterdetail flag equals
 * LoginActivity. The flag is cleared after every render, so the skip holds for one render only. A
 * successful reply replaces the cached corp info with a JSON object holding only the corps array
 * and is also sent as data/load.
 */
package com.android.app.event.data;

import android.content.Context;
import android.os.Message;

import com.alibaba.fastjson.JSONObject;
import com.android.app.db.MyDataBase;
import com.android.app.event.EventProcessor;
import com.android.app.global.UrlData;
import com.android.app.manager.CorpManager;
import com.android.common.http.HttpController;
import com.android.common.http.TaskFactory;
import com.android.common.http.task.HttpAsyncTask;
import com.android.custom.MyManager;
import com.android.custom.http.BaseHttpHandler;
import com.android.util.MapUtil;

import java.util.List;
import java.util.Map;

public class corpListRequestData extends BaseData {

	public corpListRequestData(String name, Object data, Context mContext) {
		super(name, data, mContext);
	}

	private List<Map<String, String>> workItemList;
	private MyDataBase mDataBase;

	{
		// Instance initializers run after the BaseData constructor returns, so mContext is already
		// set here.
		mDataBase = MyDataBase.getInstance(mContext);
	}

	@Override
	public void render() {
		initCorpData();
	}

	private void initCorpData() {
		Map<String, Object> mData = CorpManager.getInstance().getCorpInfo();
		String enterDetail = MyManager.getMyPreference().read(
				"enterdetail", "");
		// errcode and success are written into the map CorpManager returns, not into a copy made
		// here.
		mData.putAll(errMsg);

		EventProcessor.getInstance(mContext).addAction("umsapp://data/load",
				mData, mContext);

		// 从登录页进入时不重新请求企业列表
		if (!"LoginActivity".equals(enterDetail)) {
			requestCorpList();
		}
		MyManager.getMyPreference().write("enterdetail", "");
	}

	private void requestCorpList() {
		String apiUrlCorpList = (String) UrlData.getUrlData().get("api_0008");
		HttpAsyncTask mHttpTask = TaskFactory.createTask(corpListHandle,
				apiUrlCorpList);
		HttpController.getInstance().execute(mHttpTask);
	}

	private BaseHttpHandler corpListHandle = new BaseHttpHandler() {

		@Override
		protected void onMessageHandle(Message msg) {
			Map<String, Object> rspMap = (Map<String, Object>) msg.obj;
			if (!HTTP_OK.equals(MapUtil.getString(rspMap, "errcode"))) {
				return;
			}
			List<Map<String, Object>> corpsList = MapUtil.getList(rspMap,
					"corps");
			// Only the corps list is stored; other response fields are not cached.
			JSONObject json = new JSONObject();// 需要存入一个key
			json.put("corps", corpsList);
			CorpManager.getInstance().resetCorpInfo(mContext,
					json.toJSONString());

			EventProcessor.getInstance(mContext).addAction(
					"umsapp://data/load", rspMap, mContext);
		};

	};

}
