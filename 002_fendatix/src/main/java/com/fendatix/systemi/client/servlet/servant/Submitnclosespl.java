/*
 * Popup page that copies the request's flag and id_list values into the session data as "flag" and
 * "ids" for submitnclosespl_template.htm, without adding label names. Submit and cancel both
 * target this class.
 */
package com.fendatix.systemi.client.servlet.servant;

import java.util.HashMap;

public class Submitnclosespl extends BaseFormProcessor {
	public Submitnclosespl() {
		setPopup(true);
	}

	HashMap producePageData() {
		HashMap sessData = getSessionData();
		sessData.put("flag",getStringParameterValue("flag"));
		sessData.put("ids",getStringParameterValue("id_list"));
		return sessData; 
	}

	HashMap validateFormData() {
		return null;
	}

	

	String getTemplateName() {
		return "submitnclosespl_template.htm";
	}

	String getSubmitPage() {
		return "Submitnclosespl";
	}

	String getCancelPage() {
		return "Submitnclosespl";
	}

	
}
