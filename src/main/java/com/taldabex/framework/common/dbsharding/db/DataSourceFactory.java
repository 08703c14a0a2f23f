/*
 * Builds a DataSource of type T from a DataSourceConfig, or throws SQLException.
 */
package com.taldabex.framework.common.dbsharding.db;

import java.sql.SQLException;

import javax.sql.DataSource;

/**
 * 数据库工厂接口
 * 
 */
public interface DataSourceFactory<T extends DataSource> {

	T getDataSource(DataSourceConfig config) throws SQLException;

}
