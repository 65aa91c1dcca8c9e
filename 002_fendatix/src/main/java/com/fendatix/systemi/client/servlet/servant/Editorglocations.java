/*
 * Handles editing of one location row that belongs to the session's enterprise. producePageData
 * reads the row by location_id and puts its fields into a map for the edit template.
 * validateFormData puts the submitted fields back into a map and checks the name, the location_id
 * and both dates. If every check passes, it calls a stored procedure in UPDATE mode. It commits
 * and returns null when the procedure's error code is zero; otherwise it rolls back and returns
 * the map with an alert. The two parallel arrays tie map keys to callable-statement parameters by
 * position, so their order must match the placeholder list.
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

/**
 *-------------------------------------------------------------------
 * Object : Editorglocations
 *
 * Description : Editing of an existing organization/ business location
 *
 * Events                   Action
 * On click of update      Check for mandatory fields
 *
 */

public class Editorglocations extends BaseFormProcessor {

    /**
     * Used as the tag on every log line and passed to getDefaultConnection.
     */
    protected static String CLASS_ID = "Editorglocations";

	/**
	 * Sent as the first procedure parameter, under the key x_mode.
	 */
	private static final String X_MODE_UPDATE			= "UPDATE";

    /**
     * Each row pairs a java.sql.Types code with a flag that is 0 for most rows and 2 for
     * location_id, error_code and error_message; the nineteen rows must line up with si_locations
     * and with the nineteen placeholders, and error_code and error_message sit at positions 18 and
     * 19, which are read back after execute.
     */
    private int [][] si_location_types = new int[][] {	//stored procedure parameters array, same order as si_locations
		{Types.VARCHAR, 0},		// x_mode
		{Types.INTEGER, 0},			// ent_id
		{Types.INTEGER, 2},			// location_id
		{Types.VARCHAR, 0},		// location_name
		{Types.VARCHAR, 0},		// location_desc
		{Types.VARCHAR, 0},		// location_address1
		{Types.VARCHAR, 0},		// location_address2
		{Types.VARCHAR, 0},		// location_city
		{Types.VARCHAR, 0},		// location_state
		{Types.VARCHAR, 0},		// location_zip
		{Types.VARCHAR, 0},		// location_country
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
     * Map keys whose values the helper binds, in this order, to the procedure placeholders using
     * the types at the same index in si_location_types.
     */
    private String [] si_locations =  new String[] {
		"x_mode",
		"ent_id",
		"location_id",
		"location_name",
		"location_desc",
		"location_address1",
		"location_address2",
		"location_city",
		"location_state",
		"location_zip",
		"location_country",
		"start_date",
		"end_date",
		"created_by",
		"last_updated_by",
		"xml",
		"comments",
		"error_code",
		"error_message"

    };

	public Editorglocations() {
		// make the escaping of all output work
		setUseWrapper(true);
	}
	
	/**
	 * A missing location_id returns only the alert. Because parseInt runs before the try block, a
	 * non-numeric value throws to the caller instead of setting error_alert.
	 */
	HashMap producePageData()
	{
		HashMap mapData = new HashMap();
		mapData.put ("APP_ADM", "_on");
		mapData.put ("error_alert", "");
		Connection conn = null;	

		PreparedStatement ps = null;
		ResultSet rs = null;
		DateConverter dConv = null;
		int numberOfRows = 0;
		// The enterprise id from the session limits the lookup, so a location_id from another
		// enterprise matches no row.
		int int_ent_id = ((Integer)getSession().getValue("enterpriseid")).intValue();

		// retrieve read only data here
		// if there is a request parameter for location_id, make a selection
		if (getStringParameterValue("location_id") == null) {
			mapData.put("error_alert", getResource().getString("error_alert"));
			return mapData;
		}
		int int_location_id = Integer.parseInt(getStringParameterValue("location_id"));	

		mapData.put ("location_id", getStringParameterValue("location_id"));
		// Echoes the search name and page into the map unchanged.
		mapData.put (":search_name", getStringParameterValue("search_name"));
		mapData.put ("page", getStringParameterValue("page"));
		
		try {
			conn = getDefaultConnection(CLASS_ID, false);
			StringBuffer querySQL = new StringBuffer();
			// Both values concatenated into the SQL are ints, so only digits and a sign can enter
			// the statement text.
			querySQL.append("select LOCATION_NAME, DESCRIPTION, ADDRESS1, ADDRESS2, CITY, STATE, ZIP, COUNTRY, START_DATE, END_DATE from si_org_locations where location_id=")
				.append(int_location_id).append(" and enterprise_id=").append(int_ent_id);
			ps = SQLHelper.prepareStatement(conn, querySQL.toString());

			Logger.debug(CLASS_ID, new StringBuffer().append(" the query in EDIT").append(querySQL.toString()).toString(), null);

			// If the helper returns no statement, the map keeps only the echoed request values.
			if (ps != null) {
				rs = SQLHelper.executeQuery(conn, ps);
				// Only the first row is used; when no row matches, the field keys stay absent from
				// the map.
				if (rs.next()) {
					mapData.put("location_name", rs.getString("location_name"));
					mapData.put("location_desc", rs.getString("description"));
					mapData.put("location_address1", rs.getString("address1"));
					mapData.put("location_address2", rs.getString("address2"));
					mapData.put("location_city", rs.getString("city"));
					mapData.put("location_state", rs.getString("state"));
					mapData.put("location_zip", rs.getString("zip"));
					mapData.put("location_country", rs.getString("country"));
					// dates
					dConv = DateConvFactory.getInstance("DATE_ONLY");
					// The dotted keys hold the converter's HTML for the date fields, built with
					// the same "start" and "end" prefixes that validateFormData reads back as
					// _DAY, _MONTH and _YEAR parameters.
					mapData.put(".start_date", dConv.dateToHtml(rs.getTimestamp("start_date"), "start"));
					mapData.put(".end_date", dConv.dateToHtml(rs.getTimestamp("end_date"), "end"));
				}
			}
		} catch (SQLException e) {
			Logger.error(CLASS_ID, new StringBuffer().append("SQL Exception:").append(e.getMessage()).toString(),null);
			// Both catch blocks return a map carrying only the generic alert plus whatever was
			// already put; the finally block still runs.
			mapData.put("error_alert", getResource().getString("error_alert"));
			return mapData;
		} catch (Exception e) {
			Logger.error(CLASS_ID, new StringBuffer().append("Exception:").append(e.getMessage()).toString(),null);
			mapData.put("error_alert", getResource().getString("error_alert"));
			return mapData;
		} finally {
			// close the Statement and the Connection to the DB
			SQLHelper.closeResultSet(rs);
			// Runs on every return path, so the result set, the statement and the connection are
			// released even after an exception.
			SQLHelper.closeStatement(ps);
			returnConnection(conn);
		}		
		return mapData;
	}

    /**
     * Every check runs even after an earlier one fails, so each bad field gets its star, and each
     * later failure overwrites error_alert. For example, an empty name together with a start date
     * after the end date leaves error_date_mismatch as the alert while .location_name_err still
     * holds the star.
     */
    HashMap validateFormData() {

		HashMap mapData = new HashMap();
		int validationFailed = 0 ;
		int int_error_code = 0;
		Connection conn = null;	
		CallableStatement cs = null;	
		int rowsChanged = 0;	
		DateConverter dConv = null;

		int int_ent_id = ((Integer)getSession().getValue("enterpriseid")).intValue();
		int int_user_id = ((Integer)getSession().getValue("userid")).intValue();
		Object obj_expr = null;

		mapData.put ("APP_ADM", "_on");
		mapData.put ("error_alert", "");
		mapData.put(".location_name_err", "");
		mapData.put(".start_date_err", "");
		mapData.put(".end_date_err", "");

		// if there is a problem for any of the fields, send back to edit
		mapData.put("x_mode", X_MODE_UPDATE);
		mapData.put("location_id", getStringParameterValue("location_id"));
		mapData.put("location_name", getStringParameterValue("location_name"));
		mapData.put("location_desc", getStringParameterValue("location_desc"));
		mapData.put("location_address1", getStringParameterValue("location_address1"));
		mapData.put("location_address2", getStringParameterValue("location_address2"));
		mapData.put("location_city", getStringParameterValue("location_city"));
		mapData.put("location_state", getStringParameterValue("location_state"));
		mapData.put("location_zip", getStringParameterValue("location_zip"));
		mapData.put("location_country", getStringParameterValue("location_country"));
		
		// Stored as the session's objects, which the line above casts to Integer, matching the
		// INTEGER types of ent_id and last_updated_by.
		mapData.put("ent_id", getSession().getValue("enterpriseid"));
		mapData.put("last_updated_by", getSession().getValue("userid"));

		// Checked here too because location_id is bound as a procedure parameter and selects the
		// row to update.
		if (getStringParameterValue("location_id") == null || getStringParameterValue("location_id").equals("")) {
			mapData.put("error_alert", getResource().getString("error_alert"));
			validationFailed = 1;
		}

		// when mandatory fields do not get values
		if (getStringParameterValue("location_name") == null || getStringParameterValue("location_name").equals("")) {
			mapData.put("error_alert", getResource().getString("error_alert"));
			mapData.put(".location_name_err", getResource().getString("error_star"));
			validationFailed = 1;
		}

		// start period 
		String startDate = "start";
		mapData.put (startDate + "_DAY", getStringParameterValue(startDate + "_DAY"));
		mapData.put (startDate + "_MONTH", getStringParameterValue(startDate + "_MONTH"));
		mapData.put (startDate + "_YEAR", getStringParameterValue(startDate + "_YEAR"));
		obj_expr = null;
		dConv = DateConvFactory.getInstance("DATE_ONLY");
		dConv.dateToHtml(".start_date", "start", mapData);
		// A null result means the three start fields did not form a date; the start date is
		// mandatory.
		Date date = dConv.fieldsToDate(startDate + "_DAY", startDate + "_MONTH", startDate + "_YEAR", req, mapData);
		if (date == null) {
			mapData.put("error_alert", getResource().getString("error_start_date"));
			mapData.put(".start_date_err", getResource().getString("error_star"));
			validationFailed = 1;
		} else {
			 Logger.debug(CLASS_ID, new StringBuffer().append("start date=").append(date).toString(), null);
		}

		// end period
		String endDate = "end";
		mapData.put(endDate + "_MONTH", getStringParameterValue(endDate + "_MONTH"));
		mapData.put(endDate +  "_DAY", getStringParameterValue(endDate + "_DAY"));
		mapData.put(endDate +  "_YEAR", getStringParameterValue(endDate + "_YEAR"));
		dConv = DateConvFactory.getInstance("DATE_ONLY");
		dConv.dateToHtml(".end_date", "end", mapData);
		obj_expr = null;
		Date endDateValue = null;
		// ending date can be optional
		if ((getStringParameterValue(endDate + "_MONTH") == null || getStringParameterValue(endDate + "_MONTH").equals("")) && (getStringParameterValue(endDate + "_DAY") == null || getStringParameterValue(endDate + "_DAY").equals("")) && (getStringParameterValue(endDate + "_YEAR") == null || getStringParameterValue(endDate + "_YEAR").equals(""))) {
			endDateValue = null;
			Logger.debug(CLASS_ID, "no ending date...", null);		
		} else {
			endDateValue = dConv.fieldsToDate(endDate + "_DAY", endDate + "_MONTH", endDate + "_YEAR", req, mapData);
			if (endDateValue == null) {
				mapData.put("error_alert", getResource().getString("error_valid_date"));
				mapData.put(".end_date_err", getResource().getString("error_star"));
				validationFailed = 1;
			} else {
				Logger.debug(CLASS_ID, new StringBuffer().append("end date=").append(endDateValue).toString(), null);
			}
		}
		// Put under the key names start_date and end_date from si_locations, so they are bound as
		// the DATE parameters; a missing end date is bound from a null value.
		mapData.put("start_date", date);
		mapData.put("end_date", endDateValue);

		// the start date cannot be after the end date
		if (date != null && endDateValue != null &&
			date.compareTo(endDateValue) > 0) {
			// compareTo is positive only when the start is later, so a start equal to the end
			// passes; a start on the 10th with an end on the 9th fails.
			mapData.put("error_alert", getResource().getString("error_date_mismatch"));
			mapData.put(".end_date_err", getResource().getString("error_star"));
			mapData.put(".start_date_err", getResource().getString("error_star"));
			validationFailed = 1;
		}

		// Returning here skips the database, and the map carries the submitted values back for
		// redisplay.
		if (validationFailed != 0) {
			return mapData;
		}

		try {
			conn = getDefaultConnection(CLASS_ID, false);
			cs = SQLHelper.prepareCallableStatement(conn,
				si_locations,
				si_location_types,
				"call SI_MULTIORG_SV.PROCESS_ORG_LOCATIONS(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
				mapData,
				false);
			cs.execute();
			// Indexes are 1-based positions in the call, matching error_code and error_message in
			// si_locations.
			int_error_code = cs.getInt(18);
			String errMessage = cs.getString(19);
			// On a non-zero code the procedure's own message becomes the alert and the work is
			// rolled back. On zero the work is committed and the map is set to null, so the method
			// returns null.
			if ( int_error_code != 0) {
				mapData.put("error_alert", errMessage);
				conn.rollback();
			} else {
				conn.commit();
				mapData = null;
			}
		} catch (java.sql.SQLException e) {
			Logger.error(CLASS_ID, new StringBuffer().append("SQL Exception:").append(e.getMessage()).toString(),null);
			// Undoes any partial work before returning the generic alert.
			rollbackQuietly(conn);
			mapData.put("error_alert", getResource().getString("error_alert"));
			return mapData;
		} catch (Exception e) {
			Logger.error(CLASS_ID, new StringBuffer().append("Exception:").append(e.getMessage()).toString(),null);
			rollbackQuietly(conn);
			mapData.put("error_alert", getResource().getString("error_alert"));
			return mapData;
		} finally {
			SQLHelper.closeStatement(cs);
			returnConnection(conn);
		}

		return mapData;
    }
    
	/**
	 * Does nothing when no connection was obtained, and logs a failed rollback instead of
	 * throwing, so the caller's catch block can still set the alert and return.
	 */
	private void rollbackQuietly(Connection conn) {
		if (conn == null) {
			return;
		}
		try {
			conn.rollback();
		} catch (SQLException e) {
			Logger.error(CLASS_ID, new StringBuffer().append("Rollback failed:").append(e.getMessage()).toString(), null);
		}
	}

  	String getTemplateName()
  	{
  		return "org_edit_locations_template.htmp";
  	}

  	/**
  	 * Builds the return link to Manageorglocations from search1 and page, defaulting to an empty
  	 * search and page 1, with both values URL-encoded. For example, search1 "north" with no page
  	 * gives Manageorglocations?search1=north&page=1.
  	 */
  	String getSubmitPage()
  	{
		String org_search = "";
		String page = "1";

		if (getStringParameterValue("search1") != null) {
			org_search = getStringParameterValue("search1");
		}
		if (getStringParameterValue("page") != null) {
			page = getStringParameterValue("page");
		}

		return new StringBuffer().append("Manageorglocations?search1=").append(HttpUtils.urlEncode(org_search)).append("&page=").append(HttpUtils.urlEncode(page)).toString();
  	}

  	/**
  	 * return the url that should be sent down in the response in case the response is cancelled
  	 */
  	String getCancelPage()
  	{
	  	// Cancel leads back to the same list URL as a successful submit.
	  	return getSubmitPage();		
  	}

	/**
	 * Page to go to when the request parameters are missing.
	 */
	protected String getNoParametersPage(){
		return "Connectionerror";
	}

    /**
     * This method returns the allowed set of responsibilities that can
     * setup a Organization Structure
     */
    protected Object[] getAllowences() {
            return Appsetup.ALLOWED_RESPS;
    }
}
