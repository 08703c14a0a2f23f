/*
 * Installs a keep-alive strategy on the client, passing the millisecond duration to
 * ForceKeepAliveStrategy.
 */
package com.taldabex.framework.common.http;

import org.apache.http.impl.client.DefaultHttpClient;

public class Strategies {

	public static void keepAlive(DefaultHttpClient httpclient, long keepAliveMiniSecond) {
		httpclient.setKeepAliveStrategy(new ForceKeepAliveStrategy(keepAliveMiniSecond));
	}
}
