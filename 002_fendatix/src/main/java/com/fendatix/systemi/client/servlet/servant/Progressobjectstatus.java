/*
 * Serves the popup export progress template by returning the session data map unchanged.
 * validateFormData only fetches that map, and MANAGE_COMPANIES is the only listed allowed
 * responsibility.
 */
package com.fendatix.systemi.client.servlet.servant;

import java.util.HashMap;

public class Progressobjectstatus extends BaseFormProcessor
{
    private static final String CLASS_ID = "Progressexport";
    public Progressobjectstatus()
    {
        setPopup(true);
    }

    HashMap producePageData() {
		return getSessionData();
    }

    HashMap validateFormData() {
        getSessionData();
        return null;}

    String getTemplateName() {
        return "progress_export_object.htmp";
    }

    String getSubmitPage() {
        return null;
    }

    String getCancelPage() {
        return null;
    }

    static final Object[] ALLOWED_RESPS = {
        ResponsibilitiesHelper.MANAGE_COMPANIES
    };

    protected Object[] getAllowences() {
        return ALLOWED_RESPS;
    }     
}
