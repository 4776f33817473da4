package com.android.framework.ui;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

/**
 * Wrapper around a support FragmentManager.
 */
public class FragmentHelper {

	private final FragmentManager mFragmentManager;

	public FragmentHelper(FragmentManager fm) {
		mFragmentManager = fm;
	}

	/**
	 * A new, not yet added fragment of the class, so the caller can still set its arguments.
	 */
	public Fragment findFragment(Class<? extends Fragment> clazz) {
		try {
			return clazz.newInstance();
		} catch (InstantiationException e) {
			throw new IllegalArgumentException("cannot create " + clazz.getName(), e);
		} catch (IllegalAccessException e) {
			throw new IllegalArgumentException("cannot create " + clazz.getName(), e);
		}
	}

	/**
	 * Shows the dialog, first giving it args when they are not null.
	 */
	public void showDialog(Bundle args, DialogFragment dialog) {
		if (args != null) {
			dialog.setArguments(args);
		}
		dialog.show(mFragmentManager, dialog.getClass().getName());
	}
}
