/*
 * Runs published tasks on a single Disruptor consumer thread so the publishing thread returns at
 * once. publishEvent stores a model in a preallocated ring slot, and execute later restores the
 * model's MDC map, applies its function to its input, logs any exception and clears the MDC.
 */
package com.lc.ibps.base.disruptor.engine;

import com.lc.ibps.base.disruptor.model.DisruptorModel;
import com.lmax.disruptor.dsl.Disruptor;
import com.lmax.disruptor.util.DaemonThreadFactory;

import javax.annotation.PreDestroy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;
import org.springframework.stereotype.Component;

/**
 * 事务引擎：发布的事务在环形队列的消费线程中执行，不占用请求线程。
 */
@Component("disruptorEngine")
public class DisruptorEngine {

	private final Logger logger = LoggerFactory.getLogger(getClass());

	/**
	 * Ring of 1024 reusable slots on daemon threads; when every slot is still unconsumed,
	 * publishers wait for space.
	 */
	private final Disruptor<Event> disruptor = new Disruptor<>(Event::new, 1024, DaemonThreadFactory.INSTANCE);

	public DisruptorEngine() {
		disruptor.handleEventsWith((event, sequence, endOfBatch) -> execute(event));
		disruptor.start();
	}

	public void publishEvent(DisruptorModel<?> model) {
		disruptor.getRingBuffer().publishEvent((event, sequence) -> event.model = model);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void execute(Event event) {
		DisruptorModel model = event.model;
		// Clearing the slot drops its reference so the finished model can be collected while the
		// slot sits idle.
		event.model = null;
		try {
			if (model.getContext() != null) {
				MDC.setContextMap(model.getContext());
			}
			model.getExecution().apply(model.getExecutionInput());
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		} finally {
			// Cleared after every event, including failed ones, so one task's log context never
			// leaks into the next.
			MDC.clear();
		}
	}

	@PreDestroy
	public void shutdown() {
		disruptor.shutdown();
	}

	private static class Event {
		private DisruptorModel<?> model;
	}
}
