package com.fendatix.systemi.client.servlet;

import com.fendatix.log.Logger;
import com.fendatix.systemi.server.common.Controller;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.xml.parsers.SAXParser;

import org.xml.sax.SAXException;

/**
 * The Class SoapHelper for soap.
 */
public class SoapHelper {

	/** The content type of XML. */
	public final static String XML_CONTENT_TYPE = "text/xml; charset=\"UTF-8\"";
	
	/** The Constant debug. */
	private static final boolean debug = false;
	
	/** The xml indentation. */
	static final String indent = "    ";
	
	/** The Constant ENVELOPE_HEAD. */
	static final String ENVELOPE_HEAD = "<SOAP-ENV:Envelope " + " xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\""
			+ " SOAP-ENV:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">\n" + indent + "<SOAP-ENV:Body>\n";
	
	/** The Constant ENVELOPE_FOOT. */
	static final String ENVELOPE_FOOT = indent + "</SOAP-ENV:Body>\n</SOAP-ENV:Envelope>";
	
	/** The Constant CLASS_ID. */
	private static final String CLASS_ID = "SoapHelper";

	/**
	 * Do an SOAP call.
	 *
	 * @param postURL the post url - SOAP end point.
	 * @param args - the SOAP message to send.
	 * @param cookieSet - cookies to send and to update from the response; may be null.
	 * @return the value from the call if success; the parsed error response if the service returned one; null otherwise.
	 */
	public static Object doSoapCall(final String postURL, final String args, final Map cookieSet) {
		// Posts the envelope and parses the reply. cookieSet is both sent and updated from the
		// Set-Cookie headers of a successful reply.
		OutputStream output = null;
		InputStream in = null;
		URLConnection conn = null;
		URL servlet = null;
		try {

			servlet = new URL(postURL);
			conn = servlet.openConnection();
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setAllowUserInteraction(true);
			conn.setUseCaches(false);

			// Set Request Attributes
			conn.setRequestProperty("Content-Type", XML_CONTENT_TYPE);

			// The soap action is normally some URI spec related to the org. We
			// pass a dummy.
			conn.setRequestProperty("SOAPAction", "Some-URI");

			// Content-Length must count encoded bytes, not characters: "é" is one char but two
			// UTF-8 bytes.
			byte[] message = args.getBytes("UTF-8");

			// Fix Content-Length
			conn.setRequestProperty("Content-Length", "" + message.length);

			// Cookies must be set before getOutputStream, since request headers can no longer
			// change once the body is being written.
			if (cookieSet != null) {
				addCookies(conn, cookieSet);
			}

			// Set up the message
			output = conn.getOutputStream();
			output.write(message);
			output.flush();

			// Now read the response document.

			in = conn.getInputStream();

			// Cookies are read only after getInputStream, where the response headers become
			// available; an HTTP error status skips this step.
			if (cookieSet != null) {
				retieveCookies(conn, cookieSet);
			}

			return processResponse(in);
		} catch (Exception e) {
			Logger.error(CLASS_ID, "Error at calling Webservices:" + e, null);
			// For an HTTP error status getInputStream throws, so the fault body is read from the
			// error stream instead, and its parsed result is returned to the caller.
			if (conn != null && conn instanceof HttpURLConnection) {
				// trace the message from the web service.
				try {
					InputStream err = ((HttpURLConnection) conn).getErrorStream();
					Object param = null;
					if (err != null) {
						param = processResponse(err);
						err.close();
					}
					if (param != null && param instanceof SoapHelper.Parameter) {
						SoapHelper.Parameter errParam = (SoapHelper.Parameter) param;
						Logger.debug(CLASS_ID, "WS returned error " + errParam, null);
					} else {
						Logger.debug(CLASS_ID, "WS returned bad result " + param, null);
					}
					return param;
				} catch (IOException ioe) {
					Logger.error(CLASS_ID, "Error in processing error stream from WS", ioe);
				}

			}
			return null;
		} finally {
			// Each close is guarded on its own, so a stream that was never opened, or a failing
			// close, does not stop the other.
			try {
				output.close();
			} catch (Exception ex) {
			}
			try {
				in.close();
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * Creates a soap response.
	 *
	 * @param rootElementName the root element name
	 * @param args the args
	 * @param nameSpaceTag the name space tag
	 * @param nameSpaceVal the name space val
	 * @return the string
	 */
	public static String createResponse(final String rootElementName, final Object[] args, final String nameSpaceTag, final String nameSpaceVal) {
		// A root name of "getQuote" yields the root element "getQuoteResponse".
		return createCall(rootElementName + "Response", args, nameSpaceTag, nameSpaceVal);
	}

	/**
	 * Creates a SOAP request.
	 *
	 * @param rootElementName the root element name
	 * @param args - in a soap parameter object: {name[String], value[String]}
	 * @param nameSpaceTag the name space tag
	 * @param nameSpaceVal the name space val
	 * @return the string
	 */
	public static String createCall(final String rootElementName, final Object[] args, final String nameSpaceTag, final String nameSpaceVal) {
		// Builds the envelope, the root element, one child per Parameter, then the closing tags.
		// With tag "ns", value "urn:x" and root "op", the root reads <ns:op xmlns:ns="urn:x">.
		// Entries that are not Parameter are skipped, and an Object[] value repeats the element
		// once per item.
		StringBuffer sb = new StringBuffer(100);
		sb.append(ENVELOPE_HEAD);

		sb.append('<');

		if (nameSpaceTag != null) {
			sb.append(nameSpaceTag).append(':');
		}

		sb.append(rootElementName);

		if (nameSpaceTag != null && nameSpaceVal != null) {
			sb.append(" xmlns:").append(nameSpaceTag).append("=\"").append(nameSpaceVal).append('"');
		}

		sb.append(">\n");

		if (args != null && args.length > 0) {
			for (int i = 0; i < args.length; i++) {
				if (args[i] instanceof Parameter) {
					Object value = ((Parameter) args[i]).value;

					String element = ((Parameter) args[i]).name;

					if (value instanceof Object[]) {
						Object[] array = (Object[]) value;
						for (int j = 0; j < array.length; j++) {
							formValue(sb, element, array[j]);
						}
					} else {
						formValue(sb, element, value);
					}
				}
			}
		}

		sb.append("</");

		if (nameSpaceTag != null) {
			sb.append(nameSpaceTag).append(':');
		}

		sb.append(rootElementName);
		sb.append(">\n");

		sb.append(ENVELOPE_FOOT);

		return sb.toString();
	}

	/**
	 * Form value for an xml
	 *
	 * @param sb the sb
	 * @param element the element
	 * @param value the value
	 * @return the string buffer
	 */
	static StringBuffer formValue(final StringBuffer sb, final String element, final Object value) {
		// Strings are inserted verbatim, so they must already be valid XML content. Other objects
		// with public fields nest one child element per field, recursively. Objects without public
		// fields use toString(), and null gives an empty element.
		sb.append(indent).append('<').append(element).append(">\n");
		if (value != null) {
			if (value instanceof String) {
				sb.append(indent).append(indent).append((String) value).append('\n');
			} else {
				Field[] fields = value.getClass().getFields();
				if (fields.length > 0) {
					for (int i = 0; i < fields.length; i++) {
						String field = fields[i].getName();
						try {
							sb.append(indent).append(indent).append(indent);
							formValue(sb, field, fields[i].get(value));
						} catch (IllegalAccessException iae) {
							Logger.warning(CLASS_ID, "Not reachable field " + fields[i], iae);
						}
					}
				} else {
					sb.append(indent).append(indent).append(value.toString()).append('\n');
				}
			}
		}

		sb.append(indent).append("</").append(element).append(">\n");

		return sb;
	}
	
	/**
	 * Process xml response.
	 *
	 * @param in the in
	 * @return the object
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	public static Object processResponse(final InputStream in) throws IOException {
		// Parse errors are logged, not thrown. Whatever part of the tree was built before the
		// error is returned, or null if no body element was reached.
		SAXParser parser = Controller.getSaxParser(false, true);
		SoapRequestParser handler = new SoapRequestParser();
		try {
			parser.parse(in, handler);
		} catch (SAXException saxe) {
			Logger.error(CLASS_ID, "Parsing SOAP request", saxe.getException() != null ? saxe.getException() : saxe);
		} catch (Exception allex) {
			Logger.error(CLASS_ID, "Parsing SOAP request", allex);
		}
		return handler.getResult();
	}

	/**
	 * Retrieve the cookies from the header, and put them into the given map.
	 *
	 * @param conn the conn
	 * @param cookies the cookies
	 */
	public static void retieveCookies(final URLConnection conn, final Map cookies) {
		// Locks the map, since it may be shared between calls. Index 0 may be the status line with
		// a null key, so only a null key past index 0 ends the loop.
		synchronized (cookies) {
			for (int i = 0;; i++) {
				String headerKey = conn.getHeaderFieldKey(i);
				if (headerKey == null && i > 0) { // no more headers
					break;
				} else if ("Set-Cookie".equalsIgnoreCase(headerKey)) { //$NON-NLS-1$
					String rawVal = conn.getHeaderField(i);

					int pos = rawVal.indexOf(';');
					// A "secure" attribute after the first ';' marks a secure cookie, which is
					// kept only over HTTPS.
					if (pos > 0 && rawVal.toLowerCase().lastIndexOf("secure") > pos) { //$NON-NLS-1$
						// secure cookie. Process only if it is HTTPS
						if (!(conn instanceof HttpsURLConnection)) {
							continue; // avoid processing header if http connection.
						}
					}

					// Only name=value is kept: "id=abc; Path=/" is stored as "id=abc" under key
					// "id", replacing any earlier cookie of that name.
					if (pos > 0) {
						rawVal = rawVal.substring(0, pos);
					}

					pos = rawVal.indexOf('=');
					if (pos > 0) { // forget about other directives for
									// keep-alive
						// only the cookie name/value pair.
						String key = rawVal.substring(0, pos);
						cookies.put(key, rawVal);
					}
				}
			}

		}
	}

	/**
	 * Adds the cookies to the conn.
	 *
	 * @param conn the conn
	 * @param cookies the cookies
	 */
	public static void addCookies(final URLConnection conn, final Map cookies) {
		synchronized (cookies) {
			String cookieHeader = null;

			// Stored pairs are joined with "; ", e.g. "a=1; b=2", in the map's iteration order; an
			// empty map sets no header.
			for (Iterator iter = cookies.entrySet().iterator(); iter.hasNext();) {
				if (cookieHeader == null) {
					// first get the name value pair.
					cookieHeader = (String) ((Map.Entry) iter.next()).getValue();
				} else {
					String newHeader = cookieHeader + "; "; //$NON-NLS-1$
					
					// append the next value pair.
					cookieHeader = newHeader + (String) ((Map.Entry) iter.next()).getValue();
				}
			}

			if (cookieHeader != null) {
				conn.setRequestProperty("Cookie", cookieHeader); //$NON-NLS-1$
			}

		}
	}

	/**
	 * processRequest
	 *
	 * @param in the in
	 * @return The parsed Parameter if the request contains a body element;<br>
	 *         null otherwise
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	public static Parameter processRequest(final InputStream in) throws IOException {
		SAXParser parser = Controller.getSaxParser(false, true);
		SoapRequestParser handler = new SoapRequestParser();
		try {
			parser.parse(in, handler);
		} catch (SAXException saxe) {
			Logger.error(CLASS_ID, "Parsing SOAP request", saxe.getException() != null ? saxe.getException() : saxe);
		} catch (Exception allex) {
			Logger.error(CLASS_ID, "Parsing SOAP request", allex);
		}
		return handler.getResult();
	}

	/**
	 * Read stream to a string.
	 *
	 * @param in the in
	 * @param charSet the char set
	 * @return the string
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	public static String readStreamToString(final InputStream in, final String charSet) throws IOException {
		byte[] buffer = new byte[1024];
		int len;
		StringBuffer result = new StringBuffer(200);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream(1024);

		// Stops at end of stream; all bytes read are decoded together with charSet.
		while ((len = in.read(buffer)) > 0) {
			bytes.write(buffer, 0, len);
		}
		result.append(bytes.toString(charSet));

		return result.toString();
	}

	/**
	 * A SOAP Parameter is a tree value: <br>
	 *    &lt;name&gt; <br>
	 *    	&lt;child1 name&gt; 1st value &lt;/child1 name&gt; <br>
	 *    	&lt;2nd child name&gt; 2nd value <br>
	 *    		&lt;descendent name&gt;3rd value&lt;/descendent name&gt; <br>
	 *    	...<br>
	 *    &lt;/name&gt;<br>
	 *    
	 *  Its logic structure is like: <br>
	 *  Parameter { <br>
	 *  	String name; <br>
	 *  	Object value; <br>
	 *  } <br>
	 *  
	 *  If a node has only one child, its value is the child Parameter;<br>
	 *  otherwise, its value is an array of Parameters.<br>
	 */
	public static class Parameter {

		/**
		 * Value could be a String, a Parameter or a Parameter[].
		 * 
		 * @uml.property name="value"
		 */
		public Object value;

		/**
		 * Name in a soap document.
		 * 
		 * @uml.property name="name"
		 */
		public String name;

		/**
		 * Instantiates a new parameter.
		 *
		 * @param name - name
		 * @param value - value
		 */
		public Parameter(final String name, final String value) {
			this.name = name;
			this.value = value;
		}

		/**
		 * To string.
		 *
		 * @return the string
		 */
		public String toString() {
			// An array value prints as [(first)(second)], each item through its own toString.
			String str = "Parameter " + name; //$NON-NLS-1$
			str += ": "; //$NON-NLS-1$

			if (value != null) {
				if (value instanceof Object[]) {
					str += "["; //$NON-NLS-1$
					for (int i = 0; i < ((Object[]) value).length; i++) {
						str += "("; //$NON-NLS-1$
						str += ((Object[]) value)[i];
						str += ")"; //$NON-NLS-1$
					}
					str += "]"; //$NON-NLS-1$
				} else {
					str += value;
				}
			} else {
				str += "null"; //$NON-NLS-1$
			}
			return str;
		}
	}
}
