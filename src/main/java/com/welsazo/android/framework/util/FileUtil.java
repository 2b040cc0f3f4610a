/*
 * Deletes a directory tree depth-first: children are removed before their parent, since a folder
 * can only be deleted once it is empty.
 */
package com.welsazo.android.framework.util;

import java.io.File;

/**
 * 文件工具类
 */
public class FileUtil {

	/**
	 * 删除目录及其下所有文件
	 */
	public static void recursiveRemoveDir(File dir) {
		File[] files = dir.listFiles();
		// listFiles returns null for a plain file or a missing path, so the recursion stops there
		// and only the path itself is deleted.
		if (files != null) {
			for (File file : files) {
				recursiveRemoveDir(file);
			}
		}
		dir.delete();
	}
}
