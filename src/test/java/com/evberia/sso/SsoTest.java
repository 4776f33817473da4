package com.evberia.sso;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.android.app.Harness;
import com.android.custom.MyManager;
import com.evberia.sso.core.http.CookieHandlerPatch;
import com.evberia.sso.core.http.CookieManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URI;
import java.util.Collections;

/** The SSO library in a calling app (SsoExample) against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SsoTest {

    /** The calling app's manifest meta-data: its app id and secret, and the platform's address. */
    private static void callingAppMetaData() {
        Application app = RuntimeEnvironment.getApplication();
        Bundle meta = new Bundle();
        meta.putString("appid", "app-3001");
        meta.putString("appSecret", "secret-3001");
        meta.putString("url", Harness.backend().baseUrl() + "/");
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
    }

    /** The messenger launches the calling app with a code. */
    private static SsoExample launch(String code) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, SsoExample.class)
                .putExtra("packageName", app.getPackageName())
                .putExtra("appid", "app-3001")
                .putExtra("code", code);
        return Robolectric.buildActivity(SsoExample.class, intent).setup().get();
    }

    private static String status(SsoExample example) {
        return example.status.getText().toString();
    }

    @Test
    public void launchCodeIsTradedForAnAccessToken() {
        Harness.login("13800000002", "bob12345");
        String code = MyManager.getMyPreference().read("ACCESSTOKEN", "");
        callingAppMetaData();
        SsoExample example = launch(code);
        Harness.await("the access token", () -> status(example).startsWith("access_token:"));
        String token = status(example).substring("access_token:".length());
        assertFalse(token.isEmpty());
        assertNotEquals(code, token);
    }

    @Test
    public void refusedCodeReachesOnError() {
        callingAppMetaData();
        SsoExample example = launch("no-such-code");
        Harness.await("the refusal", () -> status(example).startsWith("error "));
        assertEquals("error 401: Unknown or expired code", status(example));
    }

    @Test
    public void aCookieSetAgainFromAnotherPathReplacesTheOldOne() throws Exception {
        CookieManager.getInstance().clear();
        CookieHandlerPatch.storeCookieIfNecessary(new URI("http://sso.example.com/usercenter/login"),
                Collections.singletonMap("Set-Cookie", Collections.singletonList("sid=old; Path=/")));
        CookieHandlerPatch.storeCookieIfNecessary(new URI("http://sso.example.com/usercenter/refresh"),
                Collections.singletonMap("Set-Cookie", Collections.singletonList("sid=new; Path=/")));
        assertEquals(Collections.singletonList("sid=new"), CookieHandlerPatch.restoreCookieIfNecessary(
                new URI("http://sso.example.com/usercenter/get_access_token"), null).get("Cookie"));
    }
}
