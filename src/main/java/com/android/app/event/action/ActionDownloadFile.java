/*
 * Downloads the file named by the parameter's "url" entry into a per-user folder and reports
 * progress and outcome to the host activity's web page through requestTOJs. The constructor
 * resolves the URL and the target folder. render works out the file name on a background thread
 * and posts to downloadFileHandler, which checks the name and then starts the OkHttp download.
 * Every report reuses the shared fileProgress map, so it carries the keys set by earlier steps.
 */
package com.android.app.event.action;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.android.app.manager.UserInfoManager;
import com.android.app.ui.activity.MyBaseActivity;
import com.android.custom.util.FileUtil;
import com.android.util.MapUtil;
import com.android.util.MyLog;
import com.android.util.ObjectFactory;
import com.jalravel.umsapp.aphone.appid113.R;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Map;

import okhttp3.Call;

public class ActionDownloadFile extends BaseAction {
	private String url;
	private static final String TAG = "ActionDownloadFile"; 
	private Map<String, String> fileDetail = ObjectFactory.newHashMap();  	
	Map<String, Object> fileProgress ; 
	private String folderPath;
	private String fileName;
	
	public ActionDownloadFile(String actionStr,Context context, Object param) {  
		super(actionStr, context);
		fileDetail = JSON.parseObject(param.toString(), Map.class);
		url = MapUtil.getString(fileDetail , "url");
		fileProgress = ObjectFactory.newHashMap();
		String userId = MapUtil.getString(UserInfoManager.getInstance().getUserInfo(), "userId");
		// Example: user id "u1" gives CURRENT_PATH + "/u1/Roc/", and the file name is appended to
		// this path.
		folderPath =  FileUtil.CURRENT_PATH + "/"+ userId + "/Roc/";
		MyLog.d("WWW==folderPath:"+folderPath);
	}  
	
	/**
	 * The no-argument Handler constructor binds to the looper of the thread that creates this
	 * action, so the download starts there rather than on render's worker thread.
	 */
	private Handler downloadFileHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// A name that resolves outside folderPath is reported as a failed download; a null
			// name skips this check.
			if (fileName != null && !isInsideFolder(fileName)) {
				MyLog.d(TAG + "-invalid filename:" + fileName);
				errMsgFail.put("errmsg", mContext.getResources().getString(R.string.file_download_fail));
				fileProgress.putAll(errMsgFail);
				((MyBaseActivity)mContext).requestTOJs(
						"umsapp://data/file-down", fileProgress);
				return;
			}
			OkHttpUtils//
					.get()//
					.url(url)//
					.build()//
					.execute(new FileCallBack(folderPath, fileName) {
						@Override
						public void onError(Call call, Exception e, int id) {
							MyLog.d(TAG + "-onError:" +e);
							errMsgFail.put("errmsg", mContext.getResources().getString(R.string.file_download_fail));
							fileProgress.putAll(errMsgFail);
							((MyBaseActivity)mContext).requestTOJs(
									"umsapp://data/file-down", fileProgress);
						}

						@Override
						public void inProgress(float progress, long total, int id) {
							MyLog.d(TAG + "-inProgress:" +progress);
							// Example: a progress of 0.4567 is sent as "0.46".
							DecimalFormat df  = new DecimalFormat("0.00"); 
							String progressPercentage = df.format(progress);
							fileProgress.put("progress", progressPercentage);
							((MyBaseActivity)mContext).requestTOJs(
									"umsapp://data/file-progress", fileProgress);
						}

						@Override
						public void onResponse(File response, int id) {
							MyLog.d(TAG + "-onResponse:" );
							// The final report still holds "url" and the last "progress" value
							// next to the errMsg entries.
							fileProgress.putAll(errMsg);
							((MyBaseActivity)mContext).requestTOJs(
									"umsapp://data/file-down", fileProgress);
						}
					});
		}
	};

	/**
	 * Example: folder "/sd/u1/Roc/" and name "a.pdf" pass. "../x" resolves to "/sd/u1/x" and
	 * fails, as does an empty name, whose path lacks the trailing separator.
	 */
	private boolean isInsideFolder(String name) {
		try {
			String base = new File(folderPath).getCanonicalPath();
			String target = new File(folderPath, name).getCanonicalPath();
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	public void render() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				fileName = FileUtil.getFileNameFromURL(url);
				MyLog.d(TAG + "-filename:" +fileName);
	    		fileProgress.put("url", folderPath + fileName);
				downloadFileHandler.sendEmptyMessage(0);
			}
		}).start();
		
	}
}
