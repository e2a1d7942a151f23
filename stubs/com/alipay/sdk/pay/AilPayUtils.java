/*
 * Gives fixed answers: the account check always reports TRUE. A paid reply first posts the notice
 * on the caller's thread, where an IOException is only printed.
 */
package com.alipay.sdk.pay;

import android.app.Activity;
import android.os.Handler;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 替身：代替支付宝支付工具（com.alipay.sdk.pay），在此运行用。不连支付宝，默认答复未支付（用户取消，6001）；
 * 只有测试自己调用 setAnswerPaid 才答复支付成功（9000）。答复成功之前，像支付宝那样把到账通知发给商城服务器
 * （替身服务器的 /paid?paySeq=，地址取系统属性 stampstore.server），服务器从此才把这笔流水的订单当作已付款。
 */
public class AilPayUtils {

	/** 答复支付成功时的金额，null 为答复未支付 */
	private static volatile String sPaidTotalFee;

	/**
	 * 供测试使用：此后的支付答复成功并带此金额；null 恢复为未支付。应用本身不调用。
	 */
	public static void setAnswerPaid(String totalFee) {
		sPaidTotalFee = totalFee;
	}

	/**
	 * 检查支付宝帐号是否存在，经 handler 异步答复 what=2、obj=Boolean.TRUE
	 */
	public static void checkAliPayAccount(Activity activity, Handler handler) {
		handler.sendMessage(handler.obtainMessage(2, Boolean.TRUE));
	}

	/**
	 * 发起支付，经 handler 异步答复 what=1、obj=支付结果原文
	 * （resultStatus={..};memo={..};result={..}）
	 */
	public static void aliPayRequest(String paySeq, Activity activity, Handler handler) {
		String totalFee = sPaidTotalFee;
		String raw;
		if (totalFee == null) {
			raw = "resultStatus={6001};memo={用户中途取消};result={}";
		} else {
			raw = "resultStatus={9000};memo={};result={out_trade_no=\"" + paySeq + "\"&total_fee=\"" + totalFee
					+ "\"&success=\"true\"}";
			notifyPaid(paySeq);
		}
		handler.sendMessage(handler.obtainMessage(1, raw));
	}

	/** 到账通知：告诉商城服务器这笔支付流水已付款 */
	private static void notifyPaid(String paySeq) {
		try {
			String server = System.getProperty("stampstore.server", "http://127.0.0.1:8700");
			HttpURLConnection c = (HttpURLConnection) new URL(server + "/paid?paySeq="
					+ URLEncoder.encode(paySeq == null ? "" : paySeq, "UTF-8")).openConnection();
			try (InputStream in = c.getInputStream()) {
				in.readAllBytes();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
