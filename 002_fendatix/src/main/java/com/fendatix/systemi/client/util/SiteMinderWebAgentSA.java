package com.fendatix.systemi.client.util;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.interfaces.SignonAgent;
import com.fendatix.systemi.constant.Session;
import com.fendatix.util.HttpUtils;

import java.util.Properties;

/**
 * Authentication agent for provide authentication through Netegrity SiteMinder.
 * 
 */
public class SiteMinderWebAgentSA implements SignonAgent, Session {
	
	private static final String CLASS_ID = "SiteMinderWebAgentSA";

    /**
     * Request header carrying the authenticated user name; SM_USER unless init sets another.
     */
    private String headerName ="SM_USER";
    
    public void init(Properties props) {
        // A missing or blank value keeps the default header; a non-blank value is stored
        // untrimmed.
        String headerNameParam = props.getProperty("SIGNON_AGENT_PARAM");
        if ( headerNameParam != null && headerNameParam.trim().length() != 0 )
            this.headerName = headerNameParam;
    }
    /*
     * Returns null
     */
    public String getCookieName() { return null; }
    /*
     * Returns -1
     */
    public int getKeepCookieTime() { return -1; }
    /*
     * Returns null
     */
    public String getParameterName() { return null; }
    /*
     * Returns false
     */
    public boolean isReenterable() {return false;}
    /*
     * Returns false.
     */
    public boolean isSecureRequired() {return false;}
    /*
     * Returns header name
     */
    public String getHeaderName(){ return headerName; }
    /*
     * Returns null
     */
    public String createToken(Properties props, Properties userProps){ return null; }
    /*
     * Validates this token and returns user properties or null if this token is invalid.
     */
    public Properties validateToken(String token, Properties user){
        // The token is the header value and becomes the login name as is; user must be non-null
        // because its enterprisename is copied.
        if ( token == null )    return null;
        Logger.debug(CLASS_ID,"Found token:"+token, null);
        Properties ret = new Properties();
        ret.put("userlogin", token);
        ret.put("enterprisename", user.getProperty("enterprisename"));
        // The login is URL-encoded for the query string; msg is left empty.
        ret.put("error_page", "Singlesignonerror"
                + "?login=" + HttpUtils.urlEncode(token) + "&msg=");
        return ret;
    }
}
