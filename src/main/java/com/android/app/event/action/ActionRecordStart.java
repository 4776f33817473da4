/*
 * Starts recording through the hosting MyBaseActivity after storing the context in Protocol; like
 * the other record actions, it needs a MyBaseActivity context.
 */
package com.android.app.event.action;

import android.content.Context;

import com.android.app.global.Protocol;
import com.android.app.ui.activity.MyBaseActivity;

public class ActionRecordStart extends BaseAction {
    public ActionRecordStart(String actionstring, Context context){
        super(actionstring,context);
    };
    @Override
    public void render() {
        Protocol.setGlobalContext(mContext);
        ((MyBaseActivity)mContext).startRecord();
    }
}
