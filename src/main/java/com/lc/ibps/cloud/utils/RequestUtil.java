/*
 * Resolves the client IP from proxy headers before falling back to the socket address.
 */
package com.lc.ibps.cloud.utils;

import com.lc.ibps.base.core.util.string.StringUtil;

import javax.servlet.http.HttpServletRequest;

/**
 * 请求工具类
 */
public class RequestUtil {

	/**
	 * 客户端IP：X-Forwarded-For的第一个地址，其次X-Real-IP，最后是连接地址。
	 */
	public static String getIpAddr(HttpServletRequest request) {
		String ip = request.getHeader("X-Forwarded-For");
		if (StringUtil.isNotBlank(ip)) {
			return ip.split(",")[0].trim();
		}
		ip = request.getHeader("X-Real-IP");
		return StringUtil.isNotBlank(ip) ? ip.trim() : request.getRemoteAddr();
	}
}
