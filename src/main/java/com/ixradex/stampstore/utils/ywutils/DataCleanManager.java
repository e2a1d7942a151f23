/*
 * Empties the app's files directory or its databases directory, while the directories themselves
 * are kept.
 */
package com.ixradex.stampstore.utils.ywutils;

import android.content.Context;

import java.io.File;

/**
 * <b>类名</b>: DataCleanManager<br>
 * <b>描述</b>: 清除应用数据（版本变化时由启动页调用） <br>
 */
public class DataCleanManager {

	/** 清除 getFilesDir() 下的全部内容（含配置库 POST_JY.db） */
	public static void cleanFiles(Context context) {
		deleteChildren(context.getFilesDir());
	}

	/** 清除应用的 databases 目录下的全部内容 */
	public static void cleanDatabases(Context context) {
		// The databases directory is a sibling of the files directory under the app's data
		// directory.
		deleteChildren(new File(context.getFilesDir().getParent(), "databases"));
	}

	private static void deleteChildren(File dir) {
		// listFiles returns null for a plain file or an unreadable path, which ends the recursion.
		File[] children = dir == null ? null : dir.listFiles();
		if (children == null) {
			return;
		}
		for (File child : children) {
			// Descendants are removed first because File.delete fails on a non-empty directory.
			deleteChildren(child);
			child.delete();
		}
	}
}
