/*
 * Handles the final wizard page, which decides which optional sections each report output shows.
 * producePageData turns the bean's output section list into "checked" template flags and sequence
 * ids. validateFormData reads the posted checkboxes back into two ReportOutputSection objects,
 * types 1 and 2, stores them in the bean and saves when asked. Checkbox suffixes 1 to 5 stand for
 * history, filters, search, related reports and related forms in both directions.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.client.servlet.helper.ReportOutputSection;
import com.fendatix.systemi.client.servlet.helper.ReportswizardBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class Reportswizarddisplay extends Reportswizard
{
    private static final String CLASS_ID = "Reportswizarddisplay";

    /**
     * Name prefixes; a digit from 1 to 5 is appended for each section.
     */
    public static final String ORD_REP_CHECKED = "ord_rep_checked_";
    public static final String ORD_REP_OUTPUT_SEC = "ord_rep_output_sec_";
    public static final String INFOPORT_REP_CHECKED = "info_rep_checked_";
    public static final String INFO_REP_OUTPUT_SEC = "info_rep_output_sec_";
    public static final String ORD_REP_OUTPUT_SEQ_ID = "ord_rep_output_seq_id";
    public static final String INFO_REP_OUTPUT_SEQ_ID = "info_rep_output_seq_id";

    public Reportswizarddisplay()
    {
        setUseWrapper(true);
    }

    HashMap producePageData()
    {
	    HashMap result = new HashMap();
	    ReportswizardBean wizardBean = getWizardBean();

        updateOutputSections(wizardBean, result);

        // Adds the template variables for wizard tabs
        setWizardTabs(wizardBean, result);

        return result;
    }

    HashMap validateFormData()
    {
        // get data from form, produce output section list to set into the wizard bean.
	    HashMap result = new HashMap();
	    ReportswizardBean wizardBean = getWizardBean();
        // Both outputs are rebuilt from the form on each post, replacing whatever list the bean
        // held.
        List list = new ArrayList(2);
        list.add(getReportOutputSection(ORD_REP_OUTPUT_SEC, ORD_REP_OUTPUT_SEQ_ID, 1));
        list.add(getReportOutputSection(INFO_REP_OUTPUT_SEC, INFO_REP_OUTPUT_SEQ_ID, 2));

        wizardBean.setOutputSectionsList(list);

	    // save if need be
	    String button = getStringParameterValue("button", "", 0);
	    if (isSaveWizard(button))
	    {
		    // An empty save type is passed instead of the button value.
		    if (!saveWizardBean(result, "")) // default save type.
		    {
			    // set by saveWizardBean if the save failed.
			    String errorMessage = (String) result.get("ERROR_MSG");

			    // rebuild the page data
			    result = producePageData();
			    result.put("ERROR_MSG", errorMessage);
			    return result;
		    }
	    }

        // just display the new page, if no save required
        return null;
    }

    String getTemplateName()
    {
	    return "myreports_wizard_display_template.htmp";
    }

	protected String getWizardCurrentPage()
	{
		return "Reportswizarddisplay";
	}

	protected String getWizardPreviousPage()
	{
		return "Reportswizardcolor";
	}

    protected String getWizardNextPage()
    {
        // Returning null marks this as the last page, with no next step.
        return null;
    }

    @SuppressWarnings("unchecked")
    void updateOutputSections(ReportswizardBean wizard, HashMap pageData)
    {
        List list = wizard.getOutputSectionsList();
        if (list != null)
        {
            Iterator iter = list.iterator();
            while (iter.hasNext())
            {
	            String key;
	            String seqId;
                ReportOutputSection ros = (ReportOutputSection) iter.next();

                // Any output type other than ordinary is treated as the infoport one.
                if (ros.getReportOutputType() == ORDINARY_REPORT_OUTPUT)
                {
                    key = ORD_REP_CHECKED;
                    seqId = ORD_REP_OUTPUT_SEQ_ID;
                } else
                {
                    key = INFOPORT_REP_CHECKED;
                    seqId = INFO_REP_OUTPUT_SEQ_ID;
                }

		        // Only Y, in any case, sets a flag; other values leave the key absent.
		        if ("Y".equalsIgnoreCase(ros.getShowHistorySection()))
		        {
			        pageData.put(key + "1", "checked");
		        }

		        if ("Y".equalsIgnoreCase(ros.getShowFiltersSection()))
		        {
			        pageData.put(key + "2", "checked");
		        }

		        if ("Y".equalsIgnoreCase(ros.getShowSearchSection()))
		        {
			        pageData.put(key + "3", "checked");
		        }

		        if ("Y".equalsIgnoreCase(ros.getShowRelatedReportsSection()))
		        {
			        pageData.put(key + "4", "checked");
		        }

		        if ("Y".equalsIgnoreCase(ros.getShowRelatedFormsSection()))
		        {
			        pageData.put(key + "5", "checked");
		        }

                // The sequence id goes out with the page so the posted form can carry it back to
                // getReportOutputSection.
                pageData.put(seqId, String.valueOf(ros.getSequenceId()));

	        }
        }
    }

    /**
     * A checkbox counts as ticked if its parameter is present at all, whatever its value; e.g. a
     * posted info_rep_output_sec_3 sets search to Y for the given type.
     */
    ReportOutputSection getReportOutputSection(String outputTypeName, String seqIdName, int type)
    {
        int seq = getIntParameterValue(seqIdName, 0, 0);

        String history = (getStringParameterValue(outputTypeName + "1") == null ? "N" : "Y");
        String filter = (getStringParameterValue(outputTypeName + "2") == null ? "N" : "Y");
        String search = (getStringParameterValue(outputTypeName + "3") == null ? "N" : "Y");
        String relatedReport = (getStringParameterValue(outputTypeName + "4") == null ? "N" : "Y");
        String relatedForm = (getStringParameterValue(outputTypeName + "5") == null ? "N" : "Y");

        return new ReportOutputSection(seq, type, history, filter, search, relatedReport, relatedForm);
    }
}
