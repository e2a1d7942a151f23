package com.ixradex.stampstore.global.base;

/**
 * 终端信息
 * 
 */
public class TermTypeInfo {

	// 终端类型
	public String termType = "01";
	
	// 终端编号
	public String termNo = "";

}
