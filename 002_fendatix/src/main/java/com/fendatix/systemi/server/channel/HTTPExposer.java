package com.fendatix.systemi.server.channel;

import com.fendatix.log.Logger;
import com.fendatix.systemi.constant.Protocol;
import com.fendatix.systemi.interfaces.ConnectionHandler;
import com.fendatix.systemi.interfaces.channel.ChannelEventImpl;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.util.Date;
import java.util.StringTokenizer;

/**
 * Implements the High-Level communication with HTTP(S) and FendaTix DTD.
 *
 */
public class HTTPExposer implements ConnectionHandler
{
	/** Body of the 404 response. */
	static final String NOT_FOUND_HTML = "<html><body>" +
		"<h2>404: Not found.</h2>" +
		"<p>The page you are looking for has not been found on the server.</body></html>";

	/** Body of the 400 response. */
	static final String BAD_REQUEST_HTML = "<html><body>" +
		"<h2>400: Bad Request.</h2>" +
		"<p>You have sent not properly formed HTTP request to server." +
		"</body></html>";

	/** Body of the 501 response. */
	static final String NOT_IMPLEMENTED_HTML = "<html><body>" +
		"<h2>501: Not Implemented.</h2>" +
		"<p>This request type is not implemented yet.</body></html>";

	/** Body of the 500 response. */
	static final String INTERNAL_ERROR_HTML = "<html><body>" +
		"<h2>500: Internal error.</h2>" +
		"<p>Problem in connection to an app agent, or other errors. Check configuration XML.</body></html>";

	/** Class Identifier. */
	private final static String CLASS_ID = "HTTPExposer";

	/** HTTP implementation base class */
	HTTPImpl base;

	/**
	 * Constructor.
	 * @param base HTTP implementation base class.
	 */
	HTTPExposer(HTTPImpl base){
		this.base = base;
	}

	/**
	 * Basic HTTP/1.0 incoming connection handler. (ineffective for some extreme cases).
	 * @param socket incoming Socket that should be handled, will be closed.
	 */
	public void handle( Socket socket) throws IOException {

		InputStream instream;
		BufferedReader in = new BufferedReader(new InputStreamReader(instream = socket.getInputStream()));
		Writer out = new OutputStreamWriter(socket.getOutputStream());
		try{

		// A null request line means the stream ended before any request was sent.
		String requestLine = in.readLine();
		if(requestLine == null)
			throw new IOException("An empty request's sent to the server.");

		StringTokenizer st = new StringTokenizer(requestLine);
		String command = null, path = null;
		// 9: no version given, 10: HTTP/1.0, 11: HTTP/1.1
		int HTTP_VERSION = 9;
		if(st.hasMoreTokens()){
			command = st.nextToken();
			if(st.hasMoreTokens()){
				path = st.nextToken();
				if(st.hasMoreTokens()){
					// Per the version codes above, a third token equal to entry 1 of the version
					// table gives 10, and any other third token gives 11.
					HTTP_VERSION = st.nextToken().equalsIgnoreCase(Protocol.HTTP_PROTOCOL_VERSIONS[1]) ? 10 : 11;
				}
			}
		}

		String line, contentType = null, connectionType = null;
		int contentLength = 0;
		boolean isTransferChunked = false;
		// Headers end at the first empty line or at end of stream. A null line afterwards means
		// the stream ended inside the headers.
		while((line = in.readLine()) != null && line.length() != 0){
			int sepPos = line.indexOf(':');
			if(sepPos > 0){
				String field = line.substring(0, sepPos).trim(), value = line.substring(sepPos + 1).trim();
				// checking fields that are important to us.
				if((isTransferChunked = ("Transfer-Encoding".equalsIgnoreCase(field) && "CHUNKED".equalsIgnoreCase(value))))
					throw new IOException("Chunked transfer encoding not supported");
				else if("Content-Type".equalsIgnoreCase(field))
					contentType = value;
				else if("Connection".equalsIgnoreCase(field))
					connectionType = value;
			}
			else
				Logger.warning(CLASS_ID, "Request header field without ':'", null);
		}

		Logger.debug("HTTPExposer", "HTTP(S): " + command + " " + path + ", version: " +
				HTTP_VERSION + ", connection: " + connectionType, null);

			// Only the path send@@ is served, matched case-insensitively and whatever the method.
			// Every other path gets 404.
			if("send@@".equalsIgnoreCase(path)){
				// handling the request, currently only received document is handled

				// Default behavior is to search for POST parameter between boundary markers in multipart/form-data case. This
				// however, hardly maps to the DTD specified, according to the standard.
				String xmlDoc = null;
				// A null line means the headers ran to end of stream, so there is no body to read.
				if(line != null && contentType != null){
					int startBoundaryIndex = contentType.indexOf("multipart/form-data; boundary=");
					if(startBoundaryIndex >= 0){
						// The boundary is everything after the marker text, up to the end of the
						// Content-Type value.
						String boundaryToken = contentType.substring(startBoundaryIndex + "multipart/form-data; boundary=".length());
						// spooling up to the starting boundary
						while((line = in.readLine()) != null && !boundaryToken.regionMatches(0, line, 0, boundaryToken.length()));
						// Skipping Contet-Disposition:form-data...
						if((line = in.readLine()) != null && (line.indexOf("Content-Disposition: form-data; name=\"xmldata\"; " +
												"filename=\"metric.xml\"")) >= 0){
							//Skipping Content-Type: text/xml field
							if((line = in.readLine()) != null  && (line.indexOf("Content-Type: text/xml")) >= 0){
								// This line is the blank separator after the part headers and is
								// discarded.
								if((line = in.readLine()) != null){ // empty line
									// collecting the document lines up to the closing boundary
									while((line = in.readLine()) != null && !boundaryToken.regionMatches(0, line, 0, boundaryToken.length())){
										// Every body line gets CRLF appended, so the document ends
										// with CRLF. Collection stops at a line starting with the
										// boundary.
										xmlDoc = (xmlDoc == null) ? line : (xmlDoc += line);
										xmlDoc += "\r\n";
									}
								}
							}
						}
					}
				}

				// Any deviation from the expected part headers leaves xmlDoc null, which yields
				// 400.
				if(xmlDoc == null){
					Logger.error("HTTPExposer", "No data received", null);
					returnError(out, (HTTP_VERSION != 9), HTTP_VERSION, 400, BAD_REQUEST_HTML);
				}
				else{
					if(!(HTTP_VERSION == 9)){
						// Version 10 or 11 selects entry 1 or 2 of the version table. Version 9
						// never writes a status line or headers.
						out.write(Protocol.HTTP_PROTOCOL_VERSIONS[HTTP_VERSION - 9] + ' ' + 200 + " OK\r\n");
						out.write("Content-Type: text/xml\r\n");
						// No Content-Length is sent for this response; the Connection: close
						// header and the socket close mark its end.
						printStandardHeader(out);
						out.write("\r\n");
					}
					// The receiver writes its reply to out, after the headers above.
					base.receive(new ChannelEventImpl(base, xmlDoc, out));
					if(!(HTTP_VERSION == 9))
						out.write("\r\n");

					Logger.debug("HTTPExposer", "A request has been served.", null);
				}
			}
			else
				returnError(out, HTTP_VERSION != 9, HTTP_VERSION, 404, NOT_FOUND_HTML);
		}
		finally{
			// Closing the writer flushes the response. The streams and the socket are closed on
			// every path, including errors.
			out.close();
			in.close();
			socket.close();
		}
	}

	/**
	 * Should be used to print a standard header that is compatible with our software and
	 * <br>servers.
	 * @param out Output Writer used to write the header.
	 * @throws IOException in case of failure.
	 */
	void printStandardHeader(Writer out) throws IOException{
		out.write("Server: FendaTix HTTPExposer EndPoint handler " + "$Revision: 1.17.4.1 $" + "\r\n");
		out.write("MIME-version: " + "1.0" + "\r\n");
		// Formatting through the shared format instance is serialized across connections.
		synchronized (Protocol.HTTP_DATE_FORMAT) {
			out.write("Date: " + Protocol.HTTP_DATE_FORMAT.format(new Date()) + "\r\n");
		}
		out.write("Connection: close\r\n"); // force to close TCP every time..
	}

	/**
	 * Invoked to print error messages.
	 * @param out write strean to print to.
	 * @param print write the HTTP status line and headers if true, otherwise only the HTML.
	 * @param HTTP_VERSION requested HTTP version
	 * @param errorCode actual error code
	 * @param message text of the error message for the return HTTP page.
	 * @throws IOException in case of failure.
	 */
	void returnError(Writer out, boolean print, int HTTP_VERSION, int errorCode, String message) throws IOException{
		// print is false for version 9 requests, which get the HTML body alone.
		if(print){
			out.write(Protocol.HTTP_PROTOCOL_VERSIONS[HTTP_VERSION - 9] + ' ');
			out.write(Integer.toString(errorCode) + " FAIL\r\n");
			out.write("Content-type: text/html\r\n");
			// The length counts the message plus the trailing CRLF, so a 100-char message gives
			// 102. These bodies are ASCII, so chars equal bytes.
			out.write("Content-Length: " + (message.length() + 2) + "\r\n");
			printStandardHeader(out);
			out.write("\r\n");
		}
		out.write(message);
		out.write("\r\n");
	}
}
