package com.welsazo.android.learnenglishcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.welsazo.android.framework.R;
import com.welsazo.android.framework.json.JsonUtils;
import com.welsazo.android.learnenglishcenter.env.RequestUrls;
import com.welsazo.android.learnenglishcenter.model.OnlineBook;
import com.welsazo.android.learnenglishcenter.util.DownloadHelper;
import com.welsazo.android.learnenglishcenter.util.LocalBookUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Online word books from the stand-in book server in stubs/: the list, DownloadService and the shelf.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

	@Before
	public void setUp() {
		Books.clear();
	}

	private static String title(ListView list, int position) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.story_name))
				.getText().toString();
	}

	/** Starts the service that was asked for, as Android would. */
	private static void startService(Intent intent) {
		Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1);
	}

	@Test
	public void aDownloadedBookLeavesTheListForTheShelf() throws Exception {
		ActivityController<StoryShelfActivity> shelf = Robolectric.buildActivity(StoryShelfActivity.class).setup();
		shelf.get().findViewById(R.id.func).performClick();
		DownloadActivity activity = Robolectric.buildActivity(DownloadActivity.class,
				shadowOf(shelf.get()).getNextStartedActivity()).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.listview);
		Books.waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("动物", title(list, 0));
		assertEquals("水果", title(list, 1));

		list.getAdapter().getView(0, null, list).findViewById(R.id.story_download).performClick();
		startService(shadowOf(activity).getNextStartedService());
		Books.waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("水果", title(list, 0));
		assertEquals("下载完成，已放入\"我的单词书\"中。", ShadowToast.getTextOfLatestToast());
		assertEquals(3, LocalBookUtil.getStoryById("b02").getPicPath().size());

		shelf.pause().resume();
		assertEquals(1, ((GridView) shelf.get().findViewById(R.id.gridview)).getAdapter().getCount());
	}

	@Test
	public void anUnreachableListShowsTheFailureToast() throws Exception {
		String server = System.getProperty("learnenglish.server");
		System.setProperty("learnenglish.server", "http://localhost:1");
		try {
			Robolectric.buildActivity(DownloadActivity.class).setup();
			Books.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		} finally {
			System.setProperty("learnenglish.server", server);
		}
		assertEquals("网络请求失败了。请检查您的网络连接，或者稍后再试。", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aFailedZipIsReportedAndTheQueueGoesOn() throws Exception {
		List<Map<String, String>> data = new ArrayList<Map<String, String>>();
		for (String id : new String[] {"b09", "b01"}) {
			Map<String, String> book = new HashMap<String, String>();
			book.put("id", id);
			book.put("title", id);
			book.put("zipfile", RequestUrls.getOnlineBookList() + "/" + id + ".zip");
			data.add(book);
		}
		Application app = RuntimeEnvironment.getApplication();
		for (OnlineBook book : JsonUtils.bindDataList(data, OnlineBook.class)) {
			DownloadHelper.addStory(book);
			DownloadService.actionStart(app, book);
		}
		startService(shadowOf(app).getNextStartedService());
		Books.waitFor(() -> shadowOf(app).getBroadcastIntents().size() == 4);

		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		assertEquals(DownloadService.BROADCASE_DOWNLOAD_ERROR, sent.get(1).getAction());
		assertEquals("b09", sent.get(1).getStringExtra("id"));
		assertEquals(DownloadService.BROADCASE_DOWNLOAD_SUCCESS, sent.get(3).getAction());
		assertNotNull(LocalBookUtil.getStoryById("b01"));
		assertEquals(0, DownloadHelper.getCount());
	}
}
