/*
 * Builds and caches the books stored on disk. Each subfolder of Config.FILE_LOCAL_BOOK becomes a
 * LocalBook whose id is the folder name and whose title, icon, pictures, info and sort file come
 * from the files inside. A book is kept only if it has an id, a title and at least one picture,
 * and the list is then ordered by title with a Chinese collator. The lookup and prev/next methods
 * read this cached list and build it on first use. deleteLocalBook removes the folder but leaves
 * the cache as it is until the next update.
 */
package com.welsazo.android.learnenglishcenter.util;

import com.welsazo.android.framework.util.FileUtil;
import com.welsazo.android.learnenglishcenter.env.Config;
import com.welsazo.android.learnenglishcenter.model.LocalBook;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * 本地书工具类
 */
public class LocalBookUtil {

	/**
	 * Cache of the last scan; null means no scan has run yet.
	 */
	private static List<LocalBook> storys = null;

	public static List<LocalBook> getLocalBooks(boolean forceUpdate) {
		if (storys == null || forceUpdate) {
			updateLocalBooks();
		}
		// Returns a new list so callers can reorder or remove entries without touching the cache;
		// the LocalBook objects themselves are shared.
		List<LocalBook> cloneStorys = new ArrayList<LocalBook>();
		for (LocalBook story : storys) {
			cloneStorys.add(story);
		}
		return cloneStorys;
	}

	/**
	 * 更新本地书架
	 */
	public static void updateLocalBooks() {
		// The list is replaced before the scan, so a failure partway through leaves only the books
		// gathered up to that point.
		storys = new ArrayList<LocalBook>();
		try {
			LocalBook story = null;
			List<String> pics = null;
			File root = Config.FILE_LOCAL_BOOK;
			// listFiles returns null when the root is missing or is not a folder, which leaves the
			// shelf empty.
			File[] dirs = root.listFiles();
			if (dirs != null) {
				for (File dir : dirs) {
					story = new LocalBook();
					pics = new ArrayList<String>();
					story.setId(dir.getName());
					File[] files = dir.listFiles();
					//跳过非目录项
					if (files == null) {
						continue;
					}
					for (File file : files) {
						// The title is the file name minus ".t"; for example, "Cat.t" gives "Cat".
						if (file.getName().endsWith(".t")) {
							story.setTitle(file.getName().substring(0,
									file.getName().length() - 2));
						} else if (file.getName().equals("icon.bm")) {
							// icon.bm is matched before the general ".bm" case, so the icon is
							// never added as a page.
							story.setIconPath(file.getAbsolutePath());
						} else if (file.getName().endsWith(".bm")) {
							pics.add(file.getAbsolutePath());
						} else if (file.getName().endsWith(".properties")) {
							story.setInfoPath(file.getAbsolutePath());
						} else if (file.getName().endsWith(".sorts")) {
							story.setSortPath(file.getAbsolutePath());
						}
					}
					story.setPicPath(pics);
					//按需整理图片顺序
					if(story.getSortPath()!=null&&story.getSortPath().length()>0){
						sortPicsArray(story);
					}
					//检测合法性
					if (story.getId().length() > 0
							&& story.getPicPath().size() > 0
							&& story.getTitle().length() > 0) {
						storys.add(story);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		//按首字母排列
		Collections.sort(storys, new PinyinSimpleComparator());
	}

	/**
	 * Order from the current sort file, held here only while PicComparator runs, because the
	 * comparator reads it as a static field.
	 */
	private static List<String> sorts = null;

	/**
	 * 按排序文件整理图片顺序
	 * @param story
     */
	private static void sortPicsArray(LocalBook story) {
		try {
			File file = new File(story.getSortPath());
			if (file.exists()) {
				List<String> list = new ArrayList<String>();
				BufferedReader reader = new BufferedReader(new FileReader(file));
				while (true) {
					String line = reader.readLine();
					if (line == null) {
						break;
					}
					// Blank lines are skipped so they do not take up positions.
					if (line.trim().length() > 0) {
						list.add(line);
					}
				}
				reader.close();
				if (list.size() != 0) {
					sorts = list;
					Collections.sort(story.getPicPath(), new PicComparator());
					// Cleared and set back to null after sorting, so one book's order is never
					// applied to the next.
					sorts.clear();
					sorts = null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除本地故事
	 * @param currentId
	 */
	public static void deleteLocalBook(String currentId) {
		try{
			FileUtil.recursiveRemoveDir(new File(Config.FILE_LOCAL_BOOK, currentId));
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	public static LocalBook getPrevStory(String currentId) {
		if (storys == null) {
			updateLocalBooks();
		}
		LocalBook last = null;
		for (LocalBook story : storys) {
			if (story.getId().equals(currentId)) {
				// Returns the book just before the match, or null when the match is first or the
				// id is absent.
				return last;
			}
			last = story;
		}
		return null;
	}

	public static LocalBook getNextStory(String currentId) {
		if (storys == null) {
			updateLocalBooks();
		}
		boolean found = false;
		for (LocalBook story : storys) {
			// Returns the book after the match; null when the match is last or the id is absent.
			if (found) {
				return story;
			}
			if (story.getId().equals(currentId)) {
				found = true;
			}
		}
		return null;
	}

	public static LocalBook getStoryById(String currentId) {
		if (storys == null) {
			updateLocalBooks();
		}
		for (LocalBook story : storys) {
			if (story.getId().equals(currentId)) {
				return story;
			}
		}
		return null;
	}

	public static int getCount() {
		// Unlike the lookups, this does not trigger a scan and reports 0 before the first load.
		return storys == null ? 0 : storys.size();
	}

	public static LocalBook getFirstStory() {
		return getCount() == 0 ? null : storys.get(0);
	}

	private static class PicComparator implements Comparator<String> {
		@Override
		public int compare(String o1, String o2) {
			if (sorts == null || sorts.size() == 0) {
				return 0;
			} else {
				try {
					// Strips the folder and the three-character ".bm" suffix; for example,
					// "/x/p2.bm" gives "p2", which is then matched against sort lines without
					// regard to case.
					String s1 = o1.substring(o1.lastIndexOf("/") + 1,
							o1.length() - 3);
					String s2 = o2.substring(o2.lastIndexOf("/") + 1,
							o2.length() - 3);
					int position1 = 0;
					int position2 = 0;
					// A name missing from the sort file keeps position 0 and sorts level with the
					// first listed page; if a name appears twice, its later line wins.
					for (int i = 0; i < sorts.size(); i++) {
						if (sorts.get(i).equalsIgnoreCase(s1)) {
							position1 = i;
						}
						if (sorts.get(i).equalsIgnoreCase(s2)) {
							position2 = i;
						}
					}
					return (position1 - position2);
				} catch (Exception e) {
					e.printStackTrace();
					return 0;
				}
			}
		}
	}

	private static class PinyinSimpleComparator implements
			Comparator<LocalBook> {

		@Override
		public int compare(LocalBook o1, LocalBook o2) {
			// Uses a locale-aware comparison for Chinese rather than plain string order.
			return Collator.getInstance(Locale.CHINESE).compare(o1.getTitle(),
					o2.getTitle());
		}

	}

}
