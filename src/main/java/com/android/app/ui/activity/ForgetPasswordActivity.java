/*
 * Runs a two-step password reset for a phone-number account. In the first step the user asks for
 * an SMS code, and a 60-second countdown on the request button starts once the server accepts. The
 * user then submits the phone and code for checking. When the code passes, the same screen swaps
 * to a new-password form, and the "next" button sends phone, password and code. On success the
 * phone and password go back to the caller as the activity result. Which of the two layouts is
 * visible is the only record of the current step; the click handler, both back paths and the HTTP
 * handlers all read or switch it.
 */
package com.android.app.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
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

public class ForgetPasswordActivity extends MyBaseActivity {

	private EditText userPhone,smsCode,inputPassword;
	private TextView nextStep,passwordForgetTitle;
	private LinearLayout titleBackLayout;
	private Button getSmsCode;
	private RelativeLayout checkLayout,setPasswordLayout;
	/**
	 * Result code passed to setResult when the reset succeeds, so the caller can tell this outcome
	 * from a plain back exit.
	 */
	private final int REGISTERSUCCESS = 1;
	private Context mContext;
	/**
	 * Message `what` used only by mTimeHandler to tag countdown ticks, so removeMessages can
	 * cancel pending ticks without touching other messages.
	 */
	private static final int TIMER_TO_GETCODE = 100;
	/**
	 * Seconds left before the SMS button is re-enabled; timeCountDown sets it and each tick of
	 * mTimeHandler lowers it.
	 */
	private int timeOutCode = 0;
	
	@Override
	public void initView(View view, Bundle savedInstanceState) {
		mContext = this;
		titleBackLayout = (LinearLayout)view.findViewById(R.id.back_layout);
		nextStep = (TextView)view.findViewById(R.id.next_step);
		passwordForgetTitle = (TextView)view.findViewById(R.id.password_forget_title);
		checkLayout = (RelativeLayout)view.findViewById(R.id.check_layout);
		userPhone = (EditText)view.findViewById(R.id.userphone);
		smsCode = (EditText)view.findViewById(R.id.sms_code);
		inputPassword = (EditText)view.findViewById(R.id.input_password);
		getSmsCode = (Button)view.findViewById(R.id.get_sms_code);
		setPasswordLayout = (RelativeLayout)view.findViewById(R.id.set_password_layout);
		// The screen always opens on the verification step; the password form appears only after
		// checkCodeHandler gets a success reply.
		checkLayout.setVisibility(View.VISIBLE);
		setPasswordLayout.setVisibility(View.GONE);
		titleBackLayout.setOnClickListener(onClickListener);
		nextStep.setOnClickListener(onClickListener);
		getSmsCode.setOnClickListener(onClickListener);
		smsCode.addTextChangedListener(smsTextWatcher);
		setBackColor(mContext, (RelativeLayout)view.findViewById(R.id.top_layout), passwordForgetTitle);
	}
	
	/**
	 * Attached only to smsCode, so the next button's enabled state is rechecked when the code text
	 * changes. For example, phone "13800000000" with code "" disables it, and typing "1" enables
	 * it.
	 */
	private TextWatcher smsTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			if("".equals(userPhone.getText().toString()) || "".equals(smsCode.getText().toString())){
				nextStep.setEnabled(false);
			}else{
				nextStep.setEnabled(true);
			}
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		@Override
		public void afterTextChanged(Editable s) {
			
		}
	};
	
	
	private View.OnClickListener onClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			String phone,code;
			switch(v.getId()){
			case R.id.back_layout:
				// Back on the password step returns to the verification step and restores its
				// title and button text instead of closing the screen; onKeyDown repeats this
				// logic for the hardware key.
				if(setPasswordLayout.getVisibility() == View.VISIBLE){
					hideKeyBoard();
					setPasswordLayout.setVisibility(View.GONE);
					checkLayout.setVisibility(View.VISIBLE);
					String tilteNameString = getResources().getString(R.string.check_phone);
					passwordForgetTitle.setText(tilteNameString);
					String step = getResources().getString(R.string.next_step);
					nextStep.setText(step);
				}else{
					hideKeyBoard();
					finish();
				}
				break;
			case R.id.next_step:
				// The same button does two jobs: on the verification step it validates and checks
				// the code, and on the password step it validates and submits the new password.
				if(checkLayout.getVisibility() == View.VISIBLE){
					phone = userPhone.getText().toString();
					code = smsCode.getText().toString();
					if(!checkPhoneNum(phone)){
						String phoneTip = getResources().getString(R.string.input_right_phone);
						UIUtils.showToast(mContext, phoneTip);
					}else if("".equals(code)){
						String infoTip = getResources().getString(R.string.input_verifi);
						UIUtils.showToast(mContext, infoTip);
					}else{
						checkSmsCode();
					}
				}else{
					if(checkPassword())
						resetPassword();
				}
				break;
			case R.id.get_sms_code:
				if("".equals(userPhone.getText().toString())){
					String phoneTip = getResources().getString(R.string.phone_input);
					UIUtils.showToast(mContext, phoneTip);
				}else{
					phone = userPhone.getText().toString();
					if(!checkPhoneNum(phone)){
						String phoneTip = getResources().getString(R.string.input_right_phone);
						UIUtils.showToast(mContext, phoneTip);
					}else{
						getSmsCode(phone);
					}
				}
				break;
			}
		}
	};
	
	private BaseHttpHandler getCodeHandler = new BaseHttpHandler(){
		@Override
		protected void onMessageHandle(Message msg) {
			@SuppressWarnings("unchecked")
			Map<String, String> dataMap = (Map<String, String>) msg.obj;
			String errorCode = MapUtil.getString(dataMap, "errcode");
			String errorMsg = MapUtil.getString(dataMap, "errmsg");
			// The server reports success as errcode "0"; any other value shows errmsg and leaves
			// the button without a countdown.
			if (!"0".equals(errorCode)) {
				UIUtils.showToast(mContext, errorMsg);
			} else {
				timeCountDown();
			}
		}
		@Override
		protected void onExceptionHandle(Message msg) {
			super.onExceptionHandle(msg);
		}
	};
	
	private MyBaseActivity.MyBaseHttpHandler checkCodeHandler = new MyBaseHttpHandler(){
		@SuppressWarnings("unchecked")
		@Override
		protected void onMessageHandle(Message msg) {
			Map<String, String> dataMap = (Map<String, String>) msg.obj;
			String errorCode = MapUtil.getString(dataMap, "errcode");
			String errorMsg = MapUtil.getString(dataMap, "errmsg");
			if (!"0".equals(errorCode)) {
				UIUtils.showToast(mContext, errorMsg);
			}else{
				// The code was accepted, so the handler switches to the password step and relabels
				// the title and button to match.
				checkLayout.setVisibility(View.GONE);
				setPasswordLayout.setVisibility(View.VISIBLE);
				String tilteNameString = getResources().getString(R.string.set_new_password);
				passwordForgetTitle.setText(tilteNameString);
				String step = getResources().getString(R.string.finish);
				nextStep.setText(step);
			}
		}
		@Override
		protected void onExceptionHandle(Message msg) {
			super.onExceptionHandle(msg);
		}
	};
	
	private MyBaseActivity.MyBaseHttpHandler forgetPwdHandler = new MyBaseHttpHandler(){
		@SuppressWarnings("unchecked")
		@Override
		protected void onMessageHandle(Message msg) {
			Map<String, String> dataMap = (Map<String, String>) msg.obj;
			String errorCode = MapUtil.getString(dataMap, "errcode");
			String errorMsg = MapUtil.getString(dataMap, "errmsg");
			if (!"0".equals(errorCode)) {
				UIUtils.showToast(mContext, errorMsg);
			}else{
				// The phone and password still in the fields go back in the result Intent, read by
				// the caller under the keys "phone" and "password".
				String tip = getResources().getString(R.string.login_tip);
				UIUtils.showToast(mContext, tip);
				Intent in = new Intent();
				String phone = userPhone.getText().toString();
				String password = inputPassword.getText().toString();
				in.putExtra("phone", phone);
				in.putExtra("password", password);
				setResult(REGISTERSUCCESS,in);
				finish();
			}
		}
		@Override
		protected void onExceptionHandle(Message msg) {
			super.onExceptionHandle(msg);
		}
	};
	

	/**
	 * Posts the phone number to the URL stored in UrlData under its key; getCodeHandler starts the
	 * countdown when the reply succeeds.
	 */
	private void getSmsCode(String phone){
		String url = (String) UrlData.getUrlData().get("api_0006");
        Map<String, String> params = new HashMap<String, String>();
        params.put("mobile", phone);
        HttpAsyncTask task = TaskFactory.createTask(getCodeHandler, url, params);
        HttpController.getInstance().execute(task);
	}
	
	private void checkSmsCode(){
		String url = (String) UrlData.getUrlData().get("api_0007");
		Map<String, String> params = new HashMap<String, String>();
		params.put("mobile", userPhone.getText().toString());
		params.put("smsCode", smsCode.getText().toString());
		HttpAsyncTask task = TaskFactory.createTask(checkCodeHandler, url, params);
		HttpController.getInstance().execute(task);
	}
	
	/**
	 * Sends the SMS code again together with the new password, so the reset request carries its
	 * own proof of verification.
	 */
	private void resetPassword(){
		String url = (String) UrlData.getUrlData().get("api_0011");
		Map<String, String> params = new HashMap<String, String>();
		params.put("mobile", userPhone.getText().toString());
		params.put("password", inputPassword.getText().toString());
		params.put("smsCode", smsCode.getText().toString());
		HttpAsyncTask task = TaskFactory.createTask(forgetPwdHandler, url, params);
		HttpController.getInstance().execute(task);
	}
	
	/**
	 * Only the first character and the length are checked: "13800000000" passes, while
	 * "23800000000" and "1380000000" (10 characters) fail.
	 */
	private boolean checkPhoneNum(String numberStr) {
		if (numberStr == null || "".equals(numberStr)
				|| !numberStr.startsWith("1") || numberStr.length() != 11)
			return false;
		return true;
	}
	
	/**
	 * Empty input and anything shorter than 6 characters both show the same hint toast. For
	 * example, "abc12" (length 5) returns false and "abc123" returns true.
	 */
	private boolean checkPassword(){
		String password = inputPassword.getText().toString();
		String passwordHint = getResources().getString(R.string.edit_password_hint);
		if("".equals(password)){
			UIUtils.showToast(mContext, passwordHint);
			return false;
		}else if(!"".equals(password) && password.length() < 6){
			UIUtils.showToast(mContext, passwordHint);
			return false;
		}else{
			return true;
		}
	}
	
	/**
	 * Any pending tick is removed before the new one is queued, so a second successful request
	 * restarts at 60 instead of running two countdowns at double speed.
	 */
	private void timeCountDown(){
		timeOutCode = 60;
		removeTimeHandler();
		mTimeHandler.sendEmptyMessageDelayed(TIMER_TO_GETCODE, 1000);
	}
	
	private void removeTimeHandler(){
		if(mTimeHandler.hasMessages(TIMER_TO_GETCODE))
			mTimeHandler.removeMessages(TIMER_TO_GETCODE);
	}
	
	Handler mTimeHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			if(msg.what == TIMER_TO_GETCODE) {
				try {
					// Trace from 60: each tick decrements and shows 59, 58, … down to 1, and the
					// tick after the one that shows 1 re-enables the button. That is 60 ticks of
					// one second each.
					if(timeOutCode ==  1) {
						String reGetCode = getResources().getString(R.string.show_step_re_get_code);
						getSmsCode.setText(reGetCode);
						getSmsCode.setEnabled(true);
						mTimeHandler.removeMessages(TIMER_TO_GETCODE);
					}else {
						timeOutCode -= 1;
						String showText = getResources().getString(R.string.show_step_code_time,timeOutCode);
						getSmsCode.setText(showText);
						getSmsCode.setEnabled(false);
						mTimeHandler.sendEmptyMessageDelayed(TIMER_TO_GETCODE,1000);
					}
	               
				} catch (Exception e) {
				}
			}
			return false;
		}
	});
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// This runs the same step-back logic as the on-screen back control and returns true, so
		// the system back action never closes the activity from the password step.
		if(keyCode == KeyEvent.KEYCODE_BACK){//先判断按下的是否是返回键
			if(setPasswordLayout.getVisibility() == View.VISIBLE){
				hideKeyBoard();
				setPasswordLayout.setVisibility(View.GONE);
				checkLayout.setVisibility(View.VISIBLE);
				String tilteNameString = getResources().getString(R.string.check_phone);
				passwordForgetTitle.setText(tilteNameString);
				String step = getResources().getString(R.string.next_step);
				nextStep.setText(step);
			}else{
				hideKeyBoard();
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public int getRootViewId() {
		return R.layout.p_forget;
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		
	}
}
