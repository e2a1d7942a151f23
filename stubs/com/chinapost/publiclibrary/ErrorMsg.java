package com.chinapost.publiclibrary;

/**
 * 替身：代替厂商的客户端库（com.chinapost.publiclibrary）的 ErrorMsg，在此运行用。
 * 错误信息：错误码、错误描述、提示类型。
 */
public class ErrorMsg {

	/** 错误码，默认 "9999"（应答里没有 returnData 时保留此值），"0000" 为成功 */
	public String errorCode = "9999";
	/** 错误描述，默认空，提示时由 PM_CODEERRORMSG 或通用提示补上 */
	public String errorDesc = "";
	/** 提示类型，默认 "01"（警告框） */
	public String errorType = "01";
}
