/*
 * Runs a two-step phone registration screen: the first step takes a phone number and an SMS code,
 * the second a password. A tap on next_step validates locally, then sends the code to api_0007,
 * and checkCodeHandler swaps to the password step on errcode "0"; a second tap sends phone,
 * password and code to api_0001. Requesting a code goes to api_0006 and, on success, starts a
 * self-rescheduling countdown on mTimeHandler that keeps the request button disabled. Which layout
 * is visible is the only record of the current step, and both back paths read it.
 */
package com.android.app.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.app.global.UrlData;
import com.android.common.http.HttpController;
import com.android.common.http.TaskFactory;
import com.android.common.http.task.HttpAsyncTask;
import com.android.custom.http.BaseHttpHandler;
import com.android.util.MapUtil;
import com.android.util.UIUtils;
import com.jalravel.umsapp.aphone.appid113.R;

import java.util.HashMap;
import java.util.Map;

/**
 * @ClassName: RegisterActivity
 * @Description: 注册界面
 * 
 */
public class RegisterActivity extends MyBaseActivity {
	/**
	 * Set to the activity itself in initView; used as the context for toasts and the title bar
	 * colouring.
	 */
	private Context mContext;

	private LinearLayout titleBackLayout;
	private TextView nextStep;
	private TextView registerTitle;
	private RelativeLayout checkLayout;
	private EditText userPhone;
	private EditText smsCode;
	private Button getSmsCode;
	/**
	 * Password step container; while it is visible, next_step registers instead of checking the
	 * code, and back returns to the first step.
	 */
	private RelativeLayout setPasswordLayout;
	private EditText inputPassword;
	/**
	 * Result code passed to setResult on successful registration, alongside the mobile and
	 * password extras.
	 */
	private final int REGISTERSUCCESS = 1;
	
	/**
	 * The what value of every countdown message, so removeMessages and hasMessages can target only
	 * them.
	 */
	private static final int TIMER_TO_GETCODE = 100;
	/**
	 * Seconds left in the code countdown; timeCountDown sets it to 60 and each message decrements
	 * it.
	 */
	private int timeOutCode = 0;

	@Override
	public int getRootViewId() {
		return R.layout.p_register;
	}

	@Override
	public void initView(View rootView, Bundle savedInstanceState) {
		mContext = this;
		titleBackLayout = (LinearLayout) rootView
				.findViewById(R.id.back_layout);
		nextStep = (TextView) rootView.findViewById(R.id.next_step);
		registerTitle = (TextView) rootView.findViewById(R.id.register_title);
		checkLayout = (RelativeLayout) rootView.findViewById(R.id.check_layout);
		userPhone = (EditText) rootView.findViewById(R.id.userphone);
		smsCode = (EditText) rootView.findViewById(R.id.sms_code);
		getSmsCode = (Button) rootView.findViewById(R.id.get_sms_code);
		setPasswordLayout = (RelativeLayout) rootView
				.findViewById(R.id.set_password_layout);
		// Start on the phone and code step with the password step hidden.
		checkLayout.setVisibility(View.VISIBLE);
		setPasswordLayout.setVisibility(View.GONE);
		inputPassword = (EditText) rootView.findViewById(R.id.input_password);		
		
		titleBackLayout.setOnClickListener(onClickListener);
		nextStep.setOnClickListener(onClickListener);
		getSmsCode.setOnClickListener(onClickListener);
		// Only the code field carries the watcher, so next_step's enabled state is re-evaluated
		// only when the code text changes.
		smsCode.addTextChangedListener(smsTextWatcher);
		
		RelativeLayout topLayout = (RelativeLayout) rootView.findViewById(R.id.top_layout);
		setBackColor(mContext, topLayout, registerTitle);

	}

	@Override
	public void onBackPressed() {
		// From the password step, back returns to the code step and restores its title and button
		// label rather than leaving the screen; the entered phone and code stay in their fields.
		if (setPasswordLayout.getVisibility() == View.VISIBLE) {
			hideKeyBoard();
			setPasswordLayout.setVisibility(View.GONE);
			checkLayout.setVisibility(View.VISIBLE);

			String str = getResources().getString(R.string.register_account);
			registerTitle.setText(str);

			str = getResources().getString(R.string.next_step);
			nextStep.setText(str);
		} else {
			hideKeyBoard();
			finish();
		}
	}

	@Override
	public void initData(Bundle savedInstanceState) {

	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_layout:
				// Same step logic as onBackPressed, so the on-screen back button and the system
				// back key behave alike.
				if (setPasswordLayout.getVisibility() == View.VISIBLE) {
					hideKeyBoard();
					setPasswordLayout.setVisibility(View.GONE);
					checkLayout.setVisibility(View.VISIBLE);

					String str = getResources().getString(
							R.string.register_account);
					registerTitle.setText(str);

					str = getResources().getString(R.string.next_step);
					nextStep.setText(str);
				} else {
					hideKeyBoard();
					finish();
				}
				break;

			case R.id.next_step:
				// The visible layout decides the action: the code step verifies the SMS code with
				// the server, the password step registers.
				if (checkLayout.getVisibility() == View.VISIBLE) {
					String strPhoneNum = userPhone.getText().toString();
					String checkCode = smsCode.getText().toString();
					if (!checkPhoneNum(strPhoneNum)) {
						String tip = getResources()
								.getString(R.string.input_right_phone);
						UIUtils.showToast(mContext, tip);
					} else if ("".equals(checkCode)) {
						String tip = getResources().getString(
								R.string.input_verifi);
						UIUtils.showToast(mContext, tip);
					} else {
						checkSmsCode();
					}
				} else {
					if (checkPassword())
						registerUser();
				}

				break;

			case R.id.get_sms_code:
				// An empty field gets its own prompt; a non-empty but malformed number gets the
				// same tip as next_step shows.
				if ("".equals(userPhone.getText().toString())) {
					String tip = getResources().getString(R.string.phone_input);
					UIUtils.showToast(mContext, tip);
				} else {
					String strPhoneNum = userPhone.getText().toString();
					if (!checkPhoneNum(strPhoneNum)) {
						String tip = getResources()
								.getString(R.string.input_right_phone);
						UIUtils.showToast(mContext, tip);
					} else {
						getSmsCode(strPhoneNum);
					}
				}
				break;

			default:
				break;
			}
		}
	};

	private TextWatcher smsTextWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Enabled only when both phone and code are non-empty; e.g. code "1234" with an empty
			// phone leaves it disabled.
			if ("".equals(userPhone.getText().toString())
					|| "".equals(smsCode.getText().toString())) {
				nextStep.setEnabled(false);
			} else {
				nextStep.setEnabled(true);
			}

		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	private void getSmsCode(String strPhoneNum) {
		String urlStr = (String) UrlData.getUrlData().get("api_0006");
		Map<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("mobile", strPhoneNum);
		HttpAsyncTask httpTask = TaskFactory.createTask(getCodeHandler, urlStr,
				requestParams);
		HttpController.getInstance().execute(httpTask);
	}

	private BaseHttpHandler getCodeHandler = new BaseHttpHandler() {
		@Override
		protected void onMessageHandle(Message msg) {
			// The response map carries errcode and errmsg; errcode "0" means the code was sent,
			// anything else shows errmsg.
			Map<String, Object> infoData = (Map<String, Object>) msg.obj;
			String errCode = MapUtil.getString(infoData, "errcode");
			String errMsg = MapUtil.getString(infoData, "errmsg");
			if (!"0".equals(errCode)) {
				UIUtils.showToast(mContext, errMsg);
			} else {
				// The countdown starts only after the server accepts the request, so a failed
				// request leaves the button usable.
				timeCountDown();
			}
		}

		@Override
		protected void onExceptionHandle(Message exceptionMessage) {
			super.onExceptionHandle(exceptionMessage);
		}
	};

	private void checkSmsCode() {
		String urlStr = (String) UrlData.getUrlData().get("api_0007");
		Map<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("mobile", userPhone.getText().toString());
		requestParams.put("smsCode", smsCode.getText().toString());
		HttpAsyncTask httpTask = TaskFactory.createTask(checkCodeHandler,
				urlStr, requestParams);
		HttpController.getInstance().execute(httpTask);
	}

	private MyBaseHttpHandler checkCodeHandler = new MyBaseHttpHandler() {
		@Override
		protected void onMessageHandle(Message msg) {
			Map<String, Object> infoData = (Map<String, Object>) msg.obj;
			String errCode = MapUtil.getString(infoData, "errcode");
			String errMsg = MapUtil.getString(infoData, "errmsg");
			// Success moves to the password step; the phone and code fields keep their text
			// because registerUser sends them again.
			if ("0".equals(errCode)) {
				checkLayout.setVisibility(View.GONE);
				setPasswordLayout.setVisibility(View.VISIBLE);

				String str = getResources().getString(R.string.set_password);
				registerTitle.setText(str);

				str = getResources().getString(R.string.finish);
				nextStep.setText(str);
			} else {
				UIUtils.showToast(mContext, errMsg);
			}
		}

		@Override
		protected void onExceptionHandle(Message exceptionMessage) {
			super.onExceptionHandle(exceptionMessage);
		}
	};

	private void registerUser() {
		String urlStr = (String) UrlData.getUrlData().get("api_0001");
		Map<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("mobile", userPhone.getText().toString());
		requestParams.put("password", inputPassword.getText().toString());
		// The SMS code verified in the first step is sent again with the registration.
		requestParams.put("smsCode", smsCode.getText().toString());
		HttpAsyncTask httpTask = TaskFactory.createTask(registerHandler,
				urlStr, requestParams);
		HttpController.getInstance().execute(httpTask);
	}

	private MyBaseHttpHandler registerHandler = new MyBaseHttpHandler() {
		@Override
		protected void onMessageHandle(Message msg) {
			Map<String, Object> infoData = (Map<String, Object>) msg.obj;
			String errCode = MapUtil.getString(infoData, "errcode");
			String errMsg = MapUtil.getString(infoData, "errmsg");
			// On success the caller receives the phone and password through the result intent and
			// this screen closes.
			if ("0".equals(errCode)) {
				String tip = getResources().getString(R.string.login_tip);
				UIUtils.showToast(mContext, tip);
				Intent resultIntent = new Intent();
				String strUserPhone = userPhone.getText().toString();
				String strPassword = inputPassword.getText().toString();

				resultIntent.putExtra("mobile", strUserPhone);
				resultIntent.putExtra("password", strPassword);
				setResult(REGISTERSUCCESS, resultIntent);
				finish();
			} else {
				UIUtils.showToast(mContext, errMsg);
			}
		}

		@Override
		protected void onExceptionHandle(Message exceptionMessage) {
			super.onExceptionHandle(exceptionMessage);
		}
	};
	
	/**
	 * Created on the activity's thread during construction, so the countdown updates the button on
	 * that thread.
	 */
	Handler mTimeHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// Trace from timeCountDown: 60 becomes 59 on the first message, the button shows 59
			// and is disabled, and one message per second follows down to showing 1; the next
			// message sees 1 and re-enables the button with the re-get label, about 60 seconds
			// after the start.
			if (msg.what == TIMER_TO_GETCODE) {
				try {
					if (timeOutCode == 1) {
						String str = getResources().getString(
								R.string.show_step_re_get_code);
						getSmsCode.setText(str);
						getSmsCode.setEnabled(true);
						// No new message is posted in this branch, which ends the chain; the
						// removal also drops any other pending countdown message.
						mTimeHandler.removeMessages(TIMER_TO_GETCODE);
					} else {
						timeOutCode--;
						String str = getResources().getString(
								R.string.show_step_code_time,
								Integer.valueOf(timeOutCode));
						getSmsCode.setText(str);
						getSmsCode.setEnabled(false);
						mTimeHandler.sendEmptyMessageDelayed(TIMER_TO_GETCODE,
								1000);
					}
				} catch (Exception e) {

				}
			}
			// Returning false also lets Handler's own handleMessage run; the plain Handler here
			// adds nothing to it.
			return false;
		}
	});

	/**
	 * Accepts only an 11-character string starting with "1"; e.g. "13800000000" passes, while
	 * "1380000000" (10 characters) or "23800000000" fail. Characters after the first are not
	 * checked.
	 */
	private boolean checkPhoneNum(String num) {
		boolean rightPhoneNum = false;
		if (num != null && !"".equals(num)) {
			if (num.startsWith("1") && num.length() == 11) {
				rightPhoneNum = true;
			}
		}
		return rightPhoneNum;
	}

	/**
	 * Returns false and shows the password hint tip for an empty password or one shorter than 6
	 * characters; e.g. "abc12" fails and "abc123" passes.
	 */
	private boolean checkPassword() {
		boolean flag = true;
		String strPassword = inputPassword.getText().toString();
		String tip = getResources().getString(R.string.edit_password_hint);
		
		if ("".equals(strPassword)) {
			flag = false;
			UIUtils.showToast(mContext, tip);
		} else if(!"".equals(strPassword) && strPassword.length() < 6){
			flag = false;
			UIUtils.showToast(mContext, tip);
		}
		return flag;
	}

	private void timeCountDown() {
		// Clearing pending messages first keeps a single countdown chain if a code is requested
		// again, and the zero delay shows the first value at once.
		timeOutCode = 60;
		removeTimeHandler();
		mTimeHandler.sendEmptyMessageDelayed(TIMER_TO_GETCODE, 0);
	}


	private void removeTimeHandler() {
		if (mTimeHandler.hasMessages(TIMER_TO_GETCODE)) {
			mTimeHandler.removeMessages(TIMER_TO_GETCODE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}
}
