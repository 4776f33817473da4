/*
 * Schedules the location-upload service inside a daily window taken from the config data.
 * initLocationService first checks whether MyLocationService is already running. When both the
 * start and end times are configured, it converts them to timestamps. If the service is running
 * outside the window, it broadcasts a cancel. It then sets two wakeup alarms: one starts the
 * service at the start time, and one broadcasts the cancel at the end time.
 */
package com.android.app.event.action;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.android.app.global.UrlData;
import com.android.app.service.MyLocationService;
import com.android.custom.MainApp;
import com.android.custom.util.TimeUtil;
import com.android.util.MapUtil;
import com.android.util.MyLog;

import java.util.List;

public class ActionStartLocate extends BaseAction {

	private int locationRate;
	private long startTime;
	private long stopTime;
	private long currentTime;

	public ActionStartLocate(String actionString, Context context) {
		super(actionString, context);
	}

	@Override
	public void render() {
		/*
		 * 判断是否在配置文件设置的定位时间内
		 */
		locationRate = MapUtil.getInt(UrlData.getConfigData(),
				"locationUploadRate");
		initLocationService();
	}

	private void initLocationService() {
		ActivityManager myManager = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);

		// Up to 400 running services are checked, matched by their fully qualified class name.
		List<ActivityManager.RunningServiceInfo> runningService = myManager
				.getRunningServices(400);
		boolean isWork = false;
		for (int i = 0; i < runningService.size(); i++) {
			String serviceName = runningService.get(i).service.getClassName()
					.toString();
			MyLog.d("ZZZ=Z=" + serviceName);
			if (serviceName.equals("com.android.app.service.MyLocationService")) {
				isWork = true;
				break;
			}
		}
		boolean isInLocation = false;
		String locationStrTime = MapUtil.getString(UrlData.getConfigData(),
				"locationUploadStartTime");
		String locationStopTime = MapUtil.getString(UrlData.getConfigData(),
				"locationUploadEndTime");
		// If either configured time is empty, no cancel is sent and no alarm is set.
		if (!"".equals(locationStrTime) && !"".equals(locationStopTime)) {
			startTime = TimeUtil.getLocationTime(locationStrTime);
			stopTime = TimeUtil.getLocationTime(locationStopTime);

			currentTime = TimeUtil.getCurrentUtcTime();
			// Both bounds are exclusive, so a current time exactly equal to the start or end
			// counts as outside the window.
			if (currentTime > startTime && currentTime < stopTime) {
				isInLocation = true;
			}
			MyLog.d("WWW==服务开启 isWork:" + isWork);
			MyLog.d("WWW==服务开启 isInLocate:" + isInLocation);
			if (isWork && !isInLocation) {// 服务已开启，在开启定位服务的时间外
				Intent cancelintent = new Intent();
				cancelintent.setAction("com.service.MyLocationService.cancle");
				mContext.sendBroadcast(cancelintent);
			}

			Intent serviceIntent = new Intent(mContext, MyLocationService.class);
			serviceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent on every run,
			// so setting the alarm again replaces the earlier one instead of adding another.
			PendingIntent pendingIntent = PendingIntent.getService(
					MainApp.getApp(), 0, serviceIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			AlarmManager manager = (AlarmManager) mContext
					.getSystemService(Context.ALARM_SERVICE);
			MyLog.d("WWW==服务!isWork开启");
			// With set(), a start time that has already passed makes the alarm fire right away, so
			// the service starts immediately; once today's window is over, it is not started.
			if (currentTime < stopTime) {
				manager.set(AlarmManager.RTC_WAKEUP, startTime, pendingIntent);
			}

			Intent cancelintent = new Intent();
			cancelintent.setAction("com.service.MyLocationService.cancle");
			cancelintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			PendingIntent pendingIntent2 = PendingIntent.getBroadcast(
					mContext, 0, cancelintent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			AlarmManager manager2 = (AlarmManager) mContext
					.getSystemService(Context.ALARM_SERVICE);
			// The end alarm is set even after the window has passed, and a stop time already in
			// the past makes the cancel broadcast fire at once.
			manager2.set(AlarmManager.RTC_WAKEUP, stopTime, pendingIntent2);
		}

	}

}
