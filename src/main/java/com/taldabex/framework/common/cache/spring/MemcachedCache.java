/*
 * Adapts a memcached client to Spring's Cache interface by sending every read, write, delete and
 * clear to a UCCache built once in the constructor from the cache name, expiry, client and key
 * prefix and suffix. The class holds no state of its own besides these final references.
 */
package com.taldabex.framework.common.cache.spring;

import com.taldabex.framework.common.util.QDStringUtil;

import net.rubyeye.xmemcached.MemcachedClient;

import org.springframework.cache.Cache;
import org.springframework.cache.support.SimpleValueWrapper;

/**
 * memcached 缓存实现类
 *
 */
public class MemcachedCache  implements Cache {
	private final String name;
	private final MemcachedClient memcachedClient;
	private final UCCache memCache;

	public MemcachedCache(String name, int expire , MemcachedClient memcachedClient) {
		this.name = name;
		this.memcachedClient = memcachedClient;
		// This constructor passes empty prefix and suffix, so it builds the same delegate as the
		// five-argument constructor with blank affixes.
		this.memCache = new UCCache(name,expire,memcachedClient, "", "");
	}
	
	public MemcachedCache(String name, int expire , MemcachedClient memcachedClient,String prefix,String suffix) {
		this.name = name;
		this.memcachedClient = memcachedClient;
		this.memCache = new UCCache(name,expire,memcachedClient, prefix, suffix);
	}

	@Override
	public String getName() {
		return this.name;
	}

	@Override
	public Object getNativeCache() {
		// Returns the raw client, not the UCCache delegate, so code using the native cache skips
		// the prefix and suffix handling.
		return this.memcachedClient;
	}

	@Override
	public ValueWrapper get(Object key) {
		ValueWrapper wrapper = null;
		// The key is turned into a string with toString, so a null key throws NullPointerException
		// here, and a stored null comes back as a null wrapper, which Spring reads as a miss.
		Object value = this.memCache.get(key.toString());
		if (value != null) {
			wrapper = new SimpleValueWrapper(value);
		}
		return wrapper;
	}

	@Override
	public <T> T get(Object key, Class<T> type) {
		// The type argument is never checked; the unchecked cast means a wrong type shows up later
		// as ClassCastException in the caller.
		return (T) this.memCache.get(key);
	}

	@Override
	public void put(Object key, Object value) {
		this.memCache.put(key, value);
	}

	@Override
	public ValueWrapper putIfAbsent(Object key, Object value) {
		// Presence is decided through get, so a key holding null counts as absent and is
		// overwritten; the result is the existing wrapper, or null after storing.
		ValueWrapper existing = get(key);
		if (existing == null) {
			this.memCache.put(key, value);
		}
		return existing;
	}

	@Override
	public void evict(Object key) {
		this.memCache.delete(QDStringUtil.toString(key));
	}

	@Override
	public void clear() {
		this.memCache.clear();
	}
}
