package com.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.app.global.Protocol;
import com.android.app.manager.UserInfoManager;
import com.android.app.manager.updatamanager.UpDateChecker;
import com.android.app.service.DownloadServices;
import com.android.app.ui.activity.ChangePasswordActivity;
import com.android.app.ui.activity.CheckUpgradeActivity;
import com.android.app.ui.activity.CropImageActivity;
import com.android.app.ui.activity.FileDownLoadActivity;
import com.android.app.ui.activity.HomeActivity;
import com.android.app.ui.activity.MyBaseActivity;
import com.android.app.ui.activity.VideoPlayerActivity;
import com.android.app.ui.activity.webview.MyWebViewActivity;
import com.android.app.ui.fragment.FileHasDownFragment;
import com.android.app.ui.fragment.MyFragment;
import com.android.app.ui.fragment.dialog.ChangeAvastarDialog;
import com.android.app.ui.fragment.dialog.ConfirmUpdataDialog;
import com.android.app.ui.fragment.webview.MyWebViewFragment;
import com.android.custom.util.FileUtil;
import com.android.framework.util.IntentUtil;
import com.jalravel.umsapp.aphone.appid113.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class MeTest {

    private static final String BOB = "13800000002";
    private static final String BOB_PASSWORD = "bob12345";
    private static final String DAVE = "13800000005";
    private static final String DAVE_PASSWORD = "dave1234";


    /** The device has its media store (camera output and picked files resolve through it). */
    @Before
    public void mediaStore() {
        Robolectric.setupContentProvider(Gallery.class, Gallery.AUTHORITY);
    }

    /** The stand-in offers its seeded release again. */
    @After
    public void cleanUp() {
        Harness.settle();
        Harness.backend().release("1.0", "optional", "First release.", null);
    }

    // ------------------------------------------------------------------ jobs

    /** The Me tab shows the me page; its start data is the profile from api_0016. */
    @Test
    public void meTabShowsTheProfile() {
        HomeActivity home = Harness.login(BOB, BOB_PASSWORD);
        WebView web = meTab(home);
        Harness.await("profile", () -> shadowOf(web).getLastLoadedUrl().contains("Bob Li"));
        Map<String, Object> profile = data(shadowOf(web).getLastLoadedUrl(), "umsapp://data/me");
        assertEquals("Sales Representative", profile.get("post"));
        assertEquals(BOB, profile.get("mobile"));
    }

    /** The native Me screen (MyFragment), shown where the home screen shows its tabs: the name from api_0016. */
    @Test
    public void nativeMeScreen() {
        HomeActivity home = Harness.login(BOB, BOB_PASSWORD);
        MyFragment me = myFragment(home);
        TextView name = (TextView) me.getView().findViewById(R.id.user_name);
        Harness.await("name", () -> "Bob Li".equals(name.getText().toString()));
    }

    /** E3 (page): Change photo, from the gallery, cropped and uploaded (api_0009); the page gets the new avatar. */
    @Test
    public void changePhotoFromTheGallery() throws Exception {
        HomeActivity home = Harness.login(BOB, BOB_PASSWORD);
        PageLog page = PageLog.on(home);
        home.receive("umsapp://action/upload-avatar");
        choose(home, R.id.btn_pick_photo);
        Intent pick = started(i -> Intent.ACTION_PICK.equals(i.getAction()));
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Gallery.add(picture("beach.png", 400, 300))));

        CropImageActivity crop = Harness.follow(home, CropImageActivity.class);
        crop.findViewById(R.id.gl_modify_avatar_save).performClick();
        returnResult(home, crop);

        String avatar = (String) page.await("umsapp://data/load").get("avatar");
        assertTrue(avatar, avatar.startsWith(Harness.backend().baseUrl() + "/files/"));
        assertEquals(home.getString(R.string.submit_succeed), ShadowToast.getTextOfLatestToast());
        assertEquals(avatar, post("0016", token(), "memberId", "m1002").getString("avatar"));
        byte[] served = get(avatar);
        assertEquals(0xFF, served[0] & 0xFF);
        assertEquals(0xD8, served[1] & 0xFF);
    }

    /** E3 (native): the photo from the camera on the native Me screen, cropped and uploaded; api_0016 has it. */
    @Test
    public void changePhotoWithTheCamera() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        HomeActivity home = Harness.login(BOB, BOB_PASSWORD);
        MyFragment me = myFragment(home);
        me.getView().findViewById(R.id.user_head).performClick();
        choose(home, R.id.btn_take_photo);
        Intent camera = started(i -> MediaStore.ACTION_IMAGE_CAPTURE.equals(i.getAction()));
        writePng(Gallery.file(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)), 640, 480);
        shadowOf(home).receiveResult(camera, Activity.RESULT_OK, null);

        CropImageActivity crop = Harness.follow(home, CropImageActivity.class);
        crop.findViewById(R.id.gl_modify_avatar_rotate_left).performClick();
        crop.findViewById(R.id.gl_modify_avatar_save).performClick();
        returnResult(home, crop);

        Harness.await("upload", () -> home.getString(R.string.submit_succeed).equals(ShadowToast.getTextOfLatestToast()));
        String avatar = post("0016", token(), "memberId", "m1002").getString("avatar");
        assertTrue(avatar, avatar.startsWith(Harness.backend().baseUrl() + "/files/"));
        assertEquals(0xD8, get(avatar)[1] & 0xFF);
    }

    /** Change the password with an SMS code (native ChangePasswordActivity from the native Me screen). */
    @Test
    public void changePasswordWithAnSmsCode() {
        HomeActivity home = Harness.login(BOB, BOB_PASSWORD);
        myFragment(home).getView().findViewById(R.id.reset_password).performClick();
        ChangePasswordActivity screen = Harness.follow(home, ChangePasswordActivity.class);
        EditText phone = (EditText) screen.findViewById(R.id.userphone);
        Harness.await("phone", () -> BOB.equals(phone.getText().toString()));
        screen.findViewById(R.id.get_sms_code).performClick();
        Harness.await("code", () -> Harness.backend().smsCode(BOB) != null && !screen.findViewById(R.id.get_sms_code).isEnabled());
        type(screen, R.id.sms_code, Harness.backend().smsCode(BOB));
        screen.findViewById(R.id.next_step).performClick();
        Harness.await("password step", () -> screen.findViewById(R.id.set_password_layout).isShown());
        type(screen, R.id.input_password, "bobNew77");
        try {
            screen.findViewById(R.id.next_step).performClick();
            Harness.await("changed", screen::isFinishing);
            assertEquals(screen.getString(R.string.reset_password_success), ShadowToast.getTextOfLatestToast());
            assertEquals("0", login(BOB, "bobNew77").getString("errcode"));
        } finally {
            restoreBobsPassword();
        }
    }

    /** Change the password with the old one (the settings page's change-password page). */
    @Test
    public void changePasswordWithTheOldOne() {
        HomeActivity home = Harness.login(BOB, BOB_PASSWORD);
        MyWebViewActivity settings = settings(home);
        settings.receive("umsapp://view/change-password");
        MyWebViewActivity page = Harness.follow(settings, MyWebViewActivity.class);
        assertTrue(urlOf(page).contains("change-password.html"));
        try {
            page.receive("umsapp://action/change-password-submit?oldPassWord=bob12345&newPassWord=bobNew66&confirmPassWord=bobNew66");
            MyWebViewActivity login = Harness.follow(page, MyWebViewActivity.class);
            assertTrue(urlOf(login).contains("login.html"));
            assertEquals(home.getString(R.string.change_password_success), ShadowToast.getTextOfLatestToast());
            assertEquals("bobNew66", UserInfoManager.getInstance().getUserInfo().get("password"));
            assertEquals("0", login(BOB, "bobNew66").getString("errcode"));
        } finally {
            restoreBobsPassword();
        }
    }

    /** Check for updates (settings page) when the app is the latest: the screen's check button tells so. */
    @Test
    public void checkForUpdateNone() {
        MyWebViewActivity settings = settings(Harness.login(BOB, BOB_PASSWORD));
        settings.receive("umsapp://action/check-update");
        CheckUpgradeActivity screen = Harness.follow(settings, CheckUpgradeActivity.class);
        ShadowLooper.idleMainLooper();
        screen.findViewById(R.id.upgrade_check_btn).performClick();
        Harness.await("toast", () -> ShadowToast.getLatestToast() != null);
        assertEquals(screen.getString(R.string.is_new_version), ShadowToast.getTextOfLatestToast());
    }

    /** An optional update: the note, then the download in the background with a progress notification, then the installer. */
    @Test
    public void optionalUpdate() throws Exception {
        byte[] apk = bytes(200 * 1024);
        Harness.backend().release("1.1", "optional", "Faster start", apk);
        HomeActivity home = Harness.login(BOB, BOB_PASSWORD);
        MyWebViewActivity settings = settings(home);
        settings.receive("umsapp://action/version");
        CheckUpgradeActivity screen = Harness.follow(settings, CheckUpgradeActivity.class);
        View dialog = dialog(screen, ConfirmUpdataDialog.class);
        assertEquals("Faster start", ((TextView) dialog.findViewById(R.id.d_upgrade_content)).getText().toString());
        dialog.findViewById(R.id.dialog_positive_button).performClick();

        Harness.startedService(DownloadServices.class);
        NotificationManager nm = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
        Harness.await("download progress", () -> progress(home, nm) == 100);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent install = started(i -> Intent.ACTION_VIEW.equals(i.getAction()));
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(java.util.Arrays.equals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath())));
        assertEquals(0, shadowOf(nm).size());
    }

    /** A mandatory update (Me's button): downloaded in the app with a progress dialog, the installer opens and the app exits. */
    @Test
    public void mandatoryUpdate() throws Exception {
        byte[] apk = bytes(100 * 1024);
        Harness.backend().release("2.0", "mandatory", "", apk);
        HomeActivity home = Harness.login(BOB, BOB_PASSWORD);
        myFragment(home).getView().findViewById(R.id.check_update).performClick();
        CheckUpgradeActivity screen = Harness.follow(home, CheckUpgradeActivity.class);
        View dialog = dialog(screen, ConfirmUpdataDialog.class);
        assertEquals(screen.getString(R.string.force_upgrade), ((TextView) dialog.findViewById(R.id.d_upgrade_content)).getText().toString());
        freeSpace(64);
        dialog.findViewById(R.id.dialog_positive_button).performClick();

        Harness.await("download", () -> {
            ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
            return ShadowProcess.wasKilled(android.os.Process.myPid());
        });
        Intent install = started(i -> Intent.ACTION_VIEW.equals(i.getAction()));
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(java.util.Arrays.equals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath())));
        assertTrue(home.isFinishing());
    }

    /** The other update checker (UpDateChecker, which nothing in the app calls) on the home screen: latest, then a newer release to download. */
    @Test
    public void otherUpdateChecker() {
        HomeActivity home = Harness.login(BOB, BOB_PASSWORD);
        UpDateChecker.checkForDialog(home, true);
        Harness.await("toast", () -> "已经是最新版本".equals(ShadowToast.getTextOfLatestToast()));

        String apk = Harness.backend().release("1.1", "optional", "", bytes(1024));
        UpDateChecker.checkForDialog(home, true);
        Harness.await("dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("有新版本啦，更新咯！", shadowOf(dialog).getMessage().toString());
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        List<Intent> services = shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices();
        Intent download = services.get(services.size() - 1);
        assertEquals(DownloadServices.class.getName(), download.getComponent().getClassName());
        assertEquals(apk, download.getStringExtra("url"));
    }

    /** Clear the cache from the settings page: this user's file folder is gone and a toast says so. */
    @Test
    public void clearCache() throws IOException {
        HomeActivity home = Harness.login(BOB, BOB_PASSWORD);
        File folder = new File(FileUtil.CURRENT_PATH, "Government/c100_m1002/msg1");
        folder.mkdirs();
        Files.write(new File(folder, "report.txt").toPath(), "old".getBytes());
        MyWebViewActivity settings = settings(home);
        settings.receive("umsapp://action/clear-cache");
        ShadowLooper.idleMainLooper();
        assertFalse(folder.getParentFile().exists());
        assertEquals(home.getString(R.string.clear_cache_done), ShadowToast.getTextOfLatestToast());
    }

    /** reset-setting takes back what the page's view-settings set: the title bar is as it was at first. */
    @Test
    public void resetSetting() {
        HomeActivity home = Harness.login(BOB, BOB_PASSWORD);
        MyWebViewActivity page = settings(home);
        TextView button = (TextView) page.findViewById(R.id.pop_btn_text);
        assertNotEquals(View.VISIBLE, button.getVisibility());
        page.receive("umsapp://action/view-settings", "{\"style\":{\"header\":{\"optBtn\":{\"text\":\"More\","
                + "\"actionBtns\":[{\"text\":\"Help\",\"action\":\"help\"}]}}}}");
        Harness.await("title button", () -> button.getVisibility() == View.VISIBLE);
        page.receive("umsapp://action/reset-setting");
        Harness.await("reset", () -> button.getVisibility() != View.VISIBLE);
        assertEquals(View.VISIBLE, page.findViewById(R.id.top_layout).getVisibility());
    }

    /** The me page's Settings button opens the settings page. */
    @Test
    public void settingsPage() {
        HomeActivity home = Harness.login(BOB, BOB_PASSWORD);
        MyWebViewActivity settings = settings(home);
        assertTrue(urlOf(settings).contains("settings.html"));
    }

    /** A photo for a page, from the camera, uploaded (api_0023); the page gets its URL. */
    @Test
    public void photoForAPage() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MyWebViewActivity page = documents();
        PageLog js = PageLog.on(page);
        page.receive("umsapp://action/photo");
        choose(page, R.id.btn_take_photo);
        Intent camera = started(i -> MediaStore.ACTION_IMAGE_CAPTURE.equals(i.getAction()));
        writePng(Gallery.file(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)), 800, 600);
        shadowOf(page).receiveResult(camera, Activity.RESULT_OK, null);

        String url = (String) js.await("umsapp://data/photo").get("text");
        assertTrue(url, url.startsWith(Harness.backend().baseUrl() + "/files/"));
        assertEquals(0xD8, get(url)[1] & 0xFF);
    }

    /** Any file for a page, from a file picker, uploaded (api_0050); the page gets its URL. */
    @Test
    public void fileForAPage() throws Exception {
        MyWebViewActivity page = documents();
        PageLog js = PageLog.on(page);
        File report = new File(FileUtil.CURRENT_PATH, "Documents/report.pdf");
        report.getParentFile().mkdirs();
        Files.write(report.toPath(), "%PDF-1.4 report".getBytes());
        page.receive("umsapp://action/upload-file");
        Intent picker = started(i -> Intent.ACTION_GET_CONTENT.equals(i.getAction()));
        shadowOf(page).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Gallery.add(report)));

        String url = (String) js.await("umsapp://data/upload-file").get("text");
        assertTrue(url, url.endsWith("/report.pdf"));
        assertEquals("%PDF-1.4 report", new String(get(url)));
    }

    /** Record, pause, go on, finish and upload a voice recording (api_0050); the page gets its URL. */
    @Test
    public void recordAndUploadVoice() throws Exception {
        MyWebViewActivity page = documents();
        PageLog js = PageLog.on(page);
        page.receive("umsapp://action/start-sound-record");
        ShadowLooper.idleMainLooper();
        microphone(page, "first ");
        page.receive("umsapp://action/pause-sound-record");
        ShadowLooper.idleMainLooper();
        page.receive("umsapp://action/pause-sound-record");
        ShadowLooper.idleMainLooper();
        microphone(page, "second");
        page.receive("umsapp://action/finish-sound-record");
        ShadowLooper.idleMainLooper();
        page.receive("umsapp://action/upload-sound");

        String url = (String) js.await("umsapp://data/upload-sound").get("text");
        assertEquals(AMR + "first second", new String(get(url), "ISO-8859-1"));
        assertEquals(1, new File(Environment.getExternalStorageDirectory(), "Government/voice").list().length);
    }

    /** A page plays a sound, pauses it, goes on and stops it. */
    @Test
    public void playPauseStopAudio() throws Exception {
        MyWebViewActivity page = documents();
        String url = Harness.backend().baseUrl() + upload("hello.amr", (AMR + "hello").getBytes("ISO-8859-1"));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(4000, 0));
        List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));

        page.receive("umsapp://action/play-sound?url=" + URLEncoder.encode(url, "UTF-8"));
        ShadowLooper.idleMainLooper();
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        page.receive("umsapp://action/pause-play-sound");
        ShadowLooper.idleMainLooper();
        assertEquals(ShadowMediaPlayer.State.PAUSED, players.get(0).getState());
        page.receive("umsapp://action/pause-play-sound");
        ShadowLooper.idleMainLooper();
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        page.receive("umsapp://action/stop-play-sound");
        ShadowLooper.idleMainLooper();
        assertEquals(ShadowMediaPlayer.State.IDLE, players.get(0).getState());
    }

    /** Download a file for a page with progress, list it, open it, delete it. */
    @Test
    public void f5to8_downloadListOpenDelete() throws Exception {
        MyWebViewActivity page = documents();
        PageLog js = PageLog.on(page);
        byte[] content = bytes(300 * 1024);
        String url = Harness.backend().baseUrl() + upload("minutes.txt", content);

        page.receive("umsapp://action/file-down", "{\"url\":\"" + url + "\"}");
        Map<String, Object> down = js.await("umsapp://data/file-down");
        assertEquals(0, down.get("errcode"));
        String path = (String) down.get("url");
        assertTrue(path, path.endsWith("/u1003/Roc/minutes.txt"));
        assertTrue(java.util.Arrays.equals(content, Files.readAllBytes(new File(path).toPath())));
        List<Map<String, Object>> progress = js.all("umsapp://data/file-progress");
        assertTrue(progress.size() > 1);
        assertEquals("1.00", progress.get(progress.size() - 1).get("progress"));

        page.receive("umsapp://action/file-list", "{}");
        Map<String, Object> list = js.await("umsapp://data/file-list");
        assertEquals(java.util.Collections.singletonList(path), list.get("file-list"));

        page.receive("umsapp://action/file-open?url=" + path);
        Intent open = started(i -> Intent.ACTION_VIEW.equals(i.getAction()));
        assertEquals(Uri.fromFile(new File(path)), open.getData());
        assertEquals("text/plain", open.getType());

        page.receive("umsapp://action/file-delete", "{\"name\":\"minutes.txt\"}");
        Map<String, Object> deleted = js.await("umsapp://data/file-delete");
        assertEquals(0, deleted.get("errcode"));
        assertFalse(new File(path).exists());
    }

    /** A file a page links to is saved by the app; the downloaded-files list (FileHasDownFragment) shows it and opens it. */
    @Test
    public void downloadedFilesList() throws Exception {
        HomeActivity home = Harness.login(DAVE, DAVE_PASSWORD);
        MyWebViewActivity page = documents(home);
        String url = Harness.backend().baseUrl() + upload("plan.pdf", "%PDF-1.4 plan".getBytes());
        WebView web = (WebView) page.findViewById(R.id.webView);
        shadowOf(web).getDownloadListener().onDownloadStart(url, "", "", "application/pdf", 13);
        FileDownLoadActivity download = Harness.follow(page, FileDownLoadActivity.class);
        Harness.await("downloaded", () -> {
            ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
            return download.findViewById(R.id.file_has_down).getVisibility() == View.VISIBLE;
        });

        FileHasDownFragment files = show(home, new FileHasDownFragment());
        ListView list = (ListView) files.getView().findViewById(R.id.file_down_list);
        int at = -1;
        View row = null;
        for (int i = 0; i < list.getAdapter().getCount() && at < 0; i++) {
            row = list.getAdapter().getView(i, null, list);
            at = "plan.pdf".equals(((TextView) row.findViewById(R.id.file_name)).getText().toString()) ? i : -1;
        }
        assertTrue(at >= 0);
        list.performItemClick(row, at, at);
        Intent open = started(i -> Intent.ACTION_VIEW.equals(i.getAction()));
        assertEquals("application/pdf", open.getType());
        assertTrue(open.getData().getPath().endsWith("/plan.pdf"));
    }

    /** Cancelling a download that has started stops it: no file is left and the screen never shows it done. */
    @Test
    public void cancelledDownloadLeavesNoFile() throws Exception {
        MyWebViewActivity page = documents();
        String url = Harness.backend().baseUrl() + upload("large.bin", bytes(16 * 1024 * 1024));
        shadowOf((WebView) page.findViewById(R.id.webView)).getDownloadListener()
                .onDownloadStart(url, "", "", "application/octet-stream", 16 * 1024 * 1024);
        FileDownLoadActivity download = Harness.follow(page, FileDownLoadActivity.class);
        TextView name = (TextView) download.findViewById(R.id.file_name);
        Harness.await("the file name", () -> name.getText().length() > 0);
        download.findViewById(R.id.cancel_download).performClick();
        for (int i = 0; i < 30; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        assertFalse(new File(FileUtil.CURRENT_PATH + "/" + download.getString(wd.android.framework.R.string.app_name) + "/large.bin").exists());
        assertEquals(View.GONE, download.findViewById(R.id.file_has_down).getVisibility());
    }

    /** A page plays a video in the player; when it has played to the end the page gets id, position, duration and state. */
    @Test
    public void playAVideo() throws Exception {
        MyWebViewActivity page = documents();
        PageLog js = PageLog.on(page);
        String url = Harness.backend().baseUrl() + upload("intro.mp4", bytes(1024));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 100));
        page.receive("umsapp://action/init-video?id=v7&url=" + URLEncoder.encode(url, "UTF-8") + "&progressBar="
                + URLEncoder.encode("{\"offsetSecond\":\"1\",\"mode\":\"0\"}", "UTF-8"));
        VideoPlayerActivity player = Harness.follow(page, VideoPlayerActivity.class);
        surfaceCreated(player);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        TextView played = (TextView) player.findViewById(R.id.time_current);
        assertEquals("00:02", played.getText().toString());
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        returnResult(page, player);

        Map<String, Object> closed = js.await("umsapp://data/close-video");
        assertEquals("v7", closed.get("id"));
        assertEquals("0", closed.get("position"));
        assertEquals("5", closed.get("duration"));
        assertEquals("2", closed.get("state"));
    }

    // ------------------------------------------------------------------ rules and error paths

    /** A wrong SMS code is refused with the stand-in's message; the password page does not open. */
    @Test
    public void wrongSmsCodeIsRefused() {
        HomeActivity home = Harness.login(BOB, BOB_PASSWORD);
        myFragment(home).getView().findViewById(R.id.reset_password).performClick();
        ChangePasswordActivity screen = Harness.follow(home, ChangePasswordActivity.class);
        screen.findViewById(R.id.get_sms_code).performClick();
        Harness.await("code", () -> Harness.backend().smsCode(BOB) != null);
        String wrong = Harness.backend().smsCode(BOB).equals("000000") ? "111111" : "000000";
        type(screen, R.id.sms_code, wrong);
        screen.findViewById(R.id.next_step).performClick();
        Harness.await("toast", () -> "Wrong verification code".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.findViewById(R.id.set_password_layout).isShown());
    }

    /** The old-password change: empty old, wrong old, different repeat and a short new one are each refused; nothing changes. */
    @Test
    public void oldPasswordChangeRules() {
        HomeActivity home = Harness.login(BOB, BOB_PASSWORD);
        MyBaseActivity page = settings(home);
        String[][] cases = {
            {"", "bobNew55", "bobNew55", home.getString(R.string.old_password_null)},
            {"wrong999", "bobNew55", "bobNew55", home.getString(R.string.old_password_error)},
            {BOB_PASSWORD, "bobNew55", "bobNew56", home.getString(R.string.new_password_error)},
            {BOB_PASSWORD, "bob55", "bob55", home.getString(R.string.error_length_psw)},
        };
        for (String[] c : cases) {
            ShadowToast.reset();
            page.receive("umsapp://action/change-password-submit?oldPassWord=" + c[0] + "&newPassWord=" + c[1] + "&confirmPassWord=" + c[2]);
            Harness.await(c[3], () -> c[3].equals(ShadowToast.getTextOfLatestToast()));
        }
        assertEquals("0", login(BOB, BOB_PASSWORD).getString("errcode"));
        assertEquals(BOB_PASSWORD, UserInfoManager.getInstance().getUserInfo().get("password"));
    }

    /** A mandatory update: declining exits the app; with too little free space it is not downloaded. */
    @Test
    public void mandatoryUpdateDeclinedOrNoSpace() {
        Harness.backend().release("2.0", "mandatory", "", bytes(1024));
        HomeActivity home = Harness.login(BOB, BOB_PASSWORD);
        home.receive("umsapp://action/check-update");
        CheckUpgradeActivity screen = Harness.follow(home, CheckUpgradeActivity.class);
        freeSpace(1);
        dialog(screen, ConfirmUpdataDialog.class).findViewById(R.id.dialog_positive_button).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(screen.getString(R.string.has_no_space_tips), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));

        screen.findViewById(R.id.upgrade_check_btn).performClick();
        dialog(screen, ConfirmUpdataDialog.class).findViewById(R.id.dialog_negative_button).performClick();
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        assertTrue(screen.isFinishing());
    }

    /** Cancelling the crop uploads nothing; the page gets no avatar. */
    @Test
    public void cancelledCropUploadsNothing() throws Exception {
        HomeActivity home = Harness.login(BOB, BOB_PASSWORD);
        PageLog page = PageLog.on(home);
        home.receive("umsapp://action/upload-avatar");
        choose(home, R.id.btn_pick_photo);
        Intent pick = started(i -> Intent.ACTION_PICK.equals(i.getAction()));
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Gallery.add(picture("cat.png", 300, 300))));
        CropImageActivity crop = Harness.follow(home, CropImageActivity.class);
        crop.findViewById(R.id.gl_modify_avatar_cancel).performClick();
        returnResult(home, crop);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(page.all("umsapp://data/load").isEmpty());
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }

    /** A picked file the device cannot resolve to a path is not uploaded; a toast says so. */
    @Test
    public void unresolvableFileIsNotUploaded() {
        MyWebViewActivity page = documents();
        PageLog js = PageLog.on(page);
        page.receive("umsapp://action/upload-file");
        Intent picker = started(i -> Intent.ACTION_GET_CONTENT.equals(i.getAction()));
        shadowOf(page).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://" + Gallery.AUTHORITY + "/gone")));
        ShadowLooper.idleMainLooper();
        assertEquals(page.getString(R.string.cannot_upload_file), ShadowToast.getTextOfLatestToast());
        assertTrue(js.all("umsapp://data/upload-file").isEmpty());
    }

    /** Recording: remove with nothing recorded does no harm; a cancelled recording stops the microphone and leaves nothing to upload. */
    @Test
    public void removeAndCancelRecording() throws Exception {
        MyWebViewActivity page = documents();
        page.receive("umsapp://action/remove-sound-record");
        ShadowLooper.idleMainLooper();
        page.receive("umsapp://action/start-sound-record");
        ShadowLooper.idleMainLooper();
        android.media.MediaRecorder recorder = recorder(page);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(recorder).getState());
        page.receive("umsapp://action/cancel-sound-record");
        ShadowLooper.idleMainLooper();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
        assertEquals(null, recorder(page));
    }

    /** Downloads: a missing file is reported to the page as failed; a delete outside the download folder is refused. */
    @Test
    public void fileDownAndDeleteFailures() throws Exception {
        MyWebViewActivity page = documents();
        PageLog js = PageLog.on(page);
        page.receive("umsapp://action/file-down", "{\"url\":\"" + Harness.backend().baseUrl() + "/files/none/gone.txt\"}");
        Map<String, Object> down = js.await("umsapp://data/file-down");
        assertEquals(page.getString(R.string.file_download_fail), down.get("errmsg"));

        File outside = new File(FileUtil.CURRENT_PATH, "u1002/keep.txt");
        outside.getParentFile().mkdirs();
        Files.write(outside.toPath(), "keep".getBytes());
        page.receive("umsapp://action/file-delete", "{\"name\":\"../keep.txt\"}");
        Map<String, Object> deleted = js.await("umsapp://data/file-delete");
        assertEquals(page.getString(R.string.file_delete_fail), deleted.get("errmsg"));
        assertTrue(outside.exists());
    }

    /** A video that cannot be played: the player says so; back gives the page the state "not played". */
    @Test
    public void unplayableVideo() throws Exception {
        MyWebViewActivity page = documents();
        PageLog js = PageLog.on(page);
        String url = Harness.backend().baseUrl() + "/files/none/gone.mp4";
        ShadowMediaPlayer.addException(DataSource.toDataSource(page, Uri.parse(url)), new IOException("not found"));
        page.receive("umsapp://action/init-video?id=v8&url=" + URLEncoder.encode(url, "UTF-8"));
        VideoPlayerActivity player = Harness.follow(page, VideoPlayerActivity.class);
        surfaceCreated(player);
        ShadowLooper.idleMainLooper();
        assertEquals(player.getString(R.string.player_error), ShadowToast.getTextOfLatestToast());
        player.onBackPressed();
        returnResult(page, player);
        Map<String, Object> closed = js.await("umsapp://data/close-video");
        assertEquals("v8", closed.get("id"));
        assertEquals("0", closed.get("state"));
    }

    // ------------------------------------------------------------------ helpers

    /** What the app sends to the page: each javascript:UmsApp.receive(name, data) it loads, in order. */
    static final class PageLog extends WebView {
        final List<String> calls = new ArrayList<String>();

        PageLog(Context context) {
            super(context);
        }

        /** Stands in for the page of the activity, as the WebView it answers. */
        static PageLog on(MyBaseActivity activity) {
            PageLog log = new PageLog(activity);
            activity.setWebView(log);
            return log;
        }

        @Override
        public void loadUrl(String url) {
            calls.add(url);
        }

        @Override
        public void loadUrl(String url, Map<String, String> headers) {
            calls.add(url);
        }

        List<Map<String, Object>> all(String name) {
            List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
            for (String call : new ArrayList<String>(calls)) {
                Map<String, Object> d = data(call, name);
                if (d != null) {
                    found.add(d);
                }
            }
            return found;
        }

        Map<String, Object> await(String name) {
            Harness.await(name, () -> !all(name).isEmpty());
            List<Map<String, Object>> found = all(name);
            return found.get(found.size() - 1);
        }
    }

    /** The data of a javascript:UmsApp.receive(name, data) call, or null for another call. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> data(String call, String name) {
        String prefix = "javascript:UmsApp.receive('" + name + "', ";
        if (call == null || !call.startsWith(prefix)) {
            return null;
        }
        String json = call.substring(prefix.length(), call.length() - 1);
        if (json.startsWith("'")) {
            Map<String, Object> text = new HashMap<String, Object>();
            text.put("text", json.substring(1, json.length() - 1));
            return text;
        }
        return JSON.parseObject(json, Map.class);
    }

    private static final String AMR = "#!AMR\n";

    /** The Me tab of the home screen: the me page's WebView. */
    private static WebView meTab(HomeActivity home) {
        ((RadioGroup) home.findViewById(R.id.menu_buttom)).check(R.id.user_head);
        ShadowLooper.idleMainLooper();
        assertTrue(Protocol.currentFragment, Protocol.currentFragment.contains("me.html"));
        MyWebViewFragment me = (MyWebViewFragment) Protocol.fragmentList.get(Protocol.currentFragment);
        return (WebView) me.getView().findViewById(R.id.webview);
    }

    /** The native Me screen, shown where the home screen shows its tabs (nothing in the app opens it). */
    private static MyFragment myFragment(HomeActivity home) {
        return show(home, new MyFragment());
    }

    private static <T extends android.support.v4.app.Fragment> T show(HomeActivity home, T fragment) {
        home.getSupportFragmentManager().beginTransaction().add(R.id.f_center_content, fragment).commit();
        ShadowLooper.idleMainLooper();
        return fragment;
    }

    /** The view of the dialog of that class the activity shows. */
    private static View dialog(FragmentActivity activity, Class<? extends DialogFragment> type) {
        Harness.await(type.getSimpleName(), () -> {
            DialogFragment d = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(type.getName());
            return d != null && d.getView() != null && d.isVisible();
        });
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(type.getName())).getView();
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static String urlOf(Activity page) {
        return String.valueOf(IntentUtil.getData(page.getIntent()));
    }

    private static byte[] bytes(int size) {
        byte[] b = new byte[size];
        new java.util.Random(size).nextBytes(b);
        return b;
    }

    /** The device has that many MB free where the app keeps its downloads. */
    private static void freeSpace(int mb) {
        File dir = com.android.custom.MyManager.getDirData().getDir("update_apk/");
        int blocks = mb * 1024 * 1024 / ShadowStatFs.BLOCK_SIZE;
        ShadowStatFs.registerStats(dir, blocks, blocks, blocks);
    }

    /** The percent the download notification shows, -1 without one. */
    private static int progress(Context context, NotificationManager nm) {
        if (shadowOf(nm).size() == 0) {
            return -1;
        }
        View shown = shadowOf(nm).getAllNotifications().get(0).contentView.apply(context, new android.widget.FrameLayout(context));
        return ((android.widget.ProgressBar) shown.findViewById(R.id.pbNotification)).getProgress();
    }

    /** The recorder the page's recording uses, or null. */
    private static android.media.MediaRecorder recorder(MyBaseActivity activity) throws Exception {
        java.lang.reflect.Field f = MyBaseActivity.class.getDeclaredField("mMediaRecorder01");
        f.setAccessible(true);
        return (android.media.MediaRecorder) f.get(activity);
    }

    /** The microphone: the recorder writes an AMR segment with these sound bytes into its file. */
    private static void microphone(MyBaseActivity activity, String sound) throws Exception {
        String path = shadowOf(recorder(activity)).getOutputPath();
        Files.write(new File(path).toPath(), (AMR + sound).getBytes("ISO-8859-1"));
        long now = System.currentTimeMillis();
        while (System.currentTimeMillis() == now) {
            Thread.yield();
        }
    }

    /** The display gives the player its surface. */
    private static void surfaceCreated(VideoPlayerActivity player) {
        SurfaceView surface = (SurfaceView) player.findViewById(R.id.player_view);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
    }

    /** A call of the stand-in's API as the app makes it (form post, ACCESSTOKEN header); "token" holds an issued token. */
    private static JSONObject post(String api, String token, String... form) {
        try {
            StringBuilder body = new StringBuilder();
            for (int i = 0; i < form.length; i += 2) {
                body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
            }
            HttpURLConnection c = (HttpURLConnection) new URL(Harness.backend().baseUrl() + "/api/" + api).openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            c.setRequestProperty("ACCESSTOKEN", token);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes("UTF-8"));
            }
            try (InputStream in = c.getInputStream()) {
                JSONObject res = JSON.parseObject(new String(in.readAllBytes(), "UTF-8"));
                res.put("token", c.getHeaderField("ACCESSTOKEN"));
                return res;
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private static JSONObject login(String mobile, String password) {
        return post("0002", "", "loginId", mobile, "password", password);
    }

    private static String token() {
        return com.android.custom.MyManager.getMyPreference().read("ACCESSTOKEN", "");
    }

    /** Other tests sign Bob in with his seeded password. */
    private static void restoreBobsPassword() {
        post("0010", token(), "password", BOB_PASSWORD);
        assertEquals("0", login(BOB, BOB_PASSWORD).getString("errcode"));
    }

    /** Dave (Blue Sky Logistics) opens the workbench item Documents: a page that uses the file and media helpers. */
    private static MyWebViewActivity documents() {
        return documents(Harness.login(DAVE, DAVE_PASSWORD));
    }

    private static MyWebViewActivity documents(HomeActivity home) {
        String url = Harness.backend().baseUrl() + "/pages/documents.html";
        try {
            home.receive("umsapp://view/webview?url=" + URLEncoder.encode(url, "UTF-8") + "&name=Documents");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
        MyWebViewActivity page = Harness.follow(home, MyWebViewActivity.class);
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
        return page;
    }

    /** The me page's Settings button. */
    private static MyWebViewActivity settings(HomeActivity home) {
        home.receive("umsapp://view/settings");
        return Harness.follow(home, MyWebViewActivity.class);
    }

    /** Presses a button of the change-photo dialog (camera / gallery). */
    private static void choose(FragmentActivity activity, int button) {
        ShadowLooper.idleMainLooper();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(ChangeAvastarDialog.class.getName());
        dialog.getView().findViewById(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The next activity started whose intent matches (a camera, gallery or viewer app). */
    private static Intent started(Predicate<Intent> which) {
        Application app = RuntimeEnvironment.getApplication();
        Intent[] found = new Intent[1];
        Harness.await("started intent", () -> {
            Intent i = shadowOf(app).getNextStartedActivity();
            while (i != null && !which.test(i)) {
                i = shadowOf(app).getNextStartedActivity();
            }
            found[0] = i;
            return i != null;
        });
        return found[0];
    }

    /** Hands the result of a finished activity back to the one that started it for a result. */
    private static void returnResult(Activity caller, Activity finished) {
        assertTrue(finished.isFinishing());
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
    }

    /** A picture on the device's storage, as the camera or gallery app leaves it. */
    private static File picture(String name, int width, int height) throws IOException {
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        dir.mkdirs();
        File file = new File(dir, name);
        writePng(file, width, height);
        return file;
    }

    private static void writePng(File file, int width, int height) throws IOException {
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = img.createGraphics();
        g.setColor(Color.ORANGE);
        g.fillRect(0, 0, width, height);
        g.dispose();
        ImageIO.write(img, "png", file);
    }

    /** A file another member shared (uploaded to the stand-in directly); its path there. */
    private static String upload(String name, byte[] content) throws IOException {
        String boundary = "----me" + System.nanoTime();
        HttpURLConnection c = (HttpURLConnection) new URL(Harness.backend().baseUrl() + "/api/0050").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        c.setRequestProperty("ACCESSTOKEN", token());
        try (OutputStream out = c.getOutputStream()) {
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + name
                    + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
            out.write(content);
            out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
        }
        try (InputStream in = c.getInputStream()) {
            String url = JSON.parseObject(new String(in.readAllBytes(), "UTF-8")).getString("url");
            return url.substring(Harness.backend().baseUrl().length());
        }
    }

    private static byte[] get(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /**
     * The device's media store (authority "media"): content URIs of its pictures and files,
     * resolved to their paths (the _data column); it hands out a content URI for a file the
     * system scans (a camera's output file).
     */
    public static class Gallery extends ContentProvider {
        static final String AUTHORITY = "media";
        private static final Map<String, String> FILES = new HashMap<String, String>();

        static Uri add(File file) {
            Uri uri = Uri.parse("content://" + AUTHORITY + "/external/file/" + (FILES.size() + 1));
            FILES.put(uri.toString(), file.getAbsolutePath());
            return uri;
        }

        static File file(Uri uri) {
            return new File(FILES.get(uri.toString()));
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
            android.os.Bundle out = new android.os.Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, add(new File(arg)));
            return out;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            if (FILES.containsKey(uri.toString())) {
                cursor.addRow(new Object[] {FILES.get(uri.toString())});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
