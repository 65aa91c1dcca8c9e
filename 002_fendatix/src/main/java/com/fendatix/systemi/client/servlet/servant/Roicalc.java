/*
 * Shows the ROI calculator popup with eight a_ request values put into the session map. On submit
 * it passes the same eight values on to the Roiresult page in a query string.
 */
package com.fendatix.systemi.client.servlet.servant;

import java.util.HashMap;

import com.fendatix.util.HttpUtils;

public class Roicalc extends BaseFormProcessor{
	public Roicalc()
	{
		setPopup(true);
	}
	
	protected boolean isLoginForm() { return true; }		

	String getTemplateName() { return "products_features_roi_calculator.htm"; }

	String getSubmitPage() 
	{ 	
		// Pairs are joined by hand in a fixed order and each value is URL-encoded, so an & or =
		// typed in a field cannot break the string; the result looks like
		// Roiresult?a_budget=...&a_spendms=...&a_roipc=....
		String linkdata="";
		linkdata+="a_budget="+HttpUtils.urlEncode(getStringParameterValue("a_budget"));
		linkdata+="&a_spendms="+HttpUtils.urlEncode(getStringParameterValue("a_spendms"));
		linkdata+="&a_spendpost="+HttpUtils.urlEncode(getStringParameterValue("a_spendpost"));
		linkdata+="&a_lose="+HttpUtils.urlEncode(getStringParameterValue("a_lose"));
		linkdata+="&a_save="+HttpUtils.urlEncode(getStringParameterValue("a_save"));
		linkdata+="&a_benefit="+HttpUtils.urlEncode(getStringParameterValue("a_benefit"));
		linkdata+="&a_roi="+HttpUtils.urlEncode(getStringParameterValue("a_roi"));
		linkdata+="&a_roipc="+HttpUtils.urlEncode(getStringParameterValue("a_roipc"));
		
		return "Roiresult?"+linkdata;
	
	}
	
	String getCancelPage() { return ""; }
	
	HashMap producePageData()
	{
		// Each value is stored under its parameter name, so the template finds it under the same
		// key the submit link uses.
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
