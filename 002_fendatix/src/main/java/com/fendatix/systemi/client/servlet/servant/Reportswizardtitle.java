/*
 * Drives the title and properties step of the report wizard. producePageData fills a template map
 * from the session wizard bean. On the first visit for an existing report, it first loads the
 * report and metric info from the database. validateFormData reads the posted fields and checks
 * them, then applies any change of report type or metric. It copies the values into the bean only
 * when they pass and the report and metric column counts agree. It returns null to go to the next
 * page, or a map to redisplay this one. checkMetricColumns and loadReportDates are shared helpers
 * used by both paths.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.interfaces.DateConverter;
import com.fendatix.systemi.client.servlet.DateConvFactory;
import com.fendatix.systemi.client.servlet.helper.ReportswizardBean;
import com.fendatix.systemi.client.servlet.helper.ReportswizardDataAccess;
import com.fendatix.systemi.client.util.DateUtils;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;

public class Reportswizardtitle extends Reportswizard {
	private static final String CLASS_ID = "Reportswizardtitle";

	/**
	 * These keys are looked up through getResourceMsg to get the text shown to the user, and are
	 * not displayed as they stand.
	 */
	private static final String ERROR_BLANK = "ERROR_BLANK";
	private static final String ERROR_REP_NAME_ILLEGAL_CHARS = "ERROR_REP_NAME_ILLEGAL_CHARS";
	private static final String ERROR_NO_COLUMNS = "ERROR_NO_COLUMNS";
	private static final String ERROR_MSG = "ERROR_MSG";
	private static final String NO_GROUP_COLUMNS = "NO_GROUP_COLUMNS";
	private static final String ERROR_REP_NAME = "ERROR_REP_NAME";
	private static final String REP_COLS_MISSING = "REP_COLS_MISSING";
	private static final String NEW_COLS_ADDED = "NEW_COLS_ADDED";

	/**
	 * Returns the map the title template renders. When the request names a report the bean has not
	 * loaded yet, the bean is filled from the database; otherwise the values already held in the
	 * session bean are shown.
	 */
	HashMap producePageData() {
		// get report properties from DB and put in bean
		// take data from bean and put in hashmap

		Connection conn = null;
		// The default of a single space keeps the check near the end false unless the request
		// sends exactly "OLD_REPORT_NAME".
		String oldReportNameCheck = getStringParameterValue("OLD_REPORT_NAME", " ", 0);
		getSession();
		String cacheWiz = getStringParameterValue("cache_wiz");

		// cancelCleanup runs before getWizardBean, so the bean read next is whatever is left after
		// the cleanup.
		if ("no".equals(cacheWiz)) {
			cancelCleanup();
		}

		ReportswizardBean wizbean = getWizardBean();

		// The session "userid" value is parsed as an int for loadReportInfoFromDB, so a
		// non-numeric value throws NumberFormatException here.
		int whichotab = Integer.parseInt(getSession().getValue("userid").toString());
		HashMap namehash = new HashMap();
		int reportId = getIntParameterValue("REPORT_ID", -1, 0);
		// The database is read only when a positive id is posted and the bean has no name yet, so
		// later visits keep the user's edits. Every other case, including a revisit of a loaded
		// report, replaces the output sections with the defaults.
		if (reportId > 0 && wizbean.getReportName() == null) {
			wizbean.setReportId(reportId);
			try {
				conn = getDefaultConnection(CLASS_ID, false);
				wizbean.loadReportInfoFromDB(conn, whichotab);
				wizbean.loadMetricInfoFromDB(conn);
				// A column count mismatch puts ERROR_MSG into namehash, and it stays there for the
				// template unless it is overwritten further down.
				checkMetricColumns(conn, namehash, wizbean);
			} catch (SQLException se) {
				Logger.error(CLASS_ID,
						"SQLException while getting report data" + se, null);
			} finally {
				// The connection is returned in finally on both paths. If a load fails, the bean
				// keeps whatever was set before the error.
				returnConnection(conn);
			}
		} else {
			wizbean.setOutputSectionsList(ReportswizardDataAccess
					.getDefaultOutputSections());
		}

		setWizardTabs(wizbean, namehash);

		// REPORT_NAME is only the placeholder heading; REPORT_NAME_V below carries the real value,
		// which may be null.
		if (wizbean.getReportName() == null) {
			namehash.put("REPORT_NAME", "New Report");
		}

		if (wizbean.getColumnSeqArr() != null) {
			namehash.put("SHOW_SUBMIT", namehash);
		}

		namehash.put("REPORT_NAME_V", wizbean.getReportName());
		namehash.put("REPORT_TITLE", wizbean.getReportTitle());
		namehash.put("REPORT_ID", String.valueOf(wizbean.getReportId()));
		namehash.put("REPORT_DESC", wizbean.getReportDesc());
		namehash.put("REPORT_SHARED", (wizbean.isShared()) ? "checked" : "");
		addReportType(namehash, wizbean.getReportType());
		Logger.debug(CLASS_ID, "metric name :"
				+ wizbean.getMetricName(), null);
		namehash.put("METRIC_NAME", wizbean.getMetricName());
		namehash.put("METRIC_ID", String
				.valueOf(wizbean.getMetricId()));

		Date sDate = wizbean.getStartDate();
		Date eDate = wizbean.getEndDate();

		// With no stored start date, the database's current date is used. If that query fails,
		// sDate stays null and is still passed to loadReportDates.
		if (sDate == null) {
			try {
				conn = getDefaultConnection(CLASS_ID, false);
				sDate = SQLHelper.getSysdate(conn);
			} catch (SQLException se) {
				Logger.error(CLASS_ID,
						"SQLException while getting start date " + se, null);
			} finally {
				returnConnection(conn);
			}
		}

		loadReportDates(namehash, sDate, eDate);

		namehash.put("RECORDS_PER_PAGE",
				String.valueOf(wizbean.getRecordsPerPage()));

		// getTemplates
		ReportswizardUtils.storeTemplateList(namehash, wizbean
				.getTemplateName());

		// This message overwrites any column mismatch message set earlier.
		if (oldReportNameCheck.equals("OLD_REPORT_NAME")) {
			namehash.put("ERROR_MSG", getResourceMsg(ERROR_REP_NAME));
		}

		return namehash;
	}

	/**
	 * Returns null to move on to the next page, or a map to redisplay this one. The tabs and the
	 * metric column check are prepared first so both outcomes carry them.
	 */
	HashMap validateFormData() {

		Connection conn = null;
		ReportswizardBean wizbean = getWizardBean();
		if (wizbean != null) {
			Logger.debug(CLASS_ID, "Retrieved the wizard bean from session.",
					null);
		}
		// Get data from parameters and put in wizard bean

		// Load tabs
		HashMap hmap = new HashMap();
		setWizardTabs(wizbean, hmap);

		if (wizbean.getColumnSeqArr() != null) {
			hmap.put("SHOW_SUBMIT", hmap);
		}

		// A mismatch blocks copying the form into the bean. An exception leaves it false, so that
		// case does not block saving.
		boolean colmismatch = false;
		Connection tmpConn = null;
		try {
			tmpConn = getDefaultConnection(CLASS_ID, false);
			colmismatch = checkMetricColumns(tmpConn, hmap, wizbean);
		} catch (Exception e) {

		} finally {

			returnConnection(tmpConn);
		}

		String repName = getStringParameterValue("REPORT_NAME");

		String repTitle = getStringParameterValue("REPORT_TITLE");
		int repId = getIntParameterValue("REPORT_ID", -1, 0);
		String repDesc = getStringParameterValue("REPORT_DESC");
		int reportStyle = getIntParameterValue("REPORT_STYLE", 1, 0);

		String metricName = getStringParameterValue("METRIC_NAME");
		int metricId = getIntParameterValue("METRIC_ID", -1, 0);
		// The default of 0 fails the records-per-page check in validateCurrPage, so a missing
		// field is reported as blank.
		int recordsPerPage = getIntParameterValue("RECORDS_PER_PAGE", 0, 0);
		String templateName = getStringParameterValue("template", "Default",
				0);
		String oldReportNameCheck = getStringParameterValue("OLD_REPORT_NAME");

		// Any non-null value marks the report shared, since only presence is checked.
		String trs = getStringParameterValue("REPORT_SHARED");
		boolean shared = false;

		if (trs != null)
			shared = true;

		Logger.debug(CLASS_ID,
				"REPORT TYPE :" + reportStyle, null);

		DateConverter conv = DateConvFactory.getInstance();

		Date startDate = conv.fieldsToTimestamp("START_DAY", "START_MONTH",
				"START_YEAR", "START_HOUR", "START_MINUTE", "START_SECOND",
				"START_AMPM", req, hmap);

		Logger.debug(CLASS_ID, "start date :" + startDate, null);

		conv = DateConvFactory.getInstance();
		Date endDate = conv.fieldsToTimestamp("END_DAY", "END_MONTH",
				"END_YEAR", "END_HOUR", "END_MINUTE", "END_SECOND",
				"END_AMPM", req, hmap);

		boolean valid = validateCurrPage(repName, repTitle,
				metricName, recordsPerPage, hmap);

		// The type change is applied before the validity test, so it happens even when the page is
		// redisplayed. A stored type of 0 skips the reset; for example, stored 1 and posted 4
		// calls resetReportType(1, 4).
		int rptType = wizbean.getReportType();
		if (rptType != reportStyle && rptType != 0) {
			wizbean.resetReportType(rptType, reportStyle);
		}

		int oldMetricId = wizbean.getMetricId();
		// A stored id of -1 means no earlier metric. When the metric changes, the bean is reset
		// for the new one and the mismatch flag is cleared, because it was computed against the
		// old metric's columns.
		if (oldMetricId != -1 && oldMetricId != metricId) {
			try {
				conn = getDefaultConnection(CLASS_ID, false);
				wizbean.resetInfolet(conn, metricId);
				colmismatch = false;
			} catch (SQLException se) {
				Logger
						.error(
								CLASS_ID,
								"SQLException while getting new infolet details "
										+ se, null);
			} finally {
				returnConnection(conn);
			}
		}

		// The bean is updated only here. In the other branch, the session bean keeps its previous
		// values.
		if (valid && !colmismatch) {

			wizbean.setReportName(repName);
			wizbean.setReportTitle(repTitle);
			wizbean.setReportDesc(repDesc);
			wizbean.setReportType(reportStyle);
			wizbean.setShared(shared);
			wizbean.setReportId(repId);
			wizbean.setMetricId(metricId);
			wizbean.setMetricName(metricName);
			wizbean.setStartDate(startDate);
			wizbean.setEndDate(endDate);
			wizbean
					.setRecordsPerPage(recordsPerPage);
			wizbean.setTemplateName(templateName);

			// The bean has already been updated at this point, so producePageData redisplays the
			// page from the new values with the duplicate name error.
			if ("OLD_REPORT_NAME".equals(oldReportNameCheck)) {

				// reload the page with error, a copy of the report cannot
				// keep the same name
				Logger.error(CLASS_ID,
						"Same Name for new copy Report.", null);
				HashMap namehash = producePageData();
				// get error
				namehash.put("ERROR_MSG", getResourceMsg("ERROR_REP_NAME"));

				return namehash;
			}

			String bclick = getStringParameterValue("button", "", 0);

			// Only a save button runs these checks. Any other button falls through to return null
			// and the next page.
			if (isSaveWizard(bclick)) {
				if (wizbean.getColumnSeqArr() == null) {
					// cols array is null so get error and redisplay page
					Logger.error(CLASS_ID,
							"No columns in report.", null);

					HashMap namehash = producePageData();
					// get error
					namehash.put("ERROR_MSG", getResourceMsg(ERROR_NO_COLUMNS));

					return namehash;
				} else if (reportStyle == 4
						&& wizbean.getGroupByLevelArr() == null) {
					// Group by level array is null in group by report
					// get error and redisplay page
					Logger.error(CLASS_ID,
							"Please add atleast one grouping column.",
							null);
					HashMap namehash = producePageData();
					namehash
							.put(ERROR_MSG, getResourceMsg(NO_GROUP_COLUMNS));

					return namehash;
				}

				// On failure saveWizardBean leaves its message in hmap. It is copied over because
				// producePageData builds a fresh map without it.
				if (!(saveWizardBean(hmap, bclick))) {
					String msg = (String) hmap.get(ERROR_MSG);

					HashMap namehash = producePageData();
					namehash.put(ERROR_MSG, msg);
					return namehash;
				}
			}
			// redirect to next page
			return null;
		} else {
			// load the page with user entered values

			if (!"".equals(repName)) {
				hmap.put("REPORT_NAME", repName);
			} else {
				hmap.put("REPORT_NAME", "New Report");
			}
			hmap.put("REPORT_NAME_V", repName);
			hmap.put("REPORT_TITLE", repTitle);
			hmap.put("REPORT_ID", String.valueOf(repId));
			hmap.put("REPORT_DESC", repDesc);
			hmap.put("REPORTS_SHARED", (shared) ? "checked" : "");
			addReportType(hmap, reportStyle);

			hmap.put("METRIC_NAME", wizbean.getMetricName());
			hmap.put("METRIC_ID", String.valueOf(wizbean
					.getMetricId()));
			loadReportDates(hmap, startDate, endDate);
			hmap.put("RECORDS_PER_PAGE", String.valueOf(recordsPerPage));
			ReportswizardUtils.storeTemplateList(hmap,
					wizbean.getTemplateName());
			return hmap;
		}
	}

	protected String getWizardCurrentPage() {
		return "Reportswizardtitle";
	}

	protected String getWizardPreviousPage() {
		return null;
	}

	/**
	 * The crosstab type uses its own column page; every other type goes to the common column page.
	 */
	protected String getWizardNextPage() {
		int reportType = getWizardBean().getReportType();

		if (reportType == CROSSTAB_REPORT) {
			return "Reportswizardcrosstabcolumns";
		}
		return "Reportswizardcolumns";

	}

	String getTemplateName() {
		return "myreports_wizard_title_template.htmp";
	}

	/**
	 * Each failing check marks its field with "*" and sets ERROR_MSG, so a later failure replaces
	 * an earlier message. For example, a name with illegal characters and a zero records count
	 * ends with the blank message, while both fields stay marked.
	 */
	boolean validateCurrPage(String repName, String repTitle, String metricName,
			int recordsPerPage, HashMap hmap) {

		boolean valid = true;

		if (Reportsutils.isBlankField(repName)) {
			hmap.put("REPORT_NAME_ERR", "*");
			hmap.put("ERROR_MSG", getResourceMsg(ERROR_BLANK));
			valid = false;
		}

		if (Reportsutils.isBlankField(repTitle)) {
			hmap.put("REPORT_TITLE_ERR", "*");
			hmap.put("ERROR_MSG", getResourceMsg(ERROR_BLANK));
			valid = false;
		}

		if (ReportswizardUtils.hasIllegalChars(repName)) {
			hmap.put("REPORT_NAME_ERR", "*");
			hmap.put("ERROR_MSG", getResourceMsg(ERROR_REP_NAME_ILLEGAL_CHARS));
			valid = false;
		}
		if (Reportsutils.isBlankField(metricName)) {
			hmap.put("METRIC_NAME_ERR", "*");
			hmap.put("ERROR_MSG", getResourceMsg(ERROR_BLANK));
			valid = false;
		}

		if (recordsPerPage <= 0) {
			hmap.put("RECORDS_ERR", "*");
			hmap.put("ERROR_MSG", getResourceMsg(ERROR_BLANK));
			valid = false;
		}

		return valid;
	}

	/**
	 * Styles 1 to 4 select their matching option; any other value, such as 0, falls back to
	 * tabular.
	 */
	private static void addReportType(HashMap hmap, int reportStyle) {
		if (reportStyle == 1) {
			hmap.put("TABULAR_CHECKED", "SELECTED");
		} else if (reportStyle == 2) {
			hmap.put("CROSSTAB_CHECKED", "SELECTED");
		} else if (reportStyle == 3) {
			hmap.put("VERTICAL_CHECKED", "SELECTED");
		} else if (reportStyle == 4) {
			hmap.put("GROUP_CHECKED", "SELECTED");
		} else {
			hmap.put("TABULAR_CHECKED", "SELECTED");
		}
	}

	/**
	 * Puts the start and end dates into hmap as separate fields and a display form for the
	 * template. A null end date is written as empty fields.
	 */
	private void loadReportDates(HashMap hmap, Date startDate, Date endDate) {

		Logger.debug(CLASS_ID, "start date:" + startDate, null);

		DateConverter datehelp = DateConvFactory.getInstance();
		datehelp.dateToFields(startDate, "START_DAY", "START_MONTH","START_YEAR", "START_HOUR", "START_MINUTE","START_SECOND", "START_AMPM", hmap);
		datehelp.dateToString(startDate,".START_DATE", "START", hmap);
		hmap.get("START_AMPM").toString();

		DateConverter datehelp1 = DateConvFactory.getInstance();
		if (endDate == null) {
			DateUtils.stringsToFields("END", "", "", "", "", "", "", "", hmap);
			datehelp1.dateToHtml(".END_DATE","END",hmap);			
		} else {
			datehelp1.dateToFields(endDate, "END_DAY", "END_MONTH",
				"END_YEAR", "END_HOUR", "END_MINUTE", "END_SECOND",
				"END_AMPM", hmap);
			datehelp1.dateToHtml(endDate,".END_DATE","END",hmap);
		}

	}

	/**
	 * Method checkMetricColumns. Compares the number of columns of the report
	 * with the number of columns of its metric. If they differ, an error
	 * message telling whether report columns are missing from the metric or
	 * new metric columns were added is put in the map.
	 * 
	 * @return true if the column counts differ
	 */
	private boolean checkMetricColumns(Connection conn, HashMap hmap,
			ReportswizardBean bean) {

		boolean errorsExists = false;

		// A null map or bean returns false without querying.
		if (hmap == null || bean == null) {
			return errorsExists;
		}

		int reportId = bean.getReportId();
		int metricId = bean.getMetricId();

		StringBuffer sb = new StringBuffer();
		sb
				.append("select count(*) from si_report_columns where report_id = ");
		sb.append(reportId);

		StringBuffer sb1 = new StringBuffer();
		sb1.append("select count(*) from si_metric_columns where metric_id = ");
		sb1.append(metricId);

		// Any exception is logged and leaves the result false, so a failed count never blocks
		// saving.
		try {

			int repCols = SQLHelper.executeQuery(conn, sb.toString(), 1, 0);
			int metricCols = SQLHelper.executeQuery(conn, sb1.toString(), 1, 0);

			// For example, a report with 5 columns against a metric with 4 gives REP_COLS_MISSING,
			// and 4 against 5 gives NEW_COLS_ADDED.
			if (repCols > metricCols) {
				hmap.put(ERROR_MSG, getResourceMsg(REP_COLS_MISSING));
				errorsExists = true;
			} else if (repCols < metricCols) {
				hmap.put(ERROR_MSG, getResourceMsg(NEW_COLS_ADDED));
				errorsExists = true;
			}
		} catch (Exception e) {
			Logger.error(CLASS_ID, "exception in method checkMetricColumns", e);
		}
		return errorsExists;
	}

}
