/*
 * Starts CheckUpgradeActivity with no data map; the action string and its parameters are not used.
 */
package com.android.app.event.view;

import android.content.Context;

import com.android.app.ui.activity.CheckUpgradeActivity;
import com.android.framework.util.IntentUtil;

public class ViewVersion extends BaseView {

    public ViewVersion(String action, Context context) {
        super(action, context);
    }

    @Override
    public void render() {
        IntentUtil.startActivity(mContext, CheckUpgradeActivity.class,null);
    }

}
