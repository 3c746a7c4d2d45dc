/*
 * Servlet filter that checks the access token of each request not excluded by configuration and,
 * on success, stores the caller in the request context. Requests marked anonymous through
 * AccessTokenGeneratorFilter's request attribute pass unchecked. The token comes from the
 * X-Authorization-access_token header or the access_token parameter; a missing one gives 401 with
 * ILLEGAL_TOKEN and an invoke-log record. TokenVerify.verify decides validity, and its grant.type
 * variable chooses whether a user or a client goes into the context and into the logging MDC's
 * uid.
 */
package com.lc.ibps.cloud.oauth.client.filter;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.core.util.LogUtil;
import com.lc.ibps.base.core.util.string.StringFormater;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.web.context.ContextUtil;
import com.lc.ibps.cloud.config.AuthorizationConfig;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.cloud.oauth.client.service.TokenVerify;
import com.lc.ibps.cloud.utils.RequestUtil;

import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.Ordered;

/**
 * AccessToken认证过虑器。 认证 AccessToken
 */
public class AccessTokenValidatorFilter extends AbstractFilter implements Ordered {

	@Autowired
	protected AuthorizationConfig authorizationConfig;
	@Autowired
	protected TokenVerify tokenVerify;

	@Override
	public int getOrder() {
		// Sorts after the generator (10), so a generated token is already in the header, and
		// before PermissionValidatorFilter (30), which reads the current client and account
		// through ContextUtil.
		return 20;
	}

	@Override
	public void init(FilterConfig filterConfig) throws ServletException {
		logger.debug("accessTokenValidatorFilter initial.");
	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
			throws IOException, ServletException {
		HttpServletRequest httpRequest = (HttpServletRequest) request;
		HttpServletResponse httpResponse = (HttpServletResponse) response;

		httpRequest.setCharacterEncoding("UTF-8");
		httpResponse.setCharacterEncoding("UTF-8");

		String uri = httpRequest.getRequestURI();
		// Only the validator switch and the ignore list gate this filter.
		// authorizationConfig.isEnable() is logged below but does not stop validation.
		if (!authorizationConfig.isValidatorFilterEnable() || authorizationConfig.isIgnoreUrl(uri)) {
			logger.trace("requestURI {} is ignore.", uri);
			chain.doFilter(request, response);
			return;
		}

		logger.debug("oauth client validate accessToken filter, request id: {}.", ContextUtil.getId());
		logger.debug("oauth client validate accessToken filter, thread id: {}.", Thread.currentThread().getId());
		logger.debug("oauth client validate accessToken filter, request path: {}.", uri);
		logger.debug("authorization enable is {}.", authorizationConfig.isEnable());
		logger.debug("ignoreUrls has {}.", JacksonUtil.toJsonString(authorizationConfig.getIgnoreUrls()));

		// With trace logging on, the first header name and its value are written.
		Enumeration<String> headers = httpRequest.getHeaderNames();
		if (headers.hasMoreElements()) {
			String headerName = headers.nextElement();
			logger.trace("All header include {} = {}.", headerName, httpRequest.getHeader(headerName));
		}

		// Set by the generator filter for an anonymous API; a client's own header is not trusted.
		String anonymousHeader = (String) httpRequest.getAttribute("X-Authorization-anonymous");
		if (StringUtil.isNotBlank(anonymousHeader)) {
			logger.trace("requestURI {} is anonymous.", uri);
			chain.doFilter(request, response);
			return;
		}

		String accessTokenHeader = httpRequest.getHeader("X-Authorization-access_token");
		String accessTokenParameter = httpRequest.getParameter("access_token");
		logger.debug("authorization header {} is {}.", "X-Authorization-access_token", maskToken(accessTokenHeader));
		logger.debug("authorization parameter {} is {}.", "access_token", maskToken(accessTokenParameter));

		// Same precedence as the generator filter: a non-blank header first, then a non-blank
		// parameter, otherwise null.
		String accessToken = StringUtil.isBlank(accessTokenHeader) ? (StringUtil.isBlank(accessTokenParameter) ? null : accessTokenParameter) : accessTokenHeader;
		logger.debug("authorization accessToken is {}.", maskToken(accessToken));

		if (StringUtil.isBlank(accessToken)) {
			APIResult<Void> result = new APIResult<Void>();
			result.setState(StateEnum.ILLEGAL_TOKEN.getCode());
			result.setCause(StateEnum.ILLEGAL_TOKEN.getText());
			
			String clientIp = RequestUtil.getIpAddr(httpRequest);
			// No client or account is known at this point, so both fields are recorded as
			// "illegal".
			logApiInvoke(uri, "illegal", "illegal", clientIp, "N", StateEnum.ILLEGAL_TOKEN.getText());

			logger.error(StateEnum.ILLEGAL_TOKEN.getText());
			httpResponse.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
			httpResponse.getWriter().print(result.toString());
			return;
		}

		boolean passed = false;
		try {
			// Anything that verify or the context setup throws before chaining is answered with
			// 401 by the catch below.
			APIResult<String> tokenResult = tokenVerify.verify(accessToken);
			if (StateEnum.SUCCESS.getCode() == tokenResult.getState()) {
				// 验证结果类型
				String grantType = tokenResult.getVariable("grant.type").toString();
				// 验证结果
				String value = tokenResult.getData();
				// 客户端Id
				String clientId = BeanUtils.isEmpty(tokenResult.getVariable("clientId")) ? "" : tokenResult.getVariable("clientId").toString();
				
				logger.debug("authorization grant type is {}.", grantType);
				logger.debug("authorization value is {}.", value);
				// For user grants the data value identifies the user. The MDC uid is "user." plus
				// that value after StringFormater.desensitizMobile.
				if ("authorization_code".equalsIgnoreCase(grantType)||"password_credentials".equalsIgnoreCase(grantType)) {
					Map<String, String> outContextMap=new HashMap<String, String>();
					outContextMap.put("uid", "user."+StringFormater.desensitizMobile(value));
					LogUtil.setMDC(outContextMap);
					
					// Stores the token, client id and user value for later filters, passing the
					// request along with them.
					tokenVerify.setContextOne(httpRequest, accessToken, clientId, value);
				} else if ("client_credentials".equalsIgnoreCase(grantType)) {
					Map<String, String> outContextMap=new HashMap<String, String>();
					// Client-credentials tokens carry no user, so the uid is built from the client
					// id, and only the client and the token are put in the context.
					outContextMap.put("uid", "client."+StringFormater.desensitizMobile(clientId));
					LogUtil.setMDC(outContextMap);
					
					tokenVerify.setContextClientId(clientId);
					tokenVerify.setContextAccessToken(accessToken);
				} else {
					// Other grant types still pass the chain, but with no user or client stored in
					// the context.
					logger.warn("This grant type {} has not user info.", grantType);
				}
				
				passed = true;
				chain.doFilter(request, response);
			} else {
				logger.error(tokenResult.toJsonString());
				// An invalid token gets the verify result as the body without a status code, and
				// the chain stops.
				response.getWriter().print(tokenResult.toString());
			}
		} catch (Exception e) {
			// A failure after the token passed belongs to the later filters or the API.
			if (passed) {
				throw e;
			}
			// Failures before chaining report ILLEGAL_REQUEST with the exception message and HTTP
			// 401.
			APIResult<Void> result = new APIResult<Void>();
			result.setState(StateEnum.ILLEGAL_REQUEST.getCode());
			result.setCause(e.getMessage());
			logger.error(e.getMessage(), e);
			httpResponse.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
			httpResponse.getWriter().print(result.toString());
			return;
		}
	}

	
}
