/*
 * Builds and handles the form that creates a new level under a parent in an organisation
 * hierarchy. producePageData fills the first page: it needs the posted level and parent, reads the
 * parent's effective date and sets default dates. validateFormData reads the posted form and
 * checks the name and dates, first against each other and then against the parent's start and
 * effective dates. It then calls a stored procedure whose arguments come from op by the names and
 * JDBC types in the two parallel arrays, and commits or rolls back on the returned code.
 * getSubmitPage and getCancelPage build the same return URL to the level listing.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.util.HttpUtils;
import com.fendatix.systemi.client.interfaces.DateConverter;
import com.fendatix.systemi.client.servlet.DateConvFactory;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Date;
import java.util.HashMap;

public class Createorghierarchylevels extends BaseFormProcessor {
	/**
	 * Used as the tag for every log line and passed to getDefaultConnection; it is static but not
	 * final.
	 */
	protected static String CLASS_ID = "Createorghierarchylevels";
	private static final String X_MODE_INSERT = "INSERT";

	public Createorghierarchylevels() {
		setUseWrapper(true);
	}

	// JDBC type and parameter mode for each entry of si_hierarchy
	private int[][] si_hierarchy_types = {
			{ Types.VARCHAR, 0 }, // x_mode
			{ Types.INTEGER, 0 }, // ent_id
			{ Types.INTEGER, 2 }, // org_hierarchy_id
			{ Types.VARCHAR, 0 }, // org_hierarchy_name
			{ Types.INTEGER, 0 }, // org_parent_id
			{ Types.INTEGER, 0 }, // org_level
			{ Types.DATE, 0 }, // Start Date
			{ Types.DATE, 0 }, // End Date
			{ Types.VARCHAR, 0 }, // org_hierarchy_desc
			{ Types.INTEGER, 0 }, // created_by
			{ Types.INTEGER, 0 }, // last_updated_by
			{ Types.VARCHAR, 0 }, // xml
			{ Types.VARCHAR, 0 }, // comments
			{ Types.INTEGER, 2 }, // return status
			{ Types.VARCHAR, 2 }, // error_msg
	};

	// si_hierarchy array contains the names of the variables to store the
	// parameters with the properties as given in si_hierarchy_types.
	// name/value pairs
	private String[] si_hierarchy = { "x_mode", "ent_id", "org_hierarchy_id", "org_hierarchy_name",
			"org_parent_id", "org_level", "start_date", "end_date", "org_hierarchy_desc", "created_by",
			"last_updated_by", "xml", "comments", "error_code", "error_message" };

	/*********************************************************************************************
	 * Produce the data to be inserted into the template.
	 * 
	 * <pre>
	 *      Use this to store name/value pairs which will be used in
	 *      preparing the html page from the template.
	 * </pre>
	 */
	HashMap producePageData() {

		// op carries every value the template reads; error_alert starts empty and is replaced only
		// when a check or a database step fails.
		HashMap op = new HashMap();
		op.put("error_alert", "");
		op.put("APP_ADM", "_on");
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		DateConverter dc = null;
		int temp_parent_id = 0;

		// Runs before any try, so a session without an Integer under enterpriseid ends the call
		// with an exception rather than an alert.
		int enterpriseid = ((Integer) getSession().getValue("enterpriseid")).intValue();

		// Both level and parent must be non-empty; otherwise only the general alert is set, and
		// neither the database lookup nor the default dates are produced.
		if (getStringParameterValue("org_level") == null || getStringParameterValue("org_level").equals("")
				|| getStringParameterValue("org_parent_id") == null
				|| getStringParameterValue("org_parent_id").equals("")) {
			op.put("error_alert", this.getResource().getString("error_alert"));
		} else {

			// This parse sits outside the try, so a non-numeric org_parent_id propagates as
			// NumberFormatException instead of becoming an alert.
			temp_parent_id = Integer.parseInt(getStringParameterValue("org_parent_id"));
			// Stays N unless the parent row below has a non-null EFFECTIVE_DATE.
			op.put("is_effective_date_avbl", "N");
			try {
					Date sysdate = SQLHelper.getSysdate();

					dc = DateConvFactory.getInstance("DATE_ONLY");

					conn = getDefaultConnection(CLASS_ID, false);

					// Both values are ints, so the SQL text gets only their numeric form.
					String get_date_query = "select EFFECTIVE_DATE from SI_ORG_HIERARCHY_LEVELS_V where ORG_HIERARCHY_ID="
							+ temp_parent_id + " and ENTERPRISE_ID=" + enterpriseid;

					ps = SQLHelper.prepareStatement(conn, get_date_query);
					// A null statement skips the lookup, but the default dates and echoed fields
					// below are still set.
					if (ps != null) {
						rs = SQLHelper.executeQuery(conn, ps);
						if (rs.next()) {
							// getDate tests the column for SQL NULL; the same column is then read
							// again as a Timestamp for formatting. Only the first row is used.
							if (rs.getDate(1) != null) {
								op.put("is_effective_date_avbl", "Y");
								op.put("effective_date", dc.dateToString(rs.getTimestamp(1)));
							}
						}
					}
					
					// Start defaults to the database's current date and end to blank (null).
					op.put(".start_date", dc.dateToHtml(sysdate, "start"));
					op.put(".end_date", dc.dateToHtml(null, "end"));							
					
					// These values are echoed into the page; validateFormData and the two URL
					// builders read the same names back from the request.
					op.put("org_level", getStringParameterValue("org_level"));
					op.put("org_parent_id", getStringParameterValue("org_parent_id"));

					op.put("level_display_name", getStringParameterValue("level_display_name"));

					op.put("prev_level_id", getStringParameterValue("prev_level_id"));

			} catch (java.sql.SQLException sex) {

				// Both catches give the same general alert; the finally closes result set, then
				// statement, then hands back the connection even if it was never opened.
				Logger.error(CLASS_ID, "SQL Exception:" + sex.getMessage(), null);
				op.put("error_alert", this.getResource().getString("error_alert"));
			} catch (Exception ex) {
				Logger.error(CLASS_ID, "Exception:" + ex.getMessage(), null);
				op.put("error_alert", this.getResource().getString("error_alert"));
			} finally {
				SQLHelper.closeResultSet(rs);
				SQLHelper.closeStatement(ps);
				returnConnection(conn);
			}
		}

		return op;
	}

	/*********************************************************************************************
	 * Validate the posted data and save into DB(if possible).
	 * 
	 * <pre>
	 *      If data is valid and inserted, null is returned.
	 *      Otherwise the page data with the error messages is returned.
	 * </pre>
	 */
	HashMap validateFormData() {

		// op serves twice: as page data when the form is shown again, and as the source of named
		// values for the stored procedure call.
		HashMap op = new HashMap();
		boolean error = false;
		DateConverter dc_start = null;
		java.util.Date start_date = null;
		DateConverter dc_end = null;
		java.util.Date end_date = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		CallableStatement cstmt = null;

		int enterpriseid = ((Integer) getSession().getValue("enterpriseid")).intValue();
		int userid = ((Integer) getSession().getValue("userid")).intValue();
		op.put("APP_ADM", "_on");
		op.put("error_alert", "");
		op.put(".org_hierarchy_name_err", "");
		op.put(".start_date_err", "");
		op.put(".end_date_err", "");
		op.put("is_effective_date_avbl", getStringParameterValue("is_effective_date_avbl"));
		op.put("effective_date", getStringParameterValue("effective_date"));
		// Mode is fixed to INSERT; ent_id and created_by go in as the session's Integer objects.
		op.put("x_mode", X_MODE_INSERT);
		op.put("org_hierarchy_name", getStringParameterValue("org_hierarchy_name"));
		op.put("org_hierarchy_desc", getStringParameterValue("org_hierarchy_desc"));
		op.put("org_level", getStringParameterValue("org_level"));
		op.put("org_parent_id", getStringParameterValue("org_parent_id"));
		op.put("ent_id", getSession().getValue("enterpriseid"));
		op.put("created_by", getSession().getValue("userid"));

		// Checks don't stop at the first failure. Each sets its own field marker, but error_alert
		// is overwritten, so with an empty name and a bad start date the alert shows
		// error_start_date while both markers are set.
		if (getStringParameterValue("org_hierarchy_name") == null
				|| getStringParameterValue("org_hierarchy_name").equals("")) {
			op.put("error_alert", this.getResource().getString("error_valid_level_name"));
			op.put(".org_hierarchy_name_err", this.getResource().getString("error_star"));
			error = true;
		}

		// Raw date parts are echoed so the form can be shown again with what was typed.
		op.put("start_DAY", getStringParameterValue("start_DAY"));
		op.put("start_MONTH", getStringParameterValue("start_MONTH"));
		op.put("start_YEAR", getStringParameterValue("start_YEAR"));

		dc_start = null;
		dc_start = DateConvFactory.getInstance("DATE_ONLY");
		dc_start.dateToHtml(".start_date", "start", op);
		// A null result means the three parts did not form a date.
		start_date = dc_start.fieldsToDate("start_DAY", "start_MONTH", "start_YEAR", req, op);

		if (start_date == null) {
			op.put("error_alert", this.getResource().getString("error_start_date"));
			op.put(".start_date_err", this.getResource().getString("error_star"));
			error = true;
		} else {
			Logger.debug(CLASS_ID, "start date=" + start_date, null);
		}

		op.put("end_MONTH", getStringParameterValue("end_MONTH"));
		op.put("end_DAY", getStringParameterValue("end_DAY"));
		op.put("end_YEAR", getStringParameterValue("end_YEAR"));

		dc_end = null;
		dc_end = DateConvFactory.getInstance("DATE_ONLY");
		dc_end.dateToHtml(".end_date", "end", op);
		
		// The end date is optional: all three parts empty means no end date. A missing (null) part
		// here throws, since equals is called on it outside any try.
		if (getStringParameterValue("end_MONTH").equals("") && getStringParameterValue("end_DAY").equals("")
				&& getStringParameterValue("end_YEAR").equals("")) {
			end_date = null;
			Logger.debug(CLASS_ID, "no ending date...", null);
		} else {
			end_date = dc_end.fieldsToDate("end_DAY", "end_MONTH", "end_YEAR", req, op);
			if (end_date == null) {
				op.put("error_alert", this.getResource().getString("error_valid_date"));
				op.put(".end_date_err", this.getResource().getString("error_star"));
				error = true;
			} else {
				Logger.debug(CLASS_ID, "end date=" + end_date, null);
			}
		}
		
		// Stored as Date objects under the names that si_hierarchy binds as Types.DATE.
		op.put("start_date", start_date);
		op.put("end_date", end_date);

		// Equal dates pass (compareTo is 0); start 10 Mar with end 1 Mar gives a positive result,
		// and both fields are marked.
		if ((start_date != null) && (end_date != null) && (start_date.compareTo(end_date) > 0)) {
			op.put("error_alert", this.getResource().getString("error_date_mismatch"));
			op.put(".end_date_err", this.getResource().getString("error_star"));
			op.put(".start_date_err", this.getResource().getString("error_star"));
			error = true;
		}
		
		// Any local error returns before a connection is opened.
		if (error)
			return op;
		
		//get connection before database calls
		int parent_id = Integer.parseInt(getStringParameterValue("org_parent_id"));
		// The parent's dates bound the new level; with no parent row these checks are skipped.
		try {
			conn = getDefaultConnection(CLASS_ID, false);	
			String query = "select START_DATE,EFFECTIVE_DATE from SI_ORG_HIERARCHY_LEVELS_V where ORG_HIERARCHY_ID="
					+ parent_id + " and ENTERPRISE_ID=" + enterpriseid;
			
			Logger.debug(CLASS_ID, " DATE COMPARISON QUERY=========" + query, null);
			ps = SQLHelper.prepareStatement(conn, query);
			if (ps != null) {
				rs = SQLHelper.executeQuery(conn, ps);
				// Example: parent START_DATE 1 Jan and EFFECTIVE_DATE 31 Dec. A start of 15 Dec
				// with no end passes, a start of 20 Dec last year fails the first check, and an
				// end of 5 Jan next year fails the last.
				if (rs.next()) {					
					if (rs.getDate(1) != null) {
						if (start_date != null && start_date.before(rs.getTimestamp(1))) {
							op.put("error_alert", this.getResource().getString("error_parent_start_date_mismatch"));
							op.put(".start_date_err", this.getResource().getString("error_star"));
							error = true;
						}
					}
					if (rs.getDate(2) != null) {
						if (start_date != null && start_date.after(rs.getTimestamp(2))) {
							op.put("error_alert", this.getResource().getString("error_start_effective_date_mismatch"));
							op.put(".start_date_err", this.getResource().getString("error_star"));
							error = true;
						}
						if (end_date != null && end_date.after(rs.getTimestamp(2))) {
							op.put("error_alert", this.getResource().getString("error_end_effective_date_mismatch"));
							op.put(".end_date_err", this.getResource().getString("error_star"));
							error = true;
						}
					} //effective date not null		
				}		
			}
			
			// The procedure is reached only if all local and parent checks passed.
			if (!error) {
				// The fifteen placeholders line up one-to-one with the fifteen names and type
				// pairs; positions 14 and 15 are the last two entries, read back after execution.
				cstmt = SQLHelper.prepareCallableStatement(conn, si_hierarchy, si_hierarchy_types,
						"call SI_MULTIORG_SV.PROCESS_ORG_HIERARCHY(" + "?,?,?,?,?,?,?,?,?,?,"+ "?,?,?,?,?)", op,
						false);

				cstmt.execute();

				int errcode = cstmt.getInt(14);
				String org_errmsg = cstmt.getString(15);
				Logger.debug(CLASS_ID, "The message in create hierarchy levels ==" + org_errmsg
						+ " the ERROR CODE===" + errcode, null);

				// A non-zero code shows the procedure's own message and rolls back. Zero commits
				// and sets op to null, which the doc comment above gives as the success signal.
				if (errcode != 0) {
					op.put("error_alert", org_errmsg);
					conn.rollback();
				} else {
					conn.commit();
					op = null;
				}
			}
		} catch (java.sql.SQLException sex) {

			// A database error sets the general alert and rolls back. Other exceptions are only
			// logged, and op is returned as it stands without a new alert.
			Logger.error(CLASS_ID, "SQL Exception:" + sex.getMessage(), null);
			op.put("error_alert", this.getResource().getString("error_alert"));
			try {
				if (conn != null)
					conn.rollback();
			} catch (SQLException rex) {
				Logger.error(CLASS_ID, "SQL Exception:" + rex.getMessage(), null);
			}
		} catch (Exception ex) {
			Logger.error(CLASS_ID, "Exception:" + ex.getMessage(), null);
		} finally {
			// Runs on every path after the early return: all three statements are closed and the
			// connection handed back.
			SQLHelper.closeResultSet(rs);
			SQLHelper.closeStatement(ps);
			SQLHelper.closeStatement(cstmt);
			returnConnection(conn);
		}

		return op;
	}

	/***************************************************************************************************
	 * Return name of the template to be used
	 * 
	 * @return String Name of the template.
	 */
	String getTemplateName() {
		return ("org_create_hierarchy_levels_template.htmp");
	}

	/***************************************************************************************************
	 * Return name of the Page to get submitted
	 * 
	 * @return String Name of the target page after submit
	 */
	String getSubmitPage() {

		// Page, level and parent default to "1" when absent, and the search term to empty.
		String path = "";
		String search_by = "";
		String page = "1";
		String org_level = "1";
		String org_parent_id = "1";

		if (getStringParameterValue("search_name") != null) {
			search_by = getStringParameterValue("search_name");
		}

		if (getStringParameterValue("page") != null) {
			page = getStringParameterValue("page");
		}
		if (getStringParameterValue("org_level") != null) {
			org_level = getStringParameterValue("org_level");
		}
		if (getStringParameterValue("org_parent_id") != null) {
			org_parent_id = getStringParameterValue("org_parent_id");
		}

		// Only the search term is URL-encoded; the other values are appended as posted. For
		// example, level 2, parent 7, search "abc" and no page give
		// Manageorghierarchylevels?org_level=2&org_parent_id=7&search1=abc&page=1&from_session=Y.
		path = new StringBuffer().append("Manageorghierarchylevels").append("?org_level=").append(org_level).append(
				"&org_parent_id=").append(org_parent_id).append("&search1=").append(HttpUtils.urlEncode(search_by)).append("&page=")
				.append(page).append("&from_session=Y").toString();

		return (path);
	}

	/***************************************************************************************************
	 * Set CANCEL PAGE URL
	 */
	String getCancelPage() {

		// Builds exactly the URL getSubmitPage builds, so saving and cancelling land on the same
		// listing; a change to one needs the same change in the other.
		String path = "";
		String search_by = "";
		String page = "1";
		String org_level = "1";
		String org_parent_id = "1";

		if (getStringParameterValue("search_name") != null) {
			search_by = getStringParameterValue("search_name");
		}
		if (getStringParameterValue("page") != null) {
			page = getStringParameterValue("page");
		}
		if (getStringParameterValue("org_level") != null) {
			org_level = getStringParameterValue("org_level");
		}
		if (getStringParameterValue("org_parent_id") != null) {
			org_parent_id = getStringParameterValue("org_parent_id");
		}

		path = new StringBuffer().append("Manageorghierarchylevels").append("?org_level=").append(org_level).append(
				"&org_parent_id=").append(org_parent_id).append("&search1=").append(HttpUtils.urlEncode(search_by)).append("&page=")
				.append(page).append("&from_session=Y").toString();

		return (path);

	}

	/**
	 * Reuses the value from Appsetup, so both screens share one list.
	 */
	protected Object[] getAllowences() {
		return (Appsetup.ALLOWED_RESPS);
	}

}// end Create...
