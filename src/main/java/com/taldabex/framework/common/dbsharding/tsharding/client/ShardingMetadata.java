/*
 * Pairs the name of the field a call is sharded on with that field's value. The value is a boxed
 * Long, so it is null until set.
 */
package com.taldabex.framework.common.dbsharding.tsharding.client;

/**
 * 分表因子：the field a call is sharded by, and its value.
 */
public class ShardingMetadata {
	private String fieldName;
	private Long shardingPara;

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public Long getShardingPara() {
		return shardingPara;
	}

	public void setShardingPara(Long shardingPara) {
		this.shardingPara = shardingPara;
	}
}
