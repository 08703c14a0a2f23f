/*
 * Base bean for log records, with no behaviour of its own. Every field is set and read on its own,
 * and subclasses such as ApiLog choose which fields to print and in what form. Success and failure
 * share this one type: success is a flag, and message and stackTrace hold the failure's details as
 * text.
 */
package com.taldabex.framework.common.log.pattern;

import java.util.Date;

/**
 * Fields shared by every log record: when, where (address, JVM, thread), what was called, whether
 * it succeeded, how long it took, and the failure's message and stack trace.
 */
public class Log {
	/**
	 * Null until set, but ApiLog.toString formats it and throws if it is missing.
	 */
	private Date logDate;
	private String ip;
	private String jvmName;
	private String threadId;
	private String methodName;
	/**
	 * A primitive, so it reads false until it is set.
	 */
	private boolean success;
	/**
	 * ApiLog prints this with an "ms" suffix, and AbstractCacheDataSource measures it with
	 * System.currentTimeMillis.
	 */
	private long elapsedTime;
	private String message;
	private String stackTrace;

	public Date getLogDate() {
		return logDate;
	}

	public void setLogDate(Date logDate) {
		this.logDate = logDate;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getJvmName() {
		return jvmName;
	}

	public void setJvmName(String jvmName) {
		this.jvmName = jvmName;
	}

	public String getThreadId() {
		return threadId;
	}

	public void setThreadId(String threadId) {
		this.threadId = threadId;
	}

	public String getMethodName() {
		return methodName;
	}

	public void setMethodName(String methodName) {
		this.methodName = methodName;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public long getElapsedTime() {
		return elapsedTime;
	}

	public void setElapsedTime(long elapsedTime) {
		this.elapsedTime = elapsedTime;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getStackTrace() {
		return stackTrace;
	}

	public void setStackTrace(String stackTrace) {
		this.stackTrace = stackTrace;
	}
}
