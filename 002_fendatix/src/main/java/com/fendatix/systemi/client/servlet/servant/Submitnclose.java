/*
 * Popup page that only adds label names to the session data and renders submitnclose_template.htm.
 * validateFormData returns null, and submit and cancel both target Submitnclose.
 */
package com.fendatix.systemi.client.servlet.servant;

import java.util.HashMap;

/**
 * This class is intended to close the popup-window
 * 
 */
public class Submitnclose extends BaseFormProcessor {
	public Submitnclose() {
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
		return "submitnclose_template.htm";
	}

	String getSubmitPage() {
		return "Submitnclose";
	}

	String getCancelPage() {
		return "Submitnclose";
	}

	
}
