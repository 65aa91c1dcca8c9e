/*
 * Popup page that passes the request's presentid to _submitdv.htmp only when dash_view_id is
 * missing or not positive; otherwise it stores "-1". For example, dash_view_id 7 gives "-1", while
 * 0 passes presentid through. Submit and cancel both target Submitdv.
 */
package com.fendatix.systemi.client.servlet.servant;

import java.util.HashMap;

public class Submitdv extends BaseFormProcessor {
	public Submitdv() {
		setPopup(true);
	}

	HashMap producePageData()
		{
		
		HashMap sData = getSessionData();
		    
		String did = getStringParameterValue("presentid", "-1", 0);	
		
		int dash_view_id = getIntParameterValue("dash_view_id", -1, 0);
		if(dash_view_id <= 0) //Set the present dashboard id for all the dashboard view pages
			sData.put("presentid",did);
		else sData.put("presentid","-1");
		addLabelNames(sData);
		return sData;			
		}

	HashMap validateFormData() {
		return null;
	}

	String getTemplateName() {
		return "_submitdv.htmp";
	}

	protected boolean isTitleNeeded() {
		  return false;
		}
	String getSubmitPage() {
		return "Submitdv";
	}

	String getCancelPage() {
		return "Submitdv";
	}
	protected boolean isLabelsNeeded() {
		  return false;
		}

}
