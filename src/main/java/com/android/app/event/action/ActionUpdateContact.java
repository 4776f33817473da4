/*
 * Re-downloads the address book for the logged-in user while a wait dialog is shown, and closes
 * the dialog when the download succeeds or fails.
 */
package com.android.app.event.action;

import android.content.Context;

import com.android.app.manager.ContactDownloadManager;
import com.android.app.manager.UserInfoManager;
import com.jalravel.umsapp.aphone.appid113.R;

import java.util.Map;

/**
 * 更新通讯录
 */

public class ActionUpdateContact extends BaseAction{
	public ActionUpdateContact(String actionString, Context context) {
		super(actionString, context);
	}

	@Override
	public void render() {
		downContact();
	}
	
	private void downContact() {
		showWaitDialog(mContext.getResources().getString(R.string.is_update_contact));
		Map<String, String> userData = UserInfoManager.getInstance().getUserInfo();
		// The user info map gives the download manager the account data it works from, and results
		// come back only through downCallBack.
		ContactDownloadManager manager = new ContactDownloadManager(userData, downCallBack);
		manager.downloadContact();
	}
	
	private ContactDownloadManager.DownContactCallBack downCallBack = new ContactDownloadManager.DownContactCallBack() {

		@Override
		public void downSuccess() {
			dismissLoadingDialog();
		}

		// The failure reason is not shown; the dialog simply closes.
		@Override
		public void downException(String reason) {
			dismissLoadingDialog();
		}
	};
}
