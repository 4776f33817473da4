package com.android.app.ui.view.pxlist;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.SectionIndexer;

import com.android.framework.ui.view.xlistview.XListView;

/**
 * The pull-to-refresh list of {@link XListView} with a letter index bar down its right edge: with
 * fast scroll enabled and a {@link SectionIndexer} adapter, touching or sliding along the bar
 * jumps to the first row of the letter under the finger, shown large in the middle meanwhile.
 */
public class IndexableXListView extends XListView {

	private boolean mIndexEnabled = false;
	private SectionIndexer mIndexer;
	private boolean mIndexing = false;
	private int mCurrentSection = -1;
	private final RectF mBarRect = new RectF();

	private final float mDensity;
	private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mLetterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPreviewPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPreviewTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public IndexableXListView(Context context) {
		super(context);
		mDensity = context.getResources().getDisplayMetrics().density;
		initPaints();
	}

	public IndexableXListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDensity = context.getResources().getDisplayMetrics().density;
		initPaints();
	}

	private void initPaints() {
		mBarPaint.setColor(Color.argb(48, 0, 0, 0));
		mLetterPaint.setColor(Color.DKGRAY);
		mLetterPaint.setTextAlign(Paint.Align.CENTER);
		mPreviewPaint.setColor(Color.argb(160, 0, 0, 0));
		mPreviewTextPaint.setColor(Color.WHITE);
		mPreviewTextPaint.setTextAlign(Paint.Align.CENTER);
		mPreviewTextPaint.setTextSize(40 * mDensity);
	}

	/** Turns the letter index bar on or off (in place of the platform's fast scroller). */
	@Override
	public void setFastScrollEnabled(boolean enabled) {
		mIndexEnabled = enabled;
		mIndexing = false;
		invalidate();
	}

	@Override
	public boolean isFastScrollEnabled() {
		return mIndexEnabled;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		ListAdapter inner = adapter;
		if (inner instanceof HeaderViewListAdapter) {
			inner = ((HeaderViewListAdapter) inner).getWrappedAdapter();
		}
		mIndexer = inner instanceof SectionIndexer ? (SectionIndexer) inner : null;
		invalidate();
	}

	public void setXListViewListener(IXListViewListener l) {
		super.setXListViewListener(l);
	}

	private Object[] sections() {
		if (!mIndexEnabled || mIndexer == null) {
			return null;
		}
		Object[] sections = mIndexer.getSections();
		return sections == null || sections.length == 0 ? null : sections;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		float margin = 4 * mDensity;
		float width = 20 * mDensity;
		mBarRect.set(w - margin - width, margin, w - margin, h - margin);
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		Object[] sections = sections();
		if (sections == null || mBarRect.height() <= 0) {
			return;
		}
		float radius = 5 * mDensity;
		canvas.drawRoundRect(mBarRect, radius, radius, mBarPaint);
		float cell = mBarRect.height() / sections.length;
		mLetterPaint.setTextSize(Math.min(cell * 0.8f, 12 * mDensity));
		float centerX = mBarRect.centerX();
		for (int i = 0; i < sections.length; i++) {
			float baseline = mBarRect.top + cell * i
					+ (cell - mLetterPaint.ascent() - mLetterPaint.descent()) / 2;
			canvas.drawText(String.valueOf(sections[i]), centerX, baseline, mLetterPaint);
		}
		if (mIndexing && mCurrentSection >= 0 && mCurrentSection < sections.length) {
			float size = 70 * mDensity;
			float left = (getWidth() - size) / 2;
			float top = (getHeight() - size) / 2;
			RectF preview = new RectF(left, top, left + size, top + size);
			canvas.drawRoundRect(preview, radius, radius, mPreviewPaint);
			float baseline = preview.centerY()
					- (mPreviewTextPaint.ascent() + mPreviewTextPaint.descent()) / 2;
			canvas.drawText(String.valueOf(sections[mCurrentSection]), preview.centerX(),
					baseline, mPreviewTextPaint);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (sections() != null && mBarRect.contains(ev.getX(), ev.getY())) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		Object[] sections = sections();
		if (sections != null) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (mBarRect.contains(ev.getX(), ev.getY())) {
					mIndexing = true;
					jumpToSection(sections, ev.getY());
					return true;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (mIndexing) {
					jumpToSection(sections, ev.getY());
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (mIndexing) {
					mIndexing = false;
					mCurrentSection = -1;
					invalidate();
					return true;
				}
				break;
			default:
				break;
			}
		}
		return super.onTouchEvent(ev);
	}

	private void jumpToSection(Object[] sections, float y) {
		int section = (int) ((y - mBarRect.top) / (mBarRect.height() / sections.length));
		section = Math.max(0, Math.min(sections.length - 1, section));
		if (section != mCurrentSection) {
			mCurrentSection = section;
			// the adapter counts from its first row; the list counts the pull header too
			setSelection(mIndexer.getPositionForSection(section) + getHeaderViewsCount());
		}
		invalidate();
	}

	/**
	 * Callbacks of the list: onRefresh when the header is pulled down and released, onLoadMore
	 * when the footer is pulled up and released or tapped.
	 */
	public interface IXListViewListener extends XListView.IXListViewListener {
	}
}
