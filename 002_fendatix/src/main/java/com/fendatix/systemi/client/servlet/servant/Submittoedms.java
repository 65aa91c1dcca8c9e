/*
 * Popup page that stores the request's nodeid (falling back to -1) as node_id and a new
 * Math.random() value as random. It then adds label names and renders submittoedms_template.htm.
 */
package com.fendatix.systemi.client.servlet.servant;

import java.util.HashMap;

public class Submittoedms extends BaseFormProcessor {
	public Submittoedms() {
		setPopup(true);
	}

	HashMap producePageData() {
		HashMap sessData = getSessionData();
		sessData.put("node_id",getIntParameterValue("nodeid", -1, 0)+"");
		sessData.put("random",Math.random()+"");
		addLabelNames(sessData);		
		return sessData; 
	}

	HashMap validateFormData() {
		return null;
	}

	

	String getTemplateName() {
		return "submittoedms_template.htm";
	}

	String getSubmitPage() {
		return "Submittoedms";
	}

	String getCancelPage() {
		return "Submittoedms";
	}

	
}
