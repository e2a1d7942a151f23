/*
 * Reports whether the device currently has a connected network.
 */
package com.ixradex.stampstore.utils.mbutils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * <b>类名</b>: NetWorkUtils<br>
 * <b>描述</b>: 网络状态 <br>
 */
public class NetWorkUtils {

	/** 当前是否有可用的网络连接 */
	public static boolean isConnect(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		// getActiveNetworkInfo returns null when there is no default network, which is treated as
		// not connected.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
