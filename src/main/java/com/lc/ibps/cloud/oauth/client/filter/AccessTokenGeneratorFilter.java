/*
 * Servlet filter that supplies a token for token-less requests while token authorization is
 * switched off. It first lets ignored URLs through, then asks the platform grant service whether
 * the URI is an anonymous API. Anonymous calls pass with an anonymous header and request
 * attribute, unless the result carries a limit, which yields 401. When authorization is enabled,
 * or the request already has a token, it passes untouched. Otherwise a token is obtained with the
 * configured default client and user credentials and added as the X-Authorization-access_token
 * header.
 */
package com.lc.ibps.cloud.oauth.client.filter;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.web.context.ContextUtil;
import com.lc.ibps.base.web.request.wrapper.HeaderRequestWrapper;
import com.lc.ibps.cloud.config.AuthorizationConfig;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.cloud.oauth.client.service.TokenVerify;
import com.lc.ibps.cloud.oauth.entity.TokenEntity;
import com.lc.ibps.cloud.utils.RequestUtil;
import com.lc.ibps.platform.api.IAuthApiGrantService;

import java.io.IOException;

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
 * 自动生成和设置AccessToken。 生成 AccessToken
 */
public class AccessTokenGeneratorFilter extends AbstractFilter implements Ordered {

	@Autowired
	protected AuthorizationConfig authorizationConfig;
	@Autowired
	private TokenVerify tokenVerify;
	@Autowired
	protected IAuthApiGrantService platformAuthApiGrantService;

	@Override
	public int getOrder() {
		// Under Spring's Ordered contract lower values take precedence, so 10 sorts this before
		// AccessTokenValidatorFilter (20) and PermissionValidatorFilter (30).
		return 10;
	}

	@Override
	public void init(FilterConfig filterConfig) throws ServletException {
		logger.debug("accessTokenGeneratorFilter initial.");
	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
			throws IOException, ServletException {
		HttpServletRequest httpRequest = (HttpServletRequest) request;
		HttpServletResponse httpResponse = (HttpServletResponse) response;
		httpRequest.setCharacterEncoding("UTF-8");
		httpResponse.setCharacterEncoding("UTF-8");
		
		String uri = httpRequest.getRequestURI();
		String clientIp = RequestUtil.getIpAddr(httpRequest);
		// Either condition skips all work here, including the anonymous-API lookup.
		if (!authorizationConfig.isGeneratorFilterEnable() || authorizationConfig.isIgnoreUrl(uri)) {
			logger.trace("requestURI {} is ignore.", uri);
			chain.doFilter(request, response);
			return;
		}
		
		APIResult<Boolean> anonResult = platformAuthApiGrantService.hasAnonymousApiGrant(uri);
		// A failed lookup is recorded with "exception" as client and account, and its result is
		// printed as the body without setting a status code.
		if (!anonResult.isSuccess()) {
			logApiInvoke(uri, "exception", "exception", clientIp, "N", anonResult.getCause());
			httpResponse.getWriter().print(anonResult.toString());
			return;
		}
		
		if (anonResult.getData()) {
			// A non-empty limit variable means the anonymous call is refused with
			// ILLEGAL_PERMISSION_LIMIT and 401. An empty one lets the call through.
			if(BeanUtils.isEmpty(anonResult.getVariable("limit"))) {
				HeaderRequestWrapper mutableRequest = new HeaderRequestWrapper(httpRequest);
				mutableRequest.addHeader("X-Authorization-anonymous", uri);
				// The URI travels as both a header and a request attribute. The validator and
				// permission filters read only the attribute.
				mutableRequest.setAttribute("X-Authorization-anonymous", uri);
				chain.doFilter(mutableRequest, response);
			}else {
				logApiInvoke(uri, "anonymous", "anonymous", clientIp, "N", "Anonymous request limited");
				anonResult.setState(StateEnum.ILLEGAL_PERMISSION_LIMIT.getCode());
				httpResponse.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
				httpResponse.getWriter().print(anonResult.toString());
			}
			return;
		}
		
		// Generation runs only while authorization is disabled. With it enabled, the request goes
		// on carrying whatever token the caller sent.
		if (authorizationConfig.isEnable()) {
			chain.doFilter(request, response);
			return;
		}
		boolean passed = false;
		try {
			String accessTokenHeader = httpRequest.getHeader("X-Authorization-access_token");
			String accessTokenParameter = httpRequest.getParameter("access_token");
			logger.debug("authorization header {} is {}.", "X-Authorization-access_token", maskToken(accessTokenHeader));
			logger.debug("authorization parameter {} is {}.", "access_token", maskToken(accessTokenParameter));

			// A non-blank header wins over the access_token parameter. For example, a blank header
			// with parameter "abc" gives "abc", and both blank gives null.
			String requestAccessToken = StringUtil.isBlank(accessTokenHeader)
					? (StringUtil.isBlank(accessTokenParameter) ? null : accessTokenParameter) : accessTokenHeader;
			logger.debug("authorization request accessToken is {}.", maskToken(requestAccessToken));
			// A caller-supplied token is kept, so the default credentials are used only for
			// token-less requests.
			if (!StringUtil.isBlank(requestAccessToken)) {
				passed = true;
				chain.doFilter(request, response);
				return;
			}

			logger.debug("oauth client auto generate accessToken filter, request id: {}.", ContextUtil.getId());
			logger.debug("oauth client auto generate accessToken filter, thread id: {}.", Thread.currentThread().getId());
			logger.debug("oauth client auto generate accessToken filter, request path: {}.", uri);
			logger.debug("authorization enable is {}.", authorizationConfig.isEnable());

			APIResult<TokenEntity> tokenResult = tokenVerify.accessToken("password_credentials",
					authorizationConfig.getDefaultClient(), authorizationConfig.getDefaultSecret(),
					authorizationConfig.getDefaultUsername(), authorizationConfig.getDefaultPassword(), null, null, null);
			if (StateEnum.SUCCESS.getCode() == tokenResult.getState()) {
				// The data is converted to JSON and back, so whatever type the result holds is
				// read into a TokenEntity.
				TokenEntity token = JacksonUtil.getDTO(JacksonUtil.toJsonString(tokenResult.getData()),
						TokenEntity.class);
				String accessToken = token.getAccess_token();
				logger.debug("Generated accessToken is {}.", maskToken(accessToken));
				
				HeaderRequestWrapper mutableRequest = new HeaderRequestWrapper(httpRequest);
				mutableRequest.addHeader("X-Authorization-access_token", accessToken);
				// Set before chaining, so an exception thrown downstream is rethrown rather than
				// turned into a 401 here.
				passed = true;
				chain.doFilter(mutableRequest, response);
			} else {
				logger.error(tokenResult.toJsonString());
				// The verify failure becomes the body without a status code being set, and the
				// chain is not continued.
				response.getWriter().print(tokenResult.toString());
			}
		} catch (Exception e) {
			// A failure after the request passed belongs to the later filters or the API.
			if (passed) {
				throw e;
			}
			APIResult<Void> result = new APIResult<Void>();
			// Any error before chaining is answered with state ILLEGAL_REQUEST, the exception
			// message as cause, and HTTP 401.
			result.setState(StateEnum.ILLEGAL_REQUEST.getCode());
			result.setCause(e.getMessage());
			logger.error(e.getMessage(), e);
			httpResponse.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
			httpResponse.getWriter().print(result.toString());
			return;
		}
	}

}
