/*
 * Loads the reminder list page, remind-list.html, into a RemindFragment in the central container,
 * passing the url as a fragment argument.
 */
package com.android.app.event.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.android.app.ui.fragment.RemindFragment;
import com.jalravel.umsapp.aphone.appid113.R;

/**
 * 提醒列表界面（原生）
 *
 * */
public class ViewRemind extends BaseView {

    public ViewRemind(String action, Context context) {
        super(action, context);
    }

    @Override
    public void render() {
        String js = "url="+getThemeUrlPath("remind-list.html") ;
        // This runs directly on the calling thread, with no runOnUiThread; the url=... string also
        // serves as the cache tag in showView.
        Fragment fragment = mFragmentHelper.findFragment(RemindFragment.class);
        Bundle bundle=new Bundle();
        bundle.putString("url",addParms(viewString,js));
        fragment.setArguments(bundle);
        showView(fragment, R.id.f_center_content, js);
    }
}
