/*
 * Extends Client with direct access to ShardedJedis connections, their release and a pipeline, for
 * work below the Client methods. The interface is marked deprecated.
 */
package com.taldabex.framework.common.redis;

import redis.clients.jedis.ShardedJedis;
import redis.clients.jedis.ShardedJedisPipeline;

/**
 * @description:jedis客户端定义
 */
@Deprecated
public interface JedisClient extends Client {

	ShardedJedis getShardedJedis();
	
	void releaseShardedJedis(ShardedJedis jedis, Boolean isbroker);

	ShardedJedisPipeline getPipeline();

}
