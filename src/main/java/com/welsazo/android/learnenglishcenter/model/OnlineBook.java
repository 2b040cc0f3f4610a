/*
 * One entry of the online list. It has getters only, because JsonUtils.bindDataList writes the
 * fields by name through reflection, so the JSON keys must match these field names exactly.
 */
package com.welsazo.android.learnenglishcenter.model;

/**
 * 在线单词书，字段由列表的JSON绑定
 */
public class OnlineBook {

	private String id;
	private String title;
	private String icon;
	/**
	 * 大小
	 */
	private String ext1;
	/**
	 * Address of the book's zip; the tests build it as a base address plus /id.zip.
	 */
	private String zipfile;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getIcon() {
		return icon;
	}

	public String getExt1() {
		return ext1;
	}

	public String getZipfile() {
		return zipfile;
	}
}
