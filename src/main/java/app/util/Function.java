/*
 * Compresses a byte array to gzip form by streaming it through NetIO.GZIP_Encode into an in-memory
 * buffer and returning that buffer's bytes.
 */
package app.util;

import hdz.base.NetIO;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public class Function {

	/**
	 * gzip的字节数组
	 */
	public static byte[] gZip(byte[] data) {
		// The input length only sets the buffer's starting capacity, and the buffer grows if the
		// compressed output is longer.
		ByteArrayOutputStream outStream = new ByteArrayOutputStream(data.length);
		NetIO.GZIP_Encode(new ByteArrayInputStream(data), outStream);
		return outStream.toByteArray();
	}
}
