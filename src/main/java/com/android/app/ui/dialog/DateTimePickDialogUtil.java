package com.android.app.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;

import com.android.custom.util.TimeUtil;
import com.android.util.UIUtils;
import com.jalravel.umsapp.aphone.appid113.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 日期/时间选择对话框。初始值是 TimeUtil.getDateTime 的 "yyyy-MM-dd HH:mm" 文本；选中的值以
 * "yyyy-MM-dd"（只选日期）、"HH:mm"（只选时间）或 "yyyy-MM-dd HH:mm"（日期和时间）交给回调。
 */
@SuppressWarnings("deprecation")
public class DateTimePickDialogUtil implements DatePicker.OnDateChangedListener,
		TimePicker.OnTimeChangedListener {

	private static final int MODE_DATE = 1;
	private static final int MODE_TIME = 2;
	private static final int MODE_DATE_TIME = 3;

	private Activity activity;
	private String initDateTime;
	private AlertDialog ad;
	private DatePicker datePicker;
	private TimePicker timePicker;
	private int mode;
	private String dateTime;

	/**
	 * The picked time is handed to sendTime when the dialog is confirmed.
	 */
	public interface selectTimeCallBack {
		void sendTime(String time);
	}

	public DateTimePickDialogUtil(Activity activity, String initDateTime) {
		this.activity = activity;
		this.initDateTime = initDateTime;
	}

	/** Date only, "yyyy-MM-dd". */
	public void datePicKDialog(selectTimeCallBack callBack) {
		showDialog(MODE_DATE, null, false, callBack);
	}

	/** Time only, "HH:mm". */
	public void timePicKDialog(selectTimeCallBack callBack) {
		showDialog(MODE_TIME, null, false, callBack);
	}

	/**
	 * Date and time; with futureOnly a time before now is refused with the time_error tip.
	 */
	public void dateTimePicKDialog(boolean futureOnly, selectTimeCallBack callBack) {
		showDialog(MODE_DATE_TIME, null, futureOnly, callBack);
	}

	/**
	 * Same as {@link #dateTimePicKDialog(boolean, selectTimeCallBack)}, and the confirmed value is
	 * also written into the given field.
	 */
	public void dateTimePicKDialog(EditText inputDate, boolean futureOnly,
			selectTimeCallBack callBack) {
		showDialog(MODE_DATE_TIME, inputDate, futureOnly, callBack);
	}

	private void showDialog(int mode, final EditText inputDate, final boolean futureOnly,
			final selectTimeCallBack callBack) {
		this.mode = mode;
		View dateTimeLayout = activity.getLayoutInflater().inflate(R.layout.d_common_datetime, null);
		datePicker = (DatePicker) dateTimeLayout.findViewById(R.id.datepicker);
		timePicker = (TimePicker) dateTimeLayout.findViewById(R.id.timepicker);
		datePicker.setVisibility(mode == MODE_TIME ? View.GONE : View.VISIBLE);
		timePicker.setVisibility(mode == MODE_DATE ? View.GONE : View.VISIBLE);

		Calendar calendar = TimeUtil.getCalendarByInintData(initDateTime);
		datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), this);
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
		timePicker.setOnTimeChangedListener(this);
		updateDateTime();

		ad = new AlertDialog.Builder(activity)
				.setTitle(dateTime)
				.setView(dateTimeLayout)
				.setPositiveButton(R.string.dialog_positive, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						updateDateTime();
						if (futureOnly && getPickedCalendar().getTimeInMillis() < System.currentTimeMillis()) {
							UIUtils.showToast(activity, R.string.time_error);
							return;
						}
						if (inputDate != null) {
							inputDate.setText(dateTime);
						}
						if (callBack != null) {
							callBack.sendTime(dateTime);
						}
					}
				})
				.setNegativeButton(R.string.cancel, null)
				.show();
	}

	@Override
	public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		updateDateTime();
		ad.setTitle(dateTime);
	}

	@Override
	public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
		updateDateTime();
		ad.setTitle(dateTime);
	}

	private Calendar getPickedCalendar() {
		Calendar calendar = Calendar.getInstance();
		calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
				timePicker.getCurrentHour(), timePicker.getCurrentMinute(), 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar;
	}

	private void updateDateTime() {
		Calendar calendar = getPickedCalendar();
		if (mode == MODE_DATE) {
			dateTime = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(calendar.getTime());
		} else if (mode == MODE_TIME) {
			dateTime = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(calendar.getTime());
		} else {
			dateTime = TimeUtil.getDateTime(calendar.getTime());
		}
	}
}
