package com.android.app.ui.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalravel.umsapp.aphone.appid113.R;

/**
 * 居中显示、带图标的提示（布局 d_message_tips：图标 tips_icon，文字 tips_msg）。
 */
@SuppressWarnings("deprecation")
public class TipsToast extends Toast {

	public TipsToast(Context context) {
		super(context);
	}

	public static TipsToast makeText(Context context, int resId, int duration) {
		TipsToast result = new TipsToast(context);
		View view = LayoutInflater.from(context).inflate(R.layout.d_message_tips, null);
		((TextView) view.findViewById(R.id.tips_msg)).setText(resId);
		result.setView(view);
		result.setGravity(Gravity.CENTER, 0, 0);
		result.setDuration(duration);
		return result;
	}

	public void setIcon(int iconResId) {
		ImageView icon = (ImageView) getView().findViewById(R.id.tips_icon);
		icon.setImageResource(iconResId);
	}

	/** Toast.setText only works on the platform's own toast view, so the text goes to tips_msg. */
	@Override
	public void setText(CharSequence s) {
		TextView message = (TextView) getView().findViewById(R.id.tips_msg);
		message.setText(s);
	}
}
