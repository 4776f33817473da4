/*
 * Shows a date-time picker seeded with the current time. When the user picks a value, it queues a
 * time-pick data action that carries the chosen time string through EventProcessor.
 */
package com.android.app.event.action;

import android.content.Context;

import com.android.app.event.EventProcessor;
import com.android.app.global.Protocol;
import com.android.app.ui.activity.MyBaseActivity;
import com.android.app.ui.dialog.DateTimePickDialogUtil;
import com.android.custom.util.TimeUtil;

import java.util.Date;

/**
 * 获取时间
 */
public class ActionTimePick extends BaseAction {
	public ActionTimePick(String actionString, Context context) {
		super(actionString, context);
	}

	@Override
	public void render() {
		Protocol.setGlobalContext(mContext);
		Date date = new Date();
		String strDate = TimeUtil.getDateTime(date);
		DateTimePickDialogUtil diTpdu = new DateTimePickDialogUtil(
				(MyBaseActivity) mContext, strDate);
		diTpdu.timePicKDialog(timeCallBack);
	}
	
	/**
	 * Called by the dialog with the selected time; the result reaches the caller only through the
	 * queued action, not as a return value.
	 */
	private DateTimePickDialogUtil.selectTimeCallBack timeCallBack = new DateTimePickDialogUtil.selectTimeCallBack() {

		@Override
		public void sendTime(String time) {
			EventProcessor.getInstance(mContext).addAction("umsapp://data/time-pick", time,
					mContext);
		}
	};
}
