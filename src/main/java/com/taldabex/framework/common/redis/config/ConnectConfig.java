/*
 * Carries the hosts for one mode. ConfigBuilder fills masterList for Shard and Cluster,
 * sentinelList for Sentinel and parallelList for Parallel, and leaves the other two null.
 */
package com.taldabex.framework.common.redis.config;

import java.util.List;

import redis.clients.jedis.HostAndPort;

public class ConnectConfig {
	/**
	 * 普通主节点
	 */
	private List<HostAndPort> masterList;
	/**
	 * 哨兵
	 */
	private List<SentinelConfig> sentinelList;
	/**
	 * 分库
	 */
	private List<ParallelConnectConfig> parallelList;

	/**
	 * PoolFactory reads this list in Shard mode.
	 */
	public List<HostAndPort> getMasterList() {
		return masterList;
	}

	public void setMasterList(List<HostAndPort> masterList) {
		this.masterList = masterList;
	}

	public List<SentinelConfig> getSentinelList() {
		return sentinelList;
	}

	public void setSentinelList(List<SentinelConfig> sentinelList) {
		this.sentinelList = sentinelList;
	}

	public List<ParallelConnectConfig> getParallelList() {
		return parallelList;
	}

	public void setParallelList(List<ParallelConnectConfig> parallelList) {
		this.parallelList = parallelList;
	}

}
