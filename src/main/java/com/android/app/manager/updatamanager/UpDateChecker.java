/*
 * Checks the server for a newer app build and prompts the user. checkForDialog stores the
 * activity, the show-when-current flag and the dialog mode in static fields. checkForUpdates then
 * posts the installed version name with app, member and corp ids to the URL under key api_0034.
 * updataHandler reads the first entry of returnValue and compares the installed version with the
 * minimum supported version (forced dialog) and the latest version (optional dialog), showing a
 * toast when nothing is newer and the flag is set. Dialog buttons start DownloadServices with the
 * APK URL.
 */
package com.android.app.manager.updatamanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.android.app.global.Protocol;
import com.android.app.global.UrlData;
import com.android.app.manager.UserInfoManager;
import com.android.app.service.DownloadServices;
import com.android.common.http.HttpController;
import com.android.common.http.TaskFactory;
import com.android.common.http.task.HttpAsyncTask;
import com.android.custom.http.BaseHttpHandler;
import com.android.util.MapUtil;
import com.android.util.MyLog;
import com.android.util.ObjectFactory;
import com.jalravel.umsapp.aphone.appid113.R;

import java.util.List;
import java.util.Map;

public class UpDateChecker {

	/**
	 * Shared by every instance; getVersionName, the toasts, dialogs and notifications all read it,
	 * so checkForDialog must assign it before checkForUpdates.
	 */
	private static Activity mcontext;
	/**
	 * When true, a check that finds no newer version still shows a toast; otherwise it stays
	 * silent.
	 */
	private static boolean mflag;
	private static final int NOTICE_DIALOG = 0x01;
	private static final int NOTICE_NOTIFICATION = 0x02;
	/**
	 * Selects how updataHandler announces an update: NOTICE_DIALOG shows an AlertDialog,
	 * NOTICE_NOTIFICATION a status bar notification.
	 */
	private static int mTypeOfNotice;
	/**
	 * Latest version from the server; the initial value is replaced in updataHandler.
	 */
	private String curVersion = "0.0.0";
	/**
	 * Minimum supported version, read from the response's lastSupportVer entry.
	 */
	private String lastVersion = "0.0.0";


	public static void checkForDialog(Activity context, boolean flag) {
		mflag = flag;
		mcontext = context;
		mTypeOfNotice = NOTICE_DIALOG;
		new UpDateChecker().checkForUpdates(context);
	}

	/**
	 * The request body is {"content": {client, ver, appId, mdn, spcode}}, with mdn carrying the
	 * member id and spcode the corp id; the reply goes asynchronously to updataHandler.
	 */
	private void checkForUpdates(Context context) {
		String url = MapUtil.getString(UrlData.getUrlData(),"api_0034");
		JSONObject content = new JSONObject();
		String memberId = MapUtil.getString(UserInfoManager.getInstance().getUserInfo(),"memberId");
		String corpId = MapUtil.getString(UserInfoManager.getInstance().getUserInfo(), "corpId");
		content.put("client", "android");
		content.put("ver", getVersionName());
		content.put("appId", Protocol.appId);
		content.put("mdn", memberId);
		content.put("spcode", corpId);
		JSONObject json = new JSONObject();
		json.put("content", content);
		HttpAsyncTask task = TaskFactory.createTask(updataHandler, url,
				json.toJSONString());
		HttpController.getInstance().execute(task);
	}

	public BaseHttpHandler updataHandler = new BaseHttpHandler() {

		@Override
		public void onMessageHandle(Message msg) {
			Map<String, Object> map = (Map<String, Object>) msg.obj;
			MyLog.d("========map======" + map);
			List<Map<String, Object>> resultList = MapUtil.getList(map, "returnValue");
			Map<String, Object> returnMap = ObjectFactory.newHashMap();

			// An empty returnValue leaves returnMap empty, so every value read below comes from an
			// empty map.
			if(!resultList.isEmpty()){
				returnMap = resultList.get(0);
			}


			String apkUrl = MapUtil.getString(returnMap, Constants.APK_DOWNLOAD_URL);
			curVersion = MapUtil.getString(returnMap, Constants.APK_VERSION_CODE);
			String oldVersion = getVersionName();

			// 最低支持版本
			lastVersion = MapUtil.getString(returnMap, Constants.APK_UPDATE_CONTENT);
			if (lastVersion.equals("")) {
				curVersion = MapUtil.getString(returnMap, Constants.APK_VERSION_CODE);
			}

			// 低于最低支持版本时强制更新
			if (compareVersion(lastVersion, oldVersion) == 1) {
				if (mTypeOfNotice == NOTICE_NOTIFICATION) {
					showNotification("您的版本已低于项目最低要求版本，请更新，以免影响使用！", apkUrl);
				} else if (mTypeOfNotice == NOTICE_DIALOG) {
					showMustDialog("您的版本已低于项目最低要求版本，请更新，以免影响使用！", apkUrl);
				}
			} else if (oldVersion.equals(curVersion)) {
				if (mflag) {
					Toast.makeText(mcontext, "已经是最新版本", Toast.LENGTH_SHORT).show();
				}

			} else if (compareVersion(curVersion, oldVersion) == 1) {
				if (mTypeOfNotice == NOTICE_NOTIFICATION) {
					showNotification("有新版本啦，更新咯！", apkUrl);
				} else if (mTypeOfNotice == NOTICE_DIALOG) {
					showDialog("有新版本啦，更新咯！", apkUrl);
				}
			} else {
				if (mflag) {
					Toast.makeText(mcontext, "已经是最新版本", Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	/**
	 * Returns 1 when old is greater than new1, -1 when smaller, 0 when equal, comparing only the
	 * first three dot-separated numbers. Example: "2.1.0" vs "2.0.9" gives n1 {2,1,0} and n2
	 * {2,0,9}; index 0 ties, and at index 1 1 > 0, so the result is 1.
	 */
	private int compareVersion(String old, String new1) {
		int compareResult = 0;
		int i = 0;final int Length=3;
		String[] oldList = array(old, "\\."), newList = array(new1, "\\.");
		// Missing parts stay 0, and so does a part that fails to parse, so "1.2" equals "1.2.0"
		// and "1.x.3" reads as 1.0.3.
		final int[] n1 = {0,0,0};final int[] n2 = {0,0,0};
		for(String n : oldList){
			try{
				n1[i] = Integer.parseInt(n);
			}catch (Exception e){ }

			// A fourth part indexes past the array; that exception is swallowed, then i reaches 3
			// and the loop stops, so extra parts are ignored.
			if(i++ >= Length)
				break;
		}i=0;

		for(String n : newList){
			try{
				n2[i] = Integer.parseInt(n);
			}catch (Exception e){ }
			if(i++ >= Length)
				break;
		}

		for( i = 0; i < Length; i++){
			if(n1[i] > n2[i]){
				compareResult = 1;
				break;
			}else if(n1[i] == n2[i])
				continue;
			else if(n1[i] < n2[i]){
				compareResult = -1;
				break;
			}
		}

		return compareResult;
	}

	/**
	 * String.split takes a regex, hence the escaped dot that compareVersion passes.
	 */
	private String[] array(String ori, String divide){
		return ori.split(divide);
	}

	/**
	 * Returns the installed versionName, or an empty string if the lookup fails, which
	 * compareVersion treats as 0.0.0.
	 */
	private String getVersionName() {
		String versionName = "";
		try {
			// ---get the package info---
			PackageManager pm = mcontext.getPackageManager();
			PackageInfo pi = pm.getPackageInfo((mcontext).getPackageName(), 0);
			versionName = pi.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionName;
	}

	// 发送通知
	public void showNotification(String info,String apkUrl) {
		// 当点击消息时候触发的intent
		Intent intent = new Intent(mcontext, DownloadServices.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("url", apkUrl);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so a later
		// notification replaces the url extra; tapping starts DownloadServices directly.
		PendingIntent contentIntent = PendingIntent.getService(mcontext, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		int icon = mcontext.getApplicationInfo().icon; // 通知图标
		// 通知标题
		String contentTitle =mcontext.getString(R.string.newUpdateAvailable);
		Notification notification = new NotificationCompat.Builder(mcontext)
				.setTicker(mcontext.getString(R.string.newUpdateAvailable))
				.setContentTitle(contentTitle)
				.setContentText(info)
				.setSmallIcon(icon)
				.setContentIntent(contentIntent)
				.getNotification();

		// The notification is dismissed when the user taps it.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		NotificationManager nm = (NotificationManager) mcontext
				.getSystemService(Activity.NOTIFICATION_SERVICE);

		// Fixed id 0, so each call replaces the previous update notification instead of stacking.
		nm.notify(0, notification);

	}

	// 发送对话框
	public void showDialog(String info, final String apkUrl) {
		Dialog dialog = new AlertDialog.Builder(mcontext).setTitle("系统更新")
				.setMessage(info)
				// 设置内容
				.setPositiveButton("确定",// 设置确定按钮
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								goToDownload(apkUrl);
							}
						})
				.setNegativeButton("取消",// 设置取消按钮
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// 点击"取消"按钮之后关闭对话框
								dialog.dismiss();
							}
						}).create();// 创建
		// 显示对话框
		dialog.show();
		// The Cancel button only dismisses; a tap outside the dialog does not close it.
		dialog.setCanceledOnTouchOutside(false);
	}

	// 发送对话框
	public void showMustDialog(String info, final String apkUrl) {
		Dialog dialog = new AlertDialog.Builder(mcontext).setTitle("系统更新")
				.setMessage(info)
				// 设置内容
				.setPositiveButton("确定",// 设置确定按钮
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								goToDownload(apkUrl);
							}
						}).create();// 创建

		// With no negative button and cancelable set to false, the back key cannot close this
		// dialog; OK, which starts the download, is the only way out.
		dialog.setCancelable(false);
		// 显示对话框
		dialog .show();
		dialog.setCanceledOnTouchOutside(false);
	}

	private void goToDownload(String apkUrl) {
		// Built with the application context; the service reads the APK address from the url
		// extra.
		Intent intent = new Intent(mcontext.getApplicationContext(),DownloadServices.class);
		intent.putExtra("url", apkUrl);
		mcontext.startService(intent);
	}

	/**
	 * False when there is no connectivity service or no active network; otherwise the active
	 * network's connected state.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (cm != null) {
			NetworkInfo info = cm.getActiveNetworkInfo();
			if (info != null) {
				return info.isConnected();
			}
		}
		return false;
	}
}
