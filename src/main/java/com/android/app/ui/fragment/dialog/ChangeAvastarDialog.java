/*
 * Bottom-anchored dialog that offers taking a photo or picking one for the avatar. setupView sizes
 * the root from a dimension resource and wires the three buttons to one click listener. Each
 * button dismisses the dialog first, and the take and pick buttons then call the
 * OnButtonClickListener set through onCallBackListener.
 */
package com.android.app.ui.fragment.dialog;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalravel.umsapp.aphone.appid113.R;

/**
 * 头像选择dialog（拍照或从相册选取）
 * 
 * 
 */
public class ChangeAvastarDialog extends MyBaseDialog {

	/**
	 * A static no-op default, so taps before onCallBackListener is called do nothing instead of
	 * dereferencing null.
	 */
	private static OnButtonClickListener mSummyOnButtonClickListener = new OnButtonClickListener() {

		public void onTakePhoto() {
		};

		public void onPickPhoto() {

		};

	};
	private OnButtonClickListener mOnButtonClickListener = mSummyOnButtonClickListener;
	private Button btPnickPhoto;
	private Button btnTakePhoto;
	private int dialog_height = 270;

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
		// The dimension resource replaces the 270 default. getDimension returns pixels as a float,
		// and the cast drops the fraction.
		dialog_height = (int) getResources().getDimension(
				R.dimen.photoset_dialog_height);
		setDialogSize(v, LinearLayout.LayoutParams.MATCH_PARENT, dialog_height);

		TextView tvTitle = (TextView) v.findViewById(R.id.d_title);
		tvTitle.setText(R.string.gl_choose_title);

		btPnickPhoto = (Button) v.findViewById(R.id.btn_pick_photo);
		btPnickPhoto.setOnClickListener(mOnClickListener);

		btnTakePhoto = (Button) v.findViewById(R.id.btn_take_photo);
		btnTakePhoto.setOnClickListener(mOnClickListener);

		v.findViewById(R.id.btn_cancel).setOnClickListener(mOnClickListener);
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
		return R.layout.d_detail_avastar;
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
			int viewId = v.getId();
			switch (viewId) {
			case R.id.btn_take_photo:
				// The dialog is dismissed before the callback runs, so a callback that starts a
				// camera or gallery activity does so with the dialog already gone.
				dismiss();
				mOnButtonClickListener.onTakePhoto();
				break;
			case R.id.btn_pick_photo:
				dismiss();
				mOnButtonClickListener.onPickPhoto();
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
		void onTakePhoto();

		void onPickPhoto();
	}

	/**
	 * Replaces the no-op default. It must be called before the user can tap a button for that tap
	 * to reach the caller.
	 */
	public void onCallBackListener(OnButtonClickListener onBtnClickListener) {
		this.mOnButtonClickListener = onBtnClickListener;
	}
}
