/*
 * Declares servlet filters and registers each one for every path with a fixed order: gateway
 * first, client IP white list second, then access-token generation and access-token validation. It
 * also declares a Feign request interceptor. There is no @Configuration annotation, so these @Bean
 * methods take effect only when the class is brought into the context some other way; no
 * permission filter is registered here.
 */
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
	
	@Bean
	public FilterRegistrationBean<Filter> gatewayRegistration() {
		FilterRegistrationBean<Filter> registration = new FilterRegistrationBean<>();
		registration.setFilter(gatewayFilter());
		registration.addUrlPatterns("/*");
		registration.setName("gatewayFilter");
		// Lower order values run first; the gaps between 2, 10 and 20 leave room for other filters
		// in between.
		registration.setOrder(1);
		return registration;
	}

	@Bean
	public Filter gatewayFilter() {
		return new GatewayFilter();
	}
	
	
	@Bean
	public FilterRegistrationBean<Filter> whiteIpRegistration() {
		FilterRegistrationBean<Filter> registration = new FilterRegistrationBean<>();
		registration.setFilter(whiteIpFilter());
		registration.addUrlPatterns("/*");
		registration.setName("whiteIpFilter");
		registration.setOrder(2);
		return registration;
	}

	@Bean
	public Filter whiteIpFilter() {
		return new ClientWhiteIpFilter();
	}
	
	@Bean
	public FilterRegistrationBean<Filter> accessTokenGeneratorRegistration() {
		FilterRegistrationBean<Filter> registration = new FilterRegistrationBean<>();
		registration.setFilter(accessTokenGeneratorFilter());
		registration.addUrlPatterns("/*");
		registration.setName("accessTokenGeneratorFilter");
		// Order 10 places token generation after the gateway and IP checks and before validation
		// at 20.
		registration.setOrder(10);
		return registration;
	}
	
	@Bean
	public Filter accessTokenGeneratorFilter() {
		return new AccessTokenGeneratorFilter();
	}

	@Bean
	public FilterRegistrationBean<Filter> accessTokenValidatorRegistration() {
		FilterRegistrationBean<Filter> registration = new FilterRegistrationBean<>();
		registration.setFilter(accessTokenValidatorFilter());
		registration.addUrlPatterns("/*");
		registration.setName("accessTokenValidatorFilter");
		registration.setOrder(20);
		return registration;
	}
	
	@Bean
	public Filter accessTokenValidatorFilter() {
		return new AccessTokenValidatorFilter();
	}
	
	/**
	 * Spring Cloud OpenFeign applies RequestInterceptor beans to the requests that Feign clients
	 * send.
	 */
	@Bean
	public RequestInterceptor globalFeignInterceptor() {
		return new GlobalFeignInterceptor();
	}
}
