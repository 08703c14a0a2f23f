/*
 * Reports whether a request id and step pair was already seen within five seconds of its first
 * sighting. It keeps up to 5000 MD5-hashed keys in a Guava cache.
 */
package com.taldabex.framework.common.log;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.taldabex.framework.common.util.MD5Util;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

@Deprecated
public class RepeatLogUtil {

	static Cache<String,String> cache = CacheBuilder.newBuilder().maximumSize(5000).expireAfterWrite(5, TimeUnit.SECONDS).build();
	
	/**
	 * 校验重复的请求
	 * 
	 * @param RequestId
	 * @param step
	 * @return true为遇到重复的请求 false为首次请求
	 */
	public static synchronized boolean checkRepeatRequest(String RequestId,String step) {
		
		try {
			
			String key = MD5Util.md5(RequestId+"_"+step);
			String content = null;
			
			// On a miss, the loader stores "miss" and returns it. The put below then marks the
			// key, so a second call within five seconds of that write returns true.
			content = cache.get(key, new Callable<String>() {

				@Override
				public String call() throws Exception {
					return "miss";
				}
			});
			
			if(content!="miss"){
				return true;
			}else{
				cache.put(key, "hit");
				return false;
			}
		} catch (Exception e) {
			// Any failure is printed and treated as a first request.
			e.printStackTrace();
		}
		return false;
	}

	
}
