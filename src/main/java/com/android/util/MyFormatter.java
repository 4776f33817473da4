package com.android.util;

import android.content.Context;
import android.text.format.Formatter;

/**
 * Human-readable sizes ("1.2 MB").
 */
public class MyFormatter {

	public static String formateFileSize(Context context, long bytes) {
		return Formatter.formatFileSize(context, bytes);
	}
}
