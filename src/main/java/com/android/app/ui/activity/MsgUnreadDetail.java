/*
 * Shows one message's delivery and confirmation state as four list rows. initData reads the
 * message map from the launching intent and starts GetRoomInfoTask. The task's background step
 * builds one {type, members} map per group and posts REMINDDETAILREF to refreshRemind. The handler
 * is created with the activity on the UI thread, so it then creates or refreshes
 * RemindDetailAdapter on the main thread.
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

import com.android.app.ui.adapter.RemindDetailAdapter;
import com.android.custom.util.TitleNavigationColorUtil;
import com.android.framework.util.IntentUtil;
import com.android.util.MapUtil;
import com.android.util.ObjectFactory;
import com.baidu.mobstat.StatService;
import com.jalravel.umsapp.aphone.appid113.R;

import java.util.List;
import java.util.Map;

public class MsgUnreadDetail extends MyBaseActivity{
	
	private Context mContext;
	
	private String msgId;
	private Map<String, String> msgUnreadDetail;
	private Map<String, String> msgUnreadMap;
	/**
	 * Always holds four rows, in the order unreceived, unconfirmed, confirmed, unread.
	 */
	private List<Map<String, String>> msgUnreadList;
	private ListView msgUnreadDetailListView;
	private RemindDetailAdapter listAdapter;
	
	@Override
	public int getRootViewId() {
		return R.layout.p_msg_unread;
	}
	
	@Override
	public void initView(View view,Bundle savedInstanceState) {
		mContext = this;
		msgUnreadDetailListView = (ListView)view.findViewById(R.id.msg_unread_list);
		msgUnreadDetailListView.setDividerHeight(0);
		msgUnreadDetailListView.setDivider(null);
		
		view.findViewById(R.id.title_back).setOnClickListener(onClickListener);
		view.findViewById(R.id.goto_remind).setOnClickListener(onClickListener);
		TitleNavigationColorUtil.setTitleBackColor(mContext, (RelativeLayout)view.findViewById(R.id.main_ll_boxtop_contacts));
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		msgUnreadDetail = (Map<String, String>)IntentUtil.getData(getIntent());
		// The message id comes from the intent map's alertId entry.
		msgId = MapUtil.getString(msgUnreadDetail, "alertId");
		msgUnreadMap = ObjectFactory.newHashMap();
		msgUnreadList = ObjectFactory.newArrayList();
		msgUnreadMap = (Map<String, String>)IntentUtil.getData(getIntent());
		new GetRoomInfoTask().execute();
	}
	
	private class GetRoomInfoTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			// Runs off the UI thread and only builds data. The UI is touched through
			// refreshRemind.
			detailMap2List();
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}
	}
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch(view.getId()) {
			case R.id.title_back:
				finish();
				break;
			case R.id.goto_remind:
				break;
			}
			
		}
	};

	/**
	 * 类型转换（Map to List）
	 */
	private void detailMap2List(){
		
		// Each row pairs a type label with the raw members string from the intent under the same
		// key. The unread row reads the key "unread".
		Map<String, String> unreceivedMap = ObjectFactory.newHashMap();
		unreceivedMap.put("type", "unreceivedMembers");
		unreceivedMap.put("members", MapUtil.getString(msgUnreadMap, "unreceivedMembers"));
		
		Map<String, String> unconfirmedMap = ObjectFactory.newHashMap();
		unconfirmedMap.put("type", "unconfirmedMembers");
		unconfirmedMap.put("members", MapUtil.getString(msgUnreadMap, "unconfirmedMembers"));
		
		Map<String, String> confirmedMap = ObjectFactory.newHashMap();
		confirmedMap.put("type", "confirmedMembers");
		confirmedMap.put("members", MapUtil.getString(msgUnreadMap, "confirmedMembers"));
		
		Map<String, String> unreadMap = ObjectFactory.newHashMap();
		unreadMap.put("type", "unread");
		unreadMap.put("members", MapUtil.getString(msgUnreadMap, "unread"));
		
		msgUnreadList = ObjectFactory.newArrayList();
		msgUnreadList.add(unreceivedMap);
		msgUnreadList.add(unconfirmedMap);
		msgUnreadList.add(confirmedMap);
		msgUnreadList.add(unreadMap);
		
		// The message hands the finished list to the UI thread, because views must not be changed
		// from the background thread.
		refreshRemind.sendEmptyMessage(REMINDDETAILREF);
	}
	
	private final int REMINDDETAILREF = 1;
	
	private Handler refreshRemind = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == REMINDDETAILREF) {
				// The first message sets up the adapter. Any later one passes the rebuilt list to
				// setListGridData.
				if(listAdapter==null){
					listAdapter = new RemindDetailAdapter(mContext, msgUnreadList);
					msgUnreadDetailListView.setAdapter(listAdapter);
				} else {
					listAdapter.setListGridData(msgUnreadList);
				}
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// Reports the page resume to the StatService analytics library.
		StatService.onResume(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
	}
}
