/*
 * Starts image selection on the hosting MyBaseActivity after storing the context in Protocol; a
 * context of any other type fails the cast.
 */
package com.android.app.event.action;

import android.content.Context;

import com.android.app.global.Protocol;
import com.android.app.ui.activity.MyBaseActivity;

public class ActionPhotoSelect extends BaseAction {

    public ActionPhotoSelect(String actionstring, Context context) {
        super(actionstring, context);
    }

    @Override
    public void render() {
        Protocol.setGlobalContext(mContext);
        ((MyBaseActivity)mContext).chooseImage();
    }
    
}
