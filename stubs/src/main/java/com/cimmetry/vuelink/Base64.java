/*
 * Stand-in for Cimmetry VueLink's Base64 helper (com.cimmetry.vuelink.Base64): hands on to the
 * JDK's MIME decoder, which accepts line breaks in the text. Not the vendor's code.
 */
package com.cimmetry.vuelink;

public class Base64 {
	public static byte[] decode(String s) {
		return java.util.Base64.getMimeDecoder().decode(s);
	}
}
