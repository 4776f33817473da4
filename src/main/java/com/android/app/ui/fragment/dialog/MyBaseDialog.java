package com.android.app.ui.fragment.dialog;

import android.os.Bundle;
import android.view.View;

import com.android.framework.ui.BaseDialogFragment;
import com.jalravel.umsapp.aphone.appid113.R;

/**
 * 应用对话框的基类：子类给出布局（getConvertViewId）、初始化视图和数据（setupView/setupData）、
 * 是否可取消（cancelable）和窗口位置（displayWindowLocation，一个 Gravity 值），并从 getTheme()
 * 返回下面的一个主题。对话框不带系统标题栏。
 */
public abstract class MyBaseDialog extends BaseDialogFragment {

	public static final int MYTHEME1 = R.style.Theme_Base_Dialog_Fragment_1;
	public static final int MYTHEME2 = R.style.Theme_Base_Dialog_Fragment_2;
	public static final int MYTHEME3 = R.style.Theme_Base_Dialog_Fragment_3;
	public static final int MYTHEME4 = R.style.Theme_Base_Dialog_Fragment_4;

	public MyBaseDialog() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE, getTheme());
		setCancelable(cancelable());
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getDialog().setCanceledOnTouchOutside(cancelable());
		getDialog().getWindow().setGravity(displayWindowLocation());
	}

	@Override
	public int getRootViewId() {
		return getConvertViewId();
	}

	@Override
	public void initView(View rootView, Bundle savedInstanceState) {
		setupView(rootView, savedInstanceState);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		setupData(savedInstanceState);
	}

	public abstract int getConvertViewId();

	public abstract void setupView(View rootView, Bundle savedInstanceState);

	public abstract void setupData(Bundle savedInstanceState);

	/** Whether the back key and a touch outside close the dialog. */
	public abstract boolean cancelable();

	/** Gravity of the dialog window, e.g. Gravity.CENTER or Gravity.BOTTOM. */
	public abstract int displayWindowLocation();
}
