/*
 * Toggles whether the contact named by the action's contactId parameter is a favourite. render
 * reads the current state from ContactsDB and calls contactCollect, which changes the mark locally
 * first and only then tells the server through FavoriteManager. Each outcome shows a toast, and
 * each local success also sets the "contactChangeFlag" preference.
 */
package com.android.app.event.action;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.android.app.db.ContactsDB;
import com.android.app.manager.FavoriteManager;
import com.android.custom.MyManager;
import com.android.util.MapUtil;
import com.android.util.UIUtils;
import com.jalravel.umsapp.aphone.appid113.R;

/**
 * 收藏人员的action处理类
 * 
 * @ClassName: ActionFavMember
 */
public class ActionFavMember extends BaseAction {

	public ActionFavMember(String actionStr, Context context) {
		super(actionStr, context);
	}

	private boolean contactIsCollect = false;
 
	private String contactId;

	private FavoriteManager favoriteManager;

	@Override
	public void render() {
		contactId = MapUtil.getString(protocolParam,
				"contactId");
		contactIsCollect = ContactsDB.getInstance(
				mContext).isCollect(contactId);
		
		// The manager is created on every render with a handler that does nothing beyond the
		// default, so server replies are not acted on here.
		favoriteManager = new FavoriteManager(mContext,favoriteHandler);
		contactCollect(contactIsCollect);
	}

	private Handler favoriteHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}

	};

	// 人员选择收藏
	private void contactCollect(boolean isCollect) {
		if (isCollect) {
			delCollect();
		} else {
			addCollect();
		}
	}

	// 收藏人员
	private void addCollect() {

		// A false result from setStart stops the flow: no server call and no flag change.
		if (ContactsDB
				.getInstance(mContext).setStart(contactId)) {
			String message = mContext.getResources().getString(
					R.string.collect_success);
			UIUtils.showToast(mContext, message);

			contactIsCollect = true;

			// 提交到服务器
			favoriteManager.addContact(
					FavoriteManager.CollectEnum.USER.getValue(), contactId);
			MyManager.getMyPreference().write("contactChangeFlag", true);
		} else {
			String message = mContext.getResources().getString(
					R.string.collect_fail);
			UIUtils.showToast(mContext, message);
		}

	}

	// 删除人员收藏
	private void delCollect() {
		// As with adding, a false result from unsetStart skips the server call and leaves
		// contactIsCollect true.
		if (ContactsDB
				.getInstance(mContext).unsetStart(contactId)) {
			String message = mContext.getResources().getString(
					R.string.cancel_collect_success);
			UIUtils.showToast(mContext, message);
			contactIsCollect = false;

			// 提交到服务器
			favoriteManager.deleteConllect(
					FavoriteManager.CollectEnum.USER.getValue(), contactId);
			MyManager.getMyPreference().write("contactChangeFlag", true);

		} else {
			String message = mContext.getResources().getString(
					R.string.cancel_collect_fail);
			UIUtils.showToast(mContext, message);
		}
	}

}
