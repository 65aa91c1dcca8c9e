/*
 * Runs the export-options popup for a report and turns its submission into a Reportsexportexcel
 * download link. producePageData fills the first display with the report identifiers, all four
 * option checkboxes checked, and a row range of 1 to NUM_ROWS. validateFormData checks the
 * submitted range and returns a redisplay map holding an error, or null when the range is valid.
 * getSubmitPage then stores the report parameter strings in the session map "PARAMETERS" under
 * random keys. It builds a URL that carries those keys, and Reportsexportexcel later reads the
 * first key and removes both.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.util.HttpUtils;

import java.util.HashMap;

/**
 * This is the servant to manage logic before the file is downloaded.
 */
public class Reportsexportpopup extends BaseFormProcessor {

	private static final String CLASS_ID = "Reportsexportpopup";

	/**
	 * The popup flag is set at construction, so it is in place before any base-class handling.
	 */
	public Reportsexportpopup() {
		setPopup(true);
	}

	/**
	 * Builds the first display of the form. The default range covers the whole report: NUM_ROWS
	 * "250" gives START_ROW "1" and END_ROW "250".
	 */
	HashMap producePageData() {

		HashMap pageData = new HashMap();
		pageData.put("err_alert", "");
		pageData.put("REPORT_ID",getStringParameterValue("REPORT_ID"));
		pageData.put("METRIC_ID",getStringParameterValue("METRIC_ID"));
		pageData.put("INSTANCE_ID",getStringParameterValue("INSTANCE_ID"));
		pageData.put("ENTERPRISE_ID",getStringParameterValue("ENTERPRISE_ID"));
		pageData.put("INSTANCE_ID_2",getStringParameterValue("INSTANCE_ID_2"));
		pageData.put("REP_MODE",getStringParameterValue("REP_MODE"));
		pageData.put("PARAMETERS_FOR_REQ",getStringParameterValue("PARAMETERS_FOR_REQ"));
		pageData.put("RUNTIME_SORT_COL_SEQ",getStringParameterValue("RUNTIME_SORT_COL_SEQ"));
		pageData.put("RUNTIME_SORT_DIR", getStringParameterValue("RUNTIME_SORT_DIR"));
		pageData.put("SEARCH_COND",getStringParameterValue("SEARCH_COND"));
		pageData.put("NUM_ROWS",getStringParameterValue("NUM_ROWS"));
		// All four export options start checked, which the Excel export treats as "include".
		pageData.put("EXP_REP_NAME_CHECKED", "CHECKED");
		pageData.put("EXP_REP_HEADER_CHECKED", "CHECKED");
		pageData.put("EXP_REP_TOTALS_CHECKED", "CHECKED");
		pageData.put("EXP_GROUP_SUMMARY_CHECKED", "CHECKED");
		pageData.put("START_ROW", "1");
		pageData.put("END_ROW", getStringParameterValue("NUM_ROWS"));
		return pageData;
	}

	/**
	 * Returns null when the range is valid. Otherwise it returns a map that echoes the inputs and
	 * adds err_alert, plus err_start or err_end to mark the field. The checks run in order and the
	 * first failure wins.
	 */
	HashMap validateFormData() {

		HashMap outMap = new HashMap();
		outMap.put("REPORT_ID", getStringParameterValue("REPORT_ID"));
		outMap.put("METRIC_ID", getStringParameterValue("METRIC_ID"));
		outMap.put("INSTANCE_ID", getStringParameterValue("INSTANCE_ID"));
		outMap.put("ENTERPRISE_ID", getStringParameterValue("ENTERPRISE_ID"));
		outMap.put("INSTANCE_ID_2", getStringParameterValue("INSTANCE_ID_2"));
		outMap.put("REP_MODE", getStringParameterValue("REP_MODE"));
		outMap.put("PARAMETERS_FOR_REQ", getStringParameterValue("PARAMETERS_FOR_REQ"));
		// runtime sort settings
		outMap.put("RUNTIME_SORT_COL_SEQ", getStringParameterValue("RUNTIME_SORT_COL_SEQ"));
		outMap.put("RUNTIME_SORT_DIR", getStringParameterValue("RUNTIME_SORT_DIR"));

		outMap.put("NUM_ROWS", getStringParameterValue("NUM_ROWS"));
		outMap.put("START_ROW", getStringParameterValue("START_ROW"));
		outMap.put("END_ROW", getStringParameterValue("END_ROW"));

		// keep the checkbox states for redisplay on error
		if (getStringParameterValue("EXP_REP_NAME") != null) {
			outMap.put("EXP_REP_NAME_CHECKED", "CHECKED");
		}

		if (getStringParameterValue("EXP_REP_HEADER") != null) {
			outMap.put("EXP_REP_HEADER_CHECKED", "CHECKED");
		}
		if (getStringParameterValue("EXP_REP_TOTALS") != null) {
			outMap.put("EXP_REP_TOTALS_CHECKED", "CHECKED");
		}
		if (getStringParameterValue("EXP_GROUP_SUMMARY") != null) {
			outMap.put("EXP_GROUP_SUMMARY_CHECKED", "CHECKED");
		}
		// NUM_ROWS uses "0" as its fallback. A non-numeric value throws here, outside any try
		// block.
		int numRows = Integer.parseInt(getStringParameterValue("NUM_ROWS", "0", 0));
		String start = getStringParameterValue("START_ROW", "", 0);
		String end = getStringParameterValue("END_ROW", "", 0);
		int startInt = 1;
		int endInt = -1;

		// A missing START_ROW falls back to "", so parseInt fails and the start error is reported.
		try {
			startInt = Integer.parseInt(start);
		} catch (NumberFormatException nfe) {
			Logger.error(CLASS_ID, "Invalid start record number", null);
			outMap.put("err_alert", getResourceMsg("REC_START_ERR"));
			outMap.put("err_start", "*");
			return outMap;
		}

		try {
			endInt = Integer.parseInt(end);
		} catch (NumberFormatException nfe) {
			Logger.error(CLASS_ID, "Invalid end record number", null);
			outMap.put("err_alert", getResourceMsg("REC_END_ERR"));
			outMap.put("err_end", "*");
			return outMap;
		}

		if (startInt < 1) {
			Logger.error(CLASS_ID, "Invalid start record number", null);
			outMap.put("err_alert", getResourceMsg("REC_START_ERR"));
			outMap.put("err_start", "*");
			return outMap;
		}

		// END_ROW must lie between 1 and NUM_ROWS. With NUM_ROWS 100, an END_ROW of 150 gives
		// REC_END_ERR, and with the fallback NUM_ROWS of 0 every end value fails.
		if (endInt < 1 || endInt > numRows) {
			Logger.error(CLASS_ID, "Invalid end record number", null);
			outMap.put("err_alert", getResourceMsg("REC_END_ERR"));
			outMap.put("err_end", "*");
			return outMap;
		}

		// A start after the end, such as 50 to 20, gives REC_NUM_ERR without marking either field.
		if (startInt > endInt) {
			Logger.error(CLASS_ID, "Invalid sequence for start and end record numbers.", null);
			outMap.put("err_alert", getResourceMsg("REC_NUM_ERR"));
			return outMap;
		}
		return null;
	}

	protected boolean needUniqueId() {
		return true;
	}

	String getTemplateName() {
		return "myreports_export_popup.htmp";
	}

	String getCancelPage() {
		return "";
	}

	/**
	 * Builds the download link. An option missing from the request becomes "N", which
	 * Reportsexportexcel turns into a HIDE_* flag.
	 */
	String getSubmitPage() {

		String startRow = getStringParameterValue("START_ROW");
		String endRow = getStringParameterValue("END_ROW");
		String num_rows = getStringParameterValue("NUM_ROWS");
		String repName = getStringParameterValue("EXP_REP_NAME", "N", 0);
		String repHeader = getStringParameterValue("EXP_REP_HEADER", "N", 0);
		String repTotals = getStringParameterValue("EXP_REP_TOTALS", "N", 0);
		String groupSummary = getStringParameterValue("EXP_GROUP_SUMMARY", "N", 0);

		// report parameters are stored in the session and passed on by key
		HashMap parameters = (HashMap) getSession().getValue("PARAMETERS");
		if (parameters == null) {
			parameters = new HashMap();
			getSession().putValue("PARAMETERS", parameters);
		}
		// Each key is "PARAM" followed by a Math.random() value in [0,1), for example "PARAM0.42".
		// The URL then carries the key rather than the parameter string itself.
		double loc1 = Math.random();
		parameters.put("PARAM" + loc1, getStringParameterValue("PARAMETERS_FOR_REQ"));

		double loc2 = Math.random();
		parameters.put("PARAM" + loc2, getStringParameterValue("PARAMETERS_FOR_REQ_2"));

		// Of all the values concatenated into the link, only SEARCH_COND is URL-encoded.
		String url = "Reportsexportexcel?REPORT_ID=" + getStringParameterValue("REPORT_ID")
				+ "&METRIC_ID="
				+ getStringParameterValue("METRIC_ID")
				+ "&INSTANCE_ID="
				+ getStringParameterValue("INSTANCE_ID")
				+ "&ENTERPRISE_ID="
				+ getStringParameterValue("ENTERPRISE_ID")
				+ "&INSTANCE_ID_2="
				+ getStringParameterValue("INSTANCE_ID_2")
				+ "&REP_MODE=" + getStringParameterValue("REP_MODE")
				+ "&PAGE_ORIENTATION=" + getStringParameterValue("PAGE_ORIENTATION")
				+ "&PARAMETERS_FOR_REQ=" + "PARAM"+loc1
				+ "&PARAMETERS_FOR_REQ_2=" + "PARAM"+loc2
				+ "&RUNTIME_SORT_COL_SEQ=" + getStringParameterValue("RUNTIME_SORT_COL_SEQ")
				+ "&RUNTIME_SORT_DIR=" + getStringParameterValue("RUNTIME_SORT_DIR")
				+ "&START_ROW=" + startRow
				+ "&END_ROW=" + endRow
				+ "&NUM_ROWS=" + num_rows
				+ "&EXP_REP_NAME=" + repName
				+ "&EXP_REP_HEADER=" + repHeader
				+ "&EXP_REP_TOTALS=" + repTotals
				+ "&EXP_GROUP_SUMMARY=" + groupSummary
				+ "&SEARCH_COND="
				+ HttpUtils.urlEncode(getStringParameterValue("SEARCH_COND"));

		Logger.debug(CLASS_ID, "submit page link..." + url, null);
		return url;
	}

	String getExpiredPage() {
		return "Expiredpopup";
	}
}
