package com.taldabex.framework.common.redis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.taldabex.framework.common.basemodel.Application;

import java.io.File;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import redis.clients.jedis.Jedis;

public class ShardedClientTest {
	@ClassRule
	public static TemporaryFolder home = new TemporaryFolder();

	@BeforeClass
	public static void setHome() {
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
		String path = new File(getClass().getResource("/redis-shard.properties").toURI()).getPath();
		Client client = ClientFactory.getClient(path);
		assertTrue(client.set("disk:key", "on-disk"));
		assertEquals("on-disk", client.get("disk:key"));
	}

	@Test
	public void keysCarryTheApplicationPrefixAndOldKeysAreStillRead() throws Exception {
		Client client = ClientFactory.getClient("redis-shard.properties");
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
		assertEquals(Long.valueOf(-1), client.ttl("plain:new"));

		// a key written before the prefix came in is read under its plain name, and gets the
		// default expiry
		Jedis jedis = new Jedis("127.0.0.1", 6391);
		Jedis other = new Jedis("127.0.0.1", 6392);
		String prefixed = jedis.get("pl:app:mod:plain:new") != null ? jedis.get("pl:app:mod:plain:new") : other.get("pl:app:mod:plain:new");
		assertEquals("prefixed", prefixed);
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
}
