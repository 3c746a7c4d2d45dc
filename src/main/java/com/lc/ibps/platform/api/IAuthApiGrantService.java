/*
 * Host-supplied checks of whether a URI may be called anonymously or by a given client and
 * account.
 */
package com.lc.ibps.platform.api;

import com.lc.ibps.cloud.entity.APIResult;

/**
 * 平台接口授权服务，由宿主应用提供实现。超过调用次数时结果带变量limit。
 */
public interface IAuthApiGrantService {

	APIResult<Boolean> hasAnonymousApiGrant(String uri);

	APIResult<Boolean> hasApiGrant(String uri, String clientId, String account);
}
