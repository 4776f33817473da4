package com.android.custom;

import android.app.Application;
import android.os.Process;
import android.util.Log;

import com.android.app.manager.crash.DefaultCrashProcess;
import com.android.util.ActivityStack;

/**
 * The application. initApp() applies MainConfig (tables, HTTP headers, log level, crash flag);
 * exitApp() closes every activity and ends the process.
 */
public class MainApp extends Application {

	private static MainApp app;
	private boolean crashHandlerSet = false;

	public static MainApp getApp() {
		return app;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		app = this;
	}

	/** Runs at every start, so the headers pick up the stored access token again. */
	public void initApp() {
		MainConfig config = new MainConfig();
		config.init();
		if (config.isCrashReport() && !crashHandlerSet) {
			crashHandlerSet = true;
			final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
				@Override
				public void uncaughtException(Thread thread, Throwable ex) {
					new DefaultCrashProcess().process(Log.getStackTraceString(ex));
					if (previous != null) {
						previous.uncaughtException(thread, ex);
					}
				}
			});
		}
	}

	public void exitApp() {
		ActivityStack.getInstance().finishAll();
		Process.killProcess(Process.myPid());
	}
}
