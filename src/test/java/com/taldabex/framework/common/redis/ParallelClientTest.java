package com.taldabex.framework.common.redis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import redis.clients.jedis.Jedis;

public class ParallelClientTest {
	@ClassRule
	public static TemporaryFolder home = new TemporaryFolder();

	@BeforeClass
	public static void setHome() {
		System.setProperty("catalina.home", home.getRoot().getPath());
	}

	@Test
	public void writesReachEveryGroupAndListsOneGroup() throws Exception {
		Client client = ClientFactory.getClient("redis-parallel.properties");
		assertTrue(client instanceof ParallelClient);
		Jedis group1 = new Jedis("127.0.0.1", 6391);
		Jedis group2 = new Jedis("127.0.0.1", 6392);
		group1.del("parallel:s", "parallel:l");
		group2.del("parallel:s", "parallel:l");

		assertTrue(client.set("parallel:s", "both"));
		assertEquals("both", group1.get("parallel:s"));
		assertEquals("both", group2.get("parallel:s"));
		group1.del("parallel:s");
		assertEquals("both", client.get("parallel:s"));

		assertEquals(Long.valueOf(1), client.rpush("parallel:l", "a"));
		assertEquals(Long.valueOf(2), client.lpush("parallel:l", "b"));
		assertEquals(1, group1.exists("parallel:l") ^ group2.exists("parallel:l") ? 1 : 0);
		assertEquals(Arrays.asList("parallel:l", "b"), client.blpop("parallel:l", 1));
		assertEquals(Arrays.asList("parallel:l", "a"), client.brpop("parallel:l", 1));
		group1.close();
		group2.close();
	}
}
