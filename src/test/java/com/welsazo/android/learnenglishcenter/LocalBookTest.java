/*
 * Checks LocalBookUtil's scan of the books folder: which folders count as books, the paths a
 * LocalBook carries, title order, picture order from words.sorts, deletion, and stepping between
 * neighbours. Books.make rescans after writing each folder. A file added after that is only seen
 * after another updateLocalBooks call.
 */
package com.welsazo.android.learnenglishcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.welsazo.android.learnenglishcenter.model.LocalBook;
import com.welsazo.android.learnenglishcenter.util.LocalBookUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The scan of the local books folder and the calls that walk its result.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalBookTest {

	@Before
	public void setUp() {
		Books.clear();
	}

	/**
	 * Titles in list order, so one equality checks both which books were found and how they are
	 * sorted.
	 */
	private static List<String> titles(List<LocalBook> books) {
		List<String> titles = new ArrayList<String>();
		for (LocalBook book : books) {
			titles.add(book.getTitle());
		}
		return titles;
	}

	@Test
	public void findsEachBookWithItsFilesSortedByTitle() throws Exception {
		File fruits = Books.make("a1", "水果", new String[] {"apple"}, "apple=苹果\n");
		// This book has no words.properties, and that does not keep it off the list.
		Books.make("a2", "动物", new String[] {"cat"}, null);

		List<LocalBook> books = LocalBookUtil.getLocalBooks(true);
		// a2 comes first although it was made second, because the list is ordered by title, not by
		// id or by creation.
		assertEquals(List.of("动物", "水果"), titles(books));
		LocalBook book = LocalBookUtil.getStoryById("a1");
		assertEquals(new File(fruits, "icon.bm").getAbsolutePath(), book.getIconPath());
		assertEquals(List.of(new File(fruits, "apple.bm").getAbsolutePath()), book.getPicPath());
		assertEquals(new File(fruits, "words.properties").getAbsolutePath(), book.getInfoPath());
		assertEquals(2, LocalBookUtil.getCount());

		// Deleting removes the folder from disk, and the next scan no longer lists the book.
		LocalBookUtil.deleteLocalBook("a1");
		assertFalse(fruits.exists());
		assertEquals(List.of("动物"), titles(LocalBookUtil.getLocalBooks(true)));
	}

	@Test
	public void foldersWithoutTitleOrPicturesAreLeftOutAndTheScanGoesOn() throws Exception {
		Books.make("c0", null, new String[] {"cat"}, null);
		Books.make("c1", "一", new String[] {"cat"}, null);
		Books.make("c2", "二", new String[] {}, null);
		Books.make("c3", "三", new String[] {"cat"}, null);
		Books.make("c4", null, new String[] {"cat"}, null);
		Books.make("c5", "四", new String[] {"cat"}, null);
		// Six folders, three kept. c0 and c4 have no title file, and c2 has no picture besides its
		// icon. Bad folders come before, between and after good ones, so the count shows the scan
		// goes on past each of them.
		assertEquals(3, LocalBookUtil.getLocalBooks(true).size());
	}

	@Test
	public void picturesFollowTheSortsFile() throws Exception {
		File dir = Books.make("s1", "动物", new String[] {"dog", "cat", "fish"}, null);
		// A blank line sits between fish and cat. If it produced an entry, cat would not land at
		// index 1.
		Files.write(new File(dir, "words.sorts").toPath(), "fish\n\ncat\ndog\n".getBytes());
		// make scanned before the sorts file existed, so the books are rescanned to pick it up.
		LocalBookUtil.updateLocalBooks();
		List<String> pics = LocalBookUtil.getStoryById("s1").getPicPath();
		// The files were made as dog, cat, fish, so the fish, cat, dog order can only come from
		// words.sorts.
		assertEquals(List.of("fish.bm", "cat.bm", "dog.bm"),
				List.of(new File(pics.get(0)).getName(), new File(pics.get(1)).getName(), new File(pics.get(2)).getName()));
	}

	@Test
	public void prevAndNextStopAtTheEnds() throws Exception {
		Books.make("p1", "一", new String[] {"cat"}, null);
		Books.make("p2", "二", new String[] {"cat"}, null);
		// getFirstStory and getNextStory walk the title order. With two books, the next of the
		// first is the last.
		LocalBook first = LocalBookUtil.getFirstStory();
		LocalBook last = LocalBookUtil.getNextStory(first.getId());
		// There is no wrap-around: prev of the first and next of the last are both null.
		assertNull(LocalBookUtil.getPrevStory(first.getId()));
		assertEquals(first, LocalBookUtil.getPrevStory(last.getId()));
		assertNull(LocalBookUtil.getNextStory(last.getId()));
		assertTrue(first != last);
	}
}
