/*
 * Serves a byte array as a servlet input stream; read returns one byte at a time, then -1 once all
 * are consumed.
 */
package web.mfilter;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.servlet.ServletInputStream;

public class MServletInputStream extends ServletInputStream {

	ByteArrayInputStream	myData			= null;

	public MServletInputStream(byte[] mData) {
		myData = new ByteArrayInputStream(mData);
	}

	@Override
	public int read() throws IOException {
		return myData.read();
	}
	
	/**
	 * Replaces the data and restarts reading from its first byte.
	 */
	public void SetInputStream(byte[] mData) {
		myData = new ByteArrayInputStream(mData);
	}

}
