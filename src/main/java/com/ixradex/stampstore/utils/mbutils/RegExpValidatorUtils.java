/*
 * Format checks for passwords and ID-card numbers using anchored regular expressions.
 */
package com.ixradex.stampstore.utils.mbutils;

/**
 * <b>类名</b>: RegExpValidatorUtils<br>
 * <b>描述</b>: 正则校验 <br>
 */
public class RegExpValidatorUtils {

	/** 只由字母和数字组成，且两者都有（密码） */
	public static boolean isCharAndDigits(String str) {
		// The two lookaheads require at least one letter and one digit anywhere, so "abc123"
		// passes and "abcdef" fails.
		return str != null && str.matches("^(?=.*[A-Za-z])(?=.*\\d)[A-Za-z0-9]+$");
	}

	/** 身份证号：15位数字，或17位数字加一位数字或X（大小写均可） */
	public static boolean IsIDcard(String str) {
		return str != null && str.matches("^(\\d{15}|\\d{17}[\\dXx])$");
	}
}
