/*
 * Result popup for the ROI calculator: takes the eight a_ values that Roicalc puts in its submit
 * link and hands them to the second calculator template through the session map; its submit and
 * cancel pages are empty.
 */
package com.fendatix.systemi.client.servlet.servant;

import java.util.HashMap;

public class Roiresult extends BaseFormProcessor{
	public Roiresult()
	{
		setPopup(true);
	}
	
	protected boolean isLoginForm() { return true; }		

	String getTemplateName() { return "products_features_roi_calculator2.htm"; }

	String getSubmitPage() 
	{ 	
		return "";
	}
	
	String getCancelPage() { return ""; }
	
	HashMap producePageData()
	{
		// Keys match the parameter names Roicalc sends.
		HashMap coreData = getSessionData();
		coreData.put("a_budget",getStringParameterValue("a_budget"));
		coreData.put("a_spendms",getStringParameterValue("a_spendms"));
		coreData.put("a_spendpost",getStringParameterValue("a_spendpost"));
		coreData.put("a_lose", getStringParameterValue("a_lose"));
		coreData.put("a_save",getStringParameterValue("a_save"));
		coreData.put("a_benefit",getStringParameterValue("a_benefit"));
		coreData.put("a_roi",getStringParameterValue("a_roi"));
		coreData.put("a_roipc",getStringParameterValue("a_roipc"));
		
		return coreData;
	}

	HashMap validateFormData()
	{
		return null;
	}
	
	
}
