package com.fendatix.systemi.client.servlet.servant;

import java.util.HashMap;

/**
 * Title: Thankyou Description: This class handles Thank you page for the contact
 * us page for external customers
 */

public class Thankyou extends BaseFormProcessor {

	/**
	 * The thank-you page is rendered without the wrapper.
	 */
	public Thankyou() {
		setUseWrapper(false);
	}

	HashMap producePageData() {
		// Basically sets a signal to the thank you page. Doesn't do anything
		// else.
		return getSessionData();
	}

	HashMap validateFormData() {
		return null;
	}

	String getTemplateName() {
		return "cusomers_thankyou.htm";
	}

	String getSubmitPage() {
		return "";
	}

	String getCancelPage() {
		return "";
	}

    /**
     * This page reports itself as a login form.
     */
    protected boolean isLoginForm() {
        return true;
    }
    
}

// End of class
