/*
 * Makes the calling thread's Spring request attributes, and with them ContextUtil values, visible
 * inside Hystrix pool threads. Constructing it installs the object as the global Hystrix
 * concurrency strategy; wrapCallable captures the attributes on the submitting thread and binds
 * them around the task on the worker thread.
 */
package com.lc.ibps.cloud.feign.hystrix.strategy.concurrency;

import com.netflix.hystrix.strategy.HystrixPlugins;
import com.netflix.hystrix.strategy.concurrency.HystrixConcurrencyStrategy;
import com.netflix.hystrix.strategy.eventnotifier.HystrixEventNotifier;
import com.netflix.hystrix.strategy.executionhook.HystrixCommandExecutionHook;
import com.netflix.hystrix.strategy.metrics.HystrixMetricsPublisher;
import com.netflix.hystrix.strategy.properties.HystrixPropertiesStrategy;

import java.util.concurrent.Callable;

import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;

/**
 * Hystrix并发策略：Hystrix线程中可取得调用方的请求上下文。
 */
public class FeignHystrixConcurrencyStrategyIntellif extends HystrixConcurrencyStrategy {

	public FeignHystrixConcurrencyStrategyIntellif() {
		// 保留已注册的其他插件，重置后注册本策略
		HystrixPlugins plugins = HystrixPlugins.getInstance();
		HystrixEventNotifier eventNotifier = plugins.getEventNotifier();
		HystrixMetricsPublisher metricsPublisher = plugins.getMetricsPublisher();
		HystrixPropertiesStrategy propertiesStrategy = plugins.getPropertiesStrategy();
		HystrixCommandExecutionHook commandExecutionHook = plugins.getCommandExecutionHook();
		// Hystrix lets each plugin type be registered only once and throws on a second
		// registration, so the plugin set is reset and the captured plugins are registered again
		// beside this strategy.
		HystrixPlugins.reset();
		plugins = HystrixPlugins.getInstance();
		plugins.registerConcurrencyStrategy(this);
		plugins.registerEventNotifier(eventNotifier);
		plugins.registerMetricsPublisher(metricsPublisher);
		plugins.registerPropertiesStrategy(propertiesStrategy);
		plugins.registerCommandExecutionHook(commandExecutionHook);
	}

	@Override
	public <T> Callable<T> wrapCallable(Callable<T> callable) {
		// Captured here, on the thread that submits the command, before the task moves to a
		// Hystrix thread.
		RequestAttributes attributes = RequestContextHolder.getRequestAttributes();
		return () -> {
			RequestContextHolder.setRequestAttributes(attributes);
			try {
				return callable.call();
			} finally {
				// Unbinding afterwards keeps the request from reaching the next task that the
				// pooled thread runs.
				RequestContextHolder.resetRequestAttributes();
			}
		};
	}
}
