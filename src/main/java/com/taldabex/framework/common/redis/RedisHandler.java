/*
 * Callback that receives a ShardedJedis and returns a result of type T.
 */
package com.taldabex.framework.common.redis;

import redis.clients.jedis.ShardedJedis;

@Deprecated
public interface RedisHandler<T> {
	T handler(ShardedJedis jedis);
}
