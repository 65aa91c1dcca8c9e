package com.fendatix.util;

import java.nio.charset.Charset;
import java.util.Base64;

/**
 * Base64 coding of texts (the login cookie).
 */
public class Codecs {

	private Codecs() {
	}

	/**
	 * Base64 of the text's bytes in the given charset; null gives null.
	 */
	public static String base64Encode(String text, String charset) {
		if (text == null)
			return null;
		return Base64.getEncoder().encodeToString(text.getBytes(Charset.forName(charset)));
	}

	/**
	 * The text whose bytes in the given charset are Base64-coded in <code>b64</code>; null gives
	 * null, a value that is no Base64 gives "".
	 */
	public static String base64Decode(String b64, String charset) {
		if (b64 == null)
			return null;
		try {
			return new String(Base64.getMimeDecoder().decode(b64), Charset.forName(charset));
		} catch (IllegalArgumentException e) {
			return "";
		}
	}
}
