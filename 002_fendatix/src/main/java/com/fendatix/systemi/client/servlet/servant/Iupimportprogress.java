package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;

import java.util.HashMap;

/**
 * This Class Handles the request for the Iup import progress page
 */
public final class Iupimportprogress extends BaseFormProcessor {
	final static String HV_ERROR = "error";
	final static Object[] ALLOWED_RESPS = { ResponsibilitiesHelper.MANAGE_COMPANIES };
	final static String ERR_MSG_NOTCONNECTED = "not_connected";
	final static String HV_SEARCH_NAME = "SEARCH_NAME";
	private static final String CLASS_ID = "Iupimportprogress";
	final static String DEPENDENCY_STR = "dependency_str";
	final static String DEPENDENCIES = "dependencies";
	private ScrollHelper scroller;
	boolean refreshpage = true;
	static String currentmodulename = "";
	static String platform_objects[][] = Iupimport.platform_objects;
	private static final int IN = 0;
	private static final int OUT = 1;
	private static final int INOUT = 2;

	/**
	 * <p>
	 * Constructor for Iupimportprogress.
	 */
	public Iupimportprogress() {

		setUseWrapper(true);

	}

	/**
	 * Used to return number of pages
	 * 
	 * @param total
	 *            number of Records
	 * @return pagecount number of Pages
	 */
	public int getPageNo(int total, int displayrecords) {
		int pagecount;
		if (total % displayrecords == 0) {
			pagecount = total / displayrecords;
		} else {
			pagecount = (total / displayrecords) + 1;
		}
		return pagecount;
	}

	/**
	 * <p>
	 * Loads the module and transaction values of the request into the session map.
	 * 
	 * @return data map containing all values loaded.
	 */
	@SuppressWarnings("static-access")
	HashMap producePageData() {
		HashMap data = null;

		try {

			data = getSessionData();

			if (refreshpage) {
				data.clear();
			}

			String enterpriseid = getSession().getValue("enterpriseid") + "";
			int intEnterpriseId = Integer.parseInt(enterpriseid);

			String helppage = "";
			data.put("helppage", helppage);
			data.put("SYS_MNG", "_on");
			data.put("error_alert", "");
			String modulename = getStringParameterValue("modulename", "DefaultAllModules", 0);
			Logger.debug(CLASS_ID, "Get the Module name..." + modulename, null);
			String moduleid = getStringParameterValue("moduleid", "DefaultAllModules", 0);

			String transaction_id = getStringParameterValue("transaction_id", "0", 0);
			int transactionId = Integer.parseInt(transaction_id);
			Logger.debug(CLASS_ID, "Get the transaction_id..." + transactionId, null);

			data.put("modulename", modulename);
			data.put("moduleid", moduleid);
			data.put("transaction_id", transactionId + "");

		} catch (Exception e) {
			Logger.error(CLASS_ID, "Exception: in finally:" + e.getMessage(), null);
		}

		return data;

	}

	/**
	 * <p>
	 * No form data to validate
	 */
	HashMap validateFormData() {
		return null;
	}

	/**
	 * Gets the template name iup_import_progress.htmp
	 * 
	 */
	String getTemplateName() {
		return "iup_import_progress.htmp";
	}

	/**
	 * <p>
	 * Gets the submission page name
	 */
	String getSubmitPage() {
		return ("Iupimport");

	}

	/**
	 * <p>
	 * Gets the cancel page name
	 */
	String getCancelPage() {

		return "";

	}

	/**
	 * <P>
	 * Get allowences
	 * 
	 */
	protected Object[] getAllowences() {
		return Iup.ALLOWED_RESPS;
	}
}
