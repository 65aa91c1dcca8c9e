package com.fendatix.systemi.client.servlet.docviewer.acrobat;

import com.fendatix.systemi.constant.AnnotConstants;

import java.util.ArrayList;
import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that turns each Annot element into a map. Annot attributes become keys, and each
 * child attr adds its text under the key given by its attribute value.
 */
public class AnnotXMLParser extends DefaultHandler implements AnnotConstants{

	public ArrayList annotList = new ArrayList();
	boolean inProcess = false;
	public HashMap annotMap = new HashMap();
	String currentElement = "";
	StringBuffer currentValue = new StringBuffer();

	/**
	 * The caller's list receives the parsed maps directly.
	 */
	public AnnotXMLParser (ArrayList roots)
	{
		super();
		this.annotList = roots;
	}

	public void startElement(String uri, String localName, String qName, Attributes attrs) throws SAXException {
		inProcess = true;
		if (qName.equals("Annot") || qName.equals("attr")) {
			for (int i = 0; i < attrs.getLength(); i++){
				if(qName.equals("attr")){
					// With several attributes on one attr, only the last value is kept as the key.
					currentElement =  attrs.getValue(i);					
				}else{
					annotMap.put(attrs.getQName(i),attrs.getValue(i));	
				}
			}		
		}
	}
	
	/**
	 * Stores the collected value of an attr element and adds each finished Annot to the list
	 * @param uri is the namespace uri.
	 * @param localName is the local name.
	 * @param qName is the qualified element name.
	 */
	public void endElement(String uri, String localName, String qName) throws SAXException {
		
		
	 	 if(qName.equals("attr")){
			 
			 // Text that is exactly "null" is stored as empty. Any other text
			 // is kept.
			 if(currentValue.toString().trim().equals("null")){
				 
				 currentValue.setLength(0);
			 }

	 		 annotMap.put(currentElement, currentValue.toString().trim());
	 		 currentValue.setLength(0);
	 	 }
		 if(qName.equals("Annot")){
			 
			 // Cloned before clear, so the stored entry keeps its values.
			 annotList.add(annotMap.clone());
			 annotMap.clear();
		 }
			 
		 // Text outside a start/end pair is ignored because of this flag.
		 inProcess = false;
	 }
	 
	 public void characters(char[] ch, int start, int length) throws SAXException {
	 	 if (inProcess){
			 currentValue.append(new String(ch, start, length));
		 }
	 }
}
