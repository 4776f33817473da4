package com.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.DPoint;
import com.android.app.event.EventProcessor;
import com.android.app.global.UrlData;
import com.android.app.manager.UrlDataManager;
import com.android.app.service.MyLocationService;
import com.android.app.ui.activity.HomeActivity;
import com.android.app.ui.activity.MyBaseActivity;
import com.android.app.ui.activity.webview.MyWebViewActivity;
import com.android.app.zxing.activity.CaptureActivity;
import com.android.custom.util.GDToGPS;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.jalravel.umsapp.aphone.appid113.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/** Location, QR scanning and shake, on Robolectric's device shadows. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTest {

    @After
    public void settle() {
        Harness.settle();
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The data of the app's last call to the page, if it was UmsApp.receive(name, data). */
    private static String sentToPage(MyBaseActivity page, String name) {
        String url = shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
        String head = "javascript:UmsApp.receive('" + name + "', ";
        return url != null && url.startsWith(head) ? url.substring(head.length(), url.length() - 1) : null;
    }

    /** The device's position, as the GPS provider last reported it. */
    private static void deviceAt(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    @Test
    public void pageGetsTheDevicePositionInWgs84() {
        MyBaseActivity page = Harness.loginPage();
        // no fix yet: the page gets nothing
        page.receive("umsapp://action/location");
        ShadowLooper.idleMainLooper();
        assertNull(sentToPage(page, "umsapp://data/location"));

        // an AMap (GCJ-02) fix in Beijing; the page gets it in WGS-84
        deviceAt(39.915, 116.404);
        page.receive("umsapp://action/location");
        Harness.await("data/location", () -> sentToPage(page, "umsapp://data/location") != null);
        JSONObject sent = JSON.parseObject(sentToPage(page, "umsapp://data/location"));
        DPoint wgs = GDToGPS.delta(new DPoint(39.915, 116.404));
        assertEquals(String.valueOf(wgs.getLongitude()), sent.getString("x"));
        assertEquals(String.valueOf(wgs.getLatitude()), sent.getString("y"));
        assertEquals("", sent.getString("name"));
        // the GCJ-02 offset in Beijing: about 0.0014 degrees north and 0.0062 east
        assertEquals(39.915 - 0.0014, sent.getDoubleValue("y"), 0.0003);
        assertEquals(116.404 - 0.0062, sent.getDoubleValue("x"), 0.0003);
    }

    // ------------------------------------------------------------------ background reports

    private static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
    }

    /** The alarm that starts the location service, or that broadcasts its cancel; null if none is set. */
    private static ShadowAlarmManager.ScheduledAlarm locationAlarm(boolean start) {
        for (ShadowAlarmManager.ScheduledAlarm a : alarms().getScheduledAlarms()) {
            Intent i = shadowOf(a.operation).getSavedIntent();
            if (start ? i.getComponent() != null && MyLocationService.class.getName().equals(i.getComponent().getClassName())
                    : MyLocationService.ACTION_CANCEL.equals(i.getAction())) {
                return a;
            }
        }
        return null;
    }

    /** Epoch ms of today at hh:mm. */
    private static long today(String hhmm) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hhmm.substring(0, 2)));
        c.set(Calendar.MINUTE, Integer.parseInt(hhmm.substring(3)));
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    @Test
    public void positionIsReportedBetweenTheWindowsAlarms() {
        Calendar now = Calendar.getInstance();
        assumeTrue("inside the stand-in's window", now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE) < 23 * 60 + 59);
        deviceAt(39.915, 116.404);
        // entering the company runs start-locate; the stand-in's window is 00:00-23:59
        Harness.login("13800000002", "bob12345");
        ShadowAlarmManager.ScheduledAlarm start = locationAlarm(true);
        ShadowAlarmManager.ScheduledAlarm stop = locationAlarm(false);
        assertNotNull(start);
        assertNotNull(stop);
        assertEquals(today("00:00"), start.triggerAtTime);
        assertEquals(today("23:59"), stop.triggerAtTime);

        alarms().fireAlarm(start);
        MyLocationService service = Harness.startedService(MyLocationService.class);
        DPoint wgs = GDToGPS.delta(new DPoint(39.915, 116.404));
        Harness.await("report to api_0053", () -> {
            Map<String, String> p = Harness.backend().location("m1002");
            return p != null && String.valueOf(wgs.getLongitude()).equals(p.get("x"))
                    && String.valueOf(wgs.getLatitude()).equals(p.get("y"));
        });

        alarms().fireAlarm(stop);
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    /** The window the config names, then start-locate as the app runs it. */
    private static void startLocate(String from, String to) {
        Map<String, Object> config = UrlData.getConfigData();
        config.put("locationUploadStartTime", from);
        config.put("locationUploadEndTime", to);
        UrlDataManager.getInstance().reSetUrlInfo(app(), config);
        EventProcessor.getInstance(app()).addAction("umsapp://action/start-locate", app());
        ShadowLooper.idleMainLooper();
    }

    private static String hhmm(Calendar c, int minutes) {
        Calendar t = (Calendar) c.clone();
        t.add(Calendar.MINUTE, minutes);
        return String.format(Locale.US, "%02d:%02d", t.get(Calendar.HOUR_OF_DAY), t.get(Calendar.MINUTE));
    }

    @Test
    public void outsideTheWindowNothingRuns() {
        Calendar now = Calendar.getInstance();
        int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        assumeTrue("the windows below stay inside today", minute >= 3 && minute <= 23 * 60 + 56);
        Harness.loginPage();
        MyLocationService running = Robolectric.buildService(MyLocationService.class).create().get();
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(app(), MyLocationService.class);
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(Collections.singletonList(info));

        // today's window is over: the running service is told to stop and no start is set
        startLocate(hhmm(now, -3), hhmm(now, -2));
        assertTrue(shadowOf(running).isStoppedBySelf());
        assertNull(locationAlarm(true));

        // the window opens later today: the start waits for it
        startLocate(hhmm(now, 2), hhmm(now, 3));
        assertEquals(today(hhmm(now, 2)), locationAlarm(true).triggerAtTime);
        assertEquals(today(hhmm(now, 3)), locationAlarm(false).triggerAtTime);

        // no window in the config: nothing is set
        AlarmManager manager = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        manager.cancel(locationAlarm(true).operation);
        manager.cancel(locationAlarm(false).operation);
        startLocate("", "");
        assertNull(locationAlarm(true));
        assertNull(locationAlarm(false));
    }

    // ------------------------------------------------------------------ QR codes

    /**
     * The scan screen as a back camera drives it: one preview frame showing a QR code of text.
     * Returns what the screen hands back.
     */
    private static Intent scan(Intent start, String text) throws Exception {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, start).setup().get();
        SurfaceView preview = capture.findViewById(R.id.preview_view);
        SurfaceHolder holder = preview.getHolder();
        for (SurfaceHolder.Callback c : new ArrayList<>(shadowOf(preview).getFakeSurfaceHolder().getCallbacks())) {
            c.surfaceCreated(holder);
        }
        Camera camera = ReflectionHelpers.getField(capture, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        shadowOf(camera).invokePreviewCallback(frame(text, size.width, size.height));
        Harness.await("the decoded code", capture::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
        return shadowOf(capture).getResultIntent();
    }

    /** An NV21 frame: the luminance plane with a QR code of text in its centre, then grey chroma. */
    private static byte[] frame(String text, int width, int height) throws Exception {
        int side = Math.min(width, height) / 2;
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        byte[] nv21 = new byte[width * height * 3 / 2];
        Arrays.fill(nv21, 0, width * height, (byte) 255);
        Arrays.fill(nv21, width * height, nv21.length, (byte) 128);
        int left = (width - side) / 2;
        int top = (height - side) / 2;
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                if (qr.get(x, y)) {
                    nv21[(top + y) * width + left + x] = 0;
                }
            }
        }
        return nv21;
    }

    @Test
    public void pageGetsTheScannedText() throws Exception {
        MyBaseActivity page = Harness.loginPage();
        page.receive("umsapp://action/qr-scan");
        ShadowLooper.idleMainLooper();
        ShadowActivity.IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), started.intent.getComponent().getClassName());

        shadowOf(page).receiveResult(started.intent, Activity.RESULT_OK, scan(started.intent, "Meeting room 3"));
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        Harness.await("data/qr-scan", () -> "'Meeting room 3'".equals(sentToPage(page, "umsapp://data/qr-scan")));
    }

    /** The "+" menu's scan entry on the home screen; returns the scan screen's start. */
    private static Intent plusMenuScan(HomeActivity home) {
        home.findViewById(R.id.add_group_contact).performClick();
        PopupWindow menu = shadowOf(app()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.scan_qrcode_layout).performClick();
        ShadowLooper.idleMainLooper();
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), started.intent.getComponent().getClassName());
        return started.intent;
    }

    @Test
    public void plusMenuScanOpensThePageOfTheCode() throws Exception {
        HomeActivity home = Harness.login("13800000002", "bob12345");

        // a code the server doesn't know: a toast, no page
        Intent start = plusMenuScan(home);
        shadowOf(home).receiveResult(start, Activity.RESULT_OK, scan(start, "no-such-code"));
        Harness.await("the refusal", () -> app().getString(R.string.http_exception).equals(ShadowToast.getTextOfLatestToast()));
        for (Intent i; (i = shadowOf(app()).getNextStartedActivity()) != null; ) {
            assertNotEquals(MyWebViewActivity.class.getName(), i.getComponent().getClassName());
        }

        // a workbench item's code opens its page
        start = plusMenuScan(home);
        shadowOf(home).receiveResult(start, Activity.RESULT_OK, scan(start, "b101"));
        MyWebViewActivity page = Harness.follow(home, MyWebViewActivity.class);
        assertEquals(Harness.backend().baseUrl() + "/page/b101", shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    // ------------------------------------------------------------------ shake

    /** The accelerometer's reading number i (they come 100 ms apart). */
    private static void shake(SensorManager sensors, Sensor accelerometer, int i, float x, float y, float z) {
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setValues(new float[]{x, y, z}).setTimestamp(1000000000L + i * 100000000L).build());
    }

    @Test
    public void shakeIsSentToThePage() {
        SensorManager sensors = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        MyBaseActivity page = Harness.loginPage();
        page.receive("umsapp://action/shake");
        ShadowLooper.idleMainLooper();

        // readings 100 ms apart: holding still (gravity only) is no shake, a jolt is
        shake(sensors, accelerometer, 0, 0, 0, 9.8f);
        shake(sensors, accelerometer, 1, 0.1f, 0, 9.8f);
        ShadowLooper.idleMainLooper();
        assertNull(sentToPage(page, "umsapp://data/shake"));
        shake(sensors, accelerometer, 2, 25, -20, -10);
        ShadowLooper.idleMainLooper();
        assertEquals("null", sentToPage(page, "umsapp://data/shake"));
        // one shake is sent, then the listening ends
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }
}
