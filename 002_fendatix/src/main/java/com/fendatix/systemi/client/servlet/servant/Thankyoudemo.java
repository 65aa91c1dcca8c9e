package com.fendatix.systemi.client.servlet.servant;

import java.util.HashMap;

/**
 * Title: Thankyoudemo Description: This class handles Thank you page for the
 * Request Demo form ( Filled for Sales Rep and Courtesy demo)
 */

public class Thankyoudemo extends BaseFormProcessor {

	/**
	 * The demo thank-you page is rendered without the wrapper.
	 */
	public Thankyoudemo() {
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
		return "demo_thankyou.htm";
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
//	 End of class
