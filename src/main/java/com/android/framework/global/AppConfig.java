package com.android.framework.global;

import com.android.util.MyLog;

/**
 * App configuration: init() runs the hooks the app implements (database tables, HTTP headers,
 * log level, crash-report flag).
 */
public abstract class AppConfig {

	private boolean crashReport;

	public void init() {
		initTables();
		initHttpConfig();
		MyLog.MyLogManager.setLevel(initLogLevel());
		crashReport = initCrashReportFlag();
	}

	/** The flag given by initCrashReportFlag() at the last init(). */
	public boolean isCrashReport() {
		return crashReport;
	}

	protected abstract void initTables();

	protected abstract void initHttpConfig();

	protected abstract MyLog.MyLogManager.Level initLogLevel();

	protected abstract boolean initCrashReportFlag();
}
