/*
 * Prefixes Redis keys with an Application's product line, application name and module name, joined
 * by colons. This happens only once setApplication has been given a non-null Application; until
 * then keys pass through unchanged. isDelayProtected reports the same null check, and the 300
 * second maximum delay is only exposed through its getter.
 */
package com.taldabex.framework.common.redis;

import com.taldabex.framework.common.basemodel.Application;

import org.apache.commons.lang3.ArrayUtils;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * key生成器
 */
public class KeyGenerator {
	@Autowired
	private static Application application;
	
	// 数据在redis的最大延时时间，默认300s
	private static int MAX_DELAYTIME = 300;
	
	public static boolean isDelayProtected(){
		return null != application;
	}
	
	public static int getMaxDelaytime(){
		return MAX_DELAYTIME;
	}
	
	/**
	 * For example, with product line p, application a and module m, the key k becomes p:a:m:k.
	 */
	public static String getKey(String key) {
		return isDelayProtected() ? 
				application.getProductLine() + ":"+application.getApplicationName() + ":"+application.getModuleName() + ":" + key : key;
	}
	
	public static byte[] getKey(byte[] key) {
		// The prefix uses the platform default charset; the key's own bytes are kept as they are.
		return isDelayProtected() ? 
				ArrayUtils.addAll((application.getProductLine() + ":"+application.getApplicationName() + ":"+application.getModuleName() +  ":").getBytes(), key) : key;
	}
	
	public static void setApplication(Application app)
	{
		application = app;
	}
}
