/*
 * Displays a message in the centre of the screen using the loading layout; the dialog cannot be
 * cancelled, and its text comes from the constructor or from setLoadingMsg.
 */
package com.android.app.ui.fragment.dialog;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.jalravel.umsapp.aphone.appid113.R;

public class ProgressDialog extends MyBaseDialog {
	private TextView loadMsg = null;
	private String mLoadingMsg = null;
	
	public ProgressDialog(){
		
	}
	
	/**
	 * Stored until setupView puts it into the view; null leaves the layout's own text.
	 */
	public ProgressDialog(String loadingMsg){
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
	 * Ignored until setupView has assigned loadMsg, and nothing is kept for later.
	 */
	public void setLoadingMsg(String msg){
		if(loadMsg != null){
			loadMsg.setText(msg);
		}
	}
	
	@Override
	public boolean cancelable(){
		return false;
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
