package com.android.common.http;

import com.android.common.http.task.HttpAsyncTask;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the request tasks on a thread pool.
 */
public class HttpController {

	private static HttpController instance;
	private final ExecutorService executor = Executors.newCachedThreadPool();

	public static synchronized HttpController getInstance() {
		if (instance == null) {
			instance = new HttpController();
		}
		return instance;
	}

	/**
	 * Tells the handler the request starts, checks the task's cache, and runs the request unless
	 * the cache was found fresh enough.
	 */
	public void execute(HttpAsyncTask task) {
		task.notifyHttpReqestingListener();
		task.initTaskEndOperationType();
		if (task.getTaskEndOperationType() == 2 && !task.isNeedUpadteCache) {
			return;
		}
		executor.execute(task);
	}

	/** Runs another task (a download ...); it must be Runnable. */
	public void executeTask(BaseUserTask task) {
		executor.execute((Runnable) task);
	}

	public void processErrorTaskRetry(HttpAsyncTask task) {
		executor.execute(task);
	}
}
