/*
 * Sends the current user's info as data/load after copying the account value from user_count into
 * the mobile key, so the view shows the account where it reads mobile.
 */
package com.android.app.event.data;

import android.content.Context;
import android.util.Log;

import com.android.app.event.EventProcessor;
import com.android.app.manager.UserInfoManager;
import com.android.util.MapUtil;

import java.util.Map;

public class loginRequestData extends BaseData {

	public loginRequestData(String name, Object data, Context mContext){
		super(name, data, mContext);
	}
	
	@Override
	public void render() {
		
		Map<String,String> userMap = UserInfoManager.getInstance().getUserInfo();
		
		//用账号作为界面上显示的 mobile
		userMap.put("mobile", MapUtil.getString(userMap, "user_count"));
		
		Log.d("flaginfo","=====userMap======" + userMap);
		
		EventProcessor.getInstance(mContext)
			.addAction("umsapp://data/load", userMap, mContext);
	}
	
	
}
