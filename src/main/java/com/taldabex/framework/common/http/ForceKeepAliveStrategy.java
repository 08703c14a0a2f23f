/*
 * Gives Apache HttpClient one fixed keep-alive time for every connection and ignores the response
 * and context it is passed. The value is in milliseconds, which is the unit the strategy interface
 * returns.
 */
package com.taldabex.framework.common.http;

import org.apache.http.HttpResponse;
import org.apache.http.conn.ConnectionKeepAliveStrategy;
import org.apache.http.protocol.HttpContext;

/**
 * Keeps every connection alive for the same fixed time, whatever the server says.
 */
public class ForceKeepAliveStrategy implements ConnectionKeepAliveStrategy {
	private final long keepAliveMiniSecond;

	public ForceKeepAliveStrategy(long keepAliveMiniSecond) {
		this.keepAliveMiniSecond = keepAliveMiniSecond;
	}

	@Override
	public long getKeepAliveDuration(HttpResponse response, HttpContext context) {
		return keepAliveMiniSecond;
	}
}
