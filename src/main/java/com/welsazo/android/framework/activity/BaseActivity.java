/*
 * Gives every screen a navigation bar and a main-thread message hook. Subclasses call
 * initNavigator only after setContentView, since it looks up the title and back views by id in the
 * laid-out content. They then post work back to the UI with sendMessage from any thread and react
 * to it in onHandleMessage.
 */
package com.welsazo.android.framework.activity;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.welsazo.android.framework.R;

/**
 * 所有界面的基类：导航栏和主线程消息
 */
public class BaseActivity extends Activity {

	/**
	 * Set by initNavigator; it stays null if initNavigator is never called or the layout has no
	 * view with id title.
	 */
	protected TextView mTitle;

	/**
	 * Bound to the main looper, so sendMessage may be called from worker threads and
	 * onHandleMessage always runs on the main thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			onHandleMessage(msg);
		}
	};

	/**
	 * 初始化导航栏
	 */
	protected void initNavigator() {
		mTitle = (TextView) findViewById(R.id.title);
		View back = findViewById(R.id.back);
		// A layout without a back view simply gets no back handling, and the title is still looked
		// up.
		if (back != null) {
			back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
	}

	protected void onHandleMessage(Message msg) {
	}

	protected final void sendMessage(int what) {
		mHandler.sendMessage(mHandler.obtainMessage(what));
	}

	protected final void sendMessage(int what, Object obj) {
		mHandler.sendMessage(mHandler.obtainMessage(what, obj));
	}

	protected final void removeMessages(int what) {
		mHandler.removeMessages(what);
	}
}
