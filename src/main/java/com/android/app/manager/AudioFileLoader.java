/*
 * Fetches a voice file for one list item, keeps a local copy named by the URL's hash, and switches
 * a TextView placeholder and an ImageView icon to show whether it is ready. LoadImage runs on a
 * new thread: a cached .amr file is reported at once, otherwise loadImageFromUrl downloads it
 * while percentHandler shows progress. UIHandler then puts the finished path into the caller's
 * audioList map under currentIndex. Both handlers are created with the loader, so they run on the
 * looper of the thread that constructs it, which lets them touch the views.
 */
package com.android.app.manager;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.util.MyLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 语音文件下载类
 */
public class AudioFileLoader
{
	public Context	context;
	/**
	 * Folder placed under the external storage root when it is mounted; it plays no part when
	 * getFileCache falls back to the app cache directory.
	 */
	String			SAVE_PATH		= "/Government/voice/";
	private int		currentIndex;
	private Map<Integer, String>	audioList;
	public ImageView imageview;
	public TextView tv;
	
	public AudioFileLoader(Context context, ImageView imageview,TextView tv, Map<Integer, String> audioList, int currentIndex)
	{
		this.context = context;
		this.tv = tv;
		this.imageview = imageview;
		this.audioList = audioList;
		this.currentIndex = currentIndex;
	}

	/**
	 * 加载网络语音文件至本地缓存
	 * 
	 * @param url
	 */
	public void LoadImage(final String url)
	{
		new Thread()
		{
			public void run()
			{
				Message msg = UIHandler.obtainMessage();
				// 判断是否有缓存
				if (new File(getFileCache(context, SAVE_PATH) + "/" + url.hashCode() + ".amr").exists())
				{
					msg.obj = getFileCache(context, SAVE_PATH) + "/" + url.hashCode() + ".amr";
					MyLog.d("------------msg.obj------------" + msg.obj);
					UIHandler.sendMessage(msg);
				}else{
					boolean loadSuccess = loadImageFromUrl(context, url, SAVE_PATH);
					// Sent before the result so the progress state is reset whether the download
					// succeeded or not; UIHandler then sets the final visibility.
					percentHandler.sendEmptyMessage(-1);
					// A null path on failure makes UIHandler show the "下载中" placeholder instead of
					// the icon.
					msg.obj = loadSuccess ? getFileCache(context, SAVE_PATH) + "/" + url.hashCode() + ".amr" : null;
					UIHandler.sendMessage(msg);
				}
			};
		}.start();
	}

	Handler	UIHandler		= new Handler()
							{

								public void handleMessage(android.os.Message msg)
								{
									String filePath = (String) msg.obj;
									if (filePath != null)
									{
										tv.setVisibility(View.GONE);
										imageview.setVisibility(View.VISIBLE);
										//添加是否下载的表示
										audioList.put(currentIndex, filePath);
									}
									else
									{
										tv.setVisibility(View.VISIBLE);
										tv.setText("下载中");
										imageview.setVisibility(View.GONE);
									}
								};
							};
	public File getFileCache(Context context, String SAVE_PATH)
	{
		File saveDirectory;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{ // 判断SD卡是否已挂载
			saveDirectory = new File(Environment.getExternalStorageDirectory(), SAVE_PATH);
		}
		else
		{
			saveDirectory = context.getCacheDir();
		}
		// Creates the folder on first use so the FileOutputStream in loadImageFromUrl can open a
		// file inside it.
		if (!saveDirectory.exists())
		{
			saveDirectory.mkdirs();
		}
		return saveDirectory;
	}
	
	Handler	percentHandler	= new Handler()
							{

								@Override
								public void handleMessage(Message msg)
								{
									// -1 is the end signal from LoadImage; any other value is a
									// percentage, which only shows the "下载中..." text and does not
									// display the number.
									if (msg.what == -1)
									{
										tv.setVisibility(View.VISIBLE);
										imageview.setVisibility(View.GONE);
									}
									else
									{
										tv.setVisibility(View.VISIBLE);
										tv.setText("下载中...");
										imageview.setVisibility(View.GONE);
									}
								}

							};
	
	
	
	
	public boolean loadImageFromUrl(Context context, String url, String SAVE_PATH )
	{
		File saveDirectory = getFileCache(context, SAVE_PATH);
		HttpClient client = new DefaultHttpClient();
		HttpGet get = new HttpGet(url);
		try
		{
			HttpResponse response = client.execute(get);
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
			{
				return false;
			}
			HttpEntity entity = response.getEntity();
			float length = entity.getContentLength();
			InputStream is = entity.getContent();
			FileOutputStream fileOutputStream = null;
			if (is != null)
			{
				// Writing under a .tmp name and renaming only after the stream ends keeps a
				// partial download from passing the cache check in LoadImage.
				fileOutputStream = new FileOutputStream(saveDirectory + "/" + url.hashCode() + ".amr.tmp");
				byte[] buf = new byte[1024];
				int ch = 0;
				// 下载进度
				float count = 0;
				int lastProgress = 0;
				while ((ch = is.read(buf)) != -1)
				{
					fileOutputStream.write(buf, 0, ch);
					count += ch;
					// Percent of the declared content length: with length 2048, the first
					// 1024-byte read gives 1024 * 100 / 2048 = 50. A message goes out only when
					// the value rises above the previous read's value, so a percent that stays the
					// same is not resent.
					int length2 = (int) (count * 100 / length);
					if (length2 > lastProgress)
					{
						percentHandler.sendEmptyMessage(length2);
					}
					lastProgress = length2;
				}
			}

			fileOutputStream.flush();
			if (fileOutputStream != null)
			{
				fileOutputStream.close();
			}
			File tmpFile = new File(saveDirectory + "/" + url.hashCode() + ".amr.tmp");
			return tmpFile.renameTo(new File(saveDirectory + "/" + url.hashCode() + ".amr"));
		}
		catch (Exception e)
		{
		}
		// Any exception, whether from the network, the stream or the file, lands here, and the
		// download is reported as failed.
		return false;
	}
}
