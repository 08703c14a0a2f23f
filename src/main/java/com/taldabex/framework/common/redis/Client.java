/*
 * Declares the Redis operations the framework exposes, grouped by data type: strings and keys,
 * lists, hashes, sets and sorted sets. Most take String arguments, and some have byte[] overloads.
 * ClientFactory hands out implementations chosen by the configured cluster mode. ParallelClient
 * both implements this type and holds one ShardedClient per group behind it, so callers code
 * against this type alone.
 */
package com.taldabex.framework.common.redis;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * @description: 基于jedis客户端定义
 */
public interface Client
{

    //String类型和Key类型
    boolean expire(String key, int seconds); //操作key过期时间

    boolean expire(byte[] key, int seconds); //byte类型操作key过期时间

    Boolean set(String key, String value); //插入一个key,value

    Boolean set(byte[] key, byte[] value); //byte类型插入一个key,value

    /**
     * This follows Redis SETNX, where 1 means the value was stored and 0 means the key already
     * existed. ParallelClient reports 0 if any group returns 0.
     */
    Long setnx(String key, String value);

    String setex(String key, int seconds, String value); //插入一个key,value,并且为key设置过期时间

    String get(String key); //获取String类型的value

    /**
     * Stores value and returns the key's previous value, as Redis GETSET does, or null if there
     * was none.
     */
    String getset(String key, String value);

    byte[] get(byte[] key); //获取byte类型的value

    byte[] getset(byte[] key, byte[] value); //设置byte类型的value并返回旧值

    /**
     * This is declared to throw a checked Exception, so every caller, ParallelClient included,
     * must catch it or rethrow it.
     */
    List<String> mget(String... keys) throws Exception; //批量获取

    List<String> mset(Map<String, String> map) throws Exception; //批量设置

    Boolean exists(String key); //检测key是否存在

    Long del(String key); //删除key

    Long del(List<String> key); //删除key

    Long incr(String key); //增加

    Long incrBy(String key, long value); //增加根据值

    Long decr(String key); //减少

    Long decrBy(String key, long value); //减少根据值

    Set<byte[]> keys(byte[] pattern); //模糊查找key

    Set<String> keys(String pattern); //模糊查找key

    Long ttl(String key); //查询过期时间

    //List类型

    Long rpush(byte[] key, byte[] value); //链表尾部添加

    Long rpush(String key, String value); //链表尾部添加

    Long rpush(String key, String[] value); //链表尾部添加

    Long lpush(byte[] key, byte[] value); //链表头部添加

    Long lpush(String key, String value); //链表头部添加

    Long lpush(String key, String[] value); //链表头部添加

    Long lrem(String key, Long count, String value); //删除count个数目的元素

    String lpop(String key); //移除链表头部第一个value

    String rpop(String key); //移除链表尾部第一个value

    /**
     * This is the blocking form of lpop. ParallelClient sends it to the single group picked by
     * hashing the key instead of trying each group.
     */
    List<String> blpop(String key); //移除链表头部第一个value

    List<String> brpop(String key); //移除链表尾部第一个value

    /**
     * Same as blpop without a timeout, but bounded by timeout. ParallelClient routes it by key
     * hash as well.
     */
    List<String> blpop(String key, int timeout); //移除链表头部第一个value

    List<String> brpop(String key, int timeout); //移除链表尾部第一个value

    String lindex(String key, long index); //查询第index个元素

    List<String> lrange(String key, long start, long end); //查询指定范围内的元素

    Long llen(String key); //查询列表长度

    String lset(String key, long index, String value); //设置第index个元素为value

    //hash类型

    Long hset(String key, String field, String value); //设置hash类型的key,field,value

    Long hset(byte[] key, byte[] field, byte[] value); //设置hash类型的key,field,value

    Long hsetnx(String key, String field, String value); //设置hash类型的key,field,value

    String hget(String key, String value); //查询key为hash类型,field返回对应的value值

    byte[] hget(byte[] key, byte[] field); //查询key为hash类型,field返回对应的value值

    String hmset(String key, Map<String, String> value); //设置key为hash类型，map

    List<String> hmget(String key, String... value); //批量获取hash中field对应的value

    Boolean hexists(String key, String field); //查询key中，field 是否存在

    Long hincrby(String key, String field, Long value); //value必须为整型

    Map<String, String> hgetall(String key); //获取hash全部field和value

    Long hdel(String key, String... field); //删除hash中的field

    Long hdel(byte[] key, byte[] field); //byte类型删除hash中的field

    Long hlen(String key); //查询hash中field个数

    Set<String> hkeys(String key); //获取hash中所有field

    Set<byte[]> hkeys(byte[] key); //获取hash中所有field

    /**
     * Returns every value of the hash. hvalsToObject, declared next, returns them as a list of a
     * Serializable type the caller chooses.
     */
    List<String> hvals(String key);

    <T extends Serializable> List<T> hvalsToObject(String key);

    //set类型

    Long sadd(String key, String... member);

    Long srem(String key, String... member);

    Boolean sismember(String key, String member);

    String spop(String key);

    /**
     * Pops up to count random members, as Redis SPOP with a count does, instead of a single
     * member.
     */
    Set<String> spop(String key, long count);

    Long scard(String key);

    Set<String> smembers(String key);

    //zset类型

    Long zadd(String key, long score, String member); //设置zset,key,score,value

    /**
     * Adds several members at once, each map entry pairing a member with its score. Here scores
     * are Double, while the single-member form takes a long.
     */
    Long zadd(String key, Map<String, Double> scoreMembers); //设置zset,

    Set<String> zrange(String key, long start, long end); //范围正向排序zset

    Set<String> zrevrange(String key, long start, long end); //范围反向排序zset

    Set<String> zrangeByScore(String key, double min, double max); //zset,key,score,value, 根据score，返回范围内的值

    Set<String> zrangeByScore(String key, double min, double max, int offset, int count); //zset,key,score,value, 根据score，返回某个开始到结束且为min of max指定的结果集

    Set<String> zrevrangeByScore(String key, double max, double min); //zset,key,score,value, 根据score，返回范围内的值

    Set<String> zrevrangeByScore(String key, double max, double min, int offset, int count); //zset,key,score,value, 根据score，返回范围内的值

    Long zrem(String key, String... members);

    /**
     * The bounds are Strings, unlike zcount's doubles, so Redis score forms such as exclusive or
     * infinite bounds can be passed.
     */
    Long zremrangeByScore(String key, String start, String end); //移除zset的选定范围内的member

    Long zcount(String key, double min, double max); //条件返回个数

    Long zcard(String key); //返回zset元素个数

    Double zscore(String key, String member); //返回member对应的score

    /**
     * Zero-based rank by ascending score, as Redis ZRANK gives. It is null when the member is
     * absent, and ParallelClient relies on that null to keep searching.
     */
    Long zrank(String key, String member);

    /**
     * Same as zrank, but ranked by descending score.
     */
    Long zrevrank(String key, String member);

}
