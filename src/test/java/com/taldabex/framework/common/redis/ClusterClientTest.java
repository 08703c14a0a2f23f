package com.taldabex.framework.common.redis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ClusterClientTest {
	@ClassRule
	public static TemporaryFolder home = new TemporaryFolder();

	@BeforeClass
	public static void setHome() {
		System.setProperty("catalina.home", home.getRoot().getPath());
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
