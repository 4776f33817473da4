package com.android.app.event.view;

import android.content.Context;

import com.android.app.ui.activity.ForgetPasswordActivity;
import com.android.framework.util.IntentUtil;

/**
 * 忘记密码
 */
public class ViewForgetPwd extends BaseView {

    public ViewForgetPwd(String action, Context context) {
        super(action, context);
    }

    @Override
    public void render() {
        // The native screen runs the whole reset (SMS code, check, new password); no page action
        // submits the new password.
        IntentUtil.startActivity(mContext, ForgetPasswordActivity.class, null);
    }
}
