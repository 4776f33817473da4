package com.android.app.manager.crash;

/**
 * Crash处理接口
 */
public interface CrashProcess {

	/**
	 * Crash处理方法
	 *
	 * @param crashDesc (crash描述)
	 */
	public void process(String crashDesc);
}
