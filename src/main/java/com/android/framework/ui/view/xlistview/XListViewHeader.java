package com.android.framework.ui.view.xlistview;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import wd.android.framework.R;

/**
 * Pull-down header of {@link XListView}: a box whose height is the part pulled into view, with
 * the xlistview_header content pinned to its bottom.
 */
class XListViewHeader extends LinearLayout {

	static final int STATE_NORMAL = 0;
	static final int STATE_READY = 1;
	static final int STATE_REFRESHING = 2;

	private static final int ROTATE_DURATION = 180;

	private final View mContent;
	private final ImageView mArrowImageView;
	private final ProgressBar mProgressBar;
	private final TextView mHintTextView;
	private final Animation mRotateUpAnim;
	private final Animation mRotateDownAnim;
	private final int mContentHeight;
	private int mState = -1;

	XListViewHeader(Context context) {
		super(context);
		setOrientation(VERTICAL);
		setGravity(Gravity.BOTTOM);
		mContent = LayoutInflater.from(context).inflate(R.layout.xlistview_header, this, false);
		mContent.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		mContentHeight = mContent.getMeasuredHeight();
		addView(mContent, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, mContentHeight));
		// nothing of the header shows until it is pulled
		setLayoutParams(new android.widget.AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, 0));

		mArrowImageView = (ImageView) mContent.findViewById(R.id.xlistview_header_arrow);
		mHintTextView = (TextView) mContent.findViewById(R.id.xlistview_header_hint_textview);
		mProgressBar = (ProgressBar) mContent.findViewById(R.id.xlistview_header_progressbar);

		mRotateUpAnim = new RotateAnimation(0.0f, -180.0f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		mRotateUpAnim.setDuration(ROTATE_DURATION);
		mRotateUpAnim.setFillAfter(true);
		mRotateDownAnim = new RotateAnimation(-180.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		mRotateDownAnim.setDuration(ROTATE_DURATION);
		mRotateDownAnim.setFillAfter(true);
		setState(STATE_NORMAL);
	}

	void setState(int state) {
		if (state == mState) {
			return;
		}
		if (state == STATE_REFRESHING) {
			mArrowImageView.clearAnimation();
			mArrowImageView.setVisibility(View.INVISIBLE);
			mProgressBar.setVisibility(View.VISIBLE);
			mHintTextView.setText(R.string.xlistview_header_hint_loading);
		} else {
			mArrowImageView.setVisibility(View.VISIBLE);
			mProgressBar.setVisibility(View.INVISIBLE);
			if (state == STATE_READY) {
				if (mState != STATE_READY) {
					mArrowImageView.clearAnimation();
					mArrowImageView.startAnimation(mRotateUpAnim);
				}
				mHintTextView.setText(R.string.xlistview_header_hint_ready);
			} else {
				if (mState == STATE_READY) {
					mArrowImageView.startAnimation(mRotateDownAnim);
				} else {
					mArrowImageView.clearAnimation();
				}
				mHintTextView.setText(R.string.xlistview_header_hint_normal);
			}
		}
		mState = state;
	}

	/** Height of the header content: pulling further than this arms the refresh. */
	int getContentHeight() {
		return mContentHeight;
	}

	void setVisibleHeight(int height) {
		if (height < 0) {
			height = 0;
		}
		android.view.ViewGroup.LayoutParams lp = getLayoutParams();
		lp.height = height;
		setLayoutParams(lp);
	}

	int getVisibleHeight() {
		return getLayoutParams().height;
	}

	/** Hides the content (pull-to-refresh switched off) or shows it again. */
	void setContentVisible(boolean visible) {
		mContent.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
	}
}
