package com.android.app.manager.media;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.view.SurfaceHolder;

/**
 * 视频播放器. Status codes (getCurrentStatus): 0 error, 1 idle, 2 playing, 3 paused,
 * 4 preparing, 5 prepared, 6 stopped, 7 completed. Messages to the ui handler: 1002 prepared (or
 * failed, status 0), 1006 buffering percent (obj Integer), 1007 completed, 1009 video size known
 * or seek done; to the state handler: 1010 when playback starts.
 */
public interface IPlayer {

	void initPlayer(Uri uri, SurfaceHolder holder, Handler uiHandler, Handler stateHandler, Context context);

	void setHolder(SurfaceHolder holder);

	void prepare();

	void start(int position);

	void pause();

	void release();

	void seekTo(int position);

	boolean isPlaying();

	int getCurrentStatus();

	long duration();

	int getCurrentPosition();

	int getVideoWidth();

	int getVideoHeigth();
}
