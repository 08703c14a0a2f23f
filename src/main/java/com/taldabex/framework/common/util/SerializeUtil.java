/*
 * Turns bytes written by Java serialization back into an object.
 */
package com.taldabex.framework.common.util;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;

public class SerializeUtil {

	/**
	 * The object that Java serialization wrote into the bytes.
	 */
	public static Object decode(byte[] bytes) {
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
			return in.readObject();
		} catch (Exception e) {
			// Every failure, including a class missing from the classpath or null bytes, reaches
			// the caller as an IllegalArgumentException.
			throw new IllegalArgumentException("can not decode object: " + e.getMessage(), e);
		}
	}
}
