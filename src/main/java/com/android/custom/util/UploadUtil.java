/*
 * Sends one local file plus optional text fields to a server as a multipart POST on an AsyncTask,
 * and reports the outcome to a registered Handler. Callers take the shared instance, call
 * setHandler, then one of the uploadFile overloads. The path overload checks for a null path and
 * for a network connection; the File overload checks that the file exists. A failed check is
 * reported through sendMessage and no task starts. The background task adds the configured client
 * headers to the request and publishes percentages to the optional ProgressBar and TextView. Every
 * outcome reaches the handler as a WHAT_UPLOAD_DONE message: arg1 holds an UPLOAD_ code and obj
 * holds the response body or an error text.
 */
package com.android.custom.util;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.app.global.UrlData;
import com.android.common.http.HttpConfig;
import com.android.custom.MainApp;
import com.android.util.MapUtil;
import com.android.util.MyLog;
import com.android.util.net.NetworkUtil;
import com.jalravel.umsapp.aphone.appid113.R;

import java.io.File;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class UploadUtil {

	public static String photopaths = "";

	/**
	 * Only WHAT_UPLOAD_DONE is set on outgoing messages; the three UPLOAD_ codes below travel in
	 * arg1 so the handler can tell success, a missing file and a server or network failure apart.
	 */
	protected static final int WHAT_TO_UPLOAD = 1;
	protected static final int WHAT_UPLOAD_DONE = 2;
	public static final int UPLOAD_SUCCESS_CODE = 1;
	public static final int UPLOAD_FILE_NOT_EXISTS_CODE = 2;
	public static final int UPLOAD_SERVER_ERROR_CODE = 3;
	private static UploadUtil uploadUtil;

	private int readTimeOut = 10 * 1000; // 读取超时
	private int connectTimeout = 10 * 1000; // 超时时间
	private Handler mHandler;
	private ProgressBar fileProgress;
	private TextView percentProgress;
	/**
	 * Both texts are resolved once, when the shared instance is built, so MainApp must already be
	 * set up by the first getInstance call.
	 */
	private String fileNotExist = MainApp.getApp().getResources().getString(R.string.file_not_exist);
	private String uploadFail = MainApp.getApp().getResources().getString(R.string.upload_fail);

	/**
	 * The instance is created on the first call and reused afterwards, so the handler and progress
	 * views set on it are shared by every caller.
	 */
	public static UploadUtil getInstance() {
		if (uploadUtil == null) {
			uploadUtil = new UploadUtil();
		}
		return uploadUtil;
	}

	/**
	 * The views are stored on the shared instance and stay attached for later uploads made through
	 * the three-argument overloads.
	 */
	public void uploadFile(String filePath, String requestURL,
			Map<String, String> param, ProgressBar fileProgress,
			TextView percentProgress) {
		this.fileProgress = fileProgress;
		this.percentProgress = percentProgress;
		uploadFile(filePath, requestURL, param);
	}

	public void uploadFile(String filePath, String requestURL,
			Map<String, String> param) {
		// A missing path is reported as a missing file, while a missing connection is reported
		// with the server-error code; neither case starts a task.
		if (filePath == null) {
			sendMessage(UPLOAD_FILE_NOT_EXISTS_CODE, fileNotExist);
			return;
		} else if (!NetworkUtil.isConnected(MainApp.getApp())) {
			sendMessage(UPLOAD_SERVER_ERROR_CODE, uploadFail);
			return;
		}
		try {
			File file = new File(filePath);
			uploadFile(file, requestURL, param);
		} catch (Exception e) {
			sendMessage(UPLOAD_FILE_NOT_EXISTS_CODE, fileNotExist);
			e.printStackTrace();
		}
	}

	/**
	 * 提交文件到服务器
	 * 
	 * @param file
	 *            要提交的文件
	 * @param requestURL
	 *            请求的URL
	 * @param param
	 *            请求的参数
	 */
	public void uploadFile(File file, String requestURL,
			Map<String, String> param) {
		if (file == null || !file.exists()) {
			sendMessage(UPLOAD_FILE_NOT_EXISTS_CODE, fileNotExist);
			return;
		}

		// A new task is created for each upload because an AsyncTask instance can be executed only
		// once.
		UploadFileTask uploadFileTask = new UploadFileTask(file, requestURL, param);
		uploadFileTask.execute();
	}

	private class UploadFileTask extends AsyncTask<Void, Integer, Void> {

		private File file;
		/**
		 * Set from the entity length before the request is sent, so the listener divides by the
		 * full body size. For example, 250000 bytes sent of 1000000 publishes 25.
		 */
		private long totalSize;
		private String RequestURL;
		private Map<String, String> param;

		public UploadFileTask(File file, String requestURL,
				Map<String, String> param) {
			this.file = file;
			this.RequestURL = requestURL;
			this.param = param;
		}

		@Override
		protected Void doInBackground(Void... params) {
			DefaultHttpClient client = getClient();
			// On every request, addHeader copies each entry of HttpConfig.clientHeaderMap, adding
			// to any existing header with the same name instead of replacing it.
			client.addRequestInterceptor(new HttpRequestInterceptor() {
				@Override
				public void process(HttpRequest request, HttpContext context) {
					Iterator<String> iterator = HttpConfig.clientHeaderMap
							.keySet().iterator();
					while (iterator.hasNext()) {
						String key = iterator.next();
						String value = HttpConfig.clientHeaderMap.get(key);
						request.addHeader(key, value);
					}
				}
			});
			try {
				HttpPost filePost = new HttpPost(RequestURL);
				CustomMultipartEntity entity = new CustomMultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, null, Charset.forName("UTF-8"), new CustomMultipartEntity.ProgressListener() {
					@Override
					public void transferred(long num) {
						publishProgress((int) ((num / (float) totalSize) * 100));
					}
				});
				if (file != null && file.exists()) {
					String filePartName = "file";
					// The part name depends on which configured endpoint is the target: "image"
					// for api_0047, "voice" for api_0048, otherwise "file". The second lookup
					// compares the URL against the map value, so a missing api_0048 entry
					// simply does not match.
					if(MapUtil.getString(UrlData.getUrlData(), "api_0047").equals(RequestURL)){
						filePartName = "image";
					}else if(RequestURL.equals(UrlData.getUrlData().get("api_0048"))){
						filePartName = "voice";
					}
					entity.addPart(filePartName, new FileBody(file));
				}
				// Null or whitespace-only values are left out, so a field holding " " is not sent
				// at all.
				if(param!=null && !param.isEmpty()){
					for (Map.Entry<String, String> entry : param.entrySet()) {
						if(entry.getValue()!=null && entry.getValue().trim().length()>0){
							entity.addPart(entry.getKey(), new StringBody(entry.getValue(), Charset.forName("UTF-8")));
						}
					}
				}
				totalSize = entity.getContentLength();
				filePost.setEntity(entity);
				HttpResponse httpResponse = client.execute(filePost);
				// Only status 200 counts as success; its body is read as a string and passed to
				// the handler unchanged.
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					String result = EntityUtils.toString(httpResponse.getEntity());
					sendMessage(UPLOAD_SUCCESS_CODE, result);
				}else{
					sendMessage(UPLOAD_SERVER_ERROR_CODE,uploadFail);
				}
			} catch (Exception e) {
				sendMessage(UPLOAD_SERVER_ERROR_CODE,uploadFail);
			}
			return null;
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			MyLog.d("WWW==更新进度条:"+values[0]);
			if(fileProgress!=null){
				fileProgress.setProgress(values[0]);
			}
			if(percentProgress!=null){
				percentProgress.setText(values[0]+"%");
			}
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}
	}

	// 设置https访问
	private DefaultHttpClient getClient() {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, 10 * 1000);
		HttpConnectionParams.setSoTimeout(params, 15 * 1000);
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		schemeRegistry.register(new Scheme("https",SSLSocketFactory.getSocketFactory(), 443));
		ClientConnectionManager cm = new ThreadSafeClientConnManager(params,schemeRegistry);
		DefaultHttpClient client = new DefaultHttpClient(cm, params);
		return client;
	}

	/**
	 * Requires setHandler to have been called first. Message.obtain takes a message from the
	 * platform pool instead of allocating a new one.
	 */
	private void sendMessage(int code,String message) {
		Message msg = Message.obtain();
		msg.arg1 = code;
		msg.obj = message;
		msg.what = WHAT_UPLOAD_DONE;
		mHandler.sendMessage(msg);
	}

	public void setHandler(Handler handler) {
		this.mHandler = handler;
	}

	public int getReadTimeOut() {
		return readTimeOut;
	}

	public void setReadTimeOut(int readTimeOut) {
		this.readTimeOut = readTimeOut;
	}

	public int getConnectTimeout() {
		return connectTimeout;
	}

	public void setConnectTimeout(int connectTimeout) {
		this.connectTimeout = connectTimeout;
	}

	public interface uploadProcessListener {
	}
}
