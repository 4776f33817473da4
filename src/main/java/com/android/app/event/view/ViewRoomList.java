/*
 * Shows the chat room list page, room-list.html, in a MsgChatFragment in the central container,
 * with the url passed as the fragment's url argument.
 */
package com.android.app.event.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.android.app.manager.UserInfoManager;
import com.android.app.ui.fragment.MsgChatFragment;
import com.jalravel.umsapp.aphone.appid113.R;

/**
 * 聊天室列表
 *
 * */
public class ViewRoomList extends BaseView {

    public ViewRoomList(String action, Context context) {
        super(action ,context);
    }

    @Override
    public void render() {
        UserInfoManager.getInstance().getUserInfo();
        String js = "url="+getThemeUrlPath("room-list.html") ;
        Fragment fragment = mFragmentHelper.findFragment(MsgChatFragment.class);
        Bundle bundle=new Bundle();
        bundle.putString("url",addParms(viewString,js));
        fragment.setArguments(bundle);
        // The url=... string is the cache tag, so the list fragment is added once and afterwards
        // only shown or hidden by showView.
        showView(fragment, R.id.f_center_content, js);
    }
}
