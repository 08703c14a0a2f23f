/*
 * Checks the sharding helpers with ModuloShardingService as the provider on the test class path.
 * ShardingCaculator's static methods must return that provider's results, and
 * TShardingRoutingHandler must route a method call to the schema computed from its first argument.
 * The service lookup must hand back the same instance on repeated calls. findOrders exists only so
 * reflection can find a method whose first parameter is Long. The test also checks zero padding
 * and the fixed answers of two other routing handlers.
 */
package com.taldabex.framework.common.dbsharding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.taldabex.framework.common.dbsharding.db.EmptyDataSourceRoutingHandler;
import com.taldabex.framework.common.dbsharding.tsharding.client.ShardingCaculator;
import com.taldabex.framework.common.dbsharding.tsharding.client.ShardingCaculatorService;
import com.taldabex.framework.common.dbsharding.tsharding.client.ShardingMetadata;
import com.taldabex.framework.common.dbsharding.tsharding.route.TShardingRoutingHandler;
import com.taldabex.framework.common.dbsharding.tsharding.route.TShardingRoutingHandlerForPressureTest;
import com.taldabex.framework.common.dbsharding.tsharding.util.ClassLoaderUtils;
import com.taldabex.framework.common.dbsharding.tsharding.util.StringUtils;

import java.lang.reflect.Method;

import org.junit.Test;

public class ShardingTest {

	public void findOrders(Long userId) {
	}

	@Test
	public void registeredProviderAnswers() throws Exception {
		// Trace for 7: 7 % 4 is 3, padded to 0003, and 7 % 2 is 1, so the schema ends in db1.
		assertEquals("orders_0003", ShardingCaculator.caculateTableName(7L));
		assertEquals(Integer.valueOf(3), ShardingCaculator.caculateTableIndex(7L));
		assertEquals("userId_db1", ShardingCaculator.caculateSchemaName("userId", 7L));
		Method method = getClass().getMethod("findOrders", Long.class);
		ShardingMetadata metadata = ShardingCaculator.getShardingKey(method, new Object[] { 9L });
		assertEquals("userId", metadata.getFieldName());
		assertEquals(Long.valueOf(9), metadata.getShardingPara());
		// the handler routes a call to the schema the provider computes for its sharding key
		assertEquals("userId_db1", new TShardingRoutingHandler().dynamicRoute(method, new Object[] { 5L }));
		// 6 is even, so the schema ends in db0.
		assertEquals("userId_db0", new TShardingRoutingHandler().dynamicRoute(method, new Object[] { 6L }));
		// The lookup returns the same object both times, so the provider is loaded once and kept.
		assertSame(ClassLoaderUtils.getServiceByInterface(ShardingCaculatorService.class), ClassLoaderUtils.getServiceByInterface(ShardingCaculatorService.class));
	}

	@Test
	public void helpersAndRoutingHandlers() {
		assertEquals("0007", StringUtils.getNumberWithZeroSuffix(7));
		assertEquals("0042", StringUtils.getNumberWithZeroSuffix(42));
		assertEquals("0123", StringUtils.getNumberWithZeroSuffix(123));
		// A negative number gives null instead of a padded string.
		assertNull(StringUtils.getNumberWithZeroSuffix(-1));
		assertNull(new TShardingRoutingHandler().values());
		// The pressure-test handler returns a fixed schema name, ignoring the method and the
		// arguments.
		assertEquals("testschema", new TShardingRoutingHandlerForPressureTest().dynamicRoute(null, new Object[0]));
		try {
			// This handler throws InternalError even for null input; fail() catches the case where
			// the call returns instead.
			new EmptyDataSourceRoutingHandler().dynamicRoute(null, null);
			fail();
		} catch (InternalError expected) {
		}
	}
}
