/*
 * Downloads the resource at url into the file at apkPath and reports to an optional Android
 * Handler. execute hands the task to HttpController, and run does the blocking work: it opens a
 * GET connection, follows one 301/302/303 hop by hand, and streams the body into the file. Along
 * the way it posts what 10 messages carrying progress maps, a what 1 message carrying the File
 * after a 300 ms delay, or a what 2 status on failure. The volatile cancelled flag lets another
 * thread stop the copy loop. The cache hooks do no work.
 */
package com.android.common.http.task;

import android.os.Handler;

import com.android.common.http.BaseUserTask;
import com.android.common.http.HttpController;
import com.android.util.IoUtil;
import com.android.util.MyLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpResponseException;

public class UpdatedAysncTask  extends BaseUserTask implements Runnable{
    private Handler uiHandler = null;
    /**
     * Expected byte count sent with each progress message; run overwrites it with the response's
     * Content-Length, so a value given to setTotalLength lasts only until the connection answers.
     */
    private long totalLength = 0;
    /**
     * Keys of the progress map; both values are decimal strings, for example "40960" and "100000".
     */
    public static final String PROGRESS = "progress";
    public static final String TOTALLENGTH = "totalLength";
    private boolean isSetLength = false;// 是否总长度已设置
    private volatile boolean cancelled = false;// 是否已取消
    public String url = "";
    private String apkPath = "";
	public UpdatedAysncTask(String url,String apkPath) {
		super();
		this.url = url;
		this.apkPath = apkPath;
	}
	public void set_uiHandler(Handler uiHandler) {
		this.uiHandler = uiHandler;
	}
	/** Stops the download at its next read; the part already written is deleted. */
	public void cancel() {
		this.cancelled = true;
	}
	public void setTotalLength(long totalLength) {
        this.totalLength = totalLength;
        this.isSetLength = true;
    }
	@Override
	public void notifyUIObject(int what, Object object) {
		if (uiHandler != null) {
            uiHandler.sendMessage(uiHandler.obtainMessage(what, object));
        }
		
	}
	@Override
	protected void onReturnData(Object result) {
        // The result reaches the handler as what 1, 300 ms later.
        notifyUIObjectDelay(1, result);
    }
	@Override
	public void run() {
		MyLog.d("::::::::range:" + url);
		FileOutputStream fos = null;
        InputStream is = null;
        File newFile = null;
        try {
            if (url != null && !"".equals(url)) {
            	// If IoUtil.createFile reports false, only a what 2 status is sent and no
            	// connection is opened.
            	if(!IoUtil.createFile(apkPath)){
            		notifyUIStatus(2);
            		return;
            	}
              
            	File file = new File(apkPath);
            	file.createNewFile();
            	long currentLength = 0;
                // A non-appending stream truncates any earlier content, so each run starts writing
                // at byte zero.
                fos = new FileOutputStream(file);
                HttpURLConnection conn = null;
				URL url = new URL(this.url);
				conn = (HttpURLConnection) url.openConnection();
                conn.setInstanceFollowRedirects(true);

                HttpURLConnection.setFollowRedirects(true);
                conn.setRequestMethod("GET");
                conn.setDoOutput(false);
                conn.setConnectTimeout(10 * 1000);
                conn.setReadTimeout(10 * 1000);
                conn.setRequestProperty("Connection", "Keep-Alive");// 维持长连接
                conn.setRequestProperty("Charset", "UTF-8");
                // 遇到 301/302/303 重定向时，取新地址并带上 cookie 重新连接
                int responseCode = conn.getResponseCode();
                // Only one redirect is handled here; the second connection gets the same timeouts
                // and the first response's Set-Cookie value as its Cookie header.
                if (responseCode == HttpURLConnection.HTTP_MOVED_TEMP 
                 || responseCode == HttpURLConnection.HTTP_MOVED_PERM
                 || responseCode == HttpURLConnection.HTTP_SEE_OTHER)
                {
                    String location = conn.getHeaderField("Location");
					
                  //添加cookie处理
					String cookie = conn.getHeaderField("Set-Cookie"); 
					
                    conn = (HttpURLConnection) new URL(location).openConnection();
                    conn.setConnectTimeout(10 * 1000);
                    conn.setReadTimeout(10 * 1000);
                    conn.setRequestProperty("Cookie", cookie); 
                }
               
                
                is = conn.getInputStream();
                // getContentLength gives -1 when the header is absent; then the in-loop check
                // never passes and only the final progress message is sent.
                this.totalLength = conn.getContentLength();
                if (is != null) {
                    byte[] buffer = new byte[40 * 1024];
                    int count = 0;
                    // The flag is checked before each read, so a cancel takes effect once the
                    // current read returns, which can take up to the 10 s read timeout.
                    while (!cancelled && (count = is.read(buffer)) != -1) {
                        fos.write(buffer, 0, count);
                        fos.flush();
                        currentLength += count;
                        // With a 40960-byte buffer and a total of 100000, progress goes out at
                        // 40960 and 81920; 100000 fails this test and is sent by the call after
                        // the loop instead.
                        if (currentLength < this.totalLength) {
                            publishProgress(currentLength);
                        }
                    }
                    // A cancelled download deletes the file and sends nothing to the handler.
                    if (cancelled) {
                        file.delete();
                        return;
                    }
                    publishProgress(currentLength);
                    MyLog.i("update is completed!");
                    onReturnData(file);
                    return;
                } else {
                    // newFile is still null here, so the handler receives what 1 with a null
                    // object.
                    onReturnData(newFile);
                    return;
                }
            }
        } catch (HttpResponseException e) {
            exceptionHandle("HttpResponseException", e);
        } catch (ClientProtocolException e) {
            exceptionHandle("ClientProtocolException", e);
        } catch (IOException e) {
            exceptionHandle("IOException", e);
        } catch (NullPointerException e) {
            exceptionHandle("NullPointerException", e);
        } finally {
            // Runs on every path, including the early returns; a failing close is only logged.
            try {
                if (fos != null)
                    fos.close();
                if (is != null)
                    is.close();
            } catch (IOException e) {
                MyLog.e(e);
            }
        }
       
	}
	/**
	 * The map is built only when a handler exists to receive it.
	 */
	private void publishProgress(long currentLength) {
		  if(this.uiHandler!=null){
	            Map<String,String>objectMap = new HashMap<String, String>();
	            objectMap.put(PROGRESS, ""+currentLength);
	            objectMap.put(TOTALLENGTH, ""+this.totalLength);
	            this.notifyUIObject(10, objectMap);
	        }
	}
	@Override
	protected void onSaveCacheAndReturnData(Object result) {
		
	}
	@Override
	protected void onUpdateCache(Object cacheDate) {
		
	}
	@Override
	protected boolean onPreExecuteCheckCache() {
		return false;
	}
	public void notifyUIStatus(int what) {
		 MyLog.d("Task END...----....---....---->>>>notifyUI Status" + what);
	        // If a message with the same what is still queued, no second one is sent, so repeated
	        // failures collapse into one status.
	        if (uiHandler != null
	                && !uiHandler.hasMessages(what)) {
	            uiHandler.sendEmptyMessage(what);
	        }
		
	}
	@Override
	public void notifyUIObjectDelay(int what, Object object) {
		   if (uiHandler != null) {
	            uiHandler.sendMessageDelayed(uiHandler.obtainMessage(what, object), 300);
	        }
		
	}
	@Override
	protected void exceptionHandle(String what, Exception e) {
        MyLog.e( "...---...--->>>>EXCEPTION catch : what = " + what);
        // Every caught exception maps to status 2, the same code sent when the file cannot be
        // created.
        notifyUIStatus(2);
    }
	@Override
	public void execute() {
		 // run does network I/O on the calling thread, so the download is started through here
		 // rather than by calling run directly.
		 HttpController.getInstance().executeTask(this);
		
	}

}
