package com.android.custom;

import android.content.Context;

import com.android.common.image.ImageManager;
import com.android.util.MyPreference;

import java.io.File;

/**
 * Shared services of the app, each made on first use: preferences, the image loader and the
 * app's storage folders.
 */
public class MyManager {

	private static MyPreference myPreference;
	private static ImageManager asyncImageManager;
	private static DirData dirData;

	public static synchronized MyPreference getMyPreference() {
		if (myPreference == null) {
			myPreference = new MyPreference(MainApp.getApp());
		}
		return myPreference;
	}

	public static synchronized ImageManager getAsyncImageManager() {
		if (asyncImageManager == null) {
			ImageManager imageManager = new ImageManager();
			imageManager.init(MainApp.getApp(), null, 0);
			asyncImageManager = imageManager;
		}
		return asyncImageManager;
	}

	public static synchronized DirData getDirData() {
		if (dirData == null) {
			dirData = new DirData(MainApp.getApp());
		}
		return dirData;
	}

	/**
	 * The app's storage folders: under its external files folder, or its internal one when no
	 * external storage is there.
	 */
	public static class DirData {

		private final File rootDir;

		DirData(Context context) {
			File dir = context.getExternalFilesDir(null);
			rootDir = dir != null ? dir : context.getFilesDir();
		}

		/** The folder subDir under the root, created when missing. */
		public File getDir(String subDir) {
			File dir = new File(rootDir, subDir);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			return dir;
		}
	}
}
