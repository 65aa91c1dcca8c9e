/*
 * Serves an electronic-signature popup and checks the signature it collects. producePageData takes
 * the message, resource and title from request parameters and adds a close button and the
 * signed-in user's full name. It also adds a select of signature meanings, the login and the popup
 * timeout in milliseconds. produceValidateSignatureData passes the submitted meaning and signature
 * to SignValidator and answers with a one-element JSON-style array. Both methods borrow a default
 * connection and hand it back in their finally blocks.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.systemi.util.SignValidator;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;

public class Getsignpopup extends BaseFormProcessor {
	
	static final String CLASS_ID="Getsignpopup";
	/**
	 * Property name read by getTimeoutTime; its value is given in seconds.
	 */
	public static final String E_SIGN_POPUP_TIMEOUT_SECS = "E_SIGN_POPUP_TIMEOUT_SECS";
	
	public Getsignpopup() {
		setUseWrapper(false);
	}
	HashMap producePageData() {
		HashMap data = getSessionData();
		Connection defaultConn = null;
		try{
			defaultConn = getDefaultConnection("Defaultrun", false);
			data.put(".x_message", getStringParameterValue("x_message"));
			data.put(".x_resource", getStringParameterValue("x_resource"));
			data.put(".x_page_title", getStringParameterValue("x_page_title"));			
			data.put(".buttons", "<td colspan=\"7\">  " +
				"<div align=\"right\">&nbsp;&nbsp; "+
				"<a href=\"#\" onClick=\"window.close()\"><img src=\"" + imgRoot +
				"/buttons/button_ok.gif\" border=\"0\" width=\"56\" height=\"21\"></a></div> " +
				"</td>");
			// The full name is the first and last name joined by one space, looked up by the user
			// id held in the session.
			data.put("user_full_name",
				SQLHelper.executeQuery(defaultConn,
				"select first_name||' '||last_name from si_users where user_id="+getSession().getValue("userid"),1,""));

			int sigMeanFactor = getIntParameterValue("xx_sig_meaning_factor", -1, 0);
			Logger.debug(CLASS_ID,"sigMeanFactor: "+sigMeanFactor,null);
			data.put("sig_values",
				Capturepoint.addSelect(Capturepoint.getSigMeaning(defaultConn, sigMeanFactor), new HashMap(),
				new HashMap(), 0, 0, false, "Select one..."));
			data.put("userlogin", ""+getSession().getAttribute("userlogin"));
			data.put("e_sign_popup_timeout", ""+getTimeoutTime());		
		}
		catch(Exception e){
			data.put("x_error_message", e);
			data.put(".err_alert","");
			data.put("valid","U");
			data.put("flag","E");
			Logger.error(CLASS_ID,"Error.",e);
			return data;
		}
		finally{
			returnConnection(defaultConn);
		}
		return data;
	}
	// No validation required.
	HashMap validateFormData() {
		return null;
	}
	// override from BaseFormProcessor.
	String getTemplateName() {
		return "signature_popup_template.htm";
	}
	// override from BaseFormProcessor.
	String getSubmitPage() {
		return "Submitnclose";
	}
	// override from BaseFormProcessor.
	String getCancelPage() {
		return "Submitnclose";
	}
	// override from BaseFormProcessor.
	String getExpiredPage() {
		return "Expiredpopup";
	}
	// Popup timeout in milliseconds, configured in seconds.
	public long getTimeoutTime() {
		// A missing property defaults to "30", giving 30000. A non-numeric value is logged and i
		// stays 30, also giving 30000.
		String timeAsStr = getProperty(E_SIGN_POPUP_TIMEOUT_SECS,"30");
		int i =30;
		try{
			i = Integer.parseInt(timeAsStr);
		}
		catch(NumberFormatException n){
			//log the error
			Logger.error(CLASS_ID,"number format exception while getting e signature popup timeout time. timeAsStr="+timeAsStr,n);
		}
		return i * 1000;
	}
	// Validates the submitted signature and returns the result as a JSON string.
	public String produceValidateSignatureData(){
		String displayMsg= "";
		Connection defaultConn = null;
		try{
			defaultConn = getDefaultConnection(CLASS_ID, true);
			SignValidator s = new SignValidator();
			//this is where the signature is actually validated
			s.validatesign(defaultConn,
				getStringParameterValue("mean", "", 0),
				getStringParameterValue("sign", "", 0),
				getStringParameterValue("infolet_id", "", 0),
				getStringParameterValue("process_id", "", 0),
				getSession().getValue("userid").toString(), this);
			// A failed signature shows signerror, or ldap_server_error when the validator flags a
			// directory server problem. The exceeded-attempts check runs last and overrides either
			// message.
			if(!s.isSignatureValid()){
				if(!s.isLdapServerError() ){
					//display wrong password message here.
					displayMsg = getResource().getString("signerror");						
				}
				else{
					//ldap server error message
					displayMsg =getResource().getString("ldap_server_error") ;
				}
			}
			if(s.isSignAttemptsExceeded()){
				//signature attempts exceeded message.
				displayMsg =getResource().getString("disabled");
			}
			
			// An empty message means success. Otherwise the message itself is returned in the
			// success field instead of "true".
			if(displayMsg.length() > 0){
				return "[{success:\""+displayMsg+"\"}]";
			}
			else{
				return "[{success:\"true\"}]";
			}
		}
		catch (SQLException sqe) {
			// Only SQLException is turned into the signerror reply; other exceptions propagate
			// once finally has returned the connection.
			Logger.error(CLASS_ID, "exception occured:"+sqe, null);
			return "[{success:\""+getResource().getString("signerror")+"\"}]";
		}
		finally{
			if(defaultConn!=null){
				returnConnection(defaultConn);
			}
		}
	}//end of function produceValidateSignatureData
}
