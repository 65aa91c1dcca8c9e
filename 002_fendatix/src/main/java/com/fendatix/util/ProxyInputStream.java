package com.fendatix.util;

import java.io.IOException;
import java.io.InputStream;

/**
 * Passes every call straight on to the wrapped stream. Unlike FilterInputStream, read(byte[])
 * does not go through read(byte[],int,int), so a subclass that overrides both sees each read
 * once.
 */
public class ProxyInputStream extends InputStream {

	protected InputStream in;

	public ProxyInputStream(InputStream in) {
		this.in = in;
	}

	public int read() throws IOException {
		return in.read();
	}

	public int read(byte[] b) throws IOException {
		return in.read(b);
	}

	public int read(byte[] b, int off, int len) throws IOException {
		return in.read(b, off, len);
	}

	public long skip(long n) throws IOException {
		return in.skip(n);
	}

	public int available() throws IOException {
		return in.available();
	}

	public void close() throws IOException {
		in.close();
	}

	public synchronized void mark(int readlimit) {
		in.mark(readlimit);
	}

	public synchronized void reset() throws IOException {
		in.reset();
	}

	public boolean markSupported() {
		return in.markSupported();
	}
}
