/*
 * Checks CookieUtil's identity cookie round trip with Spring's mock request and response.
 * setIdentity writes a single cookie, next copies the response's cookies into a fresh request, and
 * the getters read the user back from that request. The tests also cover reading without any
 * cookie, deletion, the bar and comma converters, ContextUtil.getCurrentUser, which combines the
 * cookie with request parameters, and MyStringUtil.isEmpty.
 */
package com.taldabex.framework.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.taldabex.framework.common.AppUser;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.Cookie;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

public class CookieUtilTest {

	/** A request that carries the cookies the response set. */
	static MockHttpServletRequest next(MockHttpServletResponse response) {
		MockHttpServletRequest request = new MockHttpServletRequest();
		request.setCookies(response.getCookies());
		return request;
	}

	/**
	 * Logs in user 42 with the given values and false as the last argument, and answers a request
	 * that carries the resulting cookie.
	 */
	static MockHttpServletRequest loggedIn(Map<String, String> params) {
		MockHttpServletResponse response = new MockHttpServletResponse();
		CookieUtil.setIdentity(new MockHttpServletRequest(), response, params, 42L, "false");
		return next(response);
	}

	@Test
	public void identityCookieCarriesTheUser() {
		Map<String, String> params = new HashMap<String, String>();
		// Non-ASCII text and an ampersand must come back unchanged through the cookie's encoding.
		params.put(CookieUtil.USER_NAME, "张三 & co");
		params.put(CookieUtil.PROJECT_ID, "7");
		params.put("unionId", "u-1");
		params.put("wxPublicsHash", "99");
		MockHttpServletResponse response = new MockHttpServletResponse();
		// Passing true as the last argument gives the cookie the full cookieMaxAge; false, used at
		// the end of this test, gives a session cookie with max age -1.
		CookieUtil.setIdentity(new MockHttpServletRequest(), response, params, 42L, "true");
		Cookie cookie = response.getCookies()[0];
		assertEquals(CookieUtil.cookieMaxAge.intValue(), cookie.getMaxAge());
		assertEquals("/", cookie.getPath());

		MockHttpServletRequest request = next(response);
		assertEquals(42, CookieUtil.getUserId(request));
		assertEquals(7, CookieUtil.getProjectId(request));
		assertEquals("张三 & co", CookieUtil.getName(request));
		assertEquals("u-1", CookieUtil.getUnionId(request));
		assertEquals(99, CookieUtil.getPublicsId(request));
		// The flag still reads false although true was passed above, so that argument sets the
		// cookie's lifetime, not this flag.
		assertEquals("false", CookieUtil.isZongheFlag(request));
		assertEquals("7", CookieUtil.getKeyIdentity(request, CookieUtil.PROJECT_ID));
		assertEquals(5, CookieUtil.getIdentity(request).size());

		response = new MockHttpServletResponse();
		// setCookie rewrites one value and the user id inside the existing identity; the other
		// values stay and the cookie keeps the long lifetime.
		CookieUtil.setCookie(request, response, 43L, "zonghe_flag", "true");
		request = next(response);
		assertEquals("true", CookieUtil.isZongheFlag(request));
		assertEquals(43, CookieUtil.getUserId(request));
		assertEquals(CookieUtil.cookieMaxAge.intValue(), response.getCookies()[0].getMaxAge());
		response = new MockHttpServletResponse();
		CookieUtil.setIdentity(request, response, params, 42L, "false");
		// Writing again with false gives a session cookie, even over a cookie that was long-lived.
		assertEquals(-1, response.getCookies()[0].getMaxAge());
	}

	@Test
	public void withoutTheCookieTheUserIsEmptyAndDeletingExpiresIt() {
		MockHttpServletRequest request = new MockHttpServletRequest();
		// With no cookie at all the getters answer an empty map, 0 and null instead of throwing.
		assertTrue(CookieUtil.getIdentity(request).isEmpty());
		assertEquals(0, CookieUtil.getUserId(request));
		assertNull(CookieUtil.getName(request));
		MockHttpServletResponse response = new MockHttpServletResponse();
		// Deleting answers the cookie with max age 0, which tells the browser to drop it;
		// clearCookie does the same without needing a request.
		CookieUtil.deleteIdentity(loggedIn(Collections.<String, String>emptyMap()), response);
		assertEquals(0, response.getCookies()[0].getMaxAge());
		response = new MockHttpServletResponse();
		CookieUtil.clearCookie(response);
		assertEquals(0, response.getCookies()[0].getMaxAge());
		// cookie2String turns bars into commas, string2Cookie turns them back, and a blank string
		// becomes empty.
		assertEquals("1,2,3", CookieUtil.cookie2String("1|2|3"));
		assertEquals("1|2|3", CookieUtil.string2Cookie("1,2,3"));
		assertEquals("", CookieUtil.cookie2String(" "));
	}

	@Test
	public void currentUserComesFromTheCookieAndTheRequest() {
		MockHttpServletRequest request = loggedIn(Collections.singletonMap(CookieUtil.PROJECTIDS, "3|4"));
		request.setParameter("puserId", "p-9");
		AppUser user = ContextUtil.getCurrentUser(request);
		// The user id comes from the puserId parameter, while the project ids come from the
		// cookie's bar-separated list when no parameter gives them.
		assertEquals("p-9", user.getId());
		assertEquals(Arrays.asList(3L, 4L), user.getProjectIds());
		assertFalse(user.isAllProjectVisable());

		// A comma-separated puserProjectIds parameter takes precedence over the cookie's list.
		request.setParameter("puserProjectIds", "5,6");
		assertEquals(Arrays.asList(5L, 6L), ContextUtil.getCurrentUser(request).getProjectIds());
		// SUPPER_VALUE in place of ids marks the user as seeing all projects.
		request.setParameter("puserProjectIds", CookieUtil.SUPPER_VALUE);
		assertTrue(ContextUtil.getCurrentUser(request).isAllProjectVisable());
		// A cookie list with no numbers in it gives an empty list rather than an error.
		assertTrue(ContextUtil.getCurrentUser(loggedIn(Collections.singletonMap(CookieUtil.PROJECTIDS, "$-_-$"))).getProjectIds().isEmpty());
	}

	@SuppressWarnings("deprecation")
	@Test
	public void myStringUtilTellsEmptyStrings() {
		assertTrue(MyStringUtil.isEmpty(null));
		assertTrue(MyStringUtil.isEmpty(""));
		// A string holding only a space counts as not empty.
		assertFalse(MyStringUtil.isEmpty(" "));
	}
}
