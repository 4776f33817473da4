package com.android.custom.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.android.util.MyLog;
import com.jalravel.umsapp.aphone.appid113.R;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.List;

/**
 * File helpers and the app's storage roots.
 */
public class FileUtil {

	/** Root of the app's files on external storage (downloads, themes, chat files). */
	public static String CURRENT_PATH = Environment.getExternalStorageDirectory()
			.getAbsolutePath();
	/** Root of the per-user local files that the pages may delete. */
	public static String LOCAL_PATH = CURRENT_PATH;

	/**
	 * Opens the file with whatever app handles its type; a toast tells the user when none does.
	 */
	public static void openFile(Context context, File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
				getFileExtension(file.getName()).toLowerCase());
		if (type == null) {
			type = "*/*";
		}
		intent.setDataAndType(Uri.fromFile(file), type);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			MyLog.e(e);
			Toast.makeText(context, R.string.use_othersoft_open, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Icon for a file type; the argument may be a bare extension ("pdf"), one with a dot or a
	 * file name.
	 */
	public static int getFileIconResId(String fileName) {
		String ext = fileName == null ? "" : fileName;
		if (ext.lastIndexOf('.') >= 0) {
			ext = ext.substring(ext.lastIndexOf('.') + 1);
		}
		ext = ext.toLowerCase();
		if (ext.equals("doc") || ext.equals("docx") || ext.equals("wps") || ext.equals("txt")) {
			return R.drawable.ico_doc;
		} else if (ext.equals("xls") || ext.equals("xlsx") || ext.equals("csv")) {
			return R.drawable.ico_xls;
		} else if (ext.equals("ppt") || ext.equals("pptx")) {
			return R.drawable.ico_ppt;
		} else if (ext.equals("pdf")) {
			return R.drawable.ico_pdf;
		} else if (ext.equals("zip") || ext.equals("7z")) {
			return R.drawable.ico_zip;
		} else if (ext.equals("rar")) {
			return R.drawable.ico_rar;
		} else if (ext.equals("apk")) {
			return R.drawable.ico_apk;
		} else if (ext.equals("mp3") || ext.equals("wav") || ext.equals("amr") || ext.equals("aac")) {
			return R.drawable.ico_mp3;
		} else if (ext.equals("mp4") || ext.equals("mov") || ext.equals("avi") || ext.equals("3gp")) {
			return R.drawable.ico_mov;
		} else if (ext.equals("jpg") || ext.equals("jpeg") || ext.equals("png") || ext.equals("gif")
				|| ext.equals("bmp")) {
			return R.drawable.ico_jpg;
		} else if (ext.equals("html") || ext.equals("htm")) {
			return R.drawable.ico_html;
		}
		return R.drawable.ico_file;
	}

	/** Last part of a path, e.g. "report.pdf" for "/sdcard/a/report.pdf". */
	public static String getFileName(String path) {
		if (path == null) {
			return "";
		}
		return path.substring(path.lastIndexOf('/') + 1);
	}

	/** Extension without the dot, e.g. "pdf"; "" when the name has none. */
	public static String getFileExtension(String path) {
		String name = getFileName(path);
		int dot = name.lastIndexOf('.');
		if (dot < 0) {
			return "";
		}
		return name.substring(dot + 1);
	}

	/**
	 * Name the server gives the file (Content-Disposition filename), else the last segment of the
	 * URL path. Makes a network request, so it must not run on the main thread.
	 */
	public static String getFileNameFromURL(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("HEAD");
			conn.setConnectTimeout(30 * 1000);
			conn.setReadTimeout(30 * 1000);
			String dis = conn.getHeaderField("Content-Disposition");
			if (dis != null && dis.contains("=")) {
				String name = dis.substring(dis.lastIndexOf('=') + 1).trim();
				if (name.startsWith("\"") && name.endsWith("\"") && name.length() > 1) {
					name = name.substring(1, name.length() - 1);
				}
				name = URLDecoder.decode(name, "utf-8");
				if (!"".equals(name)) {
					return name;
				}
			}
		} catch (Exception e) {
			MyLog.e(e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		String path = Uri.parse(url).getPath();
		return getFileName(path);
	}

	/** Adds the absolute path of every file under dir, subfolders included, to out. */
	public static void getFiles(String dir, List<String> out) {
		File[] files = new File(dir).listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				getFiles(file.getAbsolutePath(), out);
			} else {
				out.add(file.getAbsolutePath());
			}
		}
	}

	/** Deletes dir with everything in it (or the single file it names). */
	public static void deleteAllFiles(File dir) {
		if (dir == null || !dir.exists()) {
			return;
		}
		if (dir.isDirectory()) {
			File[] files = dir.listFiles();
			if (files != null) {
				for (File file : files) {
					deleteAllFiles(file);
				}
			}
		}
		dir.delete();
	}
}
