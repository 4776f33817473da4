/*
 * Switches the signed-in user into the company named by the action string's corpId. render finds
 * that company's memberId in CorpManager's list, shows the loading indicator and posts corpId to
 * the api_0055 endpoint. enterCorpHandler then either resets local data and opens HomeActivity, or
 * hides the indicator and shows a toast. The contact and theme callbacks open HomeActivity after
 * success and after failure alike.
 */
package com.android.app.event.action;

import android.content.Context;
import android.content.Intent;
import android.os.Message;

import com.android.app.db.ContactsDB;
import com.android.app.db.MyDataBase;
import com.android.app.event.BasicProtocol;
import com.android.app.event.EventProcessor;
import com.android.app.global.Protocol;
import com.android.app.global.UrlData;
import com.android.app.manager.ContactDownloadManager;
import com.android.app.manager.CorpManager;
import com.android.app.manager.ThemeDownloadManager;
import com.android.app.manager.UrlDataManager;
import com.android.app.manager.UserInfoManager;
import com.android.app.ui.activity.HomeActivity;
import com.android.common.http.HttpController;
import com.android.common.http.TaskFactory;
import com.android.common.http.task.HttpAsyncTask;
import com.android.custom.MainApp;
import com.android.custom.MyManager;
import com.android.custom.http.BaseHttpHandler;
import com.android.custom.util.StringUtil;
import com.android.util.MapUtil;
import com.android.util.MyLog;
import com.android.util.ObjectFactory;
import com.android.util.UIUtils;
import com.android.util.Utils;
import com.jalravel.umsapp.aphone.appid113.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 进入企业action处理类
 * 
 * @ClassName: ActionEnterCorp
 * 
 */
public class ActionEnterCorp extends BaseAction {

	public ActionEnterCorp(String actionStr, Context context) {
		super(actionStr, context);
		System.out.println("======actionStr========"+actionStr);
	}

	/**
	 * Set in render from the matching corp entry; it keeps its previous value, null at first, when
	 * no entry matches.
	 */
	private String memberId; // 知会id
	private String corpId;

	private Map<String, String> downUser = ObjectFactory.newHashMap();

	@Override
	public void render() {
		Protocol.setGlobalContext(mContext);
		Map<String, String> member = new BasicProtocol(actionString).getParams();
		corpId = MapUtil.getString(member,
				"corpId");
		List<Map<String, String>> corps = MapUtil
				.getList(CorpManager.getInstance().getCorpInfo(),
						"corps");
		// Each match overwrites memberId, so with duplicate corpIds the last entry in the list
		// wins.
		for (Map<String, String> cp : corps) {
			if (corpId.equals(MapUtil.getString(cp,
					"corpId"))) {
				memberId = MapUtil.getString(cp,
						"memberId");
			}
		}
		
		showLoadingHandler.sendEmptyMessage(3);
		downUser.put("corpId", corpId);
		// memberId is kept for the success handler, while requestEnterCorp sends only corpId to
		// the server.
		downUser.put("memberId", memberId);

		requestEnterCorp(downUser);
	}

	private BaseHttpHandler enterCorpHandler = new BaseHttpHandler() {

		@Override
		protected void onMessageHandle(Message msg) {
			Map<String, String> entCorp = (Map<String, String>) msg.obj;
			// Only errcode "0" counts as success. On it, both local databases are wiped before the
			// new user and URL data are stored, so records from the previous company do not carry
			// over.
			String errMsg = MapUtil.getString(entCorp, "errcode");
			MyLog.d("WWW==enterCorp:" + entCorp);
			// 当进入企业返回结果为0时
			if ("0".equals(errMsg)) {
				// 清空我的库
				MyDataBase.getInstance(mContext).clearMyDataBase();
				// 清空通讯录库
				ContactsDB.getInstance(mContext)
						.clearContactDb();
				// loginDay gets today's date from StringUtil.getCurrentDate, and isLogin becomes
				// true.
				String callDay = StringUtil.getCurrentDate();// 获取本地当前时间
				MyManager.getMyPreference().write("loginDay", callDay);
				MyManager.getMyPreference().write("isLogin",
						true);
				Map<String,String> user = UserInfoManager.getInstance().getUserInfo();
				// The user map gets check, memberId and corpId before reSetUserInfo stores it.
				user.put("check", "true");
				user.put("memberId", memberId);
				user.put("corpId", corpId);
				UserInfoManager.getInstance().reSetUserInfo(mContext, user);
				
				String versionName = Utils.getVersionName(mContext);
				MyManager.getMyPreference().write("versionName",
						versionName);
				// The whole response map is handed to reSetUrlInfo as the new URL information.
				UrlDataManager.getInstance().reSetUrlInfo(mContext, (Map) entCorp);
				
				// 开始定位
				EventProcessor.getInstance(MainApp.getApp())
						.addAction("umsapp://action/start-locate",
								MainApp.getApp());
				showLoadingHandler.sendEmptyMessage(4);
				Protocol.clearFragmentTag();

				Intent intent = new Intent(mContext, HomeActivity.class);
				// NEW_TASK with CLEAR_TASK finishes every activity in the current task, so
				// HomeActivity starts with no back stack from the old company.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				mContext.startActivity(intent);

			} else {
				showLoadingHandler.sendEmptyMessage(4);
				UIUtils.showToast(
						mContext,
						mContext.getResources().getString(
								R.string.down_urldata_fail));
			}

		}

		@Override
		protected void onExceptionHandle(Message msg) {
			super.onExceptionHandle(msg);
			String ex = (String) msg.obj;
			showLoadingHandler.sendEmptyMessage(4);
			UIUtils.showToast(
					mContext,
					mContext.getResources().getString(
							R.string.down_urldata_fail));
		}

	};

	// 请求进入企业接口
	private void requestEnterCorp(Map<String, String> user) {
		// Posts message 4 after 20000 ms as a fallback, so the message the response handlers send
		// also arrives if no reply comes within 20 seconds.
		showLoadingHandler.sendEmptyMessageDelayed(4,
				20000);
		String url = MapUtil.getString(UrlData.getUrlData(),
				"api_0055");

		Map<String, String> entCorp = new HashMap<String, String>();
		entCorp.put("corpId",
				MapUtil.getString(user,
						"corpId"));
		HttpAsyncTask task = TaskFactory.createTask(enterCorpHandler, url,
				entCorp);
		HttpController.getInstance().execute(task);

	}

	// 进入公司后更新通讯录
	private void downContact() {
		Map<String, String> user = UserInfoManager.getInstance().getUserInfo();
		// 下载通讯录
		new ContactDownloadManager(user, downContactCallBack)
				.downloadContact();
	}

	private ContactDownloadManager.DownContactCallBack downContactCallBack = new ContactDownloadManager.DownContactCallBack() {

		@Override
		public void downSuccess() {
			showLoadingHandler.sendEmptyMessage(4);
			Protocol.clearFragmentTag();

			Intent intent = new Intent(mContext, HomeActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			mContext.startActivity(intent);

		}

		@Override
		public void downException(String ex) {
			showLoadingHandler.sendEmptyMessage(4);
			Protocol.clearFragmentTag();

			Intent intent = new Intent(mContext, HomeActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			mContext.startActivity(intent);

		}
	};

	private ThemeDownloadManager.DownThemeCallBack downCallBack = new ThemeDownloadManager.DownThemeCallBack() {

		@Override
		public void downSuccess() {
			dismissThemeDialog();
			Protocol.clearFragmentTag();

			Intent intent = new Intent(mContext, HomeActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			mContext.startActivity(intent);
		}

		@Override
		public void downException(String ex) {
			dismissThemeDialog();
			Protocol.clearFragmentTag();

			Intent intent = new Intent(mContext, HomeActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			mContext.startActivity(intent);
		}
	};


}
