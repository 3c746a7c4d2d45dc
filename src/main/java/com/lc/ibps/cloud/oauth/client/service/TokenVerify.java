/*
 * Connects a caller to the OAuth token service and fills the per-request context that later code
 * reads through ContextUtil. Token checks and token issuance go straight to ITokenService.
 * setContextOne runs a fixed order: the client IP, the access token and the client id are stored
 * first, then setContextAll fetches user, position, org and tenant data from IUserService. Any
 * failure in that last step throws, even though the first three values are already stored by then.
 */
package com.lc.ibps.cloud.oauth.client.service;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.web.context.ContextUtil;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.cloud.oauth.entity.AccessTokenVo;
import com.lc.ibps.cloud.oauth.entity.TokenEntity;
import com.lc.ibps.cloud.oauth.server.service.ITokenService;
import com.lc.ibps.cloud.oauth.server.service.IUserService;
import com.lc.ibps.cloud.utils.RequestUtil;
import com.lc.ibps.org.party.persistence.entity.PartyOrgPo;
import com.lc.ibps.org.party.persistence.entity.PartyPositionPo;
import com.lc.ibps.org.party.persistence.entity.PartyUserPo;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 远程token校验
 */
@Component
public class TokenVerify {
	private Logger logger = LoggerFactory.getLogger(getClass());

	@Autowired
	private ITokenService tokenService;
	@Autowired
	private IUserService userService;

	/**
	 * 获取http调用header中的token。
	 *
	 * @param accessToken
	 * @return
	 */
	protected Map<String, Object> getTokenHeaderMap(String accessToken) {
		// Map form of the same two headers that getTokenHeader builds: the access token plus an
		// inner-call flag set to "Y"; keep both methods' keys and values in step.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("X-Authorization-access_token", accessToken);
		map.put("X-Authorization-inner", "Y");
		return map;
	}

	/**
	 * Array form of those headers, as Apache HttpClient Header objects.
	 */
	protected Header[] getTokenHeader(String accessToken) {
		Header[] headers = { new BasicHeader("X-Authorization-access_token", accessToken),
				new BasicHeader("X-Authorization-inner", "Y") };
		return headers;
	}

	/**
	 * 验证token
	 *
	 */
	public APIResult<String> verify(String accessToken) {
		// The service result is returned unchanged; nothing is written to the context here.
		return tokenService.verify(accessToken);
	}

	/**
	 * 设置上下文所有数据。
	 *
	 * @param request
	 * @param accessToken
	 * @param clientId
	 * @param username
	 */
	public void setContextOne(HttpServletRequest request, String accessToken, String clientId, String username) {
		logger.debug("set current context: clientId = {}, username = {}.", clientId, username);

		// 设置IP
		setContextIp(request);

		// 设置accessToken
		setContextAccessToken(accessToken);

		// 设置clientId
		setContextClientId(clientId);

		// 设置上下文其他内容
		setContextAll(accessToken, username);
	}

	@SuppressWarnings("unchecked")
	private void setContextAll(String accessToken, String username) {
		logger.debug("set current context all.");
		// Both token and username are sent; a null reply throws at once, not on a later null
		// access.
		APIResult<Map<String, Object>> result = userService.context(accessToken, username);
		if (null == result) {
			throw new RuntimeException("response is empty.");
		}
		Map<String, Object> data = result.getData();
		// Only a success state with a non-empty data map fills the context; a success state with
		// an empty map also falls to the else branch and throws with the result's cause.
		if (StateEnum.SUCCESS.getCode() == result.getState() && BeanUtils.isNotEmpty(data)) {
			logger.debug("set current data {}", data);
			// Each entry is serialised to JSON and parsed back, turning the untyped map value into
			// the typed entity.
			PartyUserPo user = PartyUserPo.fromJsonString(JacksonUtil.toJsonString(data.get("user")));
			ContextUtil.setCurrentUser(user);

			PartyPositionPo position = PartyPositionPo.fromJsonString(JacksonUtil.toJsonString(data.get("position")));
			ContextUtil.setCurrentPosition(position);

			PartyOrgPo org = PartyOrgPo.fromJsonString(JacksonUtil.toJsonString(data.get("org")));
			ContextUtil.setCurrentOrg(org);

			// 设置租户信息
			if (AppUtil.isTenant()) {
				Object tenantId = data.get("tenantId");
				Object tenantIds = data.get("tenantIds");
				// An empty value is stored as null; any other value is stored as its toString,
				// whatever its type.
				ContextUtil.setCurrentTenantId(BeanUtils.isEmpty(tenantId) ? null : tenantId.toString());
				ContextUtil.setCurrentTenantIds(BeanUtils.isEmpty(tenantIds) ? null : tenantIds.toString());
			}
		} else {
			throw new RuntimeException(result.getCause());
		}

	}

	private void setContextIp(HttpServletRequest request) {
		String ip = RequestUtil.getIpAddr(request);
		logger.debug("set current ip {}", ip);

		// 设置操作用户IP
		ContextUtil.setCurrentUserIp(ip);
	}

	/**
	 * 设置accessToken
	 * 
	 * @param accessToken
	 */
	public void setContextAccessToken(String accessToken) {
		logger.debug("set current access token.");

		ContextUtil.setCurrentAccessToken(accessToken);
	}

	/**
	 * 设置clientId
	 * 
	 * @param clientId
	 */
	public void setContextClientId(String clientId) {
		logger.debug("set current client id {}", clientId);

		ContextUtil.setCurrentClientId(clientId);
	}

	/**
	 * 获取Token
	 *
	 * @param grantType
	 * @param clientId
	 * @param clientSecret
	 * @param username
	 * @param password
	 * @param refreshToken
	 * @param authorizeCode
	 * @param redirectUri
	 * @return
	 */
	public APIResult<TokenEntity> accessToken(String grantType, String clientId, String clientSecret, String username, String password, String refreshToken, String authorizeCode,String redirectUri) {
		// The eight arguments go to AccessTokenVo by position, so their order must match its
		// constructor.
		AccessTokenVo vo = new AccessTokenVo(grantType, clientId, clientSecret, username, password, refreshToken, authorizeCode,redirectUri);
		return tokenService.accessToken(vo);
	}

}
