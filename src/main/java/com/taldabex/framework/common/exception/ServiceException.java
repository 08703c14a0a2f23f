/*
 * Unchecked exception that carries a numeric code next to its message. The code is set once in the
 * constructor and only read afterwards.
 */
package com.taldabex.framework.common.exception;

/**
 * A service refused a request; the code tells why, as an HTTP status does.
 */
public class ServiceException extends RuntimeException {
	private static final long serialVersionUID = 1L;
	private int code;

	public ServiceException(int code, String message) {
		super(message);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
