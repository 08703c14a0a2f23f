/*
 * Consumer-side Dubbo filter that starts a fresh trace for each outgoing call and sends its
 * traceId and traceFlow to the provider as RPC attachments. After the call returns, it writes one
 * trace log line. invoke builds the TraceLog and sets the attachments before calling the invoker,
 * then passes the Result and start time to trace. That line records method, arguments, local
 * address, elapsed time and outcome. Errors raised while logging are caught, so they never replace
 * the call's result.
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
 * Activated on the consumer side when the URL carries the "agent" key.
 */
@Activate(group = { "consumer" }, value = { "agent" }) 
public class AgentFilter implements Filter {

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
	private void trace(TraceLog traceLog, Invoker<?> invoker, Invocation inv, Result result, long startTime) {
		RpcContext context = RpcContext.getContext();

		Object[] args = inv.getArguments();
		// Logged name is the interface's simple name plus the method, e.g. UserService.getUser.
		String methodName = invoker.getInterface().getSimpleName() + "." + inv.getMethodName();
		traceLog.setMethodName(methodName);
		traceLog.setArguments(args);
		traceLog.setIp(context.getLocalHost() + ":" + context.getLocalPort());
		// A Result holding an exception is logged as a failure with the elapsed milliseconds;
		// otherwise the result itself goes into the success log.
		if (result.hasException()) {
			LogBuilder.buildExceptionTraceLog(traceLog, (System.currentTimeMillis() - startTime), "dubbo consumer invokemethod error " + methodName, result.getException());
		} else {
			LogBuilder.buildSuccessTraceLog(traceLog, (System.currentTimeMillis() - startTime), result);
		}

		LogUtil.getTraceLogger().info(traceLog.toString());
	}
	@Override
	public Result invoke(Invoker<?> invoker, Invocation invocation) throws RpcException {
		// Removes whatever LogContext this thread still holds before the new trace log is built
		// below.
		LogContext.remove();
		long startTime = System.currentTimeMillis();
		TraceLog traceLog = LogBuilder.buildTraceLog();
		LogBuilder.traceStep(traceLog, Step.DubboStep);
		// Attachments must be set before invoker.invoke so they travel with this request;
		// TraceLogFilter on the provider reads these same keys.
		RpcContext.getContext().setAttachment("traceId", LogContext.get().getTrace().getTraceId());
		RpcContext.getContext().setAttachment("traceFlow", LogContext.get().getTrace().getTraceFlow());
		
		// Outside the try, so exceptions thrown by the invocation itself propagate unchanged and
		// no trace line is written.
		Result result = invoker.invoke(invocation);
		try {
			trace(traceLog, invoker, invocation, result, startTime);
		}catch (Exception ex) {
			// Ordinary exceptions from logging go to the framework logger; any other Throwable is
			// dropped so tracing cannot fail the call.
			LogUtil.getFrameworkLogger().error("dubbo consumer invoke error " + ex.getMessage(), ex);
		}catch (Throwable e) {
			//do noting
			//吞掉 throw error
		}
		return result;
	}
	

}
