/*
 * Collects all bytes written to it in memory, for callers to read back through getData.
 */
package web.mfilter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.servlet.ServletOutputStream;

public class MServletOutputStream extends ServletOutputStream {
	
	ByteArrayOutputStream myData = null;

	public MServletOutputStream() {
		// Starts with room for 10240 bytes; the buffer grows as needed.
		myData = new ByteArrayOutputStream(10240);
	}
	
	@Override
	public void write(int b) throws IOException {
		myData.write(b);
		
	}
	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		myData.write(b, off, len);
	}
	@Override
	public void write(byte[] b) throws IOException {
		myData.write(b);
	}

	/**
	 * Returns the live buffer, so later writes still appear in it.
	 */
	public ByteArrayOutputStream getData() {
		return myData;
	}
}
