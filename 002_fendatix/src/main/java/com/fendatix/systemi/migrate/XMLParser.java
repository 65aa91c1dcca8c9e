/*
 * Turns a SAX1 event stream into Builder calls. Text inside a field element is decoded and
 * collected into a map under that element's name attribute. When a metric, schedule, parameter,
 * column or srcmetriccolumn element closes, the map goes to the matching Builder method and a new
 * map is started. Element names are compared case-insensitively, and text outside any field
 * element is dropped.
 */
package com.fendatix.systemi.migrate;

import java.util.Hashtable;
import java.util.Map;
import java.util.Stack;

import org.xml.sax.AttributeList;
import org.xml.sax.DocumentHandler;
import org.xml.sax.HandlerBase;
import org.xml.sax.Locator;

class XMLParser extends HandlerBase implements DocumentHandler {
	Builder builder;
	Stack tags = new Stack();
	Map fields = new Hashtable();
	String fieldName;
	
	public XMLParser(Builder builder) {
		this.builder = builder;
	}

	/**
	 * A parser may deliver one text run in several chunks, so each chunk is appended to the value
	 * already collected for the current field.
	 */
	public void characters(char ch[], int start, int len) {
		String value = new String(ch, start, len);
		value = SelfPersister.xmlDecode(value);
		if (null == value ) return;
		if (null!=fieldName) {
			String oldValue = (String)fields.get(fieldName);
			if (oldValue!=null) value = oldValue+value;
			fields.put(fieldName, value);
		}
	}
	
	public void endDocument() {
	}
	
	public void endElement(String name) {
		tags.pop();
		if (name.equalsIgnoreCase("metric")) {
			builder.metric(fields);
			resetFields();
		} 
		else if (name.equalsIgnoreCase("schedule")) {
			builder.schedule(fields);
			resetFields();
		} else if (name.equalsIgnoreCase("field")) {
			fieldName = null;
		} 
		else if (name.equalsIgnoreCase("parameter")) {
			builder.parameter(fields);
			resetFields();
		} 
		else if (name.equalsIgnoreCase("column")) {
			builder.column(fields);
			resetFields();
		} 
		else if (name.equalsIgnoreCase("srcmetriccolumn")) {
			builder.srcmetriccolumn(fields);
			resetFields();
		} 
	}
	
	public void ignorableWhitespace(char ch[], int start, int length) {
	}

	public void processingInstruction(String target, String data) {
	}

	/**
	 * Creates a new map rather than clearing the old one, so a map already passed to the builder
	 * is not emptied afterwards.
	 */
	void resetFields() {
		fields = new Hashtable();
	}
	
	public void setDocumentLocator(Locator locator) {
	}
	
	public void startDocument() {
	}
	
	/**
	 * Only field elements set the target name; until the matching end tag clears it, all character
	 * data is stored under that name.
	 */
	public void startElement(String name, AttributeList atts) {
		tags.push(name);
		if (name.equalsIgnoreCase("field")) {
			fieldName = atts.getValue("name");
		}
	}
}
