package com.fendatix.systemi.client.servlet.servant;

import java.util.HashMap;

/**
 * Title: Thankyoucorp Description: This class handles Thank you page for the
 * corporate form
 * 
 */

public class Thankyoucorp extends BaseFormProcessor {

	/**
	 * The corporate thank-you page is rendered without the wrapper.
	 */
	public Thankyoucorp() {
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
		return "corporate_thankyou.htm";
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
