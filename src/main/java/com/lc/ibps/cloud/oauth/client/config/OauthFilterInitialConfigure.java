/*
 * Registers the same chain of servlet filters as the access-token configuration, adding a
 * permission-check filter at order 30. It also declares a Feign request interceptor and a Hystrix
 * concurrency strategy bean. As a @Configuration class it is picked up by component scanning. Its
 * proxied @Bean methods hand out singletons, so each registration wraps the same filter instance
 * that is exposed as a bean.
 */
package com.lc.ibps.cloud.oauth.client.config;

import com.lc.ibps.cloud.feign.hystrix.strategy.concurrency.FeignHystrixConcurrencyStrategyIntellif;
import com.lc.ibps.cloud.feign.interceptor.GlobalFeignInterceptor;
import com.lc.ibps.cloud.filter.ClientWhiteIpFilter;
import com.lc.ibps.cloud.filter.GatewayFilter;
import com.lc.ibps.cloud.oauth.client.filter.AccessTokenGeneratorFilter;
import com.lc.ibps.cloud.oauth.client.filter.AccessTokenValidatorFilter;
import com.lc.ibps.cloud.oauth.client.filter.PermissionValidatorFilter;
import com.netflix.hystrix.strategy.concurrency.HystrixConcurrencyStrategy;

import feign.RequestInterceptor;

import javax.servlet.Filter;

import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * 过滤器注册配置类
 */
@Configuration
public class OauthFilterInitialConfigure {
	
	@Bean
	public FilterRegistrationBean<Filter> gatewayRegistration() {
		FilterRegistrationBean<Filter> registration = new FilterRegistrationBean<>();
		// Inside a proxied @Configuration class, calling gatewayFilter() returns the container's
		// gatewayFilter bean rather than a new object; the other registrations rely on the same
		// behaviour.
		registration.setFilter(gatewayFilter());
		// Each filter is both a bean and wrapped here; Spring Boot does not register a Filter bean
		// a second time when a FilterRegistrationBean already holds it.
		registration.addUrlPatterns("/*");
		registration.setName("gatewayFilter");
		// Orders run 1, 2, 10, 20 and 30, lowest first: gateway, white IP, token generation, token
		// validation, then the permission check.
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
	
	@Bean
	public FilterRegistrationBean<Filter> permissionValidatorRegistration() {
		FilterRegistrationBean<Filter> registration = new FilterRegistrationBean<>();
		registration.setFilter(permissionValidatorFilter());
		registration.addUrlPatterns("/*");
		registration.setName("permissionValidatorFilter");
		// Highest order in the chain, so the permission check only sees requests that every
		// earlier filter passed down the chain.
		registration.setOrder(30);
		return registration;
	}
	
	@Bean
	public Filter permissionValidatorFilter() {
		return new PermissionValidatorFilter();
	}
	
	/**
	 * Same Feign request interceptor as in the access-token configuration.
	 */
	@Bean
	public RequestInterceptor globalFeignInterceptor() {
		return new GlobalFeignInterceptor();
	}
	
	/**
	 * Exposes FeignHystrixConcurrencyStrategyIntellif as the HystrixConcurrencyStrategy bean; this
	 * class only constructs it.
	 */
	@Bean
	public HystrixConcurrencyStrategy feignHystrixConcurrencyStrategyIntellif(){
		return new FeignHystrixConcurrencyStrategyIntellif();
	}
}
