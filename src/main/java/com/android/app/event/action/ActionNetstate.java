package com.android.app.event.action;

import android.content.Context;

import com.android.app.ui.activity.MyBaseActivity;
import com.android.custom.util.NetWorkUtils;

/**
 * 网络状态获取
 */

public class ActionNetstate extends BaseAction {

    public ActionNetstate(String actionstring, Context context, Object result) {
        super(actionstring, context);
    }

    @Override
    public void render() {
    	// The network type is sent back to the page under this protocol string.
    	final String protocolInfo = "umsapp://data/netstate";
        String apnType = NetWorkUtils.getAPNType(mContext);
        ((MyBaseActivity)mContext).requestTOJs(protocolInfo,apnType);
    }
}
