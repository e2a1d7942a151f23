/*
 * Formats prices, sale-type badges and masked text for display, and validates mobile numbers, URLs
 * and user names.
 */
package com.ixradex.stampstore.utils.mbutils;

import com.ixradex.stampstore.R;

import java.math.BigDecimal;

/**
 * <b>类名</b>: StringUtils<br>
 * <b>描述</b>: 显示文本处理与格式校验 <br>
 */
public class StringUtils {

	/** 金额显示：¥ 加两位小数，如 "8.0" 显示为 "¥8.00"；不是数字时原样返回（null 返回 ""） */
	public static String priceContent(String price) {
		if (price == null) {
			return "";
		}
		try {
			// Rounds half-up to two places, so "8.005" gives "¥8.01"; toPlainString keeps large
			// values out of exponent form, so "1E+3" shows as "¥1000.00".
			return "¥" + new BigDecimal(price.trim()).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
		} catch (NumberFormatException e) {
			return price;
		}
	}

	/** 商品价格显示文本（加 ¥ 与两位小数），同 priceContent */
	public static String appendContent(String price) {
		return priceContent(price);
	}

	/** 销售模式角标：2 不可售、3 预售，其他为缺货 */
	public static int getMerchSaleTypeDrawable(String saleType) {
		// Comparing from the constant side makes a null saleType fall through to the out-of-stock
		// icon.
		if ("2".equals(saleType)) {
			return R.drawable.icon_busi_not_to_sell;
		} else if ("3".equals(saleType)) {
			return R.drawable.icon_busi_presell;
		}
		return R.drawable.icon_busi_out_of_stock;
	}

	/** 将 [start, end) 范围的字符替换为 *；范围无效时原样返回（null 返回 ""） */
	public static String hidePrivacytinfos(String str, int start, int end) {
		if (str == null) {
			return "";
		}
		// For example, "13812345678" with start 3 and end 7 becomes "138****5678"; an empty range
		// or one past the end returns the input unchanged.
		if (start < 0 || end > str.length() || start >= end) {
			return str;
		}
		StringBuilder sb = new StringBuilder(str.substring(0, start));
		for (int i = start; i < end; i++) {
			sb.append('*');
		}
		return sb.append(str.substring(end)).toString();
	}

	/** 手机号：1开头的11位数字 */
	public static boolean isValidMobile(String mobile) {
		return AppUtils.isMobileNO2(mobile);
	}

	/** http/https 地址 */
	public static boolean isValidURL(String url) {
		// (?i) makes the scheme match in any case; the host part must hold at least one character
		// that is neither whitespace nor a slash.
		return url != null && url.matches("^(?i)https?://[^\\s/]+\\S*$");
	}

	/** 用户名（昵称）：4-20位字母、数字、下划线或汉字，不以数字开头（不与手机号混淆） */
	public static boolean isValidUserName(String userName) {
		// The first character may be a letter, an underscore or a Chinese character but not a
		// digit, followed by 3 to 19 more, for 4 to 20 characters in all.
		return userName != null && userName.matches("^[A-Za-z_\\u4e00-\\u9fa5][A-Za-z0-9_\\u4e00-\\u9fa5]{3,19}$");
	}
}
