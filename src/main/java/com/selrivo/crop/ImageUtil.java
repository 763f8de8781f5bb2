/*
 * Copies one stream into another in 8 KB chunks until the input ends. Neither stream is closed
 * here, so the caller owns both.
 */
package com.selrivo.crop;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageUtil {
	public static void copyStream(InputStream input, OutputStream output) throws IOException {
		byte[] buffer = new byte[8192];
		int len;
		while ((len = input.read(buffer)) != -1)
			output.write(buffer, 0, len);
	}
}
