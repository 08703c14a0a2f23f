/*
 * Checks that Strategies.keepAlive gives a DefaultHttpClient a keep-alive strategy that returns
 * the configured duration even when the response's Keep-Alive header asks for another. With
 * timeout=5 in the header, the result is still 1500.
 */
package com.taldabex.framework.common.http;

import static org.junit.Assert.assertEquals;

import org.apache.http.HttpVersion;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.protocol.BasicHttpContext;
import org.junit.Test;

@SuppressWarnings("deprecation")
public class StrategiesTest {

	@Test
	public void keepAliveForcesTheDuration() {
		DefaultHttpClient client = new DefaultHttpClient();
		Strategies.keepAlive(client, 1500);
		BasicHttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, 200, "OK");
		// A server hint that a header-reading strategy would follow; here the forced 1500 must
		// win.
		response.addHeader("Keep-Alive", "timeout=5");
		assertEquals(1500, client.getConnectionKeepAliveStrategy().getKeepAliveDuration(response, new BasicHttpContext()));
	}
}
