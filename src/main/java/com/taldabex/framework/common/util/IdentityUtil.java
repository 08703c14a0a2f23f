/*
 * Writes, reads and clears an identity cookie. setIdentity copies the params, adds the user id,
 * URL-encodes every key and value in UTF-8 and sends the pairs as one cookie on path "/".
 * getMapFromCookie splits and decodes that value back into a map. deleteIdentity overwrites the
 * cookie with an empty value and zero age on the same path.
 */
package com.taldabex.framework.common.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;

/**
 * The logged-in user's identity as one cookie: the params and the user id (under
 * CookieUtil.USER_ID) as URL-encoded key=value pairs joined by "&amp;".
 */
public class IdentityUtil {
	private static final String CHARSET = "UTF-8";

	/**
	 * A session cookie, gone when the browser closes.
	 */
	public static void setIdentity(HttpServletRequest request, HttpServletResponse response, String cookieName,
			Map<String, String> params, Long userId) {
		setIdentity(request, response, cookieName, params, userId, -1);
	}

	public static void setIdentity(HttpServletRequest request, HttpServletResponse response, String cookieName,
			Map<String, String> params, Long userId, int maxAge) {
		// Copying leaves the caller's map untouched. The user id, added after the copy, replaces
		// any param with the same key, and a null userId is stored as the text "null".
		Map<String, String> identity = new HashMap<String, String>(params);
		identity.put(CookieUtil.USER_ID, String.valueOf(userId));
		StringBuilder value = new StringBuilder();
		try {
			for (Map.Entry<String, String> entry : identity.entrySet()) {
				if (value.length() > 0) {
					value.append('&');
				}
				// Encoding turns '&' and '=' inside keys and values into escapes, so they cannot
				// break the split when the cookie is read back. A null value is sent as an empty
				// string, and the order of the pairs follows the HashMap, so it is not fixed.
				value.append(URLEncoder.encode(entry.getKey(), CHARSET)).append('=')
						.append(URLEncoder.encode(StringUtils.defaultString(entry.getValue()), CHARSET));
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		addCookie(response, cookieName, value.toString(), maxAge);
	}

	/**
	 * The identity map, or null when the request has no such cookie.
	 */
	public static Map<String, String> getMapFromCookie(HttpServletRequest request, String cookieName) {
		if (request.getCookies() == null) {
			return null;
		}
		for (Cookie cookie : request.getCookies()) {
			// Only the first cookie with this name and a non-empty value is read. An empty cookie,
			// such as the one deleteIdentity leaves, is skipped, so a deleted identity reads as
			// null.
			if (cookieName.equals(cookie.getName()) && StringUtils.isNotEmpty(cookie.getValue())) {
				Map<String, String> map = new HashMap<String, String>();
				try {
					for (String pair : cookie.getValue().split("&")) {
						// A limit of 2 keeps any '=' after the first one as part of the value, and
						// a pair with no '=' maps its key to an empty string.
						String[] keyValue = pair.split("=", 2);
						map.put(URLDecoder.decode(keyValue[0], CHARSET), keyValue.length > 1 ? URLDecoder.decode(keyValue[1], CHARSET) : "");
					}
				} catch (UnsupportedEncodingException e) {
					throw new IllegalStateException(e);
				}
				return map;
			}
		}
		return null;
	}

	public static void deleteIdentity(HttpServletRequest request, HttpServletResponse response, String cookieName) {
		addCookie(response, cookieName, "", 0);
	}

	private static void addCookie(HttpServletResponse response, String cookieName, String value, int maxAge) {
		Cookie cookie = new Cookie(cookieName, value);
		cookie.setPath("/");
		// An age of 0 tells the browser to drop the cookie. Because the path is always "/", the
		// delete matches the cookie that setIdentity wrote.
		cookie.setMaxAge(maxAge);
		response.addCookie(cookie);
	}
}
