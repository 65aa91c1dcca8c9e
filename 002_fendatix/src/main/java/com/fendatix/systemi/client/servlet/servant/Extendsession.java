/*
 * Popup that extends the user's session. Its page renders extend_session_template.htm over the
 * session data, and produceExtendData returns the localized confirmation as a one-entry status
 * array.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;

import java.util.HashMap;

public class Extendsession extends BaseFormProcessor {

	public static String CLASS_ID = "Extendsession";

	public Extendsession() {
		super();		
		setPopup(true);
	}
    
	/**
	 * Returns the "session_extended" resource message as a status entry
	 * in a JSON-like array.
	 * 
	 */
	public String produceExtendData() {
  	  // The message text is placed between the quotes as it stands, e.g. "Session extended" gives
  	  // [{status:"Session extended"}].
  	  StringBuffer responseString = new StringBuffer("[{status:\"");
	  responseString.append(getResourceMsg("session_extended")).append("\"}]");
	  Logger.debug(CLASS_ID, "call made to method produceExtendData()", null);
	  return responseString.toString();
	}
	
	HashMap producePageData() {
		// The page shows only what getSessionData() returns; nothing is added here.
		HashMap pageData = getSessionData();
        return pageData;
	}

	HashMap validateFormData() {
		return null;
	}

	String getTemplateName() {
		return "extend_session_template.htm";
	}

	String getSubmitPage() {
		return null;
	}

	String getCancelPage() {
		return null;
	}
}
