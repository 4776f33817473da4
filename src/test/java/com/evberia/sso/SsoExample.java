package com.evberia.sso;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.evberia.sso.been.Result;

/**
 * Example: the calling app's part of the SSO library. An app that the messenger launches with the
 * extras packageName, appid and code, and that names its own appid, appSecret and the platform's url
 * (ending in "/") as meta-data in its manifest, trades that code for an access token of the signed-in
 * user in its launch activity.
 */
public class SsoExample extends Activity {

    TextView status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        status = new TextView(this);
        setContentView(status);

        SSOSDKManager sso = SSOSDKManager.getInstance();
        // checks the launch extras against the manifest meta-data (and finishes this activity if they don't fit)
        sso.init(this);
        // posts the code to <url>usercenter/get_access_token
        sso.registerAccessStateListener(new SSOSDKManager.AccessStateListener() {
            @Override
            public void onComplete(Result result) {
                status.setText("access_token:" + result.getAccess_toeken());
            }

            @Override
            public void onError(int code, String msg) {
                status.setText("error " + code + ": " + msg);
            }
        });
    }

    @Override
    protected void onDestroy() {
        SSOSDKManager.getInstance().unRegisterAccessStateListener();
        super.onDestroy();
    }
}
