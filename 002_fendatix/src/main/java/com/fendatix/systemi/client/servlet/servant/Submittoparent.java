/*
 * Popup page that builds the URL a parent window should reload and passes it, with a form name and
 * an optional callback, to submittoparent_template.htm. producePageData joins refreshpage to the
 * full incoming query string, adds "&submit.x=true" when pageflg is "validate" and "#anchor" when
 * an anchor is given, and stores the result under ".refreshpage". validateFormData returns the
 * session data instead of null.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;

import java.util.HashMap;

public class Submittoparent extends BaseFormProcessor {

	private static final String CLASS_ID = "Submittoparent";
	private static final String FORMNAME = "formname";
	private static final String CALLBACKFUNC = "callbackfunc";
	private static final String CALLBACKFUNCEXISTS = "callbackfuncexists";

	public Submittoparent() {
		setPopup(true);
	}

	HashMap producePageData()
	{
		HashMap sData = getSessionData();
		Logger.debug(CLASS_ID, "q str:"+req.getQueryString(), null);
		String refreshpage = getStringParameterValue("refreshpage", "", 0);
		Logger.debug(CLASS_ID, "refresh page:"+refreshpage, null);

		//Get the callback function name
		//Set callbackfunc to null before put later actual callbackfunc in sData
		//Finally we will check in .htm if callbackfuncexists then will call function from parent
		String callBackFunctionName ="";
		// Both keys are cleared first so that no earlier value stays in the session data. The
		// exists key gets a one-entry map only when a callback name is supplied.
		sData.put(CALLBACKFUNC, null);
		sData.put(CALLBACKFUNCEXISTS, null);
		callBackFunctionName	=	getStringParameterValue(CALLBACKFUNC, "", 0);
		if(!callBackFunctionName.equals("")){
			//Set the callbackfuncexists flag
			HashMap dummyMap = new HashMap();
			dummyMap.put(CALLBACKFUNC, callBackFunctionName);
			sData.put(CALLBACKFUNCEXISTS, dummyMap);
			sData.put(CALLBACKFUNC, callBackFunctionName);
		}





		String returnQueryString="";
	
		if(getStringParameterValue("pageflg", "", 0).equals("validate")){
			Logger.debug(CLASS_ID,"1..",null);
			// For example, refreshpage "Editx" with the query "a=1&pageflg=validate" gives
			// "Editx?a=1&pageflg=validate&submit.x=true".
			returnQueryString	= refreshpage+ "?"+req.getQueryString() + "&submit.x=true";
		} else{
			Logger.debug(CLASS_ID,"2..",null);		
			returnQueryString	= refreshpage+ "?"+req.getQueryString();
		}
		if(!getStringParameterValue("anchor", "", 0).equals("")){
			returnQueryString += "#"+getStringParameterValue("anchor", "", 0);
		}
		
		sData.put(".refreshpage", returnQueryString);
		String formName="";
		formName	= getStringParameterValue(FORMNAME, "", 0);
		Logger.debug(CLASS_ID, "form name:"+formName, null);
		if(!formName.equals("")){
			sData.put(FORMNAME, formName);
		}else{
			// With no formname supplied, the resource message no_form_name is stored instead.
			sData.put(FORMNAME, getResourceMsg("no_form_name"));
		}
			
		addLabelNames(sData);
		return sData; 
	}

	HashMap validateFormData() {
		return getSessionData();
	}	

	String getTemplateName() {
		return "submittoparent_template.htm";
	}

	String getSubmitPage() {
		return "Submittoparent";
	}

	String getCancelPage() {
		return "Submittoparent";
	}

}
