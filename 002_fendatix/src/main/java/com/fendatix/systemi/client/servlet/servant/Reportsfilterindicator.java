/*
 * Shows, in a popup, the mandatory and normal filters of a report stored in the session under the
 * key given by the session_id parameter. producePageData clears the shared session map and reads
 * the stored HashMap. It turns each filter entry into a PARA_NAME/PARA_EXP row with alternating
 * row shading and puts both lists, the report name and the session_id value (as DATE) into the map
 * for the template. validateFormData returns the session data unchanged.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.servlet.http.HttpSession;

public class Reportsfilterindicator extends BaseFormProcessor
{
    final static String CLASS_ID = "Reportsfilterindicator";

    public Reportsfilterindicator()
    {
        setPopup(true);
    }

    HashMap producePageData()
    {
        HashMap map = getSessionData();

        // Clearing drops values left by earlier requests, so a missing session entry yields an
        // empty page rather than stale filters.
        map.clear();

        HttpSession ses = getSession();

        String reportName = null;
        String paraName = null;
        String paraExp = null;
        try
        {
            // The session_id parameter names the session attribute; the same value is later
            // written under DATE.
            HashMap hsi = (HashMap) ses.getValue(getStringParameterValue("session_id"));

            if (hsi != null)
            {
                reportName = (String) hsi.get("REPORT_NAME");
                HashMap mandFilters = (HashMap) hsi.get("MANDATORY_FILTER");
                HashMap normalFilters = (HashMap) hsi.get("NORMAL_FILTER");
                // Both filter maps must exist; if either is missing, neither list is set, but
                // REPORT_NAME and DATE still are.
                if (normalFilters != null && mandFilters != null)
                {
                    Iterator it = mandFilters.keySet().iterator();
                    Iterator it1 = normalFilters.keySet().iterator();

                    ArrayList fm = new ArrayList();
                    ArrayList fn = new ArrayList();
                    HashMap hmfm;
                    HashMap hmfn;

                    // Rows follow HashMap key order, not any sorted order; each row gets a
                    // highlighting tag from triggerRowColor.
                    while (it.hasNext())
                    {
                        hmfm = new HashMap();
                        paraName = (String) it.next();
                        hmfm.put("PARA_NAME", paraName);
                        Logger.debug(CLASS_ID, "PARA_NAME=" + paraName, null);
                        paraExp = (String) mandFilters.get(paraName);
                        hmfm.put("PARA_EXP", paraExp);
                        Logger.debug(CLASS_ID, "PARA_EXP=" + (String) mandFilters.get(paraName), null);
                        
                        //Add the row highlighting tag
                        triggerRowColor(hmfm);
                        
                        fm.add(hmfm);
                    }
                    // Resets the shading state so the normal list starts with the same row colour
                    // however many mandatory rows came before.
                    setDarkRowColor(false);
                    while (it1.hasNext())
                    {
                        hmfn = new HashMap();
                        paraName = (String) it1.next();
                        hmfn.put("PARA_NAME", paraName);
                        hmfn.put("PARA_EXP", (String) normalFilters.get(paraName));
                        //Add the row highlighting tag
                        triggerRowColor(hmfn);
                        
                        fn.add(hmfn);
                    }
                    map.put("MANDATORY_FILTER", fm);
                    map.put("NORMAL_FILTER", fn);
                }
                map.put("REPORT_NAME", reportName);
                map.put("DATE", getStringParameterValue("session_id"));
            }
        }
        catch (Exception exp)
        {
            // Any failure puts its message under err_alert, and the map is returned with whatever
            // was set before the failure.
            map.put("err_alert", exp.getMessage());
        }

        return map;
    }

    HashMap validateFormData()
    {
        return getSessionData();
    }

    String getTemplateName()
    {
        return "myreports_filter_indicator_popup_template.htm";
    }

    String getSubmitPage()
    {
        // Empty strings are returned for both the submit and cancel pages.
        return "";
    }

    String getCancelPage()
    {
        return "";
    }

    String getExpiredPage()
    {
        return "Expiredpopup";
    }
}
