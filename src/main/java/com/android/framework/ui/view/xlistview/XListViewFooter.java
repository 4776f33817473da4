package com.android.framework.ui.view.xlistview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import wd.android.framework.R;

/**
 * Load-more footer of {@link XListView}. Pulling up past the list end grows its bottom padding.
 */
class XListViewFooter extends LinearLayout {

	static final int STATE_NORMAL = 0;
	static final int STATE_READY = 1;
	static final int STATE_LOADING = 2;

	private final View mContent;
	private final ProgressBar mProgressBar;
	private final TextView mHintView;

	XListViewFooter(Context context) {
		super(context);
		setOrientation(VERTICAL);
		mContent = LayoutInflater.from(context).inflate(R.layout.xlistview_footer, this, false);
		addView(mContent);
		setLayoutParams(new android.widget.AbsListView.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		mProgressBar = (ProgressBar) mContent.findViewById(R.id.xlistview_footer_progressbar);
		mHintView = (TextView) mContent.findViewById(R.id.xlistview_footer_hint_textview);
		setState(STATE_NORMAL);
	}

	void setState(int state) {
		if (state == STATE_LOADING) {
			mHintView.setVisibility(View.INVISIBLE);
			mProgressBar.setVisibility(View.VISIBLE);
		} else {
			mProgressBar.setVisibility(View.INVISIBLE);
			mHintView.setVisibility(View.VISIBLE);
			mHintView.setText(state == STATE_READY ? R.string.xlistview_footer_hint_ready
					: R.string.xlistview_footer_hint_normal);
		}
	}

	void setBottomMargin(int height) {
		if (height < 0) {
			height = 0;
		}
		setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), height);
	}

	int getBottomMargin() {
		return getPaddingBottom();
	}

	void hide() {
		mContent.setVisibility(View.GONE);
	}

	void show() {
		mContent.setVisibility(View.VISIBLE);
	}
}
