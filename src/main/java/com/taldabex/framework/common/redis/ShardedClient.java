/*
 * Wraps a sharded Redis connection pool behind one method per Redis command, so callers never
 * handle connections themselves. Every public method builds a small anonymous command object and
 * passes it to handle(). handle() borrows a connection, runs the command, hands the connection
 * back, writes a trace log entry, and turns the raw Jedis reply into the caller's return value
 * through the success or fail hook. Write commands address the key produced by
 * KeyGenerator.getKey. Most read commands go through delayKey instead: when delay protection is
 * on, it prefers an existing unprefixed key and gives it a default expiry. Those nested TTL and
 * EXPIRE calls run through handle() too, on their own pooled connection.
 */
package com.taldabex.framework.common.redis;

import com.taldabex.framework.common.log.LogUtil;
import com.taldabex.framework.common.log.context.Step;
import com.taldabex.framework.common.log.pattern.LogBuilder;
import com.taldabex.framework.common.log.pattern.TraceLog;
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
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.ShardedJedis;
import redis.clients.jedis.ShardedJedisPipeline;
import redis.clients.util.Pool;

/**
 * Holds no connection between calls; each command borrows one from redisPool for the length of a
 * single handle() call.
 */
public class ShardedClient implements Client {
    /**
     * 成功返回值
     */
    private final String REDIS_RET_OK = "OK";
    
    /**
     * 失败返回值
     */
    private final Long REIDS_ERRCODE = -2L;

    /**
     * Every command method depends on this pool, so it must be non-null before the first call.
     */
    public ShardedClient(Pool<ShardedJedis> redisPool) {
        this.redisPool = redisPool;
    }

    /**
     * 执行处理
     * 
     * @param <U>
     * @param <T>
     * @param command
     * @param commandName
     * @param params
     * @return
     */
    private <U, T> U handle(ShardedCommand<U, T> command, String commandName, Object... params) {
        // Taken before the connection is borrowed, so the duration logged includes any wait on the
        // pool.
        long startTime = System.currentTimeMillis();
        
        // Frame 0 is getStackTrace and frame 1 is handle, so frame 2 is the method that called
        // handle. A call from get() is logged as "ShardedClient.get", and a nested call from
        // delayKey is logged under defaultTtl or defaultExpire.
        StackTraceElement[] elements = Thread.currentThread().getStackTrace();
        String methodName = commandName;
        // With three or fewer frames, the log name falls back to the command label passed in.
        if (null != elements && elements.length > 3) {
            methodName = this.getClass().getSimpleName() + "." + elements[2].getMethodName();
        }
        // The params array is wrapped as a single element, so the trace log gets the whole
        // argument list as one entry.
        TraceLog traceLog = LogBuilder.buildTraceLog(methodName, new Object[] {
            params });
        LogBuilder.traceStep(traceLog, Step.RedisStep);

        // Borrowed outside the try block, so a pool failure propagates to the caller: no fail
        // value is returned and no trace log is written.
        ShardedJedis shardJedis = redisPool.getResource();
        T result = null;
        try {
            // Runs the Redis call on the borrowed connection. Commands that call delayKey inside
            // exec trigger nested handle() calls, and those borrow a second connection while this
            // one is still held.
            result = command.exec(shardJedis, params);
        } catch (Exception e) {
            // A connection that threw is returned as broken, so the pool can discard it instead of
            // lending it out again.
            redisPool.returnBrokenResource(shardJedis);
            String messsage = "redis command error! command:" + commandName+","+e.getMessage();
            LogUtil.getFrameworkLogger().error(messsage, e);

            LogBuilder.buildExceptionTraceLog(traceLog, System.currentTimeMillis() - startTime, messsage, e);
            LogUtil.getTraceLogger().info(traceLog.toString());
            
            // result is still null here, because the assignment only happens when exec returns
            // normally, so fail always receives null. BaseShardedCommand therefore yields null,
            // while ttl and the push commands yield -2.
            return command.fail(result);
        }
        // The connection goes back to the pool before success() runs, so conversion work such as
        // deserialising in hvalsToObject does not hold it. An exception thrown by success()
        // propagates to the caller with no trace log.
        redisPool.returnResource(shardJedis);
        U success = command.success(result);
        
        // Logs the raw Jedis reply, not the converted value handed back to the caller.
        LogBuilder.buildSuccessTraceLog(traceLog, System.currentTimeMillis() - startTime, result);
        LogUtil.getTraceLogger().info(traceLog.toString());
        return success;
    }

    /**
     * 设置生命周期<br/>
     * 设置生命周期成功返回true,失败返回false
     * 
     * @param key
     * @param seconds
     * @return
     */
    public boolean expire(final String key, final int seconds) {
        // params[1] arrives as a boxed Integer and is parsed back through its string form. The
        // timeout applies to the generated key, not the raw one.
        return handle(new ShardedCommand<Boolean, Long>() {
            @Override
            public Long exec(ShardedJedis jedis, Object... params) {
                return jedis.expire(KeyGenerator.getKey(params[0].toString()), Integer.valueOf(params[1].toString()));
            }

            @Override
            public Boolean fail(Long ret) {
                return false;
            }

            @Override
            public Boolean success(Long ret) {
                // Redis EXPIRE replies 1 when the timeout was set and 0 when the key does not
                // exist, so a missing key gives false, the same as a failed call.
                boolean isSuccess = ret != null && ret == 1;
                return isSuccess;
            }

        }, "expire", key, seconds);
    }

    /**
     * 设置生命周期
     * 
     * @param key
     * @param seconds
     * @return
     */
    public boolean expire(final byte[] key, final int seconds) {
        // Byte-key form of expire: same reply mapping, with the key passed through the byte[]
        // overload of KeyGenerator.getKey.
        return handle(new ShardedCommand<Boolean, Long>() {
            public Boolean fail(Long t) {
                return false;
            }

            public Boolean success(Long t) {
                boolean isSuccess = t != null && t == 1;
                return isSuccess;
            }

            public Long exec(ShardedJedis jedis, Object... params) {
                return jedis.expire(KeyGenerator.getKey((byte[]) params[0]), Integer.valueOf(params[1].toString()));
            }

        }, "expire", key, seconds);
    }

    /**
     * Applies KeyGenerator.getMaxDelaytime() to the raw byte key as given. It is called only from
     * delayKey, after a TTL of -1 shows the raw key exists with no expiry.
     */
    private boolean defaultExpire(final byte[] key) {
        return handle(new ShardedCommand<Boolean, Long>() {
            public Boolean fail(Long t) {
                return false;
            }

            public Boolean success(Long t) {
                boolean isSuccess = t != null && t == 1;
                return isSuccess;
            }

            public Long exec(ShardedJedis jedis, Object... params) {
                return jedis.expire((byte[]) params[0], KeyGenerator.getMaxDelaytime());
            }

        }, "expire", key);
    }

    /**
     * Built on BaseShardedCommand, so the Redis status reply is returned unchanged, or null if the
     * call fails.
     */
    public String setex(final String key, final int seconds, final String value) {
        return handle(new BaseShardedCommand<String, String>() {
            @Override
            public String exec(ShardedJedis jedis, Object... params) {
                // The cast to Integer holds because the int seconds argument was autoboxed into
                // params.
                return jedis.setex(KeyGenerator.getKey(params[0].toString()), (Integer) params[1], params[2].toString());
            }

        }, "setex", key, seconds, value);
    }

    /**
     * String counterpart of the byte[] defaultExpire: the raw key gets the default delay expiry,
     * and the reply maps to true only when it equals 1.
     */
    private boolean defaultExpire(final String key) {
        return handle(new ShardedCommand<Boolean, Long>() {
            @Override
            public Long exec(ShardedJedis jedis, Object... params) {
                return jedis.expire(params[0].toString(), KeyGenerator.getMaxDelaytime());
            }

            @Override
            public Boolean fail(Long ret) {
                return false;
            }

            @Override
            public Boolean success(Long ret) {
                boolean isSuccess = ret != null && ret == 1;
                return isSuccess;
            }
        }, "expire", key);
    }

    /**
     * 延时保护开启且原key仍存在时返回原key（未设置过期时间则补设默认过期时间），否则返回生成的key
     * 
     * @param key
     * @return
     */
    private String delayKey(String key) {
        // Starts at -2, so when delay protection is off the check below is skipped and the
        // generated key is used.
        long flag = REIDS_ERRCODE;
        if (KeyGenerator.isDelayProtected()) {
            // Looks up the TTL of the unprefixed key itself. defaultTtl returns -2 both for a
            // missing key and for a failed call.
            flag = this.defaultTtl(key);
            // A value above -2 means the raw key exists: either -1 (no expiry) or its remaining
            // seconds. For example, a TTL of 30 returns the raw key untouched, and -2 falls
            // through to the generated key.
            if (flag > REIDS_ERRCODE) {
                // A raw key without an expiry gets the default delay time, so that key stops being
                // read once it expires and reads then move on to the generated key.
                if (-1L == flag) {
                    this.defaultExpire(key);
                }

                return key;
            }
        }
        // Reached when protection is off, when the raw key is absent, or when the TTL lookup
        // failed.
        return KeyGenerator.getKey(key);
    }

    /**
     * 延时保护开启且原key仍存在时返回原key（未设置过期时间则补设默认过期时间），否则返回生成的key
     * 
     * @param key
     * @return
     */
    private byte[] delayKey(byte[] key) {
        // Byte-array version of the same rule. The raw byte key is returned when it exists, with
        // the default expiry added if it had none.
        long flag = REIDS_ERRCODE;
        if (KeyGenerator.isDelayProtected()) {
            flag = this.defaultTtl(key);
            if (flag > REIDS_ERRCODE) {
                if (-1L == flag) {
                    this.defaultExpire(key);
                }
                return key;
            }
        }
        return KeyGenerator.getKey(key);
    }

    /**
     * 设置redis字符串类型<br/>
     * 设置成功时返回true,设置失败时返回false
     * 
     * @param key
     * @param value
     * @return
     */
    public Boolean set(final String key, final String value) {
        // Writes always target the generated key, so set never touches a raw key that delayKey may
        // still be serving to readers.
        return handle(new ShardedCommand<Boolean, String>() {
            @Override
            public Boolean fail(String ret) {
                return false;
            }

            @Override
            public Boolean success(String ret) {
                // Any reply other than "OK" (ignoring case) gives false; a thrown exception also
                // gives false, through fail.
                return REDIS_RET_OK.equalsIgnoreCase(ret);
            }

            @Override
            public String exec(ShardedJedis jedis, Object... params) {
                return jedis.set(KeyGenerator.getKey(params[0].toString()), params[1].toString());
            }
        }, "set", key, value);
    }

    /**
     * 设置redis字符串类型<br/>
     * 设置成功时返回true,设置失败时返回false
     * 
     * @param key
     * @param value
     * @return
     */
    public Boolean set(final byte[] key, final byte[] value) {

        // Byte form of set, with the same "OK" check applied to the reply.
        return handle(new ShardedCommand<Boolean, String>() {
            public Boolean fail(String t) {
                return false;
            }

            public Boolean success(String t) {
                return REDIS_RET_OK.equalsIgnoreCase(t);
            }

            public String exec(ShardedJedis jedis, Object... params) {
                return jedis.set(KeyGenerator.getKey((byte[]) params[0]), (byte[]) params[1]);
            }
        }, "set", key, value);

    }

    /**
     * key不存在时设置redis字符串类型<br/>
     * 设置成功时返回1,key已存在时返回0
     */
    public Long setnx(final String key, final String value) {
        // Passes the Redis reply through: 1 when the key was created, 0 when it already existed,
        // and null if the call threw.
        return handle(new BaseShardedCommand<Long, Long>() {
            @Override
            public Long exec(ShardedJedis jedis, Object... params) {
                return jedis.setnx(KeyGenerator.getKey(params[0].toString()), params[1].toString());
            }

        }, "setnx", key, value);
    }

    /**
     * 获取redis字符串类型<br/>
     * 如果对应的key不存返回null
     */
    public String get(final String key) {
        // Reads through delayKey. With delay protection on, an existing raw key wins over the
        // generated one. A missing key and a failed call both come back as null.
        return handle(new BaseShardedCommand<String, String>() {
            @Override
            public String exec(ShardedJedis jedis, Object... params) {
                return jedis.get(delayKey(params[0].toString()));
            }

        }, "get", key);
    }

    /**
     * Unlike get, getset only ever addresses the generated key, so it has no raw-key fallback.
     */
    public String getset(final String key, final String value) {
        return handle(new BaseShardedCommand<String, String>() {
            @Override
            public String exec(ShardedJedis jedis, Object... params) {
                return jedis.getSet(KeyGenerator.getKey(params[0].toString()), params[1].toString());
            }
        }, "getset", key, value);
    }

    /**
     * 获取redis字符串类型<br/>
     * 如果对应的key不存返回null
     */
    public byte[] get(final byte[] key) {
        // Byte counterpart of get: the raw byte key is preferred under delay protection, and the
        // reply is returned as is.
        return handle(new BaseShardedCommand<byte[], byte[]>() {
            @Override
            public byte[] exec(ShardedJedis jedis, Object... params) {
                return jedis.get(delayKey((byte[]) params[0]));
            }
        }, "get", key);
    }

    /**
     * Atomically replaces the value at the generated byte key and returns the previous value, or
     * null.
     */
    public byte[] getset(final byte[] key, final byte[] value) {
        return handle(new BaseShardedCommand<byte[], byte[]>() {
            @Override
            public byte[] exec(ShardedJedis jedis, Object... params) {
                return jedis.getSet(KeyGenerator.getKey((byte[]) params[0]), (byte[]) params[1]);
            }
        }, "getset", key, value);
    }

    /**
     * Queues one GET per key on a pipeline and gathers the replies in key order. An empty keys
     * array gives an empty list.
     */
    public List<String> mget(final String... keys) throws Exception {
        return handle(new BaseShardedCommand<List<String>, List<String>>() {
            @Override
            public List<String> exec(ShardedJedis jedis, Object... params) {
                List<String> list = new ArrayList<String>();
                ShardedJedisPipeline pipeline = jedis.pipelined();
                // The String[] varargs array is passed straight through as params, so casting
                // params itself, rather than params[0], recovers the key array.
                for (Object key : (String[]) params) {
                    // delayKey runs while the pipeline is being built. Each key's TTL check is a
                    // separate round trip through handle(), outside the pipeline.
                    pipeline.get(delayKey(key.toString()));
                }
                // Replies come back in the order the GETs were queued, with null for missing keys,
                // so list index i matches keys[i].
                List<Object> results = pipeline.syncAndReturnAll();
                for (Object object : results) {
                    list.add((String) object);
                }
                return list;
            }

        }, "mget", keys);
    }

    /**
     * Pipelines one SET per map entry against generated keys and returns each status reply in the
     * map's iteration order.
     */
    public List<String> mset(final Map<String, String> map) throws Exception {
        return handle(new BaseShardedCommand<List<String>, List<String>>() {
            @Override
            public List<String> exec(ShardedJedis jedis, Object... params) {
                List<String> list = new ArrayList<String>();
                ShardedJedisPipeline pipeline = jedis.pipelined();
                // The loop variable shadows the method parameter named map; params[0] is that same
                // map, cast back from Object.
                for (Map.Entry<String, String> map : ((Map<String, String>) params[0]).entrySet()) {
                    pipeline.set(KeyGenerator.getKey(map.getKey()), map.getValue());
                }
                List<Object> results = pipeline.syncAndReturnAll();
                for (Object object : results) {
                    list.add((String) object);
                }
                return list;
            }

        }, "mset", map);
    }

    /**
     * Existence is checked on whichever key delayKey picks, so a surviving raw key reports true.
     */
    public Boolean exists(final String key) {
        return handle(new BaseShardedCommand<Boolean, Boolean>() {
            @Override
            public Boolean exec(ShardedJedis jedis, Object... params) {
                return jedis.exists(delayKey(params[0].toString()));
            }
        }, "exists", key);
    }

    /**
     * Deletes only the generated key. A raw key served by delayKey is left in place until it
     * expires.
     */
    public Long del(final String keys) {
        return handle(new BaseShardedCommand<Long, Long>() {
            @Override
            public Long exec(ShardedJedis jedis, Object... params) {
                return jedis.del(KeyGenerator.getKey(params[0].toString()));
            }
        }, "del", keys);
    }

    /**
     * Deletes keys one round trip at a time and adds up the per-key counts. For example, keys [a,
     * b] where only a exists gives 1 + 0 = 1, and an empty list gives 0.
     */
    public Long del(List<String> keys) {
        return handle(new BaseShardedCommand<Long, Long>() {
            @Override
            public Long exec(ShardedJedis jedis, Object... params) {
                Long result = 0L;
                List<String> keys = (List<String>) params[0];
                for (String key : keys) {
                    Long succkey = jedis.del(KeyGenerator.getKey(key));
                    result += succkey;
                }
                return result;
            }
        }, "del", keys);
    }

    /**
     * Increments the generated key. Redis treats a missing key as 0, so the first call returns 1.
     */
    public Long incr(final String key) {
        return handle(new BaseShardedCommand<Long, Long>() {
            @Override
            public Long exec(ShardedJedis jedis, Object... params) {
                return jedis.incr(KeyGenerator.getKey(params[0].toString()));
            }
        }, "incr", key);
    }

    public Long incrBy(final String key, final long value) {
        return handle(new BaseShardedCommand<Long, Long>() {
            @Override
            public Long exec(ShardedJedis jedis, Object... params) {
                // The cast to Long holds because the long argument was autoboxed into params.
                return jedis.incrBy(KeyGenerator.getKey(params[0].toString()), (Long) params[1]);
            }
        }, "incrBy", key, value);
    }

    /**
     * Decrements the generated key. A missing key starts from 0, so the first call returns -1.
     */
    public Long decr(final String key) {
        return handle(new BaseShardedCommand<Long, Long>() {
            @Override
            public Long exec(ShardedJedis jedis, Object... params) {
                return jedis.decr(KeyGenerator.getKey(params[0].toString()));
            }
        }, "decr", key);
    }

    /**
     * Decrements the generated key by the given amount. The long argument is autoboxed, so the
     * cast to Long in exec holds.
     */
    public Long decrBy(final String key, final long value) {
        return handle(new BaseShardedCommand<Long, Long>() {
            @Override
            public Long exec(ShardedJedis jedis, Object... params) {
                return jedis.decrBy(KeyGenerator.getKey(params[0].toString()), (Long) params[1]);
            }
        }, "decrBy", key, value);
    }

    /**
     * 获取某种key模式的key<br/>
     * 请谨慎使用，正常使用时只应该在开发环境使用，生产环境禁止使用
     */
    public Set<byte[]> keys(final byte[] pattern) {
        // Runs KEYS on every shard with the pattern passed through KeyGenerator.getKey, and
        // collects the matches from all shards into one set.
        return handle(new BaseShardedCommand<Set<byte[]>, Set<byte[]>>() {
            @Override
            public Set<byte[]> exec(ShardedJedis jedis, Object... params) {
                Set<byte[]> result = new HashSet<byte[]>();
                Collection<Jedis> allredis = jedis.getAllShards();
                for (Jedis baseJedis : allredis) {
                    Set<byte[]> newset = baseJedis.keys(KeyGenerator.getKey((byte[]) params[0]));
                    result.addAll(newset);
                }
                return result;
            }
        }, "keys", pattern);
    }

    /**
     * 获取某种key模式的key<br/>
     * 请谨慎使用，正常使用时只应该在开发环境使用，生产环境禁止使用
     */
    public Set<String> keys(final String pattern) {
        // String form of keys: the per-shard results are merged into a HashSet, so equal key
        // strings appear once.
        return handle(new BaseShardedCommand<Set<String>, Set<String>>() {
            @Override
            public Set<String> exec(ShardedJedis jedis, Object... params) {
                Set<String> result = new HashSet<String>();
                Collection<Jedis> allredis = jedis.getAllShards();
                for (Jedis baseJedis : allredis) {
                    Set<String> newset = baseJedis.keys(KeyGenerator.getKey(params[0].toString()));
                    result.addAll(newset);
                }
                return result;
            }
        }, "keys", pattern);
    }

    /**
     * 以秒为单位，返回给定 key 的剩余生存时间<br/>
     * 当 key 不存在时，返回 -2, 当 key 存在但没有设置剩余生存时间时，返回 -1
     */
    public Long ttl(final String key) {
        // Queries the generated key. Because fail also returns -2, a connection error looks the
        // same to callers as a missing key.
        return handle(new ShardedCommand<Long, Long>() {
            @Override
            public Long exec(ShardedJedis jedis, Object... params) {
                return jedis.ttl(KeyGenerator.getKey(params[0].toString()));
            }

            // 出现异常时返回结果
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

    /**
     * 以秒为单位，返回给定 key 的剩余生存时间<br/>
     * 当 key 不存在时，返回 -2, 当 key 存在但没有设置剩余生存时间时，返回 -1
     */
    private Long defaultTtl(final String key) {
        // Queries the raw key with no KeyGenerator mapping. delayKey relies on this to see whether
        // the unprefixed key still exists.
        return handle(new ShardedCommand<Long, Long>() {
            @Override
            public Long exec(ShardedJedis jedis, Object... params) {
                return jedis.ttl(params[0].toString());
            }

            // 出现异常时返回结果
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

    /**
     * 以秒为单位，返回给定 key 的剩余生存时间<br/>
     * 当 key 不存在时，返回 -2, 当 key 存在但没有设置剩余生存时间时，返回 -1
     */
    private Long defaultTtl(final byte[] key) {
        // Byte-key form of the raw TTL lookup used by delayKey; errors also map to -2.
        return handle(new ShardedCommand<Long, Long>() {
            @Override
            public Long exec(ShardedJedis jedis, Object... params) {
                return jedis.ttl((byte[]) params[0]);
            }

            // 出现异常时返回结果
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

    /**
     * Returns the list length after the push, or -2 when the call throws.
     */
    public Long rpush(final byte[] key, final byte[] value) {
        return handle(new ShardedCommand<Long, Long>() {
            @Override
            public Long exec(ShardedJedis jedis, Object... params) {
                return jedis.rpush(KeyGenerator.getKey((byte[]) params[0]), ((byte[]) params[1]));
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

    /**
     * Wraps the single value in a one-element array so it takes the same path as the array
     * overload.
     */
    public Long rpush(String key, String value) {
        return this.rpush(key, new String[] {
            value });
    }

    /**
     * params is {key, valueArray}, because the key comes first in the varargs call, so params[1]
     * is the whole String array.
     */
    public Long rpush(final String key, final String[] value) {
        return handle(new ShardedCommand<Long, Long>() {
            @Override
            public Long exec(ShardedJedis jedis, Object... params) {
                String[] p = (String[]) params[1];
                return jedis.rpush(KeyGenerator.getKey(params[0].toString()), p);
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

    /**
     * Pushes one byte value onto the head of the generated list key; errors give -2.
     */
    public Long lpush(final byte[] key, final byte[] value) {
        return handle(new ShardedCommand<Long, Long>() {
            @Override
            public Long exec(ShardedJedis jedis, Object... params) {
                return jedis.lpush(KeyGenerator.getKey((byte[]) params[0]), ((byte[]) params[1]));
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

    /**
     * Wraps the value in a one-element array and delegates to the array form.
     */
    public Long lpush(String key, String value) {
        return this.lpush(key, new String[] {
            value });
    }

    /**
     * params[1] holds the full array, and all of it is pushed in one LPUSH call.
     */
    public Long lpush(final String key, final String[] value) {
        return handle(new ShardedCommand<Long, Long>() {
            @Override
            public Long exec(ShardedJedis jedis, Object... params) {
                String[] p = (String[]) params[1];
                return jedis.lpush(KeyGenerator.getKey(params[0].toString()), p);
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

    /**
     * In Redis, count > 0 removes matches from the head, count < 0 from the tail, and 0 removes
     * them all. The method returns the number removed, or -2 on error.
     */
    public Long lrem(final String key, final Long count, final String value) {
        return handle(new ShardedCommand<Long, Long>() {
            @Override
            public Long exec(ShardedJedis jedis, Object... params) {
                return jedis.lrem(KeyGenerator.getKey(params[0].toString()), (Long) params[1], params[2].toString());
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

    /**
     * Pops from the key delayKey picks, so while a raw key exists its elements are consumed before
     * the generated key's.
     */
    public String lpop(final String key) {
        return handle(new BaseShardedCommand<String, String>() {
            @Override
            public String exec(ShardedJedis jedis, Object... params) {
                return jedis.lpop(delayKey(params[0].toString()));
            }
        }, "lpop", key);
    }

    /**
     * Same key selection as lpop, taking from the tail instead.
     */
    public String rpop(final String key) {
        return handle(new BaseShardedCommand<String, String>() {
            @Override
            public String exec(ShardedJedis jedis, Object... params) {
                return jedis.rpop(delayKey(params[0].toString()));
            }
        }, "rpop", key);
    }

    /**
     * Blocking pop with no timeout argument, through Jedis's single-key overload on the key chosen
     * by delayKey.
     */
    public List<String> blpop(final String key) {
        return handle(new BaseShardedCommand<List<String>, List<String>>() {
            @Override
            public List<String> exec(ShardedJedis jedis, Object... params) {
                // The delayKey lookup happens once, before blocking, so the key is fixed for the
                // rest of the wait.
                return jedis.blpop(delayKey(params[0].toString()));
            }
        }, "blpop", key);
    }

    public List<String> brpop(final String key) {
        return handle(new BaseShardedCommand<List<String>, List<String>>() {
            @Override
            public List<String> exec(ShardedJedis jedis, Object... params) {
                return jedis.brpop(delayKey(params[0].toString()));
            }
        }, "brpop", key);
    }

    /**
     * The Jedis overload takes the timeout first and the key second, which is the reverse of this
     * method's parameters.
     */
    public List<String> blpop(final String key, final int timeout) {
        return handle(new BaseShardedCommand<List<String>, List<String>>() {
            @Override
            public List<String> exec(ShardedJedis jedis, Object... params) {
                return jedis.blpop(((Integer) params[1]), delayKey(params[0].toString()));
            }
        }, "blpop", key, timeout);
    }

    /**
     * Same argument reordering as the timed blpop, popping from the tail.
     */
    public List<String> brpop(final String key, final int timeout) {
        return handle(new BaseShardedCommand<List<String>, List<String>>() {
            @Override
            public List<String> exec(ShardedJedis jedis, Object... params) {
                return jedis.brpop(((Integer) params[1]), delayKey(params[0].toString()));
            }
        }, "brpop", key, timeout);
    }

    /**
     * Negative indexes count from the tail in Redis, so -1 is the last element.
     */
    public String lindex(final String key, final long index) {
        return handle(new BaseShardedCommand<String, String>() {
            @Override
            public String exec(ShardedJedis jedis, Object... params) {
                return jedis.lindex(delayKey(params[0].toString()), (Long) params[1]);
            }
        }, "lindex", key, index);
    }

    /**
     * Both ends are inclusive, and negative values count from the tail, so 0 to -1 returns the
     * whole list.
     */
    public List<String> lrange(final String key, final long start, final long end) {
        return handle(new BaseShardedCommand<List<String>, List<String>>() {
            @Override
            public List<String> exec(ShardedJedis jedis, Object... params) {
                return jedis.lrange(delayKey(params[0].toString()), (Long) params[1], (Long) params[2]);
            }
        }, "lrange", key, start, end);
    }

    /**
     * Gives the length of the list at the key delayKey picks.
     */
    public Long llen(final String key) {
        return handle(new BaseShardedCommand<Long, Long>() {
            @Override
            public Long exec(ShardedJedis jedis, Object... params) {
                return jedis.llen(delayKey(params[0].toString()));
            }
        }, "llen", key);
    }

    /**
     * Sets the element at index on the generated key only, with no raw-key fallback.
     */
    public String lset(final String key, final long index, final String value) {
        return handle(new BaseShardedCommand<String, String>() {
            @Override
            public String exec(ShardedJedis jedis, Object... params) {
                return jedis.lset(KeyGenerator.getKey(params[0].toString()), (Long) params[1], params[2].toString());
            }
        }, "lset", key, index, value);
    }

    /**
     * Redis replies 1 when the field is new and 0 when an existing field was overwritten.
     */
    public Long hset(final String key, final String field, final String value) {
        return handle(new BaseShardedCommand<Long, Long>() {
            @Override
            public Long exec(ShardedJedis jedis, Object... params) {
                return jedis.hset(KeyGenerator.getKey(params[0].toString()), params[1].toString(), params[2].toString());
            }
        }, "hset", key, field, value);
    }

    /**
     * Byte form of hset: only the key is mapped through KeyGenerator, while the field and value
     * bytes pass unchanged.
     */
    public Long hset(final byte[] key, final byte[] field, final byte[] value) {
        return handle(new BaseShardedCommand<Long, Long>() {
            @Override
            public Long exec(ShardedJedis jedis, Object... params) {
                return jedis.hset(KeyGenerator.getKey((byte[]) params[0]), (byte[]) params[1], (byte[]) params[2]);
            }
        }, "hset", key, field, value);
    }

    /**
     * Sets the field only if it is absent: the reply is 1 when the field was set and 0 when it
     * already existed.
     */
    public Long hsetnx(final String key, final String field, final String value) {
        return handle(new BaseShardedCommand<Long, Long>() {
            @Override
            public Long exec(ShardedJedis jedis, Object... params) {
                return jedis.hsetnx(KeyGenerator.getKey(params[0].toString()), params[1].toString(),
                        params[2].toString());
            }
        }, "hsetnx", key, field, value);
    }

    /**
     * Returns null when the field is missing, when the key is missing, or when the call throws.
     */
    public String hget(final String key, final String field) {
        return handle(new BaseShardedCommand<String, String>() {
            @Override
            public String exec(ShardedJedis jedis, Object... params) {
                return jedis.hget(delayKey(params[0].toString()), params[1].toString());
            }
        }, "hget", key, field);
    }

    /**
     * Byte form of hget, with the raw byte key preferred under delay protection.
     */
    public byte[] hget(final byte[] key, final byte[] field) {
        return handle(new BaseShardedCommand<byte[], byte[]>() {
            @Override
            public byte[] exec(ShardedJedis jedis, Object... params) {
                return jedis.hget(delayKey((byte[]) params[0]), (byte[]) params[1]);
            }
        }, "hget", key, field);
    }

    /**
     * Writes all map entries to the generated hash key in one HMSET call.
     */
    public String hmset(final String key, final Map<String, String> map) {
        return handle(new BaseShardedCommand<String, String>() {
            @Override
            public String exec(ShardedJedis jedis, Object... params) {
                return jedis.hmset(KeyGenerator.getKey(params[0].toString()), (Map<String, String>) params[1]);
            }
        }, "hmset", key, map);
    }

    /**
     * params[1] is the fields array. The returned list matches the order of the fields, with null
     * for any field that is missing.
     */
    public List<String> hmget(final String key, final String... fields) {
        return handle(new BaseShardedCommand<List<String>, List<String>>() {
            @Override
            public List<String> exec(ShardedJedis jedis, Object... params) {
                String[] p = (String[]) params[1];
                return jedis.hmget(delayKey(params[0].toString()), p);
            }
        }, "hmget", key, fields);
    }

    /**
     * Checks the field on whichever key delayKey picks.
     */
    public Boolean hexists(final String key, final String field) {
        return handle(new BaseShardedCommand<Boolean, Boolean>() {
            @Override
            public Boolean exec(ShardedJedis jedis, Object... params) {
                return jedis.hexists(delayKey(params[0].toString()), params[1].toString());
            }
        }, "hexists", key, field);
    }

    /**
     * Increments the field on the generated key; a missing field starts from 0.
     */
    public Long hincrby(final String key, final String field, final Long value) {
        return handle(new BaseShardedCommand<Long, Long>() {
            @Override
            public Long exec(ShardedJedis jedis, Object... params) {
                return jedis.hincrBy(KeyGenerator.getKey(params[0].toString()), params[1].toString(), (Long) params[2]);
            }
        }, "hincrby", key, field, value);
    }

    /**
     * A missing key gives an empty map from Redis, while a failed call gives null.
     */
    public Map<String, String> hgetall(final String key) {
        return handle(new BaseShardedCommand<Map<String, String>, Map<String, String>>() {
            @Override
            public Map<String, String> exec(ShardedJedis jedis, Object... params) {
                return jedis.hgetAll(delayKey(params[0].toString()));
            }
        }, "hgetall", key);
    }

    /**
     * params[1] is the varargs fields array, and all of those fields are removed in one HDEL call.
     */
    public Long hdel(final String key, final String... fields) {
        return handle(new BaseShardedCommand<Long, Long>() {
            @Override
            public Long exec(ShardedJedis jedis, Object... params) {
                String[] p = (String[]) params[1];
                return jedis.hdel(KeyGenerator.getKey(params[0].toString()), p);
            }
        }, "hdel", key, fields);
    }

    /**
     * Removes a single byte field from the generated hash key.
     */
    public Long hdel(final byte[] key, final byte[] fields) {
        return handle(new BaseShardedCommand<Long, Long>() {
            @Override
            public Long exec(ShardedJedis jedis, Object... params) {
                return jedis.hdel(KeyGenerator.getKey((byte[]) params[0]), (byte[]) params[1]);
            }
        }, "hdel", key, fields);
    }

    /**
     * Gives the number of fields at the key chosen by delayKey.
     */
    public Long hlen(final String key) {
        return handle(new BaseShardedCommand<Long, Long>() {
            @Override
            public Long exec(ShardedJedis jedis, Object... params) {
                return jedis.hlen(delayKey(params[0].toString()));
            }
        }, "hlen", key);
    }

    /**
     * Unlike most hash reads, this reads the generated key directly, not through delayKey.
     */
    public Set<String> hkeys(final String key) {
        return handle(new BaseShardedCommand<Set<String>, Set<String>>() {
            @Override
            public Set<String> exec(ShardedJedis jedis, Object... params) {
                return jedis.hkeys(KeyGenerator.getKey(params[0].toString()));
            }
        }, "hkeys", key);
    }

    /**
     * Byte form of hkeys, also read from the generated key only.
     */
    public Set<byte[]> hkeys(final byte[] key) {
        return handle(new BaseShardedCommand<Set<byte[]>, Set<byte[]>>() {
            @Override
            public Set<byte[]> exec(ShardedJedis jedis, Object... params) {
                return jedis.hkeys(KeyGenerator.getKey((byte[]) params[0]));
            }
        }, "hkeys", key);
    }

    /**
     * Reads all values from the key chosen by delayKey.
     */
    public List<String> hvals(final String key) {
        return handle(new BaseShardedCommand<List<String>, List<String>>() {
            @Override
            public List<String> exec(ShardedJedis jedis, Object... params) {
                return jedis.hvals(delayKey(params[0].toString()));
            }
        }, "hkeys", key);
    }

    /**
     * Reads raw hash values as bytes and deserialises each one into T.
     */
    public <T extends Serializable> List<T> hvalsToObject(final String key) {
        return handle(new ShardedCommand<List<T>, Collection<byte[]>>() {
            @Override
            public Collection<byte[]> exec(ShardedJedis jedis, Object... params) {
                // The key is turned into bytes with the platform default charset before delayKey
                // and KeyGenerator process it.
                return jedis.hvals(delayKey(params[0].toString().getBytes()));
            }

            @Override
            public List<T> fail(Collection<byte[]> t) {
                return null;
            }

            @Override
            public List<T> success(Collection<byte[]> t) {
                // Values are decoded after the connection has been returned. The cast to T is
                // unchecked, so a type mismatch only surfaces where the caller uses an element.
                List<T> list = new ArrayList<T>();
                Iterator<byte[]> it = t.iterator();
                while (it.hasNext()) {
                    list.add((T) SerializeUtil.decode(it.next()));
                }
                return list;
            }
        }, "hvalsToObject", key);
    }

    /**
     * Adds the members to the generated set key in one call and returns how many were newly added.
     */
    public Long sadd(final String key, final String... member) {
        return handle(new BaseShardedCommand<Long, Long>() {
            @Override
            public Long exec(ShardedJedis jedis, Object... params) {
                String[] p = (String[]) params[1];
                return jedis.sadd(KeyGenerator.getKey(params[0].toString()), p);
            }
        }, "sadd", key, member);
    }

    /**
     * Removes the members from the generated set key and returns how many were actually removed.
     */
    public Long srem(final String key, final String... members) {
        return handle(new BaseShardedCommand<Long, Long>() {
            @Override
            public Long exec(ShardedJedis jedis, Object... params) {
                String[] p = (String[]) params[1];
                return jedis.srem(KeyGenerator.getKey(params[0].toString()), p);
            }
        }, "srem", key, members);
    }

    /**
     * Checks membership on the key delayKey picks.
     */
    public Boolean sismember(final String key, final String member) {
        return handle(new BaseShardedCommand<Boolean, Boolean>() {
            @Override
            public Boolean exec(ShardedJedis jedis, Object... params) {
                return jedis.sismember(delayKey(params[0].toString()), params[1].toString());
            }
        }, "sismember", key, member);
    }

    /**
     * Removes and returns one random member, or null if the set is empty.
     */
    public String spop(final String key) {
        return handle(new BaseShardedCommand<String, String>() {
            @Override
            public String exec(ShardedJedis jedis, Object... params) {
                return jedis.spop(delayKey(params[0].toString()));
            }
        }, "spop", key);
    }

    /**
     * Pops up to count members one at a time. If count <= 0 the loop never runs and the set comes
     * back empty.
     */
    public Set<String> spop(final String key, final long count) {
        return handle(new BaseShardedCommand<Set<String>, Set<String>>() {
            @Override
            public Set<String> exec(ShardedJedis jedis, Object... params) {
                Set<String> result = new HashSet<String>();
                // Each iteration repeats the delayKey lookup, so every pop costs its own TTL round
                // trip.
                for (int i = 0; i < (Long) params[1]; i++) {
                    String resultString = jedis.spop(delayKey(params[0].toString()));
                    // StringUtils.isBlank is true for null, empty and whitespace-only strings. For
                    // example, count = 3 on a set of 2 members ends on the third pop, giving 2
                    // results.
                    if (StringUtils.isBlank(resultString)) {
                        /*
                         * 如果这时候已经没有数据了, 那表示集合里的都拿完了,
                         * 直接退出, 而不是去取到空的数据返回
                         */
                        break;
                    }
                    result.add(resultString);
                }
                return result;
            }
        }, "spop", key, count);
    }

    /**
     * 获取Set集合的长度
     * 
     * @param key
     * @return
     */
    public Long scard(final String key) {
        // Gives the member count at the key delayKey picks; a missing key gives 0.
        return handle(new BaseShardedCommand<Long, Long>() {
            @Override
            public Long exec(ShardedJedis jedis, Object... params) {
                return jedis.scard(delayKey(params[0].toString()));
            }
        }, "scard", key);
    }

    /**
     * Returns all members of the set at the key delayKey picks.
     */
    public Set<String> smembers(final String key) {
        return handle(new BaseShardedCommand<Set<String>, Set<String>>() {
            @Override
            public Set<String> exec(ShardedJedis jedis, Object... params) {
                return jedis.smembers(delayKey(params[0].toString()));
            }
        }, "smembers", key);
    }

    /**
     * The long score is widened to double by the Jedis call. The reply is 1 when the member was
     * new and 0 when only its score changed.
     */
    public Long zadd(final String key, final long score, final String member) {
        return handle(new BaseShardedCommand<Long, Long>() {
            @Override
            public Long exec(ShardedJedis jedis, Object... params) {
                return jedis.zadd(KeyGenerator.getKey(params[0].toString()), (long) params[1], params[2].toString());
            }
        }, "zadd", key, score, member);
    }

    /**
     * Adds every member-to-score entry to the generated sorted-set key in one ZADD call.
     */
    public Long zadd(final String key, final Map<String, Double> scoreMembers) {
        return handle(new BaseShardedCommand<Long, Long>() {
            @Override
            public Long exec(ShardedJedis jedis, Object... params) {
                return jedis.zadd(KeyGenerator.getKey(params[0].toString()), (Map<String, Double>) params[1]);
            }
        }, "zadd", key, scoreMembers);
    }

    /**
     * Ascending by score, with both index ends inclusive.
     */
    public Set<String> zrange(final String key, final long start, final long end) {
        return handle(new BaseShardedCommand<Set<String>, Set<String>>() {
            @Override
            public Set<String> exec(ShardedJedis jedis, Object... params) {
                return jedis.zrange(delayKey(params[0].toString()), (long) params[1], (long) params[2]);
            }
        }, "zrange", key, start, end);
    }

    /**
     * Descending by score, with both index ends inclusive.
     */
    public Set<String> zrevrange(final String key, final long start, final long end) {
        return handle(new BaseShardedCommand<Set<String>, Set<String>>() {
            @Override
            public Set<String> exec(ShardedJedis jedis, Object... params) {
                return jedis.zrevrange(delayKey(params[0].toString()), (long) params[1], (long) params[2]);
            }
        }, "zrevrange", key, start, end);
    }

    /**
     * Both score bounds are inclusive.
     */
    public Set<String> zrangeByScore(final String key, final double min, final double max) {
        return handle(new BaseShardedCommand<Set<String>, Set<String>>() {
            @Override
            public Set<String> exec(ShardedJedis jedis, Object... params) {
                return jedis.zrangeByScore(delayKey(params[0].toString()), (double) params[1], (double) params[2]);
            }
        }, "zrangeByScore", key, min, max);
    }

    /**
     * offset skips that many matches and count caps the number returned, applied after the score
     * filter.
     */
    public Set<String> zrangeByScore(final String key, final double min, final double max, final int offset,
            final int count) {
        return handle(new BaseShardedCommand<Set<String>, Set<String>>() {
            @Override
            public Set<String> exec(ShardedJedis jedis, Object... params) {
                return jedis.zrangeByScore(delayKey(params[0].toString()), (double) params[1], (double) params[2],
                        (int) params[3], (int) params[4]);
            }
        }, "zrangeByScore", key, min, max, offset, count);
    }

    /**
     * Takes max before min, following the Redis reverse-range order.
     */
    public Set<String> zrevrangeByScore(final String key, final double max, final double min) {
        return handle(new BaseShardedCommand<Set<String>, Set<String>>() {
            @Override
            public Set<String> exec(ShardedJedis jedis, Object... params) {
                return jedis.zrevrangeByScore(delayKey(params[0].toString()), (double) params[1], (double) params[2]);
            }
        }, "zrevrangeByScore", key, max, min);
    }

    /**
     * Reverse score range with offset and count applied after filtering.
     */
    public Set<String> zrevrangeByScore(final String key, final double max, final double min, final int offset,
            final int count) {
        return handle(new BaseShardedCommand<Set<String>, Set<String>>() {
            @Override
            public Set<String> exec(ShardedJedis jedis, Object... params) {
                return jedis.zrevrangeByScore(delayKey(params[0].toString()), (double) params[1], (double) params[2],
                        (int) params[3], (int) params[4]);
            }
        }, "zrevrangeByScore", key, max, min, offset, count);
    }

    /**
     * Removes the members from the generated key and returns how many were removed.
     */
    public Long zrem(final String key, final String... members) {
        return handle(new BaseShardedCommand<Long, Long>() {
            @Override
            public Long exec(ShardedJedis jedis, Object... params) {
                String[] p = (String[]) params[1];
                return jedis.zrem(KeyGenerator.getKey(params[0].toString()), p);
            }
        }, "zrem", key, members);
    }

    /**
     * Bounds are strings, so Redis syntax such as "-inf", "+inf" or an exclusive "(5" can be
     * passed through.
     */
    public Long zremrangeByScore(final String key, final String start, final String end) {
        return handle(new BaseShardedCommand<Long, Long>() {
            @Override
            public Long exec(ShardedJedis jedis, Object... params) {
                return jedis.zremrangeByScore(KeyGenerator.getKey(params[0].toString()), params[1].toString(),
                        params[2].toString());
            }
        }, "zremrangeByScore", key, start, end);
    }

    /**
     * Counts members whose score lies within min..max inclusive.
     */
    public Long zcount(final String key, final double min, final double max) {
        return handle(new BaseShardedCommand<Long, Long>() {
            @Override
            public Long exec(ShardedJedis jedis, Object... params) {
                return jedis.zcount(delayKey(params[0].toString()), (double) params[1], (double) params[2]);
            }
        }, "zcount", key, min, max);
    }

    /**
     * Gives the number of members at the key delayKey picks.
     */
    public Long zcard(final String key) {
        return handle(new BaseShardedCommand<Long, Long>() {
            @Override
            public Long exec(ShardedJedis jedis, Object... params) {
                return jedis.zcard(delayKey(params[0].toString()));
            }
        }, "zcard", key);
    }

    /**
     * Returns null when the member is absent, and also when the call throws.
     */
    public Double zscore(final String key, final String member) {
        return handle(new BaseShardedCommand<Double, Double>() {
            @Override
            public Double exec(ShardedJedis jedis, Object... params) {
                return jedis.zscore(delayKey(params[0].toString()), params[1].toString());
            }
        }, "zscore", key, member);
    }

    /**
     * Zero-based rank in ascending score order, or null when the member is absent.
     */
    public Long zrank(final String key, final String member) {
        return handle(new BaseShardedCommand<Long, Long>() {
            @Override
            public Long exec(ShardedJedis jedis, Object... params) {
                return jedis.zrank(delayKey(params[0].toString()), params[1].toString());
            }
        }, "zrank", key, member);
    }

    /**
     * Zero-based rank in descending score order, or null when the member is absent.
     */
    public Long zrevrank(final String key, final String member) {
        return handle(new BaseShardedCommand<Long, Long>() {
            @Override
            public Long exec(ShardedJedis jedis, Object... params) {
                return jedis.zrevrank(delayKey(params[0].toString()), params[1].toString());
            }
        }, "zrevrank", key, member);
    }

    /**
     * redis命令定义
     * @param <U> 成功值类型
     * @param <T> 返回值类型
     */
    interface ShardedCommand<U, T> {
        /**
         * Runs the Redis call on the borrowed connection; its reply becomes the T passed to
         * success.
         */
        T exec(ShardedJedis jedis, Object... params);

        /**
         * Called by handle only after exec throws, and always with null.
         */
        U fail(T t);

        /**
         * Converts the reply after the connection has been returned. An exception thrown here
         * reaches the caller directly.
         */
        U success(T t);
    }

    /**
     * 自定义command， return success value directly.
     * 
     * @param <T>
     */
    abstract class BaseShardedCommand<U, T> implements ShardedCommand<U, T> {
        @Override
        public abstract T exec(ShardedJedis jedis, Object... params);

        @Override
        public U fail(T t) {
            return (U) t;
        }

        @Override
        public U success(T t) {
            return (U) t;
        }
    }

    /**
     * Set only in the constructor. handle borrows from it and returns the connection as normal or
     * broken, depending on whether exec threw.
     */
    private Pool<ShardedJedis> redisPool;

    private final Logger log = LoggerFactory.getLogger(ShardedClient.class);
}
