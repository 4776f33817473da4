package com.android.app.manager.media;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.view.SurfaceHolder;

import com.android.util.MyLog;

/**
 * IPlayer on the system MediaPlayer. One instance serves the whole app; initPlayer drops any
 * earlier MediaPlayer first. The status follows MediaPlayer's own states, so every call is made
 * only in a state where MediaPlayer accepts it.
 */
public class SystemPlayer implements IPlayer, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnBufferingUpdateListener,
		MediaPlayer.OnVideoSizeChangedListener {

	private static final int STATUS_ERROR = 0;
	private static final int STATUS_IDLE = 1;
	private static final int STATUS_PLAYING = 2;
	private static final int STATUS_PAUSED = 3;
	private static final int STATUS_PREPARING = 4;
	private static final int STATUS_PREPARED = 5;
	private static final int STATUS_STOPPED = 6;
	private static final int STATUS_COMPLETED = 7;

	private static final int MSG_PREPARED = 1002;
	private static final int MSG_BUFFERING = 1006;
	private static final int MSG_COMPLETED = 1007;
	private static final int MSG_VIDEO_READY = 1009;
	private static final int MSG_TIME_UPDATE = 1010;

	private static SystemPlayer instance;

	private MediaPlayer mediaPlayer;
	private Handler uiHandler;
	private Handler stateHandler;
	private int status = STATUS_IDLE;

	public static IPlayer getPlayerInstance() {
		if (instance == null) {
			instance = new SystemPlayer();
		}
		return instance;
	}

	private SystemPlayer() {
	}

	@Override
	public void initPlayer(Uri uri, SurfaceHolder holder, Handler uiHandler, Handler stateHandler, Context context) {
		release();
		this.uiHandler = uiHandler;
		this.stateHandler = stateHandler;
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnErrorListener(this);
		mediaPlayer.setOnSeekCompleteListener(this);
		mediaPlayer.setOnBufferingUpdateListener(this);
		mediaPlayer.setOnVideoSizeChangedListener(this);
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		try {
			mediaPlayer.setDataSource(context, uri);
			mediaPlayer.setDisplay(holder);
			status = STATUS_PREPARING;
			mediaPlayer.prepareAsync();
		} catch (Exception e) {
			MyLog.e(e);
			// Reported like a failed prepare, so the screen shows its error.
			status = STATUS_ERROR;
			send(MSG_PREPARED);
		}
	}

	@Override
	public void setHolder(SurfaceHolder holder) {
		if (mediaPlayer != null && status != STATUS_ERROR) {
			mediaPlayer.setDisplay(holder);
		}
	}

	/**
	 * Prepares a stopped player again, synchronously.
	 */
	@Override
	public void prepare() {
		if (mediaPlayer == null || status != STATUS_STOPPED) {
			return;
		}
		try {
			mediaPlayer.prepare();
			status = STATUS_PREPARED;
		} catch (Exception e) {
			MyLog.e(e);
			status = STATUS_ERROR;
		}
	}

	/**
	 * Starts or resumes playback. A fresh start (prepared or completed) first seeks to position
	 * when it is above 0; a resume goes on from where the player paused.
	 */
	@Override
	public void start(int position) {
		if (mediaPlayer == null) {
			return;
		}
		if (status == STATUS_PREPARED || status == STATUS_COMPLETED) {
			if (position > 0) {
				mediaPlayer.seekTo(position);
			}
		} else if (status != STATUS_PAUSED) {
			return;
		}
		mediaPlayer.start();
		status = STATUS_PLAYING;
		// Starts the screen's once-a-second time display, which then reposts itself.
		if (stateHandler != null) {
			stateHandler.removeMessages(MSG_TIME_UPDATE);
			stateHandler.sendEmptyMessage(MSG_TIME_UPDATE);
		}
	}

	@Override
	public void pause() {
		if (mediaPlayer != null && status == STATUS_PLAYING) {
			mediaPlayer.pause();
			status = STATUS_PAUSED;
		}
	}

	@Override
	public void release() {
		if (stateHandler != null) {
			stateHandler.removeMessages(MSG_TIME_UPDATE);
		}
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		status = STATUS_IDLE;
	}

	@Override
	public void seekTo(int position) {
		if (isPositioned()) {
			mediaPlayer.seekTo(position);
		}
	}

	@Override
	public boolean isPlaying() {
		return status == STATUS_PLAYING;
	}

	@Override
	public int getCurrentStatus() {
		return status;
	}

	@Override
	public long duration() {
		return isPositioned() ? Math.max(0, mediaPlayer.getDuration()) : 0;
	}

	@Override
	public int getCurrentPosition() {
		return isPositioned() ? mediaPlayer.getCurrentPosition() : 0;
	}

	@Override
	public int getVideoWidth() {
		return isPositioned() ? mediaPlayer.getVideoWidth() : 0;
	}

	@Override
	public int getVideoHeigth() {
		return isPositioned() ? mediaPlayer.getVideoHeight() : 0;
	}

	/** The states in which MediaPlayer knows the duration and position. */
	private boolean isPositioned() {
		return mediaPlayer != null && (status == STATUS_PLAYING || status == STATUS_PAUSED
				|| status == STATUS_PREPARED || status == STATUS_COMPLETED);
	}

	private void send(int what) {
		if (uiHandler != null) {
			uiHandler.sendEmptyMessage(what);
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		status = STATUS_PREPARED;
		send(MSG_PREPARED);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		status = STATUS_COMPLETED;
		send(MSG_COMPLETED);
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		MyLog.e("SystemPlayer error " + what + "," + extra);
		status = STATUS_ERROR;
		send(MSG_PREPARED);
		// Handled here, so MediaPlayer does not also report a completion.
		return true;
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {
		send(MSG_VIDEO_READY);
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		if (uiHandler != null) {
			uiHandler.obtainMessage(MSG_BUFFERING, Integer.valueOf(percent)).sendToTarget();
		}
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		if (width > 0 && height > 0) {
			send(MSG_VIDEO_READY);
		}
	}
}
