/*
 * Renders the page that Pushproxy redirects to on failure. The error_message parameter, such as
 * submit_error or invalid_request, is used as a resource key and resolved to localized text, which
 * goes into the page data together with the fixed process_error and admin_contact texts.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;

import java.util.HashMap;

/**
 * Pushproxy Error Servlet 
 */

public class Pushproxyerror extends BaseFormProcessor 
{	

	private static String CLASS_ID = "Pushproxyerror";
        public Pushproxyerror() 
        {
            super();
	    setUseWrapper(true);
        }
	HashMap producePageData() {
           HashMap pageData = new HashMap();
	   String mesg = getStringParameterValue("error_message");
	   String message = getResource().getString(mesg);
           Logger.error(CLASS_ID, "An error happened at Pushproxy execution. Message recieved is : " + message, null);
           pageData.put("error_message", message); 
           pageData.put("process_error", getResource().getString("process_error"));
           pageData.put("admin_contact", getResource().getString("admin_contact"));
	   return pageData;                 
		
	} //producePageData()

	HashMap validateFormData() {
		return null;
	} // end validateFormData()

	/**
	 * When attachfailure equals true after trimming, as Pushproxy sends for failed attachment
	 * requests, the page switches to popup mode and the file-error template.
	 */
	String getTemplateName() {
		String ea = getStringParameterValue("attachfailure");
		if (ea != null && ea.trim().equals("true") ) {
			setPopup(true);
			return "_file_error.htmp";
		}
		else
			return "pushproxy_error_page_template.htm";
			
	}

	String getSubmitPage() {
		return "";
	}

	String getCancelPage() {
		return "";
	}

	String getExpiredPage() {
		return "Expiredpopup";
	} // end getExpiredPage()
    
}
