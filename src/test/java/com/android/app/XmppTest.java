package com.android.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.PowerManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.app.db.GlobalDB;
import com.android.app.db.MyDataBase;
import com.android.app.service.AlertService;
import com.android.app.service.XmppConnectService;
import com.android.app.ui.activity.ChatRoomActivity;
import com.android.app.ui.activity.HomeActivity;
import com.android.framework.ui.view.pulltorefresh.PullToRefreshListView;
import com.android.util.MapUtil;
import com.jalravel.umsapp.aphone.appid113.R;

import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Pushes over XMPP (prosody running): the stand-in pushes what another member does over HTTP to the signed-in user. */
@RunWith(RobolectricTestRunner.class)
public class XmppTest {

    private XmppConnectService service;

    @After
    public void stopService() {
        Harness.settle();
        if (service != null) {
            service.onDestroy();
        }
    }

    /** Signs in from the login page and runs the push service the home screen starts, until it is connected. */
    private HomeActivity online(String mobile, String password, String corpId) {
        HomeActivity home = corpId == null ? Harness.login(mobile, password) : Harness.login(mobile, password, corpId);
        service = Harness.startedService(XmppConnectService.class);
        awaitState(XmppConnectService.XmppConnectState.CONNECTED);
        return home;
    }

    private static void awaitState(XmppConnectService.XmppConnectState state) {
        Harness.await("xmpp state " + state, () -> {
            List<Intent> sent = shadowOf(app()).getBroadcastIntents();
            for (int i = sent.size() - 1; i >= 0; i--) {
                if ("com.xmpp.connect.state".equals(sent.get(i).getAction())) {
                    return sent.get(i).getIntExtra("state", 0) == state.getValue();
                }
            }
            return false;
        });
    }

    /** A push passes two one-second batches (listener, MessageManager): the clock moves on while waiting. */
    private static void awaitPush(String what, BooleanSupplier condition) {
        Harness.await(what, () -> {
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            return condition.getAsBoolean();
        });
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Puts the given screen on top of the running task, as the system reports it (none: no task of the app runs). */
    private static void onTop(Class<?> activity) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app(), activity == null ? Object.class : activity);
        ActivityManager am = (ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setTasks(activity == null ? Collections.emptyList() : Collections.singletonList(task));
    }

    private static void screenOff() {
        shadowOf((PowerManager) app().getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
    }

    private static Notification notification() {
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(100);
    }

    private static String notificationText() {
        Notification n = notification();
        return n == null ? null : String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    private static List<Integer> badges() {
        List<Integer> counts = new ArrayList<>();
        for (Intent i : shadowOf(app()).getBroadcastIntents()) {
            if ("android.intent.action.BADGE_COUNT_UPDATE".equals(i.getAction())) {
                counts.add(i.getIntExtra("badge_count", -1));
            }
        }
        return counts;
    }

    /** Another member's session on the stand-in, over HTTP as the app speaks it (form post, ACCESSTOKEN header). */
    private static final class Member {
        private String token;

        Member(String mobile, String password) {
            call("0002", "loginId", mobile, "password", password);
        }

        JSONObject call(String api, String... form) {
            try {
                StringBuilder body = new StringBuilder();
                for (int i = 0; i < form.length; i += 2) {
                    body.append(i == 0 ? "" : "&").append(form[i]).append('=')
                            .append(URLEncoder.encode(form[i + 1], "UTF-8"));
                }
                HttpURLConnection c = (HttpURLConnection) new URL(Harness.backend().baseUrl() + "/api/" + api).openConnection();
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                if (token != null) {
                    c.setRequestProperty("ACCESSTOKEN", token);
                }
                try (OutputStream out = c.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
                JSONObject res;
                try (InputStream in = c.getInputStream()) {
                    res = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                }
                if (c.getHeaderField("ACCESSTOKEN") != null) {
                    token = c.getHeaderField("ACCESSTOKEN");
                }
                assertEquals(api + " " + res, "0", res.getString("errcode"));
                return res;
            } catch (java.io.IOException e) {
                throw new RuntimeException(e);
            }
        }

        String room(String memberIds) {
            return call("0025", "members", memberIds).getString("roomId");
        }

        void say(String roomId, String text) {
            call("0024", "roomId", roomId, "content", text);
        }
    }

    private static String text(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder text = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            text.append(text(((ViewGroup) view).getChildAt(i)));
        }
        return text.toString();
    }

    @SuppressWarnings("unchecked")
    private static boolean shows(ChatRoomActivity room, String content) {
        ListView list = (ListView) ((PullToRefreshListView)
                room.findViewById(R.id.pull_refresh_list_notice)).getRefreshableView();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object row = list.getAdapter().getItem(i);
            if (row instanceof Map && content.equals(MapUtil.getString((Map<String, Object>) row, "content"))) {
                return true;
            }
        }
        return false;
    }

    /** Alice writes while Bob has their room open; the push makes the room fetch the message (api_0037). */
    @Test
    public void messageReachesTheOpenRoom() {
        HomeActivity home = online("13800000002", "bob12345", null);
        home.receive("umsapp://action/create-chat?members=[\"m1001\"]");
        ChatRoomActivity room = Harness.follow(home, ChatRoomActivity.class);
        onTop(ChatRoomActivity.class);

        Member alice = new Member("13800000001", "alice123");
        alice.say(alice.room("[\"m1002\"]"), "pushed to bob");
        awaitPush("message in the open room", () -> shows(room, "pushed to bob"));
    }

    /** On the room list it refreshes; with the screen off a notification, the badge and the room's unread count; nothing for a muted room. */
    @Test
    public void notificationBadgeAndUnread() {
        Member alice = new Member("13800000001", "alice123");
        String single = alice.room("[\"m1002\"]");
        String group = alice.room("[\"m1002\",\"m1003\"]");
        alice.say(single, "first");
        HomeActivity home = online("13800000002", "bob12345", null);
        ListView list = (ListView) home.findViewById(R.id.message_list);
        Harness.await("room list", () -> list.getAdapter() != null && list.getAdapter().getCount() >= 2);
        onTop(HomeActivity.class);

        alice.say(single, "while on the list");
        awaitPush("room list refresh", () -> text(list).contains("while on the list"));
        assertNull(notification());

        MyDataBase db = MyDataBase.getInstance(app());
        Harness.await("rooms saved", () -> !db.getChatRoomList(group).isEmpty());
        home.receive("umsapp://view/chat?roomId=" + group);
        Harness.follow(home, ChatRoomActivity.class);
        Harness.await("room detail", () -> !db.getRoomDetail(group).isEmpty());
        db.updateRoomNoDisturb("1", group);  // what the room's mute switch stores
        screenOff();
        onTop(null);
        int unread = db.getOneRoomUnread(single);
        int mutedUnread = db.getOneRoomUnread(group);
        alice.say(group, "muted");
        alice.say(single, "with the screen off");
        awaitPush("notification", () -> "Alice Zhang: with the screen off".equals(notificationText()));
        assertEquals(unread + 1, db.getOneRoomUnread(single));
        assertEquals(mutedUnread, db.getOneRoomUnread(group));
        assertEquals(1, badges().size());
    }

    /** A message in Alice's other company marks that company: the Me page gets hasCorpMessage. */
    @Test
    public void otherCompanyIsMarked() {
        HomeActivity home = online("13800000001", "alice123", "c100");
        home.findViewById(R.id.user_head).performClick();
        Harness.await("me page", () -> webView(home.getWindow().getDecorView()) != null);
        WebView page = webView(home.getWindow().getDecorView());
        home.receive("umsapp://data/me-request");
        Harness.await("me data", () -> String.valueOf(shadowOf(page).getLastLoadedUrl()).contains("data/me"));
        assertFalse(shadowOf(page).getLastLoadedUrl().contains("hasCorpMessage"));

        Member dave = new Member("13800000005", "dave1234");
        dave.say(dave.room("[\"m2001\"]"), "from the other company");
        awaitPush("corp message", () -> GlobalDB.getInstance(app()).getCorpUnread("c200"));
        home.receive("umsapp://data/me-request");
        Harness.await("mark", () -> shadowOf(page).getLastLoadedUrl().contains("\"hasCorpMessage\":\"1\""));
    }

    private static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A reminder for Bob sets its alarm through AlertService; revoking it cancels the alarm and notifies. */
    @Test
    public void reminderAndItsCancel() {
        online("13800000002", "bob12345", null);
        AlarmManager alarms = (AlarmManager) Harness.startedService(AlertService.class).getSystemService(Context.ALARM_SERVICE);
        long at = System.currentTimeMillis() + 3600000;
        BooleanSupplier alarmSet = () -> shadowOf(alarms).getScheduledAlarms().stream().anyMatch(a -> a.getTriggerAtMs() == at);

        Member alice = new Member("13800000001", "alice123");
        String alertId = alice.call("0039", "receivers", "[\"m1002\"]", "title", "stand-up", "content", "room 3",
                "dateAlert", String.valueOf(at)).getString("alertId");
        awaitPush("alarm", alarmSet);

        alice.call("0043", "alertId", alertId);
        awaitPush("cancel notice", () -> "Alice Zhang revoked: stand-up".equals(notificationText()));
        assertFalse(alarmSet.getAsBoolean());
    }

    /** The connection follows the network and the session: gone while offline, back when the network is; closed at logout. */
    @Test
    public void reconnectsWhenNetworkReturnsAndClosesAtLogout() throws Exception {
        HomeActivity home = online("13800000002", "bob12345", null);
        Field field = XmppConnectService.class.getDeclaredField("xmppConnection");
        field.setAccessible(true);
        XMPPTCPConnection lost = (XMPPTCPConnection) field.get(service);
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        lost.disconnect();
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        awaitState(XmppConnectService.XmppConnectState.DISCONNECTED);

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        awaitState(XmppConnectService.XmppConnectState.CONNECTED);
        XMPPTCPConnection back = (XMPPTCPConnection) field.get(service);
        assertTrue(back != lost && back.isAuthenticated());

        home.receive("umsapp://action/logout");
        Harness.await("stop of the service", () -> {
            Intent stopped = shadowOf(app()).getNextStoppedService();
            while (stopped != null && !XmppConnectService.class.getName().equals(stopped.getComponent().getClassName())) {
                stopped = shadowOf(app()).getNextStoppedService();
            }
            return stopped != null;
        });
        service.onDestroy();
        service = null;
        Harness.await("disconnected", () -> !back.isConnected());
    }
}
