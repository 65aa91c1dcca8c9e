/*
 * Holds a SAML request or response as a map of attribute names to values, plus a query type and a
 * request/response flag, and converts it to and from XML. fromString runs a SAX parser whose
 * DocHandler writes into a fresh Assertion. The handler sets the flag from samlp:Response, sets
 * the type from the query element and adds one entry per saml:Attribute. toString builds the
 * matching envelope from the same map, type and flag. A failed parse is reported in-band as type
 * 0, with the message under the error key.
 */
package com.fendatix.systemi.server.ia;

import com.fendatix.log.Logger;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.util.XmlBuffer;

import java.io.StringReader;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.xml.sax.AttributeList;
import org.xml.sax.HandlerBase;
import org.xml.sax.InputSource;
import org.xml.sax.Parser;
import org.xml.sax.SAXException;

/** This class is an abstract representation of both Assertion and Response elements of SAML schema in HashMap.
 */
public class Assertion extends HashMap implements Constant
{
    /* assertion types */
    public static final int AUTHORIZE = 1;
    /**
     * Type 0, the default, is neither value; it marks a failed parse or request, and also a parsed
     * reply with no saml:AuthorizationQuery or saml:AuthenticationQuery element.
     */
    public static final int AUTHENTICATE = 2;
    /**
     * Map key under which fromString and the adapter store an exception message on failure; the
     * message itself may be null.
     */
    public static final String ATTR_ERROR = "error";
    /* name space */
    public static final String NS_SAML = "saml:";
    public static final String NS_SAMLP = "samlp:";
    /* tag names */
    public static final String 
        TAG_ASSERTION = "Assertion",
        TAG_SUBJECT = "Subject", 
        TAG_NAME_IDENTIFIER = "NameIdentifier", 
        TAG_ATTRIBUTE = "Attribute", 
        TAG_ATTRIBUTE_VALUE = "AttributeValue", 
        TAG_ATTRIBUTE_QUERY = "AttributeQuery",
        TAG_REQUEST = "Request",
        TAG_RESPONSE = "Response",
        TAG_AUTHENTICATION_QUERY = "AuthenticationQuery",
        TAG_AUTHORIZATION_QUERY = "AuthorizationQuery";
    
    /* attribute keys */
    public static final String 
        ATTR_MAJORVERSION = "MajorVersion",
        ATTR_MINORVERSION = "MinorVersion",
        ATTR_ASSERTION_ID = "AssertionID",
        ATTR_ISSUER = "Issuer",
        ATTR_ISSUE_INSTANT = "IssueInstant",
        ATTR_ATTRIBUTE_NAME = "AttributeName",                        
        ATTR_REQUEST_ID = "RequestID",
        ATTR_RESPONSE_ID = "ResponseID";
    /* version */
    public static final String majorVersion = "1";
    public static final String minorVersion = "0";
    /* type of assertion - AUTHORIZE | AUTHENTICATE */
    private int type;
    /* lifetime attributes */
    private Date startDate;
    private Date endDate;
    /* True: Response, False: Request */
    private boolean response;
    private static final String CLASS_ID = "Assertion";
    
    /** An assertion is a collection of arbitrary name-value pairs. */
    public void setAttribute( String name, Object value ) { put( name, value ); }
    /**
     * Returns null both for a missing name and for a name stored with a null value, such as an
     * Attribute element with no text.
     */
    public Object getAttribute( String name ) { return get( name ); }
    
    public int getType() { return type; }
    public void setType( int i ) { type = i; }

    public Date getNotBefore() { return startDate; }
    public void setNotBefore(Date start) { startDate = start; }
    public Date getNotOnOrAfter() { return endDate; }
    public void setNotOnOrAfter(Date end) { endDate = end; }
    
    public boolean isResponse() { return response; }
    public void setResponse(boolean b) { response = b; }
    
    /** This method is responsible for convert SAML xml string to an Assertion fmt. */    
    public static Assertion fromString( String xml ) {
        // A new Assertion starts with type 0 and response false; only the matching elements change
        // them.
        Assertion assertion = new Assertion();
        Throwable e = null;
        Parser xmlParser = Controller.getXmlParser(true);
        // The handler writes into this same instance, so entries parsed before a failure stay in
        // the returned map.
        xmlParser.setDocumentHandler( assertion.getDocumentHandler() );
        
        try { xmlParser.parse( new InputSource( new StringReader(xml) ) ); }
        catch (SAXException se)
        { 
            e = se;
            // Only SAX errors are logged, using the wrapped cause when there is one; other
            // exceptions go straight to the error entry.
            Logger.error( CLASS_ID, "Assertion from " + xml, (se.getException() != null) ? se.getException() : se );
        }
        catch (Exception ex) { e = ex; }
        // Failure overrides any type the partial parse already set, so callers can test for type 0
        // alone.
        if (e != null) {
            assertion.setType(0);
            assertion.setAttribute( ATTR_ERROR, e.getMessage() );
        }
        return assertion;
    }
    
    /** The supported document handler for SAX parser. */
    protected HandlerBase getDocumentHandler() {
        return new DocHandler( this );
    }
    
    /** Default SAX document handler.
     */
    protected static class DocHandler extends HandlerBase {
        /** temporary buffer */
        protected String buffer, attrName;
        /** assertion that we are parsing */
        private final Assertion assertion;
        
        protected DocHandler( Assertion assertion ) {
            this.assertion = assertion;
        }

        /** Resets the buffer. */
        public void startElement( String name, AttributeList attribs ) throws SAXException {
            // Because the buffer is cleared here, an Attribute's value is the text seen since the
            // last start tag: the AttributeValue text plus any text after its close tag.
            buffer = null;
            if ((NS_SAMLP+TAG_RESPONSE).equals( name )) assertion.response = true;
            else if ((NS_SAML+TAG_ATTRIBUTE).equals( name )) {
                attrName = attribs.getValue( ATTR_ATTRIBUTE_NAME );
            }
            else if ((NS_SAML+TAG_AUTHORIZATION_QUERY).equals( name )) assertion.type = AUTHORIZE;
            else if ((NS_SAML+TAG_AUTHENTICATION_QUERY).equals( name )) assertion.type = AUTHENTICATE;
        }
    
        /** Sets attribute. */
        public void endElement( String name ) throws SAXException {
            // Example: <saml:Attribute
            // AttributeName="token"><saml:AttributeValue>abc</saml:AttributeValue></saml:Attribute>
            // stores "abc" under "token"; an empty Attribute stores null, and a missing
            // AttributeName gives a null key.
            if ((NS_SAML+TAG_ATTRIBUTE).equals( name )) assertion.setAttribute( attrName, buffer );
        }
    
        /** Gathers the character data. */
        public void characters( char[] chars, int offset, int len ) throws SAXException {
            // SAX may deliver one text node in several chunks, so the pieces are joined rather
            // than replaced.
            if (buffer == null) buffer = new String( chars, offset, len );
            else buffer += new String( chars, offset, len );
        }
        
        /** Gathers character data. */
        public void ignorableWhitespace( char[] chars, int offset, int len ) throws SAXException
        { characters( chars, offset, len ); }
    }

    /** Default string representation. */
    public String toString() {
        XmlBuffer buffer = new XmlBuffer();
        buffer.append( "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" );
        // The root is samlp:Response or samlp:Request, carrying the version numbers and fixed
        // RequestID and ResponseID values built by nesting makeAttr calls that end in null.
        buffer.openTag( (response) ? NS_SAMLP + TAG_RESPONSE : NS_SAMLP + TAG_REQUEST, 
            XmlBuffer.makeAttr( ATTR_MAJORVERSION, majorVersion,
            XmlBuffer.makeAttr( ATTR_MINORVERSION, minorVersion,
            XmlBuffer.makeAttr( ATTR_REQUEST_ID, "123.456", 
            XmlBuffer.makeAttr( ATTR_RESPONSE_ID, "123.456.", null ))))
        );                   
        
        if (response) buffer.openTag( NS_SAML + TAG_ASSERTION, null );
        else buffer.openTag( NS_SAMLP + TAG_ATTRIBUTE_QUERY, null );

        // An empty query element records the type, and fromString reads these same two elements
        // back; type 0 writes none.
        if (type == AUTHORIZE) buffer.appendTag( NS_SAML + TAG_AUTHORIZATION_QUERY, null, null );
        else if (type == AUTHENTICATE) buffer.appendTag( NS_SAML + TAG_AUTHENTICATION_QUERY, null, null );

        // Entries come out in HashMap order, not insertion order; keys and values are cast to
        // String, so a value of any other type throws ClassCastException here.
        for( Iterator pairs = entrySet().iterator(); pairs.hasNext(); ) {
            Map.Entry pair = (Map.Entry) pairs.next();
            buffer.openTag( NS_SAML + TAG_ATTRIBUTE, XmlBuffer.makeAttr( ATTR_ATTRIBUTE_NAME, 
                (String) pair.getKey(), null ) );
            buffer.appendTag( NS_SAML + TAG_ATTRIBUTE_VALUE, null, (String) pair.getValue() );
            buffer.closeTag( NS_SAML + TAG_ATTRIBUTE );
        }
        if (response) buffer.closeTag( NS_SAML + TAG_ASSERTION );
        else buffer.closeTag( NS_SAMLP + TAG_ATTRIBUTE_QUERY );
        buffer.closeTag( (response) ? NS_SAMLP + TAG_RESPONSE : NS_SAMLP + TAG_REQUEST );    

        return buffer.toString();
    }
}
