/*
 * Parses small XML fragments with a SAX parser obtained from Controller. One routine collects
 * name/value pairs from attribute elements into a map, and the other returns the text inside a
 * field element. Each call builds a fresh handler that writes into a container owned by the
 * caller, and parse errors are logged rather than thrown.
 */
package com.fendatix.systemi.server.common;

import com.fendatix.log.Logger;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.SAXParser;

import org.xml.sax.AttributeList;
import org.xml.sax.HandlerBase;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Helps parsing XML fields.
 */
public class XmlHelper
{
  /** 
   * creates a Map with extended attributes parsed out of the passed in XML.
   */
  public static Map parseExtensionAttributes( String xmlstr )
  {
		// Any input under 10 characters is treated as absent and yields null rather than an empty
		// map.
		if ( xmlstr == null || xmlstr.length() < 10)
		{
			return null;
		}
        SAXParser saxparser = Controller.getSaxParser( false, true );
		Map result = new HashMap();
    try 
    {
      saxparser.parse( new InputSource( new StringReader( xmlstr ) ),
        new ExtAttrHandler( result ) );
    }
    catch ( SAXException ex ) 
    {
      // For a wrapped exception the inner cause is logged; in every failure case the map is still
      // returned, holding whatever pairs were read before the error.
      Logger.error( CLASS_ID, "Error in parsing ext attrs " + ex.getMessage() + ".\nReceived XML document:\n" + xmlstr,
                    ( ex.getException() == null )? ex : ex.getException() );
    }
    catch ( IOException ex ) {}
    catch ( Exception ex ) 
    {
      Logger.error( CLASS_ID, "Error in parsing ext attrs.", ex );
    }
		return result;
  }

  protected static class ExtAttrHandler extends HandlerBase
  {
    Map extAttrs;
    boolean inExt;

    ExtAttrHandler( Map extattrs )
    {
      extAttrs = extattrs;
    }

    public void startElement( final String tag, final AttributeList atts ) 
      throws SAXException
    {
			if ( tag.equals( "extension" ) )
			{
				inExt = true;
			}
			else if ( tag.equals( "attribute" ) )
			{
        String attrname = atts.getValue( "name" );
        String attrval = atts.getValue( "value" );
				// Pairs with a missing or empty name, or a missing value, are skipped; a repeated
				// name keeps the last value.
				if ( attrname != null && attrname.length() > 0 && attrval != null )
				{
					extAttrs.put( attrname , attrval );
				}
			}
    }
    
    public void endElement( final String tag ) 
      throws SAXException
    {
			if ( tag.equals( "extension" ) )
			{
				inExt = false;
			}
    }
  }
  
  /**
   * get the text of the field element out of the passed in xml.
   * @param xmlstr the xml to parse.
   * @return the text of the field element, or null
   */
  public static String parseFieldName( final String xmlstr )
  {
		if ( xmlstr == null || xmlstr.length() < 10)
		{
			return null;
		}
        SAXParser saxparser = Controller.getSaxParser( false, true );
    // A one-element array lets the handler pass its result back; it stays null if no field element
    // closes.
    String[] result = {null};
    try 
    {
      saxparser.parse( new InputSource( new StringReader( xmlstr ) ),
      new FieldHandler( result ) );
    }
    catch ( SAXException ex ) 
    {
      Logger.error( CLASS_ID, "Error in parsing field name " + ex.getMessage() + ".\nReceived XML document:\n" + xmlstr,
                    ( ex.getException() == null )? ex : ex.getException() );
    }
    catch ( IOException ex ) {}
    catch ( Exception ex ) 
    {
      Logger.error( CLASS_ID, "Error in parsing field name.", ex );
    }
		return result[0];
  }

	static String FIELD_TAG = "field";
  protected static class FieldHandler extends HandlerBase
  {
    StringBuffer sb = null;
    String [] result;

    FieldHandler( String[] result )
    {
      this.result = result;
    }

    public void startElement( final String tag, final AttributeList atts ) 
      throws SAXException
    {
        if ( tag.equals( FIELD_TAG ) )
        {
          // Each field start begins a new buffer, so when there are several field elements the
          // last one closed wins.
          sb = new StringBuffer( );
        }
    }
    
    public void endElement( final String tag ) 
      throws SAXException
    {
			if ( tag.equals( FIELD_TAG ) && sb != null)
			{
				// The result holds the text up to this end tag, including the text of any elements
				// nested inside the field.
				result[0] = sb.toString( );
			}
    }
    public void characters( final char[] charbuf, final int offset, final int length )
      throws SAXException
    {
			if ( sb != null ) sb.append( new String( charbuf, offset, length ) );
    }
  }
  
	private static final String CLASS_ID = "XmlHelper";
}
