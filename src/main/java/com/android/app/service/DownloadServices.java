package com.android.app.service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.android.app.manager.MyNotification;
import com.android.app.ui.activity.HomeActivity;
import com.android.common.http.HttpController;
import com.android.common.http.task.UpdatedAysncTask;
import com.android.custom.MainApp;
import com.android.custom.MyManager;
import com.android.util.IoUtil;
import com.android.util.MyLog;
import com.jalravel.umsapp.aphone.appid113.R;

import java.io.File;
import java.util.Map;

/**
 * 下载服务
 * 
 * 
 */
public class DownloadServices extends Service {

	
	private String apkUrl;
	private Intent updateIntent = null;
	private PendingIntent updatePendingIntent = null;

	MyNotification myNotification;
	String filePathString;
	private String filePath;

	private static final int DOWNLOAD_COMPLETE = -2;
	private static final int DOWNLOAD_FAIL = -1;
	// 第一次初始化任务
	private static final int TYPE_INITED = 3;

	public DownloadServices() {
		MyLog.e("service DownloadServices1");
	}

	@Override
	public void onCreate() {
		MyLog.e("service onCreate");
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		MyLog.e("service onDestroy");
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		new DownloadServiceTask(intent).execute();
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Deprecated
	@Override
	public void onStart(Intent intent, int startId) {
		MyLog.e("service onStart");
		super.onStart(intent, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		MyLog.e("service onBind");
		return null;
	}

	/**
	 * 下载更新
	 */
	private Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			switch (what) {
			case DOWNLOAD_FAIL: {

				break;
			}
			case 1: {// 下载完成，安装apk
				Object obj = msg.obj;
				if (obj != null) {
					File file = (File) obj;

					if (file == null || !file.exists() || file.length() <= 10) {
						return;
					}
					try {
						myNotification.removeNotification();
						installAPK(file.getAbsolutePath(), DownloadServices.this);
					} catch (Exception e) {
						MyLog.e(e);
					}
				}
				break;
			}
			case TYPE_INITED: {
				UpdatedAysncTask task = new UpdatedAysncTask(apkUrl, filePath);
				task.set_uiHandler(updateHandler);
				HttpController.getInstance().executeTask(task);
				break;
			}
			case 10: {//设置下载进度
				long current = 0, total = 0, percent;
				if (msg.obj != null) {
					if (msg.obj instanceof Map) {
						@SuppressWarnings("unchecked")
						Map<String, String> map = (Map<String, String>) msg.obj;
						current = Long.parseLong(map.get("progress"));//获取已下载大小
						total = Long.parseLong(map.get("totalLength"));//获取总文件大小
						String prent = ((current / 1024) + "/" + (total / 1024) + "["
								+ "kb" + "]");
						percent = current * 100 / total;
					} else {
						String obj = (String) msg.obj;
						percent = 1000;
					}
					long[] ints = new long[] { current, total };
					myNotification.changeProgressStatus((int) percent);

				}

				break;
			}

			case 100: {
				MainApp.getApp().exitApp();
				break;
			}

			default:
				break;
			}
		}
	};

	private void installAPK(String path, Context context) {
		if(path != null){
			File apkfile = new File(path);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			if(path.endsWith(".apk")){
				intent.setDataAndType(Uri.fromFile(apkfile), "application/vnd.android.package-archive");
			}
			context.startActivity(intent);
			stopSelf();
		}
	}
	
	private class DownloadServiceTask extends AsyncTask<Void, Void, Void> {
		private Intent mIntent;
		public DownloadServiceTask(Intent intent) {
			mIntent = intent;
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			MyLog.e("service onStartCommand");
			Intent intent = mIntent;
			if (intent == null) {
				return null;
			}
			apkUrl = intent.getStringExtra("url");

			updateIntent = new Intent(DownloadServices.this, HomeActivity.class);
			PendingIntent pendingIntent = PendingIntent.getActivity(DownloadServices.this, 0, updateIntent, 0);
			myNotification = new MyNotification(DownloadServices.this, pendingIntent, 1);
			myNotification.showCustomizeNotification(R.drawable.app_icon, getResources().getString(wd.android.framework.R.string.app_name), R.layout.l_notification);
			String file_total = apkUrl.substring(apkUrl.lastIndexOf("/") + 1) + ".apk";
			filePath = MyManager.getDirData().getDir("update_apk/").getAbsolutePath() + file_total;
			if (IoUtil.isFileExist(filePath)) {
				IoUtil.deleteFile(filePath);
			}

			return null;

		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			updateHandler.sendEmptyMessage(TYPE_INITED);
		}

	}
	

}
