/*
 * Implements Client against a Redis Cluster through one JedisCluster built from the configured
 * master nodes. Each public method wraps its command in an anonymous ClusterCommand and passes it,
 * with the raw arguments, to handle. handle runs exec, times it, writes a trace log entry and
 * turns the reply or a caught exception into the return value through success or fail. Every key
 * and key pattern goes through KeyGenerator.getKey before reaching Redis, while hash fields,
 * values and members are sent as given. Arguments travel as an Object array, so each exec casts
 * them back in the order its public method passed them.
 */
package com.taldabex.framework.common.redis;

import com.taldabex.framework.common.log.LogUtil;
import com.taldabex.framework.common.log.context.Step;
import com.taldabex.framework.common.log.pattern.LogBuilder;
import com.taldabex.framework.common.log.pattern.TraceLog;
import com.taldabex.framework.common.redis.config.Config;
import com.taldabex.framework.common.util.SerializeUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

import redis.clients.jedis.HostAndPort;
import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisCluster;
import redis.clients.jedis.JedisPool;

/**
 * The only state is the JedisCluster set up once in the constructor; the class adds no locking of
 * its own.
 */
public class ClusterClient implements Client {
	/**
	 * Passed to JedisCluster as its limit on attempts for one command, which bounds how many
	 * redirections a single call follows before it fails.
	 */
	protected final static int DEFAULT_MAX_REDIRECTIONS = 5;

	/**
	 * Set once in the constructor and handed to every exec by handle; the keys methods also reach
	 * its per-node pools directly.
	 */
	private JedisCluster cluster;

	/**
	 * Three-step contract used by handle: exec sends the command and returns the raw reply of type
	 * T, success maps a normal reply to the caller's type U, and fail supplies the value returned
	 * when exec throws. fail always receives null, because handle's result variable is still unset
	 * when exec throws.
	 */
	interface ClusterCommand<U, T> {
		U success(T t);

		U fail(T t);

		T exec(JedisCluster jedisCluster, Object... obj);
	}

	/**
	 * For commands whose caller type equals the reply type. success hands the reply back unchanged
	 * through an unchecked cast, and since fail gets null, every command built on this class
	 * returns null after an error.
	 */
	abstract class BaseClusterCommand<U, T> implements ClusterCommand<U, T> {
		@Override
		public U success(T t) {
			return (U) t;
		}

		@Override
		public U fail(T t) {
			return (U) t;
		}

		@Override
		public abstract T exec(JedisCluster jedisCluster, Object... obj);

	}

	/**
	 * Status reply Redis gives for a successful SET; the set methods compare against it ignoring
	 * case.
	 */
	private final String REDIS_RET_OK = "OK";
	/**
	 * Returned by ttl, the push methods and lrem when the command throws. For ttl it equals the
	 * value Redis itself returns for a missing key, so a caller cannot tell those two cases apart
	 * from the number alone.
	 */
	private final Long REIDS_ERRCODE = -2l;

	/**
	 * Runs one command with timing and trace logging. The logged method name is the runtime
	 * class's simple name plus the calling method when the stack is deep enough, otherwise
	 * commandName; the error message always uses commandName. The whole params array is logged as
	 * one argument. success runs outside the try block, so an exception thrown while mapping a
	 * reply reaches the caller instead of becoming fail's value, and no trace entry is written for
	 * it.
	 */
	private <U, T> U handle(ClusterCommand<U, T> command, String commandName, Object... params) {
		long startTime = System.currentTimeMillis();
		StackTraceElement[] elements = Thread.currentThread().getStackTrace();
		String methodName = commandName;
		// elements[2] is the public client method that called handle
		if (elements != null && elements.length > 3) {
			methodName = getClass().getSimpleName() + "." + elements[2].getMethodName();
		}
		TraceLog traceLog = LogBuilder.buildTraceLog(methodName, new Object[] { params });
		LogBuilder.traceStep(traceLog, Step.RedisStep);
		T result = null;
		try {
			result = command.exec(cluster, params);
		} catch (Exception e) {
			String messsage = "redis command error! command:" + commandName + "," + e.getMessage();
			LogUtil.getFrameworkLogger().error(messsage, e);
			LogBuilder.buildExceptionTraceLog(traceLog, (System.currentTimeMillis() - startTime), messsage, e);
			LogUtil.getTraceLogger().info(traceLog.toString());
			// The exception is logged twice, once to the framework error log and once to the trace
			// log with the elapsed time. It is then swallowed, so callers only ever see fail's
			// value.
			return command.fail(result);
		}
		// The reply is converted before logging, but the trace records the raw reply: for example
		// the Long 1 for a successful expire rather than true.
		U success = command.success(result);
		LogBuilder.buildSuccessTraceLog(traceLog, (System.currentTimeMillis() - startTime), result);
		LogUtil.getTraceLogger().info(traceLog.toString());
		return success;
	}

	/**
	 * Copies the configured masters into a set, so a host and port listed twice is used once.
	 * JedisCluster treats these nodes as seeds; the connection timeout, socket timeout and pool
	 * settings all come from config.
	 */
	public ClusterClient(Config config) {
		Set<HostAndPort> hostAndPorts = new HashSet<HostAndPort>();
		for (HostAndPort hostAndPort : config.getConnectionConfig().getMasterList()) {
			hostAndPorts.add(hostAndPort);
		}
		this.cluster = new JedisCluster(hostAndPorts, config.getConnectionTimeout(), config.getSoTimeout(),
				DEFAULT_MAX_REDIRECTIONS, config.getPoolConfig());
	}

	@Override
	public boolean expire(String key, int seconds) {
		// EXPIRE replies 1 when the timeout was set and 0 when the key does not exist, so success
		// is true only for 1; a null reply or an exception gives false.
		return handle(new ClusterCommand<Boolean, Long>() {

			@Override
			public Long exec(JedisCluster cluster, Object... params) {
				return cluster.expire(KeyGenerator.getKey(params[0].toString()), (int) params[1]);
			}

			@Override
			public Boolean success(Long t) {
				return t != null && t == 1l ? true : false;
			}

			@Override
			public Boolean fail(Long t) {
				return false;
			}
		}, "expire", key, seconds);
	}

	@Override
	public boolean expire(byte[] key, int seconds) {
		return handle(new ClusterCommand<Boolean, Long>() {

			@Override
			public Boolean success(Long t) {
				return t != null && t == 1l ? true : false;
			}

			@Override
			public Boolean fail(Long t) {
				return false;
			}

			@Override
			public Long exec(JedisCluster jedisCluster, Object... obj) {
				// Parses the seconds back from its string form instead of casting; for the boxed
				// int argument both give the same number.
				return jedisCluster.expire(KeyGenerator.getKey((byte[]) obj[0]), Integer.valueOf(obj[1].toString()));
			}
		}, "expire", key, seconds);
	}

	@Override
	public Boolean set(String key, String value) {
		// True only for an OK status reply, compared without regard to case; a null reply or a
		// thrown error gives false.
		return handle(new ClusterCommand<Boolean, String>() {
			@Override
			public String exec(JedisCluster cluster, Object... params) {
				return cluster.set(KeyGenerator.getKey(params[0].toString()), params[1].toString());
			}

			@Override
			public Boolean fail(String t) {
				return false;
			}

			@Override
			public Boolean success(String t) {
				return REDIS_RET_OK.equalsIgnoreCase(t) ? true : false;
			}
		}, "set", key, value);
	}

	@Override
	public Boolean set(byte[] key, byte[] value) {
		// Same mapping as the string set, with the key generated from bytes and the value stored
		// as raw bytes.
		return handle(new ClusterCommand<Boolean, String>() {
			@Override
			public String exec(JedisCluster jedisCluster, Object... obj) {
				return jedisCluster.set(KeyGenerator.getKey((byte[]) obj[0]), (byte[]) obj[1]);
			}

			@Override
			public Boolean fail(String t) {
				return false;
			}

			@Override
			public Boolean success(String t) {
				return REDIS_RET_OK.equalsIgnoreCase(t) ? true : false;
			}

		}, "set", key, value);
	}

	@Override
	public Long setnx(String key, String value) {
		// Returns SETNX's raw reply: 1 when the key was created, 0 when it already existed, or
		// null after an error.
		return handle(new BaseClusterCommand<Long, Long>() {

			@Override
			public Long exec(JedisCluster cluster, Object... params) {
				return cluster.setnx(KeyGenerator.getKey(params[0].toString()), params[1].toString());
			}

		}, "setnx", key, value);
	}

	@Override
	public String setex(String key, int seconds, String value) {

		// Stores the value and its timeout together in one SETEX and returns the status reply, or
		// null after an error.
		return handle(new BaseClusterCommand<String, String>() {
			@Override
			public String exec(JedisCluster cluster, Object... params) {
				return cluster.setex(KeyGenerator.getKey(params[0].toString()), (int) params[1], params[2].toString());
			}
		}, "setnx", key, seconds, value);
	}

	@Override
	public String get(String key) {

		// A missing key and a failed command both come back as null, so the caller cannot tell
		// them apart.
		return handle(new BaseClusterCommand<String, String>() {
			@Override
			public String exec(JedisCluster cluster, Object... params) {
				return cluster.get(KeyGenerator.getKey(params[0].toString()));
			}
		}, "get", key);
	}

	@Override
	public String getset(String key, String value) {

		// Replaces the value and returns the previous one in a single GETSET round trip.
		return handle(new BaseClusterCommand<String, String>() {
			@Override
			public String exec(JedisCluster cluster, Object... params) {
				return cluster.getSet(KeyGenerator.getKey(params[0].toString()), params[1].toString());
			}
		}, "getset", key, value);
	}

	@Override
	public byte[] get(byte[] key) {
		return handle(new BaseClusterCommand<byte[], byte[]>() {
			@Override
			public byte[] exec(JedisCluster cluster, Object... params) {
				return cluster.get(KeyGenerator.getKey((byte[]) params[0]));
			}
		}, "get", key);
	}

	@Override
	public byte[] getset(byte[] key, byte[] value) {

		return handle(new BaseClusterCommand<byte[], byte[]>() {
			@Override
			public byte[] exec(JedisCluster cluster, Object... params) {
				return cluster.getSet(KeyGenerator.getKey((byte[]) params[0]), (byte[]) params[1]);
			}
		}, "getset", key, value);
	}

	@Override
	public List<String> mget(String... keys) throws Exception {
		// The String[] is passed as handle's varargs array itself, not wrapped, so params holds
		// one key per element. Replies keep the order of the keys, with null for each missing key.
		return handle(new BaseClusterCommand<List<String>, List<String>>() {
			@Override
			public List<String> exec(JedisCluster cluster, Object... params) {
				String[] keys = new String[params.length];
				for (int i = 0; i < params.length; i++) {
					keys[i] = KeyGenerator.getKey(params[i].toString());
				}
				return cluster.mget(keys);
			}
		}, "mget", keys);
	}

	@Override
	public List<String> mset(Map<String, String> map) throws Exception {
		// Flattens the map into alternating key and value slots for MSET; for example, {a=1, b=2}
		// becomes [getKey(a), 1, getKey(b), 2], in the map's iteration order. The status reply is
		// wrapped in a one-element list such as [OK], and an error gives null rather than an empty
		// list.
		return handle(new ClusterCommand<List<String>, String>() {
			@Override
			public String exec(JedisCluster cluster, Object... params) {
				@SuppressWarnings("unchecked")
				Map<String, String> map = (Map<String, String>) params[0];
				// Two slots per entry; index advances by two so each value sits right after its
				// key.
				String[] keyvalues = new String[map.size() * 2];
				int index = 0;
				for (Map.Entry<String, String> item : map.entrySet()) {
					keyvalues[index] = KeyGenerator.getKey(item.getKey());
					keyvalues[index + 1] = item.getValue();
					index = index + 2;
				}
				return cluster.mset(keyvalues);
			}

			@Override
			public List<String> fail(String t) {
				return null;
			}

			@Override
			public List<String> success(String t) {
				List<String> list = new ArrayList<String>();
				list.add(t);
				return list;
			}
		}, "mset", map);
	}

	@Override
	public Boolean exists(String key) {

		return handle(new BaseClusterCommand<Boolean, Boolean>() {
			@Override
			public Boolean exec(JedisCluster cluster, Object... params) {
				return cluster.exists(KeyGenerator.getKey(params[0].toString()));
			}
		}, "exists", key);
	}

	@Override
	public Long del(String keys) {

		// Returns the number of keys removed, 0 or 1 here, or null after an error.
		return handle(new BaseClusterCommand<Long, Long>() {
			@Override
			public Long exec(JedisCluster cluster, Object... params) {
				return cluster.del(KeyGenerator.getKey(params[0].toString()));
			}
		}, "del", keys);
	}

	@Override
	public Long del(List<String> keys) {
		// All keys are generated first and sent in one DEL, whose reply counts only the keys that
		// existed.
		return handle(new BaseClusterCommand<Long, Long>() {
			@SuppressWarnings("unchecked")
			@Override
			public Long exec(JedisCluster jedisCluster, Object... obj) {
				List<String> keys = (List<String>) obj[0];
				String[] generatedKeys = new String[keys.size()];
				int i = 0;
				for (String key : keys) {
					generatedKeys[i++] = KeyGenerator.getKey(key);
				}
				return jedisCluster.del(generatedKeys);
			}
		}, "del", keys);
	}

	@Override
	public Long incr(String key) {
		// A stored value that is not an integer makes Redis answer with an error, which handle
		// turns into null; the same holds for incrBy, decr and decrBy.
		return handle(new BaseClusterCommand<Long, Long>() {
			@Override
			public Long exec(JedisCluster jedisCluster, Object... obj) {
				return jedisCluster.incr(KeyGenerator.getKey(obj[0].toString()));
			}

		}, "incr", key);
	}

	@Override
	public Long incrBy(String key, long value) {
		return handle(new BaseClusterCommand<Long, Long>() {
			@Override
			public Long exec(JedisCluster jedisCluster, Object... obj) {
				return jedisCluster.incrBy(KeyGenerator.getKey(obj[0].toString()), (long) obj[1]);
			}

		}, "incrBy", key, value);
	}

	@Override
	public Long decr(String key) {
		return handle(new BaseClusterCommand<Long, Long>() {
			@Override
			public Long exec(JedisCluster jedisCluster, Object... obj) {
				return jedisCluster.decr(KeyGenerator.getKey(obj[0].toString()));
			}

		}, "decr", key);
	}

	@Override
	public Long decrBy(String key, long value) {
		return handle(new BaseClusterCommand<Long, Long>() {
			@Override
			public Long exec(JedisCluster jedisCluster, Object... obj) {
				return jedisCluster.decrBy(KeyGenerator.getKey(obj[0].toString()), (long) obj[1]);
			}

		}, "decrBy", key, value);
	}

	/**
	 * A pattern cannot be routed to one slot, so it is run on every node and the matches are
	 * merged.
	 */
	@Override
	public Set<byte[]> keys(byte[] pattern) {
		return handle(new BaseClusterCommand<Set<byte[]>, Set<byte[]>>() {
			@Override
			public Set<byte[]> exec(JedisCluster jedisCluster, Object... obj) {
				Set<byte[]> result = new HashSet<byte[]>();
				// getClusterNodes maps each known node to its pool. Each connection is borrowed in
				// try-with-resources, so it is closed even when KEYS throws. The first node that
				// fails ends the whole call with null.
				for (JedisPool pool : jedisCluster.getClusterNodes().values()) {
					try (Jedis jedis = pool.getResource()) {
						result.addAll(jedis.keys(KeyGenerator.getKey((byte[]) obj[0])));
					}
				}
				return result;
			}
		}, "keys", pattern);
	}

	@Override
	public Set<String> keys(String pattern) {
		return handle(new BaseClusterCommand<Set<String>, Set<String>>() {
			@Override
			public Set<String> exec(JedisCluster jedisCluster, Object... obj) {
				// The string HashSet collapses a key reported by more than one node into a single
				// entry.
				Set<String> result = new HashSet<String>();
				for (JedisPool pool : jedisCluster.getClusterNodes().values()) {
					try (Jedis jedis = pool.getResource()) {
						result.addAll(jedis.keys(KeyGenerator.getKey(obj[0].toString())));
					}
				}
				return result;
			}
		}, "keys", pattern);
	}

	@Override
	public Long ttl(String key) {
		// Passes TTL's reply through unchanged (seconds left, -1 for a key without expiry, -2 for
		// a missing key) and maps an error to REIDS_ERRCODE.
		return handle(new ClusterCommand<Long, Long>() {
			@Override
			public Long exec(JedisCluster jedisCluster, Object... obj) {
				return jedisCluster.ttl(KeyGenerator.getKey(obj[0].toString()));
			}

			@Override
			public Long fail(Long t) {
				return REIDS_ERRCODE;
			}

			@Override
			public Long success(Long t) {
				return t;
			}
		}, "ttl", key);
	}

	@Override
	public Long rpush(byte[] key, byte[] value) {
		// Returns the list length after the push, or REIDS_ERRCODE after an error.
		return handle(new ClusterCommand<Long, Long>() {
			@Override
			public Long exec(JedisCluster jedisCluster, Object... obj) {
				// The single value is wrapped in a one-element array to fit the varargs rpush.
				return jedisCluster.rpush(KeyGenerator.getKey((byte[]) obj[0]), new byte[][] { (byte[]) obj[1] });
			}

			@Override
			public Long fail(Long t) {
				return REIDS_ERRCODE;
			}

			@Override
			public Long success(Long t) {
				return t;
			}
		}, "rpush", key, value);
	}

	@Override
	public Long rpush(String key, String value) {
		// Delegates to the array form, so the push, its logging and its error mapping happen in
		// one handle call.
		return rpush(key, new String[] { value });
	}

	@Override
	public Long rpush(String key, String[] value) {
		// obj[1] is the whole value array, because handle received the key and the array as two
		// separate arguments. All values go in one RPUSH and are appended in array order.
		return handle(new ClusterCommand<Long, Long>() {
			@Override
			public Long exec(JedisCluster jedisCluster, Object... obj) {
				String[] p = (String[]) obj[1];
				return jedisCluster.rpush(KeyGenerator.getKey(obj[0].toString()), p);
			}

			@Override
			public Long fail(Long t) {
				return REIDS_ERRCODE;
			}

			@Override
			public Long success(Long t) {
				return t;
			}
		}, "rpush", key, value);
	}

	@Override
	public Long lpush(byte[] key, byte[] value) {
		return handle(new ClusterCommand<Long, Long>() {
			@Override
			public Long exec(JedisCluster jedisCluster, Object... obj) {
				return jedisCluster.lpush(KeyGenerator.getKey((byte[]) obj[0]), new byte[][] { (byte[]) obj[1] });
			}

			@Override
			public Long fail(Long t) {
				return REIDS_ERRCODE;
			}

			@Override
			public Long success(Long t) {
				return t;
			}
		}, "lpush", key, value);
	}

	@Override
	public Long lpush(String key, String value) {
		return lpush(key, new String[] { value });
	}

	@Override
	public Long lpush(String key, String[] value) {
		// LPUSH inserts the values one after another at the head, so ["a","b"] leaves b in front
		// of a at the start of the list.
		return handle(new ClusterCommand<Long, Long>() {
			@Override
			public Long exec(JedisCluster jedisCluster, Object... obj) {
				String[] p = (String[]) obj[1];
				return jedisCluster.lpush(KeyGenerator.getKey(obj[0].toString()), p);
			}

			@Override
			public Long fail(Long t) {
				return REIDS_ERRCODE;
			}

			@Override
			public Long success(Long t) {
				return t;
			}
		}, "lpush", key, value);
	}

	@Override
	public Long lrem(String key, Long count, String value) {
		// count follows LREM: a positive count removes matches from the head, a negative one from
		// the tail, and 0 removes every match. A null count fails on unboxing inside exec and so
		// returns REIDS_ERRCODE.
		return handle(new ClusterCommand<Long, Long>() {
			@Override
			public Long exec(JedisCluster jedisCluster, Object... obj) {
				return jedisCluster.lrem(KeyGenerator.getKey(obj[0].toString()), (long) obj[1], obj[2].toString());
			}

			@Override
			public Long fail(Long t) {
				return REIDS_ERRCODE;
			}

			@Override
			public Long success(Long t) {
				return t;
			}
		}, "lrem", key, count, value);
	}

	@Override
	public String lpop(String key) {
		// Returns null when the list is empty or missing, and also after an error.
		return handle(new BaseClusterCommand<String, String>() {
			@Override
			public String exec(JedisCluster jedisCluster, Object... obj) {
				return jedisCluster.lpop(KeyGenerator.getKey(obj[0].toString()));
			}
		}, "lpop", key);
	}

	@Override
	public String rpop(String key) {
		return handle(new BaseClusterCommand<String, String>() {
			@Override
			public String exec(JedisCluster jedisCluster, Object... obj) {
				return jedisCluster.rpop(KeyGenerator.getKey(obj[0].toString()));
			}

		}, "rpop", key);
	}

	@Override
	public List<String> blpop(String key) {
		return handle(new BaseClusterCommand<List<String>, List<String>>() {
			@Override
			public List<String> exec(JedisCluster jedisCluster, Object... obj) {
				return jedisCluster.blpop(KeyGenerator.getKey(obj[0].toString()));
			}

		}, "blpop", key);
	}

	@Override
	public List<String> brpop(String key) {
		return handle(new BaseClusterCommand<List<String>, List<String>>() {
			@Override
			public List<String> exec(JedisCluster jedisCluster, Object... obj) {
				return jedisCluster.brpop(KeyGenerator.getKey(obj[0].toString()));
			}

		}, "brpop", key);
	}

	@Override
	public List<String> blpop(String key, int timeout) {
		// timeout is in seconds and goes first because JedisCluster's blpop takes it in that
		// position; the reply holds the key name and the popped element.
		return handle(new BaseClusterCommand<List<String>, List<String>>() {
			@Override
			public List<String> exec(JedisCluster jedisCluster, Object... obj) {
				return jedisCluster.blpop((int) obj[1], KeyGenerator.getKey(obj[0].toString()));
			}

		}, "blpop", key, timeout);
	}

	@Override
	public List<String> brpop(String key, int timeout) {
		return handle(new BaseClusterCommand<List<String>, List<String>>() {
			@Override
			public List<String> exec(JedisCluster jedisCluster, Object... obj) {
				return jedisCluster.brpop((int) obj[1], KeyGenerator.getKey(obj[0].toString()));
			}

		}, "brpop", key, timeout);
	}

	@Override
	public String lindex(String key, long index) {
		// Negative indexes count from the tail, so -1 is the last element; an index out of range
		// gives null.
		return handle(new BaseClusterCommand<String, String>() {
			@Override
			public String exec(JedisCluster jedisCluster, Object... obj) {
				return jedisCluster.lindex(KeyGenerator.getKey(obj[0].toString()), (long) obj[1]);
			}

		}, "lindex", key, index);
	}

	@Override
	public List<String> lrange(String key, long start, long end) {
		// Both ends are inclusive and may be negative; for example, start 0 with end -1 returns
		// the whole list, while 0 with 1 returns the first two elements.
		return handle(new BaseClusterCommand<List<String>, List<String>>() {
			@Override
			public List<String> exec(JedisCluster jedisCluster, Object... obj) {
				return jedisCluster.lrange(KeyGenerator.getKey(obj[0].toString()), (long) obj[1], (long) obj[2]);
			}

		}, "lrange", key, start, end);
	}

	@Override
	public Long llen(String key) {
		return handle(new BaseClusterCommand<Long, Long>() {
			@Override
			public Long exec(JedisCluster jedisCluster, Object... obj) {
				return jedisCluster.llen(KeyGenerator.getKey(obj[0].toString()));
			}

		}, "llen", key);
	}

	@Override
	public String lset(String key, long index, String value) {
		// Returns the status reply. An index out of range makes Redis answer with an error, so the
		// method then returns null.
		return handle(new BaseClusterCommand<String, String>() {
			@Override
			public String exec(JedisCluster jedisCluster, Object... obj) {
				return jedisCluster.lset(KeyGenerator.getKey(obj[0].toString()), (long) obj[1], obj[2].toString());
			}

		}, "lset", key, index, value);
	}

	@Override
	public Long hset(String key, String field, String value) {
		// Returns 1 when the field is new and 0 when an existing field was overwritten.
		return handle(new BaseClusterCommand<Long, Long>() {
			@Override
			public Long exec(JedisCluster jedisCluster, Object... obj) {
				return jedisCluster.hset(KeyGenerator.getKey(obj[0].toString()), obj[1].toString(), obj[2].toString());
			}

		}, "hset", key, field, value);
	}

	@Override
	public Long hset(byte[] key, byte[] field, byte[] value) {
		return handle(new BaseClusterCommand<Long, Long>() {
			@Override
			public Long exec(JedisCluster jedisCluster, Object... obj) {
				return jedisCluster.hset(KeyGenerator.getKey((byte[]) obj[0]), (byte[]) obj[1], (byte[]) obj[2]);
			}
		}, "hset", key, field, value);
	}

	@Override
	public Long hsetnx(String key, String field, String value) {
		// Writes the field only if it is absent, returning 1 when it wrote and 0 otherwise.
		return handle(new BaseClusterCommand<Long, Long>() {
			@Override
			public Long exec(JedisCluster jedisCluster, Object... obj) {
				return jedisCluster.hsetnx(KeyGenerator.getKey(obj[0].toString()), obj[1].toString(), obj[2].toString());
			}

		}, "hsetnx", key, field, value);
	}

	@Override
	public String hget(String key, String field) {
		return handle(new BaseClusterCommand<String, String>() {
			@Override
			public String exec(JedisCluster jedisCluster, Object... obj) {
				return jedisCluster.hget(KeyGenerator.getKey(obj[0].toString()), obj[1].toString());
			}

		}, "hget", key, field);
	}

	@Override
	public byte[] hget(byte[] key, byte[] field) {
		return handle(new BaseClusterCommand<byte[], byte[]>() {
			@Override
			public byte[] exec(JedisCluster jedisCluster, Object... obj) {
				return jedisCluster.hget(KeyGenerator.getKey((byte[]) obj[0]), (byte[]) obj[1]);
			}

		}, "hget", key, field);
	}

	@Override
	public String hmset(String key, Map<String, String> map) {
		// Only the key is generated; the map's field names go to Redis unchanged.
		return handle(new BaseClusterCommand<String, String>() {
			@SuppressWarnings("unchecked")
			@Override
			public String exec(JedisCluster jedisCluster, Object... obj) {
				return jedisCluster.hmset(KeyGenerator.getKey(obj[0].toString()), (Map<String, String>) obj[1]);
			}

		}, "hmset", key, map);
	}

	@Override
	public List<String> hmget(String key, String... fields) {
		// Values come back in the order of fields, with null for each absent field.
		return handle(new BaseClusterCommand<List<String>, List<String>>() {

			@Override
			public List<String> exec(JedisCluster jedisCluster, Object... obj) {
				String[] p = (String[]) obj[1];
				return jedisCluster.hmget(KeyGenerator.getKey(obj[0].toString()), p);
			}

		}, "hmget", key, fields);

	}

	@Override
	public Boolean hexists(String key, String field) {
		return handle(new BaseClusterCommand<Boolean, Boolean>() {

			@Override
			public Boolean exec(JedisCluster jedisCluster, Object... obj) {
				return jedisCluster.hexists(KeyGenerator.getKey(obj[0].toString()), obj[1].toString());
			}

		}, "hexists", key, field);
	}

	@Override
	public Long hincrby(String key, String field, Long value) {
		// The reply is the field's new value. A null value fails on unboxing inside exec and
		// returns null.
		return handle(new BaseClusterCommand<Long, Long>() {

			@Override
			public Long exec(JedisCluster jedisCluster, Object... obj) {
				return jedisCluster.hincrBy(KeyGenerator.getKey(obj[0].toString()), obj[1].toString(), (long) obj[2]);
			}

		}, "hincrby", key, field, value);
	}

	@Override
	public Map<String, String> hgetall(String key) {
		return handle(new BaseClusterCommand<Map<String, String>, Map<String, String>>() {

			@Override
			public Map<String, String> exec(JedisCluster jedisCluster, Object... obj) {
				return jedisCluster.hgetAll(KeyGenerator.getKey(obj[0].toString()));
			}

		}, "hgetall", key);
	}

	@Override
	public Long hdel(String key, String... fields) {
		// Returns how many of the given fields existed and were removed.
		return handle(new BaseClusterCommand<Long, Long>() {

			@Override
			public Long exec(JedisCluster jedisCluster, Object... obj) {
				String[] p = (String[]) obj[1];
				return jedisCluster.hdel(KeyGenerator.getKey(obj[0].toString()), p);
			}

		}, "hdel", key, fields);
	}

	@Override
	public Long hdel(byte[] key, byte[] fields) {
		return handle(new BaseClusterCommand<Long, Long>() {
			@Override
			public Long exec(JedisCluster jedisCluster, Object... obj) {
				// The single field is wrapped in a one-element array for the varargs call.
				return jedisCluster.hdel(KeyGenerator.getKey((byte[]) obj[0]), new byte[][] { (byte[]) obj[1] });
			}
		}, "hdel", key, fields);
	}

	@Override
	public Long hlen(String key) {
		return handle(new BaseClusterCommand<Long, Long>() {
			@Override
			public Long exec(JedisCluster jedisCluster, Object... obj) {
				return jedisCluster.hlen(KeyGenerator.getKey(obj[0].toString()));
			}
		}, "hlen", key);
	}

	@Override
	public Set<String> hkeys(String key) {
		return handle(new BaseClusterCommand<Set<String>, Set<String>>() {
			@Override
			public Set<String> exec(JedisCluster jedisCluster, Object... obj) {
				return jedisCluster.hkeys(KeyGenerator.getKey(obj[0].toString()));
			}
		}, "hkeys", key);
	}

	@Override
	public Set<byte[]> hkeys(byte[] key) {
		return handle(new BaseClusterCommand<Set<byte[]>, Set<byte[]>>() {
			@Override
			public Set<byte[]> exec(JedisCluster jedisCluster, Object... obj) {
				return jedisCluster.hkeys(KeyGenerator.getKey((byte[]) obj[0]));
			}
		}, "hkeys", key);
	}

	@Override
	public List<String> hvals(String key) {
		return handle(new BaseClusterCommand<List<String>, List<String>>() {

			@Override
			public List<String> exec(JedisCluster jedisCluster, Object... obj) {
				return jedisCluster.hvals(KeyGenerator.getKey(obj[0].toString()));
			}

		}, "hkeys", key);
	}

	@Override
	public <T extends Serializable> List<T> hvalsToObject(String key) {
		// Reads the hash values as raw bytes and decodes each with SerializeUtil.decode into the
		// caller's element type; an error while reading gives null.
		return handle(new ClusterCommand<List<T>, Collection<byte[]>>() {

			@Override
			public Collection<byte[]> exec(JedisCluster jedisCluster, Object... obj) {
				// The key string is turned into bytes with the platform default charset before the
				// byte-array form of KeyGenerator.getKey is applied.
				return jedisCluster.hvals(KeyGenerator.getKey(obj[0].toString().getBytes()));
			}

			@Override
			public List<T> success(Collection<byte[]> t) {
				List<T> list = new ArrayList<T>();
				Iterator<byte[]> it = t.iterator();
				while (it.hasNext()) {
					// The cast to T is unchecked, so a stored object of another type only fails
					// when the caller reads the element as T. Decoding runs in success, outside
					// handle's try block, so a decode error reaches the caller as an exception
					// instead of null.
					list.add((T) SerializeUtil.decode(it.next()));
				}
				return list;
			}

			@Override
			public List<T> fail(Collection<byte[]> t) {
				return null;
			}

		}, "hvalsToObject", key);
	}

	@Override
	public Long sadd(String key, String... member) {
		// Returns how many members were newly added; members already in the set are not counted.
		return handle(new BaseClusterCommand<Long, Long>() {
			@Override
			public Long exec(JedisCluster jedisCluster, Object... obj) {
				String[] p = (String[]) obj[1];
				return jedisCluster.sadd(KeyGenerator.getKey(obj[0].toString()), p);
			}
		}, "sadd", key, member);
	}

	@Override
	public Long srem(String key, String... members) {
		return handle(new BaseClusterCommand<Long, Long>() {
			@Override
			public Long exec(JedisCluster jedisCluster, Object... obj) {
				String[] p = (String[]) obj[1];
				return jedisCluster.srem(KeyGenerator.getKey(obj[0].toString()), p);
			}
		}, "srem", key, members);
	}

	@Override
	public Boolean sismember(String key, String member) {
		return handle(new BaseClusterCommand<Boolean, Boolean>() {
			@Override
			public Boolean exec(JedisCluster jedisCluster, Object... obj) {
				return jedisCluster.sismember(KeyGenerator.getKey(obj[0].toString()), obj[1].toString());
			}
		}, "sismember", key, member);
	}

	@Override
	public String spop(String key) {
		return handle(new BaseClusterCommand<String, String>() {
			@Override
			public String exec(JedisCluster jedisCluster, Object... obj) {

				return jedisCluster.spop(KeyGenerator.getKey(obj[0].toString()));
			}
		}, "spop", key);
	}

	@Override
	public Set<String> spop(String key, long count) {
		// Pops one member per round trip, up to count times, and stops early at a blank reply,
		// such as the null an empty or missing set gives. For example, a set {a, b} with count 5
		// pops a and b, gets null on the third call and returns both. A count of 0 or less returns
		// an empty set. The pops are separate commands, so the set can change between them. If one
		// pop throws, the members already popped are gone from Redis but the method returns null.
		return handle(new BaseClusterCommand<Set<String>, Set<String>>() {
			@Override
			public Set<String> exec(JedisCluster jedisCluster, Object... obj) {
				Set<String> result = new HashSet<String>();
				for (int i = 0; i < (long) obj[1]; i++) {
					String resultString = jedisCluster.spop(KeyGenerator.getKey(obj[0].toString()));
					if (StringUtils.isBlank(resultString)) {
						break;
					}
					result.add(resultString);
				}
				return result;
			}
		}, "spop", key, count);
	}

	@Override
	public Long scard(String key) {
		return handle(new BaseClusterCommand<Long, Long>() {
			@Override
			public Long exec(JedisCluster jedisCluster, Object... obj) {
				return jedisCluster.scard(KeyGenerator.getKey(obj[0].toString()));
			}
		}, "scard", key);
	}

	@Override
	public Set<String> smembers(String key) {
		return handle(new BaseClusterCommand<Set<String>, Set<String>>() {
			@Override
			public Set<String> exec(JedisCluster jedisCluster, Object... obj) {
				return jedisCluster.smembers(KeyGenerator.getKey(obj[0].toString()));
			}
		}, "smembers", key);
	}

	@Override
	public Long zadd(String key, long score, String member) {
		// The long score widens to the double JedisCluster takes, so 5 becomes 5.0. Returns 1 for
		// a new member and 0 when only the score changed.
		return handle(new BaseClusterCommand<Long, Long>() {
			@Override
			public Long exec(JedisCluster jedisCluster, Object... obj) {
				return jedisCluster.zadd(KeyGenerator.getKey(obj[0].toString()), (long) obj[1], obj[2].toString());
			}
		}, "zadd", key, score, member);
	}

	@Override
	public Long zadd(String key, Map<String, Double> scoreMembers) {
		// Each map entry is a member and its score, all added in one ZADD; the reply counts only
		// new members.
		return handle(new BaseClusterCommand<Long, Long>() {
			@Override
			public Long exec(JedisCluster jedisCluster, Object... obj) {
				return jedisCluster.zadd(KeyGenerator.getKey(obj[0].toString()), (Map<String, Double>) obj[1]);
			}
		}, "zadd", key, scoreMembers);
	}

	@Override
	public Set<String> zrange(String key, long start, long end) {
		return handle(new BaseClusterCommand<Set<String>, Set<String>>() {
			@Override
			public Set<String> exec(JedisCluster jedisCluster, Object... obj) {
				return jedisCluster.zrange(KeyGenerator.getKey(obj[0].toString()), (long) obj[1], (long) obj[2]);
			}
		}, "zrange", key, start, end);
	}

	@Override
	public Set<String> zrevrange(String key, long start, long end) {
		return handle(new BaseClusterCommand<Set<String>, Set<String>>() {
			@Override
			public Set<String> exec(JedisCluster jedisCluster, Object... obj) {
				return jedisCluster.zrevrange(KeyGenerator.getKey(obj[0].toString()), (long) obj[1], (long) obj[2]);
			}
		}, "zrevrange", key, start, end);
	}

	@Override
	public Set<String> zrangeByScore(String key, double min, double max) {
		return handle(new BaseClusterCommand<Set<String>, Set<String>>() {
			@Override
			public Set<String> exec(JedisCluster jedisCluster, Object... obj) {
				return jedisCluster.zrangeByScore(KeyGenerator.getKey(obj[0].toString()), (double) obj[1],
						(double) obj[2]);
			}
		}, "zrangeByScore", key, min, max);
	}

	@Override
	public Set<String> zrangeByScore(String key, double min, double max, int offset, int count) {
		// offset and count page through the matches in ascending score order, as ZRANGEBYSCORE
		// with LIMIT does; for example, offset 10 with count 5 returns the 11th to the 15th match.
		return handle(new BaseClusterCommand<Set<String>, Set<String>>() {
			@Override
			public Set<String> exec(JedisCluster jedisCluster, Object... obj) {
				return jedisCluster.zrangeByScore(KeyGenerator.getKey(obj[0].toString()), (double) obj[1],
						(double) obj[2], (int) obj[3], (int) obj[4]);
			}
		}, "zrangeByScore", key, min, max, offset, count);
	}

	@Override
	public Set<String> zrevrangeByScore(String key, double max, double min) {
		// max comes before min, matching the descending order of the result, and the two travel in
		// that order as obj[1] and obj[2].
		return handle(new BaseClusterCommand<Set<String>, Set<String>>() {
			@Override
			public Set<String> exec(JedisCluster jedisCluster, Object... obj) {
				return jedisCluster.zrevrangeByScore(KeyGenerator.getKey(obj[0].toString()), (double) obj[1],
						(double) obj[2]);
			}
		}, "zrevrangeByScore", key, max, min);
	}

	@Override
	public Set<String> zrevrangeByScore(String key, double max, double min, int offset, int count) {
		return handle(new BaseClusterCommand<Set<String>, Set<String>>() {
			@Override
			public Set<String> exec(JedisCluster jedisCluster, Object... obj) {
				return jedisCluster.zrevrangeByScore(KeyGenerator.getKey(obj[0].toString()), (double) obj[1],
						(double) obj[2], (int) obj[3], (int) obj[4]);
			}
		}, "zrevrangeByScore", key, max, min, offset, count);
	}

	@Override
	public Long zrem(String key, String... members) {
		return handle(new BaseClusterCommand<Long, Long>() {
			@Override
			public Long exec(JedisCluster jedisCluster, Object... obj) {
				String[] p = (String[]) obj[1];
				return jedisCluster.zrem(KeyGenerator.getKey(obj[0].toString()), p);
			}
		}, "zrem", key, members);
	}

	@Override
	public Long zremrangeByScore(String key, String start, String end) {
		// The bounds are strings so Redis score syntax can be used, such as -inf, +inf, or a
		// leading ( for an exclusive bound.
		return handle(new BaseClusterCommand<Long, Long>() {
			@Override
			public Long exec(JedisCluster jedisCluster, Object... obj) {
				return jedisCluster.zremrangeByScore(KeyGenerator.getKey(obj[0].toString()), obj[1].toString(),
						obj[2].toString());
			}
		}, "zremrangeByScore", key, start, end);
	}

	@Override
	public Long zcount(String key, double min, double max) {
		// Counts members whose score lies between min and max, both inclusive.
		return handle(new BaseClusterCommand<Long, Long>() {
			@Override
			public Long exec(JedisCluster jedisCluster, Object... obj) {
				return jedisCluster.zcount(KeyGenerator.getKey(obj[0].toString()), (double) obj[1], (double) obj[2]);
			}
		}, "zcount", key, min, max);
	}

	@Override
	public Long zcard(String key) {
		return handle(new BaseClusterCommand<Long, Long>() {
			@Override
			public Long exec(JedisCluster jedisCluster, Object... obj) {
				return jedisCluster.zcard(KeyGenerator.getKey(obj[0].toString()));
			}
		}, "zcard", key);
	}

	@Override
	public Double zscore(String key, String member) {
		// Returns null when the member or the key is absent, and also after an error.
		return handle(new BaseClusterCommand<Double, Double>() {
			@Override
			public Double exec(JedisCluster jedisCluster, Object... obj) {
				return jedisCluster.zscore(KeyGenerator.getKey(obj[0].toString()), obj[1].toString());
			}
		}, "zscore", key, member);
	}

	@Override
	public Long zrank(String key, String member) {
		// Zero-based rank in ascending score order; null when the member is absent or after an
		// error.
		return handle(new BaseClusterCommand<Long, Long>() {
			@Override
			public Long exec(JedisCluster jedisCluster, Object... obj) {
				return jedisCluster.zrank(KeyGenerator.getKey(obj[0].toString()), obj[1].toString());
			}
		}, "zrank", key, member);
	}

	@Override
	public Long zrevrank(String key, String member) {
		// Rank counted from the highest score, so the top member is 0.
		return handle(new BaseClusterCommand<Long, Long>() {
			@Override
			public Long exec(JedisCluster jedisCluster, Object... obj) {
				return jedisCluster.zrevrank(KeyGenerator.getKey(obj[0].toString()), obj[1].toString());
			}
		}, "zrevrank", key, member);
	}

}
