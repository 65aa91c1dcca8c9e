package com.fendatix.systemi.client.servlet.servant;

import java.util.HashMap;

/**
 * <p>
 * Title: Thankyouresume
 * </p>
 * <p>
 * Description: This class handles Thank you page for the forwardresume form
 * </p>
 * 
 */

public class Thankyouresume extends BaseFormProcessor {

	/**
	 * The resume thank-you page is rendered without the wrapper.
	 */
	public Thankyouresume() {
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
		return "thankyou_resume.htm";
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
