/*
 * Shows the workbench as a list of business entries loaded from the server and cached in a local
 * database. The first load and pull-to-refresh both fetch the "api_0015" URL. A successful reply
 * is handed to SaveWorkItemtTask, which rewrites the database rows while keeping each entry's
 * previous "status". It then starts WorkbenchTask, which reads the rows back, puts a placeholder
 * at the head and feeds them to ListGridLayoutAdapter. onResume runs WorkbenchTask on its own, so
 * cached rows appear before any reply arrives. The add button opens WorkbenchMoreItem.
 */
package com.android.app.ui.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.app.db.MyDataBase;
import com.android.app.global.UrlData;
import com.android.app.ui.activity.HomeActivity;
import com.android.app.ui.activity.WorkbenchMoreItem;
import com.android.app.ui.adapter.ListGridLayoutAdapter;
import com.android.common.http.HttpController;
import com.android.common.http.TaskFactory;
import com.android.common.http.task.HttpAsyncTask;
import com.android.custom.http.BaseHttpHandler;
import com.android.framework.ui.view.xlistview.XListView;
import com.android.framework.util.IntentUtil;
import com.android.util.MapUtil;
import com.android.util.MyLog;
import com.android.util.ObjectFactory;
import com.baidu.mobstat.StatService;
import com.jalravel.umsapp.aphone.appid113.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WorkbenchListGridlayoutFragment extends MyBaseFragment {

	private ImageView corporationLogo;// 企业标志
	private XListView workListView;

	private Context mContext;
	private MyDataBase mDataBase;
	private List<Map<String, Object>> workItemList;
	private List<Map<String, Object>> temWorkItemList;

	private ListGridLayoutAdapter listAdapter;

	/**
	 * Handles only the first load started from initData. When errcode is "0" it passes the
	 * "bizGroups" list to SaveWorkItemtTask. Any other code, or an exception, leaves the list as
	 * it is and does not touch the refresh indicators.
	 */
	private BaseHttpHandler workbenchHandler = new BaseHttpHandler() {

		@Override
		protected void onMessageHandle(android.os.Message msg) {
			Map<String, Object> map = (Map<String, Object>) msg.obj;
			String errCode = MapUtil.getString(map, "errcode");
			if ("0".equals(errCode)) {
				// 获取List
				List<Map<String, Object>> workItem = MapUtil.getList(map,
						"bizGroups");
				new SaveWorkItemtTask(workItem).execute();
				return;
			}

		};

		@Override
		protected void onExceptionHandle(android.os.Message msg) {
			super.onExceptionHandle(msg);
		};

	};

	@Override
	public int getRootViewId() {
		// mContext is assigned here rather than in initView; setBackColor and the adapter both
		// read it later.
		mContext = getActivity();
		return R.layout.f_workbench_listviewgridlayout;
	}

	/**
	 * Handles pull-to-refresh. Success takes the same save path as the first load. A non-zero
	 * errcode or an exception stops both XListView indicators, which would otherwise keep spinning
	 * because WorkbenchTask never runs.
	 */
	private BaseHttpHandler workitemHandler = new BaseHttpHandler() {

		@Override
		protected void onMessageHandle(android.os.Message msg) {
			Map<String, Object> map = (Map<String, Object>) msg.obj;
			String errCode = MapUtil.getString(map, "errcode");
			if ("0".equals(errCode)) {
				// 获取List
				List<Map<String, Object>> workItem = MapUtil.getList(map,
						"bizGroups");

				MyLog.d("WWW===工作台数据:" + workItem);
				new SaveWorkItemtTask(workItem).execute();
			} else {
				workListView.stopLoadMore();
				workListView.stopRefresh();
			}
			return;
		};

		@Override
		protected void onExceptionHandle(android.os.Message msg) {
			MyLog.d("WWW==没有网络");
			super.onExceptionHandle(msg);
			workListView.stopLoadMore();
			workListView.stopRefresh();
		};

	};

	@Override
	public void initView(View view, Bundle savedInstanceState) {

		mDataBase = MyDataBase.getInstance(getActivity());
		corporationLogo = ((ImageView) view.findViewById(R.id.corporation_logo));
		workListView = (XListView) view.findViewById(R.id.workbench_list);

		View addWorkItemView = view.findViewById(R.id.add_work_item);

		addWorkItemView.setOnClickListener(onClickListener);
		// Only pull-down refresh is enabled. Both listener callbacks re-request the whole list, so
		// load-more would fetch the same data again.
		workListView.setPullRefreshEnable(true);
		workListView.setPullLoadEnable(false);
		workListView
				.setXListViewListener(new XListView.IXListViewListener() {

					@Override
					public void onRefresh() {
						requestWorkItem();
					}

					@Override
					public void onLoadMore() {
						requestWorkItem();
					}
				});
		try {
			// The header view is a static field held by HomeActivity. Any exception from adding it
			// is caught and ignored, and the list then shows without a header.
			workListView.addHeaderView(HomeActivity.viewpagerFragment);
		} catch (Exception e) {
		}
		RelativeLayout rl_title = (RelativeLayout) view
				.findViewById(R.id.main_ll_boxtop_contacts);
		TextView tv_title = (TextView) view.findViewById(R.id.title_text);
		setBackColor(mContext, rl_title, tv_title);

	}

	@Override
	public void initData(Bundle savedInstanceState) {

		workItemList = ObjectFactory.newArrayList();
		temWorkItemList = ObjectFactory.newArrayList();
		initCorpLogo(corporationLogo);// 设置企业标志显示

		// This first fetch goes through workbenchHandler, while later refreshes use
		// workitemHandler.
		requestWorkItemFirst();

	}

	private void requestWorkItemFirst() {
		String systemUrl = (String) UrlData.getUrlData().get("api_0015");
		HttpAsyncTask task = TaskFactory.createTask(workbenchHandler,
				systemUrl);
		HttpController.getInstance().execute(task);
	}

	private void requestWorkItem() {
		String systemUrl = (String) UrlData.getUrlData().get("api_0015");
		HttpAsyncTask task = TaskFactory.createTask(workitemHandler,
				systemUrl);
		HttpController.getInstance().execute(task);
	}

	/**
	 * 
	 * <p>
	 * Title: getWorkStatus
	 * </p>
	 * <p>
	 * Description: 获取工作台图标状态
	 * </p>
	 * 
	 * @param WorkItemList
	 * @param businessId
	 * @return
	 */
	private String getWorkStatus(List<Map<String, String>> WorkItemList,
			String businessId) {
		String status = "";
		// The loop has no break, so the last matching entry wins. For example, A→"1" followed by
		// A→"2" returns "2". With no match the result stays "".
		for (Map<String, String> workitem : WorkItemList) {
			String busId = MapUtil.getString(workitem, "businessId");
			if (busId.equals(businessId)) {
				status = MapUtil.getString(workitem, "status");
			}
		}
		return status;
	}

	/**
	 * Rebuilds the visible list from the database. It is started after every save and on each
	 * onResume, and ends by stopping the refresh and load-more indicators.
	 */
	private class WorkbenchTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... arg0) {
			temWorkItemList.clear();
			temWorkItemList = mDataBase.getWorkItem();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The database is read again on the UI thread. This list, not temWorkItemList, is what
			// the adapter receives.
			workItemList = mDataBase.getWorkItem();
			// 将加号图标加入到List第一个中去
			Map<String, Object> map = new HashMap<String, Object>();
			// Every database row shifts down by one, so adapter position 0 is the empty map and
			// position n is database row n-1.
			workItemList.add(0, map);

			// The adapter is created once; later runs only swap its data through setListGridData.
			if (listAdapter == null) {
				listAdapter = new ListGridLayoutAdapter(mContext, workItemList);
				workListView.setAdapter(listAdapter);
			} else
				listAdapter.setListGridData(workItemList);

			workListView.stopLoadMore();
			workListView.stopRefresh();
		}
	}

	/**
	 * Replaces all cached workbench rows with the server groups. Each business map gets its group
	 * name, its sort keys and any status the old row had for the same businessId, and then it is
	 * saved.
	 */
	private class SaveWorkItemtTask extends AsyncTask<Void, Void, Void> {
		private List<Map<String, Object>> workList;
		private boolean isDBEmpty = false;

		public SaveWorkItemtTask(List<Map<String, Object>> workItem) {
			this.workList = workItem;
		};

		@Override
		protected Void doInBackground(Void... params) {
			// The old statuses are read before delWorkBenchItem runs, because after the delete
			// they would be gone. isDBEmpty skips the status lookup on a first install.
			List<Map<String, String>> tem = mDataBase.getAllWorkItem();
			if (tem.size() == 0 || tem.isEmpty()) {
				isDBEmpty = true;
			}
			int groupSort = 0;
			mDataBase.delWorkBenchItem();
			// 项目序号在所有分组间连续计数
			int itemSort = 0;
			for (Map<String, Object> group : workList) {
				// An empty group map is skipped, but groupSort still increments for it at the end
				// of the loop.
				if (group.size() != 0) {
					String groupName = MapUtil.getString(group, "groupName");
					String sort = MapUtil.getString(group, "groupsort");
					List<Map<String, Object>> workItem = MapUtil.getList(group,
							"businesses");
					for (Map<String, Object> workitem : workItem) {
						if (!isDBEmpty) {
							String busId = MapUtil.getString(workitem,
									"businessId");
							String itemStatus = getWorkStatus(tem, busId);

							// A status is carried over only when getWorkStatus found a non-empty
							// value; otherwise the server's own status field stays.
							if (itemStatus != ""&&itemStatus!=null) {
								workitem.put("status", itemStatus);
							}
						}

						// The counter value written here is replaced straight away by the server's
						// "groupsort" string, so the server value is what is saved.
						workitem.put("groupsort", String.valueOf(groupSort));
						// The counter is not reset per group. With groups of 2 and 3 businesses,
						// itemsort becomes 0,1 and then 2,3,4.
						workitem.put("itemsort", String.valueOf(itemSort));
						workitem.put("groupName", groupName);
						workitem.put("groupsort", sort);
						mDataBase.saveWorkbenchItem((Map) workitem);
						itemSort++;
					}
				}
				groupSort++;
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// This is chained in onPostExecute so that the database read happens only after all
			// rows are saved.
			new WorkbenchTask().execute();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this);
		// This shows the cached rows straight away each time the fragment returns, without waiting
		// for the network.
		new WorkbenchTask().execute();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 监听点击事件
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Map<String, Object> map = new HashMap<String, Object>();
			switch (v.getId()) {

			case R.id.add_work_item:// 点击增加工作台项目
				IntentUtil.startActivity(mContext, WorkbenchMoreItem.class,
						null);
				break;
			}
		}
	};

}
