/*
 * Wraps the Jedis sharded pool so that borrowing a connection retries after connection failures.
 * When it gives up, it returns null instead of throwing, and it logs pool statistics on every
 * failed attempt. All constructors lead to the four-argument one. By default that uses Murmur
 * hashing and no key tag pattern. It then attaches a listener that logs exceptions commons-pool
 * catches internally.
 */
package com.taldabex.framework.common.redis;

import java.net.SocketTimeoutException;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.pool2.SwallowedExceptionListener;
import org.apache.commons.pool2.impl.GenericObjectPoolConfig;
import org.apache.log4j.Logger;

import redis.clients.jedis.JedisShardInfo;
import redis.clients.jedis.ShardedJedis;
import redis.clients.jedis.ShardedJedisPool;
import redis.clients.jedis.exceptions.JedisConnectionException;
import redis.clients.util.Hashing;

public class ShardedPool extends ShardedJedisPool {
	private static final Logger log = Logger.getLogger(ShardedPool.class);

	public ShardedPool(GenericObjectPoolConfig poolConfig, List<JedisShardInfo> shards) {
		this(poolConfig, shards, Hashing.MURMUR_HASH);
	}

	public ShardedPool(GenericObjectPoolConfig poolConfig, List<JedisShardInfo> shards, Hashing algo) {
		this(poolConfig, shards, algo, null);
	}

	public ShardedPool(GenericObjectPoolConfig poolConfig, List<JedisShardInfo> shards, Pattern keyTagPattern) {
		this(poolConfig, shards, Hashing.MURMUR_HASH, keyTagPattern);
	}

	public ShardedPool(GenericObjectPoolConfig poolConfig, List<JedisShardInfo> shards, Hashing algo,
			Pattern keyTagPattern) {
		super(poolConfig, shards, algo, keyTagPattern);
		// internalPool exists only once the super constructor has built it, so the listener can
		// only be attached after that call.
		this.internalPool.setSwallowedExceptionListener(new RedisPoolExceptionLister());
	}

	/**
	 * 最多尝试3次从池中获取链接
	 * 
	 * @return 获取失败时返回null
	 */
	@Override
	public synchronized ShardedJedis getResource() {
		// The method is synchronized, so concurrent callers borrow one at a time. A caller that is
		// sleeping between retries keeps holding the lock.
		int retryCount = 1;
		ShardedJedis jedis = null;
		while (true) {
			try {
				jedis = super.getResource();
				return jedis;
			} catch (Exception ex) {
				// 服务器异常导致的连不到
				if (ex instanceof JedisConnectionException || ex instanceof SocketTimeoutException) {
					// Each log entry pairs the pool's live counts with the commons-pool lifetime
					// counters. This shows whether the pool was exhausted, closed or churning
					// through connections when the borrow failed.
					StringBuilder builder = new StringBuilder();
					String logInfo = String.format(
							"redispool retry info :activeNum:%d,idle:%d,waiterNum:%d,poolClosed:%s,retryCount:%d\r\n",
							this.getNumActive(), this.getNumIdle(), this.getNumWaiters(),
							this.isClosed() ? "true" : "false", retryCount);
					String poolInfo = String.format(
							"pool info :borrowNum:%d,createNum:%d,returnNum:%d,destroyNum:%d,destroyByValidate:%d,destoryByEvict:%d,avgActiveTime:%d,avgIdleTime:%d,maxBorrowTime:%d,avgBorrowTime:%d\r\n",
							internalPool.getBorrowedCount(), internalPool.getCreatedCount(),
							internalPool.getReturnedCount(), internalPool.getDestroyedCount(),
							internalPool.getDestroyedByBorrowValidationCount(), internalPool.getDestroyedByEvictorCount(),
							internalPool.getMeanActiveTimeMillis(), internalPool.getMeanIdleTimeMillis(),
							internalPool.getMaxBorrowWaitTimeMillis(), internalPool.getMeanBorrowWaitTimeMillis());
					builder.append(logInfo);
					builder.append(poolInfo);
					log.info(builder.toString());
					// retryCount counts attempts. After a failure on attempt 1 or 2, the method
					// sleeps 10 ms and tries again. A failure on attempt 3 raises the count to 4
					// and returns null, so there are at most three borrows.
					if (++retryCount <= 3) {
						try {
							Thread.sleep(10);
						} catch (InterruptedException e) {
							// Restores the interrupt flag. The loop still makes the next attempt,
							// only without the pause.
							Thread.currentThread().interrupt();
						}
					} else {
						return null;
					}
				} else {
					// Any other exception is logged and not retried, and the caller gets null at
					// once.
					log.error("redispool retry error:" + ex.getMessage(), ex);
					return null;
				}
			}
		}
	}

	class RedisPoolExceptionLister implements SwallowedExceptionListener {

		@Override
		public void onSwallowException(Exception e) {
			// Logs exceptions that the commons-pool internals catch, so they are not lost
			// silently.
			log.error("pool swallow error:" + e.getMessage(), e);
		}
	}
}
