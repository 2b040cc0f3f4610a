package com.welsazo.android.learnenglishcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ProgressBar;

import com.welsazo.android.framework.R;
import com.welsazo.android.framework.encryption.md5.MD5Util;
import com.welsazo.android.learnenglishcenter.env.Config;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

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

	private LearnEnglishActivity activity;

	@Before
	public void setUp() throws Exception {
		Books.clear();
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	/** Opens a one-picture book on the word and taps the speech button. */
	private void speak(String word) throws Exception {
		Books.make("b1", "书", new String[] {word}, null);
		activity = Robolectric.buildActivity(LearnEnglishActivity.class, new Intent().putExtra("id", "b1"))
				.setup().get();
		activity.findViewById(R.id.speech).performClick();
	}

	private MediaPlayer player() {
		return ReflectionHelpers.getField(activity, "mPlayer");
	}

	/** Waits until the word's spoken audio is in the cache and handed to the player. */
	private void assertPlaysFetchedAudio(String word) throws Exception {
		File sound = new File(Config.FILE_LOCAL_CACHE, MD5Util.md5(word));
		Books.waitFor(() -> player() != null);
		assertEquals(DataSource.toDataSource(sound.getAbsolutePath()), shadowOf(player()).getDataSource());
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player()).getState());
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
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player()).getState());
		assertEquals("cached", new String(Files.readAllBytes(sound.toPath())));
	}

	@Test
	public void aPhraseIsFetchedThroughTheTranslateFallback() throws Exception {
		speak("ice cream");
		assertPlaysFetchedAudio("ice cream");
	}

	@Test
	public void anUnreachableServerShowsTheDialogAndHidesTheSpinner() throws Exception {
		Path hosts = Paths.get(System.getProperty("jdk.net.hosts.file"));
		byte[] names = Files.readAllBytes(hosts);
		// nothing listens there
		Files.write(hosts, new String(names).replace("127.0.0.1 localhost ", "127.0.0.1 localhost\n127.0.0.2 ").getBytes());
		try {
			speak("fish");
			Books.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		} finally {
			Files.write(hosts, names);
		}
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		ProgressBar spinner = ReflectionHelpers.getField(activity, "mProgressBar");
		assertEquals(View.INVISIBLE, spinner.getVisibility());
		assertFalse(new File(Config.FILE_LOCAL_CACHE, MD5Util.md5("fish")).exists());
	}
}
