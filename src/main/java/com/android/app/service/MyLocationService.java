package com.android.app.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.DPoint;
import com.android.app.global.UrlData;
import com.android.app.manager.UserInfoManager;
import com.android.common.http.HttpController;
import com.android.common.http.TaskFactory;
import com.android.common.http.task.HttpAsyncTask;
import com.android.custom.MyManager;
import com.android.custom.http.BaseHttpHandler;
import com.android.custom.util.GDToGPS;
import com.android.util.MapUtil;
import com.android.util.MyLog;
import com.android.util.ObjectFactory;

import java.util.Map;

/**
 * 后台定位上报: started by the alarm that ActionStartLocate sets for locationUploadStartTime and
 * stopped by the "com.service.MyLocationService.cancle" broadcast (the locationUploadEndTime
 * alarm, a 4011 logout) or by stopService on logout. While running it takes a position every
 * locationUploadRate minutes (only once when the rate is 0 or unset), converts it to WGS-84 as
 * the page location does, keeps it as the preferences longitude/latitude and posts it to api_0053
 * with memberId, x (longitude), y (latitude) and name (address).
 */
public class MyLocationService extends Service {

	public static final String ACTION_CANCEL = "com.service.MyLocationService.cancle";
	private static final long MINUTE = 60 * 1000L;

	private AMapLocationClient locationClient;
	private Handler handler = new Handler();
	private long uploadRate;

	private BroadcastReceiver cancelReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			MyLog.d("MyLocationService cancel");
			stopSelf();
		}
	};

	private Runnable locateTask = new Runnable() {
		@Override
		public void run() {
			locationClient.startLocation();
			if (uploadRate > 0) {
				handler.postDelayed(this, uploadRate);
			}
		}
	};

	private AMapLocationListener locationListener = new AMapLocationListener() {
		@Override
		public void onLocationChanged(AMapLocation location) {
			if (location == null) {
				return;
			}
			if (location.getErrorCode() != 0) {
				MyLog.d("location Error, ErrCode:" + location.getErrorCode() + ", errInfo:" + location.getErrorInfo());
				return;
			}
			DPoint wgsPoint = GDToGPS.delta(new DPoint(location.getLatitude(), location.getLongitude()));
			String x = String.valueOf(wgsPoint.getLongitude());
			String y = String.valueOf(wgsPoint.getLatitude());
			MyManager.getMyPreference().write("longitude", x);
			MyManager.getMyPreference().write("latitude", y);
			uploadLocation(x, y, location.getAddress());
		}
	};

	private BaseHttpHandler uploadHandler = new BaseHttpHandler() {
		@Override
		protected void onMessageHandle(Message msg) {
			Map<String, Object> result = (Map<String, Object>) msg.obj;
			MyLog.d("location upload errcode:" + MapUtil.getString(result, "errcode"));
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		registerReceiver(cancelReceiver, new IntentFilter(ACTION_CANCEL));
		AMapLocationClientOption option = new AMapLocationClientOption();
		option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		option.setOnceLocation(true);
		locationClient = new AMapLocationClient(this);
		locationClient.setLocationListener(locationListener);
		locationClient.setLocationOption(option);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		int rate = MapUtil.getInt(UrlData.getConfigData(), "locationUploadRate");
		uploadRate = rate > 0 ? rate * MINUTE : 0;
		// A repeated start (the alarm firing again) restarts the cycle instead of adding a second one.
		handler.removeCallbacks(locateTask);
		handler.post(locateTask);
		// Not restarted by the system: only the start alarm decides when it runs.
		return START_NOT_STICKY;
	}

	private void uploadLocation(String x, String y, String address) {
		Map<String, String> params = ObjectFactory.newHashMap();
		params.put("memberId", MapUtil.getString(UserInfoManager.getInstance().getUserInfo(), "memberId"));
		params.put("x", x);
		params.put("y", y);
		params.put("name", address == null ? "" : address);
		String url = MapUtil.getString(UrlData.getUrlData(), "api_0053");
		HttpAsyncTask task = TaskFactory.createTask(uploadHandler, url, params);
		HttpController.getInstance().execute(task);
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(locateTask);
		unregisterReceiver(cancelReceiver);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
