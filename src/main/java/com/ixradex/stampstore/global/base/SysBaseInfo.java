package com.ixradex.stampstore.global.base;

/**
 * 系统基本信息实体类
 * 
 */
public class SysBaseInfo {

	// appID
	public String appID = "";

	// 应用版本号
	public String appVersion = "";
	
	// 应用配置文件版本号
	public String appConfigVersion = "";
	
	// 终端类型编码
	public String curTermType = "01";

	// 终端编号
	public String curTermNo = "";

	// 渠道序号
	public String channelNo = "16";

	// 交易流水
	public String tranNum = "";

	// IP地址
	public String ip = "127.0.0.1";

}
