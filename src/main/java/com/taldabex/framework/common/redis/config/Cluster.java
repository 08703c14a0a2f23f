/*
 * Names the deployment modes. value matches a string without regard to case, so "SENTINEL" gives
 * Sentinel and an unknown string gives Shard; the string must not be null.
 */
package com.taldabex.framework.common.redis.config;

public enum Cluster {
	Shard, Parallel, Sentinel, Cluster;

	/**
	 * 根据字符串值获取集群类型
	 * 
	 * @return 默认shard
	 */
	public static Cluster value(String value) {
		Cluster cluster = Shard;
		for (Cluster v : Cluster.values()) {
			if (value.equalsIgnoreCase(v.toString())) {
				cluster = v;
			}
		}
		return cluster;
	}
}
