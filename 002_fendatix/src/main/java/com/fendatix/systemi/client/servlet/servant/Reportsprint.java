/*
 * Serves a report as a downloadable PDF. producePageData copies request values and the session
 * user id into a page-data map and takes the encoded parameter string out of a session map,
 * removing it there. It then runs Reportsparameters.prepareParams in batch mode so the parameter
 * definitions are reloaded, picks the report's .fo template, renders it with Reportskindpdfbasic
 * and writes the PDF through Reportsprintmakepdf. The remaining overrides return null or fixed
 * values, so there is no validation, submit, template or cancel page.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.util.AroundString;
import com.fendatix.util.HttpUtils;

import java.io.OutputStream;
import java.sql.Connection;
import java.util.Enumeration;
import java.util.HashMap;

import javax.servlet.http.HttpServletResponse;

/**
 * PDF generation service for the reports.
 */

public class Reportsprint extends BaseFormProcessor {

	private static final String CLASS_ID = "Reportsprint";

	/**
	 * Writes the report as a PDF to the response.
	 * 
	 * @return an empty map
	 */
	protected HashMap producePageData() {
		String parametersForReq = "";
		OutputStream out = null;
		HashMap mapResult = new HashMap();
		Connection con = null;


		// Logs every request parameter name with its value at debug level.
		Enumeration enumParam = req.getParameterNames();
		while (enumParam.hasMoreElements()) {
			String strName = enumParam.nextElement().toString();
			Logger.debug(CLASS_ID,new StringBuffer().append("Param names/value... ").append(strName).append("   ").append(getStringParameterValue(strName)).toString(), null);
		}

		try {

			// The connection is returned in the finally block on every path.
			con = getDefaultConnection(CLASS_ID, false);

			HashMap mapPageData = new HashMap();
			mapPageData.put("REPORT_ID", getStringParameterValue("REPORT_ID"));
			mapPageData.put("METRIC_ID", getStringParameterValue("METRIC_ID"));
			mapPageData.put("INSTANCE_ID", getStringParameterValue(
					"INSTANCE_ID"));

			// If the session has no "userid", toString throws, and the catch block answers with
			// status 500.
			mapPageData
					.put("USER_ID", getSession().getValue("userid").toString());

			mapPageData.put("ENTERPRISE_ID", getStringParameterValue(
					"ENTERPRISE_ID"));

			mapPageData.put("INSTANCE_ID_2", getStringParameterValue(
					"INSTANCE_ID_2"));

			mapPageData.put("REP_MODE", getStringParameterValue("REP_MODE"));
			
			mapPageData.put("RUNTIME_SORT_COL_SEQ", getStringParameterValue("RUNTIME_SORT_COL_SEQ"));
			mapPageData.put("RUNTIME_SORT_DIR", getStringParameterValue("RUNTIME_SORT_DIR"));
			Logger.debug(CLASS_ID,new StringBuffer().append("RUNTIME_SORT_DIR ").append(getStringParameterValue("RUNTIME_SORT_DIR")).toString(), null);
			
			mapPageData.put("PAGE_ORIENTATION", getStringParameterValue("PAGE_ORIENTATION"));
			mapPageData.put("LOGO_URL", getStringParameterValue("LOGO_URL"));
			mapPageData.put("SEARCH_COND", getStringParameterValue("SEARCH_COND"));
			// the heading goes into the .fo (XML) as it is inserted, so it is encoded here
			mapPageData.put(".HEADER_TEXT", HttpUtils.htmlEncode(getStringParameterValue("HEADER_TEXT")));
			mapPageData.put("PRINT_FILTERS", getStringParameterValue("PRINT_FILTERS"));
			
			
			 Logger.debug(CLASS_ID,new StringBuffer().append("METRIC_ID IS :").append(getStringParameterValue("METRIC_ID")).toString(), null);
		 

			String reportId = null;

			// read the parameters string from the session and remove it there
			HashMap sessionParams = (HashMap) getSession()
					.getValue("PARAMETERS");
			if (sessionParams != null) {
				parametersForReq = (String) sessionParams
						.get(getStringParameterValue("PARAMETERS_FOR_REQ"));
				sessionParams.remove(getStringParameterValue(
						"PARAMETERS_FOR_REQ"));
				sessionParams.remove(getStringParameterValue(
						"PARAMETERS_FOR_REQ_2"));
			}
			mapPageData.put("PARAMETERS_FOR_REQ", parametersForReq);

			
			
			// Passing true makes prepareParams query the definitions again; METRIC_ID and
			// REPORT_ID must then be non-null, or toString throws.
			Reportsparameters.prepareParams(parametersForReq, mapPageData,
					true, con);
			int retCode = 1;

			int reportType = ReportsdetailsDB.getReportType(con, UnicodeHelper
					.getStringParameterValue(req, "REPORT_ID"));

			Reportskindpdfbasic reportskindpdfbasic = new Reportskindpdfbasic(
					reportType);

			String foTemplateName = "Default.fo";

			reportId = getStringParameterValue("REPORT_ID");

			// "Default.fo" is used when there is no report id or the lookup returns null or an
			// empty name.
			if (reportId != null && reportId.length() > 0) {
				if (reportId != null && reportId.length() > 0) {
					foTemplateName = ReportsdetailsDB.getTemplateFileName(con,
							reportId);
				}
			}
			if (foTemplateName == null || foTemplateName.length() < 1) {
				foTemplateName = "Default.fo";
			}

			Logger.debug(CLASS_ID, new StringBuffer().append(
					"finally foTemplateName: ").append(foTemplateName).toString(), null);

			String pdfStr = reportskindpdfbasic.doKind(con, mapPageData,
					foTemplateName, this);

			// doKind is expected to have stored REPORT_NAME in the map; if it did not, toString
			// throws and the request ends with status 500.
			String fileName = mapPageData.get("REPORT_NAME").toString();
			String lretStr = null;
			// make the report name usable as a file name
			fileName = AroundString.replaceSpecialCharsInString(fileName);
			Reportsprintmakepdf reportsprintmakepdf = new Reportsprintmakepdf();
			// The content type and headers are set before the output stream is obtained and
			// written, so they reach the client.
			resp.setContentType("application/pdf");
			resp.setHeader("Content-Disposition", new StringBuffer().append(
					"attachment; filename=").append(fileName).append(".pdf")
					.toString());
			out = resp.getOutputStream();
			reportsprintmakepdf.getPdf(pdfStr, out);

		} catch (Exception e) {
			Logger.error(CLASS_ID, "-serve- Exception... ", e);
			try {
				// Once PDF bytes have been committed, sendError is not possible, so the failure is
				// only logged.
				if (!resp.isCommitted())
					resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			} catch (Exception e2) {
				Logger.error(CLASS_ID, "-serve- Exception... ", e2);
			}
		} finally {
			returnConnection(con);
			Logger.debug(CLASS_ID,
					"RETURNED CONNECTION from Reportsprint!!!!!", null);
			try {
				if (out != null)
					out.close();
			} catch (Exception e) {
				Logger.error(CLASS_ID, "-serve- Exception... ", e);
			}
		}

		// The map is always empty; the response body has already been written.
		return mapResult;
	}

	/**
	 * @return null: Not necessary to validate form data
	 */
	protected HashMap validateFormData() {
		return null;
	}

	/**
	 * @return null: no submit page
	 */
	protected String getSubmitPage() {
		return null;
	}

	/**
	 * @return null Not using VIEWs in this module
	 */

	protected String getTemplateName() {
		return null;
	}

	/**
	 * @return the file name up to its first dot, or "" for null
	 */
	static String getFileNamewithoutExtension(String fileName) {

		String returnFileName = "";

		if (fileName == null)
			return returnFileName;

		// Cuts at the first dot, so "report.v2.fo" gives "report". A name such as ".fo" has its
		// dot at index 0 and is returned whole.
		if (fileName.indexOf(".") > 0) {
			returnFileName = fileName.substring(0, fileName.indexOf("."));
		} else {
			returnFileName = fileName;
		}

		return returnFileName;
	}

	/**
	 * @return null: Not using redirect in this module
	 */

	protected String getCancelPage() {
		return null;
	}

	/**
	 * @return the page shown when the session has expired
	 */
	protected String getExpiredPage() {
		return "Expiredpopup";
	}

}
