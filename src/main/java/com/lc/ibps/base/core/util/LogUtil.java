/*
 * Copies entries into and out of the calling thread's SLF4J MDC; setMDC adds keys without clearing
 * existing ones.
 */
package com.lc.ibps.base.core.util;

import java.util.Map;

import org.slf4j.MDC;

/**
 * 日志上下文（MDC）工具类
 */
public class LogUtil {

	public static void setMDC(Map<String, String> context) {
		context.forEach(MDC::put);
	}

	public static Map<String, String> getMDC() {
		return MDC.getCopyOfContextMap();
	}
}
