/*
 * Pairs one sentinel's address with the master names to ask it about. SentinelPool reads both, and
 * a name listed under several sentinels is looked up only until one of them resolves it.
 */
package com.taldabex.framework.common.redis.config;

import java.util.List;

import redis.clients.jedis.HostAndPort;

/**
 * One sentinel and the names of the masters it watches.
 */
public class SentinelConfig {
	private List<String> masterName;
	private HostAndPort hostAndPort;

	public List<String> getMasterName() {
		return masterName;
	}

	public void setMasterName(List<String> masterName) {
		this.masterName = masterName;
	}

	public HostAndPort getHostAndPort() {
		return hostAndPort;
	}

	public void setHostAndPort(HostAndPort hostAndPort) {
		this.hostAndPort = hostAndPort;
	}
}
