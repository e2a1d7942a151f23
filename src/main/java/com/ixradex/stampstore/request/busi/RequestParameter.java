/*
 * Carries one transaction request: its body, page context, transaction code, prompt text and reply
 * handler.
 */
package com.ixradex.stampstore.request.busi;

import android.content.Context;
import android.os.Handler;

import java.util.LinkedHashMap;

public class RequestParameter {
	public LinkedHashMap<String, Object> mapBody;
	
	public Context mContext;//当前的页面
	public String strFormName = "";//交易码
	public String heapMsg = "";//弹出框提示语

	public Handler mHandler;//消息返回

}
