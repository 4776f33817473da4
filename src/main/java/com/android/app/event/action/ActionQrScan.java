/*
 * Starts QR code scanning on the hosting MyBaseActivity after storing the context in Protocol; a
 * context of any other type fails the cast.
 */
package com.android.app.event.action;

import android.content.Context;

import com.android.app.global.Protocol;
import com.android.app.ui.activity.MyBaseActivity;

public class ActionQrScan extends BaseAction {
    public ActionQrScan(String actionstring, Context context) {
        super(actionstring, context);
    }


    @Override
    public void render() {
        Protocol.setGlobalContext(mContext);
        ((MyBaseActivity)mContext).scanQRCode();
    }
}
