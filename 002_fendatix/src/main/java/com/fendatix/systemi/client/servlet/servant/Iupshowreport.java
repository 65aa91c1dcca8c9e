/*
 * Serves the import report for one transaction as an HTML response instead of returning page data.
 * producePageData takes the enterprise id from the session and the transaction id from the
 * request, and borrows a database connection. It finds ms_application_schema.xslt under the
 * template root, or on the class path if it is not there, and passes these values to
 * IupXMLProcessReport. The report string that comes back is printed to the response writer.
 * getXMLDefinitionFileName reads the XML file name stored for an IUP transaction in the import
 * history table, and the remaining form hooks return null or empty values.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.migrate.iup.IupListobjects;
import com.fendatix.systemi.migrate.iup.IupXMLProcessReport;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.sql.SQLHelper;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

public final class Iupshowreport extends BaseFormProcessor {

	// ---------------------------------------------------------------------------
	// Constants
	// ---------------------------------------------------------------------------

	/**
	 * Key for the error value.
	 */
	final static String HV_ERROR = "error";

	/**
	 * The responsibilities allowed for this page.
	 */
	final static Object ALLOWED_RESPS[] = { ResponsibilitiesHelper.MANAGE_COMPANIES };

	/**
	 * Messages.
	 */
	final static String ERR_MSG_NOTCONNECTED = "not_connected";

	/**
	 * The search name parameter.
	 */
	final static String HV_SEARCH_NAME = "SEARCH_NAME";

	private static final String CLASS_ID = "Iupshowreport";

	/**
	 * Key for the dependency object details.
	 */
	final static String DEPENDENCY_STR = "dependency_str";

	/**
	 * Key to session data for dependency objects.
	 */
	final static String DEPENDENCIES = "dependencies";

	// ---------------------------------------------------------------------------
	// Members
	// ---------------------------------------------------------------------------

	/**
	 * The scrolling helper.
	 */
	private ScrollHelper scroller;
	/**
	 * Starts as true, so unless it is set otherwise each call to producePageData clears the
	 * session data before filling it.
	 */
	boolean refreshpage = true;

	static String currentmodulename = "";
	static String platform_objects[][] = Iupimport.platform_objects;

	/**
	 * Read from the Controller properties when each instance is created; a missing property leaves
	 * null, which the concatenation below turns into the text null.
	 */
	public String WebRootPath = Controller.getProperties().getProperty("WEBROOT");
	public String ImageRootPath = Controller.getProperties().getProperty("IMGROOT");
	public String TemplateRootPath = Controller.getProperties().getProperty("TEMPLATEROOT");

	private static final int IN = 0;
	private static final int OUT = 1;
	private static final int INOUT = 2;

	/**
	 * Writes the import report for the requested transaction straight to the
	 * response.
	 */
	HashMap producePageData() {
		Connection con = null;

		try {

			SessionHelper sess_data = this.getSessionData();
			if (refreshpage) {
				sess_data.clear();
			}
			// The session value is turned into text before parsing, so a missing enterpriseid
			// becomes the string null, parseInt throws, and the catch block logs it and returns
			// null without writing a report.
			int cusid = Integer.parseInt(String.valueOf(this.getSession().getValue("enterpriseid")));

			sess_data.put("helppage", "Intro_Dashboards.htm");
			sess_data.put("SYS_MNG", "_on");

			sess_data.put("error_alert", "");

			// get module id and name from import history page
			String moduleName = this.getStringParameterValue("modulename", "DefaultAllModules", IN);

			Logger.debug(CLASS_ID, "Get the Module name..." + moduleName, (Exception) null);

			String moduleId = this.getStringParameterValue("moduleid", "DefaultAllModules", IN);

			Logger.debug(CLASS_ID, "Get the Module Id..." + moduleId, (Exception) null);
			this.getSession().getId();

			// Defaults to 0 when the request has no transaction_id; a non-numeric value throws and
			// ends in the catch block.
			int transaction_id = Integer.parseInt(this.getStringParameterValue("transaction_id", "0", IN));

			con = this.getDefaultConnection(CLASS_ID, false);

			if (this.getStringParameterValue("xmldeffile", "", IN).equals("")) {
				getXMLDefinitionFileName(con, transaction_id);
			}

			Logger.debug(CLASS_ID, "WebRootPath" + WebRootPath, (Exception) null);
			Logger.debug(CLASS_ID, "ImageRootPath" + ImageRootPath, (Exception) null);
			Logger.debug(CLASS_ID, "TemplateRootPath" + TemplateRootPath, (Exception) null);

			String template_name = "ms_application_schema.xslt";
			// The file system is tried first, e.g. a root of templates gives
			// templates/ms_application_schema.xslt where the separator is a slash; the next step
			// replaces it only when no such file exists.
			String xsltPath = TemplateRootPath + (File.separator) + template_name;
			// a template root on the class path (as the Controller also reads it) gives the URL of the stylesheet
			if (!new File(xsltPath).isFile() && getClass().getClassLoader().getResource(TemplateRootPath + "/" + template_name) != null)
				xsltPath = getClass().getClassLoader().getResource(TemplateRootPath + "/" + template_name).toString();

			Logger.debug(CLASS_ID, "xsltPath:" + xsltPath, (Exception) null);

			String report = (new IupXMLProcessReport()).processImportReport(con, transaction_id, null, cusid, 0, false,
					"Y", xsltPath, WebRootPath, ImageRootPath);

			// Set before getWriter, since the servlet API applies the content type's character
			// encoding only to a writer obtained afterwards.
			this.resp.setContentType("text/html");

			Logger.debug(CLASS_ID, "out.toString()" + report, (Exception) null);
			this.resp.getWriter().println(report);

		} catch (Exception e) {
			Logger.error(CLASS_ID, "Exception: in finally:" + e.getMessage(), e);
			return null;
		} finally {
			// Runs on success and failure alike so the borrowed connection is handed back; it is
			// still null if the failure came before getDefaultConnection.
			this.returnConnection(con);
		}

		return null;

	}

	/**
	 * Returns the first matching row's XML_FILE_NAME, or an empty string when no row matches, no
	 * statement is obtained or an error is logged.
	 */
	public String getXMLDefinitionFileName(Connection con, int transaction_id) {
		String xmlFileName = "";
		PreparedStatement st = null;
		ResultSet rs = null;
		String query = "select XML_FILE_NAME from si_import_transaction_history" + " where transaction_id="
				+ transaction_id + "  and object_type='IUP'";

		Logger.debug(CLASS_ID, "Import object query:" + query, (Exception) null);

		try {
			st = SQLHelper.prepareStatement(con, query);
			if (st != null) {
				Logger.debug(CLASS_ID, "statement for object type obtained...", (Exception) null);
				rs = SQLHelper.executeQuery(con, st);
				new IupListobjects();
				if (rs.next()) {
					// A NULL column value comes back as null, not as the empty default.
					xmlFileName = rs.getString(1);
				}

				SQLHelper.closeResultSet(rs);
				SQLHelper.closeStatement(st);
				Logger.debug(CLASS_ID, "statement for Import  closed...", (Exception) null);
			}

		} catch (SQLException e) {
			Logger.error(CLASS_ID, "SQL Exception:" + e.getMessage(), (Exception) null);
		} catch (Exception e) {
			Logger.error(CLASS_ID, "Exception:" + e.getMessage(), (Exception) null);
		} finally {
			// Closes both again so they are released even when an exception skipped the closing
			// calls in the try block.
			try {
				SQLHelper.closeResultSet(rs);
				SQLHelper.closeStatement(st);
			} catch (Exception e) {
				Logger.error(CLASS_ID, "Exception: In Finally:" + e.getMessage(), (Exception) null);
			}
		}

		return xmlFileName;
	}

	/**
	 * Abstract method. we do nothing here
	 */
	HashMap validateFormData() {
		return null;
	}

	/**
	 * Abstract method. we do nothing here
	 */
	String getTemplateName() {
		return null;
	}

	/**
	 * Abstract method. we do nothing here
	 */
	String getSubmitPage() {
		return null;
	}

	String getCancelPage() {
		return "";
	}

	/**
	 * The active responsibilities allowed to come here.
	 */
	protected Object[] getAllowences() {
		return Iup.ALLOWED_RESPS;
	}
}
