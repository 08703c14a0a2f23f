/*
 * Null-tolerant string helpers over Commons Lang. isEmpty is true for null and "" but false for "
 * ", equals treats two nulls as equal, and toString substitutes a default for null.
 */
package com.taldabex.framework.common.util;

import org.apache.commons.lang3.StringUtils;

public class QDStringUtil {

	public static boolean isEmpty(String str) {
		return StringUtils.isEmpty(str);
	}

	public static boolean equals(String str1, String str2) {
		return StringUtils.equals(str1, str2);
	}

	/**
	 * An empty string for null.
	 */
	public static String toString(Object obj) {
		return toString(obj, "");
	}

	public static String toString(Object obj, String defaultValue) {
		return obj == null ? defaultValue : obj.toString();
	}
}
