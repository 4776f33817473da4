/*
 * Puts the hosting activity into file-upload mode and then opens its file chooser, setting the
 * mode before the chooser appears.
 */
package com.android.app.event.action;

import android.content.Context;

import com.android.app.ui.activity.MyBaseActivity;

/**
 * 上传文件
 */
public class ActionUploadFile extends BaseAction {
	public ActionUploadFile(String actionString, Context context) {
		super(actionString, context);
	}

	@Override
	public void render() {
		((MyBaseActivity)mContext).setUploadFile();
		((MyBaseActivity)mContext).chooseFile();
	}
}
