/*
 * Holds what a scan found in one book folder: its id, its title, and absolute paths for its icon,
 * pictures and words.properties file. LocalBookUtil fills these in, and the screens read them.
 */
package com.welsazo.android.learnenglishcenter.model;

import java.util.List;

/**
 * 本地单词书
 */
public class LocalBook {

	private String id;
	/**
	 * Empty until a title file is found, so a folder without one is left out of the scan.
	 */
	private String title = "";
	private String iconPath;
	/**
	 * Picture paths in the order the learning screen pages through them. LocalBookTest checks that
	 * a words.sorts file sets this order.
	 */
	private List<String> picPath;
	/**
	 * Absolute path of the book's words.properties file, as LocalBookTest checks.
	 */
	private String infoPath;
	private String sortPath;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getIconPath() {
		return iconPath;
	}

	public void setIconPath(String iconPath) {
		this.iconPath = iconPath;
	}

	public List<String> getPicPath() {
		return picPath;
	}

	public void setPicPath(List<String> picPath) {
		this.picPath = picPath;
	}

	public String getInfoPath() {
		return infoPath;
	}

	public void setInfoPath(String infoPath) {
		this.infoPath = infoPath;
	}

	public String getSortPath() {
		return sortPath;
	}

	public void setSortPath(String sortPath) {
		this.sortPath = sortPath;
	}
}
