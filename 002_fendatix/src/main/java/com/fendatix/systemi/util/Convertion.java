/*
 * Hashes strings with MD5 and converts digests to and from lowercase hexadecimal text, so a stored
 * hex hash can be checked against a plain value. encrypt and compare use ISO-8859-1 bytes when no
 * charset is given. compare decodes the stored hex through parseHexString and checks it against a
 * fresh digest. The nested HexFormat does the conversion in both directions and is shared through
 * one static instance.
 */
package com.fendatix.systemi.util;

import com.fendatix.log.Logger;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;

public final class Convertion {

	final static String CLASSID = "Convertion";
	final static String MD5 = "MD5";
	final static String ENCRPTALG = MD5;

	public static byte[] encrypt(String value){
		return encrypt(value, null);
	}

	/**
	 * Returns the 16-byte MD5 digest; on a missing algorithm or an unsupported charset the error
	 * is logged and an empty array is returned instead.
	 */
	public static byte[] encrypt(String value, String charset){
		byte[] encodedData = new byte[0];
		MessageDigest md;
		try {
			md = MessageDigest.getInstance(ENCRPTALG);
			if(charset == null)
				md.update(value.getBytes("iso-8859-1"));
			else
				md.update(value.getBytes(charset));
			encodedData = md.digest();
		} catch (NoSuchAlgorithmException e) {
			Logger.error(CLASSID,
					"Encryption algorithm "+ENCRPTALG+"'s not been found.",
					null);
		} catch (UnsupportedEncodingException e) {
			Logger.error(CLASSID,
					"Encoding "+charset+" is not supported.",
					null);
		}
		return encodedData;
	}

	public static boolean compare(String value, String hashValue){
		return compare(value, hashValue, null);
	}

	public static boolean compare(String value, String hashValue, String charset){
		MessageDigest md;
		boolean result = false;
		try {
			md = MessageDigest.getInstance(ENCRPTALG);
			if(charset == null)
				md.update(value.getBytes("iso-8859-1"));
			else
				md.update(value.getBytes(charset));
			byte[] encodedData = md.digest();
			byte[] decodedData = parseHexString(hashValue);
			// MessageDigest.isEqual gives false when the lengths differ, so a truncated or
			// malformed hex string yields false rather than an exception.
			result = MessageDigest.isEqual(encodedData, decodedData);
		} catch (NoSuchAlgorithmException e) {
			Logger.error(CLASSID, "Encryption algorithm "+ENCRPTALG+"'s not been found for compare.", null);
		} catch (UnsupportedEncodingException e) {
			Logger.error(CLASSID,
					"Encoding "+charset+" is not supported for compare.",
					null);
		}
		return result;
	}

	static public final HexFormat hexformat = new HexFormat();

	static class HexFormat extends Format {
		static final String[] HEX_CHARS = { "0", "1", "2", "3", 
											"4", "5", "6", "7",
											"8", "9", "a", "b", 
											"c", "d", "e", "f" };

		public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos) {
			StringBuffer sb = toAppendTo;
			if (sb == null)
				sb = new StringBuffer();
				
			byte[] splitter = (byte[]) obj;
	
			// Masking after the shift undoes sign extension: byte 0xFF shifts to -1, and -1 & 0x0f
			// is 15, which gives "ff".
			for (int i = 0; i<splitter.length; i++)
				sb.append(HEX_CHARS[(splitter[i] >> 4) & 0x0f] 
				          + 
				          HEX_CHARS[splitter[i] & 0x0f]);
			return sb;
		}
	
		public Object parseObject(String str, ParsePosition pos) {
			byte [] bytes = new byte[str.length()/2];
			for (int i = 0 ; i < str.length()/2; i++) {
				// Each byte comes from two characters, and digits above '9' are read as lowercase
				// letters, so "3f" gives 3 << 4 = 0x30 plus 15, which is 0x3f. A trailing odd
				// character is ignored.
				int value = str.charAt(i*2) - '0';
				if (value > 9)
					value = str.charAt(i*2) -'a' + 10;
				bytes[i] = (byte) (value << 4);

				value = str.charAt(i*2 + 1) - '0';
				if (value > 9)
					value = str.charAt(i*2 + 1) -'a' + 10;
				bytes[i] += (byte) value;

			}
			return bytes;
		}
	}

	static public final String format(byte [] hash) {
		return hexformat.format(hash, null, null).toString();
	}

	static public final byte [] parseHexString(String hash) {
		return (byte[]) hexformat.parseObject(hash, null);	
	}

	public static String format(String string) {
		return Convertion.format(encrypt(string));
	}
}
