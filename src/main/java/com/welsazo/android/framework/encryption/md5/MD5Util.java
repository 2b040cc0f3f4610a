/*
 * Hashes the UTF-8 bytes of a string with MD5 and writes the 16-byte digest as 32 lowercase hex
 * characters. The tests use it to name audio cache files.
 */
package com.welsazo.android.framework.encryption.md5;

import java.security.MessageDigest;

/**
 * MD5工具类
 */
public class MD5Util {

	/**
	 * 返回字符串UTF-8编码的MD5值，32位小写十六进制
	 */
	public static String md5(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// The mask turns a negative byte such as -1 into 255, so it prints as ff instead
				// of a sign-extended value.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
