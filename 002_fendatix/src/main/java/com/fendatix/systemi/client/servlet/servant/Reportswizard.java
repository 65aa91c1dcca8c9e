/*
 * Serves as the shared base for the pages of a multi-step report wizard. Each page subclass names
 * its current, previous and next page, and this class turns the posted button into the next URL,
 * keeps the wizard state and saves it. The state is a ReportswizardBean held in the HTTP session
 * under WIZARD_BEAN plus the REPORT_ID parameter, so every page of one report edits the same bean.
 * saveWizardBean records the report id in runReportId, and getSubmitPage later appends it for the
 * save-and-run buttons, so the save has to happen before the URL is built.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.servlet.helper.ReportswizardBean;
import com.fendatix.systemi.client.servlet.helper.ReportswizardDataCopy;
import com.fendatix.systemi.client.servlet.helper.ReportswizardDataWrite;
import com.fendatix.util.HttpUtils;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;

import javax.servlet.http.HttpSession;

public abstract class Reportswizard extends BaseFormProcessor {

	private static final String CLASS_ID = "Reportswizard";

	/**
	 * Returned by getAllowences, so MANAGE_ONDEMAND is the only responsibility listed for these
	 * pages.
	 */
	static final Object[] ALLOWED_RESPS = { ResponsibilitiesHelper.MANAGE_ONDEMAND };

	public static final int TABULAR_REPORT = 1;
	public static final int CROSSTAB_REPORT = 2;
	public static final int VERTICAL_REPORT = 3;
	public static final int GROUP_REPORT = 4;

	public static final int ALIGN_LEFT = 1;
	public static final int ALIGN_CENTER = 2;
	public static final int ALIGN_RIGHT = 3;

	public static final int GROUP_ABOVE = 3;
	public static final int GROUP_LEFT_REPEAT = 1;
	public static final int GROUP_LEFT_NO_REPEAT = 2;

	public static final int NUMBER_COLUMN_DEFAULT_SIZE = 10;
	public static final int DATE_COLUMN_DEFAULT_SIZE = 20;
	public static final int VARCHAR_COLUMN_DEFAULT_SIZE = 40;

	public static final int SORT_ASC = 1;
	public static final int SORT_DESC = 2;

	public static final int TOTAL_COUNT = 1;
	public static final int TOTAL_SUM = 2;
	public static final int TOTAL_AVG = 3;
	public static final int TOTAL_MAX = 4;
	public static final int TOTAL_MIN = 5;

	public static final int HORIZONTAL_COLUMN = 1;
	public static final int VERTICAL_COLUMN = 2;
	public static final int DATA_COLUMN = 3;

	/**
	 * Fallback colour codes that Reportswizardcolor uses when a textColor or fillColor parameter
	 * is missing from the form.
	 */
	public static final int DEFAULT_TEXT_COLOR = 24;
	public static final int DEFAULT_FILL_COLOR = 29;

	public static final String PAGE_TITLE = "Reportswizardtitle";
	public static final String PAGE_COLUMNS = "Reportswizardcolumns";
	public static final String PAGE_CT_COLUMNS = "Reportswizardcrosstabcolumns";
	public static final String PAGE_GROUP = "Reportswizardgroup";
	public static final String PAGE_TOTALS = "Reportswizardtotals";
	public static final String PAGE_SORT = "Reportswizardsort";
	public static final String PAGE_HEADERS = "Reportswizardheaders";
	public static final String PAGE_FILTERS = "Reportswizardfilters";
	public static final String PAGE_COLORS = "Reportswizardcolor";
	public static final String PAGE_DISPLAY = "Reportswizarddisplay";

	public static final int TAB_ENABLE = 1;
	public static final int TAB_DISABLE = 2;
	public static final int TAB_HIGHLIGHT = 3;

	public static final int ORDINARY_REPORT_OUTPUT = 1;
	public static final int INFOPORT_REPORT_OUTPUT = 2;

	/**
	 * Values of the posted "button" parameter; isSaveWizard treats only the four SAVE values as
	 * saves.
	 */
	public static final String NEXT = "NEXT";
	public static final String BACK = "BACK";
	public static final String SUBMIT = "SAVE";
	public static final String SUBMITNRUN = "SAVENRUN";
	public static final String SUBMITNEW = "SAVENEW";
	public static final String SUBMITNEWNRUN = "SAVENEWNRUN";
	public static final String WIZARD_BEAN = "WIZARD_BEAN";

	protected static final String ERROR_MSG = "ERROR_MSG";

	/**
	 * Holds the report id from the last saveWizardBean call on this instance and stays -1 until
	 * one runs; getSubmitPage appends it as RUN_REPORT_ID.
	 */
	protected int runReportId = -1;

	/**
	 * The default accepts every page; a subclass can override it to reject the posted data.
	 */
	protected boolean validateCurrPage(HashMap formPageData) {
		return true;
	}

	protected abstract String getWizardCurrentPage();

	protected abstract String getWizardPreviousPage();

	protected abstract String getWizardNextPage();

	protected Object[] getAllowences() {
		return ALLOWED_RESPS;
	}

	/**
	 * Builds the return URL to the report list, for example "Reports?page=3&SEARCH_NAME=abc". Only
	 * the search name is URL-encoded; page is passed as received.
	 */
	protected String getCancelPage() {
		String page = getStringParameterValue("page");
		String searchname = HttpUtils.urlEncode(getStringParameterValue("SEARCH_NAME"));

		StringBuffer sbufPage = new StringBuffer();
		sbufPage.append("Reports?page=").append(page).append("&SEARCH_NAME=").append(searchname);

		return sbufPage.toString();
	}

	/**
	 * Drops the session bean under the same key that getWizardBean uses, so the next wizard visit
	 * for this REPORT_ID starts with a fresh bean.
	 */
	protected void cancelCleanup() {

		HttpSession session = getSession();
		int reportid = getIntParameterValue("REPORT_ID", -1, 0);

		if (session != null) {
			session.removeValue(WIZARD_BEAN + reportid);
			Logger.debug(CLASS_ID, "Removed the wizard bean from session.", null);
		}

	}

	/**
	 * Maps the posted button to the next page and returns a relative URL that carries REPORT_ID,
	 * page and SEARCH_NAME forward, plus a suffix for some buttons.
	 */
	protected String getSubmitPage() {
		String button = getStringParameterValue("button", "", 0);
		String page = getStringParameterValue("page");
		String searchname = getStringParameterValue("SEARCH_NAME");
		String oldreportname = getStringParameterValue("OLD_REPORT_NAME", " ", 0);
		int reportid = getIntParameterValue("REPORT_ID", -1, 0);
		searchname = HttpUtils.urlEncode(searchname);
		String suffix = "";

		String nextPage = "";

		ReportswizardBean wizardBean = getWizardBean();
		int reportType = wizardBean.getReportType();
		int[] columnSeqArr = wizardBean.getColumnSeqArr();

		// Order matters here. Navigation and save buttons come first, then tabs 1 and 2. Any other
		// value is redirected to the columns page while no columns are chosen, and to the group
		// page for a group report without group levels. Only after that are tabs 3 to 9 honoured.
		// An unknown value stays on the current page.
		if (button.equals(NEXT))
			nextPage = getWizardNextPage();
		else if (button.equals(BACK))
			nextPage = getWizardPreviousPage();
		else if (button.equals(SUBMIT))
			nextPage = "Reports";
		else if (button.equals(SUBMITNRUN)) {
			nextPage = "Reports";
			// runReportId is filled by saveWizardBean. If no save ran on this instance, the suffix
			// carries -1.
			suffix = "&RUN_REPORT_ID=" + runReportId;
		} else if (button.equals(SUBMITNEWNRUN)) {
			nextPage = "Reports";
			suffix = "&RUN_REPORT_ID=" + runReportId;
		} else if (button.equals("1")) {
			nextPage = PAGE_TITLE;
			suffix = "&OLD_REPORT_NAME=" + HttpUtils.urlEncode(oldreportname);
		} else if (button.equals("2")) {
			if (reportType == CROSSTAB_REPORT)
				nextPage = PAGE_CT_COLUMNS;
			else
				nextPage = PAGE_COLUMNS;
		} else if (columnSeqArr == null)
			if (reportType == CROSSTAB_REPORT)
				nextPage = PAGE_CT_COLUMNS;
			else
				nextPage = PAGE_COLUMNS;
		else if (wizardBean.getGroupByLevelArr() == null && reportType == GROUP_REPORT && columnSeqArr != null)
			nextPage = PAGE_GROUP;
		else if (button.equals("3"))
			nextPage = PAGE_GROUP;
		else if (button.equals("4"))
			nextPage = PAGE_TOTALS;
		else if (button.equals("5"))
			nextPage = PAGE_SORT;
		else if (button.equals("6"))
			nextPage = PAGE_HEADERS;
		else if (button.equals("7"))
			nextPage = PAGE_FILTERS;
		else if (button.equals("8"))
			nextPage = PAGE_COLORS;
		else if (button.equals("9"))
			nextPage = PAGE_DISPLAY;
		else {
			Logger.error(CLASS_ID, "Navigation not specified. Showing the next page.", null);
			nextPage = getWizardCurrentPage();
		}

		// Example: button "5" on a tabular report with columns chosen gives
		// "Reportswizardsort?REPORT_ID=12&page=2&SEARCH_NAME=abc".
		StringBuffer sbufPage = new StringBuffer();
		sbufPage.append(nextPage).append("?REPORT_ID=").append(reportid).append("&page=").append(page).append("&SEARCH_NAME=").append(searchname)
				.append(suffix);

		return sbufPage.toString();
	}

	/**
	 * Looks up the bean for this report's id and creates and stores an empty one on first use. The
	 * session is dereferenced directly, so a session must already exist.
	 */
	protected ReportswizardBean getWizardBean() {

		HttpSession session = getSession();
		int reportid = getIntParameterValue("REPORT_ID", -1, 0);

		// The key joins the prefix and the id, for example "WIZARD_BEAN42", or "WIZARD_BEAN-1"
		// when REPORT_ID is absent.
		ReportswizardBean wizardBean = (ReportswizardBean) session.getValue(WIZARD_BEAN + reportid);

		if (wizardBean == null) {
			wizardBean = new ReportswizardBean();
			session.putValue(WIZARD_BEAN + reportid, wizardBean);
		}

		return wizardBean;
	}

	/**
	 * Persists the whole bean. SAVENEW and SAVENEWNRUN copy it through ReportswizardDataCopy;
	 * every other description, including the empty one Reportswizardcolor passes, writes it
	 * through ReportswizardDataWrite.
	 */
	protected boolean saveWizardBean(HashMap formPageData, String description) {
		boolean wasSaved = false;
		Connection con = null;
		ReportswizardBean wizardBean = getWizardBean();

		int userid = -1;
		int enterpriseid = -1;
		try {
			// A non-numeric session value leaves the id at -1 instead of failing the save.
			userid = Integer.parseInt(getSession().getValue("userid").toString());
			enterpriseid = Integer.parseInt(getSession().getValue("enterpriseid").toString());
		} catch (NumberFormatException e) {
			// keep the default ids
		}

		// Taken before the save so runReportId is set even when the save fails.
		runReportId = wizardBean.getReportId();

		if (wizardBean != null) {
			try {
				con = getDefaultConnection(CLASS_ID, false);

				if (description.equals(SUBMITNEW) || description.equals(SUBMITNEWNRUN)) {
					wasSaved = new ReportswizardDataCopy(con, wizardBean, userid, enterpriseid).copyWizardData(formPageData);
				} else {
					wasSaved = new ReportswizardDataWrite(con, wizardBean, userid, enterpriseid).writeWizardData(formPageData);
				}

				if (wasSaved) {
					Logger.debug(CLASS_ID, "Successfully saved wizard data.", null);
					// Read again after a successful save because the helper may have assigned the
					// bean a new report id, as a copy would.
					runReportId = wizardBean.getReportId();
					Logger.debug(CLASS_ID, "New report id :" + runReportId, null);
					// After a successful save the bean is removed from the session, so later pages
					// for this id start empty.
					cancelCleanup();
				} else {
					// Reads the ERROR_MSG entry that the helper may have stored in the form data.
					String errmsg = (String) formPageData.get(ERROR_MSG);
					Logger.error(CLASS_ID, "Error saving wizard data." + errmsg, null);
				}

			} catch (SQLException ex) {
				Logger.error(CLASS_ID, "Error while saving wizard." + ex.getMessage(), null);
			} finally {
				// Runs on success, failure and SQLException alike, so the connection always goes
				// back.
				returnConnection(con);
			}
		}

		return wasSaved;
	}

	/**
	 * Adds the shared tab and header entries to a page's form data. GROUP_TAB, SORT_TAB and
	 * SHOW_SAVEAS act as flags whose value is the map itself.
	 */
	protected void setWizardTabs(ReportswizardBean wizardBean, HashMap formPageData) {
		int reportType = wizardBean.getReportType();

		// Group tab
		if (reportType == GROUP_REPORT)
			formPageData.put("GROUP_TAB", formPageData);

		// Sort tab
		if (reportType != CROSSTAB_REPORT)
			formPageData.put("SORT_TAB", formPageData);

		formPageData.put("page", getStringParameterValue("page"));
		formPageData.put("SEARCH_NAME", getStringParameterValue("SEARCH_NAME"));
		formPageData.put("DSH_RPT", "_on");
		formPageData.put("REPORT_NAME", wizardBean.getReportName());
		// Passed on as the raw string with "-1" as default, unlike the int parsing used elsewhere.
		formPageData.put("REPORT_ID", getStringParameterValue("REPORT_ID", "-1", 0));

		// A report id other than -1 means the bean belongs to a stored report.
		if (wizardBean.getReportId() != -1)
			formPageData.put("SHOW_SAVEAS", formPageData);
	}

	/**
	 * Maps a TOTAL_* code to its SQL aggregate name; any unknown code, for example 0, falls back
	 * to "count".
	 */
	public static String getTotalFuncName(int operation) {
		String func = null;
		switch (operation) {
		case TOTAL_COUNT:
			func = "count";
			break;
		case TOTAL_SUM:
			func = "sum";
			break;
		case TOTAL_AVG:
			func = "avg";
			break;
		case TOTAL_MAX:
			func = "max";
			break;
		case TOTAL_MIN:
			func = "min";
			break;
		default:
			func = "count";
		}
		return func;
	}

	/**
	 * True only for SAVE, SAVENRUN, SAVENEW and SAVENEWNRUN.
	 */
	protected static boolean isSaveWizard(String button) {
		boolean bSaveWizard = false;
		if (button.equals(SUBMIT) || button.equals(SUBMITNRUN) || button.equals(SUBMITNEW) || button.equals(SUBMITNEWNRUN)) {
			bSaveWizard = true;
		}

		return bSaveWizard;
	}

}
