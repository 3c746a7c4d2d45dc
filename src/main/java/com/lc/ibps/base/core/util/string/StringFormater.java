/*
 * Masks numbers of exactly 11 digits, e.g. 13812345678 becomes 138****5678; anything else is
 * returned unchanged.
 */
package com.lc.ibps.base.core.util.string;

/**
 * 字符串格式化
 */
public class StringFormater {

	/**
	 * 11位手机号保留前三位和后四位，中间四位替换为*；其他值原样返回。
	 */
	public static String desensitizMobile(String value) {
		if (value == null || !value.matches("\\d{11}")) {
			return value;
		}
		return value.substring(0, 3) + "****" + value.substring(7);
	}
}
