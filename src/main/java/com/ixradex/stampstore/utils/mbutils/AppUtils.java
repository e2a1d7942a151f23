/*
 * Static helpers that work through an Android Context: they read the app's server identifier and
 * version name, hide the soft keyboard, check a mobile-number format and decide whether a server
 * version is newer than the local one. versionComplete splits both versions on dots and compares
 * them segment by segment through toInt. It shows the "new version" toast itself only when the
 * server side wins.
 */
package com.ixradex.stampstore.utils.mbutils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.ixradex.stampstore.R;
import com.ixradex.stampstore.StampApplication;
import com.ixradex.stampstore.view.CustomToast;

/**
 * <b>类名</b>: AppUtils<br>
 * <b>描述</b>: 应用信息、软键盘、手机号校验、版本比较 <br>
 */
public class AppUtils {

	/** 应用在服务端的标识（appId），取自 R.string.jyapp_name */
	public static String getAppName() {
		return StampApplication.stampApp.getString(R.string.jyapp_name);
	}

	/** 当前应用的版本名称 */
	public static String getVersionName(Context context) {
		try {
			// Looks up the app's own package with flags 0; on NameNotFoundException the caller
			// gets an empty string, never null.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}

	/** 隐藏软键盘 */
	public static void hideInput(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null && view != null) {
			// Hiding needs the window token of a view that is attached to a window; the flags
			// value 0 adds no extra hide conditions.
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/** 手机号校验：1开头的11位数字 */
	public static boolean isMobileNO2(String mobile) {
		return mobile != null && mobile.matches("^1[3-9]\\d{9}$");
	}

	/**
	 * 比较服务端与本地版本号（按"."分段的数字比较）。服务端版本更新时提示发现新版本并返回true；
	 * 服务端版本为空或不比本地新时返回false（"已是最新版本."由调用方提示）。
	 */
	public static boolean versionComplete(Context context, String serverVersion, String localVersion) {
		if (TextUtils.isEmpty(serverVersion)) {
			return false;
		}
		String[] server = serverVersion.trim().split("\\.");
		// A null local version becomes a single empty segment, which toInt reads as 0.
		String[] local = (localVersion == null ? "" : localVersion.trim()).split("\\.");
		boolean newer = false;
		// The shorter version is padded with 0, so "2.0" against "2" is equal and returns false;
		// server "1.10" against local "1.9.5" finds 10 > 9 at index 1 and returns true.
		for (int i = 0; i < Math.max(server.length, local.length); i++) {
			int s = i < server.length ? toInt(server[i]) : 0;
			int l = i < local.length ? toInt(local[i]) : 0;
			if (s != l) {
				// The first differing segment decides the result, so later segments are never
				// read.
				newer = s > l;
				break;
			}
		}
		if (newer) {
			CustomToast.showToast(context, "发现新版本" + serverVersion + "，请到应用市场下载更新.");
		}
		return newer;
	}

	private static int toInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			// Empty or non-numeric segments count as 0 instead of failing the comparison.
			return 0;
		}
	}
}
