package com.android.app.event.action;

import android.content.Context;

import com.android.app.event.EventProcessor;
import com.android.app.global.Protocol;
import com.android.app.ui.activity.MyBaseActivity;
import com.android.app.ui.dialog.DateTimePickDialogUtil;
import com.android.custom.util.TimeUtil;

import java.util.Date;

public class ActionDatePick extends BaseAction {

	public ActionDatePick(String data, Context context) {
		super(data, context);
	}
	
	@Override
	public void render(){
		Protocol.setGlobalContext(mContext);
		Date date = new Date();
		String initDate;
		// The dialog starts from the current moment, formatted by TimeUtil.getDateTime.
		initDate = TimeUtil.getDateTime(date);
		DateTimePickDialogUtil dateTimePicKDialog = 
				new DateTimePickDialogUtil((MyBaseActivity)mContext ,initDate);
				dateTimePicKDialog.datePicKDialog(timeCallBack);
	}
	private DateTimePickDialogUtil.selectTimeCallBack timeCallBack = new DateTimePickDialogUtil.selectTimeCallBack(){
		
		@Override
		public void sendTime(String time){

			   EventProcessor processor = EventProcessor.getInstance(mContext);
	           processor.addAction("umsapp://data/date-pick",time, mContext);
		}
		
	};
}
