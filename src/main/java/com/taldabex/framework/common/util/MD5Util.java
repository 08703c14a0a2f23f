/*
 * Hashes a string, taken as UTF-8 bytes, or a whole file, read fully into memory. The 16-byte
 * digest is rendered as 32 hex characters.
 */
package com.taldabex.framework.common.util;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests as lowercase hex.
 */
public class MD5Util {

	public static String md5(String text) {
		return md5(text.getBytes(StandardCharsets.UTF_8));
	}

	public static String md5(File file) throws IOException {
		return md5(Files.readAllBytes(file.toPath()));
	}

	private static String md5(byte[] bytes) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
				// b & 0xff gives the byte's unsigned value from 0 to 255, and %02x pads it to two
				// digits: -1 gives "ff" and 10 gives "0a".
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
