package com.android.framework.ui.view.pulltorefresh;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import wd.android.framework.R;

/**
 * Header (pull from start) or footer (pull from end) of {@link PullToRefreshBase}: the
 * pull_to_refresh_header_vertical content, kept at the edge next to the list, inside a box as
 * tall as the farthest pull. Its image turns while pulled and spins while refreshing.
 */
class LoadingLayout extends FrameLayout {

	private static final int ROTATION_DURATION = 1200;

	private final boolean mFromStart;
	private final View mContent;
	private final ImageView mImage;
	private final TextView mText;
	private final int mContentHeight;
	private final Animation mRotateAnimation;

	LoadingLayout(Context context, boolean fromStart) {
		super(context);
		mFromStart = fromStart;
		mContent = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header_vertical,
				this, false);
		mContent.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		mContentHeight = mContent.getMeasuredHeight();
		addView(mContent, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, fromStart ? Gravity.BOTTOM : Gravity.TOP));
		mImage = (ImageView) mContent.findViewById(R.id.pull_to_refresh_image);
		mText = (TextView) mContent.findViewById(R.id.pull_to_refresh_text);

		mRotateAnimation = new RotateAnimation(0, 720, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		mRotateAnimation.setInterpolator(new LinearInterpolator());
		mRotateAnimation.setDuration(ROTATION_DURATION);
		mRotateAnimation.setRepeatCount(Animation.INFINITE);
		mRotateAnimation.setRepeatMode(Animation.RESTART);
		reset();
	}

	/** Height of the visible content: pulling farther than this arms the refresh. */
	int getContentHeight() {
		return mContentHeight;
	}

	void setLoadingDrawable(Drawable drawable) {
		mImage.setImageDrawable(drawable);
	}

	/** scale is the pulled distance divided by the content height. */
	void onPull(float scale) {
		mImage.setRotation(scale * 90f);
	}

	void pullToRefresh() {
		mText.setText(mFromStart ? R.string.pull_to_refresh_pull_label
				: R.string.pull_to_refresh_from_bottom_pull_label);
	}

	void releaseToRefresh() {
		mText.setText(mFromStart ? R.string.pull_to_refresh_release_label
				: R.string.pull_to_refresh_from_bottom_release_label);
	}

	void refreshing() {
		mText.setText(mFromStart ? R.string.pull_to_refresh_refreshing_label
				: R.string.pull_to_refresh_from_bottom_refreshing_label);
		mImage.setRotation(0);
		mImage.startAnimation(mRotateAnimation);
	}

	void reset() {
		pullToRefresh();
		mImage.clearAnimation();
		mImage.setRotation(0);
	}
}
