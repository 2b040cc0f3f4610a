/*
 * Checks the speech button on the learning screen. A tap plays the word's audio from a cache file
 * named by the MD5 of the word, and fetches it over HTTP first when that file is missing. A failed
 * fetch shows a dialog, hides the spinner and caches nothing. Server names are redirected by
 * rewriting the hosts file the JDK resolves from, which is restored after each test. Some tests
 * bind a loopback address on port 80 and answer the requests by hand.
 */
package com.welsazo.android.learnenglishcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welsazo.android.framework.R;
import com.welsazo.android.framework.encryption.md5.MD5Util;
import com.welsazo.android.learnenglishcenter.env.Config;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * Hearing a word on the learning screen, from the cache or the stand-in servers in stubs/.
 */
@RunWith(RobolectricTestRunner.class)
public class SpeakTest {

	/**
	 * With jdk.net.hosts.file set, the JDK resolves host names from this file instead of the
	 * system resolver, so editing it redirects the app's requests.
	 */
	private static final Path HOSTS = Paths.get(System.getProperty("jdk.net.hosts.file"));

	private LearnEnglishActivity activity;
	/**
	 * The hosts file's original bytes, read before each test and written back after it.
	 */
	private byte[] hosts;

	@Before
	public void setUp() throws Exception {
		Books.clear();
		// Every media source reports a 1000 ms duration and no preparation delay, so players can
		// be prepared and started under Robolectric.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		hosts = Files.readAllBytes(HOSTS);
	}

	@After
	public void tearDown() throws Exception {
		Files.write(HOSTS, hosts);
	}

	/** Sends the server names in stubs/hosts to the address instead. */
	private void pointServersAt(String address) throws IOException {
		Files.write(HOSTS, new String(hosts).replace("127.0.0.1 localhost ", "127.0.0.1 localhost\n" + address + " ").getBytes());
	}

	/** Sends the server names to the address and listens there on port 80. */
	private ServerSocket serversAt(String address) throws IOException {
		pointServersAt(address);
		// Binds port 80 on the address with a backlog of one. The 20-second timeout makes accept
		// fail instead of hanging if the app never connects.
		ServerSocket server = new ServerSocket(80, 1, InetAddress.getByName(address));
		server.setSoTimeout(20000);
		return server;
	}

	/** Opens a one-picture book on the word and taps the speech button. */
	private void speak(String word) throws Exception {
		// The book has a single picture, so the word on screen is the one given.
		Books.make("b1", "书", new String[] {word}, null);
		activity = Robolectric.buildActivity(LearnEnglishActivity.class, new Intent().putExtra("id", "b1"))
				.setup().get();
		activity.findViewById(R.id.speech).performClick();
	}

	private MediaPlayer player() {
		// Reads the activity's private mPlayer field, which stays null until playback has been set
		// up.
		return ReflectionHelpers.getField(activity, "mPlayer");
	}

	/** Waits until the word's spoken audio is in the cache and handed to the player. */
	private void assertPlaysFetchedAudio(String word) throws Exception {
		// The cache file is named by the MD5 of the word as given. For ice cream, that is the hash
		// of the phrase including its space.
		File sound = new File(Config.FILE_LOCAL_CACHE, MD5Util.md5(word));
		Books.waitFor(() -> player() != null);
		assertEquals(DataSource.toDataSource(sound.getAbsolutePath()), shadowOf(player()).getDataSource());
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player()).getState());
		// Fetched audio must begin with a RIFF header, so an error page saved in its place fails
		// this check.
		assertTrue(new String(Files.readAllBytes(sound.toPath()), "ISO-8859-1").startsWith("RIFF"));
	}

	@Test
	public void aTapFetchesTheWordsAudioIntoTheCacheAndPlaysIt() throws Exception {
		speak("cat");
		assertPlaysFetchedAudio("cat");
	}

	@Test
	public void aCachedWordPlaysWithNoRequest() throws Exception {
		File sound = new File(Config.FILE_LOCAL_CACHE, MD5Util.md5("dog"));
		sound.getParentFile().mkdirs();
		Files.write(sound.toPath(), "cached".getBytes());
		speak("dog");
		// Checked straight after the tap with no waiting: the cached file plays at once, and its
		// unchanged content shows that no fetch overwrote it.
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player()).getState());
		assertEquals("cached", new String(Files.readAllBytes(sound.toPath())));
	}

	@Test
	public void aPhraseIsFetchedThroughTheTranslateFallback() throws Exception {
		speak("ice cream");
		assertPlaysFetchedAudio("ice cream");
	}

	/** Waits for the failure dialog, then checks the spinner is hidden and nothing was cached. */
	private void assertFailureShown(String word) throws Exception {
		Books.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		ProgressBar spinner = ReflectionHelpers.getField(activity, "mProgressBar");
		// The spinner must end INVISIBLE, not GONE.
		assertEquals(View.INVISIBLE, spinner.getVisibility());
		// A failed fetch leaves no file that a later tap would play as cached audio.
		assertFalse(new File(Config.FILE_LOCAL_CACHE, MD5Util.md5(word)).exists());
	}

	@Test
	public void anUnreachableServerShowsTheDialogAndHidesTheSpinner() throws Exception {
		// nothing listens there
		pointServersAt("127.0.0.2");
		speak("fish");
		assertFailureShown("fish");
	}

	@Test
	public void aFailedLookupShowsTheDialogAndHidesTheSpinner() throws Exception {
		try (ServerSocket server = serversAt("127.0.0.3")) {
			speak("fish");
			try (Socket page = server.accept()) {
				Books.requestLine(page);
				page.getOutputStream().write(Books.head(500, 0));
			}
			assertFailureShown("fish");
		}
	}

	@Test
	public void aPageTurnDuringTheFetchStillFetchesTheTappedWord() throws Exception {
		try (ServerSocket server = serversAt("127.0.0.3")) {
			// Two pictures, so next can move to another word while the first request is still
			// open.
			Books.make("b1", "书", new String[] {"cat", "dog"}, null);
			activity = Robolectric.buildActivity(LearnEnglishActivity.class, new Intent().putExtra("id", "b1"))
					.setup().get();
			// The word on screen at the moment of the tap. The audio request must carry it even
			// after the page has turned.
			String tapped = ((TextView) activity.findViewById(R.id.content)).getText().toString();
			activity.findViewById(R.id.speech).performClick();
			// the page links no audio, so the word is fetched from the translate fallback
			try (Socket page = server.accept()) {
				Books.requestLine(page);
				// The page turns after the first request arrives but before it is answered.
				activity.findViewById(R.id.next).performClick();
				page.getOutputStream().write(Books.head(200, 0));
			}
			try (Socket audio = server.accept()) {
				// The audio request names the tapped word, not the word now on screen. Replying
				// 404 ends the fetch.
				assertEquals("GET /translate_tts?tl=en&q=" + tapped + " HTTP/1.1", Books.requestLine(audio));
				audio.getOutputStream().write(Books.head(404, 0));
			}
		}
	}
}
