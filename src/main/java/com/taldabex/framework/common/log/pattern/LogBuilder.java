/*
 * Factory helpers that create and fill TraceLog and ApiLog records. Every record starts in
 * buildLog, which stamps the current time, the local address, the JVM name and the calling
 * thread's id, so records should be created on the thread being logged. A trace record is either
 * built with all fields in one call, or created at method entry and completed later by the
 * in-place success or exception variant. traceStep ties a record to the trace held in LogContext.
 */
package com.taldabex.framework.common.log.pattern;

import com.taldabex.framework.common.log.context.LogContext;
import com.taldabex.framework.common.util.IPAddrUtil;
import com.taldabex.framework.common.util.JVMUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.exception.ExceptionUtils;

public class LogBuilder {

	/**
	 * Every public factory here calls this first. The thread id comes from Thread.currentThread(),
	 * so it records whichever thread calls the builder.
	 */
	private static void buildLog(Log log) {
		
		log.setLogDate(new Date());
		log.setIp(IPAddrUtil.localAddress());
		log.setJvmName(JVMUtil.getJVMName());
		log.setThreadId(String.valueOf(Thread.currentThread().getId()));
		
	}

	public static TraceLog buildTraceLog() {
		TraceLog traceLog = new TraceLog();
		buildLog(traceLog);
		return traceLog;
	}
	
	/**
	 * Supports two-phase use: create the record at method entry with name and arguments, then pass
	 * the same object to buildSuccessTraceLog or buildExceptionTraceLog once the elapsed time is
	 * known.
	 */
	public static TraceLog buildTraceLog(String methodName, Object[] arguments) {
		TraceLog traceLog = buildTraceLog();
		traceLog.setMethodName(methodName);
		traceLog.setArguments(arguments);
		return traceLog;
	}
	
	/**
	 * Completes an existing record in place. Any earlier output map is replaced by a fresh one
	 * holding only the "result" key, so a null result still gives a map of size 1, which
	 * TraceLog.toString then prints.
	 */
	public static void buildSuccessTraceLog(TraceLog traceLog, long elapsedTime, Object result) {
		traceLog.setElapsedTime(elapsedTime);
		traceLog.setSuccess(true);
		Map<String, Object> outputParamMap = new HashMap<String, Object>();
		outputParamMap.put("result", result);
		traceLog.setOutputParamMap(outputParamMap);
	}
	
	public static TraceLog buildSuccessTraceLog(String methodName, long elapsedTime, Object[] arguments, Object result) {
		return buildTraceLog(true, methodName, elapsedTime, arguments, result, null, null);
	}
	
	/**
	 * Unlike the success variant, this leaves the output map untouched. It stores the throwable's
	 * stack trace text as produced by ExceptionUtils.
	 */
	public static void buildExceptionTraceLog(TraceLog traceLog, long elapsedTime, String exceptionMessage, Throwable exeption) {
		traceLog.setSuccess(false);
		traceLog.setElapsedTime(elapsedTime);
		traceLog.setMessage(exceptionMessage);
		traceLog.setStackTrace(ExceptionUtils.getStackTrace(exeption));
	}

	public static TraceLog buildExceptionTraceLog(String methodName, long elapsedTime, Object[] arguments, String exceptionMessage, Throwable exeption) {
		return buildTraceLog(false, methodName, elapsedTime, arguments, null, exceptionMessage, exeption);
	}
	
	/**
	 * Shared by both one-shot overloads: on success they pass a null message and throwable, and on
	 * failure a null result. The output map therefore always holds a "result" key, even when it
	 * maps to null.
	 */
	public static TraceLog buildTraceLog(boolean success, String methodName, long elapsedTime, Object[] arguments, Object result, String exceptionMessage, Throwable exeption) {
		TraceLog traceLog = buildTraceLog();
		traceLog.setSuccess(success);
		traceLog.setMethodName(methodName);
		traceLog.setElapsedTime(elapsedTime);
		traceLog.setArguments(arguments);
		Map<String, Object> outputParamMap = new HashMap<String, Object>();
		outputParamMap.put("result", result);
		traceLog.setOutputParamMap(outputParamMap);
		traceLog.setMessage(exceptionMessage);
		traceLog.setStackTrace(ExceptionUtils.getStackTrace(exeption));
		return traceLog;
		
	}
	
	/**
	 * Creates a LogContext when LogContext.get() returns null, so the chained getters below have a
	 * context to work on. Each call invokes moveStep again before stamping the type, then copies
	 * the trace id and the flow text into the record.
	 */
	public static TraceLog traceStep(TraceLog trace, String type){
		if (null == LogContext.get()) {
			LogContext.set(new LogContext());
		}
    	LogContext.get().getTrace().getStep().moveStep();
    	LogContext.get().getTrace().getStep().setStepType(type);
    	trace.setTraceId(LogContext.get().getTrace().getTraceId());
    	trace.setFlow(LogContext.get().getTrace().getTraceFlow());
    	trace.setStepType(type);
    	return trace;
	}
	
	public static ApiLog buildApiLog() {
		ApiLog pattern = new ApiLog();
		buildLog(pattern);
		return pattern;
	}
	
	/**
	 * The response text is stored exactly as given; only TraceLog output is cut to a length limit,
	 * not this one.
	 */
	public static ApiLog buildApiLog(String url,String method,long elapsedTime,boolean succ,String response){
		ApiLog pattern=buildApiLog();
		pattern.setUrl(url);
		pattern.setMethodName(method);
		pattern.setElapsedTime(elapsedTime);
		pattern.setSuccess(succ);
		pattern.setResponse(response);
		return pattern;
	}
}
