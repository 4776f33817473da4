/*
 * Bottom-anchored menu dialog with two actions, set-top and favorite. Their button labels come
 * from strings passed to the constructor. Those strings are written to the saved-instance bundle
 * and read back in onCreate, so the labels return after the fragment is recreated. setFavoriteText
 * and setTopText change the labels later. Each button dismisses the dialog and calls the listener
 * set through onCallBackListener.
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
* <p>Description: 查看公文tab栏 更多按钮弹出对话框</p>
*/
public class DetailNoticeDialog extends MyBaseDialog {
	/**
	 * A static no-op default, so taps before onCallBackListener reach no null reference.
	 */
	private static OnButtonClickListener mSummyOnButtonClickListener = new OnButtonClickListener() {

		public void onNoticeSetTop() {
		};

		public void onNoticeSetFavorite() {

		};
	};
	private OnButtonClickListener mOnButtonClickListener = mSummyOnButtonClickListener;
	private Button favoriteButton;
	private Button topButton;
	private int dialog_height = 270;
	private String favoriteState;
	private String topState;
	
	/**
	 * The framework recreates dialogs through this no-argument constructor, leaving both state
	 * strings null until onCreate restores them.
	 */
	public DetailNoticeDialog() {
	}

	/**
	 * Values passed here live only in fields, so they would be lost on recreation unless saved in
	 * onSaveInstanceState.
	 */
	public DetailNoticeDialog(String favoriteState,String topState) {
		this.favoriteState=favoriteState;
		this.topState=topState;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Both labels are saved so that onCreate can restore them after a configuration change.
		outState.putString("favoriteState", favoriteState);
		outState.putString("topState", topState);
	}
	/**
	 * onCreate
	 * 
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The bundle is null on the first creation, and then the constructor values are kept.
		if (savedInstanceState != null) {
			favoriteState = savedInstanceState.getString("favoriteState");
			topState = savedInstanceState.getString("topState");
		}
	}

	/**
	 * setupView
	 * 
	 */
	@Override
	public void setupView(View v, Bundle savedInstanceState) {
		dialog_height = (int) getResources().getDimension(
				R.dimen.logout_dialog_height);
		setDialogSize(v, LinearLayout.LayoutParams.MATCH_PARENT, dialog_height);
		TextView tvTitle = (TextView) v.findViewById(R.id.d_title);
		tvTitle.setText(R.string.dialog_tips_title);
		topButton = (Button) v.findViewById(R.id.btn_settop);
		// The state strings are used directly as button labels; a null value gives an empty label.
		topButton.setText(topState);
		topButton.setOnClickListener(mOnClickListener);
		favoriteButton = (Button) v.findViewById(R.id.btn_setfav);
		favoriteButton.setText(favoriteState);
		favoriteButton.setOnClickListener(mOnClickListener);
		v.findViewById(R.id.btn_cancel).setOnClickListener(mOnClickListener);
	}


	/**
	 * setupData
	 * 
	 */
	@Override
	public void setupData(Bundle savedInstanceState) {
	}
	
	/**
	 * 设置显示文字
	 * @param text
	 */
	public void setFavoriteText(String text){
		// The button is null until setupView has run, so calls made earlier are ignored and the
		// constructor value is shown instead.
		if(favoriteButton!=null){
			favoriteButton.setText(text);
		}
	}
	/**
	 * 设置显示文字
	 * @param text
	 */
	public void setTopText(String text){
		// The same null guard as setFavoriteText, for the top button.
		if(topButton!=null){
			topButton.setText(text);
		}
	}

	@Override
	public int getConvertViewId() {
		return R.layout.d_detail_notice;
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
			case R.id.btn_settop:
				// The dialog is dismissed before the callback so that the caller's work runs with
				// it closed.
				dismiss();
				mOnButtonClickListener.onNoticeSetTop();
				break;
			case R.id.btn_setfav:
				dismiss();
				mOnButtonClickListener.onNoticeSetFavorite();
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
		void onNoticeSetTop();

		void onNoticeSetFavorite();
	}

	public void onCallBackListener(OnButtonClickListener onBtnClickListener) {
		this.mOnButtonClickListener = onBtnClickListener;
	}

}
