package com.android.app.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.jalravel.umsapp.aphone.appid113.R;

/**
 * 可左滑露出操作区（holder）的列表行。行内容放在 view_content 里，holder 紧挨在内容右侧、
 * 平时在屏幕外；左滑超过一半 holder 宽度松手即展开，否则收回。
 * 触摸事件由宿主列表（ListViewCompat / ListViewRemind）转给按下位置的行。
 */
public class SlideView extends LinearLayout {

	/** 收起 */
	public static final int SLIDE_STATUS_OFF = 0;
	/** 正在滑动 */
	public static final int SLIDE_STATUS_START_SCROLL = 1;
	/** 已展开 */
	public static final int SLIDE_STATUS_ON = 2;

	/** getIsSliding(): the current (or last) touch did not move the row sideways. */
	public static final int TOUCH_NOT_SLIDING = 3;
	/** getIsSliding(): the current (or last) touch slid the row; its tap is not a click. */
	public static final int TOUCH_SLIDING = 4;

	/** A move counts as a slide when it is this many times wider than high. */
	private static final int TAN = 2;

	public interface OnSlideListener {
		/**
		 * @param status SLIDE_STATUS_START_SCROLL when a slide begins, then SLIDE_STATUS_ON or
		 *               SLIDE_STATUS_OFF when it is released
		 */
		void onSlide(View view, int status);
	}

	private ViewGroup mViewContent;
	protected View mHolder;
	private Scroller mScroller;
	private OnSlideListener mOnSlideListener;
	private int mTouchSlop;

	private int mSlideState = SLIDE_STATUS_OFF;
	private int mIsSliding = TOUCH_NOT_SLIDING;
	private int mDownX;
	private int mDownY;
	private int mLastX;

	public SlideView(Context context) {
		this(context, null);
	}

	public SlideView(Context context, AttributeSet attrs) {
		this(context, attrs, R.layout.l_slide_view);
	}

	SlideView(Context context, AttributeSet attrs, int layoutId) {
		super(context, attrs);
		setOrientation(LinearLayout.HORIZONTAL);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// The layout is a <merge>: view_content and holder become children of this row.
		LayoutInflater.from(context).inflate(layoutId, this);
		mViewContent = (ViewGroup) findViewById(R.id.view_content);
		mHolder = findViewById(R.id.holder);
	}

	public void setContentView(View view) {
		mViewContent.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
	}

	public void setOnSlideListener(OnSlideListener onSlideListener) {
		mOnSlideListener = onSlideListener;
	}

	/** Slides the row back to closed. */
	public void shrink() {
		mScroller.forceFinished(true);
		if (getScrollX() != 0) {
			smoothScrollTo(0);
		}
		mSlideState = SLIDE_STATUS_OFF;
	}

	public int getSlideState() {
		return mSlideState;
	}

	/** TOUCH_SLIDING (4) when the current or last touch slid the row, else TOUCH_NOT_SLIDING. */
	public int getIsSliding() {
		return mIsSliding;
	}

	/**
	 * Handles one touch event of a gesture that went down on this row.
	 */
	void onRequireTouchEvent(MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();
		int holderWidth = mHolder.getWidth();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			mIsSliding = TOUCH_NOT_SLIDING;
			mDownX = x;
			mDownY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mIsSliding != TOUCH_SLIDING) {
				int deltaX = Math.abs(x - mDownX);
				int deltaY = Math.abs(y - mDownY);
				if (deltaX < mTouchSlop || deltaX < deltaY * TAN) {
					break;
				}
				mIsSliding = TOUCH_SLIDING;
				mSlideState = SLIDE_STATUS_START_SCROLL;
				if (mOnSlideListener != null) {
					mOnSlideListener.onSlide(this, SLIDE_STATUS_START_SCROLL);
				}
			}
			int newScrollX = getScrollX() - (x - mLastX);
			scrollTo(Math.max(0, Math.min(newScrollX, holderWidth)), 0);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mIsSliding == TOUCH_SLIDING) {
				int destX = getScrollX() > holderWidth / 2 ? holderWidth : 0;
				smoothScrollTo(destX);
				mSlideState = destX == 0 ? SLIDE_STATUS_OFF : SLIDE_STATUS_ON;
				if (mOnSlideListener != null) {
					mOnSlideListener.onSlide(this, mSlideState);
				}
			}
			break;
		default:
			break;
		}
		mLastX = x;
	}

	private void smoothScrollTo(int destX) {
		int scrollX = getScrollX();
		int delta = destX - scrollX;
		mScroller.startScroll(scrollX, 0, delta, 0, Math.abs(delta) * 3);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}
}
