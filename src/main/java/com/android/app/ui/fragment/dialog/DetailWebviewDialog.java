/*
 * Bottom-anchored menu dialog for the web detail page that offers refresh and copy link. setupView
 * sizes the root from a dimension resource and wires cancel, refresh and link to one click
 * listener. Each button dismisses the dialog first, and refresh and link then call the listener
 * set through onCallBackListener.
 */
package com.android.app.ui.fragment.dialog;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jalravel.umsapp.aphone.appid113.R;

/**
 * 网页详情页面刷新、复制链接弹出框
 * 
 * 
 */
public class DetailWebviewDialog extends MyBaseDialog {

	/**
	 * A static no-op default, so taps before onCallBackListener do nothing instead of hitting
	 * null.
	 */
	private static OnButtonClickListener mSummyOnButtonClickListener = new OnButtonClickListener() {

		public void onRefresh() {
		};

		public void onCopyLink() {

		};

	};
	private OnButtonClickListener mOnButtonClickListener = mSummyOnButtonClickListener;
	private Button favoriteButton;
	private int dialog_height = 200;

	/**
	 * onCreate
	 * 
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	/**
	 * setupView
	 * 
	 */
	@Override
	public void setupView(View v, Bundle savedInstanceState) {
		// The weiview_dialog_height dimension replaces the 200 default, truncated to whole pixels
		// by the cast.
		dialog_height = (int) getResources().getDimension(
				R.dimen.weiview_dialog_height);
		setDialogSize(v, LinearLayout.LayoutParams.MATCH_PARENT, dialog_height);

		v.findViewById(R.id.btn_cancel).setOnClickListener(mOnClickListener);
		v.findViewById(R.id.btn_browser_refresh).setOnClickListener(
				mOnClickListener);
		v.findViewById(R.id.btn_browser_link).setOnClickListener(
				mOnClickListener);
	}

	// 设置按钮文字的方法，暂时无用
	public void setFavoriteText(String text) {
		if (favoriteButton != null) {
			favoriteButton.setText(text);
		}
	}

	/**
	 * setupData
	 * 
	 */
	@Override
	public void setupData(Bundle savedInstanceState) {

	}

	@Override
	public int getConvertViewId() {
		return R.layout.d_detail_webview;
	}

	/**
	 * 设置对话框根布局的宽高
	 */
	private void setDialogSize(View v, int width, int height) {
		RelativeLayout rlDialog = (RelativeLayout) v
				.findViewById(R.id.dialog_root);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width,
				height);
		rlDialog.setLayoutParams(lp);
	}

	@Override
	public int getTheme() {
		return MYTHEME1;
	}

	@Override
	public boolean cancelable() {
		return true;
	}

	@Override
	public int displayWindowLocation() {
		return Gravity.BOTTOM;
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// The link button maps to onCopyLink and the refresh button to onRefresh, and both
			// dismiss first.
			case R.id.btn_browser_link:
				dismiss();
				mOnButtonClickListener.onCopyLink();
				break;
			case R.id.btn_browser_refresh:
				dismiss();
				mOnButtonClickListener.onRefresh();
				break;
			case R.id.btn_cancel:
				dismiss();
				break;
			default:
				break;
			}
		}
	};

	public interface OnButtonClickListener {
		void onRefresh();

		void onCopyLink();

	}

	/**
	 * Replaces the no-op default. It should be set before the dialog is shown so that the first
	 * tap reaches the caller.
	 */
	public void onCallBackListener(OnButtonClickListener onBtnClickListener) {
		this.mOnButtonClickListener = onBtnClickListener;
	}

}
