/*
 * Backs a popup that collects export options for a dashboard chart. producePageData copies
 * dashboardid, presentation_id and presentid from the request into the session map with an empty
 * err_alert, and submitting goes to the Dashboardchartexportexcel URL built in getSubmitPage.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.util.HttpUtils;

import java.util.HashMap;

public class Dashboardexportpopup extends BaseFormProcessor{
    static final String CLASS_ID = "Dashboardexportpopup";

    public Dashboardexportpopup() {
		super();
        setPopup(true);
    }
    
    HashMap producePageData(){
        HashMap map = getSessionData();
        map.put("err_alert", "");        
        int dashboardid = getIntParameterValue("dashboardid", -1, 0);
		String presentation_id = getStringParameterValue("presentation_id");
		String presentid = getStringParameterValue("presentid");
        map.put("dashboardid", dashboardid + "");
		map.put("presentation_id", presentation_id);
		map.put("presentid", presentid);
        return map;
    }
    
    
    HashMap validateFormData(){
		return null;
	}

	String getTemplateName(){
		return "dashboard_export_popup.htmp";
    }

	String getSubmitPage(){
		 // Carries the same three identifiers plus the entered HEADER_TEXT, which is the only
		 // value URL-encoded; the others are appended as read.
		 String pag = "Dashboardchartexportexcel?dashboardid=" + getIntParameterValue("dashboardid", -1, 0) +
									"&presentation_id=" + getStringParameterValue("presentation_id") +
									"&presentid=" + getStringParameterValue("presentid") +
									"&HEADER_TEXT=" + HttpUtils.urlEncode(getStringParameterValue("HEADER_TEXT"));
		Logger.debug(CLASS_ID, "submit page: " + pag, null);
		return pag;
	}
	String getCancelPage(){
		return "";
	}

	protected boolean needUniqueId() {
        return true;
    }
}// end class------------
