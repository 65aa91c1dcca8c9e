/*
 * Saves an alert action's details and, for e-mail actions, its attached reports, then notifies
 * listeners of the change. serve takes a private pooled connection, calls
 * Si_alert_sv.process_action_details through InsertRelation, replaces the attachments through
 * insertAssociated, and commits only when both succeed, rolling back otherwise. Procedure
 * arguments come from request parameters named after the procedure's x_ arguments and are bound in
 * array order by prepareCallableStatement. The connection, the user id and the last error message
 * are instance fields shared by these methods, so serve must run first and getresult reports any
 * error afterwards.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.servlet.Dispatcher;
import com.fendatix.systemi.client.util.CallEventChannel;
import com.fendatix.systemi.interfaces.ConnectionPool;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.systemi.sql.StoredProcException;
import com.fendatix.systemi.util.AroundDate;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Date;
import java.util.HashMap;
import java.util.Properties;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class Createactiondetails extends AbstractPageServant {
	/**
	 * Set by serve and used by every statement the other methods create, so they all run inside
	 * the same transaction.
	 */
	private Connection connection;
	private BaseFormProcessor bfp;
	private static String CREATE_RELATIONSHIP =
		"Si_alert_sv.process_action_details";
	
	private static String	PROCESS_ACTION_ATTACHMENT = 
		"si_alert_sv.process_action_attachment";
	
	/**
	 * Only 1 makes insertAssociated store attachments; any other value skips them.
	 */
	private int actionType;	
	private String user_id = "";

	/**
	 * Each name is both the request parameter read and the procedure argument bound at position
	 * index+1, so this array and si_relationship_types must keep the same length and order; the
	 * two error fields are read back by name after the call.
	 */
	private String[] si_relationships =
		{
			"x_action_id",
			"x_enterprise_id",
			"x_recipient_name",
			"x_recipient_email",
			"x_recipient_phone",
			"x_recipient_fax",
			"x_recipient_page",
			"x_recipient_username",
			"x_metric_name",
			"x_assoc_metric_id",
			"x_assoc_report_id",
			"x_assoc_report_user_id",
			"x_executable_id",
			"x_message_text",
			"x_message_subject",
			"x_email_priority",
			"x_corrective_action_id",
			"x_updated_by",
			"x_task_name",
			"x_action_run_type",
			"x_comments",
			"x_is_attach_option",
			"x_attachment_type",
			// always at the end
			"x_error_code",
			"x_error_message" };

	private int[][] si_relationship_types =
		{
			{ Types.INTEGER, IN },
			{ Types.INTEGER, IN },
			{ Types.VARCHAR, IN },
			{ Types.VARCHAR, IN },
			{ Types.VARCHAR, IN },
			{ Types.VARCHAR, IN },
			{ Types.VARCHAR, IN },
			{ Types.VARCHAR, IN },
			{ Types.VARCHAR, IN },
			{ Types.INTEGER, IN },
			{ Types.INTEGER, IN },
			{ Types.INTEGER, IN },
			{ Types.INTEGER, IN },
			{ Types.VARCHAR, IN },
			{ Types.VARCHAR, IN },
			{ Types.INTEGER, IN },
			{ Types.INTEGER, IN },
			{ Types.INTEGER, IN },
			{ Types.VARCHAR, IN },
			{ Types.INTEGER, IN },
			{ Types.VARCHAR, IN },
			{ Types.INTEGER, IN },
			{ Types.INTEGER, IN },
			// always at the end
			{ Types.INTEGER, INOUT },
			{ Types.VARCHAR, INOUT } };

	/**
	 * Argument names for si_alert_sv.process_action_attachment, paired by index with
	 * action_attachments_types; SQLHelper.callStoredProcedure fills them from a map keyed by these
	 * names.
	 */
	private String[] action_attachments =
		{
			"x_mode",
			"x_action_id",
			"x_ASSOCIATED_REPORT_ID",
			"x_display_order",
			"x_created_by",
			"x_last_updated_by",
			"x_xml",
			// always at the end
			"x_error_code",
			"x_error_message" };

	private int[][] action_attachments_types =
		{
			{ Types.VARCHAR, IN },
			{ Types.INTEGER, IN },
			{ Types.INTEGER, IN },
			{ Types.INTEGER, IN },
			{ Types.INTEGER, IN },
			{ Types.INTEGER, IN },
			{ Types.VARCHAR, IN },
			// always at the end
			{ Types.INTEGER, INOUT },
			{ Types.VARCHAR, INOUT } };
			
	/**
	 * Direction codes in the second column of the type tables: IN only binds a value, while OUT
	 * and INOUT also register the position as an output.
	 */
	private static final int IN = 0;
	private static final int OUT = 1;
	private static final int INOUT = 2;
	/**
	 * Text of the last error; it stays null when nothing fails and is returned by getresult.
	 */
	private String message = null;
	private static final String CLASS_ID = "Createactiondetails";

	public Createactiondetails(BaseFormProcessor bfp, int actionType) {
		this.bfp = bfp;
		this.actionType = actionType;
	}

	public void serve(
		HttpServletRequest request,
		HttpServletResponse response,
		HttpServlet servlet) {

		ConnectionPool cpool = null;
		try {
			// Needs an existing session holding userid; the value is later passed as creator and
			// updater of attachments and to the e-mail rewrite.
			user_id =
				request
					.getSession(false)
					.getValue("userid")
					.toString();
			Logger.debug(
				CLASS_ID,
				"--serve-- USER_ID " + user_id,
				null);

			Controller controller =
				((Dispatcher) servlet).getController();
			cpool = controller.getPrivateConnectionPool();

			Properties prop = controller.getPrivateProperties();
			connection =
				cpool.getConnection(
					CLASS_ID,
					prop.getProperty("DBURL"),
					prop.getProperty("DBUSER"),
					prop.getProperty("DBPASSWD"));

			// do a commit or a rollback based on whether relationship
			// and attachments were stored successfully
			if (InsertRelation(request) && insertAssociated(request)) {
				// Because && short-circuits, attachments are left alone when the relationship call
				// fails, and listeners are notified only after the commit.
				connection.commit();
				sendevent(request);
			} else {
				// Undoes whatever part of the work ran, including an attachment delete that was
				// followed by a failed insert.
				connection.rollback();
			}
		} catch (SQLException e) {
			Logger.error(CLASS_ID, "Exception in updating action.", e);
			message = e + "";

		} finally {
			cpool.returnConnection(connection);
		}

	}

	public String getresult() {
		return message;
	}

	/**
	 * Only the first change value is checked; when it is "1", every alert using this action id is
	 * looked up and announced as changed on the event channel, one notification per alert id.
	 */
	public void sendevent(HttpServletRequest request) {

		PreparedStatement ps = null;
		ResultSet rs = null;
		String[] change = UnicodeHelper.getStringParameterValues(request, "change");
				
		try {
			if (change[0].equals("1")) {
			
				String query = "select alert_id from si_alert_actions_edit_v where action_id=?";
				ps = connection.prepareStatement(query);
				ps.setInt(1, Integer.parseInt(UnicodeHelper.getStringParameterValue(request, "x_action_id")));
				rs = ps.executeQuery();
				
				CallEventChannel channel = new CallEventChannel();
				while(rs.next()) {
					long lid = rs.getLong("ALERT_ID");
					Logger.debug(CLASS_ID, "Calling Channel...with AlertID=" + lid, null);
					channel.notifyParties(CallEventChannel.CHANGED, CallEventChannel.ALERT, lid + "", lid);
				}
			}
			else {
				Logger.debug(CLASS_ID, "Notification bypassed, change=" + change[0] , null);
			}
		}
		catch (SQLException e) {
			Logger.error(CLASS_ID, "Exception in updating action.", e);
			message = e + "";

		}
		finally {
			SQLHelper.closeResultSet(rs);
			SQLHelper.closeStatement(ps);
		}
	}

	/**
	 * Returns true only when the procedure runs and reports error code 0; otherwise message holds
	 * the procedure's error text or the exception.
	 */
	private boolean InsertRelation(HttpServletRequest request) {

		CallableStatement cs = null;
		int val = 0;
		boolean result = false;

		//create the statement which calls the si relationship procedure
		cs =
			prepareCallableStatement(
				si_relationships,
				si_relationship_types,
				SQLHelper.prepareSQLQuery(
					OUT,
					si_relationships,
					CREATE_RELATIONSHIP),
				request);
		// A null statement means binding failed, and message is already set.
		if (cs == null) {
			return false;
		}
		try {
			cs.execute();
			// findPos locates the error fields by name in the same name array that was used for
			// binding.
			if (cs
				.getInt(SQLHelper.findPos(si_relationships, "x_error_code"))
				!= 0) {
				message =
					cs.getString(
						SQLHelper.findPos(
							si_relationships,
							"x_error_message"));
				result = false;
			}
			else {
				result = true;

			}
		}
		catch (SQLException e) {
			Logger.error(CLASS_ID, "Exception in updating action.", e);
			message = e + "";
			return false;
		}
		catch (Exception e) {
			Logger.error(CLASS_ID, "Exception in updating action.", e);
			message = e + "";
			return false;
		}
		finally {
			SQLHelper.closeStatement(cs);
		}
		return result;
	}

	/**
	 * Binds every name in the array, in order, at position index+1, reading each value from the
	 * request parameter of the same name; on any failure it closes the statement, records message
	 * and returns null.
	 */
	private CallableStatement prepareCallableStatement(
		String[] si_relationships,
		int[][] si_relationship_types,
		String query,
		HttpServletRequest request) {

		String tmp_val = "";
		CallableStatement cs = null;

		try {
			cs = connection.prepareCall(query);

			for (int i = 0; i < si_relationships.length; i++)  {
				
				tmp_val = UnicodeHelper.getStringParameterValue(request, si_relationships[i]);			

				if(tmp_val != null && tmp_val.length() > 0 ) {
					// A recipient e-mail is passed through
					// Reportsgetemailpopup.prependUserNameToEmailAddr, with this connection and
					// user id, before binding, but only when it is not empty.
					if(si_relationships[i].equals("x_recipient_email")) {
						tmp_val = Reportsgetemailpopup.prependUserNameToEmailAddr(connection,tmp_val,user_id);

					}							
				}
				
				switch (si_relationship_types[i][0]) {

					//for a string
					case Types.VARCHAR :
						// Empty or absent text is sent as SQL NULL rather than as an empty string.
						if(tmp_val!= null && tmp_val.length() > 0) {							
							cs.setString(i + 1, tmp_val);
							Logger.debug(CLASS_ID, "Name=" + si_relationships[i] + " and val=" + tmp_val, null);
						}
						else {
							cs.setString(i + 1, null);
							Logger.debug(CLASS_ID, "Name=" + si_relationships[i] + " and val=null" , null);
						}
						
						// INOUT arguments keep the bound input value and are also registered, so
						// the procedure's error code and message can be read after execute.
						switch (si_relationship_types[i][1]) {
							case IN :
								break;
							case OUT :
								cs.registerOutParameter(
									i + 1,
									si_relationship_types[i][0]);
								break;
							case INOUT : 
								cs.registerOutParameter(
									i + 1,
									si_relationship_types[i][0]);
								break;
						}
						break;
					//for integers
					case Types.INTEGER :

						if (tmp_val != null && tmp_val.length() > 0) {
							
							// unparsable numbers are passed as 0
							int theval = 0;
							
							try {
							
								// A value such as "12a" fails to parse and is sent as 0, while an
								// absent value becomes NULL.
								theval = Integer.parseInt(tmp_val);
							}
							catch(NumberFormatException e) {
							
								theval = 0;
							}
							cs.setInt(i + 1, theval);
							
						}
						else {
							cs.setNull(i + 1, Types.INTEGER);
						}
						
						switch (si_relationship_types[i][1]) {
							case IN :
								break;
							case OUT :
								cs.registerOutParameter(
									i + 1,
									si_relationship_types[i][0]);
								break;
							case INOUT : 
								cs.registerOutParameter(
									i + 1,
									si_relationship_types[i][0]);
								break;
						}
						break;
					// for dates, built from the day, month, year, hour and minute fields
					case Types.DATE:
						// Not null
						if(tmp_val!= null && tmp_val.length() > 0) {							
							// A date argument is built from five request fields for day, month,
							// year, hour and minute, suffixed 0 to 4, plus an ampm field; the
							// prefix is x_start_date for x_start_date0 and x_end_date for any
							// other name.
							Date date = null;
							String x_start_date_d = null, x_start_date_m = null, x_start_date_y = null, x_start_date_t = null, x_start_date_min = null;
							int x_hr = 0;
							if(si_relationships[i].equals("x_start_date0")) {
								
								String dateprefix = "x_start_date";				
								
								x_start_date_d	 =	UnicodeHelper.getStringParameterValue(request, dateprefix + new Integer(0).toString());
								x_start_date_m	 =	UnicodeHelper.getStringParameterValue(request, dateprefix + new Integer(1).toString());
								x_start_date_y	 =	UnicodeHelper.getStringParameterValue(request, dateprefix + new Integer(2).toString());
								
								x_hr = Integer.parseInt(UnicodeHelper.getStringParameterValue(request, dateprefix + new Integer(3).toString()));
								String ampm = UnicodeHelper.getStringParameterValue(request, dateprefix + "ampm");
								// Converts the 12-hour clock to 24 hours: 12 AM becomes 0, 3 PM
								// becomes 15, and 12 PM stays 12 because only hours 0 to 11 are
								// shifted.
								if(ampm.equals("AM")) {
									if(x_hr == 12)
										x_hr = 0;
								}
								else {
									if(x_hr >=0 && x_hr <= 11)
										x_hr += 12;
								}
								x_start_date_t = new Integer(x_hr).toString();
								x_start_date_min = UnicodeHelper.getStringParameterValue(request, dateprefix + new Integer(4).toString());
								
							}
							else {
								
								String dateprefix = "x_end_date";				
								x_start_date_d	 =	UnicodeHelper.getStringParameterValue(request, dateprefix + new Integer(0).toString());
								x_start_date_m	 =	UnicodeHelper.getStringParameterValue(request, dateprefix + new Integer(1).toString());
								x_start_date_y	 =	UnicodeHelper.getStringParameterValue(request, dateprefix + new Integer(2).toString());
								x_hr = Integer.parseInt(UnicodeHelper.getStringParameterValue(request, dateprefix + new Integer(3).toString()));
								String ampm = UnicodeHelper.getStringParameterValue(request, dateprefix + "ampm");
								if(ampm.equals("AM")) {
									if(x_hr == 12)
										x_hr = 0;
								}
								else {
									if(x_hr >=0 && x_hr <= 11)
										x_hr += 12;
								}
								x_start_date_t = new Integer(x_hr).toString();
								x_start_date_min = UnicodeHelper.getStringParameterValue(request, dateprefix + new Integer(4).toString());
								
							}
							// Day, month and year are joined with spaces, followed by hour:minute,
							// and parsed by AroundDate.formatDateFromString; 3 PM with minute 30
							// gives 15:30.
							date = AroundDate.formatDateFromString(x_start_date_d + " " + x_start_date_m + " " + x_start_date_y  + " " + x_start_date_t + ":" + x_start_date_min);
							cs.setTimestamp(i+1, new Timestamp(date.getTime()));
							
						}
						else {
							cs.setTimestamp(i+1, null);
						}
						switch (si_relationship_types[i][1]) {
							case IN :
								break;
							case OUT :
								cs.registerOutParameter(
									i + 1,
									si_relationship_types[i][0]);
								break;
							case INOUT : 
								cs.registerOutParameter(
									i + 1,
									si_relationship_types[i][0]);
								break;
						}
						
						break;							

				}
			}
		}catch (SQLException e) {
			// Closing and nulling the statement here lets InsertRelation treat a null result as
			// failure.
			Logger.error(CLASS_ID, "Exception in updating action.", e);
			message = e + "";
			SQLHelper.closeStatement(cs);
			cs = null;
		}
		catch (Exception e) {
			Logger.error(CLASS_ID, "Exception in updating action.", e);
			message = e + "";
			SQLHelper.closeStatement(cs);
			cs = null;
		}

		return cs;

	}
	/**
	 * * method to insert attached reports
	 * only for actionType = 1 i.e email 
	 * Returns true if successful
	 */
	
	public boolean insertAssociated(HttpServletRequest request) {
		
		// only for email
		if (actionType != 1) {
			// Non-e-mail actions skip attachment handling and count as success.
			Logger.debug(
				CLASS_ID,
				"non e-mail action. returning true from insertAssociated",
				null);
			return true;
		}

		boolean success = false;
		// Read raw from the request, unlike the values read through UnicodeHelper; it keys both
		// the delete and every insert.
		String action_id = request.getParameter("x_action_id");

		// remove the old attachments		

		try {

			HashMap argMap = new HashMap();
			// Deletes all current attachments first; inserts run only if this succeeds, so the
			// submitted list replaces the stored one.
			argMap.put("x_mode", "DELETE");
			argMap.put("x_action_id", action_id);

			SQLHelper.callStoredProcedure(
				connection,
				PROCESS_ACTION_ATTACHMENT,
				action_attachments,
				action_attachments_types,
				argMap
			);

			success = true;
		}

		catch (StoredProcException procerr) {
			Logger.error(
				CLASS_ID,
				"failed to delete attachments for action " + action_id,
				null);
			Logger.error(
				CLASS_ID,
				"stored proc exception while deleting",
				procerr);
			message = procerr + "";
		}
		catch (Exception e) {
			Logger.error(
				CLASS_ID,
				"exception while deleting attachments for action "
					+ action_id,
				e);
			message = e + "";
		}

		// insert for each attachment
		if(success) {
			
			int i = 0;
	
			try {
	
				String[] associated_report_ids =
					request.getParameterValues("x_assoc_report");
				String[] associated_report_reportids =
					request.getParameterValues("x_assoc_reportid");
				// A null list, or a first entry equal to the localized
				// "label.no_reports_associated" text, means there is nothing to insert, which
				// still counts as success.
				if (associated_report_ids == null
					|| associated_report_ids[0].equalsIgnoreCase(
						bfp
							.getResourceMsg(
								"label.no_reports_associated"))) {
					// none selected
				} else {
					for (i = 0;i < associated_report_ids.length;i++) {
	
						HashMap argMap = new HashMap();
						argMap.put("x_mode", "INSERT");
						argMap.put("x_action_id", action_id);
						// The x_assoc_report values only set the count; the stored report id comes
						// from the x_assoc_reportid value at the same index, and display order
						// counts from 1, so two reports get orders 1 and 2.
						argMap.put(
							"x_ASSOCIATED_REPORT_ID",
							associated_report_reportids[i]);
						argMap.put("x_display_order", i + 1 + "");
						argMap.put("x_created_by", user_id);
						argMap.put("x_last_updated_by", user_id);
						argMap.put("x_xml", "");
	
						SQLHelper.callStoredProcedure(
							connection,
							PROCESS_ACTION_ATTACHMENT,
							action_attachments,
							action_attachments_types,
							argMap
							);
					}
				}
	
				success = true;
			}
			catch (StoredProcException procerr) {
				// Any failing insert stops the loop, and serve then rolls back the earlier delete
				// as well.
				Logger.error(
					CLASS_ID,
					"failed to insert attachment for action "
						+ action_id,
					null);
				Logger.error(
					CLASS_ID,
					"stored proc exception while inserting",
					procerr);
				message = procerr + "";
				success = false;
			}
			catch (Exception e) {
				Logger.error(
					CLASS_ID,
					"exception while inserting attachments for action "
						+ action_id,
					e);
				message = e + "";
				success = false;
			}
		}

		return success;
	}
	


}
