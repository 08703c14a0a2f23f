/*
 * Tracks a step type, which is one of the string constants and defaults to DEFAULT_LOG. It also
 * keeps a counter that starts at 0, is raised by moveStep and is read by getSequence.
 */
package com.taldabex.framework.common.log.context;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 上下文记录的属性
 * 
 */
public class Step {
	public static final String HttpStep = "HTTP_LOG";
	public static final String RpcStp = "RPC_LOG";
	public static final String DubboStep = "DUBBO_LOG";
	public static final String RedisStep = "REDIS_LOG";
	public static final String MysqlStep = "MYSQL_LOG";
	public static final String ResouceStep = "RESOURCE_LOG";
	public static final String DefaultStep = "DEFAULT_LOG";

	/**
	 * Each Step owns its counter, and LogContext.moveTrace restarts it by creating a new Step.
	 */
	private AtomicInteger stepSequence;
	private String stepType;
	
	public Step() {
		this.stepSequence=new AtomicInteger(0);
		this.stepType=DefaultStep;
	}

	public int getSequence() {
		if (stepSequence.get() < Integer.MAX_VALUE) {
			return stepSequence.get();
		} else {
			return Integer.MAX_VALUE;
		}
	}

	public void moveStep() {
		// The increment is atomic, so steps advanced from several threads are each counted.
		stepSequence.getAndIncrement();
	}
	public String getStepType() {
		return stepType;
	}
	public void setStepType(String stepType) {
		this.stepType = stepType;
	}
}
