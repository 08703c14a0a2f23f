/*
 * Named HTTP status codes, each carrying its numeric code; only BAD_REQUEST, 400, exists.
 */
package com.taldabex.framework.common.constants;

public enum HttpStatus {
	BAD_REQUEST(400);

	private int statusCode;

	HttpStatus(int statusCode) {
		this.statusCode = statusCode;
	}

	public int getStatusCode() {
		return statusCode;
	}
}
