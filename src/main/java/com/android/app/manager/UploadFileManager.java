/*
 * Handles picking or taking a picture, cropping it in CropImageActivity and uploading it, and also
 * uploads recorded audio. The hosting Activity passes its activity results to onRequestImgResult.
 * A gallery or camera result opens the crop screen with a "path" extra, and the crop result starts
 * toUploadImgFile. Both uploads go through UploadUtil with the Handler held here, which receives
 * the upload messages; TO_UPLOAD_FILE is sent to that Handler just before an image upload starts.
 */
package com.android.app.manager;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.android.app.global.Protocol;
import com.android.app.global.UrlData;
import com.android.app.ui.activity.CropImageActivity;
import com.android.custom.util.StringUtil;
import com.android.custom.util.UploadUtil;
import com.android.util.MapUtil;
import com.android.util.UIUtils;
import com.jalravel.umsapp.aphone.appid113.R;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * @title UploadFileManager.java
 * @classDescribe:上传文件管理类
 */
public class UploadFileManager {

	private float filesize = 0.0f;
	private int nowprogress = 0;
	private Activity mActivity;
	private Handler mHandler;

	/**
	 * "what" codes sent to mHandler; only TO_UPLOAD_FILE is sent from this class.
	 */
	private final int TO_UPLOAD_FILE = 1;// 开始上传数据
	private final int UPLOAD_FILE_DONE = 2; // 上传完成
	/**
	 * Request codes for startActivityForResult, matched again in onRequestImgResult; they must not
	 * clash with other request codes the host Activity uses.
	 */
	private final int FLAG_MODIFY_FINISH = 7;// 裁剪完成
	private final int FLAG_CHOOSE_IMG = 8;// 选择本地图片
	private final int FLAG_CHOOSE_PHONE = 9;// 得到拍照图片
	private final String IMAGE_PATH = "CoreUMSApp";
	private final File FILE_SDCARD = Environment.getExternalStorageDirectory();
	private final File FILE_LOCAL = new File(FILE_SDCARD, IMAGE_PATH);
	/**
	 * Folder where a camera shot is looked for, joined with localTempImageFileName on a
	 * FLAG_CHOOSE_PHONE result.
	 */
	private final File FILE_PIC_SCREENSHOT = new File(FILE_LOCAL, "/DCIM/Camera/temp");// 拍照所得图片
	private String localTempImageFileName = "";

	/**
	 * Leaves mActivity and mHandler null. setCallbackHandler can supply the Handler, but
	 * onRequestImgResult needs the Activity from the two-argument constructor.
	 */
	public UploadFileManager() {
	}

	public UploadFileManager(Activity activity, Handler handler) {
		this.mActivity = activity;
		this.mHandler = handler;
	}

	/**
	 * 设置回调函数
	 * 
	 * @param handler
	 */
	public void setCallbackHandler(Handler handler) {
		mHandler = handler;
	}

	/**
	 * 请求图片结果
	 * 
	 * @param requestCode
	 * @param resultCode
	 * @param intent
	 */
	public void onRequestImgResult(int requestCode, int resultCode, Intent intent) {
		// Results with other request codes, or that are not RESULT_OK, are ignored.
		if ((requestCode == FLAG_CHOOSE_IMG) && (resultCode == Activity.RESULT_OK)) {
			if (intent != null) {
				Uri uri = intent.getData();
				// A URI with an authority, such as a content URI, is resolved to a file path
				// through the media DATA column; a URI without one is used as a path directly.
				if (!TextUtils.isEmpty(uri.getAuthority())) {
					// 通过content获取图片
					Cursor cursor = mActivity.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
					if (null == cursor) {
						String message = mActivity.getResources().getString(R.string.not_found_pic);
						UIUtils.showToast(mActivity, message);
						return;
					}
					int dataIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
					// An empty cursor or a missing DATA column ends with a "not found" toast and
					// no crop screen.
					if (!cursor.moveToFirst() || dataIndex < 0) {
						cursor.close();
						String message = mActivity.getResources().getString(R.string.not_found_pic);
						UIUtils.showToast(mActivity, message);
						return;
					}
					String imgPath = cursor.getString(dataIndex);
					cursor.close();

					Intent cropintent = new Intent(mActivity, CropImageActivity.class);
					cropintent.putExtra("path", imgPath);
					mActivity.startActivityForResult(cropintent, FLAG_MODIFY_FINISH);
				} else {
					// 直接获取文件路径的处理方式
					Intent cropintent = new Intent(mActivity, CropImageActivity.class);
					cropintent.putExtra("path", uri.getPath());
					mActivity.startActivityForResult(cropintent, FLAG_MODIFY_FINISH);
				}

			}
		} else if ((requestCode == FLAG_CHOOSE_PHONE) && (resultCode == Activity.RESULT_OK)) {
			File file = new File(FILE_PIC_SCREENSHOT, localTempImageFileName);
			Intent intent2 = new Intent(mActivity, CropImageActivity.class);
			intent2.putExtra("path", file.getAbsolutePath());
			mActivity.startActivityForResult(intent2, FLAG_MODIFY_FINISH);
		} else if ((requestCode == FLAG_MODIFY_FINISH) && (resultCode == Activity.RESULT_OK)) {
			// 上传图片
			if (null != intent) {
				String pic_path = intent.getStringExtra("path");
				// The Handler is told before the upload starts, and later upload messages reach
				// the same Handler through UploadUtil.
				mHandler.sendEmptyMessage(TO_UPLOAD_FILE);
				toUploadImgFile(pic_path);
			}
		}

	}

	/**
	 * @function:上传图片
	 * @param pathString
	 *            void
	 */
	public void toUploadImgFile(String pathString) {
		UploadUtil uploadUtil = UploadUtil.getInstance();
		// The Handler is set on the UploadUtil object before every upload, so that upload's
		// callbacks go to this manager's Handler.
		uploadUtil.setHandler(mHandler);
		Map<String, String> params = new HashMap<String, String>();
		params.put("appId", Protocol.appId);
		// The sender is the memberId from the stored user info, sent as "mobile"; the file is
		// always named "temp.jpg" and posted to the "api_0023" endpoint.
		String sender_mobile = MapUtil.getString(UserInfoManager.getInstance().getUserInfo(), "memberId");
		params.put("mobile", sender_mobile);
		params.put("name", "temp.jpg");
		params.put("ip", "00");
		params.put("client", "android");
		String url = MapUtil.getString(UrlData.getUrlData(), "api_0023");
		uploadUtil.uploadFile(pathString, url, params);
	}

	/**
	 * 上传语音到服务器
	 * 
	 * @param msg
	 */
	public void toUploadAudioFile(Map<String, Object> msg) {
		// msg's "content" is a JSON string whose "locapath" and "duration" give the local audio
		// file and its length, e.g. {"locapath":"/x/a.amr","duration":"4"}. Unlike the image
		// upload, the key is "appid" and the mobile comes from msg's "sender_mobile".
		Map<String, String> content = JSON.parseObject(MapUtil.getString(msg, "content"), Map.class);
		String locapath = StringUtil.getContent(content, "locapath");
		String duration = StringUtil.getContent(content, "duration");
		UploadUtil uploadUtil = UploadUtil.getInstance();
		uploadUtil.setHandler(mHandler);
		String sender_mobile = MapUtil.getString(msg, "sender_mobile");
		Map<String, String> params = new HashMap<String, String>();
		params.put("audio", locapath);
		params.put("appid", Protocol.appId);
		params.put("mobile", sender_mobile);
		params.put("duration", duration);
		params.put("name", "temp.amr");
		params.put("ip", "00");
		params.put("client", "android");
		String url = MapUtil.getString(UrlData.getUrlData(), "api_0023");
		uploadUtil.uploadFile(locapath, url, params);
	}

}
