/*
 * Token operations supplied by the host: verify checks an access token and reports its account and
 * variables, and accessToken issues a token from request parameters.
 */
package com.lc.ibps.cloud.oauth.server.service;

import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.cloud.oauth.entity.AccessTokenVo;
import com.lc.ibps.cloud.oauth.entity.TokenEntity;

/**
 * OAuth服务：令牌校验与生成，由宿主应用提供实现。
 */
public interface ITokenService {

	/**
	 * 校验令牌：data为账号（客户端令牌为客户端Id），变量grant.type和clientId。
	 */
	APIResult<String> verify(String accessToken);

	APIResult<TokenEntity> accessToken(AccessTokenVo vo);
}
