/*
 * Reports whether tenant mode is on for the web application that serves the request bound to the
 * current thread.
 */
package com.lc.ibps.base.core.util;

import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.springframework.web.servlet.support.RequestContextUtils;

/**
 * 应用工具类
 */
public class AppUtil {

	/**
	 * 租户模式：当前请求所在应用的属性tenant.enable，默认false。
	 */
	public static boolean isTenant() {
		RequestAttributes attributes = RequestContextHolder.getRequestAttributes();
		// On a thread with no bound servlet request, such as a Disruptor consumer, tenant mode
		// always reads as false.
		if (!(attributes instanceof ServletRequestAttributes)) {
			return false;
		}
		WebApplicationContext context = RequestContextUtils.findWebApplicationContext(((ServletRequestAttributes) attributes).getRequest());
		// The property comes from the environment of the context found for the request; no context
		// or no property gives false, and tenant.enable=true turns it on.
		return context != null && context.getEnvironment().getProperty("tenant.enable", Boolean.class, false);
	}
}
