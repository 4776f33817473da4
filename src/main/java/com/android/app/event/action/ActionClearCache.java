/*
 * Clears cached data while a wait dialog is shown. render clears the async image cache, deletes
 * the current user's folder, then dismisses the dialog and shows a done toast, all in sequence.
 */
package com.android.app.event.action;

import android.content.Context;

import com.android.app.manager.UserInfoManager;
import com.android.custom.MyManager;
import com.android.custom.util.FileUtil;
import com.android.util.MapUtil;
import com.android.util.UIUtils;
import com.jalravel.umsapp.aphone.appid113.R;

import java.io.File;
import java.util.Map;

public class ActionClearCache extends BaseAction  {
	
	public ActionClearCache(String data, Context context) {
		super(data, context);
	}
	
	@Override
	public void render(){
		showWaitDialog(mContext.getResources().getString(R.string.clear_cache));
		MyManager.getAsyncImageManager().clearCache(1);
		Map<String, String> userInfo = UserInfoManager.getInstance().getUserInfo();
		String foldName = MapUtil.getString(userInfo, "corpId") +"_"+MapUtil.getString(userInfo, "memberId");
		// The folder name joins corpId and memberId, e.g. corpId "7" and memberId "42" give
		// CURRENT_PATH/Government/7_42/.
		String folderPath = FileUtil.CURRENT_PATH +"/Government/"+foldName+"/";
		FileUtil.deleteAllFiles(new File(folderPath));
		dismissLoadingDialog();
		UIUtils.showToast(mContext,mContext.getResources().getString(R.string.clear_cache_done));
	}
	
}
