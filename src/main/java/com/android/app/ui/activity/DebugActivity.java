package com.android.app.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.android.app.event.BasicProtocol;
import com.android.app.ui.activity.webview.MyWebViewActivity;
import com.android.framework.util.IntentUtil;
import com.android.util.ObjectFactory;
import com.jalravel.umsapp.aphone.appid113.R;

import java.util.HashMap;
import java.util.Map;

public class DebugActivity extends MyBaseActivity {

    private Context mContext;
    private EditText urlText;
    @Override
    public void initView(View rootView, Bundle savedInstanceState) {
        mContext = this;
        // Looked up on the activity rather than on rootView, unlike the button below.
        urlText = (EditText) findViewById(R.id.url);
        rootView.findViewById(R.id.goto_webview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at click time, so whatever is in the field when the button is pressed is
                // what gets opened.
                String url = urlText.getText().toString();
                Map<String, String> map = new HashMap<String, String>();
                map.put("url", url);
                Map<String, String> intentMap = ObjectFactory.<String, String>newHashMap();
                // The typed URL ends up nested as a parameter inside the app's own webview URI,
                // not passed straight through.
                intentMap.put("url", "umsapp://view/webview" + BasicProtocol.mapToProtocol(map));
                IntentUtil.startActivity(mContext, MyWebViewActivity.class, intentMap);
            }
        });
    }

    @Override
    public void initData(Bundle savedInstanceState) {
    }

    @Override
    public int getRootViewId() {
        return R.layout.p_debug;
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {

            default:
                break;
            }
        }
    };
}
