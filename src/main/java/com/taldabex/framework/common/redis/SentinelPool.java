/*
 * Builds a ShardedPool from the masters that sentinels report. The constructor asks each
 * configured sentinel, in order, for the address of each master name listed under it. It then
 * passes the resulting shards, in the order they were first resolved, to the parent together with
 * the pool config.
 */
package com.taldabex.framework.common.redis;

import com.taldabex.framework.common.redis.config.Config;
import com.taldabex.framework.common.redis.config.SentinelConfig;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import redis.clients.jedis.HostAndPort;
import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisShardInfo;

/**
 * Sharded pool over the masters that the configured sentinels name. The masters are looked up
 * once, when the pool is created.
 */
public class SentinelPool extends ShardedPool {

	public SentinelPool(Config config) {
		// getMasters must be static because it runs inside the super call, before this object
		// exists.
		super(config.getPoolConfig(), getMasters(config));
	}

	/**
	 * One shard per master name, at the address the first sentinel that knows it gives.
	 */
	private static List<JedisShardInfo> getMasters(Config config) {
		Map<String, JedisShardInfo> masters = new LinkedHashMap<String, JedisShardInfo>();
		for (SentinelConfig sentinelConfig : config.getConnectionConfig().getSentinelList()) {
			HostAndPort sentinel = sentinelConfig.getHostAndPort();
			Jedis jedis = new Jedis(sentinel.getHost(), sentinel.getPort(), config.getConnectionTimeout(), config.getSoTimeout());
			try {
				for (String masterName : sentinelConfig.getMasterName()) {
					// A name already resolved is not asked again. For example, if sentinel A lists
					// m1 and m2 and sentinel B lists m2 and m3, B is asked only about m3 once A
					// has given an address for m2.
					if (masters.containsKey(masterName)) {
						continue;
					}
					List<String> address = jedis.sentinelGetMasterAddrByName(masterName);
					// A name without a two-part answer is skipped, so a later sentinel can still
					// supply it. A name that no sentinel resolves is left out with no error.
					if (address != null && address.size() == 2) {
						JedisShardInfo shardInfo = new JedisShardInfo(address.get(0), Integer.parseInt(address.get(1)));
						shardInfo.setConnectionTimeout(config.getConnectionTimeout());
						shardInfo.setSoTimeout(config.getSoTimeout());
						masters.put(masterName, shardInfo);
					}
				}
			} finally {
				// The connection is closed even when a lookup throws, but that exception still
				// aborts the whole constructor.
				jedis.close();
			}
		}
		return new ArrayList<JedisShardInfo>(masters.values());
	}
}
