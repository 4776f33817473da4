/*
 * Shows who has not received, not confirmed and confirmed an alert, as three rows in a list.
 * initData reads the alert map from the intent and loads the cached detail for its alertId from
 * GlobalDB on a background task; onResume asks the server (api_0041) for fresh detail, stores it
 * back in GlobalDB with the user's corpId, and rebuilds the rows. Both paths write the shared
 * remindItemMap and go through detailMap2List, which rebuilds remindItemList and posts to
 * refreshRemind so the adapter is created once and updated afterwards.
 */
package com.android.app.ui.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.app.db.GlobalDB;
import com.android.app.global.UrlData;
import com.android.app.manager.UserInfoManager;
import com.android.app.ui.adapter.RemindDetailAdapter;
import com.android.common.http.HttpController;
import com.android.common.http.TaskFactory;
import com.android.common.http.task.HttpAsyncTask;
import com.android.custom.http.BaseHttpHandler;
import com.android.framework.util.IntentUtil;
import com.android.util.MapUtil;
import com.android.util.ObjectFactory;
import com.android.util.UIUtils;
import com.baidu.mobstat.StatService;
import com.jalravel.umsapp.aphone.appid113.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RemindDetail extends MyBaseActivity{
	private Context mContext;
	
	/**
	 * Local store used both to read the cached detail and to save each successful server response.
	 */
	private GlobalDB globalDB; 
	
	/** 固定常量区 */
	private final int REMINDDETAILREF = 1;
	
	private ListView remindDetailListView;
	private List<Map<String,String>> remindItemList;
	private RemindDetailAdapter listAdapter;
	
	/**
	 * Latest detail, from the local cache or the server response, whichever wrote last; its
	 * member-list keys feed detailMap2List.
	 */
	private Map<String, Object> remindItemMap;
	/**
	 * Map received through the intent; only its alertId is read here.
	 */
	private Map<String, String> remindListDetail;
	/**
	 * Bound to the thread that constructs the activity, so adapter changes run there even when
	 * detailMap2List is called from GetRoomInfoTask's background thread.
	 */
	private Handler refreshRemind = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what == REMINDDETAILREF){
				// The first refresh creates and attaches the adapter; later refreshes hand the new
				// list to it.
				if(listAdapter == null){
					listAdapter = new RemindDetailAdapter(mContext, remindItemList);
					remindDetailListView.setAdapter(listAdapter);
				}else{
					listAdapter.setListGridData(remindItemList);
				}
			}
		}
	};
	private String alertId;
	
	@Override
	public int getRootViewId() {
		return R.layout.p_remind_detail;
	}
	
	@Override
	public void initView(View rootView, Bundle savedInstanceState) {
		mContext =this;
		globalDB = GlobalDB.getInstance(mContext);
		remindDetailListView =(ListView)rootView.findViewById(R.id.remind_detail_list);
		remindDetailListView.setDividerHeight(0);
		remindDetailListView.setDivider(null);
		
		rootView.findViewById(R.id.title_back).setOnClickListener(onClickListener);
		
		RelativeLayout titleLayout = (RelativeLayout)rootView.findViewById(R.id.main_ll_boxtop_contacts);
		TextView titleText = (TextView)rootView.findViewById(R.id.title_text);
		setBackColor(mContext, titleLayout, titleText);
	}
	
	@Override
	public void initData(Bundle savedInstanceState) {
		remindListDetail = (Map<String, String>) IntentUtil.getData(getIntent()); 
		alertId = MapUtil.getString(remindListDetail, "alertId");
		remindItemMap = ObjectFactory.newHashMap();
		remindItemList =ObjectFactory.newArrayList();
		new GetRoomInfoTask().execute();
		
	}
	
	/**
	 * Always produces exactly three rows in a fixed order: unreceived, unconfirmed, confirmed,
	 * each with a type key and the matching members string from remindItemMap. A fresh list is
	 * assigned instead of clearing the old one, and the refresh message passes it to the adapter.
	 */
	private void detailMap2List(){
		Map<String,String> unRecivedInfo = ObjectFactory.newHashMap();
		unRecivedInfo.put("type", "unreceivedMembers");
		unRecivedInfo.put("members", MapUtil.getString(remindItemMap, "unreceivedMembers"));
		
		Map<String,String> unConfirmInfo = ObjectFactory.newHashMap();
		unConfirmInfo.put("type", "unconfirmedMembers");
		unConfirmInfo.put("members", MapUtil.getString(remindItemMap, "unconfirmedMembers"));
		
		Map<String,String> confirmInfo = ObjectFactory.newHashMap();
		confirmInfo.put("type", "confirmedMembers");
		confirmInfo.put("members", MapUtil.getString(remindItemMap, "confirmedMembers"));
		
		remindItemList = ObjectFactory.newArrayList();
		remindItemList.add(unRecivedInfo);
		remindItemList.add(unConfirmInfo);
		remindItemList.add(confirmInfo);
		
		refreshRemind.sendEmptyMessage(REMINDDETAILREF);
		
	}
	
	private View.OnClickListener onClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			Map<String, Object> sendData = new HashMap<String, Object>();
			int viewid = v.getId();
			switch(viewid){
				case R.id.title_back:
					finish();
					break;
				
			}
		}
	};
	
	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this);
		// Queried on every resume, so the rows are refreshed from the server each time the screen
		// returns to the foreground.
		queryRemindDetail();
	}
	
	private void queryRemindDetail(){
		Map<String,String> requestParams = ObjectFactory.newHashMap();
		requestParams.put("alertId", alertId);
		String urlStr = (String) UrlData.getUrlData().get("api_0041");
		HttpAsyncTask httpTask = TaskFactory.createTask(remindDetailHandler, urlStr, requestParams);
		HttpController.getInstance().execute(httpTask);
	}
	
	private BaseHttpHandler remindDetailHandler = new BaseHttpHandler(){
		@Override
		protected void onMessageHandle(Message msg) {
			// The response map itself becomes remindItemMap, replacing whatever the cache had
			// loaded.
			remindItemMap =(Map<String, Object>) msg.obj;
			String errorCode = MapUtil.getString(remindItemMap, "errcode");
			if("0".equals(errorCode)){
				String corpId = MapUtil.getString(UserInfoManager.getInstance().getUserInfo(), "corpId");
				// corpId from the current user info is added before saving, so the stored record
				// carries it along with the response fields.
				remindItemMap.put("corpId", corpId);
				// Saving runs off the main thread while the rows are rebuilt right away from the
				// same map.
				new SaveRemindDetailTask(remindItemMap).execute();
				detailMap2List();
			}else{
				String errorMsg = MapUtil.getString(remindItemMap, "errmsg");
				UIUtils.showToast(mContext, errorMsg);
				return;
			}
		}
		
		@Override
		protected void onExceptionHandle(Message exceptionMessage) {
			super.onExceptionHandle(exceptionMessage);
		}
	};
	
	private class SaveRemindDetailTask extends AsyncTask<Void,Void,Void>{
		/**
		 * Holds the map given at creation; later reassignment of the activity's remindItemMap does
		 * not change what this task saves.
		 */
		private Map<String, Object> remindItemMap; 

		public SaveRemindDetailTask(Map<String, Object> remindItemMap){
			this.remindItemMap = remindItemMap;
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			globalDB.saveRemindDetail(remindItemMap);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}		
	}
	
	private class GetRoomInfoTask extends AsyncTask<Void, Void, Void>{
		@Override
		protected Void doInBackground(Void... params) {
			//先获取本地数据
			String alertId = MapUtil.getString(remindListDetail, "alertId");
			// Reads the cached detail for the alert so the rows can be built from local data.
			remindItemMap =globalDB.getRemindDetail(alertId);
			
			detailMap2List();
			
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();

	}
}
