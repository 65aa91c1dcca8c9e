package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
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

/**
 *-------------------------------------------------------------------
 * Object : Editorgroles.java
 *
 * Description : Editing a role attributes
 *
 * Events      Action
 * Appear      Detailss for the role id
 * On click of update      Check mandatory fields
 *                         and update the role table 
 *                         with the updated values
 *                         call procedure SI_MULTIORG_SV.PROCESS_ROLE
 *
 */

public class Editorgroles extends BaseFormProcessor {

    /**
     * Tags every log line from this class and is passed when borrowing a connection.
     */
    protected static String CLASS_ID = "Createorgroles";

	private static final String X_MODE_UPDATE			= "UPDATE";

	/**
	 * Same layout as the locations form: 15 rows in the order of si_roles and of the 15
	 * placeholders. error_code and error_message are rows 14 and 15, read by getInt(14) and
	 * getString(15), so those indexes move with any change here.
	 */
	private int [][] si_org_roles = new int[][] {	//stored procedure parameters array, same order as si_roles
		{Types.VARCHAR, 0},		// x_mode
		{Types.INTEGER, 0},			// ent_id
		{Types.INTEGER, 2},			// org_role_id
		{Types.VARCHAR, 0},		// org_role_name
		{Types.VARCHAR, 0},		// org_role_type
		{Types.INTEGER, 0},			// org_role_hierarchy_level
		{Types.VARCHAR, 0},		// org_role_desc
		{Types.DATE, 0},		// start_date
		{Types.DATE, 0},		// end_date
		{Types.INTEGER, 0},			// created_by
		{Types.INTEGER, 0},			// last_updated_by
		{Types.VARCHAR, 0},		// xml
		{Types.VARCHAR, 0},		// comments
		{Types.INTEGER, 2},			// error_code
		{Types.VARCHAR, 2},		// error_message
	};
    
    /**
     * Map keys for the procedure parameters, index-aligned with si_org_roles.
     */
    private String [] si_roles =  new String[] {
		"x_mode",
		"ent_id",
		"org_role_id",
		"org_role_name",
		"org_role_type",
		"org_role_hierarchy_level",
		"org_role_desc",
		"start_date",
		"end_date",
		"created_by",
		"last_updated_by",
		"xml",
		"comments",
		"error_code",
		"error_message"
    };    

	public Editorgroles() {
		// make the escaping of all output work
		setUseWrapper(true);
	}
	
	/**
   	* produce the page and populate the map with values to fill in template
   	* will be called for all rendering needs
   	*/
	HashMap producePageData()
	{
		HashMap mapData = new HashMap();
		mapData.put ("APP_ADM", "_on");
		mapData.put ("error_alert", "");
		mapData.put (":search_name", getStringParameterValue("search_name"));
		mapData.put ("page", getStringParameterValue("page"));
		
		Connection conn = null;	
		PreparedStatement ps = null;
		ResultSet rs = null;
		String cacheKey = null;
		DateConverter dConv = null;
		// Null and empty ids both stop before a connection is taken; a non-numeric id still throws
		// at parseInt.
		if (getStringParameterValue("org_role_id") == null ||
			getStringParameterValue("org_role_id").equals("")) {
			mapData.put("error_alert", getResource().getString("error_alert"));

			return mapData;
		}
		mapData.put("org_role_id", getStringParameterValue("org_role_id"));
		int org_role_id = Integer.parseInt(getStringParameterValue("org_role_id"));
		int int_ent_id = ((Integer)getSession().getValue("enterpriseid")).intValue();

		try {
			conn = getDefaultConnection(CLASS_ID, false);
			StringBuffer querySQL = new StringBuffer();
			// Filtered by role and session enterprise; no matching row leaves the form fields
			// unset without raising an error.
			querySQL.append("select ROLE_NAME, DESCRIPTION,ORG_LEVEL_ENTRY_ID,ORG_HIERARCHY_NAME,START_DATE, END_DATE,SYSTEM_LEVEL ")
				.append(" from SI_ORG_ROLES_DETAILS_V where ROLE_ID=")
				.append(org_role_id).append(" and ENTERPRISE_ID=").append(int_ent_id);
			ps = SQLHelper.prepareStatement(conn, querySQL.toString());

			if (ps != null) {
				rs = SQLHelper.executeQuery(conn, ps);
				if (rs.next()) {
					mapData.put("org_role_name", rs.getString("role_name"));
					mapData.put("org_role_desc", rs.getString("description"));
					mapData.put("org_role_hierarchy_level", rs.getString("ORG_LEVEL_ENTRY_ID"));
					mapData.put("org_role_hierarchy_name", rs.getString("ORG_HIERARCHY_NAME"));

					// dates
					dConv = DateConvFactory.getInstance("DATE_ONLY");
					mapData.put(".start_date", dConv.dateToHtml(rs.getTimestamp("start_date"), "start"));
					mapData.put(".end_date", dConv.dateToHtml(rs.getTimestamp("end_date"), "end"));

					// SYSTEM_LEVEL fills org_role_type, which the form posts back as is in
					// validateFormData.
					mapData.put("org_role_type", rs.getString("SYSTEM_LEVEL"));
				}
			}
		} catch (SQLException e) {
			Logger.error(CLASS_ID, new StringBuffer().append("SQL Exception:").append(e.getMessage()).toString(),null);
			mapData.put("error_alert", getResource().getString("error_alert"));
			return mapData;
		} catch (Exception e) {
			Logger.error(CLASS_ID, new StringBuffer().append("Exception:").append(e.getMessage()).toString(),null);
			mapData.put("error_alert", getResource().getString("error_alert"));
			return mapData;
		} finally {
			// return the Connection, then close the ResultSet and the Statement
			returnConnection(conn);
			// Close failures are logged and swallowed so they cannot replace the map returned from
			// the try or catch.
			try {
				SQLHelper.closeResultSet(rs);
				SQLHelper.closeStatement(ps);
			} catch (Exception e) {
				Logger.error(CLASS_ID, new StringBuffer().append("Exception: in finally:").append(e.getMessage()).toString(),null);
			}
		}

		return mapData;
	}

	/**
   	* validate the form and pass Map for filling in for this template
   	*/
    HashMap validateFormData() {
    	// Validates the posted form and, on success, updates the role through PROCESS_ROLE. The
    	// map becomes null only after a commit; otherwise it carries the entered values and error
    	// markers.
    	HashMap mapData = new HashMap();

		boolean validationFailed = false;
		int int_error_code = 0;
		DateConverter dConv = null;
		Connection conn = null;	
		CallableStatement cs = null;	

		// name
		if (getStringParameterValue("org_role_name") == null || getStringParameterValue("org_role_name").equals("")) {
			// The name is checked before the fields are copied, but nothing returns in between, so
			// a failed form still gets all values back.
			mapData.put("error_alert", getResource().getString("error_valid_role_name"));
			mapData.put(".org_role_name_err", getResource().getString("error_star"));
			validationFailed = true;
		}

		// if there is a problem for any of the fields, send back to edit
		mapData.put ("APP_ADM", "_on");
		mapData.put("org_role_id", getStringParameterValue("org_role_id"));
		mapData.put("org_role_name", getStringParameterValue("org_role_name"));
		mapData.put("org_role_desc", getStringParameterValue("org_role_desc"));
		mapData.put("org_role_hierarchy_level", getStringParameterValue("org_role_hierarchy_level"));
		// The form posts the hierarchy name as org_role_hierarchy_level_name; it is kept under the
		// key producePageData uses.
		mapData.put("org_role_hierarchy_name", getStringParameterValue("org_role_hierarchy_level_name"));
		mapData.put("org_role_type", getStringParameterValue("org_role_type"));

		// start period
		String start_date = "start";

		// retrieve form dates
		mapData.put (start_date + "_DAY", getStringParameterValue(start_date + "_DAY"));
		mapData.put (start_date + "_MONTH", getStringParameterValue(start_date + "_MONTH"));
		mapData.put (start_date + "_YEAR", getStringParameterValue(start_date + "_YEAR"));
		dConv = DateConvFactory.getInstance("DATE_ONLY");
		dConv.dateToHtml(".start_date", "start", mapData);
		Date int_start_date = dConv.fieldsToDate(
			start_date + "_DAY", start_date + "_MONTH", start_date + "_YEAR", req, mapData);
		if (int_start_date == null) {
			// the following errors need to be for the field
			mapData.put("error_alert", getResource().getString("error_start_date"));
			mapData.put(".start_date_err", getResource().getString("error_star"));
			validationFailed = true;
		} else {
			Logger.debug(CLASS_ID, new StringBuffer().append("start date=").append(int_start_date).toString(), null);
		}

		// end period
		String end_date = "end";

		// retrieve form dates
		mapData.put(end_date + "_MONTH", getStringParameterValue(end_date + "_MONTH"));
		mapData.put(end_date +  "_DAY", getStringParameterValue(end_date + "_DAY"));
		mapData.put (end_date +  "_YEAR", getStringParameterValue(end_date + "_YEAR"));
		dConv = DateConvFactory.getInstance("DATE_ONLY");
		dConv.dateToHtml(".end_date", "end", mapData);
		Date int_end_date = null;
		// ending date can be optional
		if (getStringParameterValue(end_date + "_MONTH").equals("") && getStringParameterValue(end_date + "_DAY").equals("") && getStringParameterValue(end_date + "_YEAR").equals("")) {
			// The end date is left unset only when all three parts are empty; a partly filled date
			// must still parse.
			int_end_date = null;
			Logger.debug(CLASS_ID, "no ending date...", null);
		} else {
			int_end_date = dConv.fieldsToDate(end_date + "_DAY", end_date + "_MONTH", end_date + "_YEAR", req, mapData);
			if (int_end_date == null) {
				// the following errors need to be for the field
				mapData.put("error_alert", getResource().getString("error_valid_date"));
				mapData.put(".end_date_err", getResource().getString("error_star"));
				validationFailed = true;
			} else {
				Logger.debug(CLASS_ID, new StringBuffer().append("end date=").append(int_end_date).toString(), null);
			}
		}
		
		// the starting date cannot be after the ending date
		if (int_start_date != null && int_end_date != null &&
			int_start_date.compareTo(int_end_date) > 0) {
			// Equal start and end dates pass; only a start later than the end fails.
			mapData.put("error_alert", getResource().getString("error_date_mismatch"));
			mapData.put(".end_date_err", getResource().getString("error_star"));
			mapData.put(".start_date_err", getResource().getString("error_star"));
			validationFailed = true;
		}

		// send back to edit if any field is invalid
		if (validationFailed) {
			return mapData;
		}

		// prepare the parameters to pass to proc
		mapData.put("x_mode", X_MODE_UPDATE);
		mapData.put("start_date", int_start_date);
		mapData.put("end_date", int_end_date);
		
		mapData.put("ent_id", getSession().getValue("enterpriseid"));
		mapData.put("last_updated_by", getSession().getValue("userid"));

		// get db connection and execute the query
		try {
			// Commit or rollback is issued explicitly below, depending on the error code.
			conn = getDefaultConnection(CLASS_ID, true);
			cs = SQLHelper.prepareCallableStatement(conn,
				si_roles,
				si_org_roles,
				"call SI_MULTIORG_SV.PROCESS_ROLE(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
				mapData,
				false);
			cs.execute();
			// OUT parameters ARE very important
			int_error_code = cs.getInt(14);
			String errMessage = cs.getString(15);
			if ( int_error_code != 0) {
				// A non-zero code rolls the change back, shows the procedure's message and flags
				// the name field.
				conn.rollback();
				mapData.put("error_alert", errMessage);
				mapData.put(".org_role_name_err", getResource().getString("error_star"));
			} else {
				conn.commit();
				mapData = null;
			}
		} catch (java.sql.SQLException e) {
			Logger.error(CLASS_ID, new StringBuffer().append("SQL Exception:").append(e.getMessage()).toString(),null);
			try {
				if (conn != null) {
					conn.rollback();
				}
			} catch (SQLException re) {
				Logger.error(CLASS_ID, new StringBuffer().append("SQL Exception: in rollback:").append(re.getMessage()).toString(),null);
			}
			mapData.put("error_alert", getResource().getString("error_alert"));
			return mapData;
		} catch (Exception e) {
			Logger.error(CLASS_ID, new StringBuffer().append("Exception:").append(e.getMessage()).toString(),null);
			return mapData;
		} finally {
			SQLHelper.closeStatement(cs);
			returnConnection(conn);
		}

		return mapData;
    }

  	String getTemplateName()
  	{
		return "org_edit_roles_template.htmp";
  	}

 	/**
 	 * The search text comes from search_name; when absent the search is empty and the page is 1.
 	 */
 	String getSubmitPage()
  	{
		String search = "";
		String page = "1";
		String orgRoles = "";

		if (getStringParameterValue("search_name") != null) {
			search = getStringParameterValue("search_name");
		}
		if (getStringParameterValue("page") != null) {
			page = getStringParameterValue("page");
		}
			
		return new StringBuffer("Manageorgroles?&search1=").append(search).append("&page=").append(page).toString();
  	}

  	/**
  	 * return the url that should be sent down in the response in case the response is cancelled
  	 */
  	String getCancelPage()
  	{
	  	// Cancelling leads to the same list page as a successful submit.
	  	return getSubmitPage();		
  	}

    protected Object[] getAllowences() {
	        return Appsetup.ALLOWED_RESPS;
    }
}
