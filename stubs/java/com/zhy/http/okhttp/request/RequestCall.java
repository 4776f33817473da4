/*
 * Stand-in for okhttputils' com.zhy.http.okhttp.request.RequestCall (com.zhy:okhttputils, which no
 * registry serves for this build): runs a built request on okhttp3's own worker threads and hands the
 * response to the callback, whose methods then run on the main thread.
 */
package com.zhy.http.okhttp.request;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public class RequestCall
{
    private final Request request;
    private final int id = 0;

    public RequestCall(Request request)
    {
        this.request = request;
    }

    public void execute(final FileCallBack callback)
    {
        final Call call = OkHttpUtils.getOkHttpClient().newCall(request);
        call.enqueue(new Callback()
        {
            @Override
            public void onFailure(Call c, IOException e)
            {
                sendError(call, e, callback);
            }

            @Override
            public void onResponse(Call c, Response response)
            {
                try
                {
                    if (!response.isSuccessful())
                    {
                        throw new IOException("request failed, response's code is: " + response.code());
                    }
                    final File file = callback.saveFile(response, id);
                    OkHttpUtils.runOnMain(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            callback.onResponse(file, id);
                        }
                    });
                }
                catch (Exception e)
                {
                    sendError(call, e, callback);
                }
                finally
                {
                    response.close();
                }
            }
        });
    }

    private void sendError(final Call call, final Exception e, final FileCallBack callback)
    {
        OkHttpUtils.runOnMain(new Runnable()
        {
            @Override
            public void run()
            {
                callback.onError(call, e, id);
            }
        });
    }
}
