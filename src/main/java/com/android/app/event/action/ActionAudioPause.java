/*
 * Pauses audio playback on the current screen: render records the context in Protocol, then calls
 * pausePlayAudio on it as a MyBaseActivity.
 */
package com.android.app.event.action;

import android.content.Context;

import com.android.app.global.Protocol;
import com.android.app.ui.activity.MyBaseActivity;

public class ActionAudioPause extends BaseAction  {
	
	public ActionAudioPause(String data, Context context) {
		super(data, context);
	}
	
	@Override
	public void render(){
		Protocol.setGlobalContext(mContext);
		((MyBaseActivity)mContext).pausePlayAudio();	
	}
}
