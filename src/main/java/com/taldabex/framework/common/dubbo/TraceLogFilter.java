/*
 * Provider-side Dubbo filter that times each incoming call and writes one trace log line after it
 * returns. trace makes sure the thread has a LogContext, then moves the caller's traceId,
 * traceFlow and userId attachments into it. The provider's log line thus carries the consumer's
 * trace. It records method, arguments, local and remote addresses, elapsed time and either the
 * result or the exception. Errors raised while logging are swallowed, so the Result is still
 * returned.
 */
package com.taldabex.framework.common.dubbo;

import com.alibaba.dubbo.common.extension.Activate;
import com.alibaba.dubbo.rpc.Filter;
import com.alibaba.dubbo.rpc.Invocation;
import com.alibaba.dubbo.rpc.Invoker;
import com.alibaba.dubbo.rpc.Result;
import com.alibaba.dubbo.rpc.RpcContext;
import com.alibaba.dubbo.rpc.RpcException;
import com.taldabex.framework.common.log.LogUtil;
import com.taldabex.framework.common.log.context.LogContext;
import com.taldabex.framework.common.log.context.Step;
import com.taldabex.framework.common.log.pattern.LogBuilder;
import com.taldabex.framework.common.log.pattern.TraceLog;

/**
 * Activated on the provider side when the URL carries the "tracelog" key.
 */
@Activate(group = { "provider" }, value = { "tracelog" })
public class TraceLogFilter implements Filter {

	/**
	 * 记录追踪日志
	 * 
	 * @param invoker
	 *            执行调用器
	 * @param inv
	 *            调用信息
	 * @param result
	 *            执行结果
	 * @param startTime
	 *            开始时间
	 */
	private void trace(TraceLog tracelog, Invoker<?> invoker, Invocation inv, Result result, long startTime) {
		// A thread with no LogContext gets a new one, so the moveTrace call below has a context to
		// act on.
		if(null == LogContext.get()){
			LogContext.set(new LogContext());
		}
		RpcContext context = RpcContext.getContext();
		// These keys match the ones AgentFilter attaches; an attachment the caller did not send
		// comes back as null and is passed to moveTrace as is.
		String traceId = context.getAttachment("traceId");
		String traceFlow = context.getAttachment("traceFlow");
		String userId = context.getAttachment("userId");
		LogContext.get().moveTrace(traceId, userId, traceFlow);
		
		// Taken after moveTrace, once the caller's trace ids are in the context.
		LogBuilder.traceStep(tracelog, Step.DubboStep);
		
		Object[] args = inv.getArguments();
		String methodName = invoker.getInterface().getSimpleName() + "." + inv.getMethodName();
		tracelog.setMethodName(methodName);
		tracelog.setArguments(args);
		tracelog.setIp(context.getLocalHost() + ":" + context.getLocalPort());
		// Remote host and port identify the calling consumer.
		tracelog.setRequestIp(context.getRemoteHost() + ":" + context.getRemotePort());
		if (result.hasException()) {
			LogBuilder.buildExceptionTraceLog(tracelog, (System.currentTimeMillis() - startTime), "dubbo provider invokemethod error " + methodName,
					result.getException());

		} else {
			LogBuilder.buildSuccessTraceLog(tracelog, (System.currentTimeMillis() - startTime), result);
		}

		LogUtil.getTraceLogger().info(tracelog.toString());
	}

	@Override
	public Result invoke(Invoker<?> invoker, Invocation inv) throws RpcException {
		// Start time is taken before the invocation, so the elapsed time covers the service
		// method.
		long startTime = System.currentTimeMillis();
		 TraceLog traceLog = LogBuilder.buildTraceLog();
		
		// Exceptions thrown out of invoke are not caught here and skip the trace log.
		Result result = invoker.invoke(inv);
		//记录追踪日志 这里需要在try里面，这样就不会影响业务，不能抛异常
		  try {
			  trace(traceLog, invoker, inv, result, startTime);
		  }catch (Exception ex) {
		      LogUtil.getFrameworkLogger().error("dubbo provider invoke error " + ex.getMessage(), ex);
		  }catch (Throwable e) {
				//do noting
				//吞掉 throw error
		  }
		return result;
	}
}
