/*
 * Schedules reminder alarms that open AlertDlg at each reminder's stored time, driven by
 * broadcasts. onCreate registers a receiver that handles three actions: refresh, cancel and
 * delete. A refresh either rebuilds all alarms from the local database, or first fetches one
 * reminder over HTTP, saves the result for the current member and then rebuilds. initAllRemind
 * gives every usable reminder a sequential request code (countId) and keeps it in
 * remindUseableList. Cancel and delete look that code up to recreate a matching PendingIntent for
 * AlarmManager.cancel.
 */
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
 * 日程提醒服务，通过广播设置、取消或删除提醒闹钟
 */
public class GetLocationService extends Service {
	private GlobalDB globalDB;
	// 未失效的列表
	private List<Map<String, String>> remindUseableList = ObjectFactory.newArrayList();
	private int span = 1000 * 1;
	/**
	 * The "Msg" extra is either the literal "remindfragment" or a JSON object carrying alertId.
	 * The cancel and delete actions depend on remindUseableList holding the countIds from the last
	 * rebuild.
	 */
	BroadcastReceiver messageReceive = new BroadcastReceiver() {
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			String action = arg1.getAction();
			if ("com.service.AlertService".equals(action)) {
				// 要提醒的日程
				remindUseableList = ObjectFactory.newArrayList();
				// The list was just emptied, so request codes restart at 0. On the HTTP path the
				// list stays empty until the response triggers initAllRemind.
				String msg = arg1.getStringExtra("Msg");
				// 如果是初始化加载
				if ("remindfragment".equals(msg)) {
					initAllRemind();
				} else {
					Map<String, String> map = JSON.parseObject(msg, Map.class);
					String alertId = MapUtil.getString(map, "alertId");
					// 查询提醒通知详情
					queryRemindDetail(alertId);
				}
			} else if ("com.service.AlertService.cancle".equals(action)) {
				String msg = arg1.getStringExtra("Msg");
				Map<String, String> parseObject = JSON
						.parseObject(msg, Map.class);
				String alertId = MapUtil.getString(parseObject, "alertId");
				// 取消通知
				cacleOneAlert(alertId);
			} else if ("com.service.AlertService.delete".equals(action)) {
				String msg = arg1.getStringExtra("Msg");
				Map<String, String> parseObject = JSON
						.parseObject(msg, Map.class);
				String alertId = MapUtil.getString(parseObject, "alertId");
				// 删除通知相关内容
				deleteOneAlert(alertId);
			}
		}
	};

	/**
	 * 查询日程提醒详情
	 * 
	 * @param alertId
	 */
	private void queryRemindDetail(String alertId) {
		// The request sends the alertId and the logged-in member's memberId. The reply arrives
		// asynchronously in remindListHandler.
		Map<String, String> map = ObjectFactory.newHashMap();
		map.put("alertId", alertId);
		map.put("memberId", MapUtil.getString(UserInfoManager.getInstance()
				.getUserInfo(), "memberId"));
		String url = (String) UrlData.getUrlData().get("api_0040");
		HttpAsyncTask task = TaskFactory.createTask(remindListHandler, url, map);
		HttpController.getInstance().execute(task);
	}

	private BaseHttpHandler remindListHandler = new BaseHttpHandler() {

		@Override
		protected void onMessageHandle(Message msg) {
			Map<String, Object> data = (Map<String, Object>) msg.obj;
			String errcode = MapUtil.getString(data, "errcode");
			// Any errcode other than "0" shows errmsg as a toast and returns without rescheduling
			// anything.
			if (!"0".equals(errcode)) {
				String errmsg = MapUtil.getString(data, "errmsg");
				UIUtils.showToast(MainApp.getApp(), errmsg);
				return;
			}
			List<Map<String, String>> list = MapUtil.getList(data, "alerts");
			String memberId = MapUtil.getString(UserInfoManager.getInstance()
					.getUserInfo(), "memberId");
			// Each returned alert is stamped with the current memberId before it is saved, so the
			// stored row belongs to the logged-in user.
			for (Map<String, String> map : list) {
				String alertId = MapUtil.getString(map, "alertId");
				map.put("memberId", memberId);
				globalDB.saveRemindList(map);
			}
			// 初始化提醒通知
			initAllRemind();
		}

		@Override
		protected void onExceptionHandle(Message msg) {
			super.onExceptionHandle(msg);
		}
	};

	/**
	 * Does a linear scan that keeps the countId of the last matching entry, or returns -1 if
	 * nothing matches. Example: after a rebuild over alerts A, B and C (countIds 0, 1 and 2),
	 * getCancleId("B") returns 1.
	 */
	private int getCancleId(String alertId) {
		int pendingId = -1;
		for (Map<String, String> map : remindUseableList) {
			String alId = MapUtil.getString(map, "alertId");
			if (alertId.equals(alId)) {
				pendingId = MapUtil.getInt(map, "countId");
			}
		}
		return pendingId;
	}

	/**
	 * 删除通知相关内容
	 * 
	 * @param alertId
	 */
	private void deleteOneAlert(String alertId) {
		// 数据库里面去掉已经取消的提醒
		globalDB.deleteCancleRemind(alertId);
		// 提醒id，为循环提醒id
		int id = getCancleId(alertId);
		// AlarmManager.cancel matches by request code plus Intent.filterEquals, which ignores
		// extras and flags. So this bare AlertDlg intent with the same id matches the one
		// scheduled in initAllRemind.
		Intent intent = new Intent(MainApp.getApp(), AlertDlg.class);
		PendingIntent pendingIntent = PendingIntent.getActivity(
				MainApp.getApp(), id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		// The database row is already deleted at this point; only the pending alarm is removed
		// here.
		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		am.cancel(pendingIntent);
	}

	/**
	 * 取消data数据库里对应的alarm
	 * 
	 * @param alertId
	 */
	private void cacleOneAlert(String alertId) {
		// 数据库里标记为已取消
		globalDB.alreadyCancleRemind(alertId);
		// 提醒id，为循环提醒id
		int pendingId = getCancleId(alertId);
		Intent intent = new Intent(MainApp.getApp(), AlertDlg.class);
		PendingIntent pendingIntent = PendingIntent.getActivity(
				MainApp.getApp(), pendingId, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		// Unlike delete, the row stays in the database and is only marked as cancelled before the
		// alarm is removed.
		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		am.cancel(pendingIntent);
	}

	/**
	 * 初始化提醒通知
	 */
	private void initAllRemind() {
		// i becomes the PendingIntent request code. Because of FLAG_UPDATE_CURRENT, reusing a code
		// on a later rebuild replaces that alarm's extras rather than adding a new alarm.
		int i = 0;
		List<Map<String, String>> useableList = globalDB
				.getAllUseableRemindList();
		for (Map<String, String> map : useableList) {
			// dateAlert is wall-clock epoch milliseconds, used with RTC_WAKEUP. A time already in
			// the past fires immediately.
			long dateAlert = MapUtil.getLong(map, "dateAlert");
			Intent intent = new Intent(MainApp.getApp(), AlertDlg.class);
			// NEW_TASK is needed because the activity is launched from outside an activity
			// context.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("alertMsg", JSON.toJSONString(map));
			PendingIntent pendingIntent = PendingIntent.getActivity(
					MainApp.getApp(), i, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			am.set(AlarmManager.RTC_WAKEUP, dateAlert, pendingIntent);
			// Stored as a string so getCancleId can read it back through MapUtil.getInt.
			map.put("countId", String.valueOf(i));
			remindUseableList.add(map);
			i++;
		}
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		// The database is fetched before the receiver is registered, so the first broadcast can
		// already use it.
		globalDB = GlobalDB.getInstance(MainApp.getApp());
		registerBordcast();
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(messageReceive);
		super.onDestroy();
	}

	private void registerBordcast() {
		// 消息广播
		IntentFilter messageIntentFilter = new IntentFilter();
		messageIntentFilter.addAction("com.service.AlertService");
		messageIntentFilter.addAction("com.service.AlertService.cancle");
		messageIntentFilter.addAction("com.service.AlertService.delete");
		registerReceiver(messageReceive, messageIntentFilter);

	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// After the process is killed the service is recreated and re-registers its receiver.
		// Alarms already set stay in AlarmManager, but remindUseableList stays empty until the
		// next refresh broadcast.
		return START_STICKY;
	}

}
