/*
 * Checks the app's launcher screen: the shelf title, one grid cell for each local book, opening
 * the word-learning screen for a tapped book, and opening the download screen from the function
 * button. The launcher is found through the package manager's launch intent, not by class name.
 */
package com.welsazo.android.learnenglishcenter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.welsazo.android.framework.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start: the launcher that the manifest names, the shelf "我的单词书".
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void setUp() {
		// Runs before each test so that the grid count asserted below depends only on the book
		// this test makes.
		Books.clear();
	}

	@Test
	public void theShelfListsTheLocalBooksAndOpensOne() throws Exception {
		Books.make("b7", "动物", new String[] {"cat"}, null);
		// Resolving the launch intent makes the test follow whatever activity the manifest marks
		// as launcher, and the same intent is handed to the built activity.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// setup() drives create, start and resume, so the layout exists before the view lookups.
		Activity shelf = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
				.setup().get();

		assertEquals("我的单词书", ((TextView) shelf.findViewById(R.id.title)).getText().toString());
		GridView grid = (GridView) shelf.findViewById(R.id.gridview);
		assertEquals(1, grid.getAdapter().getCount());
		// The cell for position 0 is built straight from the adapter rather than read from the
		// grid's children.
		TextView name = (TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.story_name);
		assertEquals("动物", name.getText().toString());

		// Position 0 is the only book, so the started intent should carry "b7" in its "id" extra.
		grid.performItemClick(null, 0, 0);
		Intent opened = shadowOf(shelf).getNextStartedActivity();
		assertEquals(LearnEnglishActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("b7", opened.getStringExtra("id"));

		// The func button on the shelf should start the download screen next.
		shelf.findViewById(R.id.func).performClick();
		assertEquals(DownloadActivity.class.getName(),
				shadowOf(shelf).getNextStartedActivity().getComponent().getClassName());
	}
}
