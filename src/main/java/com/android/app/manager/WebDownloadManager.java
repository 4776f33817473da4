/*
 * Downloads a zip of resources for one user over HTTP, unpacks it under the app's files directory
 * and reports the outcome through DownContactCallBack. The constructor builds a pooled Apache
 * HttpClient, whose interceptor adds shared headers to each request, and derives a per-user key
 * from corpId and memberId. downloadContact fills the POST form and starts one worker thread. That
 * thread checks that the response is a zip, saves it with writeFile, extracts it with UnZipFolder
 * and records the version in UserInfoManager under the key. contactHandler handles a version reply
 * and either reports success at once or starts the same thread.
 */
package com.android.app.manager;

import android.os.Message;

import com.android.app.global.UrlData;
import com.android.common.http.HttpConfig;
import com.android.common.http.HttpController;
import com.android.common.http.TaskFactory;
import com.android.common.http.task.HttpAsyncTask;
import com.android.custom.MainApp;
import com.android.custom.http.BaseHttpHandler;
import com.android.util.IoUtil;
import com.android.util.MapUtil;
import com.jalravel.umsapp.aphone.appid113.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;

public class WebDownloadManager
{
    private DefaultHttpClient httpClient;
    
    private HttpPost httpPost;
    
    private List<NameValuePair> params;
    
    /**
     * Body length taken from the Content-Length header; it stays -1 when that header is absent,
     * and writeFile then refuses the download.
     */
    private long contactLength = -1;
    
    private String webVersionOld;
    
    private String webVersionNew;
    
    private String requestWebUrl;
    
    private DownContactCallBack downCallBack;
    
    /**
     * The errcode value that contactHandler treats as success.
     */
    private final String HTTP_OK = "0";
    
    private Map<String, String> userInfo;
    
    /**
     * Key under which the downloaded version is stored, and part of the extraction path; for
     * example corpId c1 and memberId m2 give c1_m2.
     */
    private String webVersionKey;
    
    /**
     * Download outcomes reach these methods on downloadWebThread, not on the main thread.
     */
    public interface DownContactCallBack
    {
        void downSuccess();
        
        void downException(String error);
    }
    
    public WebDownloadManager(Map<String, String> userInfo, DownContactCallBack callBack)
    {
        httpClient = getClient();
        httpClient.addRequestInterceptor(new HttpRequestInterceptor()
        {
            
            @Override
            public void process(HttpRequest request, HttpContext context)
            {
                // The shared map is read on every request, so headers added to
                // HttpConfig.clientHeaderMap after construction are still sent.
                Set<String> keys = HttpConfig.clientHeaderMap.keySet();
                for (String key : keys)
                {
                    request.addHeader(key, HttpConfig.clientHeaderMap.get(key));
                }
            }
        });
        this.userInfo = userInfo;
        this.webVersionKey = MapUtil.getString(userInfo, "corpId") + "_"
            + MapUtil.getString(userInfo, "memberId");
        this.requestWebUrl = "http://203.0.113.10:8042/mock/m/theme/sample.zip";
        this.downCallBack = callBack;
    }
    
    public void downloadContact()
    {
        httpPost = new HttpPost(requestWebUrl);
        params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("memberId", MapUtil.getString(userInfo, "memberId")));
        params.add(new BasicNameValuePair("corpId", MapUtil.getString(userInfo, "corpId")));
        // A Thread can be started only once, so a second downloadContact call, or contactHandler
        // starting the thread after this call, throws IllegalThreadStateException.
        downloadWebThread.start();
    }
    
    /**
     * One worker shared by downloadContact and contactHandler; run reads httpPost and params, so
     * both must be set before the thread starts.
     */
    Thread downloadWebThread = new Thread(new Runnable()
    {
        @Override
        public void run()
        {
            try
            {
                httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
                HttpResponse httpResponse = httpClient.execute(httpPost);
                HttpEntity entity = httpResponse.getEntity();
                // If the response has no Content-Type header, getFirstHeader returns null; the
                // resulting NullPointerException lands in the last catch and is reported through
                // downException.
                if (httpResponse.getFirstHeader(HTTP.CONTENT_TYPE).getValue().contains("application/zip"))
                {
                    for (Header header : httpResponse.getAllHeaders())
                    {
                        // Header names are compared case-sensitively with Content-Length, and when
                        // several headers match, the last one wins.
                        if (HTTP.CONTENT_LEN.equals(header.getName()))
                        {
                            String length = header.getValue();
                            if (length != null && !"".equals(length))
                            {
                                contactLength = Long.parseLong(length);
                            }
                        }
                    }
                    // The target path is the files directory path followed directly by
                    // webVersionKey and then /resource.zip.
                    String filePath = MainApp.getApp().getApplicationContext().getFilesDir()
                        .getAbsolutePath()
                        + webVersionKey + "/resource.zip";
                    if (writeFile(filePath, entity.getContent(), contactLength))
                    {
                        // unpack the resources and remember the downloaded version
                        try
                        {
                            // Files are extracted into the folder that holds resource.zip; if
                            // extraction fails, the error is reported and the version is not
                            // saved.
                            UnZipFolder(filePath, MainApp.getApp().getApplicationContext().getFilesDir()
                                .getAbsolutePath()
                                + webVersionKey + "/");
                            // getUserInfo rereads login.txt, so the new key is merged into the
                            // currently stored data before the whole map is written back.
                            Map<String, String> userInfo = UserInfoManager.getInstance().getUserInfo();
                            userInfo.put(webVersionKey, webVersionNew);
                            UserInfoManager.getInstance().reSetUserInfo(MainApp.getApp(), userInfo);
                            downCallBack.downSuccess();
                        }
                        catch (Exception e)
                        {
                            downCallBack.downException(e.getMessage());
                        }
                    }
                    else
                    {
                        String msg = MainApp.getApp().getResources().getString(R.string.create_file_fail);
                        downCallBack.downException(msg);
                    }
                }
                else
                {
                    // response is not a zip archive
                    String msg = MainApp.getApp().getResources().getString(R.string.create_file_fail);
                    downCallBack.downException(msg);
                }
            }
            catch (ClientProtocolException e)
            {
                downCallBack.downException(e.getMessage());
            }
            catch (IOException e)
            {
                downCallBack.downException(e.getMessage());
            }
            catch (Exception e)
            {
                downCallBack.downException(e.getMessage());
            }
        }
    });
    
    /**
     * Reads the entries in order. For a file entry, in.read returns -1 at the end of that entry
     * rather than the end of the archive, so each output file gets only its own bytes. A directory
     * name ends in a slash, which is dropped before resolving. A file's parent folder exists only
     * if an earlier directory entry created it, because createNewFile does not create folders.
     */
    private void UnZipFolder(String zipFilePath, String targetDir) throws Exception
    {
        ZipInputStream in = new ZipInputStream(new FileInputStream(zipFilePath));
        ZipEntry entry = null;
        while ((entry = in.getNextEntry()) != null)
        {
            String szName = entry.getName();
            File temp = null;
            if (entry.isDirectory())
            {
                szName = szName.substring(0, szName.length() - 1);
                File folder = resolveZipEntry(targetDir, szName);
                folder.mkdirs();
            }
            else
            {
                temp = resolveZipEntry(targetDir, szName);
                temp.createNewFile();
                FileOutputStream out = new FileOutputStream(temp);
                int len = 0;
                byte[] buf = new byte[1024];
                while ((len = in.read(buf)) != -1)
                {
                    out.write(buf, 0, len);
                    out.flush();
                }
                out.close();
            }
        }
        in.close();
    }
    
    /**
     * Rejects names whose canonical path falls outside targetDir. For example, with target /f/k
     * the entry ../x resolves to /f/x, which neither equals /f/k nor starts with /f/k/, so an
     * IOException is thrown and extraction stops.
     */
    private File resolveZipEntry(String targetDir, String entryName) throws IOException
    {
        String basePath = new File(targetDir).getCanonicalPath();
        File file = new File(targetDir + File.separator + entryName);
        String filePath = file.getCanonicalPath();
        if (!filePath.equals(basePath) && !filePath.startsWith(basePath + File.separator))
        {
            throw new IOException("Zip entry is outside of the target directory: " + entryName);
        }
        return file;
    }
    
    /**
     * write file from an InputStream
     * 
     * @param filePath
     *            write file full path
     * @param input
     *            source stream
     * @param contentLength
     *            expected length, -1 if unknown
     * @return result status for writting file success or fail
     */
    private boolean writeFile(String filePath, InputStream input, long contentLength)
    {
        // The short-read check below needs a known length, so an unknown length of -1 fails at
        // once.
        if (contentLength == -1)
        {
            return false;
        }
        FileOutputStream stream = null;
        long willRead = 0;
        try
        {
            // An existing file is moved to filePath.tmp so that every failure path below can
            // restore it by renaming it back.
            if (IoUtil.isFileExist(filePath))
            {
                IoUtil.renameFile(filePath, filePath + ".tmp");
                IoUtil.deleteFile(filePath);
            }
            if (IoUtil.createFile(filePath))
            {
                stream = new FileOutputStream(filePath);
                byte[] temp = new byte[1024];
                int len = 0;
                while ((len = input.read(temp)) != -1)
                {
                    stream.write(temp, 0, len);
                    willRead = willRead + len;
                }
                stream.flush();
                // With Content-Length 4096 and 3000 bytes received, willRead 3000 is less than
                // 4096, so the backup replaces the partial file and false is returned. Bytes
                // beyond the stated length are accepted.
                if (willRead < contentLength)
                {
                    IoUtil.renameFile(filePath + ".tmp", filePath);
                    return false;
                }
            }
            else
            {
                IoUtil.renameFile(filePath + ".tmp", filePath);
                return false;
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
            if (stream != null)
            {
                try
                {
                    stream.close();
                }
                catch (IOException e1)
                {
                    e1.printStackTrace();
                }
            }
            if (input != null)
            {
                try
                {
                    input.close();
                }
                catch (IOException e1)
                {
                    e1.printStackTrace();
                }
            }
            
            IoUtil.renameFile(filePath + ".tmp", filePath);
            return false;
        }
        finally
        {
            if (stream != null)
            {
                try
                {
                    stream.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
            if (input != null)
            {
                try
                {
                    input.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
            
        }
        // Reached only when the whole body was written and at least contentLength bytes arrived.
        return true;
    }
    
    private DefaultHttpClient getClient()
    {
        HttpParams connParams = new BasicHttpParams();
        // Connections time out after 10 s and reads after 15 s.
        HttpConnectionParams.setConnectionTimeout(connParams, 10 * 1000);
        HttpConnectionParams.setSoTimeout(connParams, 15 * 1000);
        SchemeRegistry registry = new SchemeRegistry();
        registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
        // The thread-safe connection manager lets the client be used from the worker thread rather
        // than only from the thread that created it.
        ClientConnectionManager manger = new ThreadSafeClientConnManager(connParams, registry);
        DefaultHttpClient httpClient = new DefaultHttpClient(manger, connParams);
        return httpClient;
    }
    
    /**
     * Handles the version reply. errcode 0 with a version equal to webVersionOld counts as up to
     * date, and any other version starts downloadWebThread. A non-zero errcode or a request
     * exception reports create_file_fail.
     */
    private BaseHttpHandler contactHandler = new BaseHttpHandler()
    {
        
        @Override
        protected void onMessageHandle(Message msg)
        {
            @SuppressWarnings("unchecked")
            Map<String, String> response = (Map<String, String>)msg.obj;
            String error = MapUtil.getString(response, "errcode");
            if (HTTP_OK.equals(error))
            {
                webVersionNew = MapUtil.getString(response, "version");
                if (webVersionNew.equals(webVersionOld))
                { // version not changed
                    downCallBack.downSuccess();
                }
                else
                {
                    // version has changed
                    downloadWebThread.start();
                }
            }
            else
            {
                String msgStr = MainApp.getApp().getResources().getString(R.string.create_file_fail);
                downCallBack.downException(msgStr);
            }
        }
        
        protected void onExceptionHandle(Message msg)
        {
            super.onExceptionHandle(msg);
            String msgStr = MainApp.getApp().getResources().getString(R.string.create_file_fail);
            downCallBack.downException(msgStr);
        }
    };
    
    /**
     * request contact version info
     */
    private void requestContactVersion()
    {
        // Looks up the endpoint under api_0013 and sends only corpId; the reply arrives in
        // contactHandler.
        String url = (String)UrlData.getUrlData().get("api_0013");
        Map<String, String> param = new HashMap<String, String>();
        param.put("corpId", userInfo.get("corpId"));
        HttpAsyncTask task = TaskFactory.createTask(contactHandler, url, param);
        HttpController.getInstance().execute(task);
    }
    
}
