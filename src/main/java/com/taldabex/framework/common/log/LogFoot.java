/*
 * Records the type and the start time of one resource call. The start time is taken at
 * construction and can be reset later, which AbstractCacheDataSource.doBeforeService does.
 */
package com.taldabex.framework.common.log;

/**
 * The record of one resource call: its type and the time it started.
 */
public class LogFoot {
	private String type;
	private long startTime = System.currentTimeMillis();

	public LogFoot(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}
}
