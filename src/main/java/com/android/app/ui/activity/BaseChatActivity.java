/*
 * Shared base for chat screens. It holds SD card paths, the current image and voice attachment
 * fields and the recording state that subclasses fill in. While RECODE_STATE equals RECORD_ING, a
 * thread started by startRecordThread advances recodeTime every 200 ms, samples the recorder's
 * amplitude and posts to voiceRefresh, which updates the VoiceRecordDialog on the UI thread.
 * Helpers build JSON bodies for image, file and voice messages and produce dash-free UUIDs.
 * saveRoomDetail marks pinned rooms, keeps the stored no-disturb flag and writes the room and its
 * members on a background task.
 */
package com.android.app.ui.activity;

import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.android.app.db.MyDataBase;
import com.android.app.manager.audio.AudioRecorder;
import com.android.app.ui.fragment.dialog.VoiceRecordDialog;
import com.android.app.ui.view.TipsToast;
import com.android.custom.MainApp;
import com.android.util.MapUtil;
import com.android.util.ObjectFactory;
import com.jalravel.umsapp.aphone.appid113.R;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public abstract class BaseChatActivity extends MyBaseActivity {
	// 关于sd卡的一些基本参数
	protected static final String IMAGE_PATH = "CoreUMSApp";
	protected static final File FILE_SDCARD = Environment.getExternalStorageDirectory();
	protected static final File FILE_LOCAL = new File(FILE_SDCARD, IMAGE_PATH);
	/**
	 * Resolves to the CoreUMSApp/DCIM/Camera/temp path under external storage.
	 */
	protected static final File FILE_PIC_SCREENSHOT = new File(FILE_LOCAL, "/DCIM/Camera/temp");

	protected String image = ""; // 发送图片名
	protected String width;
	protected String height;
	protected long imgSize;
	protected String picPath = "";
	// 语音
	protected String voicePath = "";
	protected String voiceName = "";
	protected String voiceTime = "";
	protected String voiceUrl;
	protected String startTime;
	protected long voiceSize; // 语音文件大小

	// 录音基本参数
	protected VoiceRecordDialog voiceDialog = null;
	protected AudioRecorder audioRecorder;
	// 录音时间相关
	protected final int MAX_TIME = 60;
	protected final int MIX_TIME = 1; // 长度
	protected final int RECORD_NO = 0; // 不在录音
	protected final int RECORD_ING = 1; // 正在录音
	protected final int RECODE_ED = 2; // 完成录音
	/**
	 * Holds RECORD_NO, RECORD_ING or RECODE_ED; the recording thread loops only while it equals
	 * RECORD_ING, so changing it ends the loop.
	 */
	protected int RECODE_STATE = 0; // 录音的状态

	/**
	 * Seconds recorded so far, advanced in 0.2 steps by the recording thread and compared with
	 * MAX_TIME (60).
	 */
	protected float recodeTime = 0.0f; // 录音的时间
	protected double voiceValue = 0.0; // 麦克风获取的音量值
	private Thread recordThread;	
	private final int TYPE_VOICE_REF = 1;
	protected String currentSendTime = "0";

	protected void showVoiceDialog() {
		voiceDialog = new VoiceRecordDialog();
		// voiceDialog has to exist before recording starts, since voiceRefresh calls setVoiceSize
		// on it for every amplitude sample.
		mFragmentHelper.showDialog(null, voiceDialog);
	}

	protected void recordToShotToast() {
		TipsToast toast = TipsToast.makeText(getApplication().getBaseContext(), R.string.tip_timeshort,
				Toast.LENGTH_SHORT);
		toast.show();
		toast.setIcon(R.drawable.ico_timeshort);
		toast.setText(R.string.tip_timeshort);
	}

	/**
	 * The handler passed in gets message 0 from the recording thread once recodeTime reaches
	 * MAX_TIME, and keeps getting it on each pass until RECODE_STATE leaves RECORD_ING.
	 */
	protected void startRecordThread(Handler recordHandle) {
		this.recordHandle = recordHandle;
		recordThread = new Thread(ImgThread);
		recordThread.start();
	}

	private Handler recordHandle;

	private Runnable ImgThread = new Runnable() {

		@Override
		public void run() {
			recodeTime = 0.0f;
			while (RECODE_STATE == RECORD_ING) {
				if (recodeTime >= MAX_TIME) {
					// 超过最大录音时长
					recordHandle.sendEmptyMessage(0);
				} else {
					try {
						Thread.sleep(200);
						// Each pass adds 0.2 s after a 200 ms sleep, so about 300 passes bring
						// recodeTime to MAX_TIME.
						recodeTime += 0.2;
						// State is checked again after the sleep because it may have changed
						// meanwhile; audioRecorder must be set whenever the state is RECORD_ING.
						if (RECODE_STATE == RECORD_ING) {
							voiceValue = audioRecorder.getAmplitude();
							voiceRefresh.sendEmptyMessage(TYPE_VOICE_REF);
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

				}
			}
		}
	};

	protected String getImageContent(String filePath, String width, String height, String savePath, long size) {
		JSONObject contentBody = new JSONObject();
		contentBody.put("image", filePath);
		contentBody.put("width", width);
		// The size is stored as a number, while width and height stay strings.
		contentBody.put("size", size);
		contentBody.put("height", height);
		contentBody.put("picLocalPath", savePath);
		return contentBody.toJSONString();
	}


	protected String getFileContent(String filepath, String fileName, String fileType, String size) {
		JSONObject contentBody = new JSONObject();
		contentBody.put("filePath", filepath);
		contentBody.put("name", fileName);
		contentBody.put("format", fileType);
		// Here the size arrives as a string and is stored under the key "hsize".
		contentBody.put("hsize", size);
		return contentBody.toJSONString();
	}

	protected String getVoiceContent(String filePath, String name, String duration, long size, String locapath) {
		JSONObject contentBody = new JSONObject();
		contentBody.put("voice", filePath);
		contentBody.put("name", name);
		contentBody.put("size", size);
		contentBody.put("duration", duration);
		contentBody.put("locapath", locapath);
		// For a fastjson JSONObject, toString produces the same JSON text as the toJSONString used
		// by the other builders.
		return contentBody.toString();
	}
	
	protected String getGuid() {
		// Removing the four dashes leaves 32 hexadecimal characters.
		return UUID.randomUUID().toString().replace("-", "");
	}
	
	protected boolean isKeyboardShown(View rootView) {
	    /* 128dp = 32dp * 4, minimum button height 32dp and generic 4 rows soft keyboard */  
	    final int SOFT_KEYBOARD_HEIGHT_DP_THRESHOLD = 128;   
	    Rect r = new Rect();
	    rootView.getWindowVisibleDisplayFrame(r);  
	    DisplayMetrics dm = rootView.getResources().getDisplayMetrics();
	    /* heightDiff = rootView height - status bar height (r.top) - visible frame height (r.bottom - r.top) */  
	    int heightDiff = rootView.getBottom() - r.bottom;  
	    /* Threshold size: dp to pixels, multiply with display density */  
	    boolean isKeyboardShown = heightDiff > SOFT_KEYBOARD_HEIGHT_DP_THRESHOLD * dm.density;

	    return isKeyboardShown;
	}
	
	
	@Override
	protected void saveRoomDetail(Map<String, String> roomData) {
		// 置顶处理
		String status = MapUtil.getString(roomData, "status");
		// Status "T" marks a pinned room; any other status, including a missing one, stores "0".
		if (RoomState.ROOM_TOP.getValue().equals(status)) {
			roomData.put("is_top", "1");
		} else {
			roomData.put("is_top", "0");
		}
		// 保留原数据的免打扰标志位
		Map<String, String> roomDetail = MyDataBase.getInstance(this).getRoomDetail(
				MapUtil.getString(roomData, "roomId"));
		roomData.put("no_disturb", MapUtil.getString(roomDetail, "no_disturb"));
		new SaveRoomDetailTask(roomData).execute();
	}

	private class SaveRoomDetailTask extends AsyncTask<Void, Void, Void> {

		private Map<String, String> roomDetail;

		public SaveRoomDetailTask(Map<String, String> roomDetail) {
			this.roomDetail = roomDetail;
		}

		@Override
		protected Void doInBackground(Void... params) {
			// The room row is saved first, then one contact row for each entry in "members",
			// carrying the room's id plus the member's id, name and icon.
			MyDataBase.getInstance(MainApp.getApp()).saveRoomDetail(roomDetail);

			String roomId = MapUtil.getString(roomDetail, "roomId");
			List<Map<String, String>> members = MapUtil.getList(roomDetail, "members");
			for (Map<String, String> m : members) {
				Map<String, String> memberItem = ObjectFactory.newHashMap();
				memberItem.put("roomId", roomId);
				memberItem.put("memberId", MapUtil.getString(m, "memberId"));
				memberItem.put("name", MapUtil.getString(m, "name"));
				memberItem.put("icon", MapUtil.getString(m, "icon"));
				MyDataBase.getInstance(MainApp.getApp()).saveRoomContact(memberItem);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Status codes for a room: T pinned, N not available, Y available; only ROOM_TOP is compared
	 * in this class.
	 */
	public enum RoomState {
		ROOM_TOP("T"), ROOM_NOTAVAILABLE("N"), ROOM_AVAILABLE("Y");

		private final String value;

		RoomState(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}
	
	private Handler voiceRefresh = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == TYPE_VOICE_REF) {
				// Runs on the UI thread with the latest amplitude and elapsed time written by the
				// recording thread.
				voiceDialog.setVoiceSize(voiceValue, recodeTime);
			}
		}
	};

	
}
