/*
 * Extracts a zip archive into a directory and deletes files or directory trees. unZip rejects any
 * entry whose resolved path lies outside the output directory. It writes every other entry with a
 * buffered copy and closes the archive on every path. DeleteFolder recurses through deleteFile,
 * removing children before their parent.
 */
package com.ixradex.stampstore.utils.mbutils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * <b>类名</b>: ZipFileUtility<br>
 * <b>描述</b>: 配置压缩包解压与删除 <br>
 */
public class ZipFileUtility {

	/**
	 * 将 zipPath 解压到 outDir。已存在的文件（如已打开的 POST_JY.db）就地覆盖写入，不先删除。
	 * 压缩包不存在或解压失败时返回 false。
	 */
	public static boolean unZip(String zipPath, String outDir) {
		File zip = new File(zipPath);
		if (!zip.isFile()) {
			return false;
		}
		ZipFile zipFile = null;
		try {
			zipFile = new ZipFile(zip);
			// The trailing separator keeps a sibling such as "out2" from passing a prefix check
			// against "out".
			String outCanonical = new File(outDir).getCanonicalPath() + File.separator;
			Enumeration<? extends ZipEntry> entries = zipFile.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				// Entry names may contain "..", e.g. "../x" resolves to the parent of outDir,
				// which is why the canonical path is compared.
				File target = new File(outDir, entry.getName());
				// 不允许解压到目标目录之外
				if (!target.getCanonicalPath().startsWith(outCanonical)) {
					// Entries extracted before the rejected one stay on disk.
					return false;
				}
				if (entry.isDirectory()) {
					target.mkdirs();
					continue;
				}
				// Parent directories are created here because an archive need not contain separate
				// directory entries.
				target.getParentFile().mkdirs();
				InputStream in = zipFile.getInputStream(entry);
				OutputStream out = new FileOutputStream(target);
				try {
					byte[] buffer = new byte[8192];
					int len;
					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
					}
				} finally {
					// Each entry's streams are closed inside the loop, so open handles do not
					// build up over many entries.
					out.close();
					in.close();
				}
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (zipFile != null) {
				try {
					zipFile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/** 删除文件或目录（含其中的文件） */
	public static boolean DeleteFolder(String path) {
		return deleteFile(new File(path));
	}

	private static boolean deleteFile(File file) {
		if (!file.exists()) {
			return false;
		}
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					deleteFile(child);
				}
			}
		}
		// The return value reflects only the top-level delete; if any child could not be removed,
		// a directory stays non-empty and delete() returns false.
		return file.delete();
	}
}
