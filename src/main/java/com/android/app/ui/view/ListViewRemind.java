package com.android.app.ui.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 备忘列表：行为 RemindSlideView，触摸转发同 ListViewCompat。
 */
public class ListViewRemind extends ListViewCompat {

	public ListViewRemind(Context context) {
		super(context);
	}

	public ListViewRemind(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
