package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;

import java.util.HashMap;

/**
 * servant that launches the window to test the document applet
 */
public class Testdocapplet extends BaseFormProcessor {
    /* class id */
    static final String CLASS_ID = "Testdocapplet";

    /**
     * ctor
     */
    public Testdocapplet() {
        // Opened as a popup window; the template gets an empty data map.
        setPopup(true);
    }

    /**
     * does nothing
     * @see com.fendatix.systemi.client.servlet.servant.FormProcessor#producePageData()
     */
    HashMap producePageData() {
        Logger.debug(CLASS_ID, "testing document applet..", null);
        return new HashMap();
    }

    /**
     * nothing
     * @see com.fendatix.systemi.client.servlet.servant.FormProcessor#validateFormData()
     */
    HashMap validateFormData() {
        return null;
    }

    /**
     * nothing
     * @see com.fendatix.systemi.client.servlet.servant.FormProcessor#getSubmitPage()
     */
    String getSubmitPage() {
        return "";
    }

    /**
     * nothing
     * @see com.fendatix.systemi.client.servlet.servant.FormProcessor#getCancelPage()
     */
    String getCancelPage() {
        return "";
    }

    /**
     * gives the template only
     * @see com.fendatix.systemi.client.servlet.servant.FormProcessor#getTemplateName()
     */
    String getTemplateName() {
        return "test_doc_applet.htmp";
    }

    /**
     * treated as a login form
     */
    protected boolean isLoginForm() {
        // Login-form handling applies to this servant, and the submit and cancel pages are empty
        // strings.
        return true;
    }
}
