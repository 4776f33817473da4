package com.android.framework.ui.view.pulltorefresh;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import wd.android.framework.R;

/**
 * A vertical layout holding a header, a refreshable view and a footer. The header and footer sit
 * outside the visible area (negative padding); dragging the refreshable view beyond its start or
 * end scrolls one of them into view, and releasing it far enough starts a refresh, reported to
 * the {@link OnRefreshListener2} and ended by {@link #onRefreshComplete()}.
 * <p>
 * The attribute ptrMode (styleable PullToRefresh) picks the directions: 1 = from start (default),
 * 2 = from end, 3 = both, 0 = none.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	private static final int MODE_PULL_FROM_START = 0x1;
	private static final int MODE_PULL_FROM_END = 0x2;

	private static final int STATE_RESET = 0;
	private static final int STATE_PULL_TO_REFRESH = 1;
	private static final int STATE_RELEASE_TO_REFRESH = 2;
	private static final int STATE_REFRESHING = 3;

	/** The finger moves this much farther than the layout scrolls. */
	private static final float FRICTION = 2.0f;
	private static final int SMOOTH_SCROLL_DURATION = 200;

	private int mMode;
	private int mState = STATE_RESET;
	private boolean mPullingFromStart;

	private T mRefreshableView;
	private LoadingLayout mHeaderLayout;
	private LoadingLayout mFooterLayout;
	private int mMaxPull;

	private final int mTouchSlop;
	private float mInitialMotionY;
	private float mLastMotionY;
	private float mLastMotionX;
	private boolean mIsBeingDragged = false;

	private OnRefreshListener2<T> mOnRefreshListener2;
	private ValueAnimator mScrollAnimator;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullToRefresh);
		mMode = a.getInteger(R.styleable.PullToRefresh_ptrMode, MODE_PULL_FROM_START);
		a.recycle();

		mRefreshableView = createRefreshableView(context, attrs);
		mHeaderLayout = new LoadingLayout(context, true);
		mFooterLayout = new LoadingLayout(context, false);
		// room for a pull to twice the content height; half of that arms the refresh
		mMaxPull = 2 * Math.max(mHeaderLayout.getContentHeight(), mFooterLayout.getContentHeight());

		addView(mHeaderLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, mMaxPull));
		addView(mRefreshableView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
		addView(mFooterLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, mMaxPull));
		setPadding(0, -mMaxPull, 0, -mMaxPull);
	}

	/** Builds the view that scrolls its own content, e.g. a ListView. */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** True when the refreshable view shows its very first content. */
	protected abstract boolean isReadyForPullStart();

	/** True when the refreshable view shows its very last content. */
	protected abstract boolean isReadyForPullEnd();

	public T getRefreshableView() {
		return mRefreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener2 = listener;
	}

	/** Image shown (turning) in the header and footer. */
	public void setLoadingDrawable(Drawable drawable) {
		mHeaderLayout.setLoadingDrawable(drawable);
		mFooterLayout.setLoadingDrawable(drawable);
	}

	public boolean isRefreshing() {
		return mState == STATE_REFRESHING;
	}

	/** Ends the refresh: the header or footer scrolls back out of sight. */
	public void onRefreshComplete() {
		if (isRefreshing()) {
			setState(STATE_RESET);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if ((mMode & (MODE_PULL_FROM_START | MODE_PULL_FROM_END)) == 0) {
			return false;
		}
		int action = event.getAction();
		if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
			mIsBeingDragged = false;
			return false;
		}
		if (action != MotionEvent.ACTION_DOWN && mIsBeingDragged) {
			return true;
		}
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionY = mInitialMotionY = event.getY();
			mLastMotionX = event.getX();
			mIsBeingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (isRefreshing()) {
				break;
			}
			float y = event.getY();
			float diff = y - mLastMotionY;
			float oppositeDiff = event.getX() - mLastMotionX;
			if (Math.abs(diff) > mTouchSlop && Math.abs(diff) > Math.abs(oppositeDiff)) {
				if ((mMode & MODE_PULL_FROM_START) != 0 && diff >= 1f && isReadyForPullStart()) {
					mLastMotionY = y;
					mIsBeingDragged = true;
					mPullingFromStart = true;
				} else if ((mMode & MODE_PULL_FROM_END) != 0 && diff <= -1f
						&& isReadyForPullEnd()) {
					mLastMotionY = y;
					mIsBeingDragged = true;
					mPullingFromStart = false;
				}
			}
			break;
		default:
			break;
		}
		return mIsBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			if (mIsBeingDragged) {
				mLastMotionY = event.getY();
				pullEvent();
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mIsBeingDragged) {
				mIsBeingDragged = false;
				if (mState == STATE_RELEASE_TO_REFRESH) {
					setState(STATE_REFRESHING);
				} else {
					setState(STATE_RESET);
				}
				return true;
			}
			break;
		default:
			break;
		}
		return false;
	}

	/** Scrolls the layout with the finger and switches between "pull" and "release". */
	private void pullEvent() {
		if (mScrollAnimator != null && mScrollAnimator.isRunning()) {
			// a new pull while the last one still slides back
			mScrollAnimator.cancel();
			mHeaderLayout.reset();
			mFooterLayout.reset();
		}
		int newScroll;
		LoadingLayout layout;
		if (mPullingFromStart) {
			newScroll = Math.round(Math.min(mInitialMotionY - mLastMotionY, 0) / FRICTION);
			newScroll = Math.max(newScroll, -mMaxPull);
			layout = mHeaderLayout;
		} else {
			newScroll = Math.round(Math.max(mInitialMotionY - mLastMotionY, 0) / FRICTION);
			newScroll = Math.min(newScroll, mMaxPull);
			layout = mFooterLayout;
		}
		scrollTo(0, newScroll);
		if (newScroll != 0) {
			int itemDimension = layout.getContentHeight();
			layout.onPull(Math.abs(newScroll) / (float) itemDimension);
			if (mState != STATE_PULL_TO_REFRESH && itemDimension >= Math.abs(newScroll)) {
				setState(STATE_PULL_TO_REFRESH);
			} else if (mState == STATE_PULL_TO_REFRESH && itemDimension < Math.abs(newScroll)) {
				setState(STATE_RELEASE_TO_REFRESH);
			}
		}
	}

	private void setState(int state) {
		mState = state;
		LoadingLayout layout = mPullingFromStart ? mHeaderLayout : mFooterLayout;
		switch (state) {
		case STATE_PULL_TO_REFRESH:
			layout.pullToRefresh();
			break;
		case STATE_RELEASE_TO_REFRESH:
			layout.releaseToRefresh();
			break;
		case STATE_REFRESHING:
			layout.refreshing();
			int height = layout.getContentHeight();
			// the listener hears of the refresh once the header or footer is fully shown
			smoothScrollTo(mPullingFromStart ? -height : height, new Runnable() {
				@Override
				public void run() {
					callRefreshListener();
				}
			});
			break;
		default:
			smoothScrollTo(0, new Runnable() {
				@Override
				public void run() {
					mHeaderLayout.reset();
					mFooterLayout.reset();
				}
			});
			break;
		}
	}

	private void callRefreshListener() {
		if (mOnRefreshListener2 == null) {
			return;
		}
		if (mPullingFromStart) {
			mOnRefreshListener2.onPullDownToRefresh(this);
		} else {
			mOnRefreshListener2.onPullUpToRefresh(this);
		}
	}

	private void smoothScrollTo(int scrollY, final Runnable onFinished) {
		if (mScrollAnimator != null) {
			mScrollAnimator.cancel();
		}
		mScrollAnimator = ValueAnimator.ofInt(getScrollY(), scrollY);
		mScrollAnimator.setDuration(SMOOTH_SCROLL_DURATION);
		mScrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				scrollTo(0, (Integer) animation.getAnimatedValue());
			}
		});
		mScrollAnimator.addListener(new AnimatorListenerAdapter() {
			private boolean mCanceled;

			@Override
			public void onAnimationCancel(Animator animation) {
				mCanceled = true;
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (!mCanceled) {
					onFinished.run();
				}
			}
		});
		mScrollAnimator.start();
	}

	/**
	 * Hears a refresh started by pulling from the start (down) or from the end (up).
	 */
	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}
}
