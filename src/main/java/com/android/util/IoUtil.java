package com.android.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers working on path strings.
 */
public class IoUtil {

	public static boolean isFileExist(String path) {
		return path != null && new File(path).exists();
	}

	/**
	 * Creates the file and its missing parent folders; true when the file exists afterwards.
	 */
	public static boolean createFile(String path) {
		File file = new File(path);
		if (file.exists()) {
			return true;
		}
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		try {
			return file.createNewFile();
		} catch (IOException e) {
			MyLog.e(e);
			return false;
		}
	}

	public static void deleteFile(String path) {
		File file = new File(path);
		if (file.exists()) {
			file.delete();
		}
	}

	public static void renameFile(String from, String to) {
		new File(from).renameTo(new File(to));
	}

	public static void copyFile(String from, String to) {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(from);
			out = new FileOutputStream(to);
			byte[] buffer = new byte[8 * 1024];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			out.flush();
		} catch (IOException e) {
			MyLog.e(e);
		} finally {
			close(in);
			close(out);
		}
	}

	/** Size in bytes; 0 when the file does not exist. */
	public static long getFileSizes(File f) {
		return f.length();
	}

	/** Names of the entries of a folder; empty when the folder does not exist. */
	public static String[] getAllFiles(String dir) {
		String[] names = new File(dir).list();
		return names == null ? new String[0] : names;
	}

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				MyLog.e(e);
			}
		}
	}
}
