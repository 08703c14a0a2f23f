/*
 * Tests for null or empty only; whitespace counts as non-empty, so " " gives false.
 */
package com.taldabex.framework.common.util;

/** 此类已过时 不要再用
 */
@Deprecated
public class MyStringUtil {

    /**
     * 判断入参是否为null或空串
     * 
     * @param str 入参字符串
     * @return 真：为空 假：非空
     */
    public static Boolean isEmpty(String str) {
        if (null == str || str.equals("")) {
            return true;
        }
        return false;
    }
}
