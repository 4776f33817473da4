package com.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.alibaba.fastjson.JSON;
import com.android.app.db.GlobalDB;
import com.android.app.service.AlertService;
import com.android.app.service.PlayAlertMusic;
import com.android.app.ui.activity.AlertDlg;
import com.android.app.ui.activity.CreateGroupChatActivity;
import com.android.app.ui.activity.HomeActivity;
import com.android.app.ui.activity.RemindDetail;
import com.android.app.ui.activity.SendRemindActivity;
import com.android.app.ui.activity.webview.MyWebViewActivity;
import com.jalravel.umsapp.aphone.appid113.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

/** Reminders: the tab, sending, detail, revoke / hide and the local alarms. */
@RunWith(RobolectricTestRunner.class)
public class RemindTest {

    @After
    public void settle() {
        Harness.settle();
    }

    private static final String BOB = "13800000002";
    private static final String BOB_PW = "bob12345";
    private static final String ALICE = "13800000001";
    private static final String ALICE_PW = "alice123";
    private static final String BOB_ID = "m1002";
    private static final String CAROL_ID = "m1003";

    private static final long MINUTE = 60 * 1000L;

    // ------------------------------------------------------------------ jobs

    /** Bob picks Alice, a title, a text and a time, and sends; Alice, signing in, finds it in her list. */
    @Test
    public void sendReminderToPickedMemberReachesTheOther() {
        String title = unique("Budget review");
        HomeActivity bob = Harness.login(BOB, BOB_PW);
        syncDirectory(bob);
        openReminders(bob);
        bob.findViewById(R.id.add_remind).performClick();
        SendRemindActivity send = Harness.follow(bob, SendRemindActivity.class);

        send.findViewById(R.id.add_receive).performClick();
        CreateGroupChatActivity picker = Harness.follow(send, CreateGroupChatActivity.class);
        ListView members = (ListView) picker.findViewById(R.id.create_group_list);
        Harness.await("members", () -> members.getAdapter() != null && shadowOf(members).findIndexOfItemContainingText("Alice Zhang") >= 0);
        shadowOf(members).performItemClick(shadowOf(members).findIndexOfItemContainingText("Alice Zhang"));
        picker.findViewById(R.id.finish).performClick();
        assertTrue(picker.isFinishing());
        Harness.backTo(send);
        assertEquals("Alice Zhang,", text(send, R.id.receive_input));

        ((EditText) send.findViewById(R.id.theme_input)).setText(title);
        ((EditText) send.findViewById(R.id.remind_input)).setText("Bring the figures");
        long due = pickTime(send, System.currentTimeMillis() + 10 * MINUTE);
        send.findViewById(R.id.txt_send).performClick();
        Harness.await("sent", send::isFinishing);

        HomeActivity alice = switchUser(bob, ALICE, ALICE_PW, "c100");
        ListView list = openReminders(alice);
        View row = awaitRow(list, title);
        assertEquals("Bob Li", text(row, R.id.remind_sent_name));
        assertEquals("Bring the figures", text(row, R.id.remind_content_text));
        assertEquals(com.android.custom.util.TimeUtil.utc2Time(due), text(row, R.id.remind_content_time));
        assertEquals("1 not confirmed", text(row, R.id.remind_persons));
    }

    /** The tab lists all, received or sent reminders, and the next page when scrolled to the end. */
    @Test
    public void tabFiltersAndPages() {
        for (int i = 0; i < 20; i++) {
            sendAs(ALICE, ALICE_PW, unique("Filler " + i), System.currentTimeMillis() + 60 * MINUTE, BOB_ID);
        }
        String received = unique("From Alice");
        sendAs(ALICE, ALICE_PW, received, System.currentTimeMillis() + 60 * MINUTE, BOB_ID);
        String sent = unique("From Bob");
        sendAs(BOB, BOB_PW, sent, System.currentTimeMillis() + 60 * MINUTE, CAROL_ID);
        HomeActivity bob = Harness.login(BOB, BOB_PW);
        ListView list = openReminders(bob);
        awaitRow(list, received);
        awaitRow(list, sent);
        assertTrue(list.getCount() > 20);

        int pages = pagesLoaded();
        bob.findViewById(R.id.select_remind).performClick();
        assertEquals(View.VISIBLE, bob.findViewById(R.id.select_remind_layout).getVisibility());
        Harness.await("the list again", () -> pagesLoaded() > pages);
        chooseFilter(bob, R.id.my_receive);
        assertFalse(titles(list).contains(sent));
        assertTrue(list.getCount() > 0);
        chooseFilter(bob, R.id.my_send);
        awaitRow(list, sent);
        assertFalse(titles(list).contains(received));
        bob.findViewById(R.id.remind_select_background).performClick();
        assertEquals(View.GONE, bob.findViewById(R.id.select_remind_layout).getVisibility());
    }

    /** A page asking for the reminder list (data/alert-list-request) gets it as data/remind-list. */
    @Test
    public void pageGetsTheReminderList() {
        String title = unique("For the page");
        sendAs(ALICE, ALICE_PW, title, System.currentTimeMillis() + 60 * MINUTE, BOB_ID);
        HomeActivity bob = Harness.login(BOB, BOB_PW);
        MyWebViewActivity page = openPage(bob, "umsapp://view/webview?url=file:///android_asset/theme/html/remind-list.html");
        page.receive("umsapp://data/alert-list-request");
        Harness.await("list to the page", () -> jsCall(page, "umsapp://data/remind-list", title) != null);
    }

    /** Tapping a reminder opens who has not received, not confirmed and confirmed it. */
    @Test
    public void nativeDetailShowsWhoReceivedAndConfirmed() {
        String title = unique("Team lunch");
        sendAs(ALICE, ALICE_PW, title, System.currentTimeMillis() + 60 * MINUTE, BOB_ID, CAROL_ID);
        HomeActivity bob = Harness.login(BOB, BOB_PW);
        ListView list = openReminders(bob);
        tap(list, awaitRow(list, title));
        RemindDetail detail = Harness.follow(bob, RemindDetail.class);
        ListView groups = (ListView) detail.findViewById(R.id.remind_detail_list);
        Harness.await("groups", () -> groupTexts(groups, 0).contains("Not received 1 people"));
        assertTrue(groupTexts(groups, 0).contains("Carol Chen"));
        assertTrue(groupTexts(groups, 1).containsAll(Arrays.asList("Not confirmed 2 people", "Bob Li", "Carol Chen")));
        assertTrue(groupTexts(groups, 2).contains("Confirmed 0 people"));
    }

    /** The detail page gets the three member groups as data/load. */
    @Test
    public void pageGetsTheReminderDetail() {
        String title = unique("Web detail");
        String alertId = sendAs(ALICE, ALICE_PW, title, System.currentTimeMillis() + 60 * MINUTE, BOB_ID, CAROL_ID);
        HomeActivity bob = Harness.login(BOB, BOB_PW);
        MyWebViewActivity page = openPage(bob, "umsapp://view/remind-detail?alertId=" + alertId);
        assertTrue(shadowOf(webView(page)).getLastLoadedUrl().endsWith("remind-detail.html"));
        page.receive("umsapp://data/remind-detail-request?alertId=" + alertId);
        String call = awaitJs(page, "umsapp://data/load", "Carol Chen");
        List<Map> groups = JSON.parseArray(call.substring(call.indexOf('[') , call.lastIndexOf(')')), Map.class);
        assertEquals("unreceivedMembers", groups.get(0).get("type"));
        assertEquals(1, ((List) groups.get(0).get("members")).size());
        assertEquals(2, ((List) groups.get(1).get("members")).size());
        assertEquals(0, ((List) groups.get(2).get("members")).size());
    }

    /** The sender withdraws a reminder that is not yet due: the row shows it withdrawn. */
    @Test
    public void senderWithdrawsReminder() {
        String title = unique("Withdraw me");
        sendAs(BOB, BOB_PW, title, System.currentTimeMillis() + 60 * MINUTE, CAROL_ID);
        HomeActivity bob = Harness.login(BOB, BOB_PW);
        syncDirectory(bob);
        ListView list = openReminders(bob);
        View withdraw = awaitRow(list, title).findViewById(R.id.holder_revoke);
        assertEquals(View.VISIBLE, withdraw.getVisibility());
        int pages = pagesLoaded();
        withdraw.performClick();
        Harness.await("withdrawn", () -> "Reminder withdrawn".equals(ShadowToast.getTextOfLatestToast()));
        Harness.await("the list again", () -> pagesLoaded() > pages);
        View row = awaitRow(list, title);
        assertEquals(View.VISIBLE, row.findViewById(R.id.is_revoked).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.holder_revoke).getVisibility());
    }

    /** Hiding a reminder takes it off the list, here and at the server. */
    @Test
    public void hideReminder() {
        String title = unique("Hide me");
        String alertId = sendAs(ALICE, ALICE_PW, title, System.currentTimeMillis() + 60 * MINUTE, BOB_ID);
        HomeActivity bob = Harness.login(BOB, BOB_PW);
        Harness.startedService(AlertService.class);
        ListView list = openReminders(bob);
        awaitRow(list, title);
        Harness.await("alarm", () -> alarmFor(alertId) != null);

        row(list, title).findViewById(R.id.holder_hide).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(row(list, title));
        assertNull(alarmFor(alertId));
        assertTrue(GlobalDB.getInstance(bob).getRemindListData(alertId) == null
                || GlobalDB.getInstance(bob).getRemindListData(alertId).isEmpty());

        int pages = pagesLoaded();
        Harness.backTo(bob);
        Harness.await("the list again", () -> pagesLoaded() > pages);
        assertFalse(titles(list).contains(title));
    }

    /** With the app signed in, each reminder still due gets an alarm at its time. */
    @Test
    public void alarmForEachDueReminder() {
        long due1 = System.currentTimeMillis() + 30 * MINUTE;
        long due2 = System.currentTimeMillis() + 90 * MINUTE;
        String first = sendAs(ALICE, ALICE_PW, unique("Due soon"), due1, BOB_ID);
        String later = unique("Due later");
        String second = sendAs(ALICE, ALICE_PW, later, due2, BOB_ID);
        HomeActivity bob = Harness.login(BOB, BOB_PW);
        Harness.startedService(AlertService.class);
        awaitRow(openReminders(bob), later);
        Harness.await("alarms", () -> alarmFor(first) != null && alarmFor(second) != null);
        assertEquals(due1, alarmFor(first).triggerAtTime);
        assertEquals(due2, alarmFor(second).triggerAtTime);
        assertEquals(AlarmManager.RTC_WAKEUP, alarmFor(first).type);
    }

    /** At its time the reminder rings until it is confirmed; the confirmation reaches the server. */
    @Test
    public void dueReminderRingsUntilConfirmed() {
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        String title = unique("Call the bank");
        String alertId = sendAs(ALICE, ALICE_PW, title, System.currentTimeMillis() + 5 * MINUTE, BOB_ID);
        HomeActivity bob = Harness.login(BOB, BOB_PW);
        Harness.startedService(AlertService.class);
        ListView list = openReminders(bob);
        awaitRow(list, title);
        Harness.await("alarm", () -> alarmFor(alertId) != null);

        alarmManager().fireAlarm(alarmFor(alertId));
        AlertDlg ring = Harness.follow(bob, AlertDlg.class);
        PlayAlertMusic music = Harness.startedService(PlayAlertMusic.class);
        MediaPlayer player = players.get(players.size() - 1);
        assertTrue(player.isPlaying());
        assertTrue(player.isLooping());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(title, shadowOf(dialog).getTitle().toString());
        assertFalse(shadowOf(dialog).isCancelable());

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(ring.isFinishing());
        Intent stopped = shadowOf(app()).getNextStoppedService();
        assertEquals(PlayAlertMusic.class.getName(), stopped.getComponent().getClassName());
        music.onDestroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());

        tap(list, awaitRow(list, title));
        RemindDetail detail = Harness.follow(bob, RemindDetail.class);
        ListView groups = (ListView) detail.findViewById(R.id.remind_detail_list);
        Harness.await("confirmed", () -> groupTexts(groups, 2).containsAll(Arrays.asList("Confirmed 1 people", "Bob Li")));
    }

    // ------------------------------------------------------------------ rules

    /** A reminder whose time has passed is marked out of date, offers no withdraw and gets no alarm. */
    @Test
    public void expiredReminderIsMarked() {
        String title = unique("Yesterday");
        String alertId = sendAs(BOB, BOB_PW, title, System.currentTimeMillis() - 24 * 60 * MINUTE, CAROL_ID);
        HomeActivity bob = Harness.login(BOB, BOB_PW);
        Harness.startedService(AlertService.class);
        ListView list = openReminders(bob);
        View row = awaitRow(list, title);
        int out = bob.getResources().getColor(R.color.remind_out);
        assertEquals(out, ((TextView) row.findViewById(R.id.remind_content_title)).getCurrentTextColor());
        assertEquals(View.GONE, row.findViewById(R.id.holder_revoke).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.remind_persons).getVisibility());
        ShadowLooper.idleMainLooper();
        assertNull(alarmFor(alertId));
    }

    /** A withdrawn reminder opens no detail, and its alarm is gone. */
    @Test
    public void withdrawnReminderHasNoDetailAndNoAlarm() {
        String title = unique("Gone");
        String alertId = sendAs(BOB, BOB_PW, title, System.currentTimeMillis() + 60 * MINUTE, CAROL_ID);
        HomeActivity bob = Harness.login(BOB, BOB_PW);
        Harness.startedService(AlertService.class);
        ListView list = openReminders(bob);
        awaitRow(list, title);
        Harness.await("alarm", () -> alarmFor(alertId) != null);

        int pages = pagesLoaded();
        row(list, title).findViewById(R.id.holder_revoke).performClick();
        Harness.await("the list again", () -> pagesLoaded() > pages);
        assertNull(alarmFor(alertId));
        awaitRow(list, title);
        shadowOf(app()).clearNextStartedActivities();
        tap(list, row(list, title));
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    /** Withdrawing cancels that reminder's own alarm, also when the list redraws and AlertService restarted meanwhile. */
    @Test
    public void withdrawCancelsItsOwnAlarm() {
        String stays = unique("Stays");
        sendAs(BOB, BOB_PW, stays, System.currentTimeMillis() + 90 * MINUTE, CAROL_ID);
        String title = unique("Withdraw after restart");
        String alertId = sendAs(BOB, BOB_PW, title, System.currentTimeMillis() + 60 * MINUTE, CAROL_ID);
        HomeActivity bob = Harness.login(BOB, BOB_PW);
        AlertService before = Harness.startedService(AlertService.class);
        ListView list = openReminders(bob);
        awaitRow(list, title);
        Harness.await("alarm", () -> alarmFor(alertId) != null);

        before.onDestroy();
        Harness.startedService(AlertService.class);
        int pages = pagesLoaded();
        row(list, title).findViewById(R.id.holder_revoke).performClick();
        // the list draws the other reminder before the server answers
        for (int i = 0; !stays.equals(text(list.getAdapter().getView(i, null, list), R.id.remind_content_title)); i++) {
        }
        Harness.await("the list again", () -> pagesLoaded() > pages);
        assertNull(alarmFor(alertId));
    }

    /** The picker refuses a time that has passed, so the time field keeps its value. */
    @Test
    public void pickerRefusesPastTime() {
        HomeActivity bob = Harness.login(BOB, BOB_PW);
        openReminders(bob);
        bob.findViewById(R.id.add_remind).performClick();
        SendRemindActivity send = Harness.follow(bob, SendRemindActivity.class);
        String before = text(send, R.id.remind_time_input);
        pickTime(send, System.currentTimeMillis() - 2 * 60 * MINUTE);
        assertEquals("Choose a time in the future", ShadowToast.getTextOfLatestToast());
        assertEquals(before, text(send, R.id.remind_time_input));
    }

    // ------------------------------------------------------------------ helpers

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static String unique(String title) {
        return title + " " + System.nanoTime();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Opens the reminders tab from the bottom menu. */
    private static ListView openReminders(HomeActivity home) {
        home.findViewById(R.id.goto_remind).performClick();
        Harness.await("reminders tab", () -> home.findViewById(R.id.remind_list) != null
                && ((ListView) home.findViewById(R.id.remind_list)).getAdapter() != null);
        return (ListView) home.findViewById(R.id.remind_list);
    }

    /** The row showing the reminder of that title, or null (the list is laid out tall enough to hold every row). */
    private static View row(ListView list, String title) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 20000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (title.equals(text(child, R.id.remind_content_title))) {
                return child;
            }
        }
        return null;
    }

    /** Waits for the list from the server, then scrolls page by page until the row of that title shows. */
    private static View awaitRow(ListView list, String title) {
        Harness.await("the list from the server", () -> pagesLoaded() > 0
                && list.getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        while (row(list, title) == null) {
            int shown = list.getCount();
            int pages = pagesLoaded();
            scrollToEnd(list);
            Harness.await("next page", () -> pagesLoaded() > pages);
            assertTrue("no row " + title, list.getCount() > shown || row(list, title) != null);
        }
        return row(list, title);
    }

    /** Pages of the list received from the server so far: each one is saved and announced to AlertService. */
    private static int pagesLoaded() {
        int pages = 0;
        for (Intent i : shadowOf(app()).getBroadcastIntents()) {
            if ("com.service.AlertService".equals(i.getAction()) && "remindfragment".equals(i.getStringExtra("Msg"))) {
                pages++;
            }
        }
        return pages;
    }

    /** The directory download, as the pages' "update contacts" starts it; the member picker lists its people. */
    private static void syncDirectory(HomeActivity home) {
        home.receive("umsapp://action/update-contact");
        Harness.await("directory", () -> com.android.app.db.ContactsDB.getInstance(app()).getnotNULLContact().size() > 1);
    }

    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            titles.add(text(list.getAdapter().getView(i, null, list), R.id.remind_content_title));
        }
        return titles;
    }

    /** A tap on a filter of the panel (it takes the focus); waits for that list from the server. */
    private static void chooseFilter(HomeActivity home, int filter) {
        ShadowLooper.idleMainLooper();
        int pages = pagesLoaded();
        home.findViewById(filter).requestFocus();
        Harness.await("the filtered list", () -> pagesLoaded() > pages);
    }

    /** All texts of the row of that member group in the detail (its title, then the members' names). */
    private static List<String> groupTexts(ListView groups, int position) {
        List<String> texts = new ArrayList<>();
        if (groups.getAdapter() != null && groups.getCount() > position) {
            collectTexts(groups.getAdapter().getView(position, null, groups), texts);
        }
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collectTexts(((android.view.ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Signs out from the home screen and signs another user in on the login page it opens. */
    private static HomeActivity switchUser(HomeActivity home, String mobile, String password, String corpId) {
        home.receive("umsapp://action/logout");
        MyWebViewActivity login = Harness.follow(home, MyWebViewActivity.class);
        login.receive("umsapp://action/login?mobile=" + mobile + "&password=" + password);
        MyWebViewActivity corps = Harness.follow(login, MyWebViewActivity.class);
        corps.receive("umsapp://action/enter-corp?corpId=" + corpId);
        return Harness.follow(corps, HomeActivity.class);
    }

    /** The user scrolls to the last row and lets go. */
    private static void scrollToEnd(ListView list) {
        row(list, "");
        list.setSelection(list.getCount() - 1);
        row(list, "");
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** A tap on the row (it is not slid open). */
    private static void tap(ListView list, View row) {
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    /** Opens the time picker of the send screen, sets the date and time of at and confirms; returns the time picked. */
    private static long pickTime(SendRemindActivity send, long at) {
        send.findViewById(R.id.remind_time_input).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(at);
        ((DatePicker) dialog.findViewById(R.id.datepicker)).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        TimePicker time = (TimePicker) dialog.findViewById(R.id.timepicker);
        time.setCurrentHour(c.get(Calendar.HOUR_OF_DAY));
        time.setCurrentMinute(c.get(Calendar.MINUTE));
        assertEquals("OK", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    private static ShadowAlarmManager alarmManager() {
        return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
    }

    /** The scheduled alarm that opens AlertDlg for that reminder, or null. */
    private static ShadowAlarmManager.ScheduledAlarm alarmFor(String alertId) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarmManager().getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            String msg = intent.getStringExtra("alertMsg");
            if (intent.getComponent() != null && AlertDlg.class.getName().equals(intent.getComponent().getClassName()) && msg != null
                    && alertId.equals(JSON.parseObject(msg).getString("alertId"))) {
                return alarm;
            }
        }
        return null;
    }

    private static MyWebViewActivity openPage(HomeActivity home, String view) {
        home.receive(view);
        return Harness.follow(home, MyWebViewActivity.class);
    }

    private static WebView webView(android.app.Activity page) {
        return findWebView(page.getWindow().getDecorView());
    }

    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = findWebView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The last javascript:UmsApp.receive call of that name on the page holding the text, or null. */
    private static String jsCall(android.app.Activity page, String name, String containing) {
        String url = shadowOf(webView(page)).getLastLoadedUrl();
        return url != null && url.startsWith("javascript:UmsApp.receive('" + name + "'") && url.contains(containing) ? url : null;
    }

    private static String awaitJs(android.app.Activity page, String name, String containing) {
        Harness.await(name + " to the page", () -> jsCall(page, name, containing) != null);
        return jsCall(page, name, containing);
    }

    /**
     * Another member's own device: signs in at the backend stand-in and sends a reminder (api_0039)
     * to the given members. Returns its alertId.
     */
    private static String sendAs(String mobile, String password, String title, long dateAlert, String... memberIds) {
        String token = post("0002", null, "loginId", mobile, "password", password).getString("token");
        com.alibaba.fastjson.JSONObject sent = post("0039", token, "receivers", JSON.toJSONString(memberIds),
                "dateAlert", String.valueOf(dateAlert), "title", title, "content", "About " + title);
        assertEquals("0", sent.getString("errcode"));
        return sent.getString("alertId");
    }

    private static com.alibaba.fastjson.JSONObject post(String key, String token, String... form) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(Harness.backend().baseUrl() + "/api/" + key).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            if (token != null) {
                c.setRequestProperty("ACCESSTOKEN", token);
            }
            StringBuilder body = new StringBuilder();
            for (int i = 0; i < form.length; i += 2) {
                body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
            }
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            String text;
            try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
                text = in.useDelimiter("\\A").next();
            }
            com.alibaba.fastjson.JSONObject reply = JSON.parseObject(text);
            reply.put("token", c.getHeaderField("ACCESSTOKEN"));
            return reply;
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
    }
}
