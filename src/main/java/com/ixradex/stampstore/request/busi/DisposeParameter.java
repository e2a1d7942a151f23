/*
 * Holds the settings of a prompt dialog, namely the page, title, message, button labels, reply
 * handler and error, and maps a clicked button's label to one of the RESULT codes.
 */
package com.ixradex.stampstore.request.busi;

import android.content.Context;
import android.os.Handler;

import com.chinapost.publiclibrary.ErrorMsg;

public class DisposeParameter {
	public Context mContext;//当前的页面
	public String strFormName = "";//对话框的名称
	public String headMsg = "";//弹出框提示语
	/**
	 * Default button labels; getContentType turns them into RESULT1 and RESULT2.
	 */
	public String confirmText="确认";
	public String cancelText="取消";

	public Handler mhHandler;//消息返回
	public ErrorMsg mErrorMsg;

	public DisposeParameter(){
		
	}
	
	 public static final String RESULT1="1";//确认
	 public static final String RESULT2="2";//取消
	 public static final String RESULT3="3";//重试
	 public static final String RESULT4="4";//退出
	 public static final String RESULT5="5";//登录
	 public static final String RESULT6="6";//返回
	 public static final String RESULT7="7";//去结算
	 public static final String RESULT8="8";//继续购物
	 public static final String RESULT9="9";//合单结算
	 public static final String RESULT10="10";//拆单结算
	 
	/**
	 * Matches the label exactly, so any label not listed, including the default confirmText, falls
	 * through to RESULT1, and a null label throws NullPointerException; for example "合单结算" gives
	 * "9".
	 */
	public String getContentType(String content) {
		String strBack = RESULT1;
		if (content.equals("取消")) {
			strBack = RESULT2;
		} else if (content.equals("重试")) {
			strBack = RESULT3;
		} else if (content.equals("退出")) {
			strBack = RESULT4;
		} else if (content.equals("登录")) {
			strBack = RESULT5;
		}else if(content.equals("返回")){
			strBack = RESULT6;
		}else if(content.equals("去结算")){
			strBack = RESULT7;
		}else if(content.equals("继续购物")){
			strBack = RESULT8;
		}else if(content.equals("合单结算")){
			strBack = RESULT9;
		}else if(content.equals("拆单结算")){
			strBack = RESULT10;
		}
		return strBack;
	}
}
