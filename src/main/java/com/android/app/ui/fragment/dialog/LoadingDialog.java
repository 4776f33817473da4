/*
 * Shows a centred loading message whose text comes from the constructor or is changed later, and
 * whose cancelability the caller chooses before it is shown.
 */
package com.android.app.ui.fragment.dialog;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.jalravel.umsapp.aphone.appid113.R;

public class LoadingDialog extends MyBaseDialog {
	private TextView loadMsg = null;
	private String mLoadingMsg = null;
	private boolean cancelAble = true;
	
	public LoadingDialog(){
		
	}
	
	/**
	 * The message is only stored here; setupView copies it into the text view.
	 */
	public LoadingDialog(String loadingMsg){
		mLoadingMsg = loadingMsg;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void setupView(View rootView, Bundle savedInstanceState) {
		loadMsg = (TextView) rootView.findViewById(R.id.loading_message);
		
		if (mLoadingMsg != null) {
			loadMsg.setText(mLoadingMsg);
		}
	}
	
	@Override
	public void setupData(Bundle args) {

	}
	
	@Override
	public int getTheme(){
		return MYTHEME3;
	}
	
	/**
	 * Changes the text only once setupView has found the view; earlier calls are dropped, not
	 * stored, so use the constructor for the initial text.
	 */
	public void setLoadingMsg(String msg){
		if(loadMsg != null){
			loadMsg.setText(msg);
		}
	}
	
	public void setCancelAble(boolean cancelAble) {
		this.cancelAble = cancelAble;
	}
	
	@Override
	public boolean cancelable(){
		return cancelAble;
	}

	@Override
	public int displayWindowLocation(){
		return Gravity.CENTER;
	}
	
	@Override
	public int getConvertViewId() {
		return R.layout.d_loading;
	}

}
