/*
 * Sends Assertion requests to the issuing authority at the ISSUING_AUTHORITY_URL property and
 * turns each reply back into an Assertion. The static helpers return null when that property is
 * absent. Otherwise they build a request and pass it through the instance methods to
 * proceedRequest. proceedRequest posts Assertion.toString as a multipart part named SOAP and
 * parses the reply with Assertion.fromString. Network and parse failures both come back as a type
 * 0 Assertion with the message under the error key.
 */
package com.fendatix.systemi.server.ia;

import com.fendatix.log.Logger;
import com.fendatix.systemi.constant.Session;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Properties;
import java.util.Random;

/** Adapter to Issuing Authority.
 */
public class IssuingAuthorityAdapter implements IssuingAuthority, Session
{
    private static final String CLASS_ID = "IssuingAuthorityAdapter";

    /** ref to configuration properties */
    protected Properties properties;

    /** creates new adapter for specified properties  */
    protected IssuingAuthorityAdapter( Properties properties )
    {  this.properties = properties; }

    /** Asks the issuing authority to authenticate the user and returns the session token, or null. */
    public static String authenticate( String userId, String enterpriseId, Properties properties ){
        // Without a configured URL no request is made, and null is returned just as for a failed
        // request.
        if (properties.getProperty("ISSUING_AUTHORITY_URL") != null) {
            IssuingAuthorityAdapter issuingAuth = new IssuingAuthorityAdapter(properties);
            Assertion assertion = new Assertion();
            assertion.setType( Assertion.AUTHENTICATE );
            assertion.setResponse( false );
            assertion.setAttribute( "userlogin", userId );
            assertion.setAttribute( "enterprisename", enterpriseId );
            assertion = issuingAuth.authenticate( assertion );
            // The type is nonzero only if the reply parsed and held a saml:AuthorizationQuery or
            // saml:AuthenticationQuery element; the token is then the reply's "token" entry, or
            // null if it has none.
            if (assertion.getType() != 0) {
                return (String) assertion.getAttribute( "token" );
            }
            Logger.error( CLASS_ID, "Error in getting assertion for authentication " +
                                       assertion.getAttribute(Assertion.ATTR_ERROR), null );
            return null;
        }
        return null;

    }

    /** authorize using ia */
    public static Assertion authorize( String token, Properties properties ) {

        // The parsed reply is returned as is, even a type 0 failure, so callers must check the
        // type and error entry themselves.
        if (properties.getProperty("ISSUING_AUTHORITY_URL") != null) {
            IssuingAuthorityAdapter issuingAuth = new IssuingAuthorityAdapter(properties);
            Assertion assertion = new Assertion();
            assertion.setAttribute( "token" , token );
            assertion.setType( Assertion.AUTHORIZE );
            assertion = issuingAuth.authorize( assertion );
            return assertion;
        }
        return null;
    }

    /** authenticates a session */
    public Assertion authenticate( Assertion assertion )
    {  return proceedRequest( assertion ); }

    /** authorizes a session */
    public Assertion authorize( Assertion assertion )
    {  return proceedRequest( assertion ); }
    
    protected Assertion proceedRequest(Assertion assertion ) {
        String boundary = nextBoundary();
        HttpURLConnection httpCon = null;
        try
        {
            URL u = new URL( properties.getProperty("ISSUING_AUTHORITY_URL") );
            httpCon = (HttpURLConnection)u.openConnection();
            httpCon.setDoInput( true );
            httpCon.setDoOutput( true );
            httpCon.setUseCaches( false );
            httpCon.setAllowUserInteraction( false );
            httpCon.setRequestProperty( "User-Agent", "IssuingAuthorityAdapter" );            
            // This boundary, after two dashes, is the part delimiter written below.
            httpCon.setRequestProperty( "Content-Type", "multipart/form-data; boundary="+boundary );
            // PrintWriter hides write errors, so checkError below both flushes the body onto the
            // connection and reports whether any write failed.
            PrintWriter writer = new PrintWriter( httpCon.getOutputStream() );
            // One part: the delimiter line, its headers, a blank line, the XML, then the closing
            // delimiter with trailing dashes.
            writer.print( "--" + boundary  + "\r\n" );
            writer.print( "Content-Disposition: form-data; name=\"SOAP\"\r\n" );
            writer.print( "Content-Type: text/xml\r\n" );
            writer.print( "\r\n" );
            writer.print( assertion.toString() );
            writer.print( "\r\n--"+boundary+"--"+ "\r\n" );
            if( writer.checkError() ) {
                throw new IOException("Error happened at writing to Issuing Authority.");
            }
          /* recovering data from authentication service */               
            InputStream is = httpCon.getInputStream();
            BufferedReader  reader = new BufferedReader( new InputStreamReader(is) );
            StringBuffer sb = new StringBuffer(1200);
            String line ;
            // Each line, the last included, is re-ended with CRLF and decoded with the platform
            // default charset.
            while( (line = reader.readLine()) != null ) { sb.append(line).append("\r\n"); }
            writer.close();
            reader.close();
            is.close();
            return Assertion.fromString(sb.toString());
        }
        catch ( Exception e )
        {
            // Any exception from the URL, connecting, writing or reading is logged and returned
            // in-band as a type 0 Assertion with its message.
            Logger.error( CLASS_ID, "Cannot proceed authentication request to " + 
                 properties.getProperty("ISSUING_AUTHORITY_URL")+" due :"+e, e);
                Assertion a = new Assertion();
                a.setType(0);
                a.setAttribute( Assertion.ATTR_ERROR, e.getMessage() );
                return a;
        }
        finally
        {
            // Runs on success and failure alike, releasing the connection even when an exception
            // skipped the close calls above.
            if ( httpCon != null ) { httpCon.disconnect(); }
        }
    }

    /** Generates the next boundary string. */
    protected String nextBoundary() {
        // A fixed prefix plus the random long in unsigned hex, e.g. 255 gives "ff" and -1 gives
        // sixteen "f"s, so each request gets its own delimiter.
        return "---------------------------IssuingAuthorityAAAAABBBBGGGGGWWWWWW" +
                                                   Long.toHexString((new Random()).nextLong());
    }

}
