package com.lc.ibps.cloud.oauth.client.config;

import com.lc.ibps.cloud.feign.interceptor.GlobalFeignInterceptor;
import com.lc.ibps.cloud.filter.ClientWhiteIpFilter;
import com.lc.ibps.cloud.filter.GatewayFilter;
import com.lc.ibps.cloud.oauth.client.filter.AccessTokenGeneratorFilter;
import com.lc.ibps.cloud.oauth.client.filter.AccessTokenValidatorFilter;

import feign.RequestInterceptor;

import javax.servlet.Filter;

import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.context.annotation.Bean;

/**
 * 过滤器注册配置类
 *
 */
public class AccessTokenFilterInitialConfigure {
	
	/**
	 * Filters run in ascending order: gateway (1), white IP (2), token generation (10), token
	 * validation (20). Changing an order value changes which check sees a request first.
	 */
	@Bean
	public FilterRegistrationBean<Filter> gatewayRegistration() {
		// The registration wraps the filter from gatewayFilter(), so the filter is also a bean and
		// can be injected elsewhere.
		FilterRegistrationBean<Filter> gateway = new FilterRegistrationBean<>();
		gateway.setFilter(gatewayFilter());
		gateway.addUrlPatterns("/*");
		gateway.setName("gatewayFilter");
		gateway.setOrder(1);
		return gateway;
	}

	@Bean
	public Filter gatewayFilter() {
		return new GatewayFilter();
	}
	
	
	@Bean
	public FilterRegistrationBean<Filter> whiteIpRegistration() {
		FilterRegistrationBean<Filter> gateway = new FilterRegistrationBean<>();
		gateway.setFilter(whiteIpFilter());
		gateway.addUrlPatterns("/*");
		gateway.setName("whiteIpFilter");
		gateway.setOrder(2);
		return gateway;
	}

	@Bean
	public Filter whiteIpFilter() {
		return new ClientWhiteIpFilter();
	}
	
	/**
	 * Generation runs before validation so a token it produces is already present when the
	 * validator at order 20 checks the request.
	 */
	@Bean
	public FilterRegistrationBean<Filter> accessTokenGeneratorRegistration() {
		FilterRegistrationBean<Filter> gateway = new FilterRegistrationBean<>();
		gateway.setFilter(accessTokenGeneratorFilter());
		gateway.addUrlPatterns("/*");
		gateway.setName("accessTokenGeneratorFilter");
		gateway.setOrder(10);
		return gateway;
	}
	
	@Bean
	public Filter accessTokenGeneratorFilter() {
		return new AccessTokenGeneratorFilter();
	}

	@Bean
	public FilterRegistrationBean<Filter> accessTokenValidatorRegistration() {
		FilterRegistrationBean<Filter> gateway = new FilterRegistrationBean<>();
		gateway.setFilter(accessTokenValidatorFilter());
		gateway.addUrlPatterns("/*");
		gateway.setName("accessTokenValidatorFilter");
		gateway.setOrder(20);
		return gateway;
	}
	
	@Bean
	public Filter accessTokenValidatorFilter() {
		return new AccessTokenValidatorFilter();
	}
	
	/**
	 * Applied to outgoing Feign calls, not to incoming servlet requests.
	 */
	@Bean
	public RequestInterceptor globalFeignInterceptor() {
		return new GlobalFeignInterceptor();
	}
}
