package com.taldabex.framework.common.redis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import redis.clients.jedis.Jedis;

public class SentinelClientTest {
	@ClassRule
	public static TemporaryFolder home = new TemporaryFolder();

	@BeforeClass
	public static void setHome() {
		System.setProperty("catalina.home", home.getRoot().getPath());
	}

	@Test
	public void sentinelClientWritesToTheMasterTheSentinelNames() throws Exception {
		Client client = ClientFactory.getClient("redis-sentinel.properties");
		assertTrue(client instanceof ShardedClient);
		ClientCommands.run(client, "sentinel:");
		Jedis master = new Jedis("127.0.0.1", 6393);
		assertEquals("v2", master.get("sentinel:s"));
		master.close();
	}
}
