/*
 * Checks that the per-thread log context gives a thread one trace, numbers each traced step in
 * order, and copies the trace id into the SLF4J MDC. It also checks that a context can take over a
 * trace id, user id and flow received from a sender. The @After hook removes the thread's context,
 * so each test starts with none, which the first test asserts.
 */
package com.taldabex.framework.common.log.context;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import com.taldabex.framework.common.log.pattern.LogBuilder;
import com.taldabex.framework.common.log.pattern.TraceLog;

import org.junit.After;
import org.junit.Test;
import org.slf4j.MDC;

public class LogContextTest {

	@After
	public void clear() {
		// Without this, a context left by one test would still be on the thread when the next test
		// on that thread runs.
		LogContext.remove();
	}

	@Test
	public void traceStepGivesTheThreadATraceAndMovesTheStep() {
		assertNull(LogContext.get());
		TraceLog first = LogBuilder.traceStep(LogBuilder.buildTraceLog(), Step.RedisStep);
		TraceLog second = LogBuilder.traceStep(LogBuilder.buildTraceLog(), Step.HttpStep);
		String traceId = LogContext.get().getTrace().getTraceId();
		// The id must be 32 characters long, and both steps must carry it, so they belong to one
		// trace.
		assertEquals(32, traceId.length());
		assertEquals(traceId, MDC.get("traceId"));
		assertEquals(traceId, first.getTraceId());
		// Flow counts steps from 1 within the trace: the first step is "1", the second "2". The
		// context's current step is the last one taken, HttpStep.
		assertEquals("1", first.getFlow());
		assertEquals("2", second.getFlow());
		assertEquals(Step.HttpStep, second.getStepType());
		assertEquals(Step.HttpStep, LogContext.get().getTrace().getStep().getStepType());
	}

	@Test
	public void moveTraceContinuesTheSendersTraceUnderItsFlow() {
		LogContext context = new LogContext();
		LogContext.set(context);
		LogBuilder.traceStep(LogBuilder.buildTraceLog(), Step.DubboStep);
		// After moveTrace with flow "1.3", the next step is numbered under the sender's flow:
		// "1.3" plus ".1" gives "1.3.1". The earlier local DubboStep does not enter that
		// numbering.
		context.moveTrace("sender-trace", "7", "1.3");
		TraceLog log = LogBuilder.traceStep(LogBuilder.buildTraceLog(), Step.DubboStep);
		assertEquals("sender-trace", log.getTraceId());
		assertEquals("sender-trace", MDC.get("traceId"));
		assertEquals("1.3.1", log.getFlow());
		assertEquals("7", context.getTrace().getUserId());
	}

	@Test
	public void everyContextStartsItsOwnTrace() {
		// Two fresh contexts must never share a trace id, so the id is created for each context.
		assertNotEquals(new LogContext().getTrace().getTraceId(), new LogContext().getTrace().getTraceId());
	}
}
