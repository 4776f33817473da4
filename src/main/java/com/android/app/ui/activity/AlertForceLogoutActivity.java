package com.android.app.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.alibaba.fastjson.JSONObject;
import com.android.app.event.EventProcessor;
import com.android.app.manager.UserInfoManager;
import com.android.app.service.AlertService;
import com.android.app.service.XmppConnectService;
import com.android.util.ActivityStack;
import com.android.util.MapUtil;
import com.jalravel.umsapp.aphone.appid113.R;

import java.util.Map;
import java.util.Set;

public class AlertForceLogoutActivity extends MyBaseActivity {

	private Context mContext;
	private Button btnLogout;

	@Override
	public void initView(View view, Bundle savedInstanceState) {
		mContext = this;

		btnLogout = (Button) view.findViewById(R.id.btn_logout);
		btnLogout.setOnClickListener(onClickListener);

		// Both services are stopped as soon as the view is built, before the user presses
		// anything.
		Intent alertService = new Intent(mContext, AlertService.class);
		stopService(alertService);
		stopService(new Intent(mContext, XmppConnectService.class));
	}

	@Override
	public void initData(Bundle savedInstanceState) {

	}
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Copies user info with "check" forced to "false" and stores it, so the next start
			// goes to the login page.
			JSONObject userJson = new JSONObject();
			Map<String, String> userInfo = UserInfoManager.getInstance().getUserInfo();
			Set<String> keySet = userInfo.keySet();
			for (String key : keySet) {
				if ("check".equals(key)) {
					userJson.put(key, "false");
				} else {
					userJson.put(key, MapUtil.getString(userInfo, key));
				}
			}
			UserInfoManager.getInstance().reSetUserInfo(mContext, userJson.toJSONString());
			// Tracked activities are finished before the login action is dispatched, so the login
			// page opens after they are gone.
			ActivityStack.getInstance().finishAll();
			EventProcessor.getInstance(mContext)
				.addAction("umsapp://view/login", mContext);
			finish();
		}
	};

	/**
	 *  菜单、返回键响应
	 *
	 */
	@Override
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		// Returning false without calling super skips Activity's default key handling, so back and
		// menu presses do nothing on this screen.
		return false;
	}

	@Override
	public int getRootViewId() {
		return R.layout.p_force_logout;
	}

}
