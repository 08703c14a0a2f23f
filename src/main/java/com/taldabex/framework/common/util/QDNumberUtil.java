/*
 * Parses a long after trimming surrounding whitespace, so " 42 " gives 42, while "4.2" gives 0.
 */
package com.taldabex.framework.common.util;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

public class QDNumberUtil {

	/**
	 * 0 when the text is blank or not a number.
	 */
	public static long toLong(String str) {
		return NumberUtils.toLong(StringUtils.trim(str));
	}
}
