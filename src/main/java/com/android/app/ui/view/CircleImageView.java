package com.android.app.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.jalravel.umsapp.aphone.appid113.R;

/**
 * 圆形头像：图片按 CENTER_CROP 铺满后裁成圆形，可带一圈描边
 * （属性 border_width、border_color，默认无描边）。
 */
public class CircleImageView extends RoundRectImageView {

	private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int mBorderWidth;

	public CircleImageView(Context context) {
		this(context, null);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView);
		mBorderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_border_width, 0);
		int borderColor = a.getColor(R.styleable.CircleImageView_border_color, Color.BLACK);
		a.recycle();
		mBorderPaint.setStyle(Paint.Style.STROKE);
		mBorderPaint.setStrokeWidth(mBorderWidth);
		mBorderPaint.setColor(borderColor);
		setScaleType(ScaleType.CENTER_CROP);
	}

	@Override
	protected void addOutline(Path path, RectF content) {
		path.addCircle(content.centerX(), content.centerY(),
				Math.min(content.width(), content.height()) / 2, Path.Direction.CW);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mBorderWidth > 0) {
			RectF content = getContentRect();
			float radius = Math.min(content.width(), content.height()) / 2 - mBorderWidth / 2f;
			canvas.drawCircle(content.centerX(), content.centerY(), radius, mBorderPaint);
		}
	}
}
