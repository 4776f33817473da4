/*
 * Shows the app's version, app id and package name, and checks for a newer version through
 * SoftUpgradeManager, which reports back by posting to softUpdateHandler. A check runs silently on
 * opening and with a toast from the check button. A reply string whose first character is "2"
 * (forced) or "1" (optional) opens ConfirmUpdataDialog with the rest as release notes. Confirming
 * an optional update starts DownloadServices in the background; confirming a forced one shows
 * SoftUpdateDialog, whose progress is fed by later messages, and declining a forced one exits the
 * app.
 */
package com.android.app.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.app.global.Protocol;
import com.android.app.manager.SoftUpgradeManager;
import com.android.app.service.DownloadServices;
import com.android.app.ui.fragment.dialog.ConfirmUpdataDialog;
import com.android.app.ui.fragment.dialog.SoftUpdateDialog;
import com.android.custom.MainApp;
import com.android.framework.util.IntentUtil;
import com.android.util.UIUtils;
import com.jalravel.umsapp.aphone.appid113.R;

import java.util.Map;

/**
 * 检查软件更新
 */
public class CheckUpgradeActivity extends MyBaseActivity {
    private LinearLayout backLayout;
    private TextView version;
    private ImageView upgradecheckBtn;

    /**
     * Created in initView with softUpdateHandler, so all its results arrive on that handler.
     */
    private SoftUpgradeManager upgradeManager;// 软件升级(下载)管理类
    /**
     * Created lazily and reused, so progress messages always reach the same dialog instance.
     */
    private SoftUpdateDialog mSoftDownloadDialog = null;// 下载软件版本服务对话框
    public static final int MSG_SET_PROGRESS = 3;

    private String updateType;
    private Context mContext;
    private TextView appidText;
    private TextView packageText;
    /**
     * Counts taps on the debug_mode view to open the debug screen.
     */
    private int touchTimes = 0;
    /**
     * Set by each checkSoftUpdate call; the most recent call decides whether an "already latest"
     * reply shows a toast.
     */
    private boolean isToast;

    /**
     * 初始化控件
     * 
     * @param customView
     * @param bundle
     */
    @Override
    public void initView(View customView, Bundle bundle) {
        mContext = this;
        backLayout = (LinearLayout) customView.findViewById(R.id.back_layout);
        version = (TextView) customView.findViewById(R.id.version);
        upgradecheckBtn = (ImageView) customView.findViewById(R.id.upgrade_check_btn);
        backLayout.setOnClickListener(onClickListener);
        upgradecheckBtn.setOnClickListener(onClickListener);
        customView.findViewById(R.id.debug_mode).setOnClickListener(onClickListener);
        appidText = (TextView) customView.findViewById(R.id.appId);
        packageText = (TextView) customView.findViewById(R.id.package_name);
        upgradeManager = new SoftUpgradeManager(this, softUpdateHandler);

        // Runs the first check with isToast false, so opening the screen shows nothing when there
        // is no update.
        checkSoftUpdate(false);
        setBackColor(mContext, (RelativeLayout) customView.findViewById(R.id.top_layout),
                (TextView) customView.findViewById(R.id.title_text));
    }

    /**
     * 初始化数据
     * 
     * @param bundle
     */
    @Override
    public void initData(Bundle bundle) {
        // Produces the current version label followed by getVersion()'s result, for example
        // "v3.0".
        String dangqianbanben = mContext.getString(R.string.current_version);
        version.setText(dangqianbanben + getVersion());
        appidText.setText(Protocol.appId);
        packageText.setText("com.jalravel.umsapp.aphone.appid113");
    }

    /**
     * 检查APP升级
     */
    public void checkSoftUpdate(boolean isToast) {
        this.isToast = isToast;
        // The result arrives later as message 0 on softUpdateHandler.
        upgradeManager.checkSoftUpadte();
    }

    /**
     * 更新操作的处理
     */
    private Handler softUpdateHandler = new Handler() {

        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:
                String updateInfo = (String) msg.obj;
                // The first character of the reply is the update type and the remainder is the
                // release note: "2Fixes" gives type "2" and note "Fixes". The reply must hold at
                // least one character.
                updateType = updateInfo.substring(0, 1);
                if (updateType.startsWith("2")) {
                    // 强制升级
                    showSoftUpdateDialog(updateType, updateInfo.substring(1, updateInfo.length()));
                } else if (updateType.startsWith("1")) {
                    showSoftUpdateDialog(updateType, updateInfo.substring(1, updateInfo.length()));
                } else {
                    // The "already latest" toast shows only when the check was started with
                    // isToast true, as the check button does; the check on opening stays quiet.
                    if (isToast) {
                        String is_new_version = getResources().getString(R.string.is_new_version);
                        UIUtils.showToast(mContext, is_new_version);
                    }
                }
                break;
            // Message 1 carries a map of download progress, passed on only when the download
            // dialog has been created.
            case 1:
                // 设置进度条
                Map<String, Object> bundle = (Map<String, Object>) msg.obj;
                if (mSoftDownloadDialog != null) {
                    mSoftDownloadDialog.setProcessInfo(bundle);
                }
                break;
            case 2:
                UIUtils.showToast(mContext, "升级失败");
                break;
            // MSG_SET_PROGRESS closes the download dialog.
            case MSG_SET_PROGRESS:
                mSoftDownloadDialog.dismiss();
                break;
            default:
                break;
            }
        }
    };

    /**
     * 更新对话框按钮回调
     */

    private ConfirmUpdataDialog.OnButtonClickListener mOnButtonClickListener = new ConfirmUpdataDialog.OnButtonClickListener() {

        @Override
        public void onPositive() {
            // Uses the type stored from the last reply; an optional update downloads in a service
            // so the user can keep using the app.
            if ("1".equals(updateType)) {
                // 启动后台服务下载APP

                Intent intent = new Intent(mContext.getApplicationContext(), DownloadServices.class);
                intent.putExtra("url", upgradeManager.getApkUrl());

                mContext.startService(intent);
            } else if ("2".equals(updateType)) {
                // A forced update downloads in the foreground with the progress dialog shown, and
                // its progress arrives as message 1.
                showSoftDownloadDialog();
                upgradeManager.updateSoft();
            }
        }

        @Override
        public void onNegative() {
            if ("1".equals(updateType)) {
            } else if ("2".equals(updateType)) {
                // Declining a forced update closes the whole app; declining an optional one does
                // nothing.
                MainApp.getApp().exitApp();
            }
        }
    };

    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.back_layout:
                finish();
                break;
            case R.id.upgrade_check_btn:
                checkSoftUpdate(true);
                break;
            case R.id.debug_mode:
                // Post-increment compares the value before the tap: taps one to eight see 0 to 7,
                // the ninth sees 8 and opens DebugActivity, and later taps see larger values, so
                // it opens only once per screen instance.
                if (touchTimes++ == 8) {
                    IntentUtil.startActivity(mContext, DebugActivity.class, null);
                }
                break;
            default:
                break;
            }
        }
    };

    /**
     * 显示软件更新确认对话框
     * 
     * @param updateType
     *            更新类型
     * @param releaseNote
     *            更新说明
     */
    private void showSoftUpdateDialog(String updateType, String releaseNote) {
        ConfirmUpdataDialog dialog = new ConfirmUpdataDialog();
        // The dialog reports its buttons to mOnButtonClickListener, which reads the field
        // updateType, not the bundle value.
        dialog.onCallBackListener(mOnButtonClickListener);
        Bundle bundle = new Bundle();
        // The dialog receives the type under "key" and the notes under "releaseNote".
        bundle.putString("key", updateType);
        bundle.putString("releaseNote", releaseNote);
        mFragmentHelper.showDialog(bundle, dialog);
    }

    /**
     * 获取当前程序的版本号
     */
    public String getVersion() {
        try {
            PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            // Prefixes the installed versionName with "v", so versionName "3.0" gives "v3.0".
            return "v" + packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any failure reading package info yields an empty string, leaving just the label in
        // initData.
        return "";
    }

    /**
     * 显示软件下载对话框
     */
    private void showSoftDownloadDialog() {
        if (mSoftDownloadDialog == null) {
            mSoftDownloadDialog = new SoftUpdateDialog();
        }
        // Shown with no arguments; progress comes later through setProcessInfo.
        mFragmentHelper.showDialog(null, mSoftDownloadDialog);
    }

    @Override
    public int getRootViewId() {
        return R.layout.p_checkupgrade;
    }

}
