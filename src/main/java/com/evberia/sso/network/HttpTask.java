package com.evberia.sso.network;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;

/**
 * 异步执行一个HttpUtils请求，结果在主线程回调
 */
public class HttpTask extends AsyncTask<HttpUtils.RequestData, Void, HttpUtils.ResposneBundle> {

    private static final String TAG = "HttpTask";

    /**
     * 请求结果回调
     */
    public interface TaskResultListener {
        void result(HttpUtils.ResposneBundle bundle);

        void failed(String msg);
    }

    private TaskResultListener listener;
    private String errorMsg;

    public HttpTask(TaskResultListener listener) {
        this.listener = listener;
    }

    @Override
    protected HttpUtils.ResposneBundle doInBackground(HttpUtils.RequestData... params) {
        try {
            return HttpUtils.execute(params[0]);
        } catch (IOException e) {
            Log.e(TAG, "request failed: " + e);
            errorMsg = String.valueOf(e.getMessage());
            return null;
        }
    }

    @Override
    protected void onPostExecute(HttpUtils.ResposneBundle bundle) {
        if (listener == null) {
            return;
        }
        if (bundle == null) {
            listener.failed(errorMsg);
        } else {
            listener.result(bundle);
        }
    }
}
