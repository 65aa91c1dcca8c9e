package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;

import java.io.IOException;

import javax.servlet.ServletInputStream;

/**
 * providing helper methods to ServletInputStream
 * so that we can get the value of parameter
 */
class MultipartInputStreamHelper {
	
	ServletInputStream in;
	static final String CLASS_ID = "MultipartinputStreamHelper";
	String boundary;
	/**
	 * Request content length; all reads stop once totalRead reaches it, so the stream is never
	 * read past the body.
	 */
	int totalExpected;
	int totalRead = 0;
	byte[] buf = new byte[8 * 1024];
	
	public MultipartInputStreamHelper(ServletInputStream in, String boundary, int totalExpected) {
		this.in = in;
		this.boundary = boundary;
		this.totalExpected = totalExpected;
	}
    /**
	 * returns the next line of text from data stream eliminates the trailing
	 * CR and LF characters
	 *  
	 * @parameters: none
	 * @returns: String.. one line from the content of the ServletInputStream,
	 *             with the CR and LF eliminated
	 */
	public String readLine() throws IOException {
		StringBuffer sbuf = new StringBuffer();	
		int result;
		// A read that fills all 8 KB may have stopped mid-line, so reading repeats until a shorter
		// chunk ends the line.
		do {
			result = readLine(buf, 0, buf.length);
			
			Logger.debug(CLASS_ID, "a line is written", null);
			if (result != -1) {
				sbuf.append(new String(buf, 0, result, "ISO-8859-1"));
				
			}
		} while (result == buf.length);
		
		if (sbuf.length() == 0) {
			return null;
		}
		
		// Drops the last two characters as CR LF. A bare CR LF gives an empty string, which
		// callers take as the blank separator line. Only end of data gives null.
		if (sbuf.length() - 2 >= 0) {
			sbuf.setLength(sbuf.length() - 2);
		}
		
		return sbuf.toString();
	}
	
	/**
	 * provide a mechanism to make sure that the servletinputstream reader will
	 * stop reading when it finishes reading all characters specified
	 * 
	 * @parameters: see readLine(...) in ServletInputStream
	 * @return: see readLine(...) in ServletInputStream
	 */
	public int readLine(byte b[], int off, int len) throws IOException {
		// Once totalExpected bytes are consumed, this returns -1 without touching the stream.
		if (totalRead >= totalExpected) {
			return -1;
		}
		
		int result = in.readLine(b, off, len);
		// Only positive counts are added, so an end-of-stream -1 leaves totalRead unchanged.
		if (result > 0) {
			totalRead += result;
		}
		
		return result;
	}
	
	/**
	 * reads like readLine(), one line at a time, removing a trailing CR LF when present
	 */
	public String myreadLine() throws IOException {
		
		StringBuffer sbuf = new StringBuffer();	
		int result;
		do {
			result = readLine(buf, 0, buf.length);
			Logger.debug(CLASS_ID, "a line is written in myreadLine function", null);
			if (result != -1) {
				sbuf.append(new String(buf, 0, result, "ISO-8859-1"));
				
			}
		} while (result == buf.length && buf[result - 1] != '\n');
		
		if (sbuf.length() == 0) {
			return null;
		}
		
		if (sbuf.length() >= 2 && sbuf.charAt(sbuf.length() - 2) == '\r'
				&& sbuf.charAt(sbuf.length() - 1) == '\n') {
			sbuf.setLength(sbuf.length() - 2);
		}
		
		return sbuf.toString();
	}
	
	/**
	 * raw read of up to len bytes, stopping once all expected bytes are read
	 */
	
	public int myrealreadLine(byte b[], int off, int len) throws IOException {
		if (totalRead >= totalExpected) {
			return -1;
		}
		
		// Unlike readLine, read may return fewer than len bytes and does not stop at line ends.
		int result = in.read(b, off, len);
		
		if (result > 0) {
			totalRead += result;
		}
		return result;
	}
	
}
