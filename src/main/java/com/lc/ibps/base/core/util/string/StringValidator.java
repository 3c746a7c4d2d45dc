/*
 * Regex check that must match the whole string, not a part of it; null is always invalid.
 */
package com.lc.ibps.base.core.util.string;

import java.util.regex.Pattern;

/**
 * 字符串校验
 */
public class StringValidator {

	/**
	 * 整个字符串匹配正则表达式时为true。
	 */
	public static boolean valid(String regex, String value) {
		return value != null && Pattern.matches(regex, value);
	}
}
