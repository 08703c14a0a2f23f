/*
 * Writes a byte array to a file path. Any write failure, including a missing parent directory, is
 * wrapped in an IllegalStateException that names the path.
 */
package com.taldabex.framework.common.util;

import java.io.FileOutputStream;
import java.io.IOException;

public class Img2FileUtils {

	/**
	 * Writes the downloaded bytes to the file, replacing it.
	 */
	public static void saveStreamToImg(byte[] body, String filePath) {
		try (FileOutputStream out = new FileOutputStream(filePath)) {
			out.write(body);
		} catch (IOException e) {
			throw new IllegalStateException("can not write " + filePath, e);
		}
	}
}
