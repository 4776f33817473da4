/*
 * Runs a two-stage password reset in one screen: first the phone number and an SMS code, then a
 * new password, with checkLayout and setPasswordLayout toggled so only one stage shows at a time.
 * initData fills and locks the phone field from the local contact record in the background. The
 * "get code" button sends the code request and, on success, starts a 60-tick countdown on
 * mTimeHandler. nextStep first sends the code for checking; only a successful reply reveals the
 * password stage, where nextStep sends the reset request. The back button and the system back key
 * both step back from stage two to stage one instead of closing.
 */
package com.android.app.ui.activity;

import android.content.Context;
import android.os.AsyncTask;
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

import com.android.app.db.ContactsDB;
import com.android.app.global.UrlData;
import com.android.app.manager.UserInfoManager;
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
 * 重置密码
 */
public class ChangePasswordActivity extends MyBaseActivity {
    private LinearLayout titleBackLayout;
    private TextView nextStep;
    private Context mContext;
    private Button getSmsCode;
    private RelativeLayout checkLayout;
    private EditText userPhone;
    private EditText smsCode;
    private RelativeLayout setPasswordLayout;
    /**
     * Written on InitUserTask's background thread and read on the main thread by refreshMessage;
     * the read is safe in order only because refreshMessage is triggered from onPostExecute, after
     * the write.
     */
    private Map<String, String> userAccount;

    /** 验证码倒计时 计时 */
    private int timeOutCode = 0;
    /** 验证码倒计时消息 */
    private static final int TIMER_TO_GETCODE = 100;

    /**
     * Enables nextStep only when both the phone and code fields are non-empty. Only smsCode
     * carries this watcher, so the check runs on code edits; the phone field is normally filled
     * and locked by refreshMessage before the user types.
     */
    private TextWatcher smsTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (!"".equals(userPhone.getText().toString()) && !"".equals(smsCode.getText().toString())) {
                nextStep.setEnabled(true);
            } else {
                nextStep.setEnabled(false);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    private EditText inputPassword;
    private TextView changePswTitle;
    private final int TYPE_USER_REF = 1;

    /**
     * Shared by the back area, nextStep and the get-code button; the meaning of nextStep depends
     * on which stage layout is currently visible.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.back_layout:
                // In stage two, back returns to stage one and restores the title and button text
                // that checkCodeHandler replaced, keeping the typed phone and code.
                if (setPasswordLayout.getVisibility() == View.VISIBLE) {
                    hideKeyBoard();
                    setPasswordLayout.setVisibility(View.GONE);
                    checkLayout.setVisibility(View.VISIBLE);
                    String c_pass = getResources().getString(R.string.reset_password);
                    changePswTitle.setText(c_pass);
                    String show_step_next = getResources().getString(R.string.next_step);
                    nextStep.setText(show_step_next);
                } else {
                    hideKeyBoard();
                    finish();
                }
                break;

            case R.id.get_sms_code:
                // An empty phone gets its own prompt; a non-empty but malformed number gets the
                // "enter a valid phone" prompt from checkPhoneNum below.
                if ("".equals(userPhone.getText().toString())) {
                    String phone_input = getResources().getString(R.string.phone_input);
                    UIUtils.showToast(mContext, phone_input);
                } else {
                    String userPhoneStr = userPhone.getText().toString();
                    boolean checkPhoneNum = checkPhoneNum(userPhoneStr);
                    if (!checkPhoneNum) {
                        String phone_num_error = getResources().getString(R.string.input_right_phone);
                        UIUtils.showToast(mContext, phone_num_error);
                    } else {
                        getSmsCode(userPhoneStr);
                    }
                }
                break;
            case R.id.next_step:
                // Stage one: the phone must pass checkPhoneNum and the code must be non-empty
                // before the server check is sent.
                if (checkLayout.getVisibility() == View.VISIBLE) {
                    String userPhoneStr = userPhone.getText().toString();
                    String userCodeStr = smsCode.getText().toString();
                    boolean checkPhoneNum = checkPhoneNum(userPhoneStr);
                    if (!checkPhoneNum) {
                        String phone_num_error = getResources().getString(R.string.input_right_phone);
                        UIUtils.showToast(mContext, phone_num_error);
                    } else if ("".equals(userCodeStr)) {
                        String phone_smscode_error = getResources().getString(R.string.input_verifi);
                        UIUtils.showToast(mContext, phone_smscode_error);
                    } else {
                        checkSmsCode();// 检查短信验证码
                    }
                } else {
                    // Stage two: checkPassword shows its own toast on failure, so nothing more is
                    // done here when it returns false.
                    boolean checkPassword = checkPassword();
                    if (checkPassword) {
                        changePassword();
                    }
                }
                break;
            default:
                break;
            }
        }
    };

    /**
     * 初始化控件
     * 
     * @param customView
     * @param bundle
     */
    @Override
    public void initView(View customView, Bundle bundle) {
        mContext = this;
        titleBackLayout = (LinearLayout) customView.findViewById(R.id.back_layout);
        nextStep = (TextView) customView.findViewById(R.id.next_step);
        changePswTitle = (TextView) customView.findViewById(R.id.change_password_title);
        checkLayout = (RelativeLayout) customView.findViewById(R.id.check_layout);
        userPhone = (EditText) customView.findViewById(R.id.userphone);
        smsCode = (EditText) customView.findViewById(R.id.sms_code);
        getSmsCode = (Button) customView.findViewById(R.id.get_sms_code);
        setPasswordLayout = (RelativeLayout) customView.findViewById(R.id.set_password_layout);
        // Starts in stage one regardless of the layout file's defaults.
        checkLayout.setVisibility(View.VISIBLE);
        setPasswordLayout.setVisibility(View.GONE);
        inputPassword = (EditText) customView.findViewById(R.id.input_password);
        titleBackLayout.setOnClickListener(onClickListener);
        nextStep.setOnClickListener(onClickListener);
        getSmsCode.setOnClickListener(onClickListener);

        // The SMS code field is the only field that drives the enable state of nextStep.
        smsCode.addTextChangedListener(smsTextWatcher);// 填充验证码监听
        setBackColor(mContext, (RelativeLayout) customView.findViewById(R.id.top_layout), (TextView) changePswTitle);
    }

    @Override
    public void onBackPressed() {
        // Mirrors the back_layout branch of onClickListener, so the hardware back key and the
        // on-screen back area behave the same.
        if (setPasswordLayout.getVisibility() == View.VISIBLE) {
            hideKeyBoard();
            setPasswordLayout.setVisibility(View.GONE);
            checkLayout.setVisibility(View.VISIBLE);
            String c_pass = getResources().getString(R.string.reset_password);
            changePswTitle.setText(c_pass);
            String show_step_next = getResources().getString(R.string.next_step);
            nextStep.setText(show_step_next);
        } else {
            hideKeyBoard();
            finish();
        }
    }

    /**
     * 获取验证码
     * 
     * @param phoneNum
     */
    private void getSmsCode(String phoneNum) {
        // The endpoint is looked up by key in UrlData each time; the reply goes to getCodeHandler,
        // which starts the countdown only on success, so the button stays enabled while the
        // request is in flight.
        String api_0006 = (String) UrlData.getUrlData().get("api_0006");
        Map<String, String> bodyParams = new HashMap<String, String>();
        bodyParams.put("mobile", phoneNum);
        HttpAsyncTask task = TaskFactory.createTask(getCodeHandler, api_0006, bodyParams);
        HttpController.getInstance().execute(task);
    }

    /**
     * 验证验证码
     * 
     */
    private void checkSmsCode() {
        // Sends the phone and code as currently typed; checkCodeHandler decides whether stage two
        // is shown.
        String api_0007 = (String) UrlData.getUrlData().get("api_0007");
        Map<String, String> bodyParams = new HashMap<String, String>();
        bodyParams.put("mobile", userPhone.getText().toString());
        bodyParams.put("smsCode", smsCode.getText().toString());
        HttpAsyncTask task = TaskFactory.createTask(checkCodeHandler, api_0007, bodyParams);
        HttpController.getInstance().execute(task);
    }

    /**
     * 修改密码
     * 
     */
    private void changePassword() {
        String api_0010 = (String) UrlData.getUrlData().get("api_0010");
        Map<String, String> bodyParams = new HashMap<String, String>();
        // The account is identified by the logged-in user's memberId, not by the phone number
        // entered in stage one.
        bodyParams.put("memberId", MapUtil.getString(UserInfoManager.getInstance().getUserInfo(), "memberId"));
        bodyParams.put("password", inputPassword.getText().toString());
        // The SMS code checked in stage one is sent again with the new password.
        bodyParams.put("smsCode", smsCode.getText().toString());
        HttpAsyncTask task = TaskFactory.createTask(resetPwdHandler, api_0010, bodyParams);
        HttpController.getInstance().execute(task);
    }

    /**
     * A reply whose errcode is "0" starts the resend countdown; any other code shows the server's
     * errmsg as a toast.
     */
    private BaseHttpHandler getCodeHandler = new BaseHttpHandler() {
        @Override
        protected void onMessageHandle(Message msg) {
            Map<String, String> resMap = (Map<String, String>) msg.obj;
            String code = MapUtil.getString(resMap, "errcode");
            String errMsg = MapUtil.getString(resMap, "errmsg");
            if (!"0".equals(code)) {
                UIUtils.showToast(mContext, errMsg);
            } else {
                timeCountDown();
            }
        }

        @Override
        protected void onExceptionHandle(Message msg) {
            super.onExceptionHandle(msg);
        }

    };

    private MyBaseHttpHandler checkCodeHandler = new MyBaseHttpHandler() {

        @Override
        protected void onMessageHandle(Message msg) {
            Map<String, String> resMap = (Map<String, String>) msg.obj;
            String code = MapUtil.getString(resMap, "errcode");
            String errMsg = MapUtil.getString(resMap, "errmsg");
            // Only errcode "0" switches to stage two and relabels the title and nextStep to the
            // new-password and finish texts.
            if ("0".equals(code)) {
                checkLayout.setVisibility(View.GONE);
                setPasswordLayout.setVisibility(View.VISIBLE);
                String s_input_new_pass = getResources().getString(R.string.new_login_password);
                changePswTitle.setText(s_input_new_pass);
                String finish = getResources().getString(R.string.finish);
                nextStep.setText(finish);
            } else {
                UIUtils.showToast(mContext, errMsg);
            }
        }

        @Override
        protected void onExceptionHandle(Message msg) {
            super.onExceptionHandle(msg);
        }
    };

    private MyBaseHttpHandler resetPwdHandler = new MyBaseHttpHandler() {

        @Override
        protected void onMessageHandle(Message msg) {
            Map<String, String> resMap = (Map<String, String>) msg.obj;
            String errcode = MapUtil.getString(resMap, "errcode");
            // On success the screen closes after the toast; on failure it stays in stage two so
            // the password can be re-entered.
            if ("0".equals(errcode)) {
                String show_change_login_password_success = getResources().getString(R.string.reset_password_success);
                UIUtils.showToast(mContext, show_change_login_password_success);
                finish();
            } else {
                String errMsg = MapUtil.getString(resMap, "errmsg");
                UIUtils.showToast(mContext, errMsg);
            }
        }

        @Override
        protected void onExceptionHandle(Message msg) {
            super.onExceptionHandle(msg);
        }

    };

    /**
     * 初始化数据
     * 
     * @param bundle
     */
    @Override
    public void initData(Bundle bundle) {
        // Loading the contact runs off the main thread because it queries ContactsDB.
        new InitUserTask().execute();
    }

    /**
     * 异步获取账号信息
     * 
     */
    private class InitUserTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            String memberId = MapUtil.getString(UserInfoManager.getInstance().getUserInfo(), "memberId");
            // The contact row is looked up by the logged-in user's memberId.
            userAccount = ContactsDB.getInstance(mContext).selectContactBymemberId(memberId);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Message 1 is the only value refreshMessage acts on.
            refreshMessage.sendEmptyMessage(1);
        }
    }

    /**
     * 刷新界面的handler
     */
    private Handler refreshMessage = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                String phoneNum = MapUtil.getString(userAccount, "mobile");
                // When the contact has an empty mobile, the user's "user_count" value is shown
                // instead.
                if ("".equals(phoneNum)) {
                    String userCount = MapUtil.getString(UserInfoManager.getInstance().getUserInfo(), "user_count");
                    userPhone.setText(userCount);
                } else {
                    userPhone.setText(phoneNum);
                }
                // The phone field is locked after filling, so the reset always targets the loaded
                // account's number.
                userPhone.setEnabled(false);
                inputPassword.requestFocus();
            }
        }
    };

    /**
     * 验证手机号是否正确
     * 
     * @param phoneNum
     * @return
     */
    private boolean checkPhoneNum(String phoneNum) {
        // Null or empty input is rejected before the format test.
        if (phoneNum == null || "".equals(phoneNum)) {
            return false;
        } else {
            // Accepts exactly 11 characters starting with "1": "13800000000" passes, "1380000000"
            // (10 characters) and "23800000000" fail.
            if (phoneNum.startsWith("1") && phoneNum.length() == 11) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * 检查密码长度
     * 
     * @return
     */
    private boolean checkPassword() {
        // Requires at least 6 characters; for example "abc12" is rejected with the password hint
        // toast and "abc123" passes.
        String password = inputPassword.getText().toString();
        String edit_password_hint = getResources().getString(R.string.edit_password_hint);
        if ("".equals(password)) {
            UIUtils.showToast(mContext, edit_password_hint);
            return false;
        } else if ("".equals(password) || password.length() < 6) {
            UIUtils.showToast(mContext, edit_password_hint);
            return false;
        } else {
            return true;
        }
    }

    /**
     * 刷新时间
     */
    Handler mTimeHandler = new Handler(new Handler.Callback() {
        // Each TIMER_TO_GETCODE message is one tick; the handler reposts itself one second later
        // until timeOutCode reaches 1.
        public boolean handleMessage(Message msg) {
            if (msg.what == TIMER_TO_GETCODE) {
                try {
                    // At 1 the button is re-enabled with the resend text and the chain stops,
                    // because no further message is posted.
                    if (timeOutCode == 1) {
                        String show_re_get_code = getResources().getString(R.string.show_step_re_get_code);
                        getSmsCode.setText(show_re_get_code);
                        getSmsCode.setEnabled(true);
                        mTimeHandler.removeMessages(TIMER_TO_GETCODE);
                        return false;
                    } else {
                        // Decrementing before display means the first tick, sent with no delay,
                        // shows 59 after timeCountDown set 60; ticks then show 58 down to 1, and
                        // the tick after the one showing 1 restores the button, about 59 seconds
                        // after the start.
                        timeOutCode--;
                    }

                    // The string resource takes the remaining seconds as its format argument.
                    String interval_obtain_SMS_code = getResources().getString(R.string.show_step_code_time, timeOutCode);
                    getSmsCode.setText(interval_obtain_SMS_code);
                    getSmsCode.setEnabled(false);
                    mTimeHandler.sendEmptyMessageDelayed(TIMER_TO_GETCODE, 1000);
                } catch (Exception e) {
                }
                return false;
            }

            return false;
        }
    });

    /**
     * 倒计时的方法
     */
    private void timeCountDown() {
        // Resetting to 60 and clearing pending ticks first means a second successful request
        // restarts the countdown instead of running two chains at once.
        timeOutCode = 60;
        removeTimeHandler();
        // Zero delay makes the first tick disable the button right away.
        mTimeHandler.sendEmptyMessageDelayed(TIMER_TO_GETCODE, 0);
    }

    /**
     * 移除待处理的倒计时消息
     */
    private void removeTimeHandler() {
        if (mTimeHandler.hasMessages(TIMER_TO_GETCODE)) {
            mTimeHandler.removeMessages(TIMER_TO_GETCODE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int getRootViewId() {
        return R.layout.p_change_password;
    }
}
