/*
 * Starts activities. Every overload builds its Intent through newIntent and then calls either
 * startActivity or startActivityForResult on the given activity.
 */
package com.ixradex.stampstore.utils.mbutils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ixradex.stampstore.AppManager;

/**
 * <b>类名</b>: OpenActivity<br>
 * <b>描述</b>: 页面跳转 <br>
 */
public class OpenActivity {

	/** 从当前界面（AppManager 栈顶）打开界面，pBundle 可为 null */
	public static void openActivity(Class<?> pClass, Bundle pBundle) {
		// Uses whatever activity AppManager.getLastElementActivity() returns as the starting
		// context, so callers without an Activity reference can still navigate.
		openActivity(AppManager.getInstance().getLastElementActivity(), pClass, pBundle);
	}

	/** 打开界面 */
	public static void openActivity(Activity activity, Class<?> pClass) {
		openActivity(activity, pClass, null);
	}

	/** 打开界面，pBundle 可为 null */
	public static void openActivity(Activity activity, Class<?> pClass, Bundle pBundle) {
		activity.startActivity(newIntent(activity, pClass, pBundle));
	}

	/** 打开界面并等待返回结果 */
	public static void openActivityForResult(Activity activity, Class<?> pClass, int requestCode) {
		openActivityForResult(activity, pClass, requestCode, null);
	}

	/** 打开界面并等待返回结果，pBundle 可为 null */
	public static void openActivityForResult(Activity activity, Class<?> pClass, int requestCode, Bundle pBundle) {
		// The result comes back to this activity's onActivityResult with the same requestCode,
		// e.g. Constants.REQUEST_SHOPPINGCARTPAGE.
		activity.startActivityForResult(newIntent(activity, pClass, pBundle), requestCode);
	}

	private static Intent newIntent(Activity activity, Class<?> pClass, Bundle pBundle) {
		Intent intent = new Intent(activity, pClass);
		// Extras are copied only when a bundle is given, so a null bundle produces an intent
		// without extras.
		if (pBundle != null) {
			intent.putExtras(pBundle);
		}
		return intent;
	}
}
