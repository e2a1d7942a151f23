/*
 * Keeps only the resultStatus and result values. memo is discarded, and missing parts stay empty
 * strings.
 */
package com.alipay.sdk.pay;

/**
 * 替身：代替支付宝支付结果解析（com.alipay.sdk.pay），在此运行用。
 * 原文格式：resultStatus={9000};memo={..};result={..&total_fee="0.01"&..}
 */
public class PayResult {

	private String resultStatus = "";
	private String result = "";

	public PayResult(String raw) {
		for (String part : raw.split(";")) {
			if (part.startsWith("resultStatus=")) {
				resultStatus = value(part, "resultStatus=");
			} else if (part.startsWith("result=")) {
				result = value(part, "result=");
			}
		}
	}

	/** 取 key={value} 的 value */
	private static String value(String part, String prefix) {
		String v = part.substring(prefix.length());
		if (v.startsWith("{") && v.endsWith("}")) {
			v = v.substring(1, v.length() - 1);
		}
		return v;
	}

	/** 支付状态，"9000" 为成功 */
	public String getResultStatus() {
		return resultStatus;
	}

	/** 结果部分原文 */
	public String getResult() {
		return result;
	}

	/**
	 * 取结果部分 key="value" 中去掉引号的 value，没有时为 ""
	 */
	public String parseResultParam(String key) {
		for (String param : result.split("&")) {
			if (param.startsWith(key + "=")) {
				return param.substring(key.length() + 1).replace("\"", "");
			}
		}
		return "";
	}
}
