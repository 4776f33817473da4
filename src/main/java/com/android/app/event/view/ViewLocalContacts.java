package com.android.app.event.view;

import android.content.Context;

import com.android.app.ui.activity.LocalContactActivity;
import com.android.framework.util.IntentUtil;

/**
 * 手机通讯录
 */
public class ViewLocalContacts extends BaseView {

    public ViewLocalContacts(String action, Context context) {
        super(action, context);
    }

    @Override
    public void render() {
        IntentUtil.startActivity(mContext, LocalContactActivity.class, null);
    }
}
