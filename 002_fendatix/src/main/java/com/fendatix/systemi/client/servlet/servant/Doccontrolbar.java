package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.constant.DMSConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Doc related control bar renderer servlet
 *
 */
 public final class Doccontrolbar extends BaseFormProcessor implements DMSConstants {

    /**
     * The class id.
     */
    private static final String CLASS_ID = "Doccontrolbar";

    static final String[] STATES = new String[] {
        "Select One", "Production" };

     static final String[] STATES_DOC_MNG = new String[] {
          "Select One", "In Process", "Ready for Production", "Production", "Obsolete", "Terminated" };

    /**
     * The resource key for the 'lucode' field name.
     */
    static final String LU_CODE = "lucode";

    /**
     * The resource key for the 'lumeaning' field name.
     */
    static final String LU_MEANING = "lumeaning";

    /**
     * The resource key for the 'lookup' field name.
     */
    static final String LOOKUP = "lookup";

    /**
     * The resource key for the 'selected' field name.
     */
    static final String SELECTED = "selected";

    /**
     * Constructor.
     */
    public Doccontrolbar() {
        super();
        setPopup(true);
    }

    /**
     * Prepare page data. Populates the document state lookup into a hash map.
     *
     * @return data to be used in the generated HTML page.
     */
    HashMap producePageData() {
        final HashMap result = getSessionData();
        result.clear();

        final List lookupList = new ArrayList();
        if (this.getStringParameterValue("is_doc_manager", "", 0).equals(String.valueOf(true))){
             for (int i = 0; i < STATES_DOC_MNG.length; i++) {
                 final HashMap lookup = new HashMap();
                 if (STATES_DOC_MNG[i].equals(getStringParameterValue("document_state", STATES_DOC_MNG[0], 0))) {
                     lookup.put(SELECTED, SELECTED);
                 }
                 lookup.put(LU_CODE, STATES_DOC_MNG[i]);
                 lookup.put(LU_MEANING, STATES_DOC_MNG[i]);
                 lookupList.add(lookup);
             }
        }else { 
             for (int i = 0; i < STATES.length; i++) {
                  final HashMap lookup = new HashMap();
                  if (STATES[i].equals(getStringParameterValue("document_state", STATES[0], 0))) {
                       lookup.put(SELECTED, SELECTED);
                  }
                  lookup.put(LU_CODE, STATES[i]);
                  lookup.put(LU_MEANING, STATES[i]);
                  lookupList.add(lookup);
             }
        }
        
		result.put(LOOKUP, lookupList);
		
        return result;
    }

    /**
     * @return null as this is dummy and there is no validation needed.
     */
    HashMap validateFormData() {
        return null;
    }

    /**
     * @return the template to be loaded by the page.
     */
    String getTemplateName() {
        if (Docsearch.usesDMSRefactoredCode())
            return "doc_control_bar.htmp";
        else
            return "doc_control_bar_nr.htmp";
    }

    /**
     * @return the empty string as this is never going to redirect.
     */
    String getSubmitPage() {
        return "";
    }

    /**
     * @return the empty string as this is never going to redirect.
     */
    String getCancelPage() {
        return getSubmitPage();
    }

    /**
     * @return true as this page needs a unique id.
     */
    protected boolean needUniqueId() {
        return true;
    }

    protected Object [] getAllowences() {
        return Dashnavig.ALLOWED_RESPS;
    }

}
