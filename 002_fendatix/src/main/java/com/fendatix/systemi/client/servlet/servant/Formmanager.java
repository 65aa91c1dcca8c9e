/*
 * Builds and processes the admin page for push form providers. producePageData lists every
 * provider from a named query and fills the form fields from the selected row, or blanks them for
 * a new entry. validateFormData maps the submitted fields into x_-prefixed stored procedure
 * parameters, according to the pageaction value. It then calls procName with the positional params
 * and paramTypes tables. loadDates and the two date getters pass start and end dates between Date
 * values and the day/month/year/hour/minute/second/AM-PM form fields through a DateConverter.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.interfaces.DateConverter;
import com.fendatix.systemi.client.servlet.DateConvFactory;
import com.fendatix.systemi.client.servlet.helper.FormProviderHelper;
import com.fendatix.systemi.client.util.DateUtils;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.systemi.sql.StoredProcException;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class Formmanager extends BaseFormProcessor {

	private static final String CLASS_ID = "Formmanager";
	
	public Formmanager() {
		setUseWrapper(true);
	}
	
	/**
	 * Fills the shared session map in a single pass over all providers. Every row is added to
	 * providers_list, but only one row, chosen by pageaction, has its values copied into the form
	 * fields.
	 */
	HashMap producePageData() {
		Connection conn = null;
		Statement st = null;
		ResultSet rs = null;

		HashMap hm1 = getSessionData();
		// Clearing first drops keys left by an earlier request, so make_default_checked, err_alert
		// and the activate flags only appear if this pass sets them.
		hm1.clear();
		hm1.put("SYS_MNG", "_on");
		int firstRow = 0;
		String pageaction = getStringParameterValue("pageaction", "produce", 0);
		
		try {

			conn = getDefaultConnection(CLASS_ID, false); 
			if (null != conn) {
				st = conn.createStatement();
				String hql = getDefaultDA().getQueryString("get_all_pushform_providers");
				rs = st.executeQuery(hql);

				List names = new ArrayList();

				while (rs.next()) {
					// The div map holds only the label names; it becomes the value of activateAdd
					// or activateUpdate to mark which form section the template shows.
					HashMap div = new HashMap();
					addLabelNames(div);
					HashMap namesHash = new HashMap();
					String providerId = rs.getString("PROVIDER_ID");
					namesHash.put("provider_id", providerId);
					namesHash.put("provider_label", rs.getString("LABEL"));
					String defaultProvider = rs.getString("DEFAULT_FLAG");
					if (pageaction.equalsIgnoreCase("produce")) {
						// In produce mode the first row returned is selected, so the query's row
						// order decides which provider opens first.
						if (firstRow == 0) {
							namesHash.put("provider_selected", "selected");
							loadValues(rs, hm1);
							if (defaultProvider != null
								&& defaultProvider.equalsIgnoreCase("Y")) {
								hm1.put("make_default_checked", "checked");
							}
						}
						firstRow++;
						// These keys are rewritten on every row with the same result; if the query
						// returns no rows, neither key is set.
						hm1.put("activateAdd", null);
						hm1.put("activateUpdate", div);
					} else if (pageaction.equalsIgnoreCase("change")) {
						String selectedProviderId =	getStringParameterValue("providerid", "", 0);
						// In change mode the row whose PROVIDER_ID equals the providerid parameter
						// is selected; if none matches, no form values are loaded.
						if (selectedProviderId.equals(providerId)) {
							namesHash.put("provider_selected", "selected");
							loadValues(rs, hm1);
							if (defaultProvider != null
								&& defaultProvider.equalsIgnoreCase("Y")) {
								hm1.put("make_default_checked", "checked");
							}
						}
						hm1.put("activateAdd", null);
						hm1.put("activateUpdate", div);
					} else if (pageaction.equalsIgnoreCase("add_new")) {
						// In add_new mode no row is selected and the fields are blanked, but only
						// when at least one provider row exists.
						loadBlankValues(hm1);
						hm1.put("activateAdd", div);
						hm1.put("activateUpdate", null);
					}
					names.add(namesHash);
				}
				hm1.put("providers_list", names);
			}
		} catch (SQLException e) {
			Logger.error(CLASS_ID, "SQLException in producePageData ", e);
		} catch (Exception e) {
			Logger.error(CLASS_ID, "Exception in producePageData ", e);
		} finally {
			try {
				if (null != rs)
					rs.close();
				if (null != st)
					st.close();
			} catch (SQLException sqle) {
				Logger.error(CLASS_ID, "SQLException while closing ", sqle);
			}
			returnConnection(conn);
		}
		return hm1;
	}

	HashMap validateFormData() {
		HashMap hm1 = getSessionData();
		Connection dbconn = null;
		HashMap session_hm = new HashMap();
		String userid =
			((Integer) getSession().getValue("userid")).toString();
		String pageaction = getStringParameterValue("pageaction", "", 0);
		// Switching provider or opening the add form only redraws the page and writes nothing to
		// the database.
		if (pageaction.equalsIgnoreCase("change")
			|| pageaction.equalsIgnoreCase("add_new")) {
			return producePageData();
		}
		if (pageaction.equalsIgnoreCase("add")) {
			session_hm.put("x_mode", "INSERT");
			populateDbHm(session_hm, userid);
			// The date range is checked before any dates are stored, so a bad range returns the
			// page with err_alert and the procedure is never called.
			if (!checkDates(hm1)) {
				hm1.put(
					"err_alert",
					getResourceMsg("end_date_error"));
				return hm1;
			}

			session_hm.put("x_start_date", this.getStartDate(hm1));
			if (this.getEndDate(hm1) != null) {
				session_hm.put("x_end_date", this.getEndDate(hm1));
			}
			// An unticked checkbox sends no make_default parameter, so its absence means N and any
			// value at all means Y.
			if (getStringParameterValue("make_default", null, 0) == null) {
				session_hm.put("x_default_flag", "N");
			} else {
				session_hm.put("x_default_flag", "Y");
			}
			session_hm.put("x_created_by", userid);			
		} else if (pageaction.equalsIgnoreCase("update")) {
			session_hm.put("x_mode", "UPDATE");
			String selectedProviderId =	getStringParameterValue("providerid", "", 0);
			session_hm.put("x_provider_id", selectedProviderId);
			populateDbHm(session_hm, userid);
			if (!checkDates(hm1)) {
				hm1.put(
					"err_alert",
					getResourceMsg("end_date_error"));
				return hm1;
			}

			session_hm.put("x_start_date", this.getStartDate(hm1));
			if (this.getEndDate(hm1) != null) {
				session_hm.put("x_end_date", this.getEndDate(hm1));
			}
			if (getStringParameterValue("make_default", null,  0) == null) {
				session_hm.put("x_default_flag", "N");
			} else {
				session_hm.put("x_default_flag", "Y");
			}
		} else if (pageaction.equalsIgnoreCase("delete")) {
			session_hm.put("x_mode", "DELETE");
			String selectedProviderId =	getStringParameterValue("providerid", "", 0);
			session_hm.put("x_provider_id", selectedProviderId);
		} 
		try {
			// The provider cache is flushed before the write for every mode, including delete.
			FormProviderHelper.flush(servlet.getServletContext());
			dbconn = getDefaultConnection(CLASS_ID, false);			
			SQLHelper.callStoredProcedure(
				dbconn,
				procName,
				params,
				paramTypes,
				session_hm,
				false);
		} catch (StoredProcException sqse) {
			Logger.debug(CLASS_ID, "Stored procedure exception:", sqse);
			hm1.put(
				"err_alert",
				getResourceMsg("error"));
			return hm1;
		} catch (Exception e) {
			Logger.debug(CLASS_ID, "Exception occured:", e);
			hm1.put(
				"err_alert",
				getResourceMsg("error"));
			return hm1;
		} finally {
			returnConnection(dbconn);
		}
		// A null return follows a successful procedure call; every failure path returns hm1 with
		// err_alert set.
		return null;
	}

	/**
	 * Copies the submitted form fields under their x_ parameter names, using an empty string for
	 * any field that is missing.
	 */
	public void populateDbHm(HashMap hm1, String userid) {

	
		hm1.put("x_url_pattern", getStringParameterValue("url_pattern", "", 0));		
		hm1.put("x_label", getStringParameterValue("label", "", 0));		
		hm1.put("x_description", getStringParameterValue("description", "", 0));		
		hm1.put("x_version", getStringParameterValue("version", "", 0));		
		hm1.put("x_platform_version", getStringParameterValue("platform_version", "", 0));		
		hm1.put("x_vendor", getStringParameterValue("vendor", "", 0));		
		hm1.put("x_last_updated_by", userid);

	}

	public void loadValues(ResultSet rs, HashMap hm1) throws SQLException {
		if (rs == null || hm1 == null)
			return;
		hm1.put("label", rs.getString("LABEL"));
		hm1.put("url_pattern", rs.getString("URL_PATTERN"));
		hm1.put("description", rs.getString("DESCRIPTION"));
		hm1.put("version",rs.getString("VERSION"));
		hm1.put("platform_version",rs.getString("PLATFORM_VERSION"));
		hm1.put("vendor",rs.getString("VENDOR"));

		// START_DATE and END_DATE are read as timestamps, so their time of day reaches the hour,
		// minute and second fields.
		loadDates(
			hm1,
			rs.getTimestamp("START_DATE"),
			rs.getTimestamp("END_DATE"));
	}

	public void loadBlankValues(HashMap hm1) throws SQLException {
		if (hm1 == null)
			return;
		hm1.put("label", "");
		hm1.put("url_pattern", "");
		hm1.put("description", "");
		hm1.put("version","");
		hm1.put("platform_version","");
		hm1.put("vendor","");

		// A new provider starts now and has no end date.
		loadDates(hm1, new Date(), null);
	}

	String getTemplateName() {
		return "form_manager_template.htm";
	}

	String getSubmitPage() {
		return "Managecompanies";
	}

	String getCancelPage() {
		return "Managecompanies";
	}

	/**
	 * Writes a start date and an optional end date into the form fields and their HTML date
	 * widgets through a new DateConverter.
	 */
	private void loadDates(HashMap hm1, Date startDate, Date endDate) {
		DateConverter dc;
		Logger.debug(
			CLASS_ID,
			"loaddates start date:" + startDate,
			null);
		dc = DateConvFactory.getInstance();
		dc.dateToFields(
			startDate,
			"START_DAY",
			"START_MONTH",
			"START_YEAR",
			"START_HOUR",
			"START_MINUTE",
			"START_SECOND",
			"START_AMPM",
			hm1);
		dc.dateToHtml(startDate, ".START_DATE", "START", hm1);
		dc = DateConvFactory.getInstance();
		// With no end date, every END field is set to an empty string and the widget is drawn
		// without a date.
		if (endDate == null) {
			DateUtils.stringsToFields(
				"END",
				"",
				"",
				"",
				"",
				"",
				"",
				"",
				hm1);
			dc.dateToHtml(".END_DATE", "END", hm1);
		} else {
			dc.dateToFields(
				endDate,
				"END_DAY",
				"END_MONTH",
				"END_YEAR",
				"END_HOUR",
				"END_MINUTE",
				"END_SECOND",
				"END_AMPM",
				hm1);
			dc.dateToHtml(endDate, ".END_DATE", "END", hm1);
		}
	}
	
	/**
	 * An empty end date always passes. Otherwise the start must come before the end: a start of 10
	 * March and an end of 1 March fails.
	 */
	public boolean checkDates(HashMap hm1) {
		Date sd = getStartDate(hm1);
		Date ed = getEndDate(hm1);
		if (ed == null)
			return true;
		if (!DateUtils.isStartBeforeEndDate(sd, ed)) {
			return false;
		}
		return true;
	}
	
	/**
	 * Builds the start timestamp from the START_* fields, reading both the request and hm1.
	 */
	public Date getStartDate(HashMap hm1) {
		Date start;	
		DateConverter dc = DateConvFactory.getInstance();
	
		start =
		dc.fieldsToTimestamp(
			"START_DAY",
			"START_MONTH",
			"START_YEAR",
			"START_HOUR",
			"START_MINUTE",
			"START_SECOND",
			"START_AMPM",
			req,
			hm1);
		Logger.debug(CLASS_ID, "get start date:" + start, null);
		
		return start;
	}

	public Date getEndDate(HashMap hm1) {

		Date end;
		DateConverter dc = DateConvFactory.getInstance();
		end =
			dc.fieldsToTimestamp(
				"END_DAY",
				"END_MONTH",
				"END_YEAR",
				"END_HOUR",
				"END_MINUTE",
				"END_SECOND",
				"END_AMPM",
				req,
				hm1);
		Logger.debug(CLASS_ID, "get end date:" + end, null);

		return end;
	}

	/**
	 * The stored procedure name is shared by the insert, update and delete modes.
	 */
	public static String procName = "SI_EMS_SV.process_push_form_provider";

	/**
	 * Order matters: position i here is position i in paramTypes and in the procedure call.
	 */
	public static String[] params =
		new String[] {
			"x_mode",
			"x_provider_id",
			"x_url_pattern",
			"x_label",
			"x_description",
			"x_version",
			"x_platform_version",
			"x_vendor",			
			"x_start_date",
			"x_end_date",
			"x_default_flag",
			"x_xml",
			"x_created_by",
			"x_creation_date",
			"x_last_updated_by",
			"x_last_update_date",
			"x_error_code",
			"x_error_message"};

	/**
	 * Each row pairs with the params entry at the same index. Only the last two rows, x_error_code
	 * and x_error_message, carry 2 in the second column; the rest carry 0.
	 */
	public static int paramTypes[][] =
		new int[][] {
			{ Types.VARCHAR, 0 },
			{ Types.INTEGER, 0 },
			{ Types.VARCHAR, 0 },
			{ Types.VARCHAR, 0 },
			{ Types.VARCHAR, 0 },
			{ Types.VARCHAR, 0 },
			{ Types.VARCHAR, 0 },
			{ Types.VARCHAR, 0 },
			{ Types.DATE, 0 },
			{ Types.DATE, 0 },
			{ Types.VARCHAR, 0 },
			{ Types.VARCHAR, 0 },
			{ Types.INTEGER, 0 },
			{ Types.DATE, 0 },
			{ Types.INTEGER, 0 },
			{ Types.DATE, 0 },
			{ Types.INTEGER, 2 },
			{ Types.VARCHAR, 2 },
		};

}
