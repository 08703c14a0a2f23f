/*
 * Builds clients from properties files and runs them against local Redis servers. These are
 * sharded servers on 6391 and 6392, a sentinel-named master on 6393, two parallel groups on the
 * same two ports, and a cluster reached through 7101. The prefix tests set a KeyGenerator
 * application and then read the servers directly, asking both shards because either may hold the
 * key. @After clears the application, so the other tests use plain keys.
 */
package com.taldabex.framework.common.redis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.taldabex.framework.common.basemodel.Application;

import java.io.File;
import java.util.Arrays;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import redis.clients.jedis.HostAndPort;
import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisCluster;

/** ClientFactory's four kinds of client on the servers of scripts/services.sh. */
public class ClientFactoryTest {
	@ClassRule
	public static TemporaryFolder home = new TemporaryFolder();

	@BeforeClass
	public static void setHome() {
		// This is set before any client is built, so trace lines go under the temp folder that
		// assertTraced reads.
		System.setProperty("catalina.home", home.getRoot().getPath());
	}

	@After
	public void noApplication() {
		KeyGenerator.setApplication(null);
	}

	@Test
	public void shardClientFromTheClasspathRunsTheCommands() throws Exception {
		Client client = ClientFactory.getClient("redis-shard.properties");
		assertTrue(client instanceof ShardedClient);
		ClientCommands.run(client, "shard:");
		ClientCommands.assertTraced(home.getRoot(), "ShardedClient.incrBy");
	}

	@Test
	public void configFileOnDiskIsRead() throws Exception {
		// Resolves the classpath resource to a real file path, so getClient is given a path on
		// disk rather than a resource name.
		String path = new File(getClass().getResource("/redis-shard.properties").toURI()).getPath();
		Client client = ClientFactory.getClient(path);
		assertTrue(client.set("disk:key", "on-disk"));
		assertEquals("on-disk", client.get("disk:key"));
	}

	@Test
	public void keysCarryTheApplicationPrefixAndOldKeysAreStillRead() throws Exception {
		Client client = ClientFactory.getClient("redis-shard.properties");
		// plain:old is deleted both before and after the application is set, so no copy from an
		// earlier run remains under either name.
		client.del("plain:old");
		Application app = new Application();
		app.setProductLine("pl");
		app.setApplicationName("app");
		app.setModuleName("mod");
		KeyGenerator.setApplication(app);
		client.del("plain:new");
		client.del("plain:old");

		assertTrue(client.set("plain:new", "prefixed"));
		assertEquals("prefixed", client.get("plain:new"));
		// A key written through the prefixed client gets no expiry, so its ttl is -1.
		assertEquals(Long.valueOf(-1), client.ttl("plain:new"));

		// a key written before the prefix came in is read under its plain name, and gets the
		// default expiry
		Jedis jedis = new Jedis("127.0.0.1", 6391);
		Jedis other = new Jedis("127.0.0.1", 6392);
		// The stored name is product line, application name, module name and the given key joined
		// by colons.
		String prefixed = jedis.get("pl:app:mod:plain:new") != null ? jedis.get("pl:app:mod:plain:new") : other.get("pl:app:mod:plain:new");
		assertEquals("prefixed", prefixed);
		// Writing plain:old straight to both servers stands for data written before the prefix
		// existed. The client must still read it, and afterwards it carries an expiry no longer
		// than getMaxDelaytime.
		jedis.set("plain:old", "old");
		other.set("plain:old", "old");
		assertEquals("old", client.get("plain:old"));
		long ttl = Math.max(jedis.ttl("plain:old"), other.ttl("plain:old"));
		assertTrue(ttl > 0 && ttl <= KeyGenerator.getMaxDelaytime());
		jedis.del("plain:old");
		other.del("plain:old");
		jedis.close();
		other.close();
	}

	@Test
	public void setexGetsetAndZremKeepTheApplicationPrefix() throws Exception {
		Client shard = ClientFactory.getClient("redis-shard.properties");
		Client cluster = ClientFactory.getClient("redis-cluster.properties");
		Application app = new Application();
		app.setProductLine("pl");
		app.setApplicationName("app");
		app.setModuleName("m");
		KeyGenerator.setApplication(app);
		shard.del(Arrays.asList("pfx:ex", "pfx:g", "pfx:z"));

		// setex, getset and zadd/zrem must also go through the prefixed name, which is checked for
		// setex on the raw servers.
		assertEquals("OK", shard.setex("pfx:ex", 60, "e"));
		assertTrue(shard.ttl("pfx:ex") > 50);
		Jedis jedis = new Jedis("127.0.0.1", 6391);
		Jedis other = new Jedis("127.0.0.1", 6392);
		assertEquals("e", jedis.exists("pl:app:m:pfx:ex") ? jedis.get("pl:app:m:pfx:ex") : other.get("pl:app:m:pfx:ex"));
		assertTrue(shard.set("pfx:g", "old"));
		assertEquals("old", shard.getset("pfx:g", "new"));
		assertEquals("new", shard.get("pfx:g"));
		// The byte form of getset returns the "new" stored a step earlier and replaces it with
		// "b".
		assertTrue(Arrays.equals("new".getBytes(), shard.getset("pfx:g".getBytes(), "b".getBytes())));
		assertEquals(Long.valueOf(1), shard.zadd("pfx:z", 1, "a"));
		assertEquals(Long.valueOf(1), shard.zrem("pfx:z", "a"));
		jedis.close();
		other.close();

		// The braces form a Redis Cluster hash tag, so keys sharing {pfx} hash to one slot. The
		// raw JedisCluster reads them under the full prefixed name.
		assertEquals("OK", cluster.setex("{pfx}:ex", 60, "c"));
		assertEquals("c", cluster.get("{pfx}:ex"));
		assertTrue(cluster.set("{pfx}:g", "old"));
		assertEquals("old", cluster.getset("{pfx}:g", "new"));
		JedisCluster server = new JedisCluster(new HostAndPort("127.0.0.1", 7101));
		assertEquals("c", server.get("pl:app:m:{pfx}:ex"));
		assertEquals("new", server.get("pl:app:m:{pfx}:g"));
		server.close();
	}

	@Test
	public void binaryKeysAreKeptByteForByte() throws Exception {
		Client client = ClientFactory.getClient("redis-shard.properties");
		// Bytes 0xff and 0xfe are not valid UTF-8, so the key must keep its bytes as given, first
		// without a prefix and then with one.
		byte[] key = { (byte) 0xff, (byte) 0xfe, 'b', 'k' };
		Jedis jedis = new Jedis("127.0.0.1", 6391);
		Jedis other = new Jedis("127.0.0.1", 6392);
		assertTrue(client.set(key, "raw".getBytes()));
		assertEquals("raw", new String(jedis.exists(key) ? jedis.get(key) : other.get(key)));

		Application app = new Application();
		app.setProductLine("pl");
		app.setApplicationName("app");
		app.setModuleName("m");
		KeyGenerator.setApplication(app);
		assertTrue(client.set(key, "prefixed".getBytes()));
		// Builds "pl:app:m:" (9 bytes) followed by the 4 key bytes, 13 bytes in all.
		byte[] prefixed = Arrays.copyOf("pl:app:m:".getBytes(), 13);
		System.arraycopy(key, 0, prefixed, 9, 4);
		assertEquals("prefixed", new String(jedis.exists(prefixed) ? jedis.get(prefixed) : other.get(prefixed)));
		jedis.close();
		other.close();
	}

	@Test
	public void sentinelClientWritesToTheMasterTheSentinelNames() throws Exception {
		Client client = ClientFactory.getClient("redis-sentinel.properties");
		// The sentinel client is also a ShardedClient. After the script, the master on 6393 holds
		// the "v2" left by the getset steps.
		assertTrue(client instanceof ShardedClient);
		ClientCommands.run(client, "sentinel:");
		Jedis master = new Jedis("127.0.0.1", 6393);
		assertEquals("v2", master.get("sentinel:s"));
		master.close();
	}

	@Test
	public void writesReachEveryGroupAndListsOneGroup() throws Exception {
		Client client = ClientFactory.getClient("redis-parallel.properties");
		assertTrue(client instanceof ParallelClient);
		Jedis group1 = new Jedis("127.0.0.1", 6391);
		Jedis group2 = new Jedis("127.0.0.1", 6392);
		group1.del("parallel:s", "parallel:l");
		group2.del("parallel:s", "parallel:l");

		// A set must land in both groups. After group1's copy is deleted, get still answers "both"
		// from the other group.
		assertTrue(client.set("parallel:s", "both"));
		assertEquals("both", group1.get("parallel:s"));
		assertEquals("both", group2.get("parallel:s"));
		group1.del("parallel:s");
		assertEquals("both", client.get("parallel:s"));

		assertEquals(Long.valueOf(1), client.rpush("parallel:l", "a"));
		assertEquals(Long.valueOf(2), client.lpush("parallel:l", "b"));
		// The XOR requires the list to exist in exactly one of the two groups.
		assertEquals(1, group1.exists("parallel:l") ^ group2.exists("parallel:l") ? 1 : 0);
		assertEquals(Arrays.asList("b", "a"), client.lrange("parallel:l", 0, -1));
		assertEquals(Arrays.asList("parallel:l", "b"), client.blpop("parallel:l", 1));
		assertEquals(Arrays.asList("parallel:l", "a"), client.brpop("parallel:l", 1));

		// a member first in one group and gone from the other is still ranked and scored
		for (Jedis group : new Jedis[] { group1, group2 }) {
			client.zadd("parallel:z", 0, "first");
			group.zrem("parallel:z", "first");
			assertEquals(Long.valueOf(0), client.zrank("parallel:z", "first"));
			assertEquals(Double.valueOf(0), client.zscore("parallel:z", "first"));
		}
		group1.close();
		group2.close();
	}

	@Test
	public void clusterClientRunsTheCommandsAcrossTheNodes() throws Exception {
		Client client = ClientFactory.getClient("redis-cluster.properties");
		assertTrue(client instanceof ClusterClient);
		ClientCommands.run(client, "{cluster}:");
		ClientCommands.assertTraced(home.getRoot(), "ClusterClient.incrBy");
	}

	@Test
	public void aCommandThatFailsAnswersItsFailValue() throws Exception {
		Client client = ClientFactory.getClient("redis-cluster.properties");
		client.set("{cluster}:text", "not a number");
		assertEquals(null, client.incr("{cluster}:text"));
	}
}
