/*
 * Returns the JVM's runtime name as reported by its RuntimeMXBean; the exact format depends on the
 * JVM.
 */
package com.taldabex.framework.common.util;

import java.lang.management.ManagementFactory;

public class JVMUtil {

	/**
	 * The runtime's name, pid@host.
	 */
	public static String getJVMName() {
		return ManagementFactory.getRuntimeMXBean().getName();
	}
}
