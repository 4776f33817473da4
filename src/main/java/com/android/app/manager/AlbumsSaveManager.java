/*
 * Downloads a file from a URL to a local path on a worker thread and reports the outcome through
 * an Android Handler. FileDownTask.run streams the response into the file, then posts message 1
 * carrying the save path after a 300 ms delay, or posts status 5 if anything throws. mHandler
 * turns message 1 into a toast naming the folder. The task reports nothing until set_uiHandler has
 * given it a handler, since every notify method checks for null first.
 */
package com.android.app.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.android.common.http.BaseUserTask;
import com.android.common.http.HttpController;
import com.android.util.MyLog;
import com.android.util.UIUtils;
import com.jalravel.umsapp.aphone.appid113.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class AlbumsSaveManager
{

	private Context	context	= null;

	public AlbumsSaveManager(Context context)
	{
		super();
		this.context = context;
	}

	private Handler	mHandler	= new Handler(new Handler.Callback() {
									@Override
									public boolean handleMessage(Message msg)
									{
										switch (msg.what)
										{
											case 1:
												String filePath = (String) msg.obj;
												if(filePath != null && !"".equals(filePath))
												{
													// Keeps everything up to and including the last
													// slash so the toast names the folder:
													// "/sdcard/pics/a.jpg" becomes "/sdcard/pics/". A
													// path with no slash gives lastIndexOf -1, so
													// substring(0, 0) yields an empty string.
													filePath = filePath.substring(0, filePath.lastIndexOf("/") + 1);
												}
												String fileText = context.getResources().getString(R.string.save_albums_success, filePath);
												UIUtils.showToast(context, fileText);
												break;
											default:
												break;
										}
										// Returning false lets the Handler's own handleMessage run
										// after this callback.
										return false;
									}
								});

	/**
	 * 文件下载
	 * 
	 */
	public class FileDownTask extends BaseUserTask implements Runnable
	{
		private Handler	_uiHandler		= null;
		private int		bufferLength	= 1024;
		public String	url				= "";
		private String	savePath		= "";

		public void set_uiHandler(Handler _uiHandler)
		{
			this._uiHandler = _uiHandler;
		}

		@Override
		public void notifyUIObject(int what, Object obj)
		{
			if (null != _uiHandler)
			{
				Message msg = _uiHandler.obtainMessage(what, obj);
				_uiHandler.sendMessage(msg);
			}
		}

		/**
		 * 延后300毫秒notify
		 */
		@Override
		public void notifyUIObjectDelay(int what, Object obj)
		{
			if (null != _uiHandler)
			{
				Message msg = _uiHandler.obtainMessage(what, obj);
				_uiHandler.sendMessageDelayed(msg, 300);
			}
		}

		@Override
		protected void exceptionHandle(String uri, Exception exception)
		{
			notifyUIStatus(5);
		}

		@Override
		public void execute()
		{
			HttpController.getInstance().executeTask(this);
		}

		@Override
		protected boolean onPreExecuteCheckCache()
		{
			return false;
		}

		public FileDownTask(String url, String savePath)
		{
			this.url = url;
			this.savePath = savePath;
		}

		@Override
		protected void onReturnData(Object data)
		{
			notifyUIObjectDelay(1, data);
		}

		@Override
		protected void onSaveCacheAndReturnData(Object data)
		{
		}

		@Override
		protected void onUpdateCache(Object data)
		{
			return;
		}

		/**
		 * The message's what is the status code itself; if one with the same code is still queued
		 * nothing is sent, so repeated failures collapse into one pending message.
		 */
		public void notifyUIStatus(int status)
		{
			if (null != _uiHandler && !_uiHandler.hasMessages(status))
			{
				_uiHandler.sendEmptyMessage(status);
			}
		}

		@Override
		public void run()
		{
			FileOutputStream os = null;
			InputStream is = null;
			try
			{
				if (url != null && !"".equals(url))
				{
					File f = new File(savePath);
					// createNewFile does nothing if the file already exists, and the
					// FileOutputStream truncates it either way; a missing parent folder makes
					// these calls throw into the catch below.
					f.createNewFile();
					os = new FileOutputStream(f);
					is = new URL(url).openConnection().getInputStream();
					byte[] buff = new byte[bufferLength];
					int hasRead = 0;
					// Each pass writes only the bytes just read, and the loop ends when read
					// returns -1 at end of stream.
					while ((hasRead = is.read(buff, 0, buff.length)) > 0)
					{
						os.write(buff, 0, hasRead);
						os.flush();
					}
					// Success hands the save path to the UI as message 1; any exception sends
					// status 5 instead, and an empty url sends nothing at all.
					onReturnData(savePath);
				}
			}
			catch (Exception e)
			{
				exceptionHandle(url, e);
			}
			finally
			{
				try
				{
					// Errors while closing are only logged and never reach the UI handler, so a
					// download that already posted message 1 still shows as saved.
					if (os != null)
					{
						os.close();
					}
					if (is != null)
					{
						is.close();
					}
				}
				catch (IOException e)
				{
					MyLog.e(e);
				}
			}
		}

	}
}
