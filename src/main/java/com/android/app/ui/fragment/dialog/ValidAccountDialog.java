/*
 * Verifies the signed-in account with an SMS code. setupView wires the get-code, confirm and
 * cancel buttons, and setupData fills the account field from the stored user info. Get-code posts
 * the account to the api_0060 URL; when the reply's errcode is "0", it starts a countdown on the
 * button through mTimeHandler. Confirm posts the account and typed code to api_0007; on "0" it
 * records today's date under "validDay", shows a success toast and dismisses. Any other errcode
 * shows the reply's errmsg as a toast.
 */
package com.android.app.ui.fragment.dialog;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.app.global.UrlData;
import com.android.app.manager.UserInfoManager;
import com.android.common.http.HttpController;
import com.android.common.http.TaskFactory;
import com.android.common.http.task.HttpAsyncTask;
import com.android.custom.MyManager;
import com.android.custom.http.BaseHttpHandler;
import com.android.custom.util.StringUtil;
import com.android.util.MapUtil;
import com.android.util.UIUtils;
import com.jalravel.umsapp.aphone.appid113.R;

import java.util.HashMap;
import java.util.Map;

public class ValidAccountDialog  extends MyBaseDialog {

	private TextView dialogTitle = null;
	private EditText accountInput = null,smsCodeInput = null;
	private Button  btnSmsCode = null;
	private String mLoadingMsg = null;
	private boolean cancelAble = true;
	
	private final String HTTP_OK = "0";
	
	/**
	 * Context for the toasts, supplied by the constructor rather than taken from the fragment.
	 */
	private Context mContext;
	/**
	 * Read once in setupData; both requests send this value, not whatever is later typed into
	 * accountInput.
	 */
	private String account;
	
	public ValidAccountDialog(Context context){
		mContext = context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void setupView(View rootView, Bundle savedInstanceState) {
		dialogTitle= (TextView) rootView.findViewById(R.id.d_title);
		accountInput = (EditText) rootView.findViewById(R.id.userphone);
		smsCodeInput = (EditText) rootView.findViewById(R.id.sms_code);
		btnSmsCode = (Button) rootView.findViewById(R.id.get_sms_code);
		smsCodeInput.requestFocus();
		
		dialogTitle.setText("账号安全验证");
		btnSmsCode.setOnClickListener(onClickListener);
		rootView.findViewById(R.id.dialog_positive_button).setOnClickListener(onClickListener);
		rootView.findViewById(R.id.dialog_negative_button).setOnClickListener(onClickListener);
	}

	
	@Override
	public void setupData(Bundle args) {
		// accountInput is assigned in setupView, so this must run after it.
		Map<String, String> userInfo = UserInfoManager.getInstance().getUserInfo();
		account = MapUtil.getString(userInfo, "user_count");
		accountInput.setText(account);
	}

	@Override
	public int getTheme() {
		return MYTHEME4;
	}

	public void setCancelAble(boolean cancelAble) {
		this.cancelAble = cancelAble;
	}
	
	@Override
	public boolean cancelable() {
		return cancelAble;
	}
	
	private OnClickListener onClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.dialog_negative_button:
				dismiss();
				break;
			case R.id.dialog_positive_button:
				// Only an exactly empty code is rejected locally; anything else, spaces included,
				// goes to the server.
				if("".equals(smsCodeInput.getText().toString())){
					String info = getResources().getString(R.string.input_verifi);
					UIUtils.showToast(mContext, info);
				}else{
					checkSmsCode();
				}
				break;
			case R.id.get_sms_code:
				getSmsCode(account);
				break;
			default:
				break;
			}
		}
	};
	
	private void getSmsCode(String phone){
		
		String getCodeUrl = MapUtil.getString(UrlData.getUrlData(), "api_0060");
		Map<String, String> params = new HashMap<String, String>();
		params.put("mobile", phone);
		HttpAsyncTask task = TaskFactory.createTask(getCodeHandler, getCodeUrl, params);
		HttpController.getInstance().execute(task);
	}
	
	
	/**
	 * Remaining seconds of the countdown; it is 0 until the first successful code request.
	 */
	private int timeOutCode = 0;
	private void timeCountDown(){
		// Resets to 60 and removes any pending tick, so a second request restarts the count
		// instead of running two; the first tick fires one second later.
		timeOutCode = 60;
		removeTimeHandler();
		mTimeHandler.sendEmptyMessageDelayed(TIMER_TO_GETCODE, 1000);
	}
	
	private static final int TIMER_TO_GETCODE = 100;
	/**
	 * Created with the looper of the thread that constructs the dialog, so ticks run on that
	 * thread. A tick at value n>1 decrements, shows n-1 on a disabled button and reposts itself a
	 * second later. Starting from 60 the button shows 59 down to 1, and the tick that finds 1
	 * re-enables it with the retry text and stops.
	 */
	Handler mTimeHandler = new Handler(new Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			int what = msg.what;
			try{
				if(what == TIMER_TO_GETCODE){
					if(timeOutCode == 1){
						String name = getResources().getString(R.string.show_step_re_get_code);
						
						btnSmsCode.setText(name);
						btnSmsCode.setEnabled(true);
						
						mTimeHandler.removeMessages(TIMER_TO_GETCODE);
					}else{
						timeOutCode--;
						
						String name = getResources().getString(R.string.show_step_code_time, String.valueOf(timeOutCode));
						btnSmsCode.setText(name);
						btnSmsCode.setEnabled(false);
						mTimeHandler.sendEmptyMessageDelayed(TIMER_TO_GETCODE, 1000);
					}
				}
			}catch(Exception e){}
			// Returning false lets the Handler's own handleMessage run as well.
			return false;
		}
	});
	
	private void removeTimeHandler(){
		if(mTimeHandler.hasMessages(TIMER_TO_GETCODE)){
			mTimeHandler.removeMessages(TIMER_TO_GETCODE);
		}
	}
	
	private BaseHttpHandler getCodeHandler = new BaseHttpHandler() {

		@Override
		protected void onMessageHandle(Message msg) {
			Map<String, Object> backMap = (Map<String, Object>) msg.obj;
			String code = MapUtil.getString(backMap, "errcode");
			String message = MapUtil.getString(backMap, "errmsg");
			if(!HTTP_OK.equals(code)){
				UIUtils.showToast(mContext, message);
			}else{
				timeCountDown();
			}
		}

		@Override
		protected void onExceptionHandle(Message msg) {
			super.onExceptionHandle(msg);
		}
	};
	
	private BaseHttpHandler checkCodeHandler = new BaseHttpHandler() {
		@Override
		protected void onMessageHandle(Message msg) {
			Map<String, Object> backMap = (Map<String, Object>) msg.obj;
			String code = MapUtil.getString(backMap, "errcode");
			String message = MapUtil.getString(backMap, "errmsg");
			if(HTTP_OK.equals(code)){
				String today = StringUtil.getCurrentDate();
				MyManager.getMyPreference().write("validDay", today);
				UIUtils.showToast(mContext, getResources().getString(R.string.valid_success));
				ValidAccountDialog.this.dismiss();
			}else{
				UIUtils.showToast(mContext, message);
			}
		}

		@Override
		protected void onExceptionHandle(Message msg) {
			super.onExceptionHandle(msg);
		}
	};
	
	private void checkSmsCode(){
		String url = (String) UrlData.getUrlData().get("api_0007");
		Map<String, String> params = new HashMap<String, String>();
		params.put("mobile", account);
		params.put("smsCode", smsCodeInput.getText().toString());
		HttpAsyncTask task = TaskFactory.createTask(checkCodeHandler, url, params);
		HttpController.getInstance().execute(task);
	}

	@Override
	public int displayWindowLocation() {
		return Gravity.CENTER;
	}
	
	@Override
	public int getConvertViewId() {
		return R.layout.d_valid_account;
	}

}
