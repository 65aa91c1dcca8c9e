/*
 * Parses an XML string with SAX and records the text of elements whose names appear in the list
 * given to the constructor. read feeds the string to a validating parser with this object as the
 * handler; startElement opens a fresh text buffer, characters appends to it, and endElement stores
 * the text for a wanted name before dropping the buffer. Results are read afterwards through
 * getHMap, which keeps the last text per name, and getResultList, which keeps every match in the
 * order the elements close.
 */
package com.fendatix.systemi.client.util;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.AttributeList;
import org.xml.sax.HandlerBase;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * XmlStringParser
 * 
 * SAX Parser for parsing the xml string and collecting the text of the requested elements
 *
 */

public class XmlStringParser extends HandlerBase {    
     
    String name="";
    List elements=new ArrayList();
    HashMap hm = new HashMap();
    List resultList = new ArrayList();
    StringBuffer value=null;

     /**
      * The list is held as given; matching in endElement uses equals, so names are compared
      * exactly and case-sensitively.
      */
     public XmlStringParser(ArrayList eles){
        elements=eles;
    }

    public void read(String documentPath) throws Exception  {
   		// The argument is parsed as the XML text itself, not opened as a path.
   		StringReader stringReader = new StringReader(documentPath);
   		InputSource inputSource = new InputSource(stringReader);
		SAXParser saxParser = getParser();
		saxParser.parse(inputSource, this);
    }
     public void startDocument() throws SAXException{

    }
     public void endDocument() throws SAXException{
      
    }
     public void startElement(String tagName, AttributeList tagAttrs) throws
    SAXException{
        name = tagName;
        // A new buffer at each start tag keeps only the text after the latest start tag; e.g. with
        // wanted [id], <r><id>7</id><id>9</id></r> yields map {id=9} and list [{id=7},{id=9}].
        value = new StringBuffer();

    }
    
    
     public void characters(char[] ch, int start, int length) {
        if (value != null) {
            value.append(new String(ch,start,length));
        }
    }
    
     public void endElement(String name) {
        if(elements.contains(name))
        {

            hm.put(name, value.toString());
            HashMap hm2=new HashMap(1);
            hm2.put(name, value.toString());
            resultList.add(hm2);
        }
        // Clearing the buffer discards character data between an end tag and the next start tag.
        value = null;

        } 
     
   
    public HashMap getHMap() {
        return hm;
    }
    
     public List getResultList() {
        return resultList;
    } 

    SAXParser getParser() {
        try {
            return getParserFactory().newSAXParser();
        } catch (ParserConfigurationException ex) {
        } catch (SAXException ex) {
        }
        return null;
    }

    SAXParserFactory getParserFactory() {
        SAXParserFactory spf = null;
        try {
            spf = SAXParserFactory.newInstance();
            // With validation on, recoverable errors go to HandlerBase.error, which by default
            // ignores them; only fatal errors stop the parse.
            spf.setValidating(true);
            try {
                // do not resolve external entities from the parsed string
                spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (Exception ex) {
                // parser does not support these features
            }
        } catch (FactoryConfigurationError ex) {
        }
        return spf;
    }
}
