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
	 * The permission check runs last, after the token has been validated at order 20, because it
	 * needs the validated identity. Give it a lower order and it runs before validation.
	 */
	@Bean
	public FilterRegistrationBean<Filter> permissionValidatorRegistration() {
		FilterRegistrationBean<Filter> gateway = new FilterRegistrationBean<>();
		gateway.setFilter(permissionValidatorFilter());
		gateway.addUrlPatterns("/*");
		gateway.setName("permissionValidatorFilter");
		gateway.setOrder(30);
		return gateway;
	}
	
	@Bean
	public Filter permissionValidatorFilter() {
		return new PermissionValidatorFilter();
	}
	
	@Bean
	public RequestInterceptor globalFeignInterceptor() {
		return new GlobalFeignInterceptor();
	}
	
	/**
	 * Registered as a bean so Hystrix uses this concurrency strategy for Feign calls instead of
	 * the default one.
	 */
	@Bean
	public HystrixConcurrencyStrategy feignHystrixConcurrencyStrategyIntellif(){
		return new FeignHystrixConcurrencyStrategyIntellif();
	}
}
