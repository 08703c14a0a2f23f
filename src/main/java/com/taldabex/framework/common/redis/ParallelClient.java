/*
 * Keeps one ShardedClient per configured group, built in the constructor from PoolFactory with
 * that group's master list, and calls the groups one after another in the calling thread. Write
 * methods touch every group. Most return the last group's reply, boolean writes report true only
 * if every group succeeded, and existence checks report true if any group says so. Read methods
 * stop at the first group whose reply is non-null, non-empty or positive, depending on the type.
 * Pushes and blocking pops go to one group, picked from a Jedis Sharded ring over the same groups.
 */
package com.taldabex.framework.common.redis;

import com.taldabex.framework.common.redis.config.Config;
import com.taldabex.framework.common.redis.config.ParallelConnectConfig;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

import redis.clients.util.ShardInfo;
import redis.clients.util.Sharded;

/**
 * @description:并行操作多组redis的客户端，写操作作用于所有组，读操作依次查询直到取到结果，list推入与阻塞弹出按key分片
 */
public class ParallelClient implements Client {
	/**
	 * Groups in configuration order. This order decides which group's answer wins a read and which
	 * group's reply a write reports, and it also gives each shard its name.
	 */
	private List<Client> redisList;
	/**
	 * Consistent-hash ring over the same groups. Only rpush, lpush, blpop and brpop use it, so a
	 * pushed list lives in one group.
	 */
	private Sharded<Client, ParallelShardInfo> shard;

	/**
	 * Adapts a group Client to Jedis ShardInfo so that Sharded can place it on the ring.
	 * createResource hands back the existing client rather than opening a connection.
	 */
	class ParallelShardInfo extends ShardInfo<Client> {
		private Client redisClient;

		public ParallelShardInfo() {
			super();
		}

		public ParallelShardInfo(Client client) {
			super(Sharded.DEFAULT_WEIGHT);
			this.redisClient = client;
		}

		/**
		 * Sharded seeds ring positions from this name, not from the client. Reordering groups in
		 * the configuration therefore moves keys to other groups.
		 */
		@Override
		public String getName() {
			// one name per group, so each group gets its own points on the hash ring
			return "parallel" + redisList.indexOf(redisClient);
		}

		@Override
		protected Client createResource() {
			return redisClient;
		}
	}

	/**
	 * setnx reads a 0 from any group as the key already existing there.
	 */
	private Long REIDS_ERRORCODE = 0L;
	private Long REDIS_SUCCESSCODE = 1L;

	/**
	 * Each ParallelConnectConfig becomes one group. For example, three entries give three
	 * ShardedClients and three ring nodes of default weight.
	 */
	public ParallelClient(Config redisConfig) {
		this.redisList = new ArrayList<Client>();
		List<ParallelShardInfo> shardInfoList = new ArrayList<ParallelShardInfo>();

		for (ParallelConnectConfig config : redisConfig.getConnectionConfig().getParallelList()) {
			Client client = new ShardedClient(PoolFactory.get(redisConfig, config.getMasterList()));

			redisList.add(client);

			ParallelShardInfo info = new ParallelShardInfo(client);
			shardInfoList.add(info);
		}
		// This is built after the loop so that redisList already holds every group when Sharded
		// calls getName to place the nodes.
		this.shard = new Sharded<Client, ParallelShardInfo>(shardInfoList);

	}

	/**
	 * Every group is called even after one fails, and the result is true only if all succeeded.
	 * For example, true, false, true gives false.
	 */
	@Override
	public boolean expire(String key, int seconds) {
		boolean result = true;
		for (Client client : redisList) {
			if (!client.expire(key, seconds))
				result = false;
		}
		return result;
	}

	@Override
	public boolean expire(byte[] key, int seconds) {
		boolean result = true;
		for (Client client : redisList) {
			if (!client.expire(key, seconds))
				result = false;
		}
		return result;
	}

	/**
	 * Uses the same all-groups AND as expire. An exception from one group ends the loop, and
	 * earlier groups stay written.
	 */
	@Override
	public Boolean set(String key, String value) {
		boolean result = true;
		for (Client client : redisList) {
			if (!client.set(key, value))
				result = false;
		}
		return result;
	}

	@Override
	public Boolean set(byte[] key, byte[] value) {
		boolean result = true;
		for (Client client : redisList) {
			if (!client.set(key, value))
				result = false;
		}
		return result;
	}

	/**
	 * Starts at 1 and drops to 0 if any group returns 0, so 1 means every group took the value.
	 * Groups that accepted it keep it either way.
	 */
	@Override
	public Long setnx(String key, String value) {
		Long result = REDIS_SUCCESSCODE;
		for (Client client : redisList) {
			Long itemResult = client.setnx(key, value);
			if (REIDS_ERRORCODE == itemResult)
				result = REIDS_ERRORCODE;
		}
		return result;
	}

	/**
	 * Each group's reply overwrites the previous one, so only the last group's reply comes back.
	 */
	@Override
	public String setex(String key, int seconds, String value) {
		String result = null;
		for (Client client : redisList) {
			result = client.setex(key, seconds, value);
		}
		return result;
	}

	/**
	 * Stops at the first group with a non-empty string, so an empty value is skipped like a
	 * missing one. If no group has a value, the last group's reply is returned.
	 */
	@Override
	public String get(String key) {
		String result = null;
		for (Client client : redisList) {
			result = client.get(key);
			if (StringUtils.isNotEmpty(result))
				break;
		}
		return result;
	}

	/**
	 * Every group is written, and the old value returned is the last group's, which may differ
	 * from an earlier group's.
	 */
	@Override
	public String getset(String key, String value) {
		String result = null;
		for (Client client : redisList) {
			result = client.getset(key, value);
		}
		return result;
	}

	@Override
	public byte[] getset(byte[] key, byte[] value) {
		byte[] result = null;
		for (Client client : redisList) {
			result = client.getset(key, value);
		}
		return result;
	}

	/**
	 * Unlike the String get, an empty array counts as found here, because only null moves the
	 * search on.
	 */
	@Override
	public byte[] get(byte[] key) {
		byte[] result = null;
		for (Client client : redisList) {
			result = client.get(key);
			if (null != result)
				break;
		}
		return result;
	}

	/**
	 * Any list with at least one element ends the search, even one holding only nulls. Values are
	 * not merged per key across groups.
	 */
	@Override
	public List<String> mget(String... keys) throws Exception {
		List<String> result = null;
		for (Client client : redisList) {
			result = client.mget(keys);
			if (null != result && result.size() > 0)
				break;
		}
		return result;
	}

	/**
	 * Each group's reply replaces the empty list made first, so an empty list is returned only
	 * when there are no groups.
	 */
	@Override
	public List<String> mset(Map<String, String> map) throws Exception {
		List<String> result = new ArrayList<String>();
		for (Client client : redisList) {
			result = client.mset(map);
		}
		return result;
	}

	/**
	 * True if any group has the key. Every group is still asked after a hit.
	 */
	@Override
	public Boolean exists(String key) {
		boolean result = false;
		for (Client client : redisList) {
			if(client.exists(key))
				result = true;
		}
		return result;
	}

	/**
	 * Reports only the last group's count. For example, 1 deleted in the first group and 0 in the
	 * second returns 0.
	 */
	@Override
	public Long del(String keys) {
		Long result = 0L;
		for (Client client : redisList) {
			result = client.del(keys);
		}
		return result;
	}

	@Override
	public Long del(List<String> keys) {
		Long result = 0L;
		for (Client client : redisList) {
			result = client.del(keys);
		}
		return result;
	}

	/**
	 * Each group increments its own copy, and the last group's new value is returned. For example,
	 * copies at 4 and 6 become 5 and 7, and 7 is returned.
	 */
	@Override
	public Long incr(String key) {
		Long result = 0L;
		for (Client client : redisList) {
			result = client.incr(key);
		}
		return result;
	}

	@Override
	public Long incrBy(String key, long value) {
		Long result = 0L;
		for (Client client : redisList) {
			result = client.incrBy(key, value);
		}
		return result;
	}

	@Override
	public Long decr(String key) {
		Long result = 0L;
		for (Client client : redisList) {
			result = client.decr(key);
		}
		return result;
	}

	@Override
	public Long decrBy(String key, long value) {
		Long result = 0L;
		for (Client client : redisList) {
			result = client.decrBy(key, value);
		}
		return result;
	}

	/**
	 * The first group with any match ends the search, so keys found only in later groups are not
	 * added.
	 */
	@Override
	public Set<byte[]> keys(byte[] pattern) {
		Set<byte[]> result = null;
		for (Client client : redisList) {
			result = client.keys(pattern);
			if (null != result && result.size() > 0)
				break;
		}
		return result;
	}

	@Override
	public Set<String> keys(String pattern) {
		Set<String> result = null;
		for (Client client : redisList) {
			result = client.keys(pattern);
			if (null != result && result.size() > 0)
				break;
		}
		return result;
	}

	/**
	 * The search stops at the first positive TTL. Zero and negative replies, such as Redis's -1
	 * for no expiry or -2 for a missing key, pass on to the next group, and if none is positive
	 * the last group's reply stands.
	 */
	@Override
	public Long ttl(String key) {
		Long result = 0L;
		for (Client client : redisList) {
			result = client.ttl(key);
			if (null != result && result > 0)
				break;
		}
		return result;
	}

	/**
	 * Goes to one group only, chosen by Sharded.getShard on the key. The same key lands in the
	 * same group as long as the group list is unchanged.
	 */
	@Override
	public Long rpush(byte[] key, byte[] value) {
		return this.shard.getShard(key).rpush(key, value);

	}

	@Override
	public Long rpush(String key, String value) {
		return this.shard.getShard(key).rpush(key, value);
	}

	@Override
	public Long rpush(String key, String[] value) {
		return this.shard.getShard(key).rpush(key, value);
	}

	@Override
	public Long lpush(byte[] key, byte[] value) {
		return this.shard.getShard(key).lpush(key, value);
	}

	@Override
	public Long lpush(String key, String value) {
		return this.shard.getShard(key).lpush(key, value);
	}

	@Override
	public Long lpush(String key, String[] value) {
		return this.shard.getShard(key).lpush(key, value);
	}

	/**
	 * Removes from every group, although pushes write to one. The count reported is the last
	 * group's.
	 */
	@Override
	public Long lrem(String key, Long count, String value) {
		Long result = 0L;
		for (Client client : redisList) {
			result = client.lrem(key, count, value);
		}
		return result;
	}

	/**
	 * Non-blocking pops search the groups in order instead of using the hashed group, and take
	 * from the first group that returns an element.
	 */
	@Override
	public String lpop(String key) {
		String result = null;
		for (Client client : redisList) {
			result = client.lpop(key);
			if (null != result)
				break;
		}
		return result;
	}

	@Override
	public String rpop(String key) {
		String result = null;
		for (Client client : redisList) {
			result = client.rpop(key);
			if (null != result)
				break;
		}
		return result;
	}

	/**
	 * Waits only on the key's hashed group, the same group push writes to, so it never blocks on
	 * groups that are not chosen for the key.
	 */
	@Override
	public List<String> blpop(String key) {
		return this.shard.getShard(key).blpop(key);
	}

	@Override
	public List<String> brpop(String key) {
		return this.shard.getShard(key).brpop(key);
	}

	@Override
	public List<String> blpop(String key, int timeout) {
		return this.shard.getShard(key).blpop(key,timeout);
	}

	@Override
	public List<String> brpop(String key, int timeout) {
		return this.shard.getShard(key).brpop(key, timeout);
	}

	@Override
	public String lindex(String key, long index) {
		String result = null;
		for (Client client : redisList) {
			result = client.lindex(key, index);
			if (null != result)
				break;
		}
		return result;
	}

	@Override
	public List<String> lrange(String key, long start, long end) {
		List<String> result = null;
		for (Client client : redisList) {
			result = client.lrange(key, start, end);
			// The first group returning a non-empty list wins.
			if (null != result && result.size() > 0)
				break;
		}
		return result;
	}

	/**
	 * A 0 keeps the search going, so a list that is empty or absent in every group gives the last
	 * group's 0.
	 */
	@Override
	public Long llen(String key) {
		Long result = 0L;
		for (Client client : redisList) {
			result = client.llen(key);
			if (null != result && result > 0)
				break;
		}
		return result;
	}

	/**
	 * Sets the element in every group and returns the last group's reply.
	 */
	@Override
	public String lset(String key, long index, String value) {
		String result = null;
		for (Client client : redisList) {
			result = client.lset(key, index, value);
		}
		return result;
	}

	/**
	 * Starts from null, so with no groups null is returned, unlike the 0 that del and incr start
	 * from.
	 */
	@Override
	public Long hset(String key, String field, String value) {
		Long result = null;
		for (Client client : redisList) {
			result = client.hset(key, field, value);
		}
		return result;
	}

	@Override
	public Long hset(byte[] key, byte[] field, byte[] value) {
		Long result = null;
		for (Client client : redisList) {
			result = client.hset(key, field, value);
		}
		return result;
	}

	/**
	 * Each group decides for itself whether the field was new, and only the last group's answer is
	 * returned.
	 */
	@Override
	public Long hsetnx(String key, String field, String value) {
		Long result = null;
		for (Client client : redisList) {
			result = client.hsetnx(key, field, value);
		}
		return result;
	}

	@Override
	public String hget(String key, String value) {
		String result = null;
		for (Client client : redisList) {
			result = client.hget(key, value);
			if (null != result)
				break;
		}
		return result;
	}

	@Override
	public byte[] hget(byte[] key, byte[] field) {
		byte[] result = null;
		for (Client client : redisList) {
			result = client.hget(key, field);
			 if(null != result)
			 break;
		}
		return result;
	}

	@Override
	public String hmset(String key, Map<String, String> map) {
		String result = null;
		for (Client client : redisList) {
			result = client.hmset(key, map);
		}
		return result;
	}

	/**
	 * Like mget, any non-empty list wins whole, including one that holds only nulls.
	 */
	@Override
	public List<String> hmget(String key, String... fields) {
		List<String> result = null;
		for (Client client : redisList) {
			result = client.hmget(key, fields);
			if(null!= result && result.size() >0)
			break;
		}
		return result;
	}

	/**
	 * True if any group holds the field, and every group is asked.
	 */
	@Override
	public Boolean hexists(String key, String field) {
		boolean result = false;
		for (Client client : redisList) {
			if(client.hexists(key, field))
			result = true;
		}
		return result;
	}

	@Override
	public Long hincrby(String key, String field, Long value) {
		Long result = null;
		for (Client client : redisList) {
			result = client.hincrby(key, field, value);
		}
		return result;
	}

	/**
	 * The first non-empty map wins whole, and fields held in different groups are not merged.
	 */
	@Override
	public Map<String, String> hgetall(String key) {
		Map<String, String> result = null;
		for (Client client : redisList) {
			result = client.hgetall(key);
			if (null != result && result.size() > 0)
				break;
		}
		return result;
	}

	@Override
	public Long hdel(String key, String... fields) {
		Long result = null;
		for (Client client : redisList) {
			result = client.hdel(key, fields);
		}
		return result;
	}

	@Override
	public Long hdel(byte[] key, byte[] fields) {
		Long result = null;
		for (Client client : redisList) {
			result = client.hdel(key, fields);
		}
		return result;
	}

	@Override
	public Long hlen(String key) {
		Long result = null;
		for (Client client : redisList) {
			result = client.hlen(key);
			if (null != result && result > 0)
				break;
		}
		return result;
	}

	@Override
	public Set<String> hkeys(String key) {
		Set<String> result = null;
		for (Client client : redisList) {
			result = client.hkeys(key);
			if (null != result && result.size() > 0)
				break;
		}
		return result;
	}

	@Override
	public Set<byte[]> hkeys(byte[] key) {
		Set<byte[]> result = null;
		for (Client client : redisList) {
			result = client.hkeys(key);
			if (null != result && result.size() > 0)
				break;
		}
		return result;
	}

	@Override
	public List<String> hvals(String key) {
		List<String> result = null;
		for (Client client : redisList) {
			result = client.hvals(key);
			if (null != result && result.size() > 0)
				break;
		}
		return result;
	}

	/**
	 * T is fixed at the call site and passed through to each group. The first non-empty list is
	 * returned.
	 */
	@Override
	public <T extends Serializable> List<T> hvalsToObject(String key) {
		List<T> result = null;
		for (Client client : redisList) {
			result = client.hvalsToObject(key);
			if (null != result && result.size() > 0)
				break;
		}
		return result;
	}

	@Override
	public Long sadd(String key, String... member) {
		Long result = null;
		for (Client client : redisList) {
			result = client.sadd(key, member);
		}
		return result;
	}

	@Override
	public Long srem(String key, String... members) {
		Long result = null;
		for (Client client : redisList) {
			result = client.srem(key, members);
		}
		return result;
	}

	/**
	 * True if any group has the member, and every group is asked.
	 */
	@Override
	public Boolean sismember(String key, String member) {
		boolean result = false;
		for (Client client : redisList) {
			if(client.sismember(key, member))
			result = true;
		}
		return result;
	}

	/**
	 * Pops from the first group that has a member. Members in other groups stay where they are.
	 */
	@Override
	public String spop(String key) {
		String result = null;
		for (Client client : redisList) {
			result = client.spop(key);
			if(null!=result)
			break;
		}
		return result;
	}

	/**
	 * Takes up to count members from the first group that yields any. Later groups are not asked
	 * to make up a shortfall.
	 */
	@Override
	public Set<String> spop(String key, long count) {
		Set<String> result = null;
		for (Client client : redisList) {
			result = client.spop(key, count);
			if(null!= result && result.size()>0)
			break;
		}
		return result;
	}

	@Override
	public Long scard(String key) {
		Long result = null;
		for (Client client : redisList) {
			result = client.scard(key);
			if(null!=result && result > 0)
			break;
		}
		return result;
	}

	@Override
	public Set<String> smembers(String key) {
		Set<String> result = null;
		for (Client client : redisList) {
			result = client.smembers(key);
			if(null!=result && result.size() > 0)
			break;
		}
		return result;
	}

	/**
	 * Adds to every group and returns the last group's reply.
	 */
	@Override
	public Long zadd(String key, long score, String member) {
		Long result = null;
		for (Client client : redisList) {
			result = client.zadd(key, score, member);
		}
		return result;
	}

	@Override
	public Long zadd(String key, Map<String, Double> scoreMembers) {
		Long result = null;
		for (Client client : redisList) {
			result = client.zadd(key, scoreMembers);
		}
		return result;
	}

	/**
	 * Ranges are not combined across groups. The first non-empty set is returned whole.
	 */
	@Override
	public Set<String> zrange(String key, long start, long end) {
		Set<String> result = null;
		for (Client client : redisList) {
			result = client.zrange(key, start, end);
			if(null!=result && result.size()>0)
			break;
		}
		return result;
	}

	@Override
	public Set<String> zrevrange(String key, long start, long end) {
		Set<String> result = null;
		for (Client client : redisList) {
			result = client.zrevrange(key, start, end);
			if(null!=result && result.size()>0)
			break;
		}
		return result;
	}

	@Override
	public Set<String> zrangeByScore(String key, double min, double max) {
		Set<String> result = null;
		for (Client client : redisList) {
			result = client.zrangeByScore(key, min, max);
			if(null!=result && result.size()>0)
			break;
		}
		return result;
	}

	@Override
	public Set<String> zrangeByScore(String key, double min, double max, int offset, int count) {
		Set<String> result = null;
		for (Client client : redisList) {
			result = client.zrangeByScore(key, min, max, offset, count);
			if(null!=result && result.size()>0)
			break;
		}
		return result;
	}

	@Override
	public Set<String> zrevrangeByScore(String key, double max, double min) {
		Set<String> result = null;
		for (Client client : redisList) {
			result = client.zrevrangeByScore(key, max, min);
			if(null!=result && result.size()>0)
			break;
		}
		return result;
	}

	@Override
	public Set<String> zrevrangeByScore(String key, double max, double min,int offset, int count) {
		Set<String> result = null;
		for (Client client : redisList) {
			result = client.zrevrangeByScore(key, max, min, offset,count);
			if(null!=result && result.size()>0)
			break;
		}
		return result;
	}

	@Override
	public Long zrem(String key, String... members) {
		Long result = null;
		for (Client client : redisList) {
			result = client.zrem(key, members);
		}
		return result;
	}

	/**
	 * Removes the range from every group and reports the last group's count.
	 */
	@Override
	public Long zremrangeByScore(String key, String start, String end) {
		Long result = null;
		for (Client client : redisList) {
			result = client.zremrangeByScore(key, start, end);
		}
		return result;
	}

	/**
	 * Zero continues the search, so a count of 0 from every group returns the last group's 0.
	 */
	@Override
	public Long zcount(String key, double min, double max) {
		Long result = null;
		for (Client client : redisList) {
			result = client.zcount(key, min, max);
			if(null!= result && result > 0)
			break;
		}
		return result;
	}

	/**
	 * A set that is empty or missing in the first group falls through to later groups, so the
	 * first positive size wins.
	 */
	@Override
	public Long zcard(String key) {
		Long result = null;
		for (Client client : redisList) {
			result = client.zcard(key);
			if(null!= result && result > 0)
			break;
		}
		return result;
	}

	@Override
	public Double zscore(String key, String member) {
		Double result = null;
		for (Client client : redisList) {
			result = client.zscore(key, member);
			// Any non-null score, 0 and below included, ends the search.
			if(null!= result)
			break;
		}
		return result;
	}

	@Override
	public Long zrank(String key, String member) {
		Long result = null;
		for (Client client : redisList) {
			result = client.zrank(key, member);
			// Any non-null rank, 0 included, ends the search.
			if(null!=result)
			break;
		}
		return result;
	}

	@Override
	public Long zrevrank(String key, String member) {
		Long result = null;
		for (Client client : redisList) {
			result = client.zrevrank(key, member);
			// As in zrank, any non-null rank, 0 included, ends the search.
			if(null!= result)
			break;
		}
		return result;
	}

}
