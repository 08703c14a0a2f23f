/*
 * A command script shared by the client tests. It clears the prefix's keys, then walks strings,
 * counters, expiry, lists, hashes, sets and sorted sets. Each step checks values left by the steps
 * before it, so the calls must keep their order. assertTraced reads the trace log under a home
 * folder to confirm a command was logged as a success.
 */
package com.taldabex.framework.common.redis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The Client commands a user runs, checked on a live client of any kind. Keys start with the
 * given prefix and are deleted first.
 */
public class ClientCommands {

	static byte[] serialize(Object value) throws Exception {
		// Uses Java serialization so that hvalsToObject can turn the stored hash value back into a
		// Payload.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		new ObjectOutputStream(bytes).writeObject(value);
		return bytes.toByteArray();
	}

	static void run(Client client, String p) throws Exception {
		// Clearing first makes counts such as rpush's 2 and sadd's 3 exact, even when an earlier
		// run left keys behind.
		for (String key : client.keys(p + "*")) {
			client.del(key);
		}
		// strings and counters
		assertTrue(client.set(p + "s", "v1"));
		assertEquals("v1", client.get(p + "s"));
		// getset returns the old "v1" and stores "v2". setnx then returns 0 because the key
		// exists, so get still reads "v2".
		assertEquals("v1", client.getset(p + "s", "v2"));
		assertEquals(Long.valueOf(0), client.setnx(p + "s", "v3"));
		assertEquals("v2", client.get(p + "s"));
		assertEquals("OK", client.setex(p + "ex", 100, "e"));
		// The check is above 90 rather than equal to 100, which allows for time passing between
		// the calls.
		assertTrue(client.ttl(p + "ex") > 90);
		// The counter key starts absent, so the values run 5, 6, 5, 3.
		assertEquals(Long.valueOf(5), client.incrBy(p + "n", 5));
		assertEquals(Long.valueOf(6), client.incr(p + "n"));
		assertEquals(Long.valueOf(5), client.decr(p + "n"));
		assertEquals(Long.valueOf(3), client.decrBy(p + "n", 2));
		assertTrue(client.set((p + "b").getBytes(), new byte[] { 1, 2 }));
		assertTrue(Arrays.equals(new byte[] { 1, 2 }, client.get((p + "b").getBytes())));
		Map<String, String> many = new LinkedHashMap<String, String>();
		many.put(p + "m1", "a");
		many.put(p + "m2", "b");
		// mset's first reply entry is "OK". mget answers in key order, with null for the missing
		// key.
		assertEquals("OK", client.mset(many).get(0));
		assertEquals(Arrays.asList("a", "b", null), client.mget(p + "m1", p + "m2", p + "none"));
		// expiry, keys, delete
		assertEquals(Long.valueOf(-1), client.ttl(p + "s"));
		assertTrue(client.expire(p + "s", 50));
		assertFalse(client.expire(p + "none", 50));
		assertEquals(new HashSet<String>(Arrays.asList(p + "m1", p + "m2")), client.keys(p + "m*"));
		assertTrue(client.exists(p + "m1"));
		// A delete given a list returns how many keys it removed, here 2.
		assertEquals(Long.valueOf(2), client.del(Arrays.asList(p + "m1", p + "m2")));
		assertFalse(client.exists(p + "m1"));
		assertNull(client.get(p + "m1"));
		// lists, the blocking pops too
		assertEquals(Long.valueOf(2), client.rpush(p + "l", new String[] { "b", "c" }));
		assertEquals(Long.valueOf(3), client.lpush(p + "l", "a"));
		assertEquals(Arrays.asList("a", "b", "c"), client.lrange(p + "l", 0, -1));
		assertEquals("b", client.lindex(p + "l", 1));
		assertEquals("OK", client.lset(p + "l", 1, "B"));
		assertEquals(Long.valueOf(3), client.llen(p + "l"));
		assertEquals(Arrays.asList(p + "l", "a"), client.blpop(p + "l", 1));
		assertEquals(Arrays.asList(p + "l", "c"), client.brpop(p + "l", 1));
		assertEquals("B", client.lpop(p + "l"));
		assertNull(client.rpop(p + "l"));
		// hashes, values stored as Java-serialized bytes read back as objects
		assertEquals(Long.valueOf(1), client.hset(p + "h", "f1", "1"));
		assertEquals(Long.valueOf(0), client.hsetnx(p + "h", "f1", "x"));
		assertEquals("OK", client.hmset(p + "h", Collections.singletonMap("f2", "2")));
		assertEquals(Long.valueOf(3), client.hincrby(p + "h", "f1", 2L));
		assertEquals(Arrays.asList("3", "2"), client.hmget(p + "h", "f1", "f2"));
		assertEquals("2", client.hget(p + "h", "f2"));
		assertTrue(client.hexists(p + "h", "f2"));
		assertEquals(2, client.hgetall(p + "h").size());
		assertEquals(new HashSet<String>(Arrays.asList("f1", "f2")), client.hkeys(p + "h"));
		assertEquals(Long.valueOf(1), client.hdel(p + "h", "f1"));
		assertEquals(Long.valueOf(1), client.hlen(p + "h"));
		assertEquals(Arrays.asList("2"), client.hvals(p + "h"));
		// The byte-array hset stores a serialized Payload, which hvalsToObject must read back with
		// its value 42.
		client.hset((p + "o").getBytes(), "f".getBytes(), serialize(new Payload(42)));
		assertEquals(42, ((Payload) client.hvalsToObject(p + "o").get(0)).value);
		// sets and sorted sets
		assertEquals(Long.valueOf(3), client.sadd(p + "set", "x", "y", "z"));
		assertTrue(client.sismember(p + "set", "x"));
		assertEquals(Long.valueOf(1), client.srem(p + "set", "x"));
		assertEquals(Long.valueOf(2), client.scard(p + "set"));
		assertEquals(new HashSet<String>(Arrays.asList("y", "z")), client.smembers(p + "set"));
		assertEquals(1, client.spop(p + "set", 1).size());
		// Scores are a=1, b=2, c=3. zrevrange 0..1 gives c,b and zrangeByScore 2..3 gives b,c.
		// zrevrangeByScore from 3 down to 1 with offset 1 and count 1 skips c and gives b. zcount
		// 1..2 is 2.
		assertEquals(Long.valueOf(1), client.zadd(p + "z", 3, "c"));
		Map<String, Double> scores = new LinkedHashMap<String, Double>();
		scores.put("a", 1d);
		scores.put("b", 2d);
		assertEquals(Long.valueOf(2), client.zadd(p + "z", scores));
		assertEquals(Arrays.asList("a", "b", "c"), Arrays.asList(client.zrange(p + "z", 0, -1).toArray()));
		assertEquals(Arrays.asList("c", "b"), Arrays.asList(client.zrevrange(p + "z", 0, 1).toArray()));
		assertEquals(Arrays.asList("b", "c"), Arrays.asList(client.zrangeByScore(p + "z", 2, 3).toArray()));
		assertEquals(Arrays.asList("b"), Arrays.asList(client.zrevrangeByScore(p + "z", 3, 1, 1, 1).toArray()));
		assertEquals(Long.valueOf(2), client.zcount(p + "z", 1, 2));
		assertEquals(Double.valueOf(2), client.zscore(p + "z", "b"));
		assertEquals(Long.valueOf(0), client.zrank(p + "z", "a"));
		assertEquals(Long.valueOf(1), client.zrem(p + "z", "a"));
		// After a is removed, removing scores 3..3 drops c, leaving b as the only member.
		assertEquals(Long.valueOf(1), client.zremrangeByScore(p + "z", "3", "3"));
		assertEquals(Long.valueOf(1), client.zcard(p + "z"));
	}

	/** Each command wrote its trace line. */
	static void assertTraced(File home, String method) throws Exception {
		// The trace file lives at logs/trace/trace.log under home. The method field must be
		// followed directly by the char 1 separator and succ:true.
		String trace = new String(Files.readAllBytes(new File(home, "logs/trace/trace.log").toPath()), "UTF-8");
		assertTrue(trace.contains("method:" + method + (char) 1 + "succ:true"));
		assertTrue(trace.contains("type:REDIS_LOG"));
	}

	static class Payload implements java.io.Serializable {
		private static final long serialVersionUID = 1L;
		final int value;

		Payload(int value) {
			this.value = value;
		}
	}
}
