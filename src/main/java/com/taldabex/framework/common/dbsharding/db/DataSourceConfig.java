/*
 * Holds four connection settings as a mutable bean: URL, user name, password and JDBC driver class
 * name. The fields stay null until set, and nothing here validates them or opens a connection.
 */
package com.taldabex.framework.common.dbsharding.db;

/**
 * 数据源配置：what a DataSourceFactory needs to build a DataSource.
 */
public class DataSourceConfig {
	private String url;
	private String username;
	private String password;
	private String driverClassName;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getDriverClassName() {
		return driverClassName;
	}

	public void setDriverClassName(String driverClassName) {
		this.driverClassName = driverClassName;
	}
}
