package com.welsazo.android.framework.network;

/**
 * 异步执行网络请求
 */
public class RequestExecutor {

	/**
	 * Runs the job on a worker thread of its own.
	 */
	public static void doAsync(Runnable job) {
		new Thread(job).start();
	}
}
