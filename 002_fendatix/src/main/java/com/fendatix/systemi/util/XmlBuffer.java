/*
 * Builds XML text by appending a declaration, tags and raw text to one buffer, returning the
 * builder for chaining. Names, attributes and values are inserted verbatim, without escaping.
 */
package com.fendatix.systemi.util;

//
// An XML text builder. Append to it and call .toString() and you're done.
//

public final class XmlBuffer {

	StringBuffer buffer = new StringBuffer(100);

	public XmlBuffer startDoc(String encoding) {
		if (encoding == null)
			buffer.append("<?xml version=\"1.0\"?>");
		else
			buffer.append("<?xml version=\"1.0\" encoding=\"").append(encoding).append("\"?>");
		return this;
		}

	public XmlBuffer appendTag(String name, String attributes, String value) {
		buffer.append('<').append(name);
		if (attributes != null) buffer.append(' ').append(attributes);
		// A null value yields a self-closing tag such as <br/>; an empty string yields <br></br>.
		if (value != null) {
			buffer.append('>')
				  .append(value)
				  .append("</")
				  .append(name)
				  .append('>');
			}
		else {
			buffer.append("/>");
			}
		return this;
		}

	public XmlBuffer openTag(String name, StringBuffer attributes) {
		buffer.append('<').append(name);
		if (attributes != null) buffer.append(' ').append(attributes);
		buffer.append('>');
		return this;
		}

	public XmlBuffer closeTag(String name) {
		buffer.append("</").append(name).append('>');
		return this;
		}

	public XmlBuffer append(String str) {
		buffer.append(str);
		return this;
		}

	public XmlBuffer append(char chr) {
		buffer.append(chr);
		return this;
		}

	public XmlBuffer append(StringBuffer sb) {
		buffer.append(sb);
		return this;
		}

	public String toString() { return buffer.toString(); }

	public static StringBuffer makeAttr(String key, String value, StringBuffer previous) {
		StringBuffer sb = new StringBuffer(20);
		// Null or empty values add nothing. Chaining puts the new attribute first:
		// makeAttr("b","2", makeAttr("a","1",null)) gives ' b="2"  a="1"', with two spaces.
		if (value != null && value.length() > 0)
			sb.append(' ').append(key).append("=\"").append(value).append('"');
		if (previous != null)
			sb.append(' ').append(previous);
		return sb;
		}

}
