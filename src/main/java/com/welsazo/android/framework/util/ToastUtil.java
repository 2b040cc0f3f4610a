/*
 * Shows a toast from any thread by posting the call to the main looper. The two-argument form uses
 * the short duration.
 */
package com.welsazo.android.framework.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 提示信息工具类，可在任意线程调用
 */
public class ToastUtil {

	public static void showMessage(Context context, String msg) {
		showMessage(context, msg, Toast.LENGTH_SHORT);
	}

	public static void showMessage(final Context context, final String msg, final int duration) {
		// The toast appears only once the posted task runs on the main thread, so it need not be
		// visible when showMessage returns.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, msg, duration).show();
			}
		});
	}
}
