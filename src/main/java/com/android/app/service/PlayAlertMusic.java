package com.android.app.service;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.IBinder;

import com.android.util.MyLog;
import com.jalravel.umsapp.aphone.appid113.R;

/**
 * 提醒铃声: rings the phone's alarm sound in a loop from startService until stopService (AlertDlg
 * starts it when a reminder is due and stops it on confirm). The bundled beep rings when the
 * phone has no usable alarm sound.
 */
public class PlayAlertMusic extends Service {

	private MediaPlayer mediaPlayer;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A second reminder while ringing keeps the one sound going.
		if (mediaPlayer == null) {
			startRing();
		}
		return START_NOT_STICKY;
	}

	private void startRing() {
		Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
		if (uri == null) {
			uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		}
		try {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
			mediaPlayer.setDataSource(this, uri);
			mediaPlayer.setLooping(true);
			mediaPlayer.prepare();
			mediaPlayer.start();
		} catch (Exception e) {
			MyLog.e(e);
			stopRing();
			mediaPlayer = MediaPlayer.create(this, R.raw.beep);
			if (mediaPlayer != null) {
				mediaPlayer.setLooping(true);
				mediaPlayer.start();
			}
		}
	}

	private void stopRing() {
		if (mediaPlayer != null) {
			try {
				mediaPlayer.stop();
			} catch (IllegalStateException e) {
				// never started
			}
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	@Override
	public void onDestroy() {
		stopRing();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
