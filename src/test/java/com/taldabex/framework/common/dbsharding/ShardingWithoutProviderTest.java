/*
 * Checks the fallback answers when no ShardingCaculatorService provider can be found. Names come
 * back as the string unkown, the index as -1, the sharding key as null, and the routing result as
 * unkown. The test swaps the thread's context class loader for one with no URLs and no parent, so
 * the provider registration cannot be seen.
 */
package com.taldabex.framework.common.dbsharding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.taldabex.framework.common.dbsharding.tsharding.client.ShardingCaculator;
import com.taldabex.framework.common.dbsharding.tsharding.route.TShardingRoutingHandler;

import java.net.URL;
import java.net.URLClassLoader;

import org.junit.Test;

public class ShardingWithoutProviderTest {

	@Test
	public void withoutAProviderTheAnswersSayUnknown() throws Exception {
		// the service loader looks on the context class loader, here one that sees no provider
		Thread.currentThread().setContextClassLoader(new URLClassLoader(new URL[0], null));
		// The fallback string is spelled unkown, and the assertions match it exactly.
		assertEquals("unkown", ShardingCaculator.caculateTableName(7L));
		assertEquals(Integer.valueOf(-1), ShardingCaculator.caculateTableIndex(7L));
		assertEquals("unkown", ShardingCaculator.caculateSchemaName("userId", 7L));
		// Without a provider there is no metadata at all, not even an empty object.
		assertNull(ShardingCaculator.getShardingKey(getClass().getMethod("toString"), new Object[0]));
		assertEquals("unkown", new TShardingRoutingHandler().dynamicRoute(getClass().getMethod("toString"), new Object[0]));
	}
}
