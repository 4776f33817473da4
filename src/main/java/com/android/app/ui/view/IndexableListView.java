package com.android.app.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * 带字母索引条的列表。setFastScrollEnabled(true) 打开右侧索引条（代替系统快速滚动条），
 * 字母取自 adapter 的 SectionIndexer；按住索引条滑动时列表跳到对应字母，屏幕中间显示当前字母。
 */
public class IndexableListView extends ListView {

	private boolean mIndexEnabled = false;
	private boolean mIsIndexing = false;
	private int mCurrentSection = -1;
	private final RectF mBarRect = new RectF();
	private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPreviewPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPreviewTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mDensity;

	public IndexableListView(Context context) {
		this(context, null);
	}

	public IndexableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDensity = context.getResources().getDisplayMetrics().density;
		float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
		mBarPaint.setColor(Color.BLACK);
		mBarPaint.setAlpha(64);
		mTextPaint.setColor(Color.WHITE);
		mTextPaint.setTextSize(12 * scaledDensity);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mPreviewPaint.setColor(Color.BLACK);
		mPreviewPaint.setAlpha(96);
		mPreviewTextPaint.setColor(Color.WHITE);
		mPreviewTextPaint.setTextSize(50 * scaledDensity);
		mPreviewTextPaint.setTextAlign(Paint.Align.CENTER);
	}

	@Override
	public void setFastScrollEnabled(boolean enabled) {
		mIndexEnabled = enabled;
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		float margin = 5 * mDensity;
		mBarRect.set(w - margin - 20 * mDensity, margin, w - margin, h - margin);
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		Object[] sections = getSections();
		if (!mIndexEnabled || sections == null || sections.length == 0) {
			return;
		}
		canvas.drawRoundRect(mBarRect, 5 * mDensity, 5 * mDensity, mBarPaint);
		float sectionHeight = mBarRect.height() / sections.length;
		float textOffset = (sectionHeight - (mTextPaint.descent() + mTextPaint.ascent())) / 2;
		for (int i = 0; i < sections.length; i++) {
			canvas.drawText(String.valueOf(sections[i]), mBarRect.centerX(),
					mBarRect.top + sectionHeight * i + textOffset, mTextPaint);
		}
		if (mIsIndexing && mCurrentSection >= 0 && mCurrentSection < sections.length) {
			float size = 70 * mDensity;
			RectF preview = new RectF((getWidth() - size) / 2, (getHeight() - size) / 2,
					(getWidth() + size) / 2, (getHeight() + size) / 2);
			canvas.drawRoundRect(preview, 5 * mDensity, 5 * mDensity, mPreviewPaint);
			canvas.drawText(String.valueOf(sections[mCurrentSection]), preview.centerX(),
					preview.centerY() - (mPreviewTextPaint.descent() + mPreviewTextPaint.ascent()) / 2,
					mPreviewTextPaint);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (isInIndexBar(ev)) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (isInIndexBar(ev)) {
				mIsIndexing = true;
				scrollToSectionAt(ev.getY());
				return true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mIsIndexing) {
				scrollToSectionAt(ev.getY());
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mIsIndexing) {
				mIsIndexing = false;
				mCurrentSection = -1;
				invalidate();
				return true;
			}
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}

	private boolean isInIndexBar(MotionEvent ev) {
		Object[] sections = getSections();
		return mIndexEnabled && ev.getAction() == MotionEvent.ACTION_DOWN && sections != null
				&& sections.length > 0 && mBarRect.contains(ev.getX(), ev.getY());
	}

	private void scrollToSectionAt(float y) {
		SectionIndexer indexer = getSectionIndexer();
		Object[] sections = getSections();
		int section = (int) ((y - mBarRect.top) / mBarRect.height() * sections.length);
		section = Math.max(0, Math.min(section, sections.length - 1));
		mCurrentSection = section;
		setSelection(getHeaderViewsCount() + indexer.getPositionForSection(section));
		invalidate();
	}

	private SectionIndexer getSectionIndexer() {
		ListAdapter adapter = getAdapter();
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		return adapter instanceof SectionIndexer ? (SectionIndexer) adapter : null;
	}

	private Object[] getSections() {
		SectionIndexer indexer = getSectionIndexer();
		return indexer == null ? null : indexer.getSections();
	}
}
