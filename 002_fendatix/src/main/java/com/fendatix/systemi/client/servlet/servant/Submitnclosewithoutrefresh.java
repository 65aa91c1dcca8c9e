/*
 * Popup page that adds label names and renders submitnclosewithoutrefresh_template.htm. Submit and
 * cancel both route to Submitnclose rather than to this class.
 */
package com.fendatix.systemi.client.servlet.servant;

import java.util.HashMap;

public class Submitnclosewithoutrefresh extends BaseFormProcessor {
	public Submitnclosewithoutrefresh() {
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
		return "submitnclosewithoutrefresh_template.htm";
	}

	String getSubmitPage() {
		return "Submitnclose";
	}

	String getCancelPage() {
		return "Submitnclose";
	}

	
}
