/*
 * Builds a Jedis pool from a Config. In Shard and Parallel modes, each host in a list becomes a
 * ShardedPool shard, and every shard uses the configured timeouts and pool settings. Sentinel mode
 * passes the whole Config to SentinelPool.
 */
package com.taldabex.framework.common.redis;

import com.taldabex.framework.common.redis.config.Config;

import java.util.LinkedList;
import java.util.List;

import redis.clients.jedis.HostAndPort;
import redis.clients.jedis.JedisShardInfo;
import redis.clients.jedis.ShardedJedis;
import redis.clients.util.Pool;

public class PoolFactory {

	private static Pool<ShardedJedis> createShardPool(Config redisConfig, List<HostAndPort> masterList) {
		List<JedisShardInfo> list = new LinkedList<>();
		for (HostAndPort hostAndPort : masterList) {
			// Each host becomes one shard and takes the connect and socket timeouts from the
			// config.
			JedisShardInfo jedisShardInfo = new JedisShardInfo(hostAndPort.getHost(), hostAndPort.getPort());
			jedisShardInfo.setConnectionTimeout(redisConfig.getConnectionTimeout());
			jedisShardInfo.setSoTimeout(redisConfig.getSoTimeout());
			list.add(jedisShardInfo);
		}
		return new ShardedPool(redisConfig.getPoolConfig(), list);
	}

	public static Pool<ShardedJedis> get(Config config, List<HostAndPort> parallelMasterList) {
		Pool<ShardedJedis> pool = null;
		switch (config.getCluster()) {
		case Shard:
			pool = createShardPool(config, config.getConnectionConfig().getMasterList());
			break;
		case Parallel:
			// Parallel mode does not use the config's host lists; it shards across the
			// parallelMasterList passed by the caller.
			pool = createShardPool(config, parallelMasterList);
			break;
		case Sentinel:
			pool = new SentinelPool(config);
			break;
		// Cluster mode, and any other value not listed above, falls through to here, so get
		// returns null.
		default:
			break;
		}
		return pool;
	}
}
