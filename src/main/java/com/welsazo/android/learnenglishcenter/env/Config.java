/*
 * Names the app's folders on external storage: one root holding the books, cache and temp folders.
 */
package com.welsazo.android.learnenglishcenter.env;

import android.os.Environment;

import java.io.File;

/**
 * 本地目录配置
 */
public class Config {

	/**
	 * SD卡根目录
	 */
	public static final File FILE_SDCARD = Environment.getExternalStorageDirectory();

	/**
	 * Shared parent of the three public folders. Books.clear in the tests empties each of them.
	 */
	private static final File FILE_LOCAL_ROOT = new File(FILE_SDCARD, "learnenglishcenter");

	/**
	 * 已下载的单词书，每本一个目录，目录名为书的id
	 */
	public static final File FILE_LOCAL_BOOK = new File(FILE_LOCAL_ROOT, "books");

	/**
	 * 发音和图标缓存，文件名为MD5
	 */
	public static final File FILE_LOCAL_CACHE = new File(FILE_LOCAL_ROOT, "cache");

	/**
	 * 下载中的临时文件
	 */
	public static final File FILE_LOCAL_TEMP = new File(FILE_LOCAL_ROOT, "temp");
}
