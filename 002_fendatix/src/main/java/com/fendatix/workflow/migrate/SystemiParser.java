package com.fendatix.workflow.migrate;

import com.fendatix.log.Logger;

import java.io.File;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * This Class will parse the Systemi XML files
 *
 */
public abstract class SystemiParser
    implements ErrorHandler{

      /*Variables*/
     protected DocumentBuilder db = null;
     /**
      * Controls error(): recoverable parse errors are printed only when this is 1. It starts at 0.
      */
     int flag = 0;

     /** Namespaces feature id (http://xml.org/sax/features/namespaces). */
     protected static final String NAMESPACES_FEATURE_ID =
         "http://xml.org/sax/features/namespaces";

     /** Validation feature id (http://xml.org/sax/features/validation). */
     protected static final String VALIDATION_FEATURE_ID =
         "http://xml.org/sax/features/validation";

     /** Schema validation feature id (http://apache.org/xml/features/validation/schema). */
     protected static final String SCHEMA_VALIDATION_FEATURE_ID =
         "http://apache.org/xml/features/validation/schema";

     /** Schema full checking feature id
      *  (http://apache.org/xml/features/validation/schema-full-checking). */
     protected static final String SCHEMA_FULL_CHECKING_FEATURE_ID =
         "http://apache.org/xml/features/validation/schema-full-checking";

     /** Dynamic validation feature id
      *  (http://apache.org/xml/features/validation/dynamic). */
     protected static final String DYNAMIC_VALIDATION_FEATURE_ID =
         "http://apache.org/xml/features/validation/dynamic";

     /** Default repetition (1). */
     protected static final int DEFAULT_REPETITION = 1;

     /** Default namespaces support (true). */
     protected static final boolean DEFAULT_NAMESPACES = true;

     /** Default validation support (true). */
     protected static final boolean DEFAULT_VALIDATION = true;

     /** Default Schema validation support (true). */
     protected static final boolean DEFAULT_SCHEMA_VALIDATION = true;

     /** Default Schema full checking support (true). */
     protected static final boolean DEFAULT_SCHEMA_FULL_CHECKING = true;

     /** Default dynamic validation support (false). */
     protected static final boolean DEFAULT_DYNAMIC_VALIDATION = false;

     /** Property for the Class ID **/
   private static final String  CLASS_ID = "SystemiParser";
    
    
    public SystemiParser() {
        DocumentBuilderFactory factory = 
                             DocumentBuilderFactory.newInstance();
                           factory.setValidating(false);
                           factory.setNamespaceAware(true); 
                          factory.setValidating(true);
        try
        {
            // If creation fails, db stays null and both parse methods return null without reading
            // the file. db only acts as this gate, because each parse method builds its own
            // parser.
            db = factory.newDocumentBuilder();
        }
        catch( ParserConfigurationException pce )
        {
            pce.printStackTrace();
        }

        
    }
    
    
    /** Removes whitespace-only text nodes below the given element. */
    protected void modifyElement(Element element) {
                // The next sibling is read before any removal. After removeChild, the removed
                // node's getNextSibling is null, which would end the loop early.
                Node child = element.getFirstChild();
                while (child != null) {
                    Node next = child.getNextSibling();
                    if (child.getNodeType() == Node.TEXT_NODE) {
                        String value = child.getNodeValue();
                        // Only whitespace-only text is removed, for example "\n    ". Text with
                        // any other character, such as " 5 ", is kept untrimmed.
                        if (value.trim().length() == 0
                        ) {
                            element.removeChild(child);
                        }
                    } else if (child.getNodeType() == Node.ELEMENT_NODE) {
                        // Recursion depth equals the element nesting depth.
                        modifyElement((Element) child);
                    }
                    
                        child = next;
                    
                }
            }


            /**
             * This method used to parse the R2-Systemi xml format into a java
             * <code>Document</code> object, with whitespace-only text removed.
             * @param  path    Name of the Systemi xml file.
             * @return             The parsed document, or null.
             */
            public Document parseSysmtemiXML(String path) {
                
                    // Returns null when db is missing or when parsing fails for any reason.
                    Document doc = null;
                    if (db != null) {
                        try{
                        
                        DocumentBuilderFactory factory = 
                             DocumentBuilderFactory.newInstance();
                           factory.setValidating(false);
                            // JAXP applies this only when validating against a DTD, which is off
                            // here. modifyElement does the actual whitespace stripping.
                            factory.setIgnoringElementContentWhitespace(true);
                            factory.setCoalescing(true); // Convert CDATA to Text nodes 
                            factory.setIgnoringComments(true);
                            factory.setNamespaceAware(false); 
                            // Do not resolve external entities or DTDs
                            factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                            factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                            factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                           
                           DocumentBuilder builder = factory.newDocumentBuilder();
                            doc = builder.parse(new File(path)); 
                           
                           // Must run after parsing. It removes indentation text, so an element's
                           // first child is its content or a child element rather than layout
                           // whitespace.
                           modifyElement(doc.getDocumentElement());
                        }
                        catch(SAXParseException spe )
                        {
                        // Parser errors are ignored
                            
                        }
                        catch( Exception e )
                        {
                            // Use the contained exception, if any
                            Exception x = e;
                            // For a SAXException, the wrapped cause is printed when there is one.
                            // Otherwise the exception itself is printed.
                            if( e instanceof SAXException )
                            {
                                x = ((SAXException)e).getException();
                            }
                            if( x != null )
                            {
                                x.printStackTrace( System.err );
                            }
                            else
                            {
                                e.printStackTrace( System.err );
                            }
                        }
                    }   return doc;
    }
    
            /**
             * This method used to parse the R2-Systemi xml format into a java
             * <code>Document</code> object, keeping comments and whitespace text.
             * @param  path    Name of the Systemi xml file.
             * @return             The parsed document, or null.
             */
            public Document parseSysmtemiXMLForSave(String path) {
                
                    // Unlike parseSysmtemiXML, this keeps comments and whitespace text because
                    // modifyElement is not applied. Invalid files are also logged through Logger
                    // with their path.
                    Document doc = null;
                    if (db != null) {
                        try{
                        
                        DocumentBuilderFactory factory = 
                             DocumentBuilderFactory.newInstance();
                           factory.setValidating(false);
                            factory.setIgnoringElementContentWhitespace(true);
                            factory.setCoalescing(true); // Convert CDATA to Text nodes 
                            factory.setNamespaceAware(false); 
                            // Do not resolve external entities or DTDs
                            factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                            factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                            factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                            DocumentBuilder builder = factory.newDocumentBuilder();
                            doc = builder.parse(new File(path)); 
                        }
                        catch(SAXParseException spe )
                        {
                        // Error generated by the parser
                           Logger.error(CLASS_ID,"File is invalid...File Name..."+path,null);
                            
                        }
                        catch( Exception e )
                        {
                            Logger.error(CLASS_ID,"File is invalid...File Name..."+path,null);
                            // Use the contained exception, if any
                            Exception x = e;
                            if( e instanceof SAXException )
                            {
                                x = ((SAXException)e).getException();
                            }
                            if( x != null )
                            {
                                x.printStackTrace( System.err );
                            }
                            else
                            {
                                e.printStackTrace( System.err );
                            }
                        }
                    }   
                    return doc;
    }
    
    /** Warning. */
    public void warning(SAXParseException ex) throws SAXException {
        // These handlers only take effect on a builder given this object through setErrorHandler.
        // createSystemiXML is the only method that does so.
        printError("Warning", ex);
    }

    /** Error. */
    public void error(SAXParseException ex) throws SAXException {
        if(flag ==1)
        printError("Error", ex);
    }

    /** Fatal error. */
    public void fatalError(SAXParseException ex) throws SAXException {
        printError("Fatal Error", ex);
        // Rethrowing makes the parser stop at the first fatal error, while warnings and errors let
        // parsing continue.
        throw ex;
    }
    public Document createSystemiXML(){
        Document doc=null;
        try{
            DocumentBuilderFactory factory =       
            DocumentBuilderFactory.newInstance();
            // This local db hides the field of the same name. The new empty document does not
            // depend on the constructor's builder.
            DocumentBuilder db = factory.newDocumentBuilder();  
            db.setErrorHandler(this);
            doc = db.newDocument(); 
        }catch(Exception e){
            
        }
        
        // Returns null when builder creation fails, because the exception is swallowed.
        return doc;
    }
    /**
     * Prints the error message.
     *
     * @param type The type of error.
     * @param ex The exception.
     */
    protected void printError(String type, SAXParseException ex) {

        System.err.print("[");
        System.err.print(type);
        System.err.print("] ");

        String systemId = ex.getSystemId();
        if (systemId != null) {
            // Keeps only the text after the last '/'. For example, "file:/D:/x/a.xml" with an
            // error at 12:5 prints as "[Error] a.xml:12:5: message".
            int index = systemId.lastIndexOf('/');
            if (index != -1) {
                systemId = systemId.substring(index + 1);
            }
            System.err.print(systemId);
        }

        System.err.print(':');
        System.err.print(ex.getLineNumber());
        System.err.print(':');
        System.err.print(ex.getColumnNumber());
        System.err.print(": ");
        System.err.print(ex.getMessage());

        System.err.println();
        System.err.flush();
    }

}
