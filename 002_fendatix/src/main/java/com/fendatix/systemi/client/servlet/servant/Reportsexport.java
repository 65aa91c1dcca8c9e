package com.fendatix.systemi.client.servlet.servant;

import java.io.IOException;
import java.util.HashMap;
import java.util.PropertyResourceBundle;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

/*************************************************************

 This is the superclass for all servants which return
 csv output

 *************************************************************/
public abstract class Reportsexport extends AbstractPageServant
{

	/**
	 * Base for servants that write CSV output. The request and response are kept in fields for the
	 * duration of serve.
	 */
	public static final String REZ_EXT = ".properties";
	static final String USER_AGENT = "User-Agent";
	private static final Boolean TRUE = new Boolean(true);
	
	HttpServletRequest req;
	HttpServletResponse resp;
	PropertyResourceBundle textResource;

	/** Returns <code>false</code>. This assures that for
	any given instance of servant, only one set of data is handled
	without any interference
	@return boolean - flag to indicate thread-safeness of the servant
	 */
	public boolean isThreadFriendly()
	{
		return false;
	}
	 
	/** synchronized serve method with init of attributes and context
	*/
	public synchronized void serve(HttpServletRequest inReq, HttpServletResponse inResp)
							throws IOException,ServletException
	{
		req = inReq;
		resp = inResp;
		resp.setContentType("text/csv");

		HttpSession ses = inReq.getSession(true);
		boolean newInstance = false;
	
		// The key is the runtime class name, so each subclass gets its own SessionHelper in a
		// session. A new one is created only on the first request.
		SessionHelper sh = (SessionHelper)ses.getValue(getClass().getName());
		 
		if (sh == null) {
			ses.putValue(getClass().getName(),
						sh = new SessionHelper(this));
			newInstance = true;
		}

	} // end of method serve


	/** returns the parameter value associated with the input
		parameter name - returns defaultValue on absence or
		in case of error.
		@param inName - key for parameter
		@param defaultValue - value returned if parameter not found
		@return Current parameter value or defaultValue
	*/
	protected String getStringParameterValue(String inName,
										String defaultValue, int index) {
		String[] vals = UnicodeHelper.getStringParameterValues(req, inName);
		
		// An index past the available values returns the default. Found values are trimmed.
		if(vals != null && vals.length > index)
			return vals[index].trim();

		return defaultValue;
   }

   /** Gets integer parameters
	*/
	protected int getIntParameterValue(String inName,
											int defaultValue, int index) {
		String[] vals = UnicodeHelper.getStringParameterValues(req, inName);

		if(vals != null && vals.length > index) {
			try {
				// Unlike the string version, values are not trimmed, so " 5" fails to parse and
				// returns the default.
				return Integer.parseInt(vals[index]);
			} catch(NumberFormatException e) {}
		}
		return defaultValue;
	}

   /** Check if IE client
	*/
	boolean isIE() {
		try {
			// Requires "MSIE" after the first character. A missing header throws
			// NullPointerException, which is caught, and the method returns false.
			return req.getHeader(USER_AGENT).indexOf("MSIE") > 0;
		} catch (NullPointerException ex) {
		}
   return false;
 }

	/** utility class for simplifying serve method
	*/
	static class SessionHelper extends HashMap implements HttpSessionBindingListener{
		private final Reportsexport owner;

		SessionHelper(Reportsexport inOwner) {
			owner = inOwner;
		}

		public void valueBound(HttpSessionBindingEvent event) {}
		public void valueUnbound(HttpSessionBindingEvent event){
		} // end of method valueUnbound

	}

}
