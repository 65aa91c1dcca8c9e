/*
 * Popup page that reads dash_view_id from the request, falling back to -1, logs it, and stores it
 * with label names in the session data for _submitdashview.htmp. validateFormData returns null,
 * and submit and cancel both target Submitdashview.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;

import java.util.HashMap;

/**
 * This class is intended for navigating dashboard views
 * 
 */
public class Submitdashview extends BaseFormProcessor {
	public Submitdashview() {
		setPopup(true);
	}

	HashMap producePageData()
		{
		
		HashMap sData = getSessionData();
		      		    
	    String dash_view_id = getStringParameterValue("dash_view_id", "-1", 0);
		sData.put("dash_view_id",dash_view_id);
		Logger.debug("Submitdashview:","dash_view_id: "+dash_view_id,null);
		addLabelNames(sData);
		return sData;			
		}

	HashMap validateFormData() {
		return null;
	}

	String getTemplateName() {
		return "_submitdashview.htmp";
	}

	protected boolean isTitleNeeded() {
		  return false;
		}
	String getSubmitPage() {
		return "Submitdashview";
	}

	String getCancelPage() {
		return "Submitdashview";
	}
	protected boolean isLabelsNeeded() {
		  return false;
		}

}
