/*
 * Exercises the utility classes under Robolectric's shadows. It covers four helpers: TTSSpeech,
 * which shares one TextToSpeech engine across init, reuse, forced re-init and shutdown; AppUtil's
 * installed-package check and asset APK install; AssetFileUtil's copy of an assets folder; and
 * PreferenceUtil's one-hour ad-click gate. The speech test depends on call order, because each
 * init result arrives through the callback only after onInit fires. The file tests read back what
 * the helpers wrote under the Config paths.
 */
package com.welsazo.android.learnenglishcenter.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;

import com.welsazo.android.learnenglishcenter.env.Config;
import com.welsazo.android.learnenglishcenter.tts.TTSSpeech;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowTextToSpeech;

/**
 * The helper calls: text to speech, the installed-app check, asset copies and preferences.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

	/**
	 * This application context is shared by every test in the class.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void speechTellsWhetherTheLanguageIsUsableAndSpeaks() {
		// Collects init results in order, so the final list shows each callback that fired.
		final List<Boolean> results = new ArrayList<Boolean>();
		TTSSpeech.SpeechInitCB cb = new TTSSpeech.SpeechInitCB() {
			@Override
			public void callback(boolean success) {
				results.add(success);
			}
		};
		// Only US English is registered as available, which is why the later Japanese init reports
		// false.
		ShadowTextToSpeech.addLanguageAvailability(Locale.US);
		TTSSpeech.initSpeechIfNotInit(context, Locale.US, cb);
		TextToSpeech first = ShadowTextToSpeech.getLastTextToSpeechInstance();
		// The test fires onInit by hand with SUCCESS to complete the first init.
		shadowOf(first).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		// A second non-forced init must reuse the engine: the last created instance is still the
		// first one.
		TTSSpeech.initSpeechIfNotInit(context, Locale.US, cb);
		assertEquals(first, ShadowTextToSpeech.getLastTextToSpeechInstance());
		TTSSpeech.speek("apple");
		assertEquals("apple", shadowOf(first).getLastSpokenText());

		// Forcing a new locale shuts the current engine down and creates another.
		TTSSpeech.initSpeechByForce(context, Locale.JAPANESE, cb);
		assertTrue(shadowOf(first).isShutdown());
		shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		// Only two results arrive, true from the US init and false from the Japanese one, so the
		// reused init produced no callback.
		assertEquals(List.of(true, false), results);
		TTSSpeech.shutdown();
		assertTrue(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).isShutdown());
	}

	@Test
	public void checksInstalledAppsAndInstallsAnAssetApk() throws Exception {
		AppUtil appUtil = new AppUtil();
		PackageInfo info = new PackageInfo();
		info.packageName = "com.example.reader";
		// Registers a fake installed package so the check can find it.
		shadowOf(context.getPackageManager()).installPackage(info);
		assertTrue(appUtil.checkApkExist(context, "com.example.reader"));
		assertFalse(appUtil.checkApkExist(context, "com.example.missing"));

		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Should copy the helper.apk asset into FILE_LOCAL_TEMP, then start an install for result
		// with request code 7.
		appUtil.installAssetApk(activity, "helper.apk", 7);
		File copy = new File(Config.FILE_LOCAL_TEMP, "helper.apk");
		// Matching the asset's opening text shows that the copy came from the test asset.
		assertTrue(new String(Files.readAllBytes(copy.toPath())).startsWith("not a real package"));
		ShadowActivity.IntentForResult install = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(7, install.requestCode);
		assertEquals(Intent.ACTION_VIEW, install.intent.getAction());
		assertEquals(Uri.fromFile(copy), install.intent.getData());
		assertEquals("application/vnd.android.package-archive", install.intent.getType());
	}

	@Test
	public void copiesAnAssetsFolderToTheSdCard() throws Exception {
		new AssetFileUtil().copyDir(context, "words");
		// Each file in the assets folder should land under the same relative path beneath
		// FILE_SDCARD.
		assertEquals("hello\n", new String(Files.readAllBytes(new File(Config.FILE_SDCARD, "words/hello.txt").toPath())));
	}

	@Test
	public void theAdShowsAgainOnlyAnHourAfterAClick() throws Exception {
		// With no stored click time, the ad is allowed to show.
		assertTrue(PreferenceUtil.checkAdClickByLastTime(context));
		PreferenceUtil.updateAdClickTime(context);
		// Waits so the check runs at a later millisecond than the stored click.
		Thread.sleep(2);
		assertFalse(PreferenceUtil.checkAdClickByLastTime(context));
		// A click stored 3601 seconds ago, one second past an hour, should open the gate again.
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putLong("adclicktime", System.currentTimeMillis() - 3601 * 1000).commit();
		assertTrue(PreferenceUtil.checkAdClickByLastTime(context));
	}
}
