/*
 * Reads and writes flags in the app's default SharedPreferences: a paid flag, a show-all-items
 * flag, the time of the last ad click, and arbitrary boolean keys. Every write uses commit, which
 * stores the value synchronously before returning.
 */
package com.welsazo.android.learnenglishcenter.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Date;

public class PreferenceUtil {

	/**
	 * 确认是否已经支付
	 * @param act
	 * @return
	 */
	public static boolean hasPay(Context act) {
		boolean isPay = PreferenceManager
				.getDefaultSharedPreferences(act).getBoolean("haspay", false);
		return isPay;
	}

	public static void markPay(Context act) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(act).edit();
		editor.putBoolean("haspay", true);
		editor.commit();
	}

	public static boolean isShowAllItem(Context act) {
		// Defaults to true when the flag was never set.
		return PreferenceManager
				.getDefaultSharedPreferences(act).getBoolean("showallitem", true);
	}

	public static void setShowAllItemFlag(Context act,boolean bool) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(act).edit();
		editor.putBoolean("showallitem", bool);
		editor.commit();
	}

	/**
	 * 记录广告点击的时间
	 * @param act
	 */
	public static void updateAdClickTime(Context act){
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(act).edit();
		// Stored as milliseconds since the epoch.
		editor.putLong("adclicktime", new Date().getTime());
		editor.commit();
	}

	/**
	 * 检查是否需要展现广告（当最后点击时间大于1小时时，开始展现广告）
	 * @param act
	 */
	public static boolean checkAdClickByLastTime(Context act){
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(act);
		Date now = new Date();
		long nowtime = now.getTime();
		// With no stored click, the default is the current time, so diff is 0 and the method
		// returns true.
		long lasttime = preferences.getLong("adclicktime", nowtime);
		long diff = nowtime - lasttime;
		// Returns false only when the last click falls within the past hour. A click 30 minutes
		// ago gives diff 1,800,000 and false; a click two hours ago gives true; a stored time in
		// the future gives a negative diff and true.
		return diff > 0 && diff < 3600 * 1000 ? false : true;
	}

	public static void setBoolean(Context act,String key,boolean value) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(act).edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	/**
	 * defValue is returned when the key has never been written.
	 */
	public static boolean getBoolean(Context act,String key,boolean defValue) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(act);
		return preferences.getBoolean(key, defValue);
	}
}
