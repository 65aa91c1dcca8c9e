package com.fendatix.systemi.server.ia;

import com.fendatix.log.Logger;
import com.fendatix.systemi.constant.Protocol;
import com.fendatix.systemi.constant.Session;
import com.fendatix.systemi.interfaces.ConnectionHandler;
import com.fendatix.systemi.server.common.EndPoint;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.Socket;
import java.security.SecureRandom;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

public class IssuingAuthorityImpl extends EndPoint implements ConnectionHandler, Constant, Session {
    private Map signOntracks;

    private static final String CLASS_ID = "IssuingAuthorityImpl";

    // Source of the session tokens handed out on authentication
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * @see EndPoint#init(Properties, Object)
     */
    public void init(Properties props, Object rootComponent) {
	super.init(props, rootComponent);
	signOntracks = new HashMap();
	setHandler(this);
	Logger.debug(CLASS_ID, "Init:", null);
    }

    /**
     * Logs the destruction of the end point.
     * @see EndPoint#destroy()
     */
    public void destroy() {
	Logger.debug(CLASS_ID, "Destroy:", null);
    }

    /**
     * Starts the end point and creates a service thread in which the server serves remote connections.
     * @see com.fendatix.systemi.server.common.EndPoint#start()
     */
    public synchronized void start() {
	super.start();
	new Thread(this, "Issueing Authority").start();
	Logger.debug(CLASS_ID, "Start:", null);
    }

    /**
     * Handles one request on the client socket: reads the HTTP request line and headers, takes the XML assertion
     * from the first multipart/form-data part and writes back the response assertion or a fault message.
     * @param socket the incoming client socket
     * @throws IOException on input/output exception, or if an empty request has been sent
     */
    public void handle(Socket socket) throws IOException {
	// The read buffer and the server response writer
	StringInputStream sis = new StringInputStream(socket.getInputStream());
	PrintWriter pw = new MyPrint(this, socket.getOutputStream());

	try {
	    String line = sis.readLine();
	    if (line == null) {
		returnMessage(pw, 504, " Unrecognized or empty request sent.");
		pw.checkError();
		pw.close();
		sis.close();
		throw new IOException(new StringBuffer().append("An empty request has been sent to the server from ")
			.append(socket.getInetAddress()).append('.').toString());
	    }
	    // Get method, file name and the protocol from the first line
	    StringTokenizer tknzr = new StringTokenizer(line);
	    String methodName = null;
	    String methodFullName = null;
	    int httpVersion = 9;
	    boolean chunked = false;
	    int chunkSize = 0;
	    if (tknzr.hasMoreTokens()) {
		methodName = tknzr.nextToken();
		if (tknzr.hasMoreTokens()) {
		    methodFullName = tknzr.nextToken();
		    if (tknzr.hasMoreTokens()) {
			String token = tknzr.nextToken();
			if (Protocol.HTTP_PROTOCOL_VERSIONS[1].equalsIgnoreCase(token)) {
			    httpVersion = 10;
			} else if (Protocol.HTTP_PROTOCOL_VERSIONS[2].equalsIgnoreCase(token)) {
			    httpVersion = 11;
			} else {
			    returnMessage(pw, 400, "Bad request.");
			    return;
			}
			chunked = true;
		    }
		}
	    }
	    // Get header field value pairs and process fields we are interested in
	    String hname;
	    String hvalue;
	    String contentType = null;
	    String connectionHeader = null;
	    long contentLength = 0;
	    while ((line = sis.readLine()) != null && line.length() != 0) {
		int pos = line.indexOf(':');
		if (pos > 0) {
		    hname = line.substring(0, pos).trim();
		    hvalue = line.substring(pos + 1).trim();
		    if ("TRANSFERENCODING".equalsIgnoreCase(hname)) {
			if ("CHUNKED".equalsIgnoreCase(hvalue)) {
			    chunked = true;
			}
		    } else if ("Content-Type".equalsIgnoreCase(hname)) {
			contentType = hvalue;
		    } else if ("Content-Length".equalsIgnoreCase(hname)) {
			try {
			    contentLength = Long.parseLong(hvalue);
			} catch (NumberFormatException e) {
			    // we have not set a length information
			}
		    } else if ("Connection".equalsIgnoreCase(hname)) {
			connectionHeader = hvalue;
		    }
		} else {
		    Logger.warning(CLASS_ID, "Request header field without ':'", null);
		}
	    }
	    Logger.debug(CLASS_ID, new StringBuffer().append(methodName).append(':').append(methodFullName)
		    .append(' ').append(httpVersion).append(';').append(connectionHeader).append(';')
		    .append(socket.getInetAddress()).toString(), null);
	    try {
		// read the entity
		StringBuffer body = new StringBuffer(1024);
		if (line != null) { // the headers ended with an empty line
		    if (contentType != null) {
			int pos = contentType.indexOf("multipart/form-data; boundary=");
			if (pos >= 0) {
			    String boundary = "--" +
				    contentType.substring(pos + "multipart/form-data; boundary=".length());
			    // we start reading parts
			    while ((line = sis.readLine()) != null && !boundary.regionMatches(0, line, 0, boundary.length()));
			    // we're on part start line, reading the part header
			    if ((line = sis.readLine()) != null && line.indexOf("Content-Disposition: form-data; name=\"") >= 0) {
				//header line of the first part
				if ((line = sis.readLine()) != null && line.indexOf("Content-Type: text/xml") >= 0) {
				    if ((line = sis.readLine()) != null) {
					// skip the line ending the part header,
					//reading till boundary
					while ((line = sis.readLine()) != null && !boundary.regionMatches(0, line, 0, boundary.length())) {
					    body.append(line);
					    body.append("\r\n");
					}
				    }
				}
			    }
			}
		    }
		}
		if (body.length() == 0) {
		    returnMessage(pw, 503, " Unrecognized or empty request sent.");
		    return;
		}
		Assertion id = Assertion.fromString(body.toString());
		if (id == null) {
		    throw new Exception(new StringBuffer().append("Cannot recreate an assertion from ").append(body)
			    .toString());
		}
		id.setResponse(true);
		if (id.getType() == 2) {
		    // generate session id
		    Logger.debug(CLASS_ID, "Authenticate request received.", null);
		    String sessionId = new StringBuffer().append("AAA-").append(RANDOM.nextDouble()).toString();
		    signOntracks
			    .put(sessionId, new String[]{(String) id.getAttribute("userlogin"), (String) id.getAttribute("enterprisename")});
		    id.setAttribute("token", sessionId);
		} else if (id.getType() == 1) {
		    String sessionId;
		    String[] userData;
		    Logger.debug(CLASS_ID, "Authorize request received.", null);
		    sessionId = (String) id.getAttribute("token");
		    userData = (String[]) signOntracks.get(sessionId);
		    if (userData == null) {
			throw new Exception(new StringBuffer().append("No session signed with ").append(sessionId)
				.toString());
		    }
		    id.setAttribute("userlogin", userData[0]);
		    id.setAttribute("enterprisename", userData[1]);
		}
		outTopHeaders(pw, 200);
		pw.print("\r\n");
		pw.print(id.toString());
		pw.print("\r\n");
	    } catch (Exception ue) {
		Logger.error(CLASS_ID, "", ue);
		returnMessage(pw, 500, ue.toString());
	    }
	} finally {
	    if (pw != null) {
		pw.checkError();
		pw.close();
	    }
	}
    }

    static class MyPrint extends PrintWriter {
	private final IssuingAuthorityImpl owner;

	MyPrint(IssuingAuthorityImpl owner, OutputStream outputStream) {
	    super(outputStream);
	    this.owner = owner;
	}

	/**
	 * @see java.io.PrintWriter#write(String)
	 */
	public void write(String s) {
	    Logger.debug(CLASS_ID, new StringBuffer().append(":").append(s).toString(), null);
	    super.write(s);
	}

	/**
	 * @see java.io.PrintWriter#flush()
	 */
	public void flush() {
	    Logger.debug(CLASS_ID, ":FLUSH", null);
	    super.flush();
	}
    }

    public static class StringInputStream {
	byte[] buffer;
	int pos;
	int end;
	InputStream is;

	private static final String CLASS_ID = "StringInputStream";

	public StringInputStream(InputStream is) {
	    this(is, 0);
	}

	public StringInputStream(InputStream is, int bufSize) {
	    this.is = is;
	    buffer = new byte[bufSize <= 0 ? 12288 : bufSize];
	}

	/**
	 * Reads a string with CR/LF termination starting from the current read position.
	 * @return the string or <code>null</code> if the end of the stream has reached
	 * @throws IOException on data read error, or while reading after the end of the stream has been reached
	 */
	String readLine() throws IOException {
	    return readLine(null);
	}

	/**
	 * Reads a string with CR/LF termination starting from the current read position.
	 * @param charset the character set encoding name. If <code>null</code> is passed, iso-8859-1 is used.
	 * @return the string or <code>null</code> if the end of the stream has reached
	 * @throws IOException on data read error, or while reading after the end of the stream has been reached
	 * @throws UnsupportedEncodingException if the specified encoding charset is not supported
	 */
	String readLine(String charset) throws IOException {
	    if (end < 0) throw new IOException("Attempt to read after reaching the end of the stream.");
	    if (charset == null) charset = "iso-8859-1";
	    if (pos == end) {
		end = is.read(buffer);
		if (end < 0) return null;
		pos = 0;
	    }
	    // Find the position of the CR/LF terminator and return a new string
	    String rString = "";
	    int i;
	    do {
		for (i = pos; i < end; i++) {
		    // We walk through the bytes of the buffer
		    if (buffer[i] == 0x0D) {
			// A CR character
			if (i < end - 1) {
			    // it is not at the end of the buffer
			    if (buffer[i + 1] == 0x0A) {
				String s = new StringBuffer().append(rString).append(new String(buffer, pos,
					i - pos, charset)).toString();
				pos = i + 2;
				Logger.debug(CLASS_ID, new StringBuffer().append("+l:").append(s).toString(), null);
				return s;
			    } else {
				// it is a lonely CR character, continue
				continue;
			    }
			} else {
			    // break buffer at CR
			    rString = new StringBuffer().append(rString).append(new String(buffer, pos, i - pos,
				    charset)).toString();
			    end = is.read(buffer);
			    if (end < 0) throw new IOException("Unexpected end of the input stream.");
			    pos = i = 0;
			    if (buffer[i] == 0x0A) {
				// CR/LF breaks the buffer
				pos = i + 1;
				Logger.debug(CLASS_ID, new StringBuffer().append("CR/LF buffer break ").append(rString)
					.toString(), null);
				Logger.debug(CLASS_ID, new StringBuffer().append("-l:").append(rString).toString(), null);
				return rString;
			    }
			    // a lonely CR character, keep it and scan the new buffer from its start
			    rString = new StringBuffer().append(rString).append('\r').toString();
			    i = -1;
			}
		    }
		}
		rString = new StringBuffer().append(rString).append(new String(buffer, pos, i - pos, charset))
			.toString();
		end = is.read(buffer);
		if (end < 0) throw new IOException("Unexpected end of the input stream.");
		pos = 0;
	    } while (true);
	}

	/**
	 * Copies to the specified byte buffer, starting at the given offset, up to <code>len</code> of the remaining
	 * bytes in this stream.
	 * @param b the buffer of the min length of the remaining bytes of the stream, or a bigger one for better performance
	 * @param off the offset to start to write in the buffer at
	 * @param len the max number of characters to be read from the current position
	 * @return the number of bytes read from the stream, or -1 if the end of the stream has reached
	 * @throws IOException on stream read error
	 */
	int read(byte[] b, int off, int len) throws IOException {
	    if (off + len > b.length) throw new IllegalArgumentException("Length exceeds the buffer size.");
	    if (end > pos) {
		// we have buffered post-response data
		int l = (len > end - pos) ? end - pos : len;
		System.arraycopy(buffer, pos, b, off, l);
		pos += l;
		return l;
	    } else {
		// we must read directly from the stream
		return is.read(b, off, len);
	    }
	}

	/**
	 * Copies to the specified byte buffer, starting at the given offset, the next line in this stream, including
	 * the CR/LF terminator.
	 * @param b the buffer of the specified length
	 * @param off the offset to start to write in the buffer at
	 * @param len the number of characters to be read from the current position (except for the CR/LF) or till the end
	 * of the line
	 * @return the number of bytes read from the stream, or -1 if the end of the stream has reached
	 * @throws IOException on stream read error
	 */
	int readLine(byte[] b, int off, int len) throws IOException {
	    if (off + len > b.length) throw new IllegalArgumentException("Length exceeds the buffer size.");
	    int count = 0;
	    int i = 0;
	    boolean cr = false;
	    do {
		if (pos < end) {
		    for (i = pos; i < end && count + i - pos < len; i++) {
			if (buffer[i] == 0x0D) {
			    cr = true;
			} else if (buffer[i] == 0x0A && cr) {
			    System.arraycopy(buffer, pos, b, off, i - pos + 1);
			    count += i - pos + 1;
			    Logger.debug(CLASS_ID, new StringBuffer().append("<-- ").append(count).append(" '").append(
				    i - pos - 1 <= 0 ? "" : new String(b, off, i - pos - 1)).append("'").toString(),
				    null);
			    pos = i + 1;
			    return count;
			} else {
			    cr = false;
			}
		    }
		    Logger
			    .warning(CLASS_ID, new StringBuffer().append("No CR/LF met in ").append(
				    new String(buffer, pos, i - pos)).append(", length ").append(i - pos).toString(),
				    null);
		    if (i > pos) {
			System.arraycopy(buffer, pos, b, off, i - pos);
			count += i - pos;
			off += i - pos;
			pos = i;
		    }
		    if (count >= len) return count;
		    continue;
		}
		end = is.read(buffer);
		Logger.debug(CLASS_ID, new StringBuffer().append("Bufer read ").append(end).toString(), null);
		if (end < 0) return count > 0 ? count : end;
		pos = 0;
	    } while (true);
	}

	void close() throws IOException {
	    is.close();
	    buffer = null;
	}
    }

    // Writes the response headers followed by a SAML fault response carrying the message
    protected static void returnMessage(PrintWriter pw, int i, String message) {
	outTopHeaders(pw, i);
	StringBuffer answer = new StringBuffer();
	answer.append("<?xml version=\"1.0\"?>");
	answer.append("<samlp:Response  MajorVersion=\"1\" MinorVersion=\"0\" StatusCode=\"Fault\">")
		.append(message).append("</samlp:Response>");
	pw.write(new StringBuffer().append("Content-Length: ").append(answer.length() + "\r\n".length()).append(
		"\r\n").toString());
	pw.write("\r\n");
	pw.write(answer.toString());
	pw.write("\r\n");
    }

    // Writes the status line and the common response headers
    protected static void outTopHeaders(PrintWriter pw, int code) {
	pw.print(new StringBuffer().append(Protocol.HTTP_PROTOCOL_VERSIONS[2]).append(' ').toString());
	if (code > 299) pw.print(new StringBuffer().append(Integer.toString(code)).append(" FAIL\r\n").toString());
	else pw.print(new StringBuffer().append((code <= 0 ? 200 : code)).append(" OK\r\n").toString());
	pw.print("Content-Type: text/xml\r\n");
	pw.print(new StringBuffer().append("Server: Example Issuing Authority $Revision: 1.6 $\r\n").toString());
	pw.print(new StringBuffer().append("MIME-version: 1.0\r\n").toString());

	synchronized (Protocol.HTTP_DATE_FORMAT) {
	    pw.print(new StringBuffer().append("Date: ").append(Protocol.HTTP_DATE_FORMAT.format(new Date())).append(
		    "\r\n").toString());
	}
	pw.print("Connection: keep-alive\r\n");
    }

}
