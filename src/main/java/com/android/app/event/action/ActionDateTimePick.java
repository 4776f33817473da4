package com.android.app.event.action;

import android.content.Context;

import com.android.app.event.EventProcessor;
import com.android.app.global.Protocol;
import com.android.app.ui.activity.MyBaseActivity;
import com.android.app.ui.dialog.DateTimePickDialogUtil;
import com.android.custom.util.TimeUtil;

import java.util.Date;

public class ActionDateTimePick extends BaseAction {

	public ActionDateTimePick(String data, Context context) {
		super(data, context);
	}
	
	@Override
	public void render(){
		Protocol.setGlobalContext(mContext);
		Date date = new Date();
		String initDate;
		initDate = TimeUtil.getDateTime(date);
		DateTimePickDialogUtil dateTimePicKDialog = 
				new DateTimePickDialogUtil((MyBaseActivity)mContext ,initDate);
		// The false flag is passed straight to the dialog utility. The result comes back only
		// through timeCallBack, not as a return value.
		dateTimePicKDialog.dateTimePicKDialog(false,timeCallBack);		
	}
	private DateTimePickDialogUtil.selectTimeCallBack timeCallBack = new DateTimePickDialogUtil.selectTimeCallBack(){
		
		@Override
		public void sendTime(String time){

			   EventProcessor processor = EventProcessor.getInstance(mContext);
	           processor.addAction("umsapp://data/datetime-pick",time, mContext);
		}
		
	};
}
