/*
 * Shows the action inside a MyWebViewFragment in the central container on the UI thread, instead
 * of opening a new activity.
 */
package com.android.app.event.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.android.app.ui.fragment.webview.MyWebViewFragment;
import com.jalravel.umsapp.aphone.appid113.R;

/**
 * 直接跳转到Fragment界面上
 *
 * */
public class ViewWebViewFragment extends BaseView {

    public ViewWebViewFragment(String action, Context context){
        super(action ,context);
    }

    public ViewWebViewFragment(String action, Object data,Context context){
        super(action , data,context);
    }

    @Override
    public void render() {
        fragmentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Fragment fragment= mFragmentHelper.findFragment(MyWebViewFragment.class);
                Bundle bundle=new Bundle();
                // The raw action string serves both as the fragment's url argument and as its
                // cache tag. Each distinct action therefore gets its own cached entry, and a
                // repeated action re-shows that entry.
                bundle.putString("url",viewString);
                fragment.setArguments(bundle);
                showView(fragment, R.id.f_center_content, viewString);
            }
        });
    }
}
