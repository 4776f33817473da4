package com.android.app.event.action;

import android.content.Context;

import com.android.app.manager.UserInfoManager;
import com.android.app.ui.activity.MyBaseActivity;
import com.android.custom.util.FileUtil;
import com.android.util.MapUtil;
import com.android.util.MyLog;
import com.android.util.ObjectFactory;

import java.util.List;
import java.util.Map;

/**
 * 获取用户文件夹路径下包括子目录的文件路径
 * 
 */
public class ActionFileList extends BaseAction {
    Map<String, Object> fileListData = ObjectFactory.newHashMap();
    List<String> fileList = ObjectFactory.newArrayList();
	private String folderPath;
	public ActionFileList(String actionStr,Context context, Object param) {  
		super(actionStr, context);
		
		String userId = MapUtil.getString(UserInfoManager.getInstance().getUserInfo(), "userId");
		// Built with the same expression as the download folder in ActionDownloadFile, so the list
		// covers files fetched there.
		folderPath =  FileUtil.CURRENT_PATH + "/"+ userId + "/Roc/";
		MyLog.d("WWW==folderPath:"+folderPath);
	}

	@Override
	public void render() {
		 FileUtil.getFiles(folderPath, fileList);
		 fileListData.put("file-list", fileList);
		 MyLog.d("WWW==folderPath list:"+fileListData);
		((MyBaseActivity)mContext).requestTOJs(
				"umsapp://data/file-list", fileListData);
	}

}
