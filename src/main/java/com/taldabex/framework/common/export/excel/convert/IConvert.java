package com.taldabex.framework.common.export.excel.convert;

/**
 * @Description: excel 转换接口，比如将 0 转成 '是'
 */
public interface IConvert {
	/**
	 * Same conversion, but the caller also passes a column title of any type.
	 */
	public <T> String convert(Object value, String pattern, T title);

	public String convert(Object value, String pattern);
}
