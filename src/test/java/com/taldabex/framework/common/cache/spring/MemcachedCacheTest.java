/*
 * Checks MemcachedCache as a Spring Cache whose entries live on one memcached server. Two named
 * caches sharing one client must keep their entries apart, and clear must empty only its own
 * cache. putIfAbsent must keep an existing value. A key prefix and suffix must also separate two
 * caches that have the same name. The client is built once before the class and shut down after
 * it.
 */
package com.taldabex.framework.common.cache.spring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import net.rubyeye.xmemcached.MemcachedClient;
import net.rubyeye.xmemcached.XMemcachedClientBuilder;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.cache.Cache;
import org.springframework.cache.support.SimpleCacheManager;

public class MemcachedCacheTest {
	static MemcachedClient client;

	@BeforeClass
	public static void connect() throws Exception {
		client = new XMemcachedClientBuilder("127.0.0.1:11311").build();
	}

	@AfterClass
	public static void close() throws Exception {
		client.shutdown();
	}

	@Test
	public void springCachesOnOneServerStayApart() {
		SimpleCacheManager manager = new SimpleCacheManager();
		manager.setCaches(Arrays.asList(new MemcachedCache("users", 60, client), new MemcachedCache("orders", 60, client)));
		// afterPropertiesSet loads the listed caches into the manager; getCache depends on it.
		manager.afterPropertiesSet();
		Cache users = manager.getCache("users");
		Cache orders = manager.getCache("orders");

		// The server outlives the test run, so the cache is cleared first to drop entries left by
		// an earlier run.
		users.clear();
		assertNull(users.get("u1"));
		users.put("u1", "alice");
		// Keys need not be strings: an Integer key is stored and read back, and get with a type
		// returns the bare value instead of a wrapper.
		users.put(2, "bob");
		orders.put("u1", "order of u1");
		assertEquals("alice", users.get("u1").get());
		assertEquals("bob", users.get(2, String.class));
		assertEquals("order of u1", orders.get("u1").get());

		users.evict(2);
		assertNull(users.get(2));
		// clear empties only users. orders keeps its entry, and users still accepts new puts
		// afterwards.
		users.clear();
		assertNull(users.get("u1"));
		assertEquals("order of u1", orders.get("u1").get());
		users.put("u1", "again");
		assertEquals("again", users.get("u1").get());
	}

	@Test
	public void putIfAbsentStoresANewValueAndKeepsAnOldOne() {
		MemcachedCache cache = new MemcachedCache("absent", 60, client);
		cache.clear();
		// putIfAbsent returns null when it stores the value. When the key is present it returns a
		// wrapper around the existing value and leaves that value in place.
		assertNull(cache.putIfAbsent("k3", "v3"));
		assertEquals("v3", cache.get("k3").get());
		assertEquals("v3", cache.putIfAbsent("k3", "other").get());
		assertEquals("v3", cache.get("k3").get());
	}

	@Test
	public void prefixAndSuffixKeepEntriesApart() {
		// Same name and same client, with only the prefix differing. So evicting k from a leaves
		// b's entry.
		MemcachedCache a = new MemcachedCache("shared", 60, client, "a:", ":1");
		MemcachedCache b = new MemcachedCache("shared", 60, client, "b:", ":1");
		a.put("k", "from a");
		b.put("k", "from b");
		assertEquals("from a", a.get("k").get());
		assertEquals("from b", b.get("k").get());
		a.evict("k");
		assertNull(a.get("k"));
		assertEquals("from b", b.get("k").get());
	}
}
