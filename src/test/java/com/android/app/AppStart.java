package com.android.app;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.app.ui.activity.HomeActivity;
import com.android.app.ui.activity.InitActivity;
import com.android.app.ui.activity.MyBaseActivity;
import com.android.app.ui.activity.webview.MyWebViewActivity;
import com.jalravel.umsapp.aphone.appid113.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The start (README): the host's part and no more. It starts the backend stand-in, points the app at it, launches
 * InitActivity, follows each screen the app opens, does what a page's button does, and prints and saves each screen.
 * Run with: mvn test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false (mobile/password: -Dmobile= -Dpassword=)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Harness.useBackend();
        InitActivity init = Robolectric.buildActivity(InitActivity.class).setup().get();
        show("splash", init);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        MyBaseActivity login = Harness.follow(init, MyWebViewActivity.class);
        show("login", login);
        login.receive("umsapp://action/login?mobile=" + System.getProperty("mobile", "13800000002")
                + "&password=" + System.getProperty("password", "bob12345"));
        HomeActivity home = Harness.follow(login, HomeActivity.class);
        int[] tabs = {R.id.msg_chat, R.id.goto_remind, R.id.work_title, R.id.contact, R.id.user_head};
        String[] names = {"home-messages", "home-reminders", "home-workbench", "home-contacts", "home-me"};
        for (int i = 0; i < tabs.length; i++) {
            home.findViewById(tabs[i]).performClick();
            Harness.await("tab " + names[i], () -> true);
            show(names[i], home);
        }
    }

    private static void show(String name, Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        StringBuilder text = new StringBuilder();
        collect(root, text);
        System.out.println("== screen " + name + " (" + activity.getClass().getSimpleName() + "):" + text);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void collect(View view, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
