/*
 * Holds the shard hosts of one parallel group, which ConfigBuilder collects from keys such as
 * parallel1.redis2.ip.
 */
package com.taldabex.framework.common.redis.config;

import java.util.List;

import redis.clients.jedis.HostAndPort;

public class ParallelConnectConfig {
	/**
	 * 普通主节点
	 */
	private List<HostAndPort> masterList;

	public List<HostAndPort> getMasterList() {
		return masterList;
	}

	public void setMasterList(List<HostAndPort> masterList) {
		this.masterList = masterList;
	}

}
