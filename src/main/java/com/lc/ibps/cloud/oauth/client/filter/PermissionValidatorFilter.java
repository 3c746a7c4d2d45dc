/*
 * Servlet filter that decides whether the current caller may call the requested URI and records
 * each decision through logApiInvoke. Checks are skipped, with a "Y" record, in any of these
 * cases: authorization or this filter is disabled, the URI is on the permission ignore list, the
 * anonymous request attribute is set, X-Authorization-inner is present, or ContextUtil reports a
 * super user. Otherwise the account, or failing that the client id, read from ContextUtil is
 * checked by hasApiGrant. A refusal is answered with HTTP 401 and an ILLEGAL_PERMISSION or
 * ILLEGAL_PERMISSION_LIMIT body.
 */
package com.lc.ibps.cloud.oauth.client.filter;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.web.context.ContextUtil;
import com.lc.ibps.cloud.config.AuthorizationConfig;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.cloud.utils.RequestUtil;
import com.lc.ibps.platform.api.IAuthApiGrantService;

import java.io.IOException;
import java.util.Enumeration;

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
 * 权限验证过虑器。
 */
public class PermissionValidatorFilter extends AbstractFilter implements Ordered {

	@Autowired
	protected AuthorizationConfig authorizationConfig;
	@Autowired
	protected IAuthApiGrantService platformAuthApiGrantService;

	@Override
	public int getOrder() {
		// Highest of the three filter orders (10, 20, 30), so it sorts after token generation and
		// validation.
		return 30;
	}

	@Override
	public void init(FilterConfig filterConfig) throws ServletException {
		logger.debug("permissionValidatorFilter initial.");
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
		// Unlike the validator, this filter also depends on the global isEnable switch. Every skip
		// is still logged as an allowed call.
		if (!authorizationConfig.isEnable() || !authorizationConfig.isPermissionFilterEnable() || authorizationConfig.isIgnorePermissionUrl(uri)) {
			logger.trace("requestURI {} is ignore.", uri);
			logApiInvoke(uri, "ignore", "ignore", clientIp, "Y", "Ignore request");
			chain.doFilter(request, response);
			return;
		}

		logger.debug("oauth client validate permission filter, request id: {}.", ContextUtil.getId());
		logger.debug("oauth client validate permission filter, thread id: {}.", Thread.currentThread().getId());
		logger.debug("oauth client validate permission filter, request path: {}.", uri);

		Enumeration<String> headers = httpRequest.getHeaderNames();
		if (headers.hasMoreElements()) {
			String headerName = headers.nextElement();
			logger.trace("All header include {} = {}.", headerName, httpRequest.getHeader(headerName));
		}

		// Set by the generator filter for an anonymous API; a client's own header is not trusted.
		String anonymousHeader = (String) httpRequest.getAttribute("X-Authorization-anonymous");
		if (StringUtil.isNotBlank(anonymousHeader)) {
			logger.trace("requestURI {} is anonymous.", uri);
			logApiInvoke(uri, "anonymous", "anonymous", clientIp, "Y", "Anonymous request");
			chain.doFilter(request, response);
			return;
		}

		String clientId = ContextUtil.getCurrentClientId();
		logger.debug("authorization clientId is {}.", clientId);
		String account = ContextUtil.getCurrentUserAccount();
		logger.debug("authorization account is {}.", account);

		// Any non-blank value counts. AbstractFilter's header builders send "Y".
		String fromInner = httpRequest.getHeader("X-Authorization-inner");
		logger.debug("oauth client validate permission filter, from inner is {}.", fromInner);
		if (StringUtil.isNotBlank(fromInner)) {// 内部操作的认证
			logger.debug("execute next filter.");
			logApiInvoke(uri, clientId, account, clientIp, "Y", "Inner request");
			chain.doFilter(request, response);
			return;
		}

		if (ContextUtil.isSuper()) {
			logger.debug("Super user ignore authorization.");
			logApiInvoke(uri, clientId, account, clientIp, "Y", "Super request");
			chain.doFilter(request, response);
		} else {
			// Account takes priority. Both branches make the same call: a user request is checked
			// by account together with its client id, and a client-only request with a blank
			// account.
			if (StringUtil.isNotBlank(account)) {// user
				hasGrant(request, response, chain, httpResponse, uri, clientId, account, clientIp);
			} else if (StringUtil.isNotBlank(clientId)) {// client
				hasGrant(request, response, chain, httpResponse, uri, clientId, account, clientIp);
			} else {
				// With neither a user nor a client in the context no grant can match, so the
				// request is refused.
				logApiInvoke(uri, clientId, account, clientIp, "N", "No permission");
				response(httpResponse);
			}
		}
	}

	private void hasGrant(ServletRequest request, ServletResponse response, FilterChain chain,HttpServletResponse httpResponse, String uri, String clientId, String account,String  clientIp)
			throws IOException, ServletException {
		APIResult<Boolean> apiResult = platformAuthApiGrantService.hasApiGrant(uri, clientId, account);
		// The request passes only if the service call succeeds and the grant is true. A failed
		// lookup is refused exactly like a denied one.
		if (apiResult.isSuccess() && apiResult.getData()) {
			logApiInvoke(uri, clientId, account, clientIp, "Y", "Success");
			chain.doFilter(request, response);
		} else {
			logApiInvoke(uri, clientId, account, clientIp, "N", apiResult.getCause());
			// A non-empty limit variable turns the refusal into ILLEGAL_PERMISSION_LIMIT;
			// otherwise it is ILLEGAL_PERMISSION.
			if(BeanUtils.isEmpty(apiResult.getVariable("limit"))) {
				response(httpResponse);
			}else {
				response(httpResponse, StateEnum.ILLEGAL_PERMISSION_LIMIT.getCode(), StateEnum.ILLEGAL_PERMISSION_LIMIT.getText());
			}
		}
	}

	/**
	 * Default refusal, using the ILLEGAL_PERMISSION code and text.
	 */
	private void response(HttpServletResponse httpResponse) throws IOException {
		response(httpResponse, StateEnum.ILLEGAL_PERMISSION.getCode(), StateEnum.ILLEGAL_PERMISSION.getText());
	}
	/**
	 * Every refusal from this filter uses HTTP 401 whatever the state code, and writes the
	 * result's toString as the body.
	 */
	private void response(HttpServletResponse httpResponse, int state,String cause) throws IOException {
		APIResult<Void> result = new APIResult<Void>();
		result.setState(state);
		result.setCause(cause);
		logger.warn("response {}, state {}, cause {}.", HttpServletResponse.SC_UNAUTHORIZED, state, cause);
		httpResponse.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
		httpResponse.getWriter().print(result.toString());
	}
}
