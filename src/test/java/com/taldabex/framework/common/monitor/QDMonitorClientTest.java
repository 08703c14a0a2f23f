/*
 * Points the JVM's HTTP proxy at a local form endpoint stub so the monitor client's posts land
 * there. It then checks that a warning report carries the monitor id, the content and the env
 * system property. Posts are read back by count with a poll, since they need not be there when the
 * call returns.
 */
package com.taldabex.framework.common.monitor;

import static org.junit.Assert.assertEquals;

import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.FormEndpointStub;

public class QDMonitorClientTest {
	static FormEndpointStub endpoint;

	@BeforeClass
	public static void start() throws Exception {
		// Port 0 lets the stub take a free port, which port() reads back for the proxy setting.
		endpoint = new FormEndpointStub(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(endpoint.port()));
	}

	@AfterClass
	public static void stop() {
		endpoint.stop();
	}

	/**
	 * Polls up to 100 times at 50 ms, about 5 seconds, until count posts have arrived, then
	 * returns post number count, counting from 1.
	 */
	static Map<String, String> next(int count) throws InterruptedException {
		for (int i = 0; i < 100 && endpoint.posts.size() < count; i++) {
			Thread.sleep(50);
		}
		return endpoint.posts.get(count - 1);
	}

	@Test
	public void reportReachesTheMonitorWithTheEnv() throws Exception {
		System.setProperty("env", "test");
		assertEquals(1, QDMonitorClient.warningReport(7, "disk full"));
		Map<String, String> report = next(1);
		assertEquals(FormEndpointStub.MONITOR, report.get("_to"));
		assertEquals("7", report.get("monitorId"));
		assertEquals("disk full", report.get("content"));
		assertEquals("test", report.get("env"));

		// main must send a report with monitor id 13, which arrives as the second post.
		QDMonitorClient.main(new String[0]);
		assertEquals("13", next(2).get("monitorId"));
	}
}
