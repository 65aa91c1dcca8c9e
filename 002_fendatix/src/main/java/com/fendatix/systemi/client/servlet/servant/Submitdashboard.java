package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;

import java.util.HashMap;

/**
 * This class is used to put the href of standard dashboard in the parent window.
 * 
 */
public class Submitdashboard extends BaseFormProcessor {
	public Submitdashboard() {
		setPopup(true);
	}

	HashMap producePageData()
		{
		
		HashMap sData = getSessionData();
		String refr = req.getQueryString();	
			
		/*Set the parent dashboard id for the dashboard view pages, -1 by default
		 */
		String did = getStringParameterValue("parent_did", "-1", 0);
			
		sData.put("parent_did", did);
			
		Logger.debug("Submitdashboard","go to :  Dashboardview?"+refr,null);
		sData.put("targetquery",refr);
		addLabelNames(sData);
		return sData;			
		}

	HashMap validateFormData() {
		return null;
	}

	String getTemplateName() {
		return "_submitdashboard.htmp";
	}

	protected boolean isTitleNeeded() {
		  return false;
		}
	String getSubmitPage() {
		return "Submitdashboard";
	}

	String getCancelPage() {
		return "Submitdashboard";
	}
	protected boolean isLabelsNeeded() {
		  return false;
		}
}
