package com.fendatix.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * URL form encoding and HTML/JavaScript escaping of the values the servants and the
 * server put into pages, XML documents, mails and URLs.
 */
public class HttpUtils {

	private static final String CHARSET = "UTF-8";

	public HttpUtils() {
	}

	/**
	 * Form-encodes raw bytes (such as a value already in UTF-8) for a URL query string.
	 */
	public static String urlEncode(byte[] b) {
		StringBuffer sb = new StringBuffer(b.length * 3);
		for (int i = 0; i < b.length; i++) {
			char c = (char) (b[i] & 0xff);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || ".-*_".indexOf(c) >= 0)
				sb.append(c);
			else if (c == ' ')
				sb.append('+');
			else
				sb.append('%').append(Character.toUpperCase(Character.forDigit(c >> 4, 16)))
						.append(Character.toUpperCase(Character.forDigit(c & 0xf, 16)));
		}
		return sb.toString();
	}

	/**
	 * Form-encodes a value for a URL query string; null gives "".
	 */
	public static String urlEncode(String s) {
		if (s == null)
			return "";
		try {
			return URLEncoder.encode(s, CHARSET);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Decodes a form-encoded value; null stays null. A malformed escape is kept as it stands.
	 */
	public static String urlDecode(String s) {
		if (s == null)
			return null;
		try {
			return URLDecoder.decode(s, CHARSET);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	/**
	 * Escapes the markup characters &amp; &lt; &gt; &quot; and ' ; null gives "".
	 */
	public static String htmlEncode(String s) {
		return htmlEncode(s, false, false);
	}

	/**
	 * @param spaces true to keep runs of blanks and tabs visible with &amp;nbsp;
	 *        (HTML only; false for XML)
	 */
	public static String htmlEncode(String s, boolean spaces) {
		return htmlEncode(s, spaces, false);
	}

	/**
	 * @param spaces true to keep runs of blanks and tabs visible with &amp;nbsp;
	 *        (HTML only; false for XML)
	 * @param lineBreaks true to turn line ends into &lt;br&gt;
	 */
	public static String htmlEncode(String s, boolean spaces, boolean lineBreaks) {
		if (s == null)
			return "";
		StringBuffer buf = new StringBuffer(s.length() + 16);
		int len = s.length();
		for (int i = 0; i < len; i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&':
				buf.append("&amp;");
				break;
			case '<':
				buf.append("&lt;");
				break;
			case '>':
				buf.append("&gt;");
				break;
			case '"':
				buf.append("&quot;");
				break;
			case '\'':
				buf.append("&#39;");
				break;
			case ' ':
				// a single blank between words stays a blank so that the text can wrap
				if (spaces && ((i + 1 < len && s.charAt(i + 1) == ' ') || i == 0 || s.charAt(i - 1) == ' '))
					buf.append("&nbsp;");
				else
					buf.append(c);
				break;
			case '\t':
				if (spaces)
					buf.append("&nbsp;&nbsp;&nbsp;&nbsp;");
				else
					buf.append(c);
				break;
			case '\r':
				if (lineBreaks) {
					if (i + 1 < len && s.charAt(i + 1) == '\n')
						i++;
					buf.append("<br>");
				} else
					buf.append(c);
				break;
			case '\n':
				if (lineBreaks)
					buf.append("<br>");
				else
					buf.append(c);
				break;
			default:
				buf.append(c);
			}
		}
		return buf.toString();
	}

	/**
	 * Turns character references (&amp;amp; &amp;lt; &amp;gt; &amp;quot; &amp;apos; &amp;nbsp;
	 * &amp;#n; &amp;#xh;) back into characters; null stays null, unknown references stay as they are.
	 */
	public static String htmlDecode(String s) {
		if (s == null || s.indexOf('&') < 0)
			return s;
		StringBuffer buf = new StringBuffer(s.length());
		int len = s.length();
		int i = 0;
		while (i < len) {
			char c = s.charAt(i);
			int semi;
			if (c != '&' || (semi = s.indexOf(';', i + 1)) < 0 || semi - i > 10) {
				buf.append(c);
				i++;
				continue;
			}
			String ent = s.substring(i + 1, semi);
			String rep = null;
			if (ent.equals("amp"))
				rep = "&";
			else if (ent.equals("lt"))
				rep = "<";
			else if (ent.equals("gt"))
				rep = ">";
			else if (ent.equals("quot"))
				rep = "\"";
			else if (ent.equals("apos"))
				rep = "'";
			else if (ent.equals("nbsp"))
				rep = " ";
			else if (ent.length() > 1 && ent.charAt(0) == '#') {
				try {
					int code = (ent.charAt(1) == 'x' || ent.charAt(1) == 'X')
						? Integer.parseInt(ent.substring(2), 16)
						: Integer.parseInt(ent.substring(1));
					rep = new String(Character.toChars(code));
				} catch (IllegalArgumentException e) {
					rep = null;
				}
			}
			if (rep == null) {
				buf.append(c);
				i++;
			} else {
				buf.append(rep);
				i = semi + 1;
			}
		}
		return buf.toString();
	}

	/**
	 * Escapes a value to be placed between the quotes of a JavaScript (or Java) string
	 * literal; null gives "".
	 */
	public static String toJavaString(String s) {
		if (s == null)
			return "";
		StringBuffer buf = new StringBuffer(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '\\':
				buf.append("\\\\");
				break;
			case '"':
				buf.append("\\\"");
				break;
			case '\'':
				buf.append("\\'");
				break;
			case '\n':
				buf.append("\\n");
				break;
			case '\r':
				buf.append("\\r");
				break;
			case '\t':
				buf.append("\\t");
				break;
			case '/':
				// keeps "</script>" inside a literal from closing the script block
				if (i > 0 && s.charAt(i - 1) == '<')
					buf.append("\\/");
				else
					buf.append(c);
				break;
			default:
				if (c < ' ')
					buf.append("\\u").append(String.format("%04x", (int) c));
				else
					buf.append(c);
			}
		}
		return buf.toString();
	}
}
