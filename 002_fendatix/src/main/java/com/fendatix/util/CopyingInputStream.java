/*
 * Wraps a stream, records the bytes its read methods return in an in-memory buffer, and hands them
 * back as a new stream on demand.
 */
package com.fendatix.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Input stream that keeps a copy of all bytes read through it.
 */
public class CopyingInputStream extends ProxyInputStream {

	ByteArrayOutputStream copy;

	public CopyingInputStream(InputStream in) {
		super(in);
		resetCopy();
		}

	public int read() throws IOException {
		int ch = super.read();
		if (ch >= 0) copy.write(ch);
		return ch;
		}

	public int read(byte[] bts) throws IOException {
		int count = super.read(bts);
		// Results of 0 or -1 record nothing; only the bytes actually filled are copied.
		if (count > 0) copy.write(bts, 0, count);
		return count;
		}

	public int read( byte[] bts, int off, int len) throws IOException {
		int count = super.read(bts, off, len);
		if (count > 0) copy.write(bts, off, count);
		return count;
		}

	public void close() throws IOException {
		super.close();
		copy.close();
		copy = null;
		}

	public InputStream getContentsStream() {
		if (copy != null) {
			byte[] bytes = copy.toByteArray();
			// Replacing the buffer means each call returns only bytes read since the previous one;
			// after close it returns null.
			resetCopy();
			return new ByteArrayInputStream(bytes);
			}
		return null;
		}

	void resetCopy() {
		copy = new ByteArrayOutputStream();
		}
	}
