/*
 * Checks the learning screen on a three-picture book. Buttons and horizontal swipes both page
 * through the pictures and wrap at the ends. A word with a translation in words.properties is
 * shown together with it. The ad banner stays off later openings once it has been clicked or the
 * user is marked as paid.
 */
package com.welsazo.android.learnenglishcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.welsazo.android.framework.R;
import com.welsazo.android.learnenglishcenter.util.LocalBookUtil;
import com.welsazo.android.learnenglishcenter.util.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The learning screen: paging through a book's pictures and words, and its ad banner.
 */
@RunWith(RobolectricTestRunner.class)
public class LearnEnglishTest {

	@Before
	public void setUp() throws Exception {
		Books.clear();
		// Only cat has a translation, so dog and fish show their English word alone.
		Books.make("b1", "动物", new String[] {"cat", "dog", "fish"}, "cat=猫\n");
	}

	private LearnEnglishActivity open() {
		// Each call builds a new activity for book b1, which is how the ad tests see a fresh
		// opening.
		return Robolectric.buildActivity(LearnEnglishActivity.class, new Intent().putExtra("id", "b1"))
				.setup().get();
	}

	private static String word(LearnEnglishActivity activity) {
		return ((TextView) activity.findViewById(R.id.content)).getText().toString();
	}

	private static void swipe(View view, float fromX, float toX) {
		// A press at fromX and a release at toX, both at y 100. Going from 400 to 100 is a
		// leftward swipe.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, toX, 100, 0));
	}

	@Test
	public void pagesWithWrapAroundAndShowsBothWordForms() {
		List<String> words = new ArrayList<String>();
		// Expected texts follow the book's picture order: each path without its folder and its
		// three-character .bm suffix. A path ending in /cat.bm gives cat, which the screen shows
		// as 猫 cat.
		for (String path : LocalBookUtil.getStoryById("b1").getPicPath()) {
			String word = path.substring(path.lastIndexOf('/') + 1, path.length() - 3);
			words.add(word.equals("cat") ? "猫 cat" : word);
		}
		LearnEnglishActivity activity = open();
		assertEquals(words.get(0), word(activity));
		// Prev on the first picture wraps to the last one, index 2, and next there wraps back to
		// index 0.
		activity.findViewById(R.id.prev).performClick();
		assertEquals(words.get(2), word(activity));
		activity.findViewById(R.id.next).performClick();
		assertEquals(words.get(0), word(activity));
		// A leftward swipe on the picture acts like next, and a rightward swipe like prev.
		swipe(activity.findViewById(R.id.book_pic), 400, 100);
		assertEquals(words.get(1), word(activity));
		swipe(activity.findViewById(R.id.book_pic), 100, 400);
		assertEquals(words.get(0), word(activity));
	}

	@Test
	public void anAdClickHidesTheBannerForTheNextOpeningToo() throws Exception {
		View ad = open().findViewById(R.id.adView);
		assertEquals(View.VISIBLE, ad.getVisibility());
		ad.performClick();
		assertEquals(View.GONE, ad.getVisibility());
		Thread.sleep(5);
		// On the next opening the banner is not in the view tree at all, so the click is
		// remembered beyond the activity that saw it.
		assertNull(open().findViewById(R.id.adView));
	}

	@Test
	public void paidUsersSeeNoBanner() {
		assertNotNull(open().findViewById(R.id.adView));
		// markPay alone is enough for a new opening to leave the banner out.
		PreferenceUtil.markPay(RuntimeEnvironment.getApplication());
		assertNull(open().findViewById(R.id.adView));
	}
}
