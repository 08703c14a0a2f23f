/*
 * Runs PerformanceToolUtil.testMethod with the JVM's http proxy pointed at a FormEndpointStub,
 * then checks that it posted exactly four votes to the vote endpoint, all for babyId 1 and each
 * from a different memberId.
 */
package com.taldabex.framework.common.util;

import static org.junit.Assert.assertEquals;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

import stubs.FormEndpointStub;

public class PerformanceToolUtilTest {

	@Test
	public void testMethodPostsFourVotesFromDistinctMembers() throws Exception {
		FormEndpointStub endpoint = new FormEndpointStub(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(endpoint.port()));
		try {
			new PerformanceToolUtil().testMethod();
			Set<String> members = new HashSet<String>();
			for (Map<String, String> vote : endpoint.posts) {
				assertEquals(FormEndpointStub.VOTE, vote.get("_to"));
				assertEquals("1", vote.get("babyId"));
				members.add(vote.get("memberId"));
			}
			assertEquals(4, endpoint.posts.size());
			assertEquals(4, members.size());
		} finally {
			// The endpoint is stopped even when an assertion fails, but the proxy properties stay
			// set for later tests.
			endpoint.stop();
		}
	}
}
