package com.android.app;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.android.app.ui.activity.HomeActivity;
import com.android.app.ui.activity.InitActivity;
import com.android.app.ui.activity.MyBaseActivity;
import com.android.custom.MyManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stub.backend.Backend;

/** The host's part in tests: one backend stand-in per run, the app pointed at it, and following the screens the app opens. */
public final class Harness {
    private static Backend backend;

    private Harness() {
    }

    public static synchronized Backend backend() {
        if (backend == null) {
            try {
                backend = Backend.start(0);
            } catch (java.io.IOException e) {
                throw new RuntimeException(e);
            }
        }
        return backend;
    }

    /** Points the app at the backend stand-in (the setting "configHost"), as the start command does. */
    public static void useBackend() {
        MyManager.getMyPreference().write("configHost", "http://127.0.0.1:" + backend().port());
    }

    /** Runs the main looper (its clock as the real one) and the app's background requests until the condition holds (20 s at most). */
    public static void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** Waits until the activity starts another one of the given class, and starts it. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Activity from, Class<T> next) {
        Application app = RuntimeEnvironment.getApplication();
        Intent[] found = new Intent[1];
        await("start of " + next.getSimpleName(), () -> {
            Intent i = shadowOf(app).getNextStartedActivity();
            while (i != null && !next.getName().equals(i.getComponent().getClassName())) {
                i = shadowOf(app).getNextStartedActivity();
            }
            found[0] = i;
            return i != null;
        });
        assertNotNull(found[0]);
        return Robolectric.buildActivity(next, found[0]).setup().get();
    }

    /** The start: splash, init-config from the stand-in, then the login page. */
    public static MyBaseActivity loginPage() {
        useBackend();
        InitActivity init = Robolectric.buildActivity(InitActivity.class).setup().get();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        return follow(init, com.android.app.ui.activity.webview.MyWebViewActivity.class);
    }

    /** Logs in from the login page as its button does; a user with one company lands on the home screen. */
    public static HomeActivity login(String mobile, String password) {
        MyBaseActivity page = loginPage();
        page.receive("umsapp://action/login?mobile=" + mobile + "&password=" + password);
        return follow(page, HomeActivity.class);
    }

    /** Logs in a user of several companies and picks one on the company list page, as its button does. */
    public static HomeActivity login(String mobile, String password, String corpId) {
        MyBaseActivity page = loginPage();
        page.receive("umsapp://action/login?mobile=" + mobile + "&password=" + password);
        MyBaseActivity corps = follow(page, com.android.app.ui.activity.webview.MyWebViewActivity.class);
        corps.receive("umsapp://action/enter-corp?corpId=" + corpId);
        return follow(corps, HomeActivity.class);
    }

    /** The host's part for a service the app started (Robolectric only records the start): creates the last one started of that class and delivers its start command. */
    public static <T extends android.app.Service> T startedService(Class<T> service) {
        Intent found = null;
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices()) {
            if (i.getComponent() != null && service.getName().equals(i.getComponent().getClassName())) {
                found = i;
            }
        }
        assertNotNull("no start of " + service.getSimpleName(), found);
        return Robolectric.buildService(service, found).create().startCommand(0, 1).get();
    }

    /** The user comes back to a screen (the one above it has finished): it is paused and resumed, as the system does. */
    public static void backTo(Activity activity) {
        android.app.Instrumentation instrumentation = org.robolectric.shadows.ShadowInstrumentation.getInstrumentation();
        instrumentation.callActivityOnPause(activity);
        instrumentation.callActivityOnResume(activity);
        ShadowLooper.idleMainLooper();
    }

    /** At a test's end: the app's requests still in flight answer now, not into the next test's start. */
    public static void settle() {
        java.util.concurrent.ThreadPoolExecutor pool = org.robolectric.util.ReflectionHelpers.getField(
                com.android.common.http.HttpController.getInstance(), "executor");
        java.util.concurrent.ThreadPoolExecutor tasks = (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
        await("requests in flight", () -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty() && tasks.getActiveCount() == 0);
    }
}
