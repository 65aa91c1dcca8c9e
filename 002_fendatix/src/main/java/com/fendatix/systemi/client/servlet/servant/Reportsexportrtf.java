/*
 * Produces an RTF download of a report in one pass through producePageData. It collects the
 * request values and session identifiers into a map and gives the raw PARAMETERS_FOR_REQ value to
 * prepareParams. It then resolves the report type and RTF template, falling back to Default.rtf,
 * and has Reportskindnonhtmlbasic build the whole document as a string. Only after that does it
 * set the attachment headers and print the content. The connection and writer are released in
 * finally, and failures become a 500 with a message while the response is uncommitted.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.servlet.Dispatcher;

import java.io.PrintWriter;
import java.sql.Connection;
import java.util.Enumeration;
import java.util.HashMap;

import javax.servlet.http.HttpServletResponse;

/**
 * This class is to generate the RTF report
 */
public class Reportsexportrtf extends BaseFormProcessor {

	private static final String CLASS_ID = "Reportsexportrtf";

	/**
	 * Writes the response itself and returns null on every path.
	 */
	protected HashMap producePageData() {
		Connection con = null;
		Enumeration paramNames = req.getParameterNames();
		String paramName;
		while (paramNames.hasMoreElements()) {
			paramName = paramNames.nextElement().toString();
			Logger.debug(CLASS_ID, "Param names/value... " + paramName + "   "
					+ getStringParameterValue(paramName), null);
		}
		PrintWriter out = null;
		try {

			// getting connection
			con = getDefaultConnection(CLASS_ID, false);

			// getting controller
			((Dispatcher) servlet).getController();

			// building the request params for the data servant
			int templateID = 1;

			HashMap reqParams = new HashMap();

			reqParams.put("REPORT_ID", getStringParameterValue("REPORT_ID"));
			reqParams.put("METRIC_ID", getStringParameterValue("METRIC_ID"));
			reqParams
					.put("INSTANCE_ID", getStringParameterValue("INSTANCE_ID"));
			// A missing "userid" or "enterpriseid" in the session makes toString throw, which also
			// ends in a 500.
			reqParams.put("USER_ID", getSession().getValue("userid")
					.toString());
			reqParams.put("ENTERPRISE_ID", getSession().getValue("enterpriseid")
					.toString());
			reqParams.put("INSTANCE_ID_2", getStringParameterValue("INSTANCE_ID_2"));

			reqParams.put("REP_MODE", getStringParameterValue("REP_MODE"));

			// runtime sort settings
			reqParams.put("RUNTIME_SORT_COL_SEQ", getStringParameterValue("RUNTIME_SORT_COL_SEQ"));
			reqParams.put("RUNTIME_SORT_DIR", getStringParameterValue("RUNTIME_SORT_DIR"));

			// The request value is passed to prepareParams as it stands; no session lookup is made
			// here.
			Reportsparameters.prepareParams(getStringParameterValue("PARAMETERS_FOR_REQ"),
					reqParams, true, con);

			String reportId = getStringParameterValue("REPORT_ID");
			
			// get report type as per report id
			int reportType = ReportsdetailsDB.getReportType(con, reportId);
			
			String rtfTemplateName = "";
			
			// get corresponding rtf template name as per report id
			if(reportId != null && reportId.length() > 0) {
				rtfTemplateName = ReportsdetailsDB.getTemplateFileName(con, reportId);
			}
			
			// if empty template name then 
			// default RTF template to be used
			if(rtfTemplateName == null || rtfTemplateName.length() < 1) {
				rtfTemplateName = "Default.rtf";
			}
			
			Logger.debug(CLASS_ID, "finally rtfTemplateName: "+rtfTemplateName,null);
			
			// fetching data
			String rtfContent = new Reportskindnonhtmlbasic().doKind(con,
					reqParams, rtfTemplateName, 8, this);

			// REPORT_NAME must have been put into the map by the calls above. A name containing
			// ":", such as "Q1: Sales", downloads as "Reportexportrtf.rtf".
			String rtfExportName = reqParams.get("REPORT_NAME").toString();
			Logger.debug(CLASS_ID, "--serve-- REPORT_NAME "
					+ reqParams.get("REPORT_NAME"), null);
			if (rtfExportName.indexOf(":") > -1) {
				rtfExportName = "Reportexportrtf";
			}
			resp.setContentType("text/rtf");
			resp.setContentType("application/vnd.ms-word");
			resp.setHeader("Content-Disposition", "attachment; filename="
					+ rtfExportName + ".rtf");

			out = resp.getWriter();
			out.print(rtfContent);

			return null;
		} catch (Exception e) {
			Logger.error(CLASS_ID, "-serve- Exception... ", e);
			try {
				// The error carries a short message, and it is sent only if nothing has been
				// committed yet.
				if (!resp.isCommitted()) {
					resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "RTF report could not be generated");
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
