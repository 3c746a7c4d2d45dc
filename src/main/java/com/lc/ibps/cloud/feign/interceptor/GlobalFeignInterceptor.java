/*
 * Adds the current request's access token to outgoing Feign calls and marks them inner with
 * X-Authorization-inner=Y; with no token, or outside a request, no header is added.
 */
package com.lc.ibps.cloud.feign.interceptor;

import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.web.context.ContextUtil;

import feign.RequestInterceptor;
import feign.RequestTemplate;

/**
 * Feign调用带上当前请求的令牌，并标记为内部调用。
 */
public class GlobalFeignInterceptor implements RequestInterceptor {

	@Override
	public void apply(RequestTemplate template) {
		String accessToken = ContextUtil.getCurrentAccessToken();
		if (StringUtil.isNotBlank(accessToken)) {
			template.header("X-Authorization-access_token", accessToken);
			template.header("X-Authorization-inner", "Y");
		}
	}
}
