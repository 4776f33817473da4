/*
 * Shows the personal center page, me.html, in a MyWebViewFragment inside the central container, on
 * the UI thread.
 */
package com.android.app.event.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.android.app.ui.fragment.webview.MyWebViewFragment;
import com.jalravel.umsapp.aphone.appid113.R;

/**
 * 个人中心界面（webview）
 *
 * */
public class ViewMe extends BaseView {

    public ViewMe(String action, Context context) {
        super(action,context);
    }

    @Override
    public void render() {
    	fragmentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				String js = "url="+ getThemeUrlPath("me.html") ;
				Fragment fragment= mFragmentHelper.findFragment(MyWebViewFragment.class);
				Bundle bundle=new Bundle();
				bundle.putString("url",addParms(viewString,js));
				fragment.setArguments(bundle);
				// The url=... string doubles as the cache tag, so repeat calls with the same theme
				// path re-show the fragment cached under it.
				showView(fragment, R.id.f_center_content, js);
			}
    	});
    }
}
