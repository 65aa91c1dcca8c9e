package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;

import java.util.HashMap;

/**
 * Any new Capturepoint can be deleted from Session using this.
 * please give the parameter of the  jsp page you want to delete
 * For eg: PIV2 is the page you are wotrking on so pass PIV2 as
 * the parameter - x_reference_id
 */
public class Capturepointsessioncleaner
        extends BaseFormProcessor {
    //---------------------------------------------------------------------
    // Constants
    //---------------------------------------------------------------------

    /** Class identifier - used in logging. */
    public static final String CLASS_ID = "Capturepointsessioncleaner";



//    ~ Constructors,Initializers ================================================

    /**
     * Capturepointsessioncleaner constructor.
     */
    public Capturepointsessioncleaner() {
        super();
        setPopup(true);
    }

    /**
     * Both the page request and a submit clear the session entries.
     */
    HashMap producePageData() {
        HashMap map = new HashMap(0);
        map.clear();
        cleanSession();
        return map;
    }

    HashMap validateFormData() {
        cleanSession();
        return null;
    }


    String getTemplateName() {
        return "_empty_template.htmp";
    }


    String getSubmitPage() {
        return null;
    }


    String getCancelPage() {
        return null;
    }

    protected boolean isLabelsNeeded() {
        return false;
    }

    /**
     * Removes every session attribute whose name contains x_reference_id. "PIV2" removes both
     * "PIV2_data" and "xPIV21". An empty value matches every name and clears all attributes.
     */
    private void cleanSession() {
        String[] values = getSession().getValueNames();
        String ref = getStringParameterValue("x_reference_id");
        Logger.debug(CLASS_ID, "Cleaning id - " + ref, null);

        // Nothing is removed when the session has no names or no reference id was sent.
        if (values == null || ref == null) {
            return;
        }

        for (int i = 0; i < values.length; i++) {
            if (values[i].indexOf(ref) != -1) {
                Logger.debug(CLASS_ID, "Removing - " + values[i], null);
                getSession().removeValue(values[i]);
            }
        }
    }
}
