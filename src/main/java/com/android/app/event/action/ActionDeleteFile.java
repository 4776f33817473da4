package com.android.app.event.action;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.android.app.manager.UserInfoManager;
import com.android.app.ui.activity.MyBaseActivity;
import com.android.custom.util.FileUtil;
import com.android.util.MapUtil;
import com.android.util.ObjectFactory;
import com.jalravel.umsapp.aphone.appid113.R;

import java.io.File;
import java.io.IOException;
import java.util.Map;

public class ActionDeleteFile extends BaseAction {
	
	private Map<String , String> fileDetail = ObjectFactory.newHashMap();
	private String fileName;
	private String folderPath ;
	
	public ActionDeleteFile(String actionString, Context context, Object fileInfo) {
		super(actionString, context);
		fileDetail = JSON.parseObject(fileInfo.toString(), Map.class);
		fileName = MapUtil.getString(fileDetail, "name");
		Map<String, String> userInfo = UserInfoManager.getInstance().getUserInfo();
		String corpId = MapUtil.getString(userInfo, "userId");
		// The folder is LOCAL_PATH/<userId>/Roc/, with userId read from the saved user info.
		folderPath = FileUtil.LOCAL_PATH+"/"+corpId+"/Roc/";
	}
	
	/**
	 * 渲染
	 */
	@Override
	public void render() {
		File file = new File(folderPath, fileName);
		// Canonical paths resolve ".." segments, so a name like "../x.txt" resolves outside the
		// folder and is reported as a failure instead of being deleted.
		if(isInsideFolder(file) && file.exists()) {
			file.delete();
			((MyBaseActivity)mContext).requestTOJs("umsapp://data/file-delete", errMsg);
		}else {
			errMsgFail.put("errmsg", mContext.getResources().getString(R.string.file_delete_fail));
			((MyBaseActivity)mContext).requestTOJs("umsapp://data/file-delete", errMsgFail);
		}
		
	}
	
	private boolean isInsideFolder(File file) {
		try {
			// The added separator stops a sibling path such as .../Roc2/x from matching the prefix
			// .../Roc.
			String base = new File(folderPath).getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}
	
	

}
