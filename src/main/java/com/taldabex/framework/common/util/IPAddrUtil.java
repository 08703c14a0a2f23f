/*
 * Returns the local host's address as text. On any failure it falls back to the loopback address,
 * so callers never get an exception or null.
 */
package com.taldabex.framework.common.util;

import java.net.InetAddress;

public class IPAddrUtil {

	/**
	 * This host's address as text; the loopback address when the host name cannot be resolved.
	 */
	public static String localAddress() {
		try {
			return InetAddress.getLocalHost().getHostAddress();
		} catch (Exception e) {
			return InetAddress.getLoopbackAddress().getHostAddress();
		}
	}
}
