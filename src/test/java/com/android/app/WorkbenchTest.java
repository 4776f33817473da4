package com.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.app.db.MyDataBase;
import com.android.app.global.Protocol;
import com.android.app.ui.activity.CheckUpgradeActivity;
import com.android.app.ui.activity.DebugActivity;
import com.android.app.ui.activity.FileDownLoadActivity;
import com.android.app.ui.activity.HomeActivity;
import com.android.app.ui.activity.WorkbenchMoreItem;
import com.android.app.ui.activity.webview.MyWebViewActivity;
import com.android.app.ui.fragment.WorkbenchListGridlayoutFragment;
import com.android.app.ui.fragment.dialog.DetailWebviewDialog;
import com.android.custom.MyManager;
import com.android.custom.util.FileUtil;
import com.jalravel.umsapp.aphone.appid113.R;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/** Workbench and the web container, from Bob's home screen, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WorkbenchTest.LoadsWebView.class)
public class WorkbenchTest {

    @After
    public void settle() {
        Harness.settle();
    }

    /** The web view as the host sees it: each URL it is told to load (pages and the app's javascript: answers). */
    @Implements(WebView.class)
    public static class LoadsWebView extends ShadowWebView {
        final List<String> urls = new ArrayList<String>();

        @Implementation
        @Override
        protected void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
            urls.add(url);
            super.loadUrl(url, additionalHttpHeaders);
        }
    }

    private HomeActivity home;
    private String base;

    @Before
    public void signIn() {
        home = Harness.login("13800000002", "bob12345");
        base = Harness.backend().baseUrl();
    }

    // ------------------------------------------------------------------ helpers

    private static List<String> loads(WebView v) {
        return ((LoadsWebView) Shadow.extract(v)).urls;
    }

    /** The last answer the app gave the page under name (javascript:UmsApp.receive('name', ...)), or null. */
    private static String answer(WebView v, String name) {
        List<String> urls = loads(v);
        for (int i = urls.size() - 1; i >= 0; i--) {
            if (urls.get(i).startsWith("javascript:UmsApp.receive('" + name + "'")) {
                return urls.get(i);
            }
        }
        return null;
    }

    private static String awaitAnswer(WebView v, String name, String containing) {
        Harness.await(name + " with " + containing, () -> {
            String a = answer(v, name);
            return a != null && a.contains(containing);
        });
        return answer(v, name);
    }

    private static String enc(String s) {
        try {
            return URLEncoder.encode(s, "utf-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    private static WebView webView(Activity page) {
        return (WebView) page.findViewById(R.id.webView);
    }

    private static View find(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The view that takes the tap on the text (the text itself or the item around it). */
    private static View tappable(View text) {
        View v = text;
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** The page the tab shows (the fragment of Protocol.currentFragment). */
    private Fragment tab() {
        return Protocol.fragmentList.get(Protocol.currentFragment);
    }

    private WebView workbenchTab() {
        home.findViewById(R.id.work_title).performClick();
        Harness.await("the workbench tab", () -> "workbench".equals(Protocol.currentTarget) && tab().getView() != null);
        return (WebView) tab().getView().findViewById(R.id.webview);
    }

    /** A workbench item as the workbench page's button opens it. */
    private MyWebViewActivity openItem(String businessId, String name) {
        home.receive("umsapp://view/webview?url=" + enc(base + "/page/" + businessId) + "&name=" + enc(name));
        return Harness.follow(home, MyWebViewActivity.class);
    }

    private static void setNetwork(int type, boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    // ------------------------------------------------------------------ the jobs

    @Test
    public void workbenchTabShowsTheItemsAndTheBadge() {
        WebView tab = workbenchTab();
        assertTrue(loads(tab).contains("file:///android_asset/theme/html/workbench.html"));
        String data = awaitAnswer(tab, "umsapp://data/workbench", "bizGroups");
        assertTrue(data, data.contains("\"Attendance\"") && data.contains(base + "/page/b101") && data.contains("\"Expenses\""));
        TextView badge = (TextView) home.findViewById(R.id.work_item_unread);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("1", badge.getText().toString());

        // shown again, the tab first gets the reply kept from the last time
        home.findViewById(R.id.msg_chat).performClick();
        ShadowLooper.idleMainLooper();
        loads(tab).clear();
        home.findViewById(R.id.work_title).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(loads(tab).get(0), loads(tab).get(0).startsWith("javascript:UmsApp.receive('umsapp://data/workbench', {"));
        assertTrue(loads(tab).get(0).contains("\"Attendance\""));
    }

    @Test
    public void nativeGridOpensItemsAndTheMoreScreenAddsOne() {
        WorkbenchListGridlayoutFragment grid = new WorkbenchListGridlayoutFragment();
        home.getSupportFragmentManager().beginTransaction().add(R.id.f_center_content, grid).commit();
        home.getSupportFragmentManager().executePendingTransactions();
        ListView list = (ListView) grid.getView().findViewById(R.id.workbench_list);
        Harness.await("the grid", () -> list.getAdapter() != null
                && ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == 2);
        ListAdapter groups = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        View office = groups.getView(1, null, list);
        assertNull("items under More are not on the grid", find(office, "Expenses"));
        tappable(find(office, "Attendance")).performClick();
        MyWebViewActivity page = Harness.follow(home, MyWebViewActivity.class);
        assertEquals(base + "/page/b101", shadowOf(webView(page)).getLastLoadedUrl());

        grid.getView().findViewById(R.id.add_work_item).performClick();
        WorkbenchMoreItem more = Harness.follow(home, WorkbenchMoreItem.class);
        ListView moreList = (ListView) more.findViewById(R.id.workbench_morelist);
        Harness.await("the more list", () -> moreList.getAdapter() != null && moreList.getAdapter().getCount() == 1);
        View tools = moreList.getAdapter().getView(0, null, moreList);
        View expenses = tappable(find(tools, "Expenses"));
        expenses.performLongClick();
        View add = expenses.findViewById(R.id.add_item);
        assertEquals(View.VISIBLE, add.getVisibility());
        add.performClick();
        assertEquals("Expenses added", ShadowToast.getTextOfLatestToast());
        assertEquals("Y", MyDataBase.getInstance(more).queryWorkItem("b103").get("status"));
    }

    @Test
    public void businessPageOpensWithTheAppHeaders() {
        MyWebViewActivity page = openItem("b101", "Attendance");
        WebView wv = webView(page);
        assertEquals(base + "/page/b101", shadowOf(wv).getLastLoadedUrl());
        Map<String, String> headers = shadowOf(wv).getLastAdditionalHttpHeaders();
        String token = MyManager.getMyPreference().read("ACCESSTOKEN", "");
        assertFalse(token.isEmpty());
        assertEquals(token, headers.get("ACCESSTOKEN"));
        assertEquals("113", headers.get("X-APP-ID"));
        assertEquals("Attendance", ((TextView) page.findViewById(R.id.workbench_detail_title)).getText().toString());
    }

    @Test
    public void businessPageInATabWithoutTheBottomMenu() {
        home.receive("umsapp://view/webview?from=home&noFooter=true&title=Approvals&url=" + enc(base + "/page/b102"));
        Harness.await("the page tab", () -> "webview".equals(Protocol.currentTarget) && tab().getView() != null);
        WebView wv = (WebView) tab().getView().findViewById(R.id.webview);
        assertEquals(base + "/page/b102", loads(wv).get(0));
        assertEquals("Approvals", ((TextView) tab().getView().findViewById(R.id.workbench_detail_title)).getText().toString());
        assertEquals(View.GONE, home.findViewById(R.id.buttom_container).getVisibility());
    }

    @Test
    public void offlineOpeningWarns() {
        setNetwork(-1, false);
        openItem("b101", "Attendance");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("The network is not available", shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void bridgeAnswersUnderBothNamesAndAllForms() {
        MyWebViewActivity page = openItem("b101", "Attendance");
        WebView wv = webView(page);
        assertTrue(shadowOf(wv).getJavascriptInterface("wx") == page && shadowOf(wv).getJavascriptInterface("__android") == page);
        // a data target the app has no handler for comes back to the page as it was sent
        page.receive("umsapp://data/ping?n=1");
        assertEquals("javascript:UmsApp.receive('umsapp://data/ping?n=1', {\"n\":\"1\"})",
                awaitAnswer(wv, "umsapp://data/ping?n=1", "n"));
        page.receive("umsapp://data/ping", "it's");
        assertEquals("javascript:UmsApp.receive('umsapp://data/ping', 'it\\'s')", awaitAnswer(wv, "umsapp://data/ping", "it"));
        page.receive("umsapp://view/webview?url=" + enc(base + "/page/b102") + "&title=Approvals", "", null);
        assertEquals(base + "/page/b102", shadowOf(webView(Harness.follow(page, MyWebViewActivity.class))).getLastLoadedUrl());
    }

    @Test
    public void pageGetsItsStartData() {
        MyWebViewActivity page = openItem("b101", "Attendance");
        WebView wv = webView(page);
        shadowOf(wv).getWebViewClient().onPageFinished(wv, base + "/page/b101");
        String start = awaitAnswer(wv, "umsapp://data/webview-request", "Attendance");
        assertTrue(start, start.contains("\"url\":\"" + base + "/page/b101\""));
    }

    @Test
    public void pageSetsTheTitleBarMenu() {
        MyWebViewActivity page = openItem("b101", "Attendance");
        WebView wv = webView(page);
        page.receive("umsapp://action/view-settings", "{\"style\":{\"header\":{\"optBtn\":{\"text\":\"More\","
                + "\"actionBtns\":[{\"text\":\"Records\",\"action\":\"records\"},{\"text\":\"Help\",\"action\":\"help\"}]}}}}");
        Harness.await("the menu button", () -> page.findViewById(R.id.pop_btn_text).getVisibility() == View.VISIBLE);
        TextView button = (TextView) page.findViewById(R.id.pop_btn_text);
        assertEquals("More", button.getText().toString());
        button.performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        tappable(find(menu.getContentView(), "Records")).performClick();
        assertEquals("javascript:UmsApp.receive('records', '')", shadowOf(wv).getLastLoadedUrl());
        assertFalse(menu.isShowing());

        page.receive("umsapp://action/view-settings", "{\"style\":{\"header\":{\"hide\":true}}}");
        Harness.await("the title bar hidden", () -> page.findViewById(R.id.top_layout).getVisibility() == View.GONE);
    }

    @Test
    public void pageInATabSetsTheTitleBarMenu() {
        WebView tab = workbenchTab();
        awaitAnswer(tab, "umsapp://data/workbench", "bizGroups");
        home.receive("umsapp://action/view-settings", "{\"style\":{\"header\":{\"optBtn\":{\"text\":\"Edit\",\"action\":\"edit\"}}}}");
        TextView button = (TextView) tab().getView().findViewById(R.id.pop_btn_text);
        Harness.await("the tab's button", () -> button.getVisibility() == View.VISIBLE);
        assertEquals("Edit", button.getText().toString());
        button.performClick();
        assertEquals("javascript:UmsApp.receive('edit', '')", shadowOf(tab).getLastLoadedUrl());
    }

    @Test
    public void refreshAndCopyTheLink() {
        MyWebViewActivity page = openItem("b101", "Attendance");
        WebView wv = webView(page);
        loads(wv).clear();
        page.findViewById(R.id.title_more).performClick();
        ShadowLooper.idleMainLooper();
        DetailWebviewDialog sheet = (DetailWebviewDialog) page.getSupportFragmentManager()
                .findFragmentByTag(DetailWebviewDialog.class.getName());
        sheet.getDialog().findViewById(R.id.btn_browser_refresh).performClick();
        assertEquals(base + "/page/b101", loads(wv).get(0));
        assertNotNull(shadowOf(wv).getLastAdditionalHttpHeaders().get("ACCESSTOKEN"));

        page.findViewById(R.id.title_more).performClick();
        ShadowLooper.idleMainLooper();
        sheet.getDialog().findViewById(R.id.btn_browser_link).performClick();
        ClipboardManager clip = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(base + "/page/b101", clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Link copied", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refreshAndCopyTheLinkInATab() {
        WebView tab = workbenchTab();
        Harness.await("the workbench data", () -> answer(tab, "umsapp://data/workbench") != null);
        Harness.settle();
        loads(tab).clear();
        tab().getView().findViewById(R.id.title_right).performClick();
        ShadowLooper.idleMainLooper();
        DetailWebviewDialog sheet = (DetailWebviewDialog) home.getSupportFragmentManager()
                .findFragmentByTag(DetailWebviewDialog.class.getName());
        sheet.getDialog().findViewById(R.id.btn_browser_refresh).performClick();
        assertEquals("file:///android_asset/theme/html/workbench.html", loads(tab).get(0));
        tab().getView().findViewById(R.id.title_right).performClick();
        ShadowLooper.idleMainLooper();
        sheet.getDialog().findViewById(R.id.btn_browser_link).performClick();
        ClipboardManager clip = (ClipboardManager) home.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("file:///android_asset/theme/html/workbench.html", clip.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void errorPageAndRetry() {
        MyWebViewActivity page = openItem("b101", "Attendance");
        WebView wv = webView(page);
        String failing = base + "/page/b101?down";
        shadowOf(wv).getWebViewClient().onReceivedError(wv, -2, "net::ERR_CONNECTION_REFUSED", failing);
        assertEquals("file:///android_asset/web_delay.html", shadowOf(wv).getLastLoadedUrl());
        assertEquals(View.VISIBLE, page.findViewById(R.id.exit_text).getVisibility());
        // the error page's "Try again" button
        ((MyWebViewActivity) shadowOf(wv).getJavascriptInterface("reload")).reloadURL();
        ShadowLooper.idleMainLooper();
        assertEquals(failing, shadowOf(wv).getLastLoadedUrl());
        assertNotNull(shadowOf(wv).getLastAdditionalHttpHeaders().get("ACCESSTOKEN"));
    }

    @Test
    public void fileInputOfAFormGetsThePickedFile() {
        MyWebViewActivity page = openItem("b101", "Attendance");
        WebView wv = webView(page);
        WebChromeClient chrome = shadowOf(wv).getWebChromeClient();
        Uri[][] picked = new Uri[2][];
        boolean[] answered = new boolean[2];
        for (int i = 0; i < 2; i++) {
            final int n = i;
            chrome.onShowFileChooser(wv, new ValueCallback<Uri[]>() {
                @Override
                public void onReceiveValue(Uri[] value) {
                    picked[n] = value;
                    answered[n] = true;
                }
            }, new FileInput());
            Intent chooser = shadowOf(page).getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent pick = i == 0 ? new Intent().setData(Uri.parse("content://media/external/file/7")) : null;
            shadowOf(page).receiveResult(chooser, i == 0 ? Activity.RESULT_OK : Activity.RESULT_CANCELED, pick);
        }
        assertEquals("content://media/external/file/7", picked[0][0].toString());
        assertTrue("a cancelled pick answers the form with nothing", answered[1] && picked[1] == null);
    }

    /** What the web view hands over for an input type=file. */
    private static class FileInput extends WebChromeClient.FileChooserParams {
        @Override
        public int getMode() {
            return MODE_OPEN;
        }

        @Override
        public String[] getAcceptTypes() {
            return new String[] {""};
        }

        @Override
        public boolean isCaptureEnabled() {
            return false;
        }

        @Override
        public CharSequence getTitle() {
            return null;
        }

        @Override
        public String getFilenameHint() {
            return null;
        }

        @Override
        public Intent createIntent() {
            return new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*");
        }
    }

    @Test
    public void fileLinkedFromAPageIsDownloadedAndOpened() throws Exception {
        MyWebViewActivity page = openItem("b101", "Attendance");
        String link = base + "/page/b101/guide.txt";
        shadowOf(webView(page)).getDownloadListener().onDownloadStart(link, "ua", "attachment; filename=guide.txt", "text/plain", 60);
        FileDownLoadActivity download = Harness.follow(page, FileDownLoadActivity.class);
        Harness.await("the download", () -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); // the screen shows the end 300 ms after it
            return download.findViewById(R.id.file_has_down).getVisibility() == View.VISIBLE;
        });
        File file = new File(FileUtil.CURRENT_PATH + "/" + download.getString(wd.android.framework.R.string.app_name) + "/guide.txt");
        assertTrue(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).startsWith("Attendance ("));
        assertEquals("guide.txt", ((TextView) download.findViewById(R.id.file_name)).getText().toString());
        download.findViewById(R.id.open_file_btn).performClick();
        Intent open = shadowOf(download).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(Uri.fromFile(file), open.getData());
        assertEquals("text/plain", open.getType());
    }

    @Test
    public void otherViewOpensItsPage() {
        home.receive("umsapp://view/guide");
        MyWebViewActivity page = Harness.follow(home, MyWebViewActivity.class);
        assertEquals("file:///android_asset/theme/html/guide.html", shadowOf(webView(page)).getLastLoadedUrl());
        assertEquals(View.GONE, page.findViewById(R.id.top_layout).getVisibility());
    }

    @Test
    public void shareTheApp() {
        home.receive("umsapp://view/share-app");
        MyWebViewActivity page = Harness.follow(home, MyWebViewActivity.class);
        assertEquals(base + "/api/0036", shadowOf(webView(page)).getLastLoadedUrl());
    }

    @Test
    public void userCentreShowsTheProfile() {
        home.receive("umsapp://view/user-center");
        MyWebViewActivity page = Harness.follow(home, MyWebViewActivity.class);
        WebView wv = webView(page);
        assertEquals("file:///android_asset/theme/html/user-center.html", shadowOf(wv).getLastLoadedUrl());
        shadowOf(wv).getWebViewClient().onPageFinished(wv, "file:///android_asset/theme/html/user-center.html");
        String profile = awaitAnswer(wv, "umsapp://data/load", "\"errcode\"");
        assertTrue(profile, profile.contains("13800000002"));
    }

    @Test
    public void settingsPageOpens() {
        home.receive("umsapp://view/settings");
        MyWebViewActivity page = Harness.follow(home, MyWebViewActivity.class);
        WebView wv = webView(page);
        assertEquals("file:///android_asset/theme/html/settings.html", shadowOf(wv).getLastLoadedUrl());
        shadowOf(wv).getWebViewClient().onPageFinished(wv, "file:///android_asset/theme/html/settings.html");
        awaitAnswer(wv, "umsapp://data/settings-request", "settings.html");
    }

    @Test
    public void debugScreenOpensATypedUrlOnTheNinthTap() {
        home.receive("umsapp://view/settings");
        MyWebViewActivity settings = Harness.follow(home, MyWebViewActivity.class);
        settings.receive("umsapp://action/check-update");
        CheckUpgradeActivity upgrade = Harness.follow(settings, CheckUpgradeActivity.class);
        for (int i = 0; i < 8; i++) {
            upgrade.findViewById(R.id.debug_mode).performClick();
        }
        assertNull(shadowOf(upgrade).peekNextStartedActivity());
        upgrade.findViewById(R.id.debug_mode).performClick();
        DebugActivity debug = Harness.follow(upgrade, DebugActivity.class);
        ((EditText) debug.findViewById(R.id.url)).setText(base + "/page/b102");
        debug.findViewById(R.id.goto_webview).performClick();
        MyWebViewActivity page = Harness.follow(debug, MyWebViewActivity.class);
        assertEquals(base + "/page/b102", shadowOf(webView(page)).getLastLoadedUrl());
    }

    @Test
    public void headerAndNetworkInfo() {
        MyWebViewActivity page = openItem("b101", "Attendance");
        WebView wv = webView(page);
        page.receive("umsapp://action/header-detail");
        String header = awaitAnswer(wv, "umsapp://data/header-detail", "bgColor");
        assertTrue(header, header.contains("\"g\":120") && header.contains("textColor"));

        setNetwork(ConnectivityManager.TYPE_WIFI, true);
        page.receive("umsapp://action/netstate");
        awaitAnswer(wv, "umsapp://data/netstate", "'wifi'");
        setNetwork(-1, false);
        page.receive("umsapp://action/has-network");
        awaitAnswer(wv, "umsapp://data/has-network", "'none'");
    }

    @Test
    public void datePickersAnswerThePage() {
        MyWebViewActivity page = openItem("b101", "Attendance");
        WebView wv = webView(page);
        String[][] picks = {{"date-pick", "yyyy-MM-dd"}, {"time-pick", "HH:mm"}, {"datetime-pick", "yyyy-MM-dd HH:mm"}};
        for (String[] pick : picks) {
            Date now = new Date();
            page.receive("umsapp://action/" + pick[0]);
            Harness.await(pick[0] + " dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                    && ShadowAlertDialog.getLatestAlertDialog().isShowing());
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            String value = new SimpleDateFormat(pick[1], Locale.getDefault()).format(now);
            assertEquals("javascript:UmsApp.receive('umsapp://data/" + pick[0] + "', '" + value + "')",
                    awaitAnswer(wv, "umsapp://data/" + pick[0], "'"));
            ShadowAlertDialog.reset();
        }
        // cancelled: the page gets nothing
        loads(wv).clear();
        page.receive("umsapp://action/date-pick");
        Harness.await("date dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(answer(wv, "umsapp://data/date-pick"));
    }

    @Test
    public void enlargeAPicture() {
        MyWebViewActivity page = openItem("b101", "Attendance");
        String picture = base + "/icon/biz-b101.png";
        page.receive("umsapp://action/enlarge-picture?url=" + enc(picture) + "&title=Attendance");
        MyWebViewActivity big = Harness.follow(page, MyWebViewActivity.class);
        assertEquals(picture, shadowOf(webView(big)).getLastLoadedUrl());
        assertEquals("Attendance", ((TextView) big.findViewById(R.id.workbench_detail_title)).getText().toString());
    }
}
