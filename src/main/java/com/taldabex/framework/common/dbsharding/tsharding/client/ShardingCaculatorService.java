package com.taldabex.framework.common.dbsharding.tsharding.client;

import java.lang.reflect.Method;

/**
 * 
 * 描述： 分表相关的计算逻辑接口
 *
 */
public interface ShardingCaculatorService {
	/**
	 * 获取表名
	 */
	public String caculateTableName(Long shardingPara);

	/**
	 * 获取表索引
	 */
	public Integer caculateTableIndex(Long shardingPara);

	/**
	 * 获取库名
	 */
	public String caculateSchemaName(String fieldName, Long shardingPara);

	/**
	 * 获取分库因子
	 *
	 * @throws NoSuchFieldException
	 * @throws IllegalAccessException
	 */
	public ShardingMetadata getShardingKey(Method method, Object[] args) throws NoSuchFieldException, IllegalAccessException;
}
