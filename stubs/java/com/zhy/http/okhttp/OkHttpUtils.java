/*
 * Stand-in for okhttputils' com.zhy.http.okhttp.OkHttpUtils (com.zhy:okhttputils, which no registry
 * serves for this build): the entry point of a thin request layer over the real okhttp3. It holds the
 * one OkHttpClient the requests share, and a Handler on the main Looper on which callbacks run.
 */
package com.zhy.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.builder.GetBuilder;

import okhttp3.OkHttpClient;

public class OkHttpUtils
{
    private static OkHttpClient client;
    private static Handler mainHandler;

    public static GetBuilder get()
    {
        return new GetBuilder();
    }

    public static synchronized OkHttpClient getOkHttpClient()
    {
        if (client == null)
        {
            client = new OkHttpClient();
        }
        return client;
    }

    /** Runs r on the main thread. */
    public static synchronized void runOnMain(Runnable r)
    {
        if (mainHandler == null)
        {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.post(r);
    }
}
