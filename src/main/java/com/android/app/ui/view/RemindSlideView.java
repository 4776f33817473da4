package com.android.app.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.jalravel.umsapp.aphone.appid113.R;

/**
 * 备忘列表的滑动行（布局 l_remind_slide_view）：holder 里有“撤回”和“隐藏”两个按钮，
 * 是否显示“撤回”由 adapter 决定，所以 holder 的宽度由 adapter 设定。
 */
public class RemindSlideView extends SlideView {

	public interface OnSlideListener extends SlideView.OnSlideListener {
	}

	public RemindSlideView(Context context) {
		this(context, null);
	}

	public RemindSlideView(Context context, AttributeSet attrs) {
		super(context, attrs, R.layout.l_remind_slide_view);
	}

	/** Width in pixels the row can slide open, i.e. the width of the holder. */
	public void setHolderWidth(int width) {
		ViewGroup.LayoutParams lp = mHolder.getLayoutParams();
		if (lp.width != width) {
			lp.width = width;
			mHolder.setLayoutParams(lp);
		}
	}
}
