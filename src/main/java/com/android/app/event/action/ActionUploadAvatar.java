/*
 * Puts the hosting activity into avatar-upload mode and then opens its image chooser, setting the
 * mode before the chooser appears.
 */
package com.android.app.event.action;

import android.content.Context;

import com.android.app.ui.activity.MyBaseActivity;

/**
 * 上传头像
 */
public class ActionUploadAvatar extends BaseAction {
	public ActionUploadAvatar(String actionString, Context context) {
		super(actionString, context);
	}

	@Override
	public void render() {
		((MyBaseActivity)mContext).setUploadAvatar();
		((MyBaseActivity)mContext).chooseImage();
	}
}
