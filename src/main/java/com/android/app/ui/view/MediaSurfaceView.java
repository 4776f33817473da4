package com.android.app.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * 视频播放的 SurfaceView：setSurfaceSize 设定后按该尺寸测量，并把 surface 缓冲设为同样大小。
 */
public class MediaSurfaceView extends SurfaceView {

	private int mSurfaceWidth;
	private int mSurfaceHeight;

	public MediaSurfaceView(Context context) {
		super(context);
	}

	public MediaSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSurfaceSize(int width, int height) {
		mSurfaceWidth = width;
		mSurfaceHeight = height;
		getHolder().setFixedSize(width, height);
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mSurfaceWidth > 0 && mSurfaceHeight > 0) {
			setMeasuredDimension(mSurfaceWidth, mSurfaceHeight);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
