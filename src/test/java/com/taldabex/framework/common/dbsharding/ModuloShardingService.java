/*
 * Maps a Long sharding value to a table and a schema. The table index is the value modulo 4, and
 * the table name appends that index zero-padded to four digits. The schema is the field name plus
 * "_db" and the value modulo 2. getShardingKey takes the value from the first argument and names
 * the field userId only when the method's first parameter type is Long. For 7: index 3, table
 * orders_0003, schema userId_db1.
 */
package com.taldabex.framework.common.dbsharding;

import com.taldabex.framework.common.dbsharding.tsharding.client.ShardingCaculatorService;
import com.taldabex.framework.common.dbsharding.tsharding.client.ShardingMetadata;
import com.taldabex.framework.common.dbsharding.tsharding.util.StringUtils;

import java.lang.reflect.Method;

/** A caller's provider, registered in META-INF/services: four tables in two schemas, by user id. */
public class ModuloShardingService implements ShardingCaculatorService {

	@Override
	public String caculateTableName(Long shardingPara) {
		return "orders_" + StringUtils.getNumberWithZeroSuffix(caculateTableIndex(shardingPara));
	}

	@Override
	public Integer caculateTableIndex(Long shardingPara) {
		// Java's % keeps the sign of the dividend, so a negative value gives an index from -3 to
		// -1. A null value fails on unboxing.
		return (int) (shardingPara % 4);
	}

	@Override
	public String caculateSchemaName(String fieldName, Long shardingPara) {
		return fieldName + "_db" + shardingPara % 2;
	}

	@Override
	public ShardingMetadata getShardingKey(Method method, Object[] args) {
		ShardingMetadata metadata = new ShardingMetadata();
		// args[0] is cast to Long whatever the parameter type, so a non-Long first argument throws
		// ClassCastException.
		metadata.setFieldName(method.getParameterTypes()[0] == Long.class ? "userId" : null);
		metadata.setShardingPara((Long) args[0]);
		return metadata;
	}
}
