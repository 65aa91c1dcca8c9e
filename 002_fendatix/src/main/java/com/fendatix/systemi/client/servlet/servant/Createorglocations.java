package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.interfaces.DateConverter;
import com.fendatix.systemi.client.servlet.DateConvFactory;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Date;
import java.util.HashMap;

/**
 * Form processor that creates an org location through SI_MULTIORG_SV.PROCESS_ORG_LOCATIONS. Unlike
 * the hierarchy level form, it checks no parent record.
 */
public class Createorglocations extends BaseFormProcessor {

	protected static String CLASS_ID = "Createorglocations";
	private static final String X_MODE_INSERT = "INSERT";

	public Createorglocations() {
		setUseWrapper(true);
	}

	// JDBC type and parameter mode for each entry of si_locations
	private int[][] si_location_types = {
			{ Types.VARCHAR, 0 }, // x_mode
			{ Types.INTEGER, 0 }, // ent_id
			{ Types.INTEGER, 2 }, // location_id
			{ Types.VARCHAR, 0 }, // location_name
			{ Types.VARCHAR, 0 }, // location_desc
			{ Types.VARCHAR, 0 }, // location_address1
			{ Types.VARCHAR, 0 }, // location_address2
			{ Types.VARCHAR, 0 }, // location_city
			{ Types.VARCHAR, 0 }, // location_state
			{ Types.VARCHAR, 0 }, // location_zip
			{ Types.VARCHAR, 0 }, // location_country
			{ Types.DATE, 0 }, // Start Date
			{ Types.DATE, 0 }, // End Date
			{ Types.INTEGER, 0 }, // created_by
			{ Types.INTEGER, 0 }, // last_updated_by
			{ Types.VARCHAR, 0 }, // xml
			{ Types.VARCHAR, 0 }, // comments
			{ Types.INTEGER, 2 }, // return status
			{ Types.VARCHAR, 2 }, // error_msg
	};

	// si_locations array contains the names of the variables to store the parameters with the properties as given in
	// si_location_types.
	// name/value pairs
	private String[] si_locations = { "x_mode", "ent_id", "location_id", "location_name", "location_desc",
			"location_address1", "location_address2", "location_city", "location_state", "location_zip",
			"location_country", "start_date", "end_date", "created_by", "last_updated_by", "xml", "comments",
			"error_code", "error_message" };

	/*********************************************************************************************
	 * Produce the data to be inserted into the template.
	 * 
	 * <pre>
	 *      Use this to store name/value pairs which will be used in
	 *      preparing the html page from the template.
	 * </pre>
	 */
	HashMap producePageData() {
		// Page data for the empty form. The start date control is set to the database sysdate and
		// the end date control is left empty.
		HashMap op = new HashMap();
		op.put("error_alert", "");
		op.put("APP_ADM", "_on");
		DateConverter dc = null;

		try {
				Date sysdate = SQLHelper.getSysdate();

				dc = DateConvFactory.getInstance("DATE_ONLY");
				op.put(".x_start_date", dc.dateToHtml(sysdate, "start"));
				op.put(".x_end_date", dc.dateToHtml(null, "end"));

		} catch (Exception ex) {
			// A failure is only logged. error_alert stays "" and the date controls may be absent
			// from op.
			Logger.error(CLASS_ID, "Exception:" + ex.getMessage(), null);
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
		// op supplies the IN values for the procedure under the names in si_locations, as well as
		// the data for redisplay.
		HashMap op = new HashMap();
		boolean error = false;
		DateConverter dc_start = null;
		java.util.Date start_date = null;
		DateConverter dc_end = null;
		java.util.Date end_date = null;
		Connection conn = null;
		CallableStatement cstmt = null;

		// The session must hold enterpriseid and userid as Integer values, otherwise the cast
		// throws.
		int enterpriseid = ((Integer) getSession().getValue("enterpriseid")).intValue();
		int userid = ((Integer) getSession().getValue("userid")).intValue();
		op.put("APP_ADM", "_on");
		op.put("error_alert", "");
		op.put(".location_name_err", "");
		op.put(".start_date_err", "");
		op.put(".end_date_err", "");

		op.put("x_mode", X_MODE_INSERT);
		op.put("location_name", getStringParameterValue("location_name"));
		op.put("location_desc", getStringParameterValue("location_desc"));
		op.put("location_address1", getStringParameterValue("location_address1"));
		op.put("location_address2", getStringParameterValue("location_address2"));
		op.put("location_city", getStringParameterValue("location_city"));
		op.put("location_state", getStringParameterValue("location_state"));
		op.put("location_zip", getStringParameterValue("location_zip"));
		op.put("location_country", getStringParameterValue("location_country"));
		op.put("ent_id", getSession().getValue("enterpriseid"));
		op.put("created_by", getSession().getValue("userid"));

		if (getStringParameterValue("location_name") == null || getStringParameterValue("location_name").equals("")) {
			// Later failing checks overwrite error_alert, so the last failure's message is the one
			// shown.
			op.put("error_alert", this.getResource().getString("error_valid_loc_name"));
			op.put(".location_name_err", this.getResource().getString("error_star"));
			error = true;
		}

		op.put("start_DAY", getStringParameterValue("start_DAY"));
		op.put("start_MONTH", getStringParameterValue("start_MONTH"));
		op.put("start_YEAR", getStringParameterValue("start_YEAR"));

		dc_start = null;
		dc_start = DateConvFactory.getInstance("DATE_ONLY");
		dc_start.dateToHtml(".x_start_date", "start", op);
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

		// The end date is optional only when all three parts are empty. If any part is given, the
		// date goes to fieldsToDate, and a null result from it is an error.
		if (getStringParameterValue("end_MONTH").equals("") && getStringParameterValue("end_DAY").equals("")
				&& getStringParameterValue("end_YEAR").equals("")) {
			end_date = null;
			Logger.debug(CLASS_ID, "no ending date...", null);
		} else {
			dc_end.dateToHtml(".x_end_date", "end", op);
			end_date = dc_end.fieldsToDate("end_DAY", "end_MONTH", "end_YEAR", req, op);

			if (end_date == null) {
				op.put("error_alert", this.getResource().getString("error_valid_date"));
				op.put(".end_date_err", this.getResource().getString("error_star"));
				error = true;
			} else {
				Logger.debug(CLASS_ID, "end date=" + end_date, null);
			}
		}

		// Replaces the controls filled above with ones built from the parsed dates. These are null
		// when the end was omitted or a date failed to parse.
		op.put(".x_start_date", dc_start.dateToHtml(start_date, "start"));
		op.put(".x_end_date", dc_end.dateToHtml(end_date, "end"));
		op.put("start_date", start_date);
		op.put("end_date", end_date);

		// Equal dates are accepted. Only a start after the end fails.
		if ((start_date != null) && (end_date != null) && (start_date.compareTo(end_date) > 0)) {
			op.put("error_alert", this.getResource().getString("error_date_mismatch"));
			op.put(".end_date_err", this.getResource().getString("error_star"));
			op.put(".start_date_err", this.getResource().getString("error_star"));
			error = true;
		}

		// Field errors return before a connection is taken.
		if (error)
			return op;
		try {
			conn = getDefaultConnection(CLASS_ID, false);

			// Binds the 19 entries of si_locations, in order, to the 19 placeholders with the JDBC
			// type and mode from si_location_types. Both arrays and the placeholder list must keep
			// the same length and order.
			cstmt = SQLHelper.prepareCallableStatement(conn, si_locations, si_location_types,
					"call SI_MULTIORG_SV.PROCESS_ORG_LOCATIONS("
							+ "?,?,?,?,?,?,?,?,?,?,?," + "?,?,?,?,?,?,?,?)", op, false);

			cstmt.execute();
			// JDBC indexes are 1-based, so 18 and 19 are error_code and error_message, the last
			// two entries of si_locations.
			int errorCode = cstmt.getInt(18);
			String errorMessage = cstmt.getString(19);
			// A non-zero code rolls back and shows the procedure's message against the location
			// name field. Zero commits and returns null for success.
			if (errorCode != 0) {
				conn.rollback();
				op.put("error_alert", errorMessage);
				op.put(".location_name_err", this.getResource().getString("error_star"));
			} else {
				conn.commit();
				op = null;
			}
		} catch (java.sql.SQLException sex) {
			// Exceptions are logged, their message is shown in error_alert, and op is returned.
			Logger.error(CLASS_ID, "SQL Exception:" + sex.getMessage(), null);
			op.put("error_alert", "SQL Exception:" + sex.getMessage());
		} catch (Exception ex) {
			Logger.error(CLASS_ID, "Exception:" + ex.getMessage(), null);
			op.put("error_alert", "Exception:" + ex.getMessage());
		} finally {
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
		return ("org_create_locations_template.htmp");
	}

	/***************************************************************************************************
	 * Return name of the Page to get submitted
	 * 
	 * @return String Name of the target page after submit
	 */
	String getSubmitPage() {
		// Submit and cancel both return to the location list with no query string.
		String path = "Manageorglocations";
		return (path);
	}

	/***************************************************************************************************
	 * Set CANCEL PAGE URL
	 */
	String getCancelPage() {
		String path = "Manageorglocations";
		return (path);

	}

	protected Object[] getAllowences() {
		return (Appsetup.ALLOWED_RESPS);
	}

}// end Create...
