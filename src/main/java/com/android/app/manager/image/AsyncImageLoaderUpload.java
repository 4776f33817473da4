/*
 * Loads remote images as Drawables with a disk cache on external storage, where each URL maps to
 * its Md5Util name plus ".png" under CorpUMSApp/image/. loadDrawable and loadLayoutDrawable first
 * try the cached file and return it at once. On a miss they return null, download on a new thread,
 * write the image to the cache when storage is mounted, and hand the result, possibly null, to the
 * caller's callback through a Handler. The static context set by the constructor is shared by
 * every instance and by the static helpers, so an instance must be built before loadDrawable or
 * getDefaultDrawable runs.
 */
package com.android.app.manager.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.LinearLayout;

import com.android.util.Md5Util;
import com.android.util.MyLog;
import com.jalravel.umsapp.aphone.appid113.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class AsyncImageLoaderUpload {
	/**
	 * Static, so the context of the last constructed instance is used by all instances;
	 * loadDrawable needs it for the main looper and getDefaultDrawable for resources.
	 */
	private static Context context;
	public AsyncImageLoaderUpload(Context ctx){
		context = ctx;
	}

	/**
	 * Returns true only when the external storage state is MEDIA_MOUNTED; isSdPresent performs the
	 * same check.
	 */
	public static boolean hasSdcard() {
		// 获取外部设置存储状态
		String state = Environment.getExternalStorageState();
		// 判断是否正确加载SD卡
		if (state.equals(Environment.MEDIA_MOUNTED))
			return true;
		return false;
	}

	public Drawable loadDrawable(final String imageUrl, final ILoadImageCallback iLoadImageCallback) {

		Drawable drawable = null;
		// The cache file name comes from hashing the URL with Md5Util, and the download thread
		// recomputes it the same way, so the later write and this read use one path.
		Md5Util md5Util = new Md5Util();
		// 图片存储名称
		String imgName = md5Util.md5CodeCommon(imageUrl);
		// 判断SD卡是否正常加载
		if (hasSdcard()) {
			// A missing or undecodable file yields null from loadBitmap, which sends control to
			// the download path below.
			drawable = loadBitmap(Environment.getExternalStorageDirectory() + "/CorpUMSApp/image/", imgName + ".png");

		} else {
			drawable = null;
		}

		// Bound to the main looper so the callback runs on the UI thread even though the message
		// is sent from the worker thread.
		final Handler handler = new Handler(context.getMainLooper()) {
			@Override
			public void handleMessage(Message message) {
				Drawable drawable = (Drawable) message.obj;
				iLoadImageCallback.onObtainDrawable(drawable);
			}
		};

		//自建线程存储和加载图片
		if(drawable!=null){
			// On a cache hit the drawable is returned directly and the callback is never called,
			// so callers must handle both the return value and the callback.
			return drawable;
		}else{
			//启用线程单独加载
			new Thread() {
				@Override
				public void run() {

					try {
							// Null on any network or decode failure; that null is still forwarded
							// to the callback below.
							Drawable drawable = GetDrawableByUrl(imageUrl);


							if (isSdPresent()) {
								// 将图片内容存储在指定SD卡路径
								Md5Util md5Util = new Md5Util();

								// 图片存储名称
								String imgName = md5Util.md5CodeCommon(imageUrl);
								// With a null or non-bitmap drawable saveBitmap just returns 0 and
								// nothing is written.
								saveBitmap(drawable, Environment.getExternalStorageDirectory() + "/CorpUMSApp/image/", imgName + ".png");
							}

							android.os.Message message = handler.obtainMessage(0, drawable);
							handler.sendMessage(message);
					} catch (Exception e) {
							e.printStackTrace();
					}
				}
			}.start();

		}
		// Returned on a cache miss; the image arrives later through ILoadImageCallback.
		return null;

	}


	/**
	 * Same flow as loadDrawable, but the target LinearLayout is passed back with the drawable, so
	 * one callback can serve many layouts.
	 */
	public Drawable loadLayoutDrawable(final String imageUrl, final LinearLayout imageView,
							   final ILoadLayoutCallback iLoadLayoutCallback) {
		Drawable drawable = null;
		Md5Util md5Util = new Md5Util();
		// 图片存储名称
		String imgName = md5Util.md5CodeCommon(imageUrl);
		// 判断SD卡是否正常加载
		if (hasSdcard()) {
			drawable = loadBitmap(Environment.getExternalStorageDirectory() + "/CorpUMSApp/image/", imgName + ".png");
		} else {
			drawable = null;
		}

		// The no-argument Handler attaches to the calling thread's Looper, so this method must be
		// called from a thread that has one, such as the UI thread; the callback then runs on that
		// thread.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message message) {

				Drawable drawable = (Drawable) message.obj;
				iLoadLayoutCallback.onObtainDrawable(drawable, imageView);
			}

		};

		//自建线程存储和加载图片
		if(drawable!=null){
			return drawable;
		}else{
			//启用线程单独加载
			new Thread() {
				@Override
				public void run() {

						try {
							Drawable drawable = GetDrawableByUrl(imageUrl);

							if (isSdPresent()) {
								// 将图片内容存储在指定SD卡路径
								Md5Util md5Util = new Md5Util();

								// 图片存储名称
								String imgName = md5Util.md5CodeCommon(imageUrl);
								saveBitmap(drawable, Environment.getExternalStorageDirectory() + "/CorpUMSApp/image/", imgName + ".png");
							}

							android.os.Message message = handler.obtainMessage(0, drawable);
							handler.sendMessage(message);
						} catch (Exception e) {
							e.printStackTrace();
						}


				}
			}.start();
		}
		return null;

	}


	public interface ILoadImageCallback {
		// 接口回调显示图片
		public void onObtainDrawable(Drawable drawable);
	}


	public interface ILoadLayoutCallback {
		// 接口回调显示图片
		public void onObtainDrawable(Drawable drawable, LinearLayout iv);
	}


	/**
	 * Decodes the URL's stream straight into a Bitmap without caching; returns null on a malformed
	 * URL or an IO error while closing.
	 */
	public static Bitmap GetBitmapByUrl(String urlString) {
		InputStream stream;
		// URL转成InputStream
		try {
			stream = GetImageByUrl(urlString);
			Bitmap bitmap = BitmapFactory.decodeStream(stream);
			if (stream != null) {
				stream.close();
			}
			return bitmap;

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * When GetImageByUrl could not connect it returns null, and stream.close() then throws, which
	 * the catch turns into a null result.
	 */
	public static Drawable GetDrawableByUrl(String urlString) {
		InputStream stream;
		// URL转成InputStream
		try {
				stream = GetImageByUrl(urlString);
				Drawable d = Drawable.createFromStream(stream, "src");
				stream.close();
				return d;

		} catch (Exception e) {
			MyLog.d("WWW==加载图片失败111:"+e);
			e.printStackTrace();
		}
		MyLog.d("WWW==加载图片成功");

		return null;
	}


	/**
	 * Unlike the one-argument version, a failed connection (null stream) falls back to the default
	 * icon chosen by btnName and iconType; only a malformed URL or a close error yields null.
	 */
	public static Drawable GetDrawableByUrl(String urlString,String btnName,String iconType) {
		InputStream stream;
		// URL转成InputStream
		try {
			stream = GetImageByUrl(urlString);
			if(stream!=null){
				Drawable d = Drawable.createFromStream(stream, "src");
				stream.close();
				return d;
			}else{
				return getDefaultDrawable(btnName,iconType);
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Maps btnMessage, btnAlert, btnWorkbench, btnContact and btnMe with iconNormal or iconActive
	 * to bundled icons; any other pair, including null arguments, gets the transparent color
	 * resource.
	 */
	public static Drawable getDefaultDrawable(String btnName, String iconType){
		//根据图标按钮控件名称和类型,设置图标对应的默认图标

		if("btnMessage".equals(btnName)&&"iconNormal".equals(iconType)){
			return context.getResources().getDrawable(R.drawable.menu_chat_unsel);
		}else if("btnMessage".equals(btnName)&&"iconActive".equals(iconType)){
			return context.getResources().getDrawable(R.drawable.menu_chat_sel);
		}else if("btnAlert".equals(btnName)&&"iconNormal".equals(iconType)){
			return context.getResources().getDrawable(R.drawable.tab_ico_remind);
		}else if("btnAlert".equals(btnName)&&"iconActive".equals(iconType)){
			return context.getResources().getDrawable(R.drawable.tab_ico_remind_select);
		}else if("btnWorkbench".equals(btnName)&&"iconNormal".equals(iconType)){
			return context.getResources().getDrawable(R.drawable.menu_workbench_unsel);
		}else if("btnWorkbench".equals(btnName)&&"iconActive".equals(iconType)){
			return context.getResources().getDrawable(R.drawable.menu_workbench_sel);
		}else if("btnContact".equals(btnName)&&"iconNormal".equals(iconType)){
			return context.getResources().getDrawable(R.drawable.menu_contact_unsel);
		}else if("btnContact".equals(btnName)&&"iconActive".equals(iconType)){
			return context.getResources().getDrawable(R.drawable.menu_contact_sel);
		}else if("btnMe".equals(btnName)&&"iconNormal".equals(iconType)){
			return context.getResources().getDrawable(R.drawable.menu_my_unsel);
		}else if("btnMe".equals(btnName)&&"iconActive".equals(iconType)){
			return context.getResources().getDrawable(R.drawable.menu_my_sel);
		}else if("iconNormal".equals(iconType)){
			return context.getResources().getDrawable(R.color.transparent);
		}else{
			return context.getResources().getDrawable(R.color.transparent);
		}

	}

	/**
	 * Throws MalformedURLException for a bad URL but swallows connect and stream IO errors and
	 * returns null instead, so callers must check for null.
	 */
	public static InputStream GetImageByUrl(String imageUrl)
			throws MalformedURLException {
		URL myFileUrl = new URL(imageUrl);
		InputStream is = null;
		// 创建一个连接
		try {
			URLConnection conn = myFileUrl.openConnection();
			conn.connect();
			is = conn.getInputStream();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return is;
	}

	/**
	 * Returns 1 once the PNG has been written, 0 on any failure; the directory and file are
	 * created first when missing, and an existing file is overwritten.
	 */
	public static int saveBitmap(Drawable drawable, String path, String name) {
		int flag = 0;
		try {
			// A drawable that is null or not a BitmapDrawable throws here and is caught by the
			// outer handler, so the result is 0.
			Bitmap bit = ((BitmapDrawable) drawable).getBitmap();
			ByteArrayOutputStream biStream = new ByteArrayOutputStream();
			bit.compress(Bitmap.CompressFormat.PNG, 100, biStream);
			biStream.toByteArray();

            String file_path = path;
			// 定义文件保存的路径
			File file_path1 = new File(file_path);
			// 如果指定的路径不存在，创建一个路径
			if (!file_path1.exists()) {
				try {
					file_path1.mkdirs();
				} catch (Exception e) {

				}
				;
			}
			File fileFolder = new File(file_path + name);
			if (!fileFolder.exists()) { // 如果文件不存在，则创建新的文件
				try {
					// 在指定的文件夹中创建文件
					fileFolder.createNewFile();

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			FileOutputStream fos = null;

			try {
				fos = new FileOutputStream(file_path + name);
				bit.compress(Bitmap.CompressFormat.PNG, 100, fos);
				flag = 1;
				fos.close();
			}catch (Exception e) {
				e.printStackTrace();
			}

		}catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}

    /**
     * Returns null when path + name does not exist or reading fails; path must end with a
     * separator because the two are concatenated, as in saveBitmap.
     */
    public static Drawable loadBitmap(String path, String name) {
        BitmapDrawable drawable = null;
        try {
            File fileFolder = new File(path + name);
            if (fileFolder.exists()) { // 图片存在

                /**
                 * File--->Bitmap--->Drawable
                 */
                FileInputStream fis = new FileInputStream(fileFolder);
                Bitmap bitmap;
                try {
                    bitmap = BitmapFactory
                            .decodeStream(fis);
                } finally {
                    // Closed in finally so the file handle is released even when decoding throws.
                    fis.close();
                }
                drawable = new BitmapDrawable(bitmap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return drawable;
    }

	// 判断SD卡是否存在
	public static boolean isSdPresent() {

		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);

	}

}
