package com.chinapost.publiclibrary;

import java.util.Map;

/**
 * 替身：代替厂商的客户端库（com.chinapost.publiclibrary）的 MsgReturn，在此运行用。
 * 调用结果：错误信息和返回数据。
 */
public class MsgReturn {

	/** 错误信息，errorCode 为 "0000" 表示成功 */
	public ErrorMsg errorMsg;
	/** 返回数据，如 "KEY_CALL"（应答报文）、"imageId"（上传图片的编号） */
	public Map<String, Object> map;
}
