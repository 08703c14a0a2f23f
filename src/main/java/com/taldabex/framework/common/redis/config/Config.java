/*
 * Holds the settings that ConfigBuilder fills and PoolFactory uses: the deployment mode, the host
 * lists for that mode, the commons-pool settings, and the timeouts applied to each shard.
 */
package com.taldabex.framework.common.redis.config;

import redis.clients.jedis.JedisPoolConfig;

public class Config {

	/**
	 * Stays Shard when the properties have no redis.cluster key.
	 */
	private Cluster cluster = Cluster.Shard;
	private ConnectConfig connectionConfig;
	private JedisPoolConfig poolConfig;
	/**
	 * Both timeouts default to 2000 ms. PoolFactory copies them into every JedisShardInfo it
	 * creates.
	 */
	private int connectionTimeout = 2000;
	private int soTimeout = 2000;

	public Cluster getCluster() {
		return cluster;
	}

	public void setCluster(Cluster cluster) {
		this.cluster = cluster;
	}

	public int getConnectionTimeout() {
		return connectionTimeout;
	}

	public void setConnectionTimeout(int connectionTimeout) {
		this.connectionTimeout = connectionTimeout;
	}

	public int getSoTimeout() {
		return soTimeout;
	}

	public void setSoTimeout(int soTimeout) {
		this.soTimeout = soTimeout;
	}

	public ConnectConfig getConnectionConfig() {
		return connectionConfig;
	}

	public void setConnectionConfig(ConnectConfig connectionConfig) {
		this.connectionConfig = connectionConfig;
	}

	public JedisPoolConfig getPoolConfig() {
		return poolConfig;
	}

	public void setPoolConfig(JedisPoolConfig poolConfig) {
		this.poolConfig = poolConfig;
	}

}
