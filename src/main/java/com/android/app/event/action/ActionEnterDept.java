/*
 * Opens the department screen of the contacts for the signed-in user. The user's memberId is read
 * from UserInfoManager, its department record is loaded from ContactsDB, and that map is passed as
 * extras to GroupDetailActivity.
 */
package com.android.app.event.action;

import android.content.Context;

import com.android.app.db.ContactsDB;
import com.android.app.manager.UserInfoManager;
import com.android.app.ui.activity.GroupDetailActivity;
import com.android.framework.util.IntentUtil;
import com.android.util.MapUtil;
import com.android.util.ObjectFactory;

import java.util.Map;

/**
 * 通讯录--部门的action处理类
 * 
 * @ClassName: ActionEnterDept
 * 
 */
public class ActionEnterDept extends BaseAction {

	private Map<String, String> deptMap = ObjectFactory.newHashMap();

	public ActionEnterDept(String actionStr, Context context) {
		super(actionStr, context);
	}

	@Override
	public void render() {
		Map<String, String> user = UserInfoManager.getInstance().getUserInfo();

		String memberId = MapUtil.getString(user,
				"memberId");
		// The initial empty map is replaced here by the database result.
		deptMap = ContactsDB.getInstance(mContext).selectDeptBymemberId(
				memberId);
		IntentUtil.startActivity(mContext, GroupDetailActivity.class, deptMap);
	}

}
