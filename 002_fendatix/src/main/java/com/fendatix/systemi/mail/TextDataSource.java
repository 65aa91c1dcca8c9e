/*
 * Serves an in-memory body of bytes as a JavaBeans Activation DataSource, encoding String or
 * StringBuffer text with the given charset when one is set.
 */
package com.fendatix.systemi.mail;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.activation.DataSource;

public class TextDataSource implements DataSource {
    /**
     * Encoded message body returned by getInputStream().
     */
    byte html[];
    String contentType;
    String encoding;
	
    public TextDataSource(byte html[], String contentType, String charset) {
        this.html = html;
	this.contentType = contentType;
	this.encoding = charset;
    }

    public TextDataSource(StringBuffer html, String contentType, String charset) {
	// An empty or null charset, or one the encoding rejects, falls back to the platform default
	// encoding.
	if(charset!= null && charset.length() > 0) {
	    try {
		this.html = html.toString().getBytes(charset);
	    } catch (Exception ex) {
		this.html = html.toString().getBytes();
	    }
	} else {
	    this.html = html.toString().getBytes();
	}
	this.contentType = contentType;
	this.encoding = charset;
    }

    public TextDataSource(String html, String contentType, String charset) {
	if(charset!= null && charset.length() > 0) {
	    try {
		this.html = html.getBytes(charset);
	    } catch (Exception ex) {
		this.html = html.getBytes();
	    }
	} else {
	    this.html = html.getBytes();
	}
	this.contentType = contentType;
	this.encoding = charset;
    }

    public InputStream getInputStream() throws IOException {
        // Each call returns a fresh stream over the same bytes.
        return new ByteArrayInputStream(html);
    }

    public OutputStream getOutputStream() throws IOException {
				// The data source is read-only; no output stream is provided.
				return null;
    }

    public String getContentType() {
		// A charset is appended when set, e.g. "text/html" with "UTF-8" gives "text/html;
		// charset=UTF-8".
		return contentType+((encoding!= null && encoding.length() > 0)?("; charset="+encoding):"");
    }

    public String getName() {
	return "";
    }
}
