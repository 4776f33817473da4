/*
 * Checks the server for a newer app version, downloads the APK and opens the system installer,
 * reporting each stage to the Handler given to the constructor. checkSoftUpadte sends the
 * installed version name. updataHandler turns the reply into one TYPE_DIALOG_UPDATE message whose
 * String starts with UPDATE_NONEED, UPDATE_FREE or UPDATE_FORCE, and it stores apkUrl for optional
 * or mandatory updates. updateSoft reads apkUrl, so it must run only after such a reply. Its
 * download task then reports to updateHandler, which forwards progress, installs on completion or
 * signals failure.
 */
package com.android.app.manager;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;

import com.android.app.global.UrlData;
import com.android.common.http.HttpController;
import com.android.common.http.TaskFactory;
import com.android.common.http.task.HttpAsyncTask;
import com.android.common.http.task.UpdatedAysncTask;
import com.android.custom.MainApp;
import com.android.custom.MyManager;
import com.android.custom.http.BaseHttpHandler;
import com.android.util.IoUtil;
import com.android.util.MapUtil;
import com.android.util.MyLog;
import com.android.util.ObjectFactory;
import com.android.util.UIUtils;
import com.android.util.Utils;
import com.jalravel.umsapp.aphone.appid113.R;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class SoftUpgradeManager {

	/**
	 * Value of "errcode" that marks a successful reply; any other value is treated as "no update".
	 */
	private final String HTTP_OK = "0";			// 服务器返回标志
	public static final int TYPE_DIALOG_UPDATE = 0;		// 提示是否升级
	public static final int TYPE_DIALOG_SOFTDOAN = 1;	// 提示升级下载进度
	public static final int TYPE_DIALOG_FAILED = 2;		//升级失败，提示
	public static final int TYPE_UPDATE_FAILED = 3;		//升级失败，提示
	/**
	 * Codes that are put in front of the release note in TYPE_DIALOG_UPDATE messages.
	 */
	public final static String UPDATE_NONEED = "0";
	public final static String UPDATE_FREE = "1";
	public final static String UPDATE_FORCE = "2";
	private Handler softUpdateHandler=null;
	private Context context;
	/**
	 * Download address, set only by an optional or mandatory reply and read by updateSoft and
	 * getApkUrl; it is null before then.
	 */
	private String apkUrl;
	
	public SoftUpgradeManager(Context context,Handler softUpdateHandler){
		this.context = context;
		this.softUpdateHandler = softUpdateHandler;
	}

	// 检查升级
	public void checkSoftUpadte() {
		// The request carries only the installed version name, and the endpoint is looked up under
		// key "api_0034" in the URL table.
		Map<String, String> params = ObjectFactory.newHashMap();
		params.put("version", Utils.getVersionName(context));
		String urlStr = MapUtil.getString(UrlData.getUrlData(), "api_0034");
		HttpAsyncTask httpTask = TaskFactory.createTask(updataHandler, urlStr, params);
		HttpController.getInstance().execute(httpTask);
	}
	
	/**
	 * Every branch posts exactly one TYPE_DIALOG_UPDATE message. Unknown type values and non-"0"
	 * errcodes both fall back to UPDATE_NONEED, without a release note.
	 */
	public BaseHttpHandler updataHandler = new BaseHttpHandler() {

		@Override
		public void onMessageHandle(Message msg) {
			Map<String, Object> root = (Map<String, Object>) msg.obj;
			String code = MapUtil.getString(root, "errcode");
			if (HTTP_OK.equals(code)) {
				String type = MapUtil.getString(root, "type");
				String releaseNote = MapUtil.getString(root, "releaseNote");//更新描述
				if ("none".equals(type)) {
					softUpdateHandler.sendMessage(softUpdateHandler.obtainMessage(TYPE_DIALOG_UPDATE, UPDATE_NONEED));
				} else if ("optional".equals(type)){
					apkUrl = MapUtil.getString(root, "url");
					// Code and note are joined with no separator, e.g. UPDATE_FREE + "Bug fixes"
					// gives "1Bug fixes", so the first character alone is the update code.
					softUpdateHandler.sendMessage(softUpdateHandler.obtainMessage(TYPE_DIALOG_UPDATE, UPDATE_FREE+releaseNote));
				} else if ("mandatory".equals(type)){
					apkUrl = MapUtil.getString(root, "url");
					softUpdateHandler.sendMessage(softUpdateHandler.obtainMessage(TYPE_DIALOG_UPDATE, UPDATE_FORCE+releaseNote));
				}else{
					softUpdateHandler.sendMessage(softUpdateHandler.obtainMessage(TYPE_DIALOG_UPDATE, UPDATE_NONEED));
				}
			} else {
				softUpdateHandler.sendMessage(softUpdateHandler.obtainMessage(TYPE_DIALOG_UPDATE, UPDATE_NONEED));
			}
		}
	};

	public String getApkUrl() {
		return apkUrl;
	}
	
	/**
	 * Receives messages from the download task: what 1 carries the finished File, 10 carries
	 * progress, 100 exits the app, and any other what is passed on as TYPE_DIALOG_FAILED.
	 */
	private Handler updateHandler = new Handler() {

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: // 下载完成
				if (msg.obj != null) {
					File fileName = (File) msg.obj;
					// A file of 10 bytes or less is taken as a failed download and nothing is
					// installed; errors while installing are only logged.
					if (fileName != null && fileName.exists() && fileName.length() > 10) {
						try {
							installAPK(fileName.getAbsolutePath(),context);
						} catch (Exception e) {
							MyLog.e(e);
						}
					}
				}
				break;
			case 10: // 更新进度
				if (msg.obj != null) {
					long updateSize =0;
					long totalSize = 0;
					long[] arr;
					String process;
					// The percent stays "1000" and both sizes stay 0 when progress arrives as a
					// plain String instead of a Map.
					long pos = 1000;
					if (msg.obj instanceof Map) {
						Map<String, String> arrMap = (Map<String, String>) msg.obj;
						updateSize = Long.parseLong(arrMap.get("progress"));
						totalSize = Long.parseLong(arrMap.get("totalLength"));
						process = (updateSize / 1024) + "/" + (totalSize / 1024) + "[kb]";
						// Sizes and percent use truncating integer math, e.g. 512000 of 2048000
						// bytes gives process "500/2000[kb]" and percent 25.
						pos = (updateSize * 100 / totalSize);
					} else {
						process = (String) msg.obj;
					}
					
					arr = new long[] { updateSize, totalSize };
					Map<String, Object> extraMap = new HashMap<String, Object>();
					extraMap.put("process", process);
					extraMap.put("dldlength", updateSize);
					extraMap.put("totalLength", totalSize);
					extraMap.put("percent",pos+"");
					softUpdateHandler.sendMessage(softUpdateHandler.obtainMessage(TYPE_DIALOG_SOFTDOAN, extraMap));
				}
				break;
			case 100: // 退出应用
				MainApp.getApp().exitApp();
				break;
			default:
				softUpdateHandler.sendEmptyMessage(TYPE_DIALOG_FAILED);
				break;
			}
		}
	};
	/**
	 * Needs apkUrl from an earlier optional or mandatory reply. It stops with a toast and
	 * TYPE_UPDATE_FAILED when free space is 5 MB or less.
	 */
	public void updateSoft(){
	  //下载apk
		if (!hasEnoughSpace()) {
			UIUtils.showToast(context, R.string.has_no_space_tips);
			softUpdateHandler.sendEmptyMessage(TYPE_UPDATE_FAILED);
			return;
		}
		// The last path segment of the URL plus ".apk" becomes the file name, e.g. ".../app/v2"
		// becomes "v2.apk".
		String fileName = apkUrl.substring(apkUrl.lastIndexOf("/") + 1) + ".apk";// 更新apk的文件名;
		String filePath = MyManager.getDirData().getDir("update_apk/").getAbsolutePath() + fileName;
		// 如果存在则先删除
		if (IoUtil.isFileExist(filePath)) {
			IoUtil.deleteFile(filePath);
		}
		UpdatedAysncTask updateTask = new UpdatedAysncTask(apkUrl, filePath);
		// Progress and completion go to updateHandler, which forwards them, and not straight to
		// the caller's Handler.
		updateTask.set_uiHandler(updateHandler);
		HttpController.getInstance().executeTask(updateTask);
	}

	/** 安装软件包 */
	private void installAPK(String fileName,Context context) {
		// Starts the system package installer for the file and then exits the app. The package
		// MIME type is set only for names ending in ".apk"; other names send a bare ACTION_VIEW
		// intent.
		if (fileName != null) {
			File file = new File(fileName);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			if (fileName.endsWith(".apk")) {
				intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
			}
			context.startActivity(intent);
			MainApp.getApp().exitApp();
		}
	}

	/** ------------------------文件操作-------------------------- */

	private boolean hasEnoughSpace() {
		// Needs more than 5 MB free in the update directory, and any StatFs error counts as not
		// enough.
		boolean result = true;
		int freeSize = 5;
		File fileDir = MyManager.getDirData().getDir("update_apk/");
		try {
			long length = checkLastSpacePrivate(fileDir);
			if (length > freeSize * 1024 * 1024) {// 5M
				result = true;
			} else {
				result = false;
			}
		} catch (Exception e) {
			result = false;
			MyLog.e(e);
		}
		return result;
	}

	@SuppressWarnings("deprecation")
	private long checkLastSpacePrivate(File f) throws Exception {
		StatFs statFs = new StatFs(f.getPath());
		// Available blocks minus 4, times block size, e.g. 4096-byte blocks with 1284 free give
		// 4096 × 1280 = 5242880, exactly 5 MB, which hasEnoughSpace still rejects.
		return statFs.getBlockSize() * (statFs.getAvailableBlocks() - 4L);
	}

}
