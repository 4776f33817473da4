package com.android.common.http;

/**
 * Template of a background task run by HttpController: it fetches its data (checking a cache
 * first where it has one), returns it, saves or updates the cache, and reports to the UI.
 */
public abstract class BaseUserTask {

	/** Hands the task to HttpController. */
	public abstract void execute();

	public abstract void notifyUIObject(int what, Object obj);

	public abstract void notifyUIObjectDelay(int what, Object obj);

	protected abstract void exceptionHandle(String msg, Exception e);

	/** true when cached data was found (and already reported). */
	protected abstract boolean onPreExecuteCheckCache();

	protected abstract void onReturnData(Object data);

	protected abstract void onSaveCacheAndReturnData(Object data);

	protected abstract void onUpdateCache(Object data);
}
