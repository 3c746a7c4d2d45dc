/*
 * Shared base for the servlet filters in this package. It gives each filter a per-class logger,
 * empty init and destroy hooks, builders for the internal token header pair and a token masker for
 * log lines. It also records API calls asynchronously: logApiInvoke builds an AuthApiInvokePo and
 * publishes it to the DisruptorEngine. The engine's execution function later writes the record
 * through authApiGrantService, so the request thread does not wait on that write.
 */
package com.lc.ibps.cloud.oauth.client.filter;

import com.lc.ibps.auth.persistence.entity.AuthApiInvokePo;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.LogUtil;
import com.lc.ibps.base.core.util.string.StringFormater;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.disruptor.engine.DisruptorEngine;
import com.lc.ibps.base.disruptor.model.DisruptorModel;
import com.lc.ibps.common.api.IAuthApiGrantService;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import javax.annotation.Resource;
import javax.servlet.Filter;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;

/**
 * 过滤器基础类。
 */
public abstract class AbstractFilter implements Filter {

	/**
	 * Created with the runtime class, so log lines carry the concrete filter's name rather than
	 * AbstractFilter.
	 */
	protected Logger logger = LoggerFactory.getLogger(this.getClass());
	
	@Autowired
	protected IAuthApiGrantService authApiGrantService;
	@Resource
	@Lazy
	protected DisruptorEngine disruptorEngine;

	@Override
	public void init(FilterConfig filterConfig) throws ServletException {}

	@Override
	public void destroy() {}

	/**
	 * 获取认证Token头。
	 */
	protected Map<String, Object> getTokenHeaderMap(String accessToken) {
		// Returns the same two headers as getTokenHeader, in map form. The inner flag "Y" is what
		// makes PermissionValidatorFilter skip its grant check.
		Map<String, Object> map = new HashMap<>();
		map.put("X-Authorization-access_token", accessToken);
		map.put("X-Authorization-inner", "Y");
		return map;
	}
	
	/**
	 * 获取认证Token头。
	 */
	protected Header[] getTokenHeader(String accessToken) {
		// HttpClient form of the header pair that getTokenHeaderMap builds.
		Header[] headers = {
				new BasicHeader("X-Authorization-access_token", accessToken),
				new BasicHeader("X-Authorization-inner", "Y")
		};
		
		return headers;
	}

	/**
	 * 日志中隐藏令牌内容。
	 */
	protected String maskToken(String token) {
		// Null or blank tokens are returned unchanged, so a log line still shows that none was
		// sent. Any other value becomes six asterisks.
		return StringUtil.isBlank(token) ? token : "******";
	}

	protected void logApiInvoke(String uri, String clientId, String account,String  clientIp, String status, String cause) {
		// Calls to the invoke-log endpoint and to health checks never produce a record.
		if (uri.endsWith("log/apiInvoke")||uri.endsWith("/health")) {
			return;
		}
		account = StringFormater.desensitizMobile(account);
		final AuthApiInvokePo po = new AuthApiInvokePo();
		po.setUri(uri);
		po.setClientKey(clientId);
		po.setAccount(account);
		po.setCreateTime(new Date());
		po.setIp(clientIp);
		po.setStatus(status);
		if (StringUtil.isNotBlank(cause)) {
			po.setCause(cause);
		}
		
		// 创建事务模型
		DisruptorModel<AuthApiInvokePo> model = new DisruptorModel<>();
		// Without an engine the record is dropped with a warning, and no exception reaches the
		// calling filter.
		if(disruptorEngine == null) {
			logger.warn("DisruptorEngine is null.");
			return;
		}
		// 1,准备好事务的执行逻辑
		Function<AuthApiInvokePo, Void> execution = (AuthApiInvokePo authApiInvokePo) -> {
			if(BeanUtils.isEmpty(authApiInvokePo)) {
				return null;
			}
			authApiGrantService.logApiInvoke(po);
			
			return null;
		};

		// Copies the request thread's MDC into the model so the asynchronous write can log with
		// the same context.
		model.setContext(LogUtil.getMDC());
		// 2,设置事务执行的逻辑
		model.setExecution(execution);
		// 3,设置事务处理的内容
		model.setExecutionInput(po);
		// 4,发布事务
		disruptorEngine.publishEvent(model);
	}
	
}
