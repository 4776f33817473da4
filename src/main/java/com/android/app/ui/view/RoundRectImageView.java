package com.android.app.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆角图片：图片内容裁成圆角矩形（背景不裁）。
 */
public class RoundRectImageView extends ImageView {

	private static final float CORNER_RADIUS_DP = 6;

	private final Paint mMaskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path mOutline = new Path();
	private final RectF mContentRect = new RectF();
	private final float mCornerRadius;

	public RoundRectImageView(Context context) {
		this(context, null);
	}

	public RoundRectImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mCornerRadius = CORNER_RADIUS_DP * context.getResources().getDisplayMetrics().density;
		mMaskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
	}

	/** The area inside the padding, where the image is drawn. */
	protected RectF getContentRect() {
		mContentRect.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
				getHeight() - getPaddingBottom());
		return mContentRect;
	}

	/** Adds the shape the image is cut to. */
	protected void addOutline(Path path, RectF content) {
		path.addRoundRect(content, mCornerRadius, mCornerRadius, Path.Direction.CW);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
		super.onDraw(canvas);
		// Everything outside the outline is erased, with an anti-aliased edge.
		mOutline.reset();
		addOutline(mOutline, getContentRect());
		mOutline.setFillType(Path.FillType.INVERSE_WINDING);
		canvas.drawPath(mOutline, mMaskPaint);
		canvas.restoreToCount(layer);
	}
}
