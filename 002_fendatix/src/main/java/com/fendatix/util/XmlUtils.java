package com.fendatix.util;

/**
 * XML helpers.
 */
public class XmlUtils {

	private XmlUtils() {
	}

	/**
	 * Puts a text into a CDATA section; a "]]>" in the text is split over two sections. null
	 * gives an empty section.
	 */
	public static String wrapInCDATA(String s) {
		if (s == null)
			s = "";
		return "<![CDATA[" + s.replace("]]>", "]]]]><![CDATA[>") + "]]>";
	}
}
