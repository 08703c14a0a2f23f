/*
 * Picks the data-source schema for a DAO call. ShardingCaculator.getShardingKey reads
 * ShardingMetadata, a field name and a sharding parameter, from the method and its arguments.
 * caculateSchemaName then turns that metadata into the schema name.
 */
package com.taldabex.framework.common.dbsharding.tsharding.route;

import com.taldabex.framework.common.dbsharding.db.DataSourceRoutingHandler;
import com.taldabex.framework.common.dbsharding.tsharding.client.ShardingCaculator;
import com.taldabex.framework.common.dbsharding.tsharding.client.ShardingMetadata;

import java.lang.reflect.Method;
import java.util.Collection;

public class TShardingRoutingHandler implements DataSourceRoutingHandler {

    @Override
    public String dynamicRoute(Method method, Object[] args) {
        ShardingMetadata shardingMetadata;
        try {
            shardingMetadata = ShardingCaculator.getShardingKey(method, args);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            // Reflection errors are rethrown unchecked because dynamicRoute declares no checked
            // exceptions.
            throw new IllegalStateException(e);
        }
        // No provider is loaded: answer as ShardingCaculator does.
        if (shardingMetadata == null) {
            return "unkown";
        }
        return ShardingCaculator.caculateSchemaName(shardingMetadata.getFieldName(), shardingMetadata.getShardingPara());
    }

	@Override
	public Collection<String> values() {
		// Returns null and does not list any schema names.
		return null;
	}
}
