/*
 * Builds the online book list address from a base read from a system property. Setting the
 * property at run time changes where the list is fetched from, and the tests do this.
 */
package com.welsazo.android.learnenglishcenter.env;

/**
 * 服务器地址
 */
public class RequestUrls {

	/**
	 * 在线单词书列表，服务器地址取自系统属性 learnenglish.server
	 */
	public static String getOnlineBookList() {
		// The property is read on each call, so a change takes effect on the next request. Either
		// way /books is appended to the base.
		return System.getProperty("learnenglish.server", "http://localhost:8000") + "/books";
	}
}
