/*
 * Default crash handler that prints the crash description to standard output and the error log.
 */
package com.android.app.manager.crash;

import com.android.util.MyLog;

/**
 * Crash默认处理
 */
public class DefaultCrashProcess implements CrashProcess {

	@Override
	public void process(String ex) {
		System.out.println(ex);
		MyLog.e("Exception="+ex);
	}
}
