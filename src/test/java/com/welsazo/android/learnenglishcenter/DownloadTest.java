/*
 * Drives the download path under Robolectric, from the online list screen through DownloadService
 * to the shelf. DownloadActivity fetches the list from the server named by the learnenglish.server
 * property, and a row's download button asks for DownloadService. The service then downloads,
 * reports through broadcasts and a toast, and the shelf picks up the new book on resume. The tests
 * start the requested service themselves, because Robolectric only records startService calls.
 * They poll with Books.waitFor because the work runs on worker threads.
 */
package com.welsazo.android.learnenglishcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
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

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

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
		// Each test starts with empty book, cache and temp folders, so books left by earlier tests
		// cannot appear on the shelf or hide list rows.
		Books.clear();
	}

	/**
	 * Builds a fresh row view for the position and reads its title, independent of what the
	 * ListView has laid out.
	 */
	private static String title(ListView list, int position) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.story_name))
				.getText().toString();
	}

	/** Starts the service that was asked for, as Android would. */
	private static void startService(Intent intent) {
		// create, then startCommand with flags 0 and start id 1, delivers the recorded intent the
		// way the system would.
		Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1);
	}

	@Test
	public void aDownloadedBookLeavesTheListForTheShelf() throws Exception {
		ActivityController<StoryShelfActivity> shelf = Robolectric.buildActivity(StoryShelfActivity.class).setup();
		// The header's func button starts DownloadActivity. Its recorded intent is taken from the
		// shelf and built into a live activity.
		shelf.get().findViewById(R.id.func).performClick();
		DownloadActivity activity = Robolectric.buildActivity(DownloadActivity.class,
				shadowOf(shelf.get()).getNextStartedActivity()).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.listview);
		// The list loads on a worker thread, so the test waits for the two rows the server offers.
		Books.waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("动物", title(list, 0));
		assertEquals("水果", title(list, 1));

		// Clicking the first row's button, the 动物 book that the assertions below identify as b02,
		// only requests the service. The next line runs it.
		list.getAdapter().getView(0, null, list).findViewById(R.id.story_download).performClick();
		startService(shadowOf(activity).getNextStartedService());
		// Once finished, the downloaded book leaves the online list, so one row is left.
		Books.waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("水果", title(list, 0));
		assertEquals("下载完成，已放入\"我的单词书\"中。", ShadowToast.getTextOfLatestToast());
		// The downloaded book is now registered locally with three pictures.
		assertEquals(3, LocalBookUtil.getStoryById("b02").getPicPath().size());

		// Pausing and resuming reruns the shelf's onResume scan, which now finds the one
		// downloaded book.
		shelf.pause().resume();
		assertEquals(1, ((GridView) shelf.get().findViewById(R.id.gridview)).getAdapter().getCount());
	}

	@Test
	public void anUnreachableListShowsTheFailureToast() throws Exception {
		// The property is saved here and restored in finally, so later tests reach the configured
		// server again.
		String server = System.getProperty("learnenglish.server");
		// Nothing is expected to listen on port 1 locally, so the list request fails to connect.
		System.setProperty("learnenglish.server", "http://localhost:1");
		try {
			Robolectric.buildActivity(DownloadActivity.class).setup();
			Books.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		} finally {
			System.setProperty("learnenglish.server", server);
		}
		assertEquals("网络请求失败了。请检查您的网络连接，或者稍后再试。", ShadowToast.getTextOfLatestToast());
	}

	/** Queues the books, their zips at the address, and starts the service as the list screen does. */
	private static Application download(String zips, String... ids) throws Exception {
		// Each map mimics one row of the list JSON. The id doubles as the title, and the zip
		// address is base/id.zip, for example base/b01.zip.
		List<Map<String, String>> data = new ArrayList<Map<String, String>>();
		for (String id : ids) {
			Map<String, String> book = new HashMap<String, String>();
			book.put("id", id);
			book.put("title", id);
			book.put("zipfile", zips + "/" + id + ".zip");
			data.add(book);
		}
		Application app = RuntimeEnvironment.getApplication();
		// Binding through JsonUtils yields the same kind of OnlineBook objects the list screen
		// gets from a parsed response.
		for (OnlineBook book : JsonUtils.bindDataList(data, OnlineBook.class)) {
			DownloadHelper.addStory(book);
			DownloadService.actionStart(app, book);
		}
		// A start is requested for every book, but only the next recorded one is run here. Books
		// after the first are reached only if the running service keeps taking from the
		// DownloadHelper queue.
		startService(shadowOf(app).getNextStartedService());
		return app;
	}

	@Test
	public void aFailedZipIsReportedAndTheQueueGoesOn() throws Exception {
		// b09 is the book whose download fails, as the error broadcast below shows, and b01
		// follows it in the queue.
		Application app = download(RequestUrls.getOnlineBookList(), "b09", "b01");
		// Four broadcasts are awaited. The checks below pin the second as b09's error and the
		// fourth as b01's success, and leave the first and third unchecked.
		Books.waitFor(() -> shadowOf(app).getBroadcastIntents().size() == 4);

		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		assertEquals(DownloadService.BROADCASE_DOWNLOAD_ERROR, sent.get(1).getAction());
		assertEquals("b09", sent.get(1).getStringExtra("id"));
		assertEquals(DownloadService.BROADCASE_DOWNLOAD_SUCCESS, sent.get(3).getAction());
		assertNotNull(LocalBookUtil.getStoryById("b01"));
		// The queue ends empty, so the failed book did not stay queued.
		assertEquals(0, DownloadHelper.getCount());
	}

	@Test
	public void theProgressFollowsTheBytesThatArrived() throws Exception {
		final byte[] zip;
		// The b01.zip from the configured server is read once, so the slow server below can replay
		// its exact bytes.
		try (InputStream in = new URL(RequestUrls.getOnlineBookList() + "/b01.zip").openStream()) {
			zip = in.readAllBytes();
		}
		final CountDownLatch rest = new CountDownLatch(1);
		// Port 0 lets the system pick a free port on the loopback address. A backlog of one is
		// enough for the single download.
		final ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		// a slow network: the first half of the zip in small pieces, the rest when the test says
		new Thread(() -> {
			try (Socket socket = server.accept()) {
				Books.requestLine(socket);
				OutputStream out = socket.getOutputStream();
				// The head announces the full length before any body is sent, so the amount
				// received can be measured against it while only half has arrived.
				out.write(Books.head(200, zip.length));
				// Sends the first half in 20-byte pieces, 10 ms apart. With a 1000-byte zip that
				// is 500 bytes in 25 pieces. When half is not a multiple of 20, Math.min shortens
				// the last piece, for example to 10 bytes when half is 510.
				for (int i = 0; i < zip.length / 2; i += 20) {
					out.write(zip, i, Math.min(20, zip.length / 2 - i));
					out.flush();
					Thread.sleep(10);
				}
				// Holds the second half back until the test has taken its snapshot.
				rest.await();
				out.write(zip, zip.length / 2, zip.length - zip.length / 2);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}).start();
		// The zip address points at the slow server instead of the configured one.
		Application app = download("http://127.0.0.1:" + server.getLocalPort(), "b01");
		List<Intent> halfway;
		try {
			// The first broadcast is skipped by the checks below, so two is the least count that
			// includes a progress report.
			Books.waitFor(() -> shadowOf(app).getBroadcastIntents().size() >= 2);
			// Copied, so broadcasts that arrive after the release cannot change what is checked.
			halfway = new ArrayList<Intent>(shadowOf(app).getBroadcastIntents());
		} finally {
			// Released in finally, so the server thread is not left waiting if the wait above
			// times out.
			rest.countDown();
		}
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// Waiting for the success broadcast lets the download finish before the server socket is
		// closed.
		Books.waitFor(() -> DownloadService.BROADCASE_DOWNLOAD_SUCCESS.equals(sent.get(sent.size() - 1).getAction()));
		server.close();
		// Every progress report seen before the release must be at most 50 percent. A missing
		// extra reads as 100, which fails the check.
		for (Intent progress : halfway.subList(1, halfway.size())) {
			assertEquals(DownloadService.BROADCASE_DOWNLOAD_PERCENTAGE, progress.getAction());
			assertTrue(progress.getIntExtra("percentage", 100) <= 50);
		}
	}
}
