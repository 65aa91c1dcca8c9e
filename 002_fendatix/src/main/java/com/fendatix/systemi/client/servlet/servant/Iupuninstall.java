/*
 * Builds the session data for a page that shows an enterprise's registered applications from
 * si_register_application and, for the chosen one, its install history from
 * si_installation_history. producePageData clears the session data, sets the ScrollHelper's page
 * from the request and loads the module list. If no module is requested, the first module by
 * creation date becomes the current one. It then loads the history rows, and the scroller decides
 * which rows are kept. Totals and the current module are stored for the template. validateFormData
 * reruns producePageData only for the GETPAGE process, and getSubmitPage points back to this page
 * with a random query string.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists the registered modules and their installation history.
 */

public final class Iupuninstall extends BaseFormProcessor {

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

	private static final String CLASS_ID = "Iupuninstall";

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
	 * Static, so a value set during one request is shared by every instance and by later requests;
	 * producePageData sets it to 1 when it loads the history.
	 */
	static int current_show_template = 1;
	static String platform_objects[][] = Iupimport.platform_objects;

	private static final int IN = 0;
	private static final int OUT = 1;
	private static final int INOUT = 2;

	public Iupuninstall() {
		this.setUseWrapper(true);
		// the parameter is the number of rows to display in page
		// and then the total number of scrolling buttons to display in page
		scroller = new ScrollHelper(10, 5);
	}

	// get page no for scrolling, ten rows per page
	public int getPageNo(int rowNum, int numOfScrollButtons) {
		int pageno = 0;

		// Rounds up: row 10 gives 10/10 = 1, row 11 gives 11/10 + 1 = 2, and row 0 gives page 0.
		if ((rowNum % 10) == 0) {
			pageno = rowNum / 10;

		} else {
			pageno = (rowNum / 10) + 1;
		}

		return pageno;
	}

	/**
	 * Fills the session data with the module list and, for a selected module,
	 * its installation history.
	 */
	HashMap producePageData() {
		SessionHelper sess_data = this.getSessionData();
		Connection con = null;

		try {
			// Everything stored by an earlier request is dropped first, so keys that are not put
			// again below, such as iupdetails when no history is loaded, are absent.
			sess_data.clear();
			sess_data.put("helppage", "");
			sess_data.put("SYS_MNG", "_on");

			String xmlFileName = "";

			String moduleName = this.getStringParameterValue("modulename", "default", IN);
			debuglog("current selected" + moduleName);
			String moduleId = this.getStringParameterValue("moduleid", "0", IN);
			String object_type = this.getStringParameterValue("object_type", "All", IN);

			int cusid = 0;
			// Copied while cusid is still 0, so the row count starts at zero before the enterprise
			// id is parsed.
			int totrows = cusid;
			// A missing enterpriseid becomes the string null and parseInt throws; the outer catch
			// then returns session data that holds only helppage and SYS_MNG.
			cusid = Integer.parseInt(String.valueOf(this.getSession().getValue("enterpriseid")));

			ArrayList<HashMap> iupdetails = new ArrayList();
			ArrayList<HashMap> modulelist = new ArrayList();
			PreparedStatement st = null;
			ResultSet rs = null;

			String query = "";

			String viewpage = "";

			// A missing or empty page parameter selects page 1; any other value reaches the
			// scroller through the request itself.
			if (this.getStringParameterValue("page") == null) {
				scroller.setPage(1);
				viewpage = "1";
			} else if (this.getStringParameterValue("page").equals("")) {
				scroller.setPage(1);
				viewpage = "1";
			} else {
				scroller.setPage(req);
				viewpage = this.getStringParameterValue("page");
			}

			// This customizer string is stored under .customizer and passed to every
			// scroller.apply call below.
			String randomGen = "&random=" + UNIQUE_GEN.nextInt();

			String qscondition = "";

			String customizer = qscondition + randomGen;
			sess_data.put(".customizer", customizer); 

			con = this.getDefaultConnection(CLASS_ID, false);
			// If no module is requested, the first registered module becomes the current one; if
			// the enterprise has none, moduleName stays default and the history query below is
			// skipped.
			if (moduleName.equals("default")) { // if module name empty
				int i = 0;
				try {
					// Ordering by creation_date decides which module counts as first.
					st = SQLHelper.prepareStatement(con,
							"select module_id,module_name,module_desc from si_register_application where enterprise_id="
									+ cusid + " order by creation_date");
					if (st != null) {
						Logger.debug(CLASS_ID, "statement for module obtained...", (Exception) null);
						rs = SQLHelper.executeQuery(con, st);
						while (rs.next()) {
							i++;
							// the first module becomes the current one
							if (i == 1) {
								moduleName = rs.getString("module_name");
								moduleId = rs.getString("module_id");
							}

							HashMap hashdetails = new HashMap();
							hashdetails.put("moduleid", rs.getString("module_id"));
							hashdetails.put("modulename", rs.getString("module_name"));
							hashdetails.put("num", "" + i);
							// The module's page in the list, e.g. the 23rd module is on page 3.
							int size = getPageNo(i, 1);
							hashdetails.put("page", "" + size);
							this.triggerRowColor(hashdetails);
							modulelist.add(hashdetails);
						}

						SQLHelper.closeResultSet(rs);
						SQLHelper.closeStatement(st);

					}
				} catch (SQLException e) {
					Logger.error(CLASS_ID, "SQL Exception:" + e.getMessage(), (Exception) null);
				} catch (Exception e) {
					Logger.error(CLASS_ID, "Exception:" + e.getMessage(), (Exception) null);
				} finally {
					try {
						SQLHelper.closeResultSet(rs);
						SQLHelper.closeStatement(st);
					} catch (Exception e) {
						Logger.error(CLASS_ID, "Exception: in finally:" + e.getMessage(), (Exception) null);
					}

				}
				sess_data.put("modulelist", modulelist);
				scroller.apply(sess_data, customizer);
			} else {

				// if module is not empty

				try {
					// This query has no ORDER BY, so the list order, and with it each row's num
					// and page, follows the order the database returns.
					st = SQLHelper.prepareStatement(con,
							"select module_id,module_name,module_desc from si_register_application where enterprise_id="
									+ cusid + "");
					if (st != null) {
						Logger.debug(CLASS_ID, "statement for module obtained...", (Exception) null);
						rs = SQLHelper.executeQuery(con, st);
						int rowCount = 0;
						while (rs.next()) {

							rowCount++;
							HashMap hashdetails = new HashMap();
							hashdetails.put("moduleid", rs.getString("module_id"));
							hashdetails.put("modulename", rs.getString("module_name"));
							hashdetails.put("num", "" + rowCount);
							int size = getPageNo(rowCount, 1);
							hashdetails.put("page", "" + size);
							// Marks the requested module as selected in the list; matching is by
							// exact name, not by id.
							if (moduleName.equals(rs.getString("module_name"))) {
								hashdetails.put("comboselected", "selected");
							}

							this.triggerRowColor(hashdetails);
							modulelist.add(hashdetails);
						}

						SQLHelper.closeResultSet(rs);
						SQLHelper.closeStatement(st);

					}
				} catch (SQLException e) {
					Logger.error(CLASS_ID, "SQL Exception:" + e.getMessage(), (Exception) null);
				} catch (Exception e) {
					Logger.error(CLASS_ID, "Exception:" + e.getMessage(), (Exception) null);
				} finally {
					try {
						SQLHelper.closeResultSet(rs);
						SQLHelper.closeStatement(st);
					} catch (Exception e) {
						Logger.error(CLASS_ID, "Exception: in finally:" + e.getMessage(), (Exception) null);
					}

				}
				sess_data.put("modulelist", modulelist);
				scroller.apply(sess_data, customizer);
			}

			debuglog("current module name " + moduleName);

			// if module name not empty and current selected is all objects

			if (!moduleName.equals("default") && (object_type.equals("All"))) {

				debuglog("entered all objects");
				current_show_template = 1;
				query = "select to_char(install_date,'dd-MON-yyyy') as install_date,to_char(module_version) "
						+ " module_version from si_installation_history where module_id=?"
						+ " order by module_version desc";

				Logger.debug(CLASS_ID, "module object query:" + query, (Exception) null);
				int i = 0;
				try {
					st = SQLHelper.prepareStatement(con, query);
					debuglog("execute statements");
					if (st != null) {
						st.setString(1, moduleId);
						Logger.debug(CLASS_ID, "statement for module object type obtained...", (Exception) null);
						rs = SQLHelper.executeQuery(con, st);

						while (rs.next()) {

							// Every history row is counted in totrows, but only rows for which
							// scroller.next() returns true are kept, so countofobjects can exceed
							// the number of rows shown.
							totrows++;
							if (scroller.next()) {
								i++;
								HashMap hashdetails = new HashMap();
								hashdetails.put("module_id", moduleId);
								hashdetails.put("module_name", moduleName);
								hashdetails.put("installdate", rs.getString(1));
								hashdetails.put("module_version", rs.getString(2));
								// num counts kept rows only, so it starts at 1 for whichever rows
								// scroller.next() admits, not at the row's place in the full
								// result.
								hashdetails.put("num", "" + i);
								int size = getPageNo(i, 1);
								hashdetails.put("page", "" + size);

								this.triggerRowColor(hashdetails);
								debuglog("execute statements" + rs.getString(1));
								iupdetails.add(hashdetails);
							}
						}

						SQLHelper.closeResultSet(rs);
						SQLHelper.closeStatement(st);
						Logger.debug(CLASS_ID, "statement for module closed...", (Exception) null);

					}
				} catch (SQLException e) {
					Logger.error(CLASS_ID, "SQL Exception:" + e.getMessage(), (Exception) null);
				} catch (Exception e) {
					Logger.error(CLASS_ID, "Exception:" + e.getMessage(), (Exception) null);
				} finally {
					try {
						SQLHelper.closeResultSet(rs);
						SQLHelper.closeStatement(st);
					} catch (Exception e) {
						Logger.error(CLASS_ID, "Exception: in finally:" + e.getMessage(), (Exception) null);
					}

				}
				sess_data.put("iupdetails", iupdetails);

				scroller.apply(sess_data, customizer);
			}

			HashMap currentmodule = new HashMap();

			sess_data.put("currentmodulename", moduleName);
			sess_data.put("currentmoduleid", moduleId);
			sess_data.put("currentmodule", currentmodule);
			sess_data.put("countofobjects", totrows + "");
			scroller.apply(sess_data, customizer);

		} catch (Exception e) {
			Logger.error(CLASS_ID, "Exception:" + e.getMessage(), (Exception) null);
			// Any exception still returns the session data, holding whatever was put before the
			// failure.
			return sess_data;
		} finally {
			// The connection is handed back on every path, including the early return from the
			// catch block.
			this.returnConnection(con);
		}

		return sess_data;
	}

	/**
	 * Rebuilds the page data when a page is requested.
	 */
	HashMap validateFormData() {
		SessionHelper sess_data = this.getSessionData();
		String process = this.getStringParameterValue("process", "", IN);

		// Only the GETPAGE process rebuilds the data; any other value returns the session data as
		// it stands.
		if (process.equals("GETPAGE")) {
			producePageData();
		} 

		return sess_data;
	}

	/**
	 * Return the page template.
	 */
	String getTemplateName() {
		String template_name = "";

		if (current_show_template == 1) {
			// The same template is returned whatever current_show_template holds.
			template_name = "Iup_uninstall.htmp";
		} else {
			template_name = "Iup_uninstall.htmp";
		}

		return template_name;
	}

	/**
	 * Static helpers that log under this class's CLASS_ID with no exception attached.
	 */
	public static void errorlog(String message) {
		Logger.error(CLASS_ID, message, (Exception) null);
	}

	public static void debuglog(String message) {
		Logger.debug(CLASS_ID, message, (Exception) null);
	}

	/**
	 * Returns this page.
	 */
	String getSubmitPage() {
		String path = "Iupuninstall";
		// Math.random() gives a new value on each call, e.g. Iupuninstall?random=0.5, so each
		// submit URL differs.
		String query = "?random=" + Math.random();
		path = path + query;
		return path;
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
