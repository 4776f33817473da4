/*
 * Downloads a URL to a local file on an AsyncTask, streaming into path + ".tmp" and renaming that
 * file to the final path once the stream ends. The two downloadFile overloads differ only in which
 * progress views they store, and only the dialog overload sets a content-type filter. Percent
 * progress is pushed to whichever views and listener are set. Completion is reported through the
 * Handler from setHandler as what 3, with arg1 holding the success or fail code, so setHandler
 * must be called before a download starts. Views and settings live in instance fields, so a later
 * call on the same instance overwrites them.
 */
package com.android.custom.util;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.custom.MainApp;
import com.jalravel.umsapp.aphone.appid113.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadUtil {

	/**
	 * This is the what value used on every completion message sent to the handler.
	 */
	public static final int WHAT_DOWNLOAD_DONE = 3;
	public static final int DOWNLOAD_SUCCESS_CODE = 1;
	public static final int DOWNLOAD_FAIL_CODE = 2;
	private ProgressBar fileProgress;
	private ProgressDialog prgDialog;
	private String contentTypeStr = "";
	private TextView percentProgress;
	private Handler mHandler;
	/**
	 * The message text is resolved once, at construction, and is sent as msg.obj on both the
	 * success and failure paths.
	 */
	private String downloadFail = MainApp.getApp().getResources()
			.getString(R.string.file_download_fail);
	private OnDownlaodListener listener;

	public DownloadUtil() {
	}
	
	/**
	 * This overload leaves contentTypeStr unchanged, which is "" unless an earlier dialog call set
	 * it; with "", no content-type check is made.
	 */
	public void downloadFile(String path, String url, ProgressBar progress,
			TextView percentProgress) {
		this.fileProgress = progress;
		this.percentProgress = percentProgress;
		// execute this when the downloader must be fired
		new DownloadFileTask(path, url).execute();
	}

	/**
	 * contentType is matched as a substring, so "pdf" accepts "application/pdf".
	 */
	public void downloadFile(String path, String url, ProgressDialog progress,
			String contentType) {
		this.prgDialog = progress;
		this.contentTypeStr = contentType;
		// execute this when the downloader must be fired
		new DownloadFileTask(path, url).execute();
	}

	/**
	 * This relies on mHandler having been set through setHandler.
	 */
	private void sendMessage(int num, String msg) {
		Message message = Message.obtain();
		message.arg1 = num;
		message.obj = msg;
		message.what = WHAT_DOWNLOAD_DONE;
		mHandler.sendMessage(message);
	}

	public void setHandler(Handler handler) {
		mHandler = handler;
	}

	public void setOnDownlaodListener(OnDownlaodListener listener) {
		this.listener = listener;
	}

	/**
	 * process receives the same integer percentage that is shown in the views.
	 */
	public interface OnDownlaodListener {
		public abstract void process(int num);
	}

	private class DownloadFileTask extends AsyncTask<Void, Integer, Void> {
		private String RequestURL;
		private String filePath;
		private String filePathTemp;
		private long totalSize;

		public DownloadFileTask(String path, String url) {
			super();
			this.filePath = path;
			// Data is written to the temp path, so the final path only appears after a complete
			// read.
			this.filePathTemp = path + ".tmp";
			this.RequestURL = url;
		}

		@Override
		protected Void doInBackground(Void... params) {
			OutputStream fos = null;
			InputStream is = null;
			HttpURLConnection urlConnection = null;

			try {
				URL url = new URL(RequestURL);
				urlConnection = (HttpURLConnection) url.openConnection();
				urlConnection.connect();
				// A failed content-type or status check sends a fail message and stops the
				// download.
				if (!"".equals(contentTypeStr)) {
					if (!urlConnection.getContentType().contains(
							contentTypeStr)) {
						sendMessage(DOWNLOAD_FAIL_CODE, downloadFail);
						return null;
					}
				}
				if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					sendMessage(DOWNLOAD_FAIL_CODE, downloadFail);
					return null;
				}
				// getContentLength returns -1 when the length is unknown; in that case, the check
				// below publishes no progress.
				int fileLength = urlConnection.getContentLength();

				is = urlConnection.getInputStream();
				fos = new FileOutputStream(filePathTemp);
				byte[] buffer = new byte[4096];
				long total = 0;
				int byteCount;
				while ((byteCount = is.read(buffer)) != -1) {
					// Cancellation is checked once per 4096-byte chunk; when cancelled, the task
					// closes the input and reports failure.
					if (isCancelled()) {
						is.close();
						sendMessage(DOWNLOAD_FAIL_CODE, downloadFail);
						return null;
					}

					total += byteCount;
					if (fileLength > 0) {
						// total is a long, so total * 100 cannot overflow int; for example, 2048
						// of 8192 bytes gives 25.
						publishProgress(Integer.valueOf((int) (total * 100 / fileLength)));
					}

					fos.write(buffer, 0, byteCount);
				}
				new File(filePathTemp).renameTo(new File(filePath));
				sendMessage(DOWNLOAD_SUCCESS_CODE, downloadFail);
			} catch (Exception e) {
				sendMessage(DOWNLOAD_FAIL_CODE, downloadFail);
			} finally {
				// Both streams are closed on every path; errors while closing are ignored, and the
				// connection is then disconnected.
				try {
					if (fos != null)
						fos.close();
					if (is != null)
						is.close();
				} catch (IOException e) {
				}
				if (urlConnection != null)
					urlConnection.disconnect();
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... currentProgress) {
			// Each progress target is optional and is updated only if it was set.
			if (fileProgress != null) {
				fileProgress.setProgress(currentProgress[0]);
			}
			if (prgDialog != null) {
				prgDialog.setProgress(currentProgress[0]);
			}
			if (percentProgress != null) {
				percentProgress.setText(currentProgress[0] + "%");
			}
				if (listener != null) {
					listener.process(currentProgress[0]);
				}
		}

		@Override
		protected void onPostExecute(Void v) {
			// Nothing is done here, because completion has already been reported through the
			// handler from doInBackground.
			super.onPostExecute(v);
		}
	}

}
