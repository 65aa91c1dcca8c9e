/*
 * Collects header names, header fragments, protocol versions, default ports and separator
 * characters for HTTP requests, multipart form bodies, cookies and mail headers. Two shared date
 * formatters are built from one pattern, and the static block at the end sets both to GMT when the
 * class loads.
 */
package com.fendatix.systemi.constant;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * <p>
 * This class defines the protocol level constants used in the server/client request/response cycle.
 * </p>
 */
public class Protocol
{
    public static final String LOCALHOST = "localhost";

    /**
     * Renders a day name, two-digit day, month abbreviation, four-digit year and 24-hour time,
     * then the text GMT, which is quoted so SimpleDateFormat treats it as literal text rather than
     * as pattern letters.
     */
    public static final String GMT_DATE_FORMAT_PATTERN = "EEE, dd-MMM-yyyy HH:mm:ss 'GMT'";

    /**
     * No locale is given, so day and month names follow the JVM's default locale; the GMT zone is
     * set later in the static block.
     */
    public static final SimpleDateFormat GMT_DATE_FORMAT = new SimpleDateFormat( GMT_DATE_FORMAT_PATTERN );

    /**
     * The same pattern with English day and month names, as the HTTP "Date:" headers need them.
     */
    public static final SimpleDateFormat HTTP_DATE_FORMAT = new SimpleDateFormat( GMT_DATE_FORMAT_PATTERN, Locale.US );

    /**
     * Carrige return and new line.
     */
    public static final String CRLF = "\015\012";

    // type of contents in multipart forms
    public static final String CONTENT_TYPE = "Content-Type";

    /**
     * Ends at the equals sign, so the caller appends the boundary string directly after it.
     */
    public static final String MULTIPART = "multipart/form-data; boundary=";

    public static final String CONTENT_DISP = "Content-Disposition: form-data; name=\"xmldata\"; filename=\"metric.xml\"";

    /**
     * Stops after the opening quote of the name value, so the caller supplies the field name and
     * the closing quote.
     */
    public static final String CONTENT_DISP_ = "Content-Disposition: form-data; name=\"";

    /**
     * multipart constants : a better solution to construct multipart content.
     */
    // header
    public static final String HDR_CONTENT_DISP = "Content-Disposition";

    public static final String FORM_DATA = "form-data";

    public static final String XML_CONTENT = "Content-Type: text/xml";

    public static final String HTML_CONTENT = "Content-Type: text/html";

    public static final String CONTENT_LENGTH = "Content-Length";

    // boundary ending
    public static final String BNDRY_ENDING = "--";

    public static final String CONNECTION = "Connection";

    public static final String USER_AGENT = "User-Agent";

    public static final String ACCEPT_LANGUAGE = "Accept-Language";

    public static final String CONTENT_LANGUAGE = "Content-Language";

    public static final String CREDENTIALS = "Credentials";

    public static final String POST_METHOD = "POST";

    public static final String LAST_MODIFIED = "Last-Modified";

    public static final String WWWFORMURLENCODE = "application/x-www-form-urlencoded";

    public static final String CACHE_CONTROL = "Cache-Control";

    public static final String NO_CACHE = "no-cache";

    public static final String PRAGMA = "Pragma";

    public static final String EXPIRES = "Expires";

    public static final String HTTP = "http";

    // Mail protocol specific
    public static final String MAILER_HDR = "X-Mailer";

    public static final String EMAILZAPLET_HDR = "X-ZapletID";

    public static final String MESSAGE_HOST = "MS-Host";

    public static final String MESSAGE_ID = "MS-MessageId";

    public static final String MS_PLATFORM_VERSION = "MS-Version";

    public static final String SET_COOKIE = "Set-Cookie";

    public static final String COOKIE = "Cookie";

    public static final String SECURE = "secure";

    // HTTP protocols
    public static final int HTTP_0_9 = 9;

    public static final int HTTP_1_0 = 10;

    public static final int HTTP_1_1 = 11;

    /**
     * Holds the version strings at indexes 0 to 2, oldest first; the int constants above hold 9,
     * 10 and 11, which are not indexes into this array.
     */
    public static final String[] HTTP_PROTOCOL_VERSIONS = { "HTTP/0.9", "HTTP/1.0", "HTTP/1.1" };

    // Default port numbers
    public static final int DEFAULT_HTTPS_PORT = 443;

    public static final int DEFAULT_HTTP_PORT = 80;

    public static final int DEFAULT_TELNET_PORT = 23;

    public static final int DEFAULT_LDAP_PORT = 389;

    /**
     * Unlike the numeric ports above, these three service ports are stored as strings.
     */
    public static final String DEFAULT_SRVC_PORT = "9001";

    public static final String DEFAULT_CTRL_PORT = "9980";

    public static final String DEFAULT_PUSH_PORT = "9922";

    // new line
    public static final char NL = 0xA;

    // carrige return
    public static final char CR = 0xD;

    public static final char EQUAL = '=';

    public static final String EMPTY = "";

    static
    {
        TimeZone tz = TimeZone.getTimeZone( "GMT" );
        tz.setID( "GMT" );
        // Setting the GMT zone on both formatters makes the times they print match the literal GMT
        // suffix, whatever the JVM's default zone is.
        GMT_DATE_FORMAT.setTimeZone( tz );
        HTTP_DATE_FORMAT.setTimeZone( tz );
    }
}
