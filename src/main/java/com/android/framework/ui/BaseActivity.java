package com.android.framework.ui;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.android.util.ActivityStack;

/**
 * Base activity: onCreate runs onBeforeContentView, sets the layout of getRootViewId(), then
 * initView and initData. Every activity is kept in the ActivityStack while it lives.
 */
public abstract class BaseActivity extends FragmentActivity {

	protected FragmentHelper mFragmentHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityStack.getInstance().addActivity(this);
		mFragmentHelper = new FragmentHelper(getSupportFragmentManager());
		onBeforeContentView(savedInstanceState);
		setContentView(getRootViewId());
		View rootView = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
		initView(rootView, savedInstanceState);
		initData(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		ActivityStack.getInstance().removeActivity(this);
		super.onDestroy();
	}

	/** Runs before the content view is set (window features and the like). */
	public void onBeforeContentView(Bundle savedInstanceState) {
	}

	public abstract int getRootViewId();

	public abstract void initView(View rootView, Bundle savedInstanceState);

	public abstract void initData(Bundle savedInstanceState);

	public void showDialog(Bundle args, DialogFragment dialog) {
		mFragmentHelper.showDialog(args, dialog);
	}
}
