/*
 * Reads an XML string into an object of the given class. Each call uses a new XStream that allows
 * only that class and maps the root tag xml to it; the final cast throws ClassCastException if the
 * XML yields another type.
 */
package com.taldabex.framework.common.util;

import com.thoughtworks.xstream.XStream;

public class XmlUtil {

	/**
	 * Reads the xml into the class: &lt;string&gt; as a String, &lt;int&gt; as an Integer, and an
	 * &lt;xml&gt; root as the given class.
	 */
	public static <T> T in(String xml, Class<T> clazz) {
		XStream xstream = new XStream();
		xstream.allowTypes(new Class[] { clazz });
		xstream.alias("xml", clazz);
		return clazz.cast(xstream.fromXML(xml));
	}
}
