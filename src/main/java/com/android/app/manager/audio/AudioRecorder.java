package com.android.app.manager.audio;

import android.media.MediaRecorder;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

/**
 * 语音录制: records the microphone as AMR-NB into <sd>/Government/voice/<name>.amr, the file the
 * chat screen sends afterwards.
 */
public class AudioRecorder {

	private MediaRecorder recorder;
	private final String path;

	public AudioRecorder(String fileName) {
		path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Government/voice/" + fileName + ".amr";
	}

	public void start() throws IOException {
		File directory = new File(path).getParentFile();
		if (!directory.exists() && !directory.mkdirs()) {
			throw new IOException("Path to file could not be created");
		}
		recorder = new MediaRecorder();
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		recorder.setOutputFile(path);
		recorder.prepare();
		recorder.start();
	}

	public void stop() throws IOException {
		if (recorder == null) {
			return;
		}
		try {
			recorder.stop();
		} catch (RuntimeException e) {
			// stop() right after start() has no data to write; the empty file is handled by the caller.
			throw new IOException(e);
		} finally {
			recorder.release();
			recorder = null;
		}
	}

	/**
	 * Largest amplitude since the previous call (0 to 32767), 0 when not recording.
	 */
	public double getAmplitude() {
		if (recorder == null) {
			return 0;
		}
		return recorder.getMaxAmplitude();
	}
}
