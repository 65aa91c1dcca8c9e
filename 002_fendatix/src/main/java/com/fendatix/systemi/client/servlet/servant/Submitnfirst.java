/*
 * Popup page that adds label names to the session data and renders submitnfirst_template.htm.
 * validateFormData returns null, and submit and cancel both target Submitnfirst.
 */
package com.fendatix.systemi.client.servlet.servant;

import java.util.HashMap;

public class Submitnfirst extends BaseFormProcessor {
	public Submitnfirst() {
		setPopup(true);
	}

	HashMap producePageData() {
		HashMap sessData = getSessionData();
		addLabelNames(sessData);
		return sessData;
	}

	HashMap validateFormData() {
		return null;
	}

	

	String getTemplateName() {
		return "submitnfirst_template.htm";
	}

	String getSubmitPage() {
		return "Submitnfirst";
	}

	String getCancelPage() {
		return "Submitnfirst";
	}

	
}
