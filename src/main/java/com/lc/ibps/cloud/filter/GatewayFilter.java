/*
 * Refuses requests that did not come through the configured gateway and provides refuse, the
 * shared rejection path that ClientWhiteIpFilter also uses. A request passes when no prefix is
 * configured, its URI is ignored, it carries any non-blank X-Authorization-inner header, or
 * X-Forwarded-Prefix equals the prefix exactly; otherwise refuse logs the call and writes a 401
 * JSON body.
 */
package com.lc.ibps.cloud.filter;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.cloud.config.AuthorizationConfig;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.cloud.oauth.client.filter.AbstractFilter;
import com.lc.ibps.cloud.utils.RequestUtil;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * 网关校验过滤器：配置了网关前缀时，非内部请求须经网关转发（X-Forwarded-Prefix等于该前缀）。
 */
public class GatewayFilter extends AbstractFilter {

	@Autowired
	protected AuthorizationConfig authorizationConfig;

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
			throws IOException, ServletException {
		HttpServletRequest httpRequest = (HttpServletRequest) request;
		String uri = httpRequest.getRequestURI();
		// A null gateway config leaves profix null, which turns the gateway check off.
		String profix = BeanUtils.isEmpty(authorizationConfig.getGateway()) ? null : authorizationConfig.getGateway().getProfix();
		// isBlank(profix) is tested first, so profix.equals never runs on null; with profix
		// /security, X-Forwarded-Prefix /other is refused and /security passes.
		if (StringUtil.isBlank(profix) || authorizationConfig.isIgnoreUrl(uri)
				|| StringUtil.isNotBlank(httpRequest.getHeader("X-Authorization-inner"))
				|| profix.equals(httpRequest.getHeader("X-Forwarded-Prefix"))) {
			chain.doFilter(request, response);
			return;
		}
		refuse(httpRequest, (HttpServletResponse) response, "Request not through gateway");
	}

	/**
	 * 拒绝请求：记录调用日志，返回401及ILLEGAL_REQUEST结果。
	 */
	protected void refuse(HttpServletRequest httpRequest, HttpServletResponse httpResponse, String cause) throws IOException {
		String uri = httpRequest.getRequestURI();
		String clientIp = RequestUtil.getIpAddr(httpRequest);
		// Logged with the placeholder account illegal and status N before the response body is
		// written.
		logApiInvoke(uri, "illegal", "illegal", clientIp, "N", cause);
		logger.warn("requestURI {} from {} refused: {}.", uri, clientIp, cause);
		APIResult<Void> result = new APIResult<Void>();
		result.setState(StateEnum.ILLEGAL_REQUEST.getCode());
		result.setCause(cause);
		httpResponse.setCharacterEncoding("UTF-8");
		// Every refusal cause gets HTTP 401, while the state in the body is ILLEGAL_REQUEST, 4000.
		httpResponse.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
		httpResponse.getWriter().print(result.toString());
	}
}
