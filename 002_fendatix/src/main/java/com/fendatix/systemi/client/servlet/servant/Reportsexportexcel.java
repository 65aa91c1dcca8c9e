/*
 * Builds and streams a CSV download of a report, usually reached through the link that
 * Reportsexportpopup builds. producePageData first collects the request values, the session user
 * and enterprise, and the hide flags for the export options into one map. It then takes the report
 * parameter string out of the session map "PARAMETERS" using the key sent in the request. Next it
 * finds the report type and the CSV template, falling back to Default.csv, and asks
 * Reportskindnonhtmlbasic to fill the map and return a template path. Substitutor writes that
 * template straight to the response as an attachment. The connection and writer are released on
 * every path, and a failure becomes a 500 only while the response is still uncommitted.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.servlet.Substitutor;
import com.fendatix.systemi.server.common.Controller;

import java.io.PrintWriter;
import java.sql.Connection;
import java.util.Enumeration;
import java.util.HashMap;

import javax.servlet.http.HttpServletResponse;

/**
 * This class is to generate the Excel (CSV) report using the template
 * configured for the report
 */
public class Reportsexportexcel extends BaseFormProcessor {

	private static final String CLASS_ID = "ReportsExportExcel";

	/**
	 * Writes the response itself and returns null whether it succeeds or fails.
	 */
	protected HashMap producePageData() {
		Connection con = null;
		Enumeration paramNames = req.getParameterNames();
		String paramName;
		// Logs each request parameter name and value at debug level before any other work.
		while (paramNames.hasMoreElements()) {
			paramName = paramNames.nextElement().toString();
			Logger.debug(CLASS_ID, "Param names/value... " + paramName + "   "
					+ getStringParameterValue(paramName), null);
		}
		PrintWriter out = null;
		try {

			// getting connection
			con = getDefaultConnection(CLASS_ID, false);

			// building the request params for the data servant
			int templateID = 1;

			// This map feeds prepareParams, doKindNoWrite and Substitutor in turn. No put here
			// adds ACTUAL_REPORT_NAME, so one of those calls must add it before it is read below.
			HashMap reqParams = new HashMap();

			reqParams.put("REPORT_ID", getStringParameterValue("REPORT_ID"));
			reqParams.put("METRIC_ID", getStringParameterValue("METRIC_ID"));
			reqParams.put("INSTANCE_ID", getStringParameterValue("INSTANCE_ID"));
			// The session must hold "userid" and "enterpriseid". If either is missing, toString
			// throws a NullPointerException, which the catch below turns into a 500.
			reqParams.put("USER_ID", getSession().getValue("userid").toString());
			reqParams
					.put("ENTERPRISE_ID", getSession().getValue("enterpriseid").toString());
			reqParams.put("INSTANCE_ID_2", getStringParameterValue("INSTANCE_ID_2"));
			reqParams.put("REP_MODE", getStringParameterValue("REP_MODE"));

			// runtime sort settings
			reqParams.put("RUNTIME_SORT_COL_SEQ", getStringParameterValue("RUNTIME_SORT_COL_SEQ"));
			reqParams.put("RUNTIME_SORT_DIR", getStringParameterValue("RUNTIME_SORT_DIR"));

			reqParams.put("REPORT_TYPE", getStringParameterValue("REPORT_TYPE"));
			reqParams.put("SEARCH_COND", getStringParameterValue("SEARCH_COND"));
			reqParams.put("METRIC_ID_2", getStringParameterValue("METRIC_ID_2"));

			// adding the options checkboxes - Excel reports - Options to Include
			String repName = getStringParameterValue("EXP_REP_NAME");
			String repHeader = getStringParameterValue("EXP_REP_HEADER");
			String repTotals = getStringParameterValue("EXP_REP_TOTALS");
			String groupSummary = getStringParameterValue("EXP_GROUP_SUMMARY");
			// The popup sends "N" for each unchecked option, and only that exact value adds the
			// matching HIDE_* flag. For example, EXP_REP_TOTALS=N adds HIDE_REP_TOTALS=YES, while
			// any other value leaves the flag out.
			if ("N".equals(repName)) {
				reqParams.put("HIDE_REP_NAME", "YES");
			}
			if ("N".equals(repHeader)) {
				reqParams.put("HIDE_REP_HEADER", "YES");
			}
			if ("N".equals(repTotals)) {
				reqParams.put("HIDE_REP_TOTALS", "YES");
			}
			if ("N".equals(groupSummary)) {
				reqParams.put("HIDE_GROUP_SUMMARY", "YES");
			}

			reqParams.put("START_ROW", getStringParameterValue("START_ROW"));
			reqParams.put("END_ROW", getStringParameterValue("END_ROW"));
			reqParams.put("NUM_ROWS", getStringParameterValue("NUM_ROWS"));
			// report parameters are kept in the session under the key passed in the request
			String tempPara = null;
			// Reads the stored string under the PARAMETERS_FOR_REQ key, then removes both keys the
			// popup stored, so each stored entry serves one download. Repeating the same URL finds
			// no entry and passes null on. With no session map at all, an empty string is used
			// instead.
			HashMap paramStore = (HashMap) getSession().getValue("PARAMETERS");
			if (paramStore != null) {
				tempPara = (String) paramStore.get(getStringParameterValue("PARAMETERS_FOR_REQ"));
				paramStore.remove(getStringParameterValue("PARAMETERS_FOR_REQ"));
				paramStore.remove(getStringParameterValue("PARAMETERS_FOR_REQ_2"));
			} else {
				tempPara = "";
			}
			reqParams.put("PARAMETERS_FOR_REQ", tempPara);
			// prepareParams receives the resolved parameter string, not the session key.
			Reportsparameters.prepareParams(tempPara, reqParams, true, con);

			String reportId = getStringParameterValue("REPORT_ID");

			// get report type as per report id
			int reportType = ReportsdetailsDB.getReportType(con, reportId);

			String csvTemplateName = "";

			// get corresponding csv template name as per report id
			if (reportId != null && reportId.length() > 0) {
				csvTemplateName = ReportsdetailsDB.getTemplateFileName(con,
						reportId);
			}

			// if empty template name then
			// default CSV template to be used
			if (csvTemplateName == null || csvTemplateName.length() < 1) {
				csvTemplateName = "Default.csv";
			}

			Logger.debug(CLASS_ID, "finally csvTemplateName: "
					+ csvTemplateName, null);

			// The report type found above selects the behaviour of Reportskindnonhtmlbasic, and
			// the returned value is the template path that Substitutor renders.
			String templateDir = new Reportskindnonhtmlbasic(reportType).doKindNoWrite(con, reqParams, csvTemplateName, 5, this);

			// Keeps only the last path segment, placed under "report/". For example,
			// "x/y/Sales.csv" becomes "report/Sales.csv". A path with no slash, or with its only
			// slash at index 0, is left unchanged because the test is "> 0".
			if (templateDir.lastIndexOf("/") > 0) {
				templateDir = "report/"
						+ templateDir.substring(templateDir.lastIndexOf("/") + 1);
			}

			// preparing csv report name
			String csvExportName = reqParams.get("ACTUAL_REPORT_NAME").toString();
			Logger.debug(CLASS_ID, "--serve-- REPORT_NAME "
					+ reqParams.get("REPORT_NAME"), null);
			// A name containing ":" is replaced by a fixed name. For example, "Sales: Q1"
			// downloads as "Reportexportexcel.csv".
			if (csvExportName.indexOf(":") > -1) {
				csvExportName = "Reportexportexcel";
			}
			resp.setContentType("text/csv");
			resp.setContentType("application/vnd.ms-excel");
			resp.setHeader("Content-Disposition", "attachment; filename="
					+ csvExportName + ".csv");

			// From here on Substitutor writes directly, so the response may already be committed
			// if a failure happens later.
			out = resp.getWriter();
			Substitutor.substitute(out, templateDir, reqParams, false, Controller.getProperties(), null, null);
			return null;
		} catch (Exception e) {
			Logger.error(CLASS_ID, "-serve- Exception... ", e);
			try {
				// sendError is attempted only while nothing has been committed. Any exception it
				// throws is logged and not rethrown.
				if (!resp.isCommitted()) {
					resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
				}
			} catch (Exception ex) {
				Logger.error(CLASS_ID, "-serve- Exception... ", ex);
			}
			return null;
			
		} finally {

			// Return connection
			returnConnection(con);

			// Close writer
			try {
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
				Logger.error(CLASS_ID, "-serve- Exception... ", e);
			}

		}
	}

	/**
	 * No form validation or page flow applies to this download, because everything happens in
	 * producePageData. Only an expired session is routed, to "Expiredpopup".
	 */
	protected HashMap validateFormData() {
		return null;
	}

	protected String getExpiredPage() {
		return "Expiredpopup";
	}

	protected String getTemplateName() {
		return null;
	}

	protected String getCancelPage() {
		return null;
	}

	protected String getSubmitPage() {
		return null;
	}

}
