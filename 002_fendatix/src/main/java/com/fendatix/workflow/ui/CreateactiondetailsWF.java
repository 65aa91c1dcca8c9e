/*
 * Writes an action-details record through the inherited WorkFlowDBIO path, then sends change
 * events. doDBOperationWrite stamps the caller's map with the user, the enterprise and cleared
 * error slots, then passes the map to the superclass write. getProcName and getParamInfoAll
 * override superclass hooks with the procedure name and the per-key parameter table. doAfterCommit
 * forwards to sendevent, which finds every alert linked to the map's ACTION_ID and notifies the
 * entity change channel once per alert.
 */
package com.fendatix.workflow.ui;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.util.CallEventChannel;
import com.fendatix.systemi.distributed.eventflow.EventType;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

public class CreateactiondetailsWF extends WorkFlowDBIO {

	/** The CLASS_ID. */
	protected final static String CLASS_ID = CreateactiondetailsWF.class.getSimpleName();

	/**
	 * The caller's map is changed in place, so the added keys remain after the write returns; ids
	 * are stored as Strings through "" + concatenation.
	 */
	public boolean doDBOperationWrite(HashMap hashMap2, Connection conn) {

		// Set the auto-params.
		hashMap2.put("x_last_updated_by", "" + getUserId());
		hashMap2.put("x_error_code", null);
		hashMap2.put("x_error_message", null);
		hashMap2.put("ENTERPRISE_NAME", getEnterpriseName());
		hashMap2.put("ENTERPRISE_ID", "" + getEnterpriseId());
		// IS_NEW must be present as a String, or this line throws NullPointerException; "TRUE"
		// also matches because case is ignored.
		if (((String) hashMap2.get("IS_NEW")).equalsIgnoreCase("true")) {
		}

		// Now do the actual write.
		return super.doDBOperationWrite(hashMap2, conn);
	}

	public boolean doBeforeCommit(HashMap map, CallableStatement callablestatement, Connection connection) throws SQLException, Exception {
		return true;
	}


	/**
	 * Returns sendevent's result, and any exception sendevent does not catch propagates to the
	 * caller.
	 */
	public boolean doAfterCommit(HashMap map, Connection connection) throws SQLException, Exception {
		boolean flag = false;
		flag = sendevent(map, connection);
		return flag;
	}



	/**
	 * Notifies the event channel about every alert that uses this action.
	 */
	public boolean sendevent(HashMap map, Connection connection) {
		boolean flag = false;
		PreparedStatement preparedstatement = null;
		ResultSet resultset = null;

		try {
			if (true) {
				preparedstatement = connection.prepareStatement("select alert_id from si_alert_actions_edit_v where action_id=?");
				// ACTION_ID must be a decimal String; a missing or non-numeric value throws
				// NumberFormatException, which the SQLException handler below does not catch.
				preparedstatement.setInt(1, Integer.parseInt((String) map.get("ACTION_ID")));
				resultset = preparedstatement.executeQuery();
				// Runs until next() is false. With no linked alerts it exits at once and the
				// method returns true; with alerts 7 and 9 it notifies twice, once per id.
				do {
					if (!resultset.next()) {
						break;
					}
					long alertId = resultset.getLong("ALERT_ID");
					CallEventChannel calleventchannel = new CallEventChannel("Entity Change Channel", false);
					// If the channel is unavailable, the user is told and the method returns true
					// at once, so any remaining alerts are not notified.
					if (!calleventchannel.isEventChannelAvailable()) {
						UtilsWF.doUserMessage("EVENT_CHAN_NOT_AVAIL");
						return true;
					}
					Logger.info(CLASS_ID, "Calling Channel...with AlertID=" + alertId + " EVENT_TYPE..." + ((EventType) map.get("EVENT_TYPE")).value(), null);
					calleventchannel.notifyParties((EventType) map.get("EVENT_TYPE"), CallEventChannel.ALERT, "" + alertId, alertId);
					Logger.info(CLASS_ID, "Finished Calling Channel...", null);
				} while (true);
				flag = true;
			} else {
				flag = true;
			}
		} catch (SQLException sqlexception) {
			flag = false;
			// On a query failure the text goes into the inherited message field and the method
			// returns false instead of rethrowing.
			message = "" + sqlexception;
		} finally {
			SQLHelper.closeStatement(preparedstatement);
			SQLHelper.closeResultSet(resultset);
		}

		return flag;
	}

	@Override
	public String getProcName() {
		return STORED_PROC_NAME;
	}

	@Override
	public String[][] getParamInfoAll() {
		return param_info_all;
	}

	private static String STORED_PROC_NAME = "Si_alert_sv.process_action_details";

	/**
	 * Rows name the map keys sent with this write, including the auto-params set in
	 * doDBOperationWrite, such as x_last_updated_by and ENTERPRISE_ID.
	 */
	private String[][] param_info_all =
		{
      		{ "ACTION_ID",				"4" ,"0" ,"W"},
			{ "ENTERPRISE_ID",			"4" ,"0" ,"W"},
			{"RECIPIENT_NAME",			"12" ,"0" ,"W"},
			{"RECIPIENT_EMAIL",			"12" ,"0" ,"W"},
			{"RECIPIENT_PHONE",			"12" ,"0" ,"W"},
			{"RECIPIENT_FAX",			"12" ,"0" ,"W"},
			{"RECIPIENT_PAGE",			"12" ,"0" ,"W"},
			{"RECIPIENT_USERNAME",		"12" ,"0" ,"W"},
			{"METRIC_NAME",				"12" ,"0" ,"W"},
			{"ASSOCIATED_METRIC_ID",	"4" ,"0" ,"W"},
			{"ASSOCIATED_REPORT_ID",	"4" ,"0" ,"W"},
			{"ASSOCIATED_REPORT_USER_ID","4" ,"0" ,"W"},
			{"EXECUTABLE_ID",			"4" ,"0" ,"W"},
			{"MESSAGE_TEXT",			"12" ,"0" ,"W"},
			{"MESSAGE_SUBJECT",			"12" ,"0" ,"W"},
			{"MESSAGE_PRIORITY",		"4" ,"0" ,"W"},
			{"CORRECTIVE_ACTION_ID",	"4" ,"0" ,"W"},

			{"x_last_updated_by",		"4" ,"0" ,"W"},
			{"TASK_NAME",				"12" ,"0" ,"W"},
			{"ACTION_RUN_TYPE",			"4" ,"0" ,"W"},

			{"COMMENTS",				"12" ,"0" ,"W"},
			{"ATTACHMENT_OPTION",		"4" ,"0" ,"W"},
			{"ATTACHMENT_TYPE",			"4" ,"0" ,"W"},

			{"x_error_code",			"4" ,"2" ,"W"},
			{"x_error_message",			"12" ,"2" ,"W"}
		};

} // End of CreateactiondetailsWF class
