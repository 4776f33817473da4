package com.android.app.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.jalravel.umsapp.aphone.appid113.R;

/**
 * 滑动开关：点一下切换，或拖动滑块过半松手。用户改变状态时回调 OnChanged；
 * setCheck 只设置显示状态，不回调。
 */
@SuppressWarnings("deprecation")
public class SlidButton extends View {

	public interface OnChangedListener {
		void OnChanged(View view, boolean checkState);
	}

	private final Drawable mBgOn;
	private final Drawable mBgOff;
	private final Drawable mSlider;
	private final int mTouchSlop;
	private boolean mChecked = false;
	private boolean mDragging = false;
	private float mDownX;
	private float mSliderStart;
	private float mSliderLeft;
	private OnChangedListener mOnChangedListener;

	public SlidButton(Context context) {
		this(context, null);
	}

	public SlidButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		mBgOn = getResources().getDrawable(R.drawable.slid_bg_on);
		mBgOff = getResources().getDrawable(R.drawable.slid_bg_off);
		mSlider = getResources().getDrawable(R.drawable.slid_bg_btn);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setCheck(boolean checked) {
		mChecked = checked;
		mDragging = false;
		invalidate();
	}

	public void SetOnChangedListener(OnChangedListener listener) {
		mOnChangedListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(resolveSize(Math.max(0, mBgOn.getIntrinsicWidth()), widthMeasureSpec),
				resolveSize(Math.max(0, mBgOn.getIntrinsicHeight()), heightMeasureSpec));
	}

	private int getSliderWidth() {
		int width = mSlider.getIntrinsicWidth();
		return width > 0 ? Math.min(width, getWidth()) : getHeight();
	}

	/** Left edge of the slider: its drag position, or the end of the current state. */
	private float getSliderLeft() {
		float max = getWidth() - getSliderWidth();
		if (mDragging) {
			return Math.max(0, Math.min(mSliderLeft, max));
		}
		return mChecked ? max : 0;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int sliderWidth = getSliderWidth();
		float left = getSliderLeft();
		boolean showOn = mDragging ? left + sliderWidth / 2f > getWidth() / 2f : mChecked;
		Drawable bg = showOn ? mBgOn : mBgOff;
		bg.setBounds(0, 0, getWidth(), getHeight());
		bg.draw(canvas);
		mSlider.setBounds((int) left, 0, (int) left + sliderWidth, getHeight());
		mSlider.draw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = event.getX();
			mSliderStart = getSliderLeft();
			mDragging = false;
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = event.getX() - mDownX;
			if (mDragging || Math.abs(dx) > mTouchSlop) {
				mDragging = true;
				mSliderLeft = mSliderStart + dx;
				invalidate();
			}
			break;
		case MotionEvent.ACTION_UP:
			boolean newState = mDragging
					? getSliderLeft() + getSliderWidth() / 2f > getWidth() / 2f
					: !mChecked;
			mDragging = false;
			if (newState != mChecked) {
				mChecked = newState;
				if (mOnChangedListener != null) {
					mOnChangedListener.OnChanged(this, mChecked);
				}
			}
			invalidate();
			break;
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			invalidate();
			break;
		default:
			break;
		}
		return true;
	}
}
