/*
 * Shows an alert that arrives as a JSON string extra. On creation it starts the PlayAlertMusic
 * service and then shows a dialog built from the parsed title and content. Touching outside,
 * cancelling and the first back press all leave the dialog open. The single confirm button posts
 * an acknowledgement carrying the alertId, stops the music service and finishes the activity. The
 * acknowledgement goes through HttpController, with confirmRemindHandler as its callback.
 */
package com.android.app.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;

import com.alibaba.fastjson.JSON;
import com.android.app.global.UrlData;
import com.android.app.service.PlayAlertMusic;
import com.android.common.http.HttpController;
import com.android.common.http.TaskFactory;
import com.android.common.http.task.HttpAsyncTask;
import com.android.custom.http.BaseHttpHandler;
import com.android.util.MapUtil;
import com.android.util.ObjectFactory;
import com.jalravel.umsapp.aphone.appid113.R;

import java.util.Map;

public class AlertDlg extends Activity {
	private static AlertDlg alarmAlert;
	private final String HTTP_OK = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startService(new Intent(this, PlayAlertMusic.class));
		// The "alertMsg" extra must hold a JSON object: its title and content fill the dialog, and
		// its alertId is sent back on confirm.
		final Map<String, Object> alertMsg = JSON.parseObject(getIntent().getStringExtra("alertMsg"));
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(MapUtil.getString(alertMsg, "title"));
		builder.setMessage(MapUtil.getString(alertMsg, "content"));
		builder.setNegativeButton(getResources().getString(R.string.remind_sure),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						/** 提交一次确认提醒 */
						confirmRemind(alertMsg);
						// Stopping the same service class that onCreate started ends the alert
						// sound before the activity closes.
						Intent intent = new Intent(AlertDlg.this, PlayAlertMusic.class);
						stopService(intent);
						finish();
					}
				});
		AlertDialog ad = builder.create();
		ad.setOnKeyListener(keylistener);
		ad.setCanceledOnTouchOutside(false);
		// With both of these set to false, the confirm button is the dialog's way out.
		ad.setCancelable(false);
		ad.show();
	}

	/**
	 * Consumes only the first back press (repeat count 0), so the dialog stays up; repeats and
	 * every other key fall through to default handling.
	 */
	DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			if ((event.getRepeatCount() == 0) && (keyCode == KeyEvent.KEYCODE_BACK)) {
				return true;
			}
			return false;
		}

	};

	private void confirmRemind(Map<String, Object> alertData) {
		Map<String, String> params = ObjectFactory.newHashMap();
		params.put("alertId", MapUtil.getString(alertData, "alertId"));
		// The endpoint is looked up under the key "api_0042" in UrlData's table, and the request
		// body carries just the alertId.
		String url = (String) UrlData.getUrlData().get("api_0042");
		HttpAsyncTask task = TaskFactory.createTask(confirmRemindHandler, url, params);
		HttpController.getInstance().execute(task);
	}

	private BaseHttpHandler confirmRemindHandler = new BaseHttpHandler() {

		@Override
		public void onMessageHandle(Message msg) {
			// The response is read as a map whose "errcode" is compared with HTTP_OK ("0").
			Map<String, Object> responseData = (Map<String, Object>) msg.obj;
			String errcode = MapUtil.getString(responseData, "errcode");
			boolean isOk = HTTP_OK.equals(errcode);

		}
	};

	private static AlertDlg getInstance() {
		return alarmAlert;
	};

	@Override
	protected void onStop() {
		
		super.onStop();
	}
}
