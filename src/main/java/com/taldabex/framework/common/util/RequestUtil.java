/*
 * Reads the caller's platform user id and project id list from request parameters. Each returns
 * null when its parameter is absent, and neither value is parsed or checked here.
 */
package com.taldabex.framework.common.util;

import javax.servlet.http.HttpServletRequest;

/**
 * The platform user that the caller sends with the request.
 */
public class RequestUtil {

	public static String getPuserId(HttpServletRequest request) {
		return request.getParameter("puserId");
	}

	/**
	 * Comma-separated project ids, or "$-_-$" for all projects.
	 */
	public static String getPuserProjectIds(HttpServletRequest request) {
		return request.getParameter("puserProjectIds");
	}
}
