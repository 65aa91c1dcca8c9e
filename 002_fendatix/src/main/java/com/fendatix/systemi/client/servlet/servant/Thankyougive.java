package com.fendatix.systemi.client.servlet.servant;

import java.util.HashMap;

/**
 * <p>Title: Thankyougive</p>
 * <p>Description: This class handles Thank you page for the
 * Giveaway enter form</p>
 *
 */

public class Thankyougive extends BaseFormProcessor {

    /**
     * The giveaway thank-you page is rendered without the wrapper.
     */
    public Thankyougive() {
        setUseWrapper(false);
    }

    HashMap producePageData() {  // Basically sets a signal to the thankyou page.
                                // Doesn't do anything else.
        return getSessionData();
    }

    HashMap validateFormData() {
        return null;
    }

    String getTemplateName() {
        return "thankyou_giveaway.htm";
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
