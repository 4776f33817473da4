package com.android.app.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.android.app.db.GlobalDB;
import com.android.app.global.UrlData;
import com.android.app.manager.UserInfoManager;
import com.android.app.ui.activity.AlertDlg;
import com.android.common.http.HttpController;
import com.android.common.http.TaskFactory;
import com.android.common.http.task.HttpAsyncTask;
import com.android.custom.MainApp;
import com.android.custom.http.BaseHttpHandler;
import com.android.util.MapUtil;
import com.android.util.ObjectFactory;
import com.android.util.UIUtils;

import java.util.List;
import java.util.Map;

/**
 * 本地提醒
 * 
 */
public class AlertService extends Service {
	private final String HTTP_OK = "0";
	private List<Map<String, String>> remindUseableList = ObjectFactory.newArrayList();
	private GlobalDB globalDB;
	
	public AlertService() {
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	/**
	 * 初始化全局对象
	 */
	@Override
	public void onCreate() {
		globalDB = GlobalDB.getInstance(MainApp.getApp());
		// 注册广播
		registerBordcast();
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(messageReceive);
		super.onDestroy();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	/**
	 * 注册广播
	 */
	private void registerBordcast() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.service.AlertService");
		filter.addAction("com.service.AlertService.cancle");
		filter.addAction("com.service.AlertService.delete");

		registerReceiver(messageReceive, filter);
	}

	/**
	 * 注册广播,如果有取消闹铃，或修改闹铃等操作
	 */
	BroadcastReceiver messageReceive = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.service.AlertService".equals(action)) {
				remindUseableList = ObjectFactory.newArrayList();
				String msg = intent.getStringExtra("Msg");
				if ("remindfragment".equals(msg)) {
					initAllRemind();

				} else {
					@SuppressWarnings("unchecked")
					Map<String, String> map = JSON.parseObject(msg,
							Map.class);
					String alertId = MapUtil.getString(map, "alertId");
					queryRemindDetail(alertId);
				}
			} else if ("com.service.AlertService.cancle".equals(action)) {
				String msg = intent.getStringExtra("Msg");
				@SuppressWarnings("unchecked")
				Map<String, String> map = JSON
						.parseObject(msg, Map.class);
				String alertId = MapUtil.getString(map, "alertId");
				cacleOneAlert(alertId);

			} else if ("com.service.AlertService.delete".equals(action)) {
				String msg = intent.getStringExtra("Msg");
				@SuppressWarnings("unchecked")
				Map<String, String> map = JSON
						.parseObject(msg, Map.class);
				String alertId = MapUtil.getString(map, "alertId");
				deleteOneAlert(alertId);

			}
		}
	};

	/**
	 * 通过接口回去闹铃详细内容
	 * @param alertId
	 */
	private void queryRemindDetail(String alertId) {
		Map<String, String> paras = ObjectFactory.newHashMap();
		paras.put("alertId", alertId);
		paras.put("memberId", MapUtil.getString(
				UserInfoManager.getInstance().getUserInfo(), "memberId"));
		String apiUrl = (String) UrlData.getUrlData().get("api_0040");
		HttpAsyncTask task = TaskFactory.createTask(
				remindListHandler, apiUrl, paras);
		// 执行提醒详情的task
		HttpController.getInstance().execute(task);
	}

	/**
	 * 开启所有闹铃
	 */
	@SuppressWarnings("deprecation")
	private void initAllRemind() {
		List<Map<String, String>> list = globalDB.getAllUseableRemindList();
		for (Map<String, String> m : list) {
			int i = MapUtil.getString(m, "alertId").hashCode();
			long stime = MapUtil.getLong(m, "dateAlert");
			Intent countDown = new Intent(MainApp.getApp(), AlertDlg.class);
			countDown.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			countDown.putExtra("alertMsg", JSON.toJSONString(m));
			PendingIntent pi = PendingIntent.getActivity(MainApp.getApp(), i,
					countDown, PendingIntent.FLAG_UPDATE_CURRENT);

			AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			am.set(AlarmManager.RTC_WAKEUP, stime, pi);

			m.put("countId", String.valueOf(i));
			remindUseableList.add(m);
		}

	}

	/**
	 * 取消一个闹铃
	 * @param alertId
	 */
	@SuppressWarnings("deprecation")
	private void cacleOneAlert(String alertId) {

		globalDB.alreadyCancleRemind(alertId);

		int i = getCancleId(alertId);

		// 取消闹铃 1
		Intent countDown = new Intent(MainApp.getApp(), AlertDlg.class);
		// 构造PendingIntent和AlarmManager的参数均相同，才能正确的取消对应候alarm
		PendingIntent cycle = PendingIntent.getActivity(MainApp.getApp(), i,
				countDown, PendingIntent.FLAG_UPDATE_CURRENT);
		// 取消闹钟
		AlarmManager alarmmgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		alarmmgr.cancel(cycle);
	}

	/**
	 * 从本地移除一个闹铃
	 * @param alertId
	 */
	@SuppressWarnings("deprecation")
	private void deleteOneAlert(String alertId) {
		// 本地删除闹铃
		globalDB.deleteCancleRemind(alertId);

		int i = getCancleId(alertId);

		// 取消闹铃 1
		Intent countDown = new Intent(MainApp.getApp(), AlertDlg.class);
		// 构造PendingIntent和AlarmManager的参数均相同，才能正确的取消对应候alarm
		PendingIntent cycle = PendingIntent.getActivity(MainApp.getApp(), i,
				countDown, PendingIntent.FLAG_UPDATE_CURRENT);
		// 取消闹钟
		AlarmManager alarmmgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		alarmmgr.cancel(cycle);

	}

	/**
	 * 根据alertId获取到闹铃的id
	 * @param alertId
	 * @return
	 */
	private int getCancleId(String alertId) {
		int i = alertId.hashCode();
		for (Map<String, String> m : remindUseableList) {
			if (alertId.equals(MapUtil.getString(m, "alertId"))) {
				i = MapUtil.getInt(m, "countId");
			}
		}
		return i;
	}

	private BaseHttpHandler remindListHandler = new BaseHttpHandler() {

		@SuppressWarnings("unchecked")
		@Override
		protected void onMessageHandle(Message msg) {
			Map<String, String> map = (Map<String, String>) msg.obj;
			String errcode = MapUtil.getString(map, "errcode");
			if (!HTTP_OK.equals(errcode)) {
				String errmsg = MapUtil.getString(map, "errmsg");
				UIUtils.showToast(MainApp.getApp(), errmsg);
				return;
			}

			List<Map<String, String>> alertList = MapUtil.getList(map, "alerts");
			String memberId = MapUtil.getString(UserInfoManager.getInstance()
					.getUserInfo(), "memberId");
			for (Map<String, String> m : alertList) {
				String alertId = MapUtil.getString(m, "alertId");
				m.put("memberId", memberId);
				globalDB.saveRemindList(m);
			}
			initAllRemind();
		}

		@Override
		protected void onExceptionHandle(Message msg) {
			super.onExceptionHandle(msg);
		}

	};
}
