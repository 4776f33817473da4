package com.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.android.app.global.Protocol;
import com.android.app.manager.UserInfoManager;
import com.android.app.service.AlertService;
import com.android.app.ui.activity.AlertForceLogoutActivity;
import com.android.app.ui.activity.ForgetPasswordActivity;
import com.android.app.ui.activity.HomeActivity;
import com.android.app.ui.activity.InitActivity;
import com.android.app.ui.activity.MyBaseActivity;
import com.android.app.ui.activity.RegisterActivity;
import com.android.app.ui.activity.webview.MyWebViewActivity;
import com.android.app.ui.activity.webview.SelectCorporationActivity;
import com.android.app.ui.fragment.ContactsFragment;
import com.android.app.ui.fragment.MsgChatFragment;
import com.android.app.ui.fragment.RemindFragment;
import com.android.app.ui.fragment.webview.MyWebViewFragment;
import com.android.custom.MyManager;
import com.android.framework.util.IntentUtil;
import com.jalravel.umsapp.aphone.appid113.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @After
    public void settle() {
        Harness.settle();
    }

    // ------------------------------------------------------------------ jobs

    /** A signed-in user's next start goes past the login page to the home screen. */
    @Test
    public void startOfASignedInUserGoesHome() {
        Harness.login("13800000002", "bob12345");
        InitActivity init = Robolectric.buildActivity(InitActivity.class).setup().get();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertNotNull(Harness.follow(init, HomeActivity.class));
    }

    /** One company: the login enters it (api_0055) and lands on the home screen. */
    @Test
    public void userWithOneCompanyGoesHome() {
        HomeActivity home = Harness.login("13800000002", "bob12345");
        assertNotNull(home);
        Map<String, String> user = UserInfoManager.getInstance().getUserInfo();
        assertEquals("c100", user.get("corpId"));
        assertEquals("m1002", user.get("memberId"));
        assertEquals("true", user.get("check"));
    }

    /** The login page is filled from the stored account (data/login-request answers the page). */
    @Test
    public void loginPageIsPrefilled() {
        HomeActivity home = Harness.login("13800000002", "bob12345");
        home.receive("umsapp://view/login");
        MyWebViewActivity page = Harness.follow(home, MyWebViewActivity.class);
        String js = pageLoaded(page);
        assertTrue(js, js.startsWith("javascript:UmsApp.receive('umsapp://data/load'"));
        assertTrue(js, js.contains("\"mobile\":\"13800000002\""));
    }

    /** Several companies: the company list page shows them and the one chosen is entered. */
    @Test
    public void userWithSeveralCompaniesChoosesOne() {
        MyBaseActivity login = Harness.loginPage();
        login.receive("umsapp://action/login?mobile=13800000001&password=alice123");
        MyWebViewActivity list = Harness.follow(login, MyWebViewActivity.class);
        assertTrue(urlOf(list).contains("corp-list.html"));
        String js = pageLoaded(list);
        assertTrue(js, js.contains("\"corpId\":\"c100\"") && js.contains("\"corpId\":\"c200\""));

        list.receive("umsapp://action/enter-corp?corpId=c200");
        assertNotNull(Harness.follow(list, HomeActivity.class));
        Map<String, String> user = UserInfoManager.getInstance().getUserInfo();
        assertEquals("c200", user.get("corpId"));
        assertEquals("m2001", user.get("memberId"));
    }

    /** The native company screen shows the stored companies and enters the one chosen on its page. */
    @Test
    public void nativeCompanyScreen() {
        MyBaseActivity login = Harness.loginPage();
        login.receive("umsapp://action/login?mobile=13800000001&password=alice123");
        Harness.follow(login, MyWebViewActivity.class);
        Map<String, String> data = new HashMap<String, String>();
        data.put("enterdetail", "LoginActivity");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectCorporationActivity.class);
        IntentUtil.setData(intent, data);
        SelectCorporationActivity screen = Robolectric.buildActivity(SelectCorporationActivity.class, intent).setup().get();
        String js = pageLoaded(screen, R.id.webview);
        assertTrue(js, js.contains("\"corpId\":\"c100\"") && js.contains("\"corpId\":\"c200\""));

        screen.receive("umsapp://action/enter-corp?corpId=c100");
        assertNotNull(Harness.follow(screen, HomeActivity.class));
        assertEquals("m1001", UserInfoManager.getInstance().getUserInfo().get("memberId"));
    }

    /** Register on the pages (SMS code, check, password), then the login page is filled and the login works. */
    @Test
    public void registerOnThePages() {
        String mobile = "13800000004";
        MyBaseActivity login = Harness.loginPage();
        login.receive("umsapp://view/register");
        MyWebViewActivity register = Harness.follow(login, MyWebViewActivity.class);
        assertTrue(urlOf(register).contains("register.html"));
        register.receive("umsapp://action/request-sms-code?mobile=" + mobile);
        Harness.await("SMS code", () -> Harness.backend().smsCode(mobile) != null);
        register.receive("umsapp://action/verify-sms-code?mobile=" + mobile + "&verifyCode=" + Harness.backend().smsCode(mobile));
        MyWebViewActivity setPassword = Harness.follow(register, MyWebViewActivity.class);
        assertTrue(urlOf(setPassword).contains("set-password.html"));
        setPassword.receive("umsapp://action/register?password=frank123");
        MyWebViewActivity again = Harness.follow(setPassword, MyWebViewActivity.class);
        assertTrue(urlOf(again).contains("login.html"));
        assertTrue(pageLoaded(again).contains("\"mobile\":\"" + mobile + "\""));

        again.receive("umsapp://action/login?mobile=" + mobile + "&password=frank123");
        assertNotNull(Harness.follow(again, HomeActivity.class));
        assertEquals("c100", UserInfoManager.getInstance().getUserInfo().get("corpId"));
    }

    /** The native register screen (nothing starts it): code, check, password, then its result. */
    @Test
    public void registerNatively() {
        String mobile = "13900000002";
        Harness.loginPage();
        RegisterActivity screen = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(screen, R.id.userphone, mobile);
        screen.findViewById(R.id.get_sms_code).performClick();
        Harness.await("SMS code", () -> Harness.backend().smsCode(mobile) != null);
        type(screen, R.id.sms_code, Harness.backend().smsCode(mobile));
        screen.findViewById(R.id.next_step).performClick();
        Harness.await("password step", () -> screen.findViewById(R.id.set_password_layout).isShown());
        type(screen, R.id.input_password, "eve12345");
        screen.findViewById(R.id.next_step).performClick();
        Harness.await("register", screen::isFinishing);
        assertEquals(mobile, shadowOf(screen).getResultIntent().getStringExtra("mobile"));
    }

    /** Forgotten password: view/forgot-password opens the reset screen; the new password is accepted. */
    @Test
    public void forgottenPassword() {
        String mobile = "13900000003";
        MyBaseActivity login = Harness.loginPage();
        registerDirectly(mobile, "carol000");
        login.receive("umsapp://view/forgot-password");
        ForgetPasswordActivity screen = Harness.follow(login, ForgetPasswordActivity.class);
        type(screen, R.id.userphone, mobile);
        screen.findViewById(R.id.get_sms_code).performClick();
        Harness.await("SMS code", () -> Harness.backend().smsCode(mobile) != null);
        type(screen, R.id.sms_code, Harness.backend().smsCode(mobile));
        screen.findViewById(R.id.next_step).performClick();
        Harness.await("password step", () -> screen.findViewById(R.id.set_password_layout).isShown());
        type(screen, R.id.input_password, "carol999");
        screen.findViewById(R.id.next_step).performClick();
        Harness.await("reset", screen::isFinishing);

        login.receive("umsapp://action/login?mobile=" + mobile + "&password=carol999");
        Harness.await("toast", () -> ShadowToast.shownToastCount() == 2);
        assertEquals(login.getString(R.string.have_no_corp), ShadowToast.getTextOfLatestToast());
    }

    /** Each tab dispatches its view and its fragment shows in f_center_content; menu_index picks the tab. */
    @Test
    public void homeTabs() {
        HomeActivity home = Harness.login("13800000002", "bob12345");
        assertTab(MsgChatFragment.class);
        RadioGroup menu = (RadioGroup) home.findViewById(R.id.menu_buttom);
        menu.check(R.id.goto_remind);
        assertTab(RemindFragment.class);
        menu.check(R.id.work_title);
        assertTab(MyWebViewFragment.class);
        assertTrue(Protocol.currentFragment.contains("workbench.html"));
        menu.check(R.id.contact);
        assertTab(ContactsFragment.class);
        menu.check(R.id.user_head);
        assertTab(MyWebViewFragment.class);
        assertTrue(Protocol.currentFragment.contains("me.html"));

        Map<String, String> data = new HashMap<String, String>();
        data.put("menu_index", "2");
        Intent intent = new Intent(home, HomeActivity.class);
        IntentUtil.setData(intent, data);
        HomeActivity contacts = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        assertEquals(R.id.contact, ((RadioGroup) contacts.findViewById(R.id.menu_buttom)).getCheckedRadioButtonId());
        assertTab(ContactsFragment.class);
    }

    /** An answer with errcode 4011 (session ended) shows its errmsg and goes back to the login page. */
    @Test
    public void forcedLogoutOn4011() {
        HomeActivity home = Harness.login("13800000002", "bob12345");
        post("/api/0004", MyManager.getMyPreference().read("ACCESSTOKEN", ""), new HashMap<String, String>());
        home.receive("umsapp://data/me-request");
        MyWebViewActivity login = Harness.follow(home, MyWebViewActivity.class);
        assertTrue(urlOf(login).contains("login.html"));
        assertEquals("Your session has expired, please sign in again", ShadowToast.getTextOfLatestToast());
        assertEquals("false", UserInfoManager.getInstance().getUserInfo().get("check"));
    }

    /** The logged-out screen stops the alert service; its button signs the user out to the login page. */
    @Test
    public void loggedOutScreen() {
        Harness.login("13800000002", "bob12345");
        AlertForceLogoutActivity screen = Robolectric.buildActivity(AlertForceLogoutActivity.class).setup().get();
        Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
        assertEquals(AlertService.class.getName(), stopped.getComponent().getClassName());
        screen.findViewById(R.id.btn_logout).performClick();
        MyWebViewActivity login = Harness.follow(screen, MyWebViewActivity.class);
        assertTrue(urlOf(login).contains("login.html"));
        assertTrue(screen.isFinishing());
        assertEquals("false", UserInfoManager.getInstance().getUserInfo().get("check"));
    }

    /** The Me page's "Switch company" opens the company list; change-corp enters the other company. */
    @Test
    public void switchCompany() {
        HomeActivity home = Harness.login("13800000001", "alice123", "c100");

        home.receive("umsapp://view/corp-list");
        MyWebViewActivity again = Harness.follow(home, MyWebViewActivity.class);
        String js = pageLoaded(again);
        assertTrue(js, js.contains("\"corpId\":\"c200\""));
        again.receive("umsapp://action/change-corp?corpId=c200");
        assertNotNull(Harness.follow(again, HomeActivity.class));
        assertEquals("m2001", UserInfoManager.getInstance().getUserInfo().get("memberId"));
    }

    /** Log out from the Me page: the login page, check=false, and the next start stops at the login page. */
    @Test
    public void logout() {
        HomeActivity home = Harness.login("13800000002", "bob12345");
        home.receive("umsapp://action/logout");
        MyWebViewActivity login = Harness.follow(home, MyWebViewActivity.class);
        assertTrue(urlOf(login).contains("login.html"));
        assertTrue(home.isFinishing());
        assertEquals("false", UserInfoManager.getInstance().getUserInfo().get("check"));

        InitActivity init = Robolectric.buildActivity(InitActivity.class).setup().get();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertNotNull(Harness.follow(init, MyWebViewActivity.class));
    }

    // ------------------------------------------------------------------ rules and error paths

    /** A wrong password shows the stand-in's errmsg and the login page stays. */
    @Test
    public void wrongPasswordShowsTheErrorAndStays() {
        MyBaseActivity login = Harness.loginPage();
        login.receive("umsapp://action/login?mobile=13800000002&password=wrong");
        Harness.await("toast", () -> ShadowToast.getLatestToast() != null);
        assertEquals("Wrong account or password", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }

    /** An empty field: ActionLogin sends nothing (no request, no toast, no screen). */
    @Test
    public void emptyFieldSendsNothing() {
        MyBaseActivity login = Harness.loginPage();
        login.receive("umsapp://action/login?mobile=13800000002&password=");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(0, ShadowToast.shownToastCount());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** No company: a toast, and no company is entered. */
    @Test
    public void userWithNoCompanyIsTold() {
        MyBaseActivity login = Harness.loginPage();
        registerDirectly("13900000001", "nobody12");
        login.receive("umsapp://action/login?mobile=13900000001&password=nobody12");
        Harness.await("toast", () -> ShadowToast.getLatestToast() != null);
        assertEquals(login.getString(R.string.have_no_corp), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** Several companies, same user again: the company entered last time is entered without the list. */
    @Test
    public void sameUserReentersHisLastCompany() {
        HomeActivity home = Harness.login("13800000001", "alice123", "c200");
        home.receive("umsapp://action/logout");
        MyWebViewActivity again = Harness.follow(home, MyWebViewActivity.class);

        again.receive("umsapp://action/login?mobile=13800000001&password=alice123");
        assertNotNull(Harness.follow(again, HomeActivity.class));
        assertEquals("c200", UserInfoManager.getInstance().getUserInfo().get("corpId"));
    }

    /** Entering a company the user is not in: the stand-in refuses and a toast says so; no home screen. */
    @Test
    public void enteringAForeignCompanyFails() {
        HomeActivity home = Harness.login("13800000002", "bob12345");
        home.receive("umsapp://action/enter-corp?corpId=c200");
        Harness.await("toast", () -> ShadowToast.getLatestToast() != null);
        assertEquals(home.getString(R.string.down_urldata_fail), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals("c100", UserInfoManager.getInstance().getUserInfo().get("corpId"));
    }

    /** Register rules: a malformed mobile and a wrong code are refused with a toast; a short password too. */
    @Test
    public void registerRefusesBadInput() {
        MyBaseActivity login = Harness.loginPage();
        login.receive("umsapp://action/request-sms-code?mobile=2380000000");
        ShadowLooper.idleMainLooper();
        assertEquals(login.getString(R.string.input_right_phone), ShadowToast.getTextOfLatestToast());

        login.receive("umsapp://action/verify-sms-code?mobile=13800000009&verifyCode=000000");
        Harness.await("toast", () -> ShadowToast.shownToastCount() == 2);
        assertEquals("Wrong verification code", ShadowToast.getTextOfLatestToast());

        login.receive("umsapp://action/register?password=12345");
        ShadowLooper.idleMainLooper();
        assertEquals(login.getString(R.string.error_length_psw), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** action/get-auth-code has the stand-in send a code to "account". */
    @Test
    public void getAuthCodeSendsACode() {
        MyBaseActivity login = Harness.loginPage();
        login.receive("umsapp://action/get-auth-code?account=13800000007");
        Harness.await("SMS code", () -> Harness.backend().smsCode("13800000007") != null);
    }

    // ------------------------------------------------------------------ helpers

    private static String urlOf(Activity page) {
        return String.valueOf(IntentUtil.getData(page.getIntent()));
    }

    /** The page has loaded (as the WebView reports it); returns what the app sent to it. */
    private static String pageLoaded(Activity page) {
        return pageLoaded(page, R.id.webView);
    }

    private static String pageLoaded(Activity page, int webViewId) {
        WebView webView = (WebView) page.findViewById(webViewId);
        String before = shadowOf(webView).getLastLoadedUrl();
        shadowOf(webView).getWebViewClient().onPageFinished(webView, before);
        Harness.await("answer to the page", () -> {
            String url = shadowOf(webView).getLastLoadedUrl();
            return url.startsWith("javascript:") && !url.equals(before);
        });
        return shadowOf(webView).getLastLoadedUrl();
    }

    private static void assertTab(Class<? extends Fragment> type) {
        ShadowLooper.idleMainLooper();
        Fragment shown = Protocol.fragmentList.get(Protocol.currentFragment);
        assertEquals(type, shown.getClass());
        assertEquals(R.id.f_center_content, shown.getId());
        assertTrue(shown.isVisible());
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Registers an account at the stand-in directly (setup for tests that need one of their own). */
    private static void registerDirectly(String mobile, String password) {
        Map<String, String> p = new HashMap<String, String>();
        p.put("mobile", mobile);
        post("/api/0006", "", p);
        p.put("smsCode", Harness.backend().smsCode(mobile));
        p.put("password", password);
        String res = post("/api/0001", "", p);
        assertTrue(res, res.contains("\"errcode\":\"0\""));
    }

    private static String post(String path, String token, Map<String, String> params) {
        try {
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, String> e : params.entrySet()) {
                body.append(body.length() == 0 ? "" : "&").append(e.getKey()).append('=')
                        .append(URLEncoder.encode(e.getValue(), "UTF-8"));
            }
            HttpURLConnection c = (HttpURLConnection) new URL(Harness.backend().baseUrl() + path).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            c.setRequestProperty("ACCESSTOKEN", token);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            try (Scanner s = new Scanner(c.getInputStream(), "UTF-8")) {
                return s.useDelimiter("\\A").hasNext() ? s.next() : "";
            }
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
    }
}
