/*
 * Shows and saves the edit page for one threshold, using the request and session map shared with
 * the base form processor. producePageData loads the threshold row and a header text into the
 * session map, splitting the start and end dates into separate day, month, year, hour, minute and
 * AM/PM fields for the template. validateFormData reads those fields back, uses put_in_list to
 * check the new end date against dependent objects, and requires a name and a condition. When
 * everything passes, it hands the request to Createthresholds. A null result from Createthresholds
 * leads to a change notification for every alert linked to the threshold.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.interfaces.DateConverter;
import com.fendatix.systemi.client.servlet.DateConvFactory;
import com.fendatix.systemi.client.util.CallEventChannel;
import com.fendatix.systemi.client.util.DateUtils;
import com.fendatix.systemi.distributed.eventflow.EventSource;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.util.HttpUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.Date;
import java.util.HashMap;

/** Provides the functionality to edit a threshold. This Servlet class generates the edit page using the template alertmgr_edit_threshold_template.htm, validates the data entered by the user and saves it through {@link Createthresholds}. After a successful save it calls the {@link CallEventChannel} class to notify the alerts listed for the threshold in SI_ALERT_THRESHOLDS about the change.
*/
public class Editthresholds extends BaseFormProcessor {
	/**
	 * Shared by producePageData, put_in_list and sendChangeEventToAlertsAndTasks. Each of them
	 * stores a fresh connection here and returns it before finishing, so the field is only valid
	 * inside the method that set it.
	 */
	private Connection connection;

	/**
	 * Statements and result sets of producePageData are kept as fields so that
	 * closePageDataResources can release them from the early returns as well as from the final
	 * cleanup.
	 */
	PreparedStatement csmt = null;
	ResultSet rs = null;

	ResultSet rs1 = null;

	ResultSet rs2 = null;
	PreparedStatement csmt2 = null;
	PreparedStatement pstmt = null;
	/**
	 * Set by validateFormData in "MM dd yyyy H:mm" form. endDateStr is spliced into the dependency
	 * query, where the mask 'MM DD YYYY HH24:MI' parses it back.
	 */
	String startDateStr = "";
	String endDateStr = "";

	public Editthresholds() {
		this.setUseWrapper(true);
	}

	/**
	 * Responsibilities handed to the base class through getAllowences.
	 */
	final static Object[] ALLOWED_RESPS = {
		ResponsibilitiesHelper.MANAGE_ALERTS,
		ResponsibilitiesHelper.MANAGE_TASKS,
	};

	/**
	 * Ends in "THRESHOLD_ID=" with no value. sendChangeEventToAlertsAndTasks appends "?" and binds
	 * the threshold id to it.
	 */
	public static final String ALERT_THRESHOLD_QUERY =
		"SELECT ALERT_ID from SI_ALERT_THRESHOLDS "
			+ " WHERE SI_ALERT_THRESHOLDS.THRESHOLD_ID=";

		/**
		 * Same shape as ALERT_THRESHOLD_QUERY, but returns task ids from SI_TASK_THRESHOLDS.
		 */
		public static final String TASK_THRESHOLD_QUERY =
			"SELECT TASK_ID from SI_TASK_THRESHOLDS "
				+ " WHERE SI_TASK_THRESHOLDS.THRESHOLD_ID=";

			/**
			 * Used as the logger tag and as the owner name when a connection is requested.
			 */
			public static final String CLASS_ID = "EditThresholds";

	protected Object[] getAllowences() {
		return ALLOWED_RESPS;
	}

	protected String getNoParametersPage() {
		return "Connectionerror";
	}

	/** Prepares the data of the edit page. It reads the threshold from
	SI_THRESHOLD_V and the page header from SI_LOOKUPS (lookup type
	THRESHOLDS_PROMPT). Returns null when the threshold is not found for
	the enterprise of the user.
	*/
	HashMap producePageData() {
		// The map is cleared so that values from an earlier form do not appear on this page.
		HashMap sessionData = getSessionData();
		sessionData.clear();
		HashMap si_thresholds_rs = null;
		Date x_end_date = null;
		// The flag value becomes a key of its own set to "_on", and is also stored under "flag".
		// For a flag value X, the map gets X -> "_on" and "flag" -> X.
		String flag = this.getStringParameterValues("flag")[0];
		sessionData.put(flag, "_on");
		sessionData.put("flag", flag);
		String user = this.getSession().getValue("userid").toString();
		sessionData.put("x_updated_by", user);
		sessionData.put("x_created_by", user);
		sessionData.put("popflag", "N");
		String id = getStringParameterValue("x_threshold_id");
		// The session must hold an Integer under "enterpriseid", or this cast throws.
		int enterpriseId =
			((Integer) getSession().getValue("enterpriseid")).intValue();
		String search_name = "";
		if (getStringParameterValue("search_name") != null) {
			search_name = getStringParameterValue("search_name");
		}
		sessionData.put("search_name", search_name);
		// The page number defaults to "1" when the request carries none.
		String strPage = "1";
		if (getStringParameterValue("page") != null) {
			strPage = getStringParameterValue("page");
		}
		sessionData.put("page", strPage);
		try {
			connection = getDefaultConnection(CLASS_ID, false);
			// This query selects by threshold id alone. Enterprise ownership is checked separately
			// by the csmt2 query below.
			csmt =
				connection.prepareStatement(
					"select threshold_name, threshold_condition, start_date, start_hours, start_minutes, start_ampm, end_date, end_hours, end_minutes, end_ampm, comments from si_threshold_v where threshold_id=?");

			csmt.setString(1, this.getStringParameterValue("x_threshold_id"));
			rs = csmt.executeQuery(); 
			
			pstmt = connection.prepareStatement(
					"select lookup_code, meaning from si_lookups where lookup_type=?");

			pstmt.setString(1, "THRESHOLDS_PROMPT");
			rs1 = pstmt.executeQuery();

			
			// All THRESHOLDS_PROMPT rows are scanned, and the meaning of each row whose code
			// equals the flag is stored. If several rows match, the last one wins; if none match,
			// no "header" key is set.
			String strHeader[] = this.getStringParameterValues("flag");
			while (rs1.next()) {
				if (strHeader[0].equals(rs1.getString("lookup_code"))) {
					sessionData.put("header", rs1.getString("meaning"));
				}
			}
			String query =
				"select * from si_threshold_v where threshold_id=?"
					+ " and enterprise_id=?";
			csmt2 = connection.prepareStatement(query);
			csmt2.setString(1, id);
			csmt2.setInt(2, enterpriseId);
			rs2 = csmt2.executeQuery();

			// Only the existence of a row matters here. With no row for this id and the user's
			// enterprise, the resources are released and null is returned before any field is
			// filled.
			if (rs2.next()) {
			} else {
				closePageDataResources();
				return null;
			}
		} catch (SQLException se) {
			Logger.error(CLASS_ID, "SQLException", se);
			closePageDataResources();
			return null;
		} catch (Exception e) {
		}
		// The early returns above leave from the first try block, so this block's finally never
		// runs for them; that is why they call closePageDataResources themselves.
		try {
			// The return value of next() is not checked. The rs2 check above has already found a
			// row for the same threshold id.
			rs.next();
			si_thresholds_rs = new HashMap();

			// A column holding exactly "." is not copied, so that form field is left without a
			// value.
			if (!rs.getString("threshold_name").equals("."))
				sessionData.put("x_threshold_name", rs.getString("threshold_name"));

			
			if (!rs.getString("comments").equals("."))

				sessionData.put("x_description", rs.getString("comments"));

			if (!rs.getString("threshold_condition").equals("."))
				sessionData.put(
					"x_threshold_condition",
					rs.getString("threshold_condition"));
			// The enterprise id and name come from the session, not from the threshold row.
			sessionData.put(
				"x_enterprise_id",
				this.getSession().getValue("enterpriseid").toString());
			sessionData.put(
				"x_enterprise_name",
				this.getSession().getValue("enterprisename").toString());
			sessionData.put(
				"x_threshold_id",
				this.getStringParameterValue("x_threshold_id"));
			sessionData.put("search_name", search_name);
			sessionData.put("page", strPage);

			// DateUtils joins the start_* columns into one string and parses it. The converter
			// then writes the separate START_* fields and a formatted ".START_DATE" entry into the
			// map.
			Date startDate =
				DateUtils.getDateFromString(
					DateUtils.getDateTimeStrFromRs("start", rs));

			DateConverter startDateConverter =
				DateConvFactory.getInstance();

			startDateConverter.dateToFields(
				startDate,
				"START_DAY",
				"START_MONTH",
				"START_YEAR",
				"START_HOUR",
				"START_MINUTE",
				"START_SECOND",
				"START_AMPM",
				sessionData);

			startDateConverter.dateToString(
				startDate,
				".START_DATE",
				"START",
				sessionData);

			// The AM/PM field is reduced to plain "AM" or "PM": any value containing "AM" becomes
			// "AM", and every other value becomes "PM".
			if (sessionData
				.get("START_AMPM")
				.toString()
				.lastIndexOf("AM")
				>= 0) {
				sessionData.put("START_AMPM", "AM");
			} else {
				sessionData.put("START_AMPM", "PM");
			}
			Logger.error(
				CLASS_ID,
				"startDate... " + startDate,
				null);

			String strEndDate = DateUtils.getDateTimeStrFromRs("end", rs);
			DateConverter endDateConverter =
				DateConvFactory.getInstance();

			// An end-date string shorter than 12 characters is treated as no end date. The END
			// fields are set to empty strings, and ".END_DATE" is built without a date.
			if (strEndDate.length() < 12) {
				DateUtils.stringsToFields(
					"END",
					"",
					"",
					"",
					"",
					"",
					"",
					"",
					sessionData);
				endDateConverter.dateToHtml(".END_DATE", "END", sessionData);
			} else {
				x_end_date = DateUtils.getDateFromString(strEndDate);
				endDateConverter.dateToFields(
					x_end_date,
					"END_DAY",
					"END_MONTH",
					"END_YEAR",
					"END_HOUR",
					"END_MINUTE",
					"END_SECOND",
					"END_AMPM",
					sessionData);
				endDateConverter.dateToHtml(x_end_date, ".END_DATE", "END", sessionData);
			}

			Logger.error(
				CLASS_ID,
				"endDate... " + x_end_date,
				null);

		} catch (Exception exception) {
			Logger.error(CLASS_ID, "Exception", exception);
		} finally {
			returnConnection(connection);
			SQLHelper.closeStatement(csmt);
			SQLHelper.closeResultSet(rs);
			SQLHelper.closeStatement(pstmt);
			SQLHelper.closeResultSet(rs1);
			SQLHelper.closeStatement(csmt2);
			SQLHelper.closeResultSet(rs2);
		}
		sessionData.put("helppage", "Edit_Threshold.htm");

		return sessionData;
	}

	private void closePageDataResources() {
		returnConnection(connection);
		SQLHelper.closeStatement(csmt);
		SQLHelper.closeResultSet(rs);
		SQLHelper.closeStatement(pstmt);
		SQLHelper.closeResultSet(rs1);
		SQLHelper.closeStatement(csmt2);
		SQLHelper.closeResultSet(rs2);
	}

	/**
	 * Binds each params entry as a string to the placeholders in order, then runs the query. It
	 * returns 1 if any row comes back or if the query raises an SQLException; in the SQLException
	 * case the exception is also stored under "err_alert". Otherwise it returns 0. A failure while
	 * obtaining the connection stores the exception under "err_alert" and returns 0.
	 */
	int put_in_list(HashMap request, String query, String... params) {
		ResultSet rs = null;
		PreparedStatement ps = null;
		int result_flag = 0;
		try {
			// This overwrites the shared connection field; the finally block returns it.
			connection = getDefaultConnection("Editthresholds", false);
			try {
				ps = connection.prepareStatement(query);
				for (int index = 0; index < params.length; index++) {
					ps.setString(index + 1, params[index]);
				}

				rs = ps.executeQuery();

				// The rows themselves are not read; one row is enough to set the flag.
				while (rs.next()) {
					result_flag = 1;
				}
			} catch (SQLException sqlexception) {
				Logger.error(CLASS_ID, "SQLException", sqlexception);
				request.put("err_alert", sqlexception);
				// An SQL failure counts as a hit, so the caller handles it as if dependants were
				// found.
				result_flag = 1;

			}
		} catch (Exception exception) {
			request.put("err_alert", exception);
			return result_flag;
		} finally {
			SQLHelper.closeStatement(ps);
			SQLHelper.closeResultSet(rs);
			returnConnection(connection);
		}
		return result_flag;

	}

	/** Validates the submitted form. Returns null when the threshold was
	saved without an error message, otherwise the session data with the
	error message.
	*/
	HashMap validateFormData() {
		// Returns the session map with an "err_alert" message to keep the form open, or null once
		// the save and the notification have both gone through.
		HashMap sessionData = getSessionData();
		int error = 0;
		HashMap enterpriseData = null;
		int after_desc = 0;
		int pop_up = 0;
		int post_pop_up = 0;
		int post_next = 0;
		// The error text and the pop-up flag are reset on each submit.
		sessionData.put("err_alert", "");
		sessionData.put("popflag", "N");       
		Date startDate =
			DateConvFactory.getInstance().fieldsToTimestamp(
					"START_DAY",
					"START_MONTH",
					"START_YEAR",
					"START_HOUR",
					"START_MINUTE",
					"START_SECOND",
					"START_AMPM",
					req,
					sessionData);
		DateConverter startDateConverter =
			DateConvFactory.getInstance();
		Date endDate = null;
		DateConverter endDateConverter =
			DateConvFactory.getInstance();
		// A null endDate is treated as an invalid end date below, unless all END fields are blank.
		endDate =
			endDateConverter.fieldsToTimestamp(
				"END_DAY",
				"END_MONTH",
				"END_YEAR",
				"END_HOUR",
				"END_MINUTE",
				"END_SECOND",
				"END_AMPM",
				req,
				sessionData);

		Logger.debug(
			CLASS_ID,
			"startDate... " + startDate,
			null);

		Logger.debug(
			CLASS_ID,
			"endDate... " + endDate,
			null);

		startDateStr =
			DateUtils.formatDate(startDate, "MM dd yyyy H:mm");
		endDateStr =
			DateUtils.formatDate(endDate, "MM dd yyyy H:mm");
		Logger.debug(
			CLASS_ID,
			"startDateStr... " + startDateStr,
			null);
		Logger.debug(
			CLASS_ID,
			"endDateStr... " + endDateStr,
			null);

		// The raw START and END request fields are copied back so that the page shows what the
		// user typed.
		DateUtils.reqToFields(req, "START", sessionData);

		startDateConverter.dateToString(
			startDate,
			".START_DATE",
			"START",
			sessionData);
		
		DateUtils.reqToFields(req, "END", sessionData);

		endDateConverter.dateToHtml(".END_DATE", "END", sessionData);

		// The end-date checks run only when at least one END field is filled; an all-blank end
		// date means no end date.
		if (!DateUtils.isDateAllBlank(req, "END")) {

			if (endDate == null) {
				error = 1;
				sessionData.put("x_end_date_err", "*");
			} else {
				sessionData
					.put("x_end_date_err", "");
			}
			// Selects the threshold's dependency rows whose object_end_date is either null or
			// later than the new end date.
			String query =
				"select dependency_object,  dependency_type from si_threshold_disable_depend_v"
					+ " where threshold_id=?"
					+ " and (object_end_date is null or "
					+ "object_end_date > to_date('"
					+ endDateStr
					+ "','MM DD YYYY HH24:MI'))";

			after_desc = put_in_list(sessionData, query, getStringParameterValue("x_threshold_id"));

			Logger.error(
				CLASS_ID,
				"dependency QUERY:" + query,
				null);
			// Any such row, or an SQL failure in put_in_list, sets popflag to "Y" and error to 2.
			// A later required-field error overwrites this with 1, and the INVALID_DATES message
			// is shown instead of the dependency message.
			if (after_desc == 1) {
				sessionData.put("popflag", "Y");
				error = 2;
			}

		}

		// A blank condition marks its field with "*" and sets error to 1. The name is checked the
		// same way below.
		if (((getStringParameterValues("x_threshold_condition")[0]) == "")
			|| ((getStringParameterValues("x_threshold_condition")[0]).equals("")))
		{
			sessionData
				.put("x_threshold_condition_err", "*");
			error = 1;
		} else {
			sessionData.put("x_threshold_condition_err", "");
		}
		if (((getStringParameterValues("x_threshold_name")[0]) == "")
			|| ((getStringParameterValues("x_threshold_name")[0]).equals("")))
		{
			sessionData.put("x_threshold_name_err", "*");
			error = 1;
		} else {
			sessionData.put("x_threshold_name_err", "");
		}

		// error stays 0 only when both dates, the condition and the name passed and no dependency
		// row was found.
		if (error == 0) {
			
			String msg = null;
			boolean fail = false;
			// Createthresholds serves the same request and response, and its getresult is read
			// afterwards.
			Createthresholds servlet = new Createthresholds();
			try {
				servlet.serve(req, resp, this.servlet);
				msg = servlet.getresult();
				// Only a null result takes the notification path. A non-null result, or the text
				// of an exception, becomes msg and is shown through the "specific" resource
				// pattern.
				if (msg == null) {
					fail = true;
				}
			} catch (Exception e) {
				Logger.error(CLASS_ID, "Exception", e);
				msg = e.toString();
			}
			if (fail) {
				try {
					// Only the alert query is used here. If the notification throws, the form is
					// shown again with a fixed message; otherwise null is returned.
					sendChangeEventToAlertsAndTasks(
						this.getStringParameterValue("x_threshold_id"),
						ALERT_THRESHOLD_QUERY,
						"Entity Change Channel",
						CallEventChannel.ALERT);
					return null;
				} catch (Exception exception) {
					sessionData.put(
						"err_alert",
						"Unable to send ChangeEvent for Thresholds");
					return sessionData;
				}
			}

			// The submitted values are copied back into the map so that the form shows them again
			// with the error.
			String x_description[] =
				this.getStringParameterValues("x_description");
			if (x_description != null)
				sessionData.put("x_description", x_description[0]);

			String search_name[] =
				this.getStringParameterValues("search_name");
			if (search_name != null){
				sessionData.put("search_name", search_name[0]);
			}			
			String x_threshold_condition[] =
				this.getStringParameterValues("x_threshold_condition");
			if (x_threshold_condition != null)
				sessionData.put(
					"x_threshold_condition",
					x_threshold_condition[0]);

				
				String x_threshold_name[] =
					this.getStringParameterValues("x_threshold_name");
				if (x_threshold_name != null)
					sessionData.put(
						"x_threshold_name",
						x_threshold_name[0]);

					
					String flag[] = this.getStringParameterValues("flag");
					sessionData.put("flag", flag[0]);

					

					String x_threshold_id[] =
						this.getStringParameterValues("x_threshold_id");
					if (x_threshold_id != null)
						sessionData.put(
							"x_threshold_id",
							x_threshold_id[0]);

						

						String x_enterprise_id[] =
							this.getStringParameterValues("x_enterprise_id");
						if (x_enterprise_id != null)
							sessionData.put(
								"x_enterprise_id",
								x_enterprise_id[0]);

							String x_enterprise_name[] =
								this.getStringParameterValues("x_enterprise_name");
							if (x_enterprise_name != null)
								sessionData.put(
									"x_enterprise_name",
									x_enterprise_name[0]);

								// msg fills the {0} placeholder of the "specific" resource
								// pattern.
								sessionData.put(
									"err_alert",
									MessageFormat.format(
										this.getResource().getString("specific"),
										msg));
								return sessionData;
		} else {
			// The same parameters are copied back for the validation-error path.
			String search_name[] =
				this.getStringParameterValues("search_name");
			if (search_name != null)		
				sessionData.put("search_name", search_name[0]);
			String x_description[] =
				this.getStringParameterValues("x_description");
			if (x_description != null)
				sessionData.put("x_description", x_description[0]);

			String x_threshold_condition[] =
				this.getStringParameterValues("x_threshold_condition");
			if (x_threshold_condition != null)
				sessionData.put(
					"x_threshold_condition",
					x_threshold_condition[0]);

			String x_threshold_name[] =
				this.getStringParameterValues("x_threshold_name");
			if (x_threshold_name != null)
				sessionData.put(
					"x_threshold_name",
					x_threshold_name[0]);

			String flag[] = this.getStringParameterValues("flag");
			sessionData.put("flag", flag[0]);

			String x_threshold_id[] =
				this.getStringParameterValues("x_threshold_id");
			if (x_threshold_id != null)
				sessionData.put(
					"x_threshold_id",
					x_threshold_id[0]);

			String x_enterprise_id[] =
				this.getStringParameterValues("x_enterprise_id");
			if (x_enterprise_id != null)
				sessionData.put(
					"x_enterprise_id",
					x_enterprise_id[0]);

			String x_enterprise_name[] =
				this.getStringParameterValues("x_enterprise_name");
			if (x_enterprise_name != null)
				sessionData.put(
					"x_enterprise_name",
					x_enterprise_name[0]);

			// error 2 means dependency rows were found. error 1 covers an unparsable end date as
			// well as a missing name or condition, and all of these show INVALID_DATES.
			if (error == 2) {
				sessionData.put(
					"err_alert",
					this.getResource().getString("dependency"));
			} else {
				sessionData.put(
					"err_alert",
					this.getResource().getString("INVALID_DATES"));
			}
			return sessionData;
		}

	}

	String getTemplateName() {
		return "alertmgr_edit_threshold_template.htm";
	}

	/**
	 * Returns to Managethresholds. search_name is URL-encoded, while page and flag are appended
	 * exactly as they were received.
	 */
	String getSubmitPage() {
		String search_name_earth =
			HttpUtils.urlEncode(this.getStringParameterValue("search_name"));
		String submitPage =
			"Managethresholds?search_name="
				+ search_name_earth
				+ "&page="
				+ this.getStringParameterValue("page")
				+ "&flag="
				+ this.getStringParameterValue("flag");
		return submitPage;
	}

	/**
	 * Builds the same URL as getSubmitPage.
	 */
	String getCancelPage() {
		String search_name_earth =
			HttpUtils.urlEncode(this.getStringParameterValue("search_name"));		
		String cancelPage =
			"Managethresholds?search_name="
				+ search_name_earth
				+ "&page="
				+ this.getStringParameterValue("page")
				+ "&flag="
				+ this.getStringParameterValue("flag");
		return cancelPage;
	}

	/**
	 * Runs query with "?" appended and thresholdID bound to it, then for each row sends a CHANGED
	 * notification from the given source. The first column is passed both as a string and as a
	 * long. If the connection cannot be obtained, a RuntimeException is thrown; validateFormData
	 * catches it. Errors while reading the rows are only logged at debug level.
	 */
	private void sendChangeEventToAlertsAndTasks(
		String thresholdID,
		String query,
		String message,
		EventSource source) {
		PreparedStatement preparedStatement = null;
		ResultSet rs2 = null;
		connection = null;
		try {
			connection = getDefaultConnection("Editthresholds", false);
		} catch (SQLException sqlexception) {
			Logger.error(CLASS_ID, "SQLException", sqlexception);
			throw new RuntimeException(sqlexception);
		}
		// the query ends with "THRESHOLD_ID=", the id is bound as parameter
		preparedStatement =
			SQLHelper.prepareStatement(
				connection,
				query + "?");
		// If SQLHelper returns no statement, nothing is bound and the null statement is passed on.
		// A null result set then leads to the else branch.
		if (preparedStatement != null) {
			try {
				preparedStatement.setString(1, thresholdID);
			} catch (SQLException sqlexception) {
			}
		}
		rs2 = SQLHelper.executeQuery(connection, preparedStatement);
		if(rs2 !=null){
		try {
			Logger.debug(
				CLASS_ID,
				"before",
				null);
			CallEventChannel channel = new CallEventChannel();
			Logger.debug(
				CLASS_ID,
				"after",
				null);
			// When the channel reports itself null, the rows are not read and no notification is
			// sent.
			if(!channel.isChannelNull()){
				Logger.debug(
						CLASS_ID,
						"after2",
						null);
			while (rs2.next()) {
					Logger.debug(
						CLASS_ID,
						"after3",
						null);
				Logger.info(
					CLASS_ID,
					"Calling "
						+ message
						+ " for ThresholdID="
						+ thresholdID,
					null);
				channel.notifyParties(
					CallEventChannel.CHANGED,
					source,
					rs2.getString(1),
					rs2.getLong(1));
				Logger.info(
					CLASS_ID,
					"Finished Calling "
						+ message
						+ " for ThresholdID="
						+ thresholdID,
					null);
			}
			}
		} catch (Exception exception) {
			Logger.debug(CLASS_ID, "Exception while reading Threshold Data", exception);
		} finally {
			SQLHelper.closeResultSet(rs2);
			SQLHelper.closeStatement(preparedStatement);
		}
		}else{
			SQLHelper.closeStatement(preparedStatement);
			Logger.debug(CLASS_ID, "Unable to send ChangeEvent for Thresholds,no data", null);
		}
		// The connection is returned on both the data and the no-data path.
		returnConnection(connection);
	}
}
