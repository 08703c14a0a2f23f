/*
 * The two data source roles chosen by the ReadWriteSplitting annotation.
 */
package com.taldabex.framework.common.dbsharding.db;

/**
 * 数据源类
 */
public enum DataSourceType {
	
	master , slave ;
}
