package com.chinapost.publiclibrary;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 替身：代替厂商的客户端库（com.chinapost.publiclibrary）的网络工具，在此运行用。
 */
public class NetUtil {

	/** 当前网络是否已连接 */
	public static boolean isConnect(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
