/*
 * Text helpers for display: reading asset text with an empty-string fallback, and converting
 * full-width characters to their half-width forms.
 */
package com.ixradex.stampstore.utils.mbutils;

import android.content.Context;

/**
 * <b>类名</b>: CYTextUtils<br>
 * <b>描述</b>: 显示文本处理 <br>
 */
public class CYTextUtils {

	/** 读取assets中的文本，读取失败时返回"" */
	public static String readFromAssets(Context context, String fileName) {
		// AssetsTool returns null on failure; this wrapper turns it into "" so callers can use the
		// result directly.
		String text = AssetsTool.getAssets(context, fileName);
		return text == null ? "" : text;
	}

	/** 全角字符转为半角（DBC），全角空格转为半角空格；null 返回 "" */
	public static String ToDBC(String input) {
		if (input == null) {
			return "";
		}
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == '\u3000') {
				c[i] = ' ';
			} else if (c[i] > '\uFF00' && c[i] < '\uFF5F') {
				c[i] = (char) (c[i] - 65248);
			}
		}
		return new String(c);
	}
}
