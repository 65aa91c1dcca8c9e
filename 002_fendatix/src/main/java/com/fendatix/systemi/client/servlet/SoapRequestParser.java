package com.fendatix.systemi.client.servlet;

import java.util.Stack;

import org.xml.sax.AttributeList;
import org.xml.sax.HandlerBase;
import org.xml.sax.SAXException;

/**
 * SAX handler that turns the body of a SOAP envelope into a Parameter tree.
 * 
 */
class SoapRequestParser extends HandlerBase {

	/** Current result: the first element inside the SOAP body, with its children as value.
	 * 
	 * @uml.property name="result"
	 * @uml.associationEnd inverse="SoapRequestParser:com.fendatix.systemi.client.servlet.SoapHelper$Parameter"
	 */
	SoapHelper.Parameter result;

	/** For the characters().
	 * 
	 * @uml.property name="buffer"
	 * @uml.associationEnd 
	 */
	StringBuffer buffer;

	/**
	 * For calculating hierarchical levels.
	 * 
	 * @uml.property name="paramLevelHead"
	 * @uml.associationEnd inverse="val$head:com.fendatix.systemi.client.servlet.SoapHelper$Parameter"
	 */
	Stack paramLevelHead = null;

	/** Current parsing phase. */
	int mode;
	
	/** The Constant IN_ENV. */
	static final int IN_ENV = 0;
	
	/** The Constant IN_BODY. */
	static final int IN_BODY = 1;
	
	/** The Constant IN_PARAM. */
	static final int IN_PARAM = 2;

	/**
	 * Gets the result.
	 *
	 * @return Result object. It should be a Parameter.
	 * @uml.property name="result"
	 */
	SoapHelper.Parameter getResult() {
		return result;
	}

	/**
	 * Start document.
	 *
	 * @throws SAXException the sAX exception
	 */
	public void startDocument() throws SAXException {
		mode = IN_ENV;
	}

	/**
	 * End document.
	 *
	 * @throws SAXException the sAX exception
	 */
	public void endDocument() throws SAXException {
	}

	/**
	 * Start element.
	 *
	 * @param name the name
	 * @param attrs the attrs
	 * @throws SAXException the sAX exception
	 */
	public void startElement(final String name, final AttributeList attrs) throws SAXException {
		// Stays in IN_ENV until an element named exactly "SOAP-ENV:Body" opens; a body with
		// another prefix is never entered.
		String elName;
		buffer = null;
		switch (mode) {
		case IN_ENV: // have not meet body yet
			if ("SOAP-ENV:Body".equals(name)) { //$NON-NLS-1$
				mode = IN_BODY;
			}
			break;
		// The first element in the body becomes result with its prefix removed, so "m:getQuote"
		// becomes "getQuote"; names below it keep their prefix.
		case IN_BODY: // set up the header
			// remove namespace
			elName = name;
			int nsIndex;
			if ((nsIndex = elName.indexOf(':')) > 0) {
				elName = elName.substring(nsIndex + 1);
			}
			result = new SoapHelper.Parameter(elName, null);
			paramLevelHead = new Stack();
			mode = IN_PARAM;
			break;
		case IN_PARAM:
			SoapHelper.Parameter p = new SoapHelper.Parameter(name, null);
			SoapHelper.Parameter head = paramLevelHead.isEmpty() ? result : (SoapHelper.Parameter) paramLevelHead
					.peek();
			// One child is stored as a Parameter; a second turns the value into a two-element
			// array, and each later child grows the array by one copy.
			if (head.value == null) {
				head.value = p;
			} else {
				SoapHelper.Parameter[] newVal = null;
				if (head.value instanceof SoapHelper.Parameter[]) {
					newVal = new SoapHelper.Parameter[((SoapHelper.Parameter[]) head.value).length + 1];
					System.arraycopy((SoapHelper.Parameter[]) head.value, 0, newVal, 0,
							((SoapHelper.Parameter[]) head.value).length);
				} else {
					newVal = new SoapHelper.Parameter[2];
					newVal[0] = (SoapHelper.Parameter) head.value;
				}

				newVal[newVal.length - 1] = p;
				head.value = newVal;
			}
			paramLevelHead.push(p);
			break;
		default:
			break;
		}
	}

	/**
	 * End element.
	 *
	 * @param name the name
	 * @throws SAXException the sAX exception
	 */
	public void endElement(final String name) throws SAXException {
		SoapHelper.Parameter v;
		switch (mode) {
		case IN_BODY: // end of body
			mode = IN_ENV;
			break;
		case IN_PARAM: // end of param level
			// An empty stack means the root element closed; a further element in the body would
			// start a new result.
			if (paramLevelHead.isEmpty()) {
				v = result;
				mode = IN_BODY;
			} else {
				v = (SoapHelper.Parameter) paramLevelHead.pop();
			}
			// Text becomes the value only for elements without children. The buffer is cleared at
			// every end tag, so text before a child's end tag is dropped.
			if (v.value == null && buffer != null) {
				v.value = buffer.toString();
			}
			break;
		default:
			break;
		}

		buffer = null;
	}

	/**
	 * characters:
	 * String data.
	 *
	 * @param ch the ch
	 * @param start the start
	 * @param length the length
	 * @throws SAXException the sAX exception
	 */
	public void characters(final char[] ch, final int start, final int length) throws SAXException {
		// SAX may split one text run into several calls, so they are concatenated.
		if (buffer == null) {
			buffer = new StringBuffer(new String(ch, start, length));
		} else {
			buffer.append(ch, start, length);
		}
	}

	/**
	 * Ignorable whitespace.
	 *
	 * @param ch the ch
	 * @param start the start
	 * @param length the length
	 * @throws SAXException the sAX exception
	 */
	public void ignorableWhitespace(final char ch[], final int start, final int length) throws SAXException {
	}
}
