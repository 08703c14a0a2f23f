/*
 * Static entry point that hands table name, table index, schema name and sharding key calculations
 * to the ShardingCaculatorService implementations found by a ServiceLoader. The ServiceLoader is
 * created once, when the class loads. Each method calls every loaded service in turn and keeps
 * only the last result. For example, with services A then B, caculateTableIndex(7) calls A, then
 * B, and returns B's index.
 */
package com.taldabex.framework.common.dbsharding.tsharding.client;

import com.taldabex.framework.common.dbsharding.tsharding.util.ClassLoaderUtils;

import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.ServiceLoader;

/**
 * 
 * 计算分表定位符的实现类，结果取最后一个加载的实现
 *
 */
public class ShardingCaculator {

	// The loader's lazy iterator is not thread-safe, so every method that iterates it is synchronized.
	private static ServiceLoader<ShardingCaculatorService> shardingCaculatorServices=ClassLoaderUtils.getServiceByInterface(ShardingCaculatorService.class);

	/**
	 * 获取表名
	 */
	public static synchronized String caculateTableName(Long shardingPara) {
		// If no implementation is registered, the loop never runs and the placeholder "unkown" is
		// returned as the table name.
		String tableName = "unkown";
		for (Iterator<ShardingCaculatorService> iterator = shardingCaculatorServices.iterator(); iterator.hasNext();) {
			ShardingCaculatorService shardingCaculatorService = iterator.next();
			tableName = shardingCaculatorService.caculateTableName(shardingPara);
		}
		return tableName;
	}

	/**
	 * 获取表索引
	 */
	public static synchronized Integer caculateTableIndex(Long shardingPara) {
		// -1 comes back only when no service is registered.
		Integer index = -1;
		for (Iterator<ShardingCaculatorService> iterator = shardingCaculatorServices.iterator(); iterator.hasNext();) {
			ShardingCaculatorService shardingCaculatorService = iterator.next();
			index = shardingCaculatorService.caculateTableIndex(shardingPara);
		}
		return index;
	}

	/**
	 * 获取库名
	 */
	public static synchronized String caculateSchemaName(String fieldName,Long shardingPara) {
		// Like the table name, the schema name stays "unkown" when the loader finds no service.
		String schemaName = "unkown";
		for (Iterator<ShardingCaculatorService> iterator = shardingCaculatorServices.iterator(); iterator.hasNext();) {
			ShardingCaculatorService shardingCaculatorService = iterator.next();
			schemaName = shardingCaculatorService.caculateSchemaName( fieldName , shardingPara);
		}
		return schemaName;
	}

	/**
	 * 获取分表因子
	 */
	public static synchronized ShardingMetadata getShardingKey(Method method, Object[] args) throws NoSuchFieldException, IllegalAccessException {
		// Returns null when no service is registered. An exception from any service ends the loop
		// at once, so later services are not called.
		ShardingMetadata shardingMetadata = null;
		for (Iterator<ShardingCaculatorService> iterator = shardingCaculatorServices.iterator(); iterator.hasNext();) {
			ShardingCaculatorService shardingCaculatorService = iterator.next();
			shardingMetadata = shardingCaculatorService.getShardingKey(method, args);

		}
		return shardingMetadata;
	}

}
