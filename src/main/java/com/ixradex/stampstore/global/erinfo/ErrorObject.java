/*
 * Type codes for ErrorMsg.errorType that ErrorMsgChangeShow uses to choose a toast or a success,
 * error, warning or two-button dialog.
 */
package com.ixradex.stampstore.global.erinfo;

public class ErrorObject {

	public final static String FEILD_SYS_APP_EXIT = "SYS_APP_EXIT";

	// 错误类型：01,默认类型
	public final static String ERRORCODE_01 = "01";

	// 错误类型：02,以Toast方式提示
	public final static String ERRORCODE_02 = "02";

	// 错误类型：03,弹窗提示，点击确定关闭
	public final static String ERRORCODE_03 = "03";

	// 错误类型：04,错误样式的弹窗提示
	public final static String ERRORCODE_04 = "04";

	// 错误类型：05,带确定和取消按钮的弹窗提示
	public final static String ERRORCODE_05 = "05";

}
