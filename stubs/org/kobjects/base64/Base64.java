package org.kobjects.base64;

/**
 * 替身：代替 kobjects 的 Base64 编码（org.kobjects.base64），在此运行用。
 * 交给 java.util.Base64 的 MIME 编码：每 60 个字符后换行 "\r\n"。
 */
public class Base64 {

	/** Base64 编码，每 60 个字符后换行 "\r\n" */
	public static String encode(byte[] data) {
		return java.util.Base64.getMimeEncoder(60, "\r\n".getBytes()).encodeToString(data);
	}
}
