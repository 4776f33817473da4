/*
 * Shows the workbench page, either inside the current home screen or by starting HomeActivity.
 */
package com.android.app.event.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.android.app.ui.activity.HomeActivity;
import com.android.app.ui.fragment.webview.MyWebViewFragment;
import com.android.framework.util.IntentUtil;
import com.android.util.ObjectFactory;
import com.jalravel.umsapp.aphone.appid113.R;

import java.util.Map;

/**
 * 工作台界面（webview）
 *
 * */
public class ViewWorkBench extends BaseView {

    public ViewWorkBench(String action, Context context) {
        super(action,context);
    }

    @Override
    public void render() {
    	fragmentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The branch is chosen by the context's toString. When it contains HomeActivity,
				// workbench.html is loaded into a MyWebViewFragment in the central container,
				// tagged by its url string.
				if(mContext.toString().contains("HomeActivity")){
					String js = "url="+getThemeUrlPath("workbench.html") ;
		            Fragment fragment= mFragmentHelper.findFragment(MyWebViewFragment.class);
		            Bundle bundle=new Bundle();
		            bundle.putString("url",addParms(viewString,js));
		            fragment.setArguments(bundle);
		            showView(fragment, R.id.f_center_content, js);
				}else{
					// From any other context, HomeActivity is started with menu_index 1 instead of
					// the page being loaded here.
					Map<String,String> data = ObjectFactory.newHashMap();
					data.put("menu_index", "1");
					IntentUtil.startActivity(mContext, HomeActivity.class, data);
				}
			}
    	});
    }
}
