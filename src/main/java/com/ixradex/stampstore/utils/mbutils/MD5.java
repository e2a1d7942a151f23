/*
 * Produces an MD5 digest of text as a lowercase hexadecimal string.
 */
package com.ixradex.stampstore.utils.mbutils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * <b>类名</b>: MD5<br>
 * <b>描述</b>: MD5摘要 <br>
 */
public class MD5 {

	/** 文本（UTF-8）的MD5，32位小写十六进制 */
	public static String Md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(Charset.forName("UTF-8")));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff makes negative bytes positive before formatting, so byte -1
				// becomes "ff" and not "ffffffff"; each byte gives exactly two characters, 32 in
				// all.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform is required to provide MD5, so this branch is not expected to
			// run.
			throw new RuntimeException(e);
		}
	}
}
