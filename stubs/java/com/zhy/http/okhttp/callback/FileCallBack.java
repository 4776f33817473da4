/*
 * Stand-in for okhttputils' com.zhy.http.okhttp.callback.FileCallBack (com.zhy:okhttputils, which no
 * registry serves for this build): writes a response body to destFileDir/destFileName, reporting the
 * fraction done (0..1) and the total length as it goes; its three callbacks run on the main thread.
 */
package com.zhy.http.okhttp.callback;

import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Response;
import okhttp3.ResponseBody;

public abstract class FileCallBack
{
    private final String destFileDir;
    private final String destFileName;

    public FileCallBack(String destFileDir, String destFileName)
    {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    public abstract void inProgress(float progress, long total, int id);

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(File response, int id);

    /**
     * Called on a worker thread with a successful response. Progress is reported each time the whole
     * percentage done goes up (for a body of unknown length, only 1 at the end).
     */
    public File saveFile(Response response, final int id) throws IOException
    {
        ResponseBody body = response.body();
        final long total = body.contentLength();
        File dir = new File(destFileDir);
        if (!dir.exists() && !dir.mkdirs())
        {
            throw new IOException("cannot create " + dir);
        }
        File file = new File(dir, destFileName);
        InputStream is = body.byteStream();
        FileOutputStream fos = new FileOutputStream(file);
        try
        {
            byte[] buf = new byte[8192];
            long sum = 0;
            int lastPercent = 0;
            int len;
            while ((len = is.read(buf)) != -1)
            {
                fos.write(buf, 0, len);
                sum += len;
                if (total > 0)
                {
                    int percent = (int) (sum * 100 / total);
                    if (percent > lastPercent)
                    {
                        lastPercent = percent;
                        postProgress(sum * 1.0f / total, total, id);
                    }
                }
            }
            fos.flush();
            if (total <= 0)
            {
                postProgress(1f, sum, id);
            }
        }
        finally
        {
            fos.close();
            is.close();
        }
        return file;
    }

    private void postProgress(final float progress, final long total, final int id)
    {
        OkHttpUtils.runOnMain(new Runnable()
        {
            @Override
            public void run()
            {
                inProgress(progress, total, id);
            }
        });
    }
}
