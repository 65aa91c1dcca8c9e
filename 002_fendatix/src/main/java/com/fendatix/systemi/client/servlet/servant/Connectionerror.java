/*
 * Shows the connection-error page inside the wrapper, filled from the session data, with no submit
 * or cancel target and with Expiredpopup used for expired sessions.
 */
package com.fendatix.systemi.client.servlet.servant;

import java.util.HashMap;

public class Connectionerror extends BaseFormProcessor {

	/** Default constructor */
	public Connectionerror() {
		setUseWrapper(true);
	}

	HashMap producePageData() {
		return getSessionData();
	}

	HashMap validateFormData() {
		return null;
	}

	String getTemplateName() {
		return "connection_error.htm";
	}

	String getSubmitPage() {
		return null;
	}

	String getCancelPage() {
		return null;
	}

	String getExpiredPage() {
		return "Expiredpopup";
	}
}
