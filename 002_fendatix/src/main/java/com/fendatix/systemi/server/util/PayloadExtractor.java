package com.fendatix.systemi.server.util;

import com.fendatix.systemi.server.common.Controller;
import com.fendatix.util.HttpUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;

import org.xml.sax.AttributeList;
import org.xml.sax.HandlerBase;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * PayloadExtractor is used to extract and compose a payload for an infolet
 * result. The class copies the ROWDATA elements and the text of the xml
 * input to the output.
 *  
 */
public class PayloadExtractor {
	/**
	 * Extract payload
	 */
	public static void extractInfoletResult(InputStream i, OutputStream o,
			String en) throws SAXException {
		// IOException is wrapped, so callers only have to handle SAXException.
		try {
			Controller.getSaxParser(true).parse(i,
					new RowdataExtractorHandler(o, en));
		} catch (java.io.IOException ie) {
			throw new SAXException("IO exception happened at extracting payload.", ie);
		}
	}

	/**
	 * Extract payload
	 */
	public static void extractInfoletResult(Reader r, OutputStream o,
			String en) throws SAXException {
		try {
			Controller.getSaxParser(true).parse(new InputSource(r),
					new RowdataExtractorHandler(o, en));
		} catch (java.io.IOException ie) {
			throw new SAXException("IO exception happened at extracting payload.", ie);
		}
	}

	/**
	 * Handler used by the SAX parser in the extractInfoletResult method.
	 */
	static class RowdataExtractorHandler extends HandlerBase {

		OutputStream output;
		String encoding;

		RowdataExtractorHandler(OutputStream output, String encoding) {
			this.output = output;
			this.encoding = encoding;
			// A null encoding falls back to ISO-8859-1, and every write below uses it.
			if (this.encoding == null) {
				this.encoding = "iso-8859-1";
			}
		}

		public void startElement(String name, AttributeList attributes)
				throws SAXException {
			try {

				// Only ROWDATA tags are copied. Tags of all other elements are dropped, though
				// their text still passes through characters().
				if ("ROWDATA".equals(name)) {
					output.write("<ROWDATA".getBytes(encoding));
					if (attributes != null) {
						for (int i = 0; i < attributes.getLength(); i++) {
							output
									.write((" " + attributes.getName(i)).getBytes(encoding));
							output.write(("=\"" + HttpUtils.htmlEncode(attributes.getValue(i)) + '"').
									getBytes(encoding));
						}
					}
					output.write(">".getBytes(encoding));
				}

			} catch (java.io.IOException ie) {
				throw new SAXException("Problem in writing payload.", ie);
			}
		}

		/**
		 * Emits the closing tag that matches the one written in startElement.
		 */
		public void endElement(String name) throws SAXException {
			try {
				if ("ROWDATA".equals(name))
					output.write("</ROWDATA>".getBytes(encoding));
			} catch (java.io.IOException ie) {
				throw new SAXException("Problem in writing payload.", ie);
			}
		}

		public void characters(char ch[], int start, int length)
				throws SAXException {
			try {
				// Copies text from every element, inside ROWDATA or not, escaped for XML and
				// encoded with the handler's encoding.
				output.write(HttpUtils.htmlEncode(new String(ch, start, length)).getBytes(encoding));
			} catch (java.io.IOException ie) {
				throw new SAXException("Problem in writing payload.", ie);
			}
		}

		public void ignorableWhitespace(char ch[], int start, int length)
				throws SAXException {
			// Whitespace is copied as ordinary text, so the output keeps the input's layout.
			characters(ch, start, length);
		}
	}

	/**
	 * Handler placeholder.
	 */
	static class ResultExtractorHandler extends HandlerBase {

		OutputStream output;

		ResultExtractorHandler(OutputStream output) {
			this.output = output;
		}
	}
}
