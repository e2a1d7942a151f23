/*
 * Reads a whole file from the APK's assets into a String and decodes it as UTF-8.
 */
package com.ixradex.stampstore.utils.mbutils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * <b>类名</b>: AssetsTool<br>
 * <b>描述</b>: 读取assets中的文本文件 <br>
 */
public class AssetsTool {

	/** 读取assets文件的全部文本（UTF-8），文件不存在或读取失败时返回null */
	public static String getAssets(Context context, String fileName) {
		InputStream in = null;
		try {
			in = context.getAssets().open(fileName);
			// All bytes are collected before decoding, so a multi-byte character split across two
			// 4096-byte reads is not broken.
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return out.toString("UTF-8");
		} catch (IOException e) {
			// A missing asset or a read error both give null, which callers must check for.
			return null;
		} finally {
			// The stream is closed on every path, including after a failed read.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
