/*
 * Lists the word books available online that can be downloaded, starts downloads and shows their
 * progress in the list. The online list is fetched asynchronously into mOriObjects. It is then
 * filtered into mObjects, dropping books already stored locally unless isShowAllItem is set, and
 * sorted by title. MyAdapter renders mObjects. Download broadcasts are received only between
 * onResume and onPause; DownloadReceiver turns them into handler messages, and onHandleMessage
 * either redraws just the downloading row or refreshes the whole list. Row icons are cached on
 * disk and fetched in the background on a miss, with a list refresh once each fetch succeeds.
 */
package com.welsazo.android.learnenglishcenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.welsazo.android.framework.R;
import com.welsazo.android.framework.activity.BaseActivity;
import com.welsazo.android.framework.encryption.md5.MD5Util;
import com.welsazo.android.framework.json.JsonUtils;
import com.welsazo.android.framework.log.LogDebugger;
import com.welsazo.android.framework.network.HttpConnecter;
import com.welsazo.android.framework.network.Request;
import com.welsazo.android.framework.network.RequestExecutor;
import com.welsazo.android.framework.util.ToastUtil;
import com.welsazo.android.learnenglishcenter.env.Config;
import com.welsazo.android.learnenglishcenter.env.RequestUrls;
import com.welsazo.android.learnenglishcenter.model.OnlineBook;
import com.welsazo.android.learnenglishcenter.util.DownloadHelper;
import com.welsazo.android.learnenglishcenter.util.LocalBookUtil;
import com.baidu.mobstat.StatService;

import java.io.File;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DownloadActivity extends BaseActivity {

	/**
	 * 消息说明：1000：更新列表
	 */
	private static final int DOWN_REFRESH = 1001;
	private static final int DOWN_REFRESH_FINISH = 1002;
	private static final int DOWN_REFRESH_START = 1003;
	private static final int MSG_REFRESH = 1000;
	/**
	 * SHOW_PROGRESS and REMOVE_PROGRESS toggle the centered spinner added in onCreate.
	 */
	private static final int SHOW_PROGRESS = 1;
	private static final int REMOVE_PROGRESS = 2;

	/**
	 * Static, so it is shared by every instance of this activity. It holds -1 after an error, 0
	 * after a success, and otherwise the latest "percentage" extra of a progress broadcast.
	 */
	private static int downloadingStoryPercentage = -1;
	private MyAdapter mAdapter;
	private LayoutInflater mLayoutInflater;
	private AdapterView<?> mAdapterView;
	/**
	 * mObjects is the filtered, sorted view of mOriObjects that the adapter shows. It is cleared
	 * and refilled in place, while mOriObjects is replaced on each successful request.
	 */
	private List<OnlineBook> mObjects = new ArrayList<OnlineBook>(1);
	private List<OnlineBook> mOriObjects = new ArrayList<OnlineBook>(1);

	/**
	 * Id of the book being downloaded, taken from the latest broadcast or, when still null, from
	 * the head of the DownloadHelper queue.
	 */
	private String downloadingStoryId = null;
	/**
	 * Cached position of downloadingStoryId in mObjects; -1 means it must be looked up again.
	 */
	private int downloadingIndex = -1;
	private DownloadReceiver receiver = new DownloadReceiver();

	private boolean isShowAllItem = false;// 是否显示全部的
	private ProgressBar mProgressBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 显示内容
		setContentView(R.layout.storydownload);

		// 初始化导航栏
		super.initNavigator();

		// The spinner overlays the content, centered, and stays hidden until a SHOW_PROGRESS
		// message.
		mProgressBar = new ProgressBar(this);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.CENTER;
		addContentView(mProgressBar, layoutParams);
		mProgressBar.setVisibility(View.INVISIBLE);

		// 主标题栏目
		if (mTitle != null) {
			mTitle.setText("单词书下载");
			mTitle.setVisibility(View.VISIBLE);
		}

		mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mAdapterView = (ListView) findViewById(R.id.listview);
		mAdapterView.setOnItemClickListener(new MyItemClickListener());
		mAdapter = new MyAdapter();
		((AbsListView) mAdapterView).setAdapter(mAdapter);

		// start request online story
		doRequestStoryOnline();

	}

	/**
	 * Broadcasts sent while the activity is paused are missed, so updateDownloadingStoryId
	 * recovers the current book from the download queue.
	 */
	protected void onResume() {
		super.onResume();

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.welsazo.android.learnenglishword.DOWNLOAD_START");
		filter.addAction("com.welsazo.android.learnenglishword.DOWNLOAD_SUCCESS");
		filter.addAction("com.welsazo.android.learnenglishword.DOWNLOAD_ERROR");
		filter.addAction("com.welsazo.android.learnenglishword.DOWNLOAD_PERCENTAGE");
		registerReceiver(receiver, filter);

		// 百度统计
		StatService.onResume(this);

		updateDownloadingStoryId();

	}

	public void updateDownloadingStoryId() {
		// An id already set by a broadcast is kept; the queue is only consulted when no id is
		// known.
		if (downloadingStoryId == null && DownloadHelper.getFirstStory() != null) {
			downloadingStoryId = DownloadHelper.getFirstStory().getId();
		}
	}

	protected void onPause() {
		super.onPause();
		unregisterReceiver(receiver);

		// 百度统计
		StatService.onPause(this);
	}

	/**
	 * Online request story
	 */
	private void doRequestStoryOnline() {
		// Both request callbacks send REMOVE_PROGRESS, so the spinner is hidden on success and on
		// failure alike.
		sendMessage(SHOW_PROGRESS);
		Request request = new Request(RequestUrls.getOnlineBookList()) {
			@Override
			protected void onSuccess(Map<?, ?> result) {
				// The "data" entry of the response is bound to OnlineBook objects. Filtering runs
				// before MSG_REFRESH so the adapter sees the new rows.
				mOriObjects = JsonUtils.bindDataList(
						result.get("data"), OnlineBook.class);
				doFilterDownloadedStory();

				sendMessage(REMOVE_PROGRESS);
				sendMessage(MSG_REFRESH);
			}

			@Override
			protected void onFailure(Map<?, ?> result) {
				sendMessage(REMOVE_PROGRESS);
				ToastUtil.showMessage(DownloadActivity.this,
						"网络请求失败了。请检查您的网络连接，或者稍后再试。", Toast.LENGTH_LONG);
			}

		};

		RequestExecutor.doAsync(request);
	}

	/**
	 * 过滤已经下载的单词书
	 */
	private void doFilterDownloadedStory() {
		// Example: online books A, B, C with B stored locally and isShowAllItem false give
		// mObjects A, C, which are then sorted by title.
		mObjects.clear();
		if (!isShowAllItem) {
			for (OnlineBook story : mOriObjects) {
				if (LocalBookUtil.getStoryById(story.getId()) == null) {
					mObjects.add(story);
				}
			}
		} else {
			for (OnlineBook story : mOriObjects) {
				mObjects.add(story);
			}
		}
		Collections.sort(mObjects, new PinyinSimpleComparator());
	}

	private Bitmap getBitmap(String uri) {
		// 如果uri为null或空白，则不下载
		if (uri == null || uri.trim().length() == 0) {
			return null;
		}

		Bitmap bitmap = null;
		// The cache file name is the MD5 of the uri, so the same uri always maps to the same file.
		File file = new File(Config.FILE_LOCAL_CACHE, MD5Util.md5(uri));
		if (!file.exists() || !file.isFile()) {
			// On a cache miss this returns null at once. The icon appears after DownloadIcon saves
			// the file and posts MSG_REFRESH, which makes getView call this again.
			RequestExecutor.doAsync(new DownloadIcon(file, uri));
		} else {
			try {
				bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
			} catch (OutOfMemoryError ex) {
				// An OutOfMemoryError while decoding is logged and leaves bitmap null, which leads
				// to the garbage-collection request and 300 ms wait below.
				LogDebugger.exception(ex.getMessage());
			}
			if (bitmap == null) {
				System.gc();
				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
				}
			}
		}
		return bitmap;
	}

	/**
	 * 将对象下载下来
	 *
	 * @param story
	 */
	private void doDownloadStory(OnlineBook story) {
		// The story must be queued before the service starts, because isInList and
		// updateDownloadingStoryId read this queue.
		DownloadHelper.addStory(story);
		DownloadService.actionStart(this, story);
	}

	@Override
	protected void onHandleMessage(Message msg) {
		if (msg.what == MSG_REFRESH) {
			mAdapter.notifyDataSetChanged();
		} else if (msg.what == DOWN_REFRESH_START) {
			// A started download may be a different book, so the cached index is dropped and
			// looked up from the id the START broadcast stored.
			this.downloadingIndex = -1;// 开始下载，应该是新的一个，所以不需要
			updateDownloadingStoryId();
			if (downloadingStoryId != null) {
				downloadingIndex = mAdapter.getIndexById(downloadingStoryId);
			}
		} else if (msg.what == DOWN_REFRESH) {

			// 如果没有下载，且downloadingStoryId不为null，则设置一下
			updateDownloadingStoryId();

			// The index is searched only when it is not cached yet.
			if (downloadingIndex == -1 && downloadingStoryId != null) {
				downloadingIndex = mAdapter.getIndexById(downloadingStoryId);
			}

			// 下载单个对象的百分比，只刷新可见的那一行，不刷新全表
			if (downloadingIndex != -1) {
				// getChildAt counts from the first visible row. For example, downloadingIndex 7
				// with first visible position 5 gives child 2. A row above the screen is skipped
				// by the check, and one below it gives null from getChildAt.
				int firstPos = mAdapterView.getFirstVisiblePosition();
				if (downloadingIndex >= firstPos) {
					View view = mAdapterView.getChildAt(downloadingIndex
							- firstPos);
					if (view != null) {
						TextView percentage = (TextView) view.findViewById(R.id.down_percentage);
						ProgressBar bar = (ProgressBar) view.findViewById(R.id.progress);
						percentage.setText(downloadingStoryPercentage + "%"+ " 已下载");
						bar.setProgress(downloadingStoryPercentage);
						percentage.invalidate();
						bar.invalidate();
					}
				}
			}

		} else if (msg.what == DOWN_REFRESH_FINISH) {
			// The list is refiltered and fully refreshed so the finished book leaves the list when
			// isShowAllItem is false.
			downloadingIndex = -1;
			ToastUtil.showMessage(this, "下载完成，已放入\"我的单词书\"中。");
			doFilterDownloadedStory();
			mAdapter.notifyDataSetChanged();
		} else if (msg.what == SHOW_PROGRESS) {
			mProgressBar.setVisibility(View.VISIBLE);

		} else if (msg.what == REMOVE_PROGRESS) {
			// Discards a queued SHOW_PROGRESS that has not run yet, so the spinner cannot reappear
			// after being hidden.
			removeMessages(SHOW_PROGRESS);
			mProgressBar.setVisibility(View.INVISIBLE);
		}
	}

	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mObjects == null ? 0 : mObjects.size();
		}

		@Override
		public Object getItem(int position) {
			if (mObjects.size() > position) {
				return mObjects.get(position);
			} else {
				return null;
			}
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Returns null for positions past getCount. Each row takes one of three states: stored
		 * locally, in the download queue, or neither.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = null;
			if (position < this.getCount()) {
				final ViewHolder holder;
				if (convertView == null) {
					convertView = mLayoutInflater.inflate(R.layout.list_storydownload, null, false);
					holder = new ViewHolder();
					holder.icon = (ImageView) convertView.findViewById(R.id.story_icon);
					holder.name = (TextView) convertView.findViewById(R.id.story_name);
					holder.size = (TextView) convertView.findViewById(R.id.story_size);
					holder.down = (ImageView) convertView.findViewById(R.id.story_download);
					holder.percentage = (TextView) convertView.findViewById(R.id.down_percentage);
					holder.bar = (ProgressBar) convertView.findViewById(R.id.progress);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}

				final OnlineBook story = mObjects.get(position);
				// The icon is null until its cache file exists.
				holder.icon.setImageBitmap(getBitmap(story.getIcon()));

				holder.size.setText("大小：" + story.getExt1());
				holder.name.setText(story.getTitle());
				if (LocalBookUtil.getStoryById(story.getId()) != null) {
					holder.down.setVisibility(View.INVISIBLE);
					holder.percentage.setVisibility(View.INVISIBLE);
					holder.bar.setVisibility(View.INVISIBLE);
				} else if (DownloadHelper.isInList(story.getId())) {
					holder.down.setVisibility(View.INVISIBLE);
					if (story.getId().equals(downloadingStoryId)) {
						holder.percentage.setText(downloadingStoryPercentage + "%"
								+ " 已下载");
						holder.bar.setProgress(downloadingStoryPercentage);
					} else {
						holder.percentage.setText("0% 已下载");
						holder.bar.setProgress(0);
					}
					holder.percentage.setVisibility(View.VISIBLE);
					holder.bar.setVisibility(View.VISIBLE);
				} else {
					holder.percentage.setVisibility(View.INVISIBLE);
					holder.bar.setVisibility(View.INVISIBLE);
					holder.down.setVisibility(View.VISIBLE);
					// The listener captures this row's story and holder, and switches the row to
					// 0% progress at once, without waiting for a broadcast.
					holder.down.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							doDownloadStory(story);
							holder.down.setVisibility(View.INVISIBLE);
							holder.percentage.setText("0% 已下载");
							holder.percentage.setVisibility(View.VISIBLE);
							holder.bar.setProgress(0);
							holder.bar.setVisibility(View.VISIBLE);
						}
					});
				}
				view = convertView;
			}
			return view;
		}

		/**
		 * 根据id获取索引
		 *
		 * @param id
		 * @return
		 */
		public int getIndexById(String id) {
			if (mObjects != null) {
				int size = mObjects.size();
				for (int i = 0; i < size; i++) {
					OnlineBook story = mObjects.get(i);
					if (id.equals(story.getId())) {
						return i;
					}
				}
				return -1;
			}
			return -1;
		}
	}

	private class ViewHolder {
		ImageView icon, down;
		TextView name, size, percentage;
		ProgressBar bar;
	}

	/**
	 * 对菜单进行排序，按拼音
	 *
	 */
	private class PinyinSimpleComparator implements Comparator<OnlineBook> {
		@Override
		public int compare(OnlineBook object1, OnlineBook object2) {
			// Titles are compared with the collation rules of the Chinese locale.
			Collator collator = Collator.getInstance(Locale.CHINESE);
			String title1 = object1.getTitle();
			String title2 = object2.getTitle();
			return collator.compare(title1, title2);
		}
	}

	private class MyItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
		}
	}

	public class DownloadReceiver extends BroadcastReceiver {

		/**
		 * Each action first stores the "id" extra as downloadingStoryId, then posts a message so
		 * the view work runs in onHandleMessage. On success the local book store is refreshed and
		 * mObjects refiltered before DOWN_REFRESH_FINISH. An error sets the percentage to -1 and
		 * refreshes the whole list.
		 */
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.welsazo.android.learnenglishword.DOWNLOAD_START")) {
				DownloadActivity.this.downloadingStoryId = intent
						.getStringExtra("id");
				sendMessage(DOWN_REFRESH_START);
			} else if (intent.getAction().equals("com.welsazo.android.learnenglishword.DOWNLOAD_SUCCESS")) {
				DownloadActivity.this.downloadingStoryId = intent
						.getStringExtra("id");
				downloadingStoryPercentage = 0;
				// 更新本地信息
				LocalBookUtil.updateLocalBooks();
				doFilterDownloadedStory();
				sendMessage(DOWN_REFRESH_FINISH);
			} else if (intent.getAction().equals("com.welsazo.android.learnenglishword.DOWNLOAD_ERROR")) {
				DownloadActivity.this.downloadingStoryId = intent
						.getStringExtra("id");
				downloadingStoryPercentage = -1;
				ToastUtil.showMessage(DownloadActivity.this, "下载出错了，请稍后再试。");
				sendMessage(MSG_REFRESH);
			} else if (intent.getAction().equals("com.welsazo.android.learnenglishword.DOWNLOAD_PERCENTAGE")) {
				DownloadActivity.this.downloadingStoryId = intent
						.getStringExtra("id");
				// A missing "percentage" extra reads as 0.
				downloadingStoryPercentage = intent.getIntExtra("percentage", 0);
				sendMessage(DOWN_REFRESH);
			}
		}
	};

	/**
	 * 下载图标
	 */
	public class DownloadIcon implements Runnable {
		private File file;
		private String uri;

		public DownloadIcon(File file, String uri) {
			this.file = file;
			this.uri = uri;
		}

		/**
		 * MSG_REFRESH is sent only when the download reports success, so getView finds the cached
		 * file on its next pass. Exceptions are printed and trigger no refresh.
		 */
		public void run() {
			try {
				if (HttpConnecter.download(file, uri)) {
					sendMessage(MSG_REFRESH);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

}
