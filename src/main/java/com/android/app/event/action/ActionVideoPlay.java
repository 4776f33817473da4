/*
 * Starts video playback by re-parsing the action string's parameters and passing them to the
 * hosting activity.
 */
package com.android.app.event.action;

import android.content.Context;

import com.android.app.event.BasicProtocol;
import com.android.app.global.Protocol;
import com.android.app.ui.activity.MyBaseActivity;

import java.util.Map;

/**
 * 播放视频
 */
public class ActionVideoPlay extends BaseAction{
	public ActionVideoPlay(String actionString, Context context) {
		super(actionString, context);
	}

	@Override
	public void render() {
		Protocol.setGlobalContext(mContext);
		// Parameters come from parsing actionString again rather than from protocolParam, and they
		// arrive as a string-to-string map.
		BasicProtocol basicProtocol = new BasicProtocol(actionString);
		Map<String, String> config = basicProtocol.getParams();
		((MyBaseActivity)mContext).startVideoPlayActivity(config);
	}
}
