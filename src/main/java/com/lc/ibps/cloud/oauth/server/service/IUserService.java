package com.lc.ibps.cloud.oauth.server.service;

import com.lc.ibps.cloud.entity.APIResult;

import java.util.Map;

/**
 * OAuth服务：用户上下文，由宿主应用提供实现。
 */
public interface IUserService {

	/**
	 * 用户上下文：user、position、org、tenantId、tenantIds。
	 */
	APIResult<Map<String, Object>> context(String accessToken, String username);
}
