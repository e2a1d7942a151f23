package com.chinapost.publiclibrary;

/**
 * 替身：代替中国邮政客户端库（com.chinapost.publiclibrary）的 ErrorInfo，在此运行用。
 */
public class ErrorInfo {

	/** 错误信息 */
	public String errorMsg;
}
