package com.fendatix.systemi.client.servlet.servant;

import java.util.HashMap;

/**
 * Business logic to generate the Application Setup menu.
 */
public class Appsetup extends BaseFormProcessor {

	/**
	 * Responsibilities allowed to access application setup.
	 */
	static final Object[] ALLOWED_RESPS = { ResponsibilitiesHelper.MANAGE_APPLICATION };
	/**
	 * Class ID name used in log messages.
	 */
	protected static String CLASS_ID = "Appsetup";

	/**
	 * Constructor
	 */
	public Appsetup() {
		super();
		setUseWrapper(true);
	}

	/**
	 * Implementation of BaseFormProcessor.producePageData
	 */
	HashMap producePageData() {
		final HashMap resultData = new HashMap();
		resultData.put("APP_ADM","_on");
		return resultData;
	}

	/**
	 * Implementation of BaseFormProcessor.validateFormData
	 */
	HashMap validateFormData() {
		return null;
	}

	String getTemplateName() {
		return "application_setup_template.htmp";
	}

	String getSubmitPage() {
		return null;
	}

	String getCancelPage() {
		return null;
	}

	protected Object[] getAllowences() {
		return ALLOWED_RESPS;
	}
}
