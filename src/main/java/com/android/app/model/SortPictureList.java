package com.android.app.model;

import java.io.File;
import java.util.Comparator;

/**
 * 图片排序: picture paths newest first, by the file's last-modified time.
 */
public class SortPictureList implements Comparator<String> {

	@Override
	public int compare(String a, String b) {
		long timeA = new File(a).lastModified();
		long timeB = new File(b).lastModified();
		return timeA < timeB ? 1 : (timeA == timeB ? 0 : -1);
	}
}
