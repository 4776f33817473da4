/*
 * Shows the extra workbench entries as a list read from the local database. The list is re-read on
 * a background task each time the screen resumes, then the adapter is rebuilt on the UI thread, so
 * changes made elsewhere appear when the user returns. The title bar only offers a back button.
 */
package com.android.app.ui.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.app.db.MyDataBase;
import com.android.app.ui.adapter.ListGridLayoutAdapter;
import com.android.util.ObjectFactory;
import com.baidu.mobstat.StatService;
import com.jalravel.umsapp.aphone.appid113.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 更多工作台点击后出现的工作台列表
 * @name WorkbenchMoreItem.java
 *
 */
public class WorkbenchMoreItem extends MyBaseActivity {
	private ListView workListView;
	
	/**
	 * Only the back button is handled; it closes the screen.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			
			Map<String,Object> item = new HashMap<String,Object>();
			
			switch (v.getId()) {
			
			case R.id.title_back:
				WorkbenchMoreItem.this.finish();
				break;
			}
		}
	};
	private Context mContext;
	private List<Map<String,Object>> workItemList;
	private ListGridLayoutAdapter listAdapter;
	private MyDataBase mDataBase;
	
	@Override
	public void initView(View rootView, Bundle savedInstanceState) {
		mContext = this;
		mDataBase = MyDataBase.getInstance(WorkbenchMoreItem.this);
		workListView = (ListView) rootView.findViewById(R.id.workbench_morelist);
		workListView.setDividerHeight(0);
		workListView.setDivider(null);
		rootView.findViewById(R.id.title_back).setOnClickListener(onClickListener);
		RelativeLayout backLayout = (RelativeLayout) rootView.findViewById(R.id.main_ll_boxtop_contacts);
		TextView titleText = (TextView) rootView.findViewById(R.id.title_text);
		setBackColor(mContext, backLayout, titleText);
		
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		// Starts with an empty list so the field is never null before the first database read
		// completes.
		workItemList = ObjectFactory.newArrayList();
	}
	
	/* 异步从数据库读取工作台列表 */
	private class WorkbenchTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			// Replaces the list reference outright rather than filling the one created in
			// initData.
			workItemList = mDataBase.getWorkItemMore();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// A new adapter is made on every load instead of updating the existing one.
			listAdapter = new ListGridLayoutAdapter(mContext, workItemList);
			workListView.setAdapter(listAdapter);
		}
		
	}

	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this);
		// A fresh task is needed on every resume because an AsyncTask instance can only be
		// executed once.
		new WorkbenchTask().execute();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public int getRootViewId() {
		return R.layout.p_workbench_moreitem;
	}
	
}
