/*
 * Starts audio playback for a URL carried in the action. render parses the action string's
 * parameters, takes the url value and hands it to the hosting MyBaseActivity's playAudio.
 */
package com.android.app.event.action;

import android.content.Context;

import com.android.app.event.BasicProtocol;
import com.android.app.global.Protocol;
import com.android.app.ui.activity.MyBaseActivity;
import com.android.util.MapUtil;

import java.util.Map;

public class ActionAudioPlay extends BaseAction {
	
	public ActionAudioPlay(String data, Context context) {
		super(data, context);
	}
	
	@Override
	public void render(){
		Protocol.setGlobalContext(mContext);
		BasicProtocol protocol = new  BasicProtocol(actionString);
		Map<String , String> playData = protocol.getParams();
		// The context must be a MyBaseActivity, or the cast below throws ClassCastException.
		String url = MapUtil.getString(playData, "url");
		((MyBaseActivity)mContext).playAudio(url);	
	}
}
