/*
 * Non-cancelable update confirmation dialog. setupView reads "key" (the upgrade type) and
 * "releaseNote" from the arguments bundle. It shows either a stock message or the release note
 * rendered as HTML, then wires the positive and negative buttons. Each button dismisses the dialog
 * and calls the matching method of the listener set through onCallBackListener.
 */
package com.android.app.ui.fragment.dialog;

import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalravel.umsapp.aphone.appid113.R;

/**
 * 版本更新确认dialog
 * 
 * 
 */
public class ConfirmUpdataDialog extends MyBaseDialog {

	/**
	 * A static no-op default, so button taps before onCallBackListener do nothing instead of
	 * hitting null.
	 */
	private static OnButtonClickListener mSummyOnButtonClickListener = new OnButtonClickListener() {

		public void onPositive() {

		};

		public void onNegative() {

		};

	};

	private int dialog_height = 500;
	private OnButtonClickListener mOnButtonClickListener = mSummyOnButtonClickListener;
	private TextView upgradeContent; // 更新说明
	private String upgradeType;		// 更新类型
	private String releaseNote;	// 更新内容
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
		dialog_height = (int) getResources().getDimension(
				R.dimen.common_dialog_height);

		TextView tvTitle = (TextView) v.findViewById(R.id.d_title);
		tvTitle.setText(R.string.confirm_update_dialog_title);
		upgradeContent = (TextView)v.findViewById(R.id.d_upgrade_content);
		Button btnOk = (Button) v.findViewById(R.id.dialog_positive_button);
		Button btnCancel = (Button) v
				.findViewById(R.id.dialog_negative_button);
		btnOk.setOnClickListener(mOnClickListener);
		btnCancel.setOnClickListener(mOnClickListener);
		
		// getArguments() is null unless the caller set an arguments bundle, so the dialog must be
		// created with one holding these keys.
		upgradeType = getArguments().getString("key");
		releaseNote = getArguments().getString("releaseNote");
		// Type "2" picks the force_upgrade text and "1" picks free_upgrade, but only when
		// releaseNote is "". A non-empty note is shown instead, for example "<b>Fixes</b>" in
		// bold. Any other type leaves the layout's own text.
		if("2".equals(upgradeType)){
			if("".equals(releaseNote)){
				String forceContext = getResources().getString(R.string.force_upgrade);
				upgradeContent.setText(forceContext);
			}
			else{
				// Scrolling lets a long release note be read inside a fixed-size TextView.
				upgradeContent.setMovementMethod(ScrollingMovementMethod.getInstance());
				upgradeContent.setText(Html.fromHtml(releaseNote));
			}
	
		}else if("1".equals(upgradeType)){
			if("".equals(releaseNote)){
				String freeContext = getResources().getString(R.string.free_upgrade);
				upgradeContent.setText(freeContext);
			}
			else{
				upgradeContent.setMovementMethod(ScrollingMovementMethod.getInstance());
				upgradeContent.setText(Html.fromHtml(releaseNote));
			}
			
		}
		
	}

	@Override
	public int getConvertViewId() {
		return R.layout.d_fragment_confirm_update;
	}

	/**
	 * setupData
	 * 
	 */
	@Override
	public void setupData(Bundle savedInstanceState) {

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
		// Returning false means back and outside taps do not close the dialog, so only the two
		// buttons leave it.
		return false;
	}

	@Override
	public int displayWindowLocation() {
		return Gravity.BOTTOM;
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int viewId = v.getId();
			switch (viewId) {
			case R.id.dialog_negative_button:
				// The dialog is dismissed first, then the negative callback runs.
				dismiss();
				mOnButtonClickListener.onNegative();
				break;
			case R.id.dialog_positive_button:
				dismiss();
				mOnButtonClickListener.onPositive();

				break;

			default:
				break;
			}
		}
	};

	public interface OnButtonClickListener {
		void onPositive();

		void onNegative();
	}

	public void onCallBackListener(OnButtonClickListener onBtnClickListener) {
		this.mOnButtonClickListener = onBtnClickListener;
	}

}
