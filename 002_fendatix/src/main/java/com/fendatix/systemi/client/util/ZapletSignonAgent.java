package com.fendatix.systemi.client.util;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.interfaces.SignonAgent;
import com.fendatix.systemi.constant.Session;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HexFormat;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * ZapletSignonAgent
 * <p>
 * Skeleton implementation of this support class for a signon agent support.
 *
 */
public class ZapletSignonAgent implements SignonAgent, Session{
	
	public static final String COOKIE_TIME= "COOKIE_AGE";
	
	private static final String CLASS_ID = "ZapletSignonAgent";

	// key of the tokens' signatures, new at each start, so that only tokens made here are taken
	private static final byte[] KEY = SecureRandom.getSeed(32);

	protected Properties props;
	
	
	
	/**
     * Initializes properties
     *
     * @param   p properties
     */
    public void init(Properties p){
    	props= p;
    	Logger.debug(CLASS_ID, "init", null);
    }
    
   
    /**
     * Get cookie name for the given provider
     *
     * @return  cookie name
     */
    public  String getCookieName(){
    	return "Zaplettoken";
    }
    
    
    /**
     * Gets the cookie age from the COOKIE_AGE property
     *
     * @return  cookie age, or 300 if the property is missing or not a number
     */
    public int getKeepCookieTime() {
    	try{
    		return Integer.parseInt(props.getProperty(COOKIE_TIME));
    	}catch (Exception e){
    		return 300;
    	}
    }
  
    
    /**
     * Get request parameter name - for callback single signon agents
     *
     * @return  Request parameter name, or null if no postback parameter is used by this agent.
     */
    public  String getParameterName(){
    	return null;
    }
  
    
   
     /*
     * Is an additional user login reenterable - for this single signon agents.
     *
     * @return boolean <br>
     * true - if postback and cookie based re-login allowed
     * false if re-login not allowed
     */
     public boolean isReenterable(){
    	return true;
    }
  
    
  
    /**
     * Is this interface using secure protocol , e.g https
     *
     * @return  secure status - true/false
     */
    public boolean  isSecureRequired(){
    	return false;
    }
    

    /**
     * Get request header name
     *
     * @return  null, no header is used by this agent
     */
    public String  getHeaderName() {
    	return null;
    }
  
    
     /**
     * Creates a user token string based on user's data.
     *
     * @param   user
     *         - user properties (e.g. properties returned by <code>validateToken()</code> method).
     * 
     * @param   props
     * 		   - Properties representing the environment at the request time. 
     *  
     * @return  Created token string, signed, "-1#" when the user signs off
     */
     public String createToken(Properties user, Properties props){
    	 
    	if(Boolean.TRUE.toString().equals(user.getProperty("SIGN_OFF"))){
    		return "-1#";
    	}
    	
    	String token = user.getProperty("userid")+"#"
		 +user.getProperty("userlogin")+'#'
		 +user.getProperty("enterprisename");
    	return token + '#' + sign(token);
    }

    private static String sign(String token) {
    	try {
    		Mac mac = Mac.getInstance("HmacSHA256");
    		mac.init(new SecretKeySpec(KEY, "HmacSHA256"));
    		return HexFormat.of().formatHex(mac.doFinal(token.getBytes("UTF-8")));
    	} catch (Exception e) {
    		throw new IllegalStateException(e);
    	}
    }
  
    
	/**
	 * Validates user token string and provides associated user properties
	 * (if token was valid).
	 * 
	 * @return
	 * 	User properties, or null for a sign-off token or one not signed here, with keys:
	 * <ul>
	 *    <li>userid<li>
	 *    <li>userlogin<li>
	 *    <li>enterprisename<li>
	 *  </ul>
	*/
      public Properties validateToken(String token, Properties props){
			Properties p= new Properties();
		
            int end= token.lastIndexOf('#');
            if(end < 0 || !MessageDigest.isEqual(sign(token.substring(0, end)).getBytes(), token.substring(end + 1).getBytes())) return null;
            String[] parts= token.substring(0, end).split("#", 3);
            String id= parts[0];

          	if(id.equals("-1")) return null;

            p.setProperty("userid", id);
            p.setProperty("userlogin", parts[1]);
            p.setProperty("enterprisename", parts[2]);
            
            return p;
      }
}
