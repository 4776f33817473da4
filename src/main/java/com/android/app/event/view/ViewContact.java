/*
 * Shows the contacts fragment in the central container on the UI thread, using the tagged showView
 * so it is cached under contentFragment and re-shown on later calls instead of added again.
 */
package com.android.app.event.view;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.android.app.ui.fragment.ContactsFragment;
import com.jalravel.umsapp.aphone.appid113.R;

/**
 * 通讯录
 *
 * */
public class ViewContact extends BaseView {

    public ViewContact(String action, Context context) {
        super(action, context);
    }

    @Override
    public void render() {
        fragmentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Fragment fragment= mFragmentHelper.findFragment(ContactsFragment.class);
                showView(fragment, R.id.f_center_content,"contentFragment");
            }
        });
    }
}
