/*
 * Shows a bottom-anchored dialog to call, text or cancel for a stored phone number. The dialog and
 * its buttons are built on the first showCallPhone and reused after that. The click listeners read
 * phoneNum when clicked, so setPhoneNum affects later clicks. The SMS button's visibility is set
 * only when the dialog is first built, so setType after the first show does not change it.
 */
package com.android.app.ui.popwindow;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import com.jalravel.umsapp.aphone.appid113.R;

public class CallPhoneDialog {

    private Activity activity;
    private String phoneNum;
    private String type;

    public CallPhoneDialog(Activity activity, String phoneNum, String type) {
        this.activity = activity;
        this.phoneNum = phoneNum;
        this.type = type;
    }

    /**
     * Stays null until showCallPhone first runs.
     */
    private Dialog mloginDialog;

    /**
     * Returns null if showCallPhone has not been called yet.
     */
    public Dialog getCallDialog() {
        return mloginDialog;
    }

    public void setPhoneNum(String phoneNum){
        this.phoneNum = phoneNum;
    }

    public void setType(String type){
        this.type = type;
    }

    public void showCallPhone() {
        // The view is inflated and wired only once, and later calls skip straight to the window
        // setup.
        if (mloginDialog == null) {
            mloginDialog = new Dialog(activity, R.style.dialog_progress);
            View newsEditView = LayoutInflater.from(activity).inflate(
                    R.layout.d_callphone_dialog, null);

            Button btn_call = (Button) newsEditView.findViewById(R.id.btn_call);
            Button btn_cancel = (Button) newsEditView.findViewById(R.id.btn_cancel);
            Button btn_sms = (Button) newsEditView.findViewById(R.id.btn_sms);

            // type must be non-null here; "homeCall" hides the SMS button, and any other value
            // shows it.
            if (type.equals("homeCall")){
                btn_sms.setVisibility(View.GONE);
            }else{
                btn_sms.setVisibility(View.VISIBLE);
            }

            btn_call.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    //打电话给某人
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+phoneNum));
                    // ACTION_CALL places the call with no confirmation screen, which on Android
                    // needs the CALL_PHONE permission.
                    activity.startActivity(intent);
                    mloginDialog.dismiss();
                }
            });

            btn_sms.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // The MIME type opens an SMS compose screen, with the recipient and an empty
                    // body filled in from the extras.
                    Intent intent1 = new Intent(Intent.ACTION_VIEW);
                    intent1.putExtra("address", phoneNum);
                    intent1.putExtra("sms_body", "");
                    intent1.setType("vnd.android-dir/mms-sms");
                    activity.startActivity(intent1);

                    mloginDialog.dismiss();
                }
            });

            btn_cancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    mloginDialog.dismiss();
                }
            });

            mloginDialog.setContentView(newsEditView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        // Gravity, size and animation are set again on every show, so the dialog always fills the
        // current display width at the bottom.
        Window window = mloginDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(activity.getWindowManager().getDefaultDisplay()
                .getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setWindowAnimations(R.style.popup_anim_style);

        // Tapping outside the dialog closes it, like the cancel button.
        mloginDialog.setCanceledOnTouchOutside(true);
        mloginDialog.show();
    }
}
