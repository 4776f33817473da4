/*
 * A centered, cancelable dialog shows feedback while audio is recorded: an image that steps up
 * with the microphone volume, the elapsed whole seconds, and either a recording panel or a cancel
 * panel. setupView keeps references to the views found in the layout. The public methods check
 * those references and return early until setupView has run, so a caller can update volume or
 * switch panels before the view exists without any effect.
 */
package com.android.app.ui.fragment.dialog;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalravel.umsapp.aphone.appid113.R;

public class VoiceRecordDialog extends MyBaseDialog{
	
	/**
	 * These two panels are shown in turn: showSound and showCancel always make one VISIBLE and the
	 * other GONE.
	 */
	private RelativeLayout soundRecordLayout,cancelRecordLayout;
	private ImageView voiceDialogImg ;
	private TextView audioTime;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	};
	
	@Override
	public int getConvertViewId() {
		return R.layout.d_voice_record;
	}

	@Override
	public boolean cancelable() {
		return true;
	}

	@Override
	public void setupData(Bundle savedInstanceState) {
		
	}

	@Override
	public void setupView(View convertView, Bundle savedInstanceState) {
		soundRecordLayout = (RelativeLayout) convertView.findViewById(R.id.dialog_sounds);
		cancelRecordLayout = (RelativeLayout) convertView.findViewById(R.id.dialog_cancle);
		voiceDialogImg = (ImageView) convertView.findViewById(R.id.voice_dialog_img);
		audioTime = (TextView) convertView.findViewById(R.id.audio_time);
	}
	
	/**
	 * @func	增长音量
	 * @param volume
	 * @param recordTime
	 */
	public void setVoiceSize(double volume,float recordTime){
		// voiceDialogImg is null until setupView has run, so calls made before the view exists do
		// nothing.
		if (voiceDialogImg == null) {
			return ;
		}
		
		// The volume bands double at each step (200, 400, 800 … 25600). For example, a volume of
		// 1000 lies between 800 and 1600, so sound4 is shown. A value that matches no band leaves
		// the current image as it is.
		if (volume < 200.0) {
            voiceDialogImg.setImageResource(R.drawable.sound1);
        } else if (volume > 200.0 && volume < 400) {
        	voiceDialogImg.setImageResource(R.drawable.sound2);
        } else if (volume > 400.0 && volume < 800) {
        	voiceDialogImg.setImageResource(R.drawable.sound3);
        } else if (volume > 800.0 && volume < 1600) {
        	voiceDialogImg.setImageResource(R.drawable.sound4);
        } else if (volume > 1600.0 && volume < 3200) {
        	voiceDialogImg.setImageResource(R.drawable.sound5);
        } else if (volume > 3200.0 && volume < 6400) {
        	voiceDialogImg.setImageResource(R.drawable.sound6);
        } else if (volume > 6400.0 && volume < 12800) {
        	voiceDialogImg.setImageResource(R.drawable.sound7);
        } else if (volume > 12800.0 && volume < 25600) {
        	voiceDialogImg.setImageResource(R.drawable.sound7);
        } 
        // The cast drops the fraction, so a recordTime of 3.8 is shown as "3″".
        audioTime.setText((int)recordTime+"″");
	}
	
	/**
	 * @func	操作声音提示
	 */
	public void showSound(){
		// Only cancelRecordLayout is checked, because setupView assigns both panels together.
		if (cancelRecordLayout == null) {
			return ;
		}
		cancelRecordLayout.setVisibility(View.GONE);
		soundRecordLayout.setVisibility(View.VISIBLE);
	}
	
	/**
	 * @func	操作取消提示
	 */
	public void showCancel(){
		// This has the same guard as showSound. Both panel fields are set together in setupView.
		if (cancelRecordLayout == null) {
			return ;
		}
		cancelRecordLayout.setVisibility(View.VISIBLE);
		soundRecordLayout.setVisibility(View.GONE);
	}

	@Override
	public int getTheme() {
		return R.style.voiceDialogStyle;
	}

	@Override
	public int displayWindowLocation() {
		// The window is centered on the screen rather than anchored to an edge.
		return Gravity.CENTER;
	}

}
