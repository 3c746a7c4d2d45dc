/*
 * Lets a request through only when the client IP is on the white list, unless the list is empty or
 * the URI is ignored. Overriding doFilter replaces GatewayFilter's gateway check in this filter,
 * so only the inherited config and refuse are reused.
 */
package com.lc.ibps.cloud.filter;

import com.lc.ibps.cloud.utils.RequestUtil;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 客户端IP白名单过滤器：白名单不为空时，只放行其中的客户端IP。
 */
public class ClientWhiteIpFilter extends GatewayFilter {

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
			throws IOException, ServletException {
		HttpServletRequest httpRequest = (HttpServletRequest) request;
		if (authorizationConfig.getWhiteIps().isEmpty() || authorizationConfig.isIgnoreUrl(httpRequest.getRequestURI())
				|| authorizationConfig.getWhiteIps().contains(RequestUtil.getIpAddr(httpRequest))) {
			chain.doFilter(request, response);
			return;
		}
		refuse(httpRequest, (HttpServletResponse) response, "Client ip not in white list");
	}
}
