/*
 * Builds a report's HTML from request parameters and the session's user and enterprise ids, then
 * sends it to the browser as a Word download. producePageData collects the parameters into one map
 * and lets Reportsparameters.prepareParams add to it. It then looks up the report type and
 * template through ReportsdetailsDB and renders the result with Reportskindhtmlbasic. The output
 * goes straight into the response. Of the page-name overrides, only the expired page is named.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;

import java.io.PrintWriter;
import java.sql.Connection;
import java.util.Enumeration;
import java.util.HashMap;

import javax.servlet.http.HttpServletResponse;

public class Reportsexportword extends BaseFormProcessor {

    private final static String CLASS_ID = "Reportsexportword";

	/**
	 * Returns null on every path, because the output, or an HTTP 500, is written directly to resp
	 * rather than handed back as page data.
	 */
	protected HashMap producePageData() {
        HashMap map = null;
        Connection con = null;
        PrintWriter out = null;

        // Logs every parameter name and value at debug level before any processing.
        Enumeration e = req.getParameterNames();
        while (e.hasMoreElements()) {
            String param = e.nextElement().toString();
            Logger.debug(CLASS_ID, "Param names/value... " + param + "   " + getStringParameterValue(param), null);
        }
        try {
            con = getDefaultConnection(CLASS_ID, false);
            map = new HashMap();
            map.put("REPORT_ID", getStringParameterValue("REPORT_ID"));
            map.put("METRIC_ID", getStringParameterValue("METRIC_ID"));
            map.put("INSTANCE_ID", getStringParameterValue("INSTANCE_ID"));
            // Both userid and enterpriseid must be in the session; if either is absent, toString
            // throws and the catch branch sends a 500.
            map.put("USER_ID", getSession().getValue("userid").toString());
            map.put("ENTERPRISE_ID", getSession().getValue("enterpriseid").toString());
            map.put("INSTANCE_ID_2", getStringParameterValue("INSTANCE_ID_2"));
            map.put("REP_MODE", getStringParameterValue("REP_MODE"));
            map.put("RUNTIME_SORT_COL_SEQ", getStringParameterValue("RUNTIME_SORT_COL_SEQ"));
            map.put("RUNTIME_SORT_DIR", getStringParameterValue("RUNTIME_SORT_DIR"));
            map.put("REPORT_TYPE", getStringParameterValue("REPORT_TYPE"));
            map.put("METRIC_ID_2", getStringParameterValue("METRIC_ID_2"));
            map.put("START_ROW", getStringParameterValue("START_ROW"));
            map.put("END_ROW", getStringParameterValue("END_ROW"));
            map.put("NUM_ROWS", getStringParameterValue("NUM_ROWS"));

            String paraForReq = getStringParameterValue("PARAMETERS_FOR_REQ");
            map.put("PARAMETERS_FOR_REQ", paraForReq);

            // Receives the same map so it can add entries derived from PARAMETERS_FOR_REQ; it must
            // run before doKind, which reads the map.
            Reportsparameters.prepareParams(paraForReq, map, true, con);

            int reportType;
            String reportID, htmlTemplateName;
            reportID = getStringParameterValue("REPORT_ID");
            // The report type is looked up even when REPORT_ID is empty; only the template lookup
            // below is guarded.
            reportType = ReportsdetailsDB.getReportType(con, reportID);

            htmlTemplateName = "";

            if (reportID != null && reportID.length() > 0) { // reportID is required to obtain the htmlTemplateName if availble
                htmlTemplateName = ReportsdetailsDB.getTemplateFileName(con, reportID);
            }

            // Falls back when no template is stored or REPORT_ID was empty; for example, an empty
            // REPORT_ID leaves "" here and selects Default.html.
            if (htmlTemplateName == null || htmlTemplateName.length() < 1) {
                htmlTemplateName = "Default.html";
            }

            Logger.debug(CLASS_ID, "finally htmlTemplateName: " + htmlTemplateName, null);
            // After doKind, the map must contain REPORT_NAME, which the next line reads; if it is
            // missing, toString throws and the error path runs.
            String data = (new Reportskindhtmlbasic(reportType)).doKind(con, map, htmlTemplateName, this);

            String fileName = map.get("REPORT_NAME").toString();
            Logger.debug(CLASS_ID, "--serve-- REPORT_NAME " + map.get("REPORT_NAME"), null);
            // A name containing a colon, such as "Sales: Q1", is replaced by the class id, giving
            // Reportsexportword.doc.
            if (fileName.indexOf(":") > -1) {
                fileName = CLASS_ID;
            }

            // The body is HTML, but the Word content type and the .doc attachment name make the
            // browser save it as a Word file.
            resp.setContentType("application/msword");
            resp.setHeader("Content-Disposition", "attachment; filename=" + fileName + ".doc");
            out = resp.getWriter();
            out.print(data);
        } catch (Exception exp) {
            Logger.error(CLASS_ID, "-serve- Exception... ", exp);
            try {
                // sendError only works before the response is committed; once data has been
                // flushed, the failure is only logged.
                if (!resp.isCommitted()) {
                    resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
                }
            } catch (Exception ex) {
                Logger.error(CLASS_ID, "-serve- Exception... ", ex);
            }
        } finally {
            // Runs on both success and failure, so the connection is always handed back; the
            // writer is closed only if it was obtained.
            returnConnection(con);

            try {
                if (out != null) {
                    out.close();
                }
            } catch (Exception ef) {
                Logger.error(CLASS_ID, "-serve- Exception... ", ef);
            }
        }

        return null;
    }

    @Override
    protected String getExpiredPage() {
        return "Expiredpopup";
    }

    @Override
    protected String getCancelPage() {
        return null;
    }

    @Override
    protected String getSubmitPage() {
        return null;
    }

    @Override
    protected String getTemplateName() {
        return null;
    }

    @Override
    protected HashMap validateFormData() {
        return null;
    }
}
