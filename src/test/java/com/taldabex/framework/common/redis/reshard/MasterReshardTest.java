/*
 * Fills a single old shard on 6391 with 20 keys of each of six types, then reshards from [6391] to
 * [6391, 6392]. Only keys that Jedis's Sharded now places on 6392 may be copied there, keeping
 * type, content and expiry. expire then gives those keys' old copies a TTL. main1 is driven with
 * text arguments for the same operations and must reject malformed ones. Both servers are flushed
 * before and after each test.
 */
package com.taldabex.framework.common.redis.reshard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisShardInfo;
import redis.clients.util.Sharded;

public class MasterReshardTest {
	Jedis oldShard = new Jedis("127.0.0.1", 6391);
	Jedis added = new Jedis("127.0.0.1", 6392);
	List<JedisShardInfo> oldList = Arrays.asList(new JedisShardInfo("127.0.0.1", 6391));
	List<JedisShardInfo> newList = Arrays.asList(new JedisShardInfo("127.0.0.1", 6391), new JedisShardInfo("127.0.0.1", 6392));

	@Before
	public void fill() {
		oldShard.flushAll();
		added.flushAll();
		for (int i = 0; i < 20; i++) {
			oldShard.setex("str" + i, 500, "s" + i);
			oldShard.set("plain" + i, "p" + i);
			oldShard.rpush("list" + i, "a", "b");
			oldShard.hset("hash" + i, "f", "v" + i);
			oldShard.sadd("set" + i, "x", "y");
			oldShard.zadd("zset" + i, 2, "two");
			oldShard.zadd("zset" + i, 1, "one");
		}
	}

	@After
	public void close() {
		oldShard.flushAll();
		added.flushAll();
		oldShard.close();
		added.close();
	}

	/**
	 * Applies the same Sharded hashing over the new list to decide whether a key's new home is
	 * 6392.
	 */
	boolean moves(String key) {
		return new Sharded<Jedis, JedisShardInfo>(newList).getShardInfo(key).getPort() == 6392;
	}

	@Test
	public void reshardCopiesTheKeysThatChangeShardAndExpireAgesTheOldCopies() {
		MasterReshard reshard = new MasterReshard(oldList, newList);
		reshard.reshard();
		int moved = 0;
		for (String key : oldShard.keys("*")) {
			if (!moves(key)) {
				assertEquals("none", added.type(key));
				continue;
			}
			moved++;
			assertEquals(oldShard.type(key), added.type(key));
			if (key.startsWith("str")) {
				assertEquals(oldShard.get(key), added.get(key));
				// str keys were written with a 500-second expiry, and the copy must keep a TTL
				// above 400.
				assertTrue(added.ttl(key) > 400);
			} else if (key.startsWith("plain")) {
				// plain keys had no expiry, and neither may their copies.
				assertEquals(Long.valueOf(-1), added.ttl(key));
			} else if (key.startsWith("list")) {
				assertEquals(Arrays.asList("a", "b"), added.lrange(key, 0, -1));
			} else if (key.startsWith("hash")) {
				assertEquals(oldShard.hgetAll(key), added.hgetAll(key));
			} else if (key.startsWith("set")) {
				assertEquals(oldShard.smembers(key), added.smembers(key));
			} else {
				assertEquals(oldShard.zrangeWithScores(key, 0, -1), added.zrangeWithScores(key, 0, -1));
			}
		}
		// There are 120 keys in all, so the bounds of 10 and 110 only rule out none or nearly all
		// of them moving.
		assertTrue(moved > 10 && moved < 110);

		// After expire(60), plain keys that moved have a TTL in (0, 60] on the old shard, and
		// those that stay keep -1.
		reshard.expire(60);
		for (String key : oldShard.keys("plain*")) {
			long ttl = oldShard.ttl(key);
			assertTrue(key, moves(key) ? ttl > 0 && ttl <= 60 : ttl == -1);
		}
		assertEquals(6391, reshard.query("plain1").getPort());
	}

	@Test
	public void mainRunsItsCommandsAndChecksItsArguments() throws Exception {
		// Arguments are the command, any number such as the seconds for expire, then servers
		// tagged old: or new: as host:port.
		MasterReshard.main1(new String[] { "reshard", "old:127.0.0.1:6391", "new:127.0.0.1:6391", "new:127.0.0.1:6392" });
		// max with a comparator on moves picks a key that moves, if any does.
		String key = Collections.max(oldShard.keys("plain*"), (a, b) -> Boolean.compare(moves(a), moves(b)));
		assertEquals(oldShard.get(key), added.get(key));
		MasterReshard.main1(new String[] { "expire", "30", "old:127.0.0.1:6391", "new:127.0.0.1:6391", "new:127.0.0.1:6392" });
		assertTrue(oldShard.ttl(key) > 0 && oldShard.ttl(key) <= 30);
		MasterReshard.main1(new String[] { "key", "plain1", "old:127.0.0.1:6391", "new:127.0.0.1:6392" });

		// Each must throw: no servers given, the unknown command "move", a server without a tag,
		// and the unknown tag "mid". Any exception counts.
		for (String[] args : new String[][] { { "reshard" }, { "move", "old:127.0.0.1:6391" },
				{ "reshard", "127.0.0.1:6391" }, { "reshard", "mid:127.0.0.1:6391" } }) {
			try {
				MasterReshard.main1(args);
				fail(Arrays.toString(args));
			} catch (Exception expected) {
			}
		}
	}
}
