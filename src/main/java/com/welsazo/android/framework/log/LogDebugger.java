/*
 * Thin wrappers over android.util.Log. debug uses the caller's tag, while println and exception
 * log at info and error level under the fixed tag LogDebugger.
 */
package com.welsazo.android.framework.log;

import android.util.Log;

/**
 * 调试日志
 */
public class LogDebugger {

	private static final String TAG = "LogDebugger";

	public static void debug(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void println(String msg) {
		Log.i(TAG, msg);
	}

	public static void exception(String msg) {
		// String.valueOf turns a null message into the text null before it reaches Log.e.
		Log.e(TAG, String.valueOf(msg));
	}
}
