/*
 * Wraps one memcached client as a named cache. get, put and delete all go through call, which runs
 * the command inside the memcached namespace named after the cache. call also turns any failure
 * into an IllegalStateException that names the cache. Keys are built from the prefix, the caller's
 * key and the suffix, and every put uses the same expiry.
 */
package com.taldabex.framework.common.cache.spring;

import java.util.concurrent.TimeoutException;

import net.rubyeye.xmemcached.MemcachedClient;
import net.rubyeye.xmemcached.MemcachedClientCallable;
import net.rubyeye.xmemcached.exception.MemcachedException;

/**
 * One named cache on memcached. Its keys live in a memcached namespace named after the cache, so
 * clear drops this cache and nothing else on the server.
 */
public class UCCache {
	private final String name;
	private final int expire;
	private final MemcachedClient memcachedClient;
	private final String prefix;
	private final String suffix;

	public UCCache(String name, int expire, MemcachedClient memcachedClient, String prefix, String suffix) {
		this.name = name;
		this.expire = expire;
		this.memcachedClient = memcachedClient;
		this.prefix = prefix;
		this.suffix = suffix;
	}

	private String key(Object key) {
		// Built by string concatenation: prefix "a:", key 7 and suffix ":b" give "a:7:b", and a
		// null key becomes the text "null".
		return prefix + key + suffix;
	}

	public Object get(final Object key) {
		return call(new MemcachedClientCallable<Object>() {
			public Object call(MemcachedClient client) throws MemcachedException, InterruptedException, TimeoutException {
				return client.get(key(key));
			}
		});
	}

	public void put(final Object key, final Object value) {
		call(new MemcachedClientCallable<Boolean>() {
			public Boolean call(MemcachedClient client) throws MemcachedException, InterruptedException, TimeoutException {
				// expire is passed to memcached as the item's expiry, and it is the same for every
				// entry of this cache.
				return client.set(key(key), expire, value);
			}
		});
	}

	public void delete(final String key) {
		call(new MemcachedClientCallable<Boolean>() {
			public Boolean call(MemcachedClient client) throws MemcachedException, InterruptedException, TimeoutException {
				return client.delete(key(key));
			}
		});
	}

	public void clear() {
		try {
			// This does not go through call, but a failure is wrapped the same way, with the cache
			// name in the message.
			memcachedClient.invalidateNamespace(name);
		} catch (Exception e) {
			throw new IllegalStateException("memcached clear error, cache:" + name, e);
		}
	}

	private <T> T call(MemcachedClientCallable<T> callable) {
		try {
			return memcachedClient.withNamespace(name, callable);
		} catch (Exception e) {
			throw new IllegalStateException("memcached error, cache:" + name, e);
		}
	}
}
