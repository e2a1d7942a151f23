package com.chinapost.publiclibrary;

/**
 * 替身：代替厂商的客户端库（com.chinapost.publiclibrary）的网关错误码，在此运行用。
 */
public class WGErrorCode {

	/** 网关要求更新应用版本 */
	public static final String WG2008 = "WG2008";
}
