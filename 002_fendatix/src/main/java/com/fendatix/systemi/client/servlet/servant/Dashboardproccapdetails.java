/*
 * Popup that shows process capability details stored in the session under
 * "<dashboardid>_<presentid>_proccapdetails". producePageData empties the session page data and
 * returns the stored map instead, or an empty map when none is stored.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;

import java.util.HashMap;

/** Dashboard: process capability details */
public class Dashboardproccapdetails extends BaseFormProcessor {

    final String CLASS_ID = "Dashboardproccapdetails";

    public Dashboardproccapdetails() {
        setPopup(true);
    }

    HashMap producePageData() {
        HashMap returnMap = getSessionData();

        try {
            // The session page-data map is cleared first, so if the lookup throws, the empty map
            // is returned.
            returnMap.clear();
            returnMap = getProcCapDetails(getIntParameterValue("dashboardid", -1, 0),
                    	getIntParameterValue("presentid", -1, 0));

         } catch (Exception e) {
            Logger.debug("Dashboardproccapdetails", "exception: " +e, e);
         }
         return returnMap;
    }


    HashMap validateFormData() {return null;}


    String getTemplateName() {
        return "dashboard_process_capability_chart_details.htmp";
    }


    String getSubmitPage() { return "/"; }
    String getCancelPage() { return "/"; }

    /**
     * Dashboard 5 with presentid 2 gives the key "5_2_proccapdetails".
     */
    HashMap getProcCapDetails(int id, int ppos) {
        HashMap details = new HashMap();

        String procCapDetailsId = id + "_" + ppos + "_proccapdetails";
        if (getSession().getValue(procCapDetailsId) != null) {
            Logger.debug("Dashboardproccapdetails", "process cap details value is not null for did, ppos: "+id+", "+ppos, null);

            details = (HashMap)getSession().getValue(procCapDetailsId);
        }

        return details;
    }
}
