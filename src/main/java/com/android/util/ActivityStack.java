package com.android.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Stack;

/**
 * Registry of the running activities: BaseActivity adds each one in onCreate and removes it in
 * onDestroy.
 */
public class ActivityStack {

	private static ActivityStack instance;
	private final Stack<Activity> activityStack = new Stack<Activity>();

	public static synchronized ActivityStack getInstance() {
		if (instance == null) {
			instance = new ActivityStack();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	public void removeActivity(Activity activity) {
		activityStack.remove(activity);
	}

	public Stack<Activity> getAllActivity() {
		return activityStack;
	}

	/** Finishes every registered activity and empties the stack. */
	public void finishAll() {
		for (Activity activity : new ArrayList<Activity>(activityStack)) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activityStack.clear();
	}
}
