/*
 * Exercises MemCacheDataSource against a live memcached client: plain values with and without
 * expiry, typed setters and getters, counters, and the trace lines each call writes. The class
 * rule makes a temporary folder, and its path becomes catalina.home before the client connects, so
 * each test can read the trace log back from that folder. The first test uses the shared client
 * and data source built in connect and shut down in close. The second test builds its own client
 * aimed at a port where no server listens, to check what each call returns when the server cannot
 * be reached.
 */
package com.taldabex.framework.common.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;

import net.rubyeye.xmemcached.MemcachedClient;
import net.rubyeye.xmemcached.XMemcachedClientBuilder;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MemCacheDataSourceTest {
	@ClassRule
	public static TemporaryFolder home = new TemporaryFolder();
	static MemcachedClient client;
	static MemCacheDataSource cache = new MemCacheDataSource();

	@BeforeClass
	public static void connect() throws Exception {
		// The trace log is read back from logs/trace/trace.log under this folder, so the property
		// is set before the data source runs any call.
		System.setProperty("catalina.home", home.getRoot().getPath());
		client = new XMemcachedClientBuilder("127.0.0.1:11311").build();
		cache.setMemcache(client);
	}

	@AfterClass
	public static void close() throws Exception {
		client.shutdown();
	}

	@Test
	public void valuesAndCountersOnMemcached() throws Exception {
		cache.set("mc:a", "forever");
		cache.set("mc:b", 7, new Date(System.currentTimeMillis() + 60000));
		// The third argument is taken as an expiry in seconds: the sleep below outlasts it, and
		// the entry then reads back as null.
		cache.set("mc:c", "gone soon", 1);
		assertEquals("forever", cache.get("mc:a"));
		Integer b = cache.getT("mc:b");
		assertEquals(Integer.valueOf(7), b);
		assertEquals("gone soon", cache.get("mc:c"));
		// Memcached expires entries with coarse, whole-second granularity, so the wait is well
		// past one second rather than just over it.
		Thread.sleep(2100);
		assertNull(cache.get("mc:c"));
		cache.delete("mc:a");
		assertNull(cache.get("mc:a"));

		// Trace: initCount with no start value makes the first incr return 1, so the counter
		// starts at 0. incr by 3 then gives 4, and getCount reads 4 without changing it.
		cache.initCount("mc:n");
		assertEquals(1, cache.incr("mc:n"));
		assertEquals(4, cache.incr("mc:n", 3));
		assertEquals(4, cache.getCount("mc:n"));
		// Starting at 10 with an expiry, a single incr gives 11.
		cache.initCount("mc:m", 10, new Date(System.currentTimeMillis() + 60000));
		assertEquals(11, cache.incr("mc:m"));
		cache.initCount("mc:o", new Date(System.currentTimeMillis() + 60000));
		assertEquals(0, cache.getCount("mc:o"));
		// Deleting a key that was never set does not throw. getCount on a missing key gives -1
		// rather than 0, which tells an absent counter apart from one at zero.
		cache.delete("mc:none");
		assertEquals(-1, cache.getCount("mc:none"));

		cache.setLong("mc:l", 5L);
		cache.setLong("mc:l2", 6L, new Date(System.currentTimeMillis() + 60000));
		cache.setInteger("mc:i", 8);
		cache.setInteger("mc:i2", 9, 60);
		cache.setInteger("mc:i3", 10, new Date(System.currentTimeMillis() + 60000));
		cache.setBoolean("mc:t", true);
		assertEquals(Long.valueOf(5), cache.getLong("mc:l"));
		assertEquals(Long.valueOf(6), cache.getLong("mc:l2"));
		assertEquals(Integer.valueOf(8), cache.getInteger("mc:i"));
		assertEquals(Integer.valueOf(9), cache.getInteger("mc:i2"));
		assertEquals(Integer.valueOf(10), cache.getInteger("mc:i3"));
		assertEquals(Boolean.TRUE, cache.getBoolean("mc:t"));
		// incr works on a key written by setLong (5 becomes 6), so setLong stores the number in a
		// form the counter commands accept.
		assertEquals(6, cache.incr("mc:l"));

		// Trace fields are separated by the character (char) 1, so the getCount check looks for
		// the method and succ fields side by side across that separator.
		String trace = new String(Files.readAllBytes(new File(home.getRoot(), "logs/trace/trace.log").toPath()), "UTF-8");
		assertTrue(trace.contains("type:RESOURCE_MC"));
		assertTrue(trace.contains("method:MemCacheDataSource.getCount" + (char) 1 + "succ:true"));
	}

	@Test
	public void aServerOutOfReachGivesNullZeroAndMinusOne() throws Exception {
		// The short connect and operation timeouts keep each failed call brief.
		XMemcachedClientBuilder builder = new XMemcachedClientBuilder("127.0.0.1:1");
		builder.setConnectTimeout(200);
		builder.setOpTimeout(200);
		MemcachedClient down = builder.build();
		MemCacheDataSource unreachable = new MemCacheDataSource();
		unreachable.setMemcache(down);
		try {
			// Against an unreachable server every call returns instead of throwing: set is silent,
			// reads give null, incr gives 0 and getCount gives -1. The failure shows up only in
			// the trace as succ:false.
			unreachable.set("mc:x", "x");
			assertNull(unreachable.get("mc:x"));
			assertNull(unreachable.getT("mc:x"));
			assertEquals(0, unreachable.incr("mc:x"));
			assertEquals(-1, unreachable.getCount("mc:x"));
			String trace = new String(Files.readAllBytes(new File(home.getRoot(), "logs/trace/trace.log").toPath()), "UTF-8");
			assertTrue(trace.contains("method:MemCacheDataSource.get" + (char) 1 + "succ:false"));
		} finally {
			// Shut down in finally, so the failing client stops retrying even when an assertion
			// fails.
			down.shutdown();
		}
	}
}
