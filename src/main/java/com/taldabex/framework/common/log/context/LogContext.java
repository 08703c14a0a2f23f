/*
 * Holds one thread's trace state. Building a context assigns a fresh trace id and puts it in the
 * logging MDC under traceId, where the log pattern prints it. set, get and remove bind the context
 * to the current thread.
 */
package com.taldabex.framework.common.log.context;

import com.taldabex.framework.common.basemodel.Application;

import org.slf4j.MDC;
import org.springframework.beans.factory.annotation.Autowired;

/***
 * 跟踪日志上下文
 * 
 */
public class LogContext {
	@Autowired
	private Application application;
	private Trace trace;
	/**
	 * get returns null on a thread until set is called there.
	 */
	private static ThreadLocal<LogContext> logHodler=new ThreadLocal<LogContext>(){
		protected LogContext initialValue() {
			return null;
		};
	}; 
	
	public LogContext(){//只涉及到创建跟踪
		this.trace=new Trace();
		trace.setTraceId(UniqueID.getUniqueID());
		MDC.put("traceId", trace.getTraceId());
	}
	/**
	 * 跟踪日志切换
	 * @param traceId:跟踪ID
	 * @param userId:用户ID
	 * @param traceFlow:父流程ID
	 */
	public void moveTrace(String traceId, String userId, String traceFlow) {
		// Replaces the id, parent flow and user with the caller's values. It also starts a fresh
		// Step, so the sequence restarts at 0.
		trace.setTraceId(traceId);
		trace.setParentFlow(traceFlow);
		trace.setUserId(userId);
		Step step=new Step();
		trace.setStep(step);
		MDC.put("traceId", traceId);
	}
	
	public static void set(LogContext logContext) {
		logHodler.set(logContext);
	}

	public static void remove() {
		logHodler.remove();
	}

	public static LogContext get() {
		return logHodler.get();
	}
	
	public Application getApplication() {
		return application;
	}
	public void setApplication(Application application) {
		this.application = application;
	}
	public Trace getTrace() {
		return trace;
	}
	public void setTrace(Trace trace) {
		this.trace = trace;
	}
}
