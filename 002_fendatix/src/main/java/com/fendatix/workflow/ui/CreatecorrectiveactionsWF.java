/*
 * Writes a corrective action record through the inherited WorkFlowDBIO path, then notifies the
 * entity change event channel for every alert linked to the map's ACTION_ID. doDBOperationWrite
 * sets audit ids and clears date and error slots before handing the caller's map to the superclass
 * write. getProcName and getParamInfoAll override superclass hooks with the procedure name and
 * parameter table. doBeforeCommit only returns true, and doAfterCommit forwards to sendevent.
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

public class CreatecorrectiveactionsWF extends WorkFlowDBIO {

	/** The CLASS_ID. */
	protected final static String CLASS_ID =  CreatecorrectiveactionsWF.class.getSimpleName();

	public boolean doDBOperationWrite(HashMap hashMap2, Connection conn) {

		// Set the auto-params.
		hashMap2.put("x_start_date", null);
		// Both x_ date keys are reset to null on every write, new or existing, while START_DATE
		// keeps whatever the caller supplied.
		hashMap2.put("x_end_date", null);
		// Creator and last updater are both set to the current user on every write, including
		// updates of existing records.
		hashMap2.put("x_created_by" ,"" + getUserId());
		hashMap2.put("x_last_updated_by" ,"" + getUserId());
		hashMap2.put("x_error_code" , null);
		hashMap2.put("x_error_message", null);
		// IS_NEW must be present as a String, or this throws NullPointerException; case is
		// ignored.
		if (((String) hashMap2.get("IS_NEW")).equalsIgnoreCase("true")) {
		}

		// Now do the actual write.
		return super.doDBOperationWrite(hashMap2, conn);
	}

	/**
	 * Returns true without touching the statement or the connection.
	 */
	public boolean doBeforeCommit(HashMap map, CallableStatement callablestatement, Connection connection) throws SQLException, Exception {
		return true;
	}


	/**
	 * Returns sendevent's result; exceptions sendevent does not catch propagate to the caller.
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
				// NumberFormatException, which is not caught below.
				preparedstatement.setInt(1, Integer.parseInt((String) map.get("ACTION_ID")));
				resultset = preparedstatement.executeQuery();
				// Runs once per linked alert. No rows means an immediate exit and a true result;
				// alerts 7 and 9 give two notifications.
				do {
					if (!resultset.next()) {
						break;
					}
					long alertId = resultset.getLong("ALERT_ID");
					CallEventChannel calleventchannel = new CallEventChannel("Entity Change Channel", false);
					// When the channel is unavailable, the user is told and the method returns
					// true early; the finally block still closes both JDBC objects.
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
			// A query failure is stored as text in the inherited message field, and the method
			// returns false.
			message = "" + sqlexception;
		} finally {
			SQLHelper.closeStatement(preparedstatement);
			SQLHelper.closeResultSet(resultset);
		}

		return flag;
	}

	@Override
	public String getProcName()
	{
	    return STORED_PROC_NAME;

	}

	@Override
	public String[][] getParamInfoAll()
	{
	    return param_info_all;
	}

	private static String STORED_PROC_NAME = "Si_task_sv.process_corrective_action";


	/**
	 * Rows 18 to 37 form five groups of four keys, x_parm_name, type, value and mode numbered 1 to
	 * 5. The trailing comments mark every fifth index.
	 */
	private String[][] param_info_all =
		{
	    	{"CORRECTIVE_ACTION_ID"	,"4"		,"2"	,"B"},	// 0
	    	{"ACTION_ID"			,"4"		,"2"	,"W"},
	    	{"APPLICATION_ID"		,"4"		,"0"	,"B"},
	    	{"DESCRIPTION"			,"12"		,"0"	,"W"},
	    	{"PROGRAM_TYPE"			,"4"		,"0"	,"W"},
	    	{"PROGRAM_NAME"			,"12"		,"0"	,"B"},	// 5
	    	{"PARAMETER_FLAG"		,"12"		,"0"	,"B"},
	    	{"SHELL_USERNAME"		,"12"		,"0"	,"B"},
	    	{"SHELL_PASSWORD"		,"12"		,"0"	,"B"},
	    	{"SHELL_HOST"			,"12"		,"0"	,"B"},
	    	{"SHELL_PORT"			,"12"		,"0"	,"B"},	//10
	    	{"SHELL_SECURITY_CODE"	,"4"		,"0"	,"B"},
	    	{"START_DATE"			,"91"		,"0"	,"B"},
	    	{"x_end_date"			,"91"		,"0"	,"W"},
	    	{"x_created_by"			,"4"		,"0"	,"W"},
	    	{"x_last_updated_by"	,"4"		,"0"	,"W"},	// 15
	    	{"XML"					,"12"		,"0"	,"B"},
	    	{"COMMENTS"				,"12"		,"0"	,"B"},
	    	{"x_parm_name1"			,"12"		,"0"	,"W"},
	    	{"x_parm_type1"			,"4"		,"0"	,"W"},
	    	{"x_parm_value1"		,"12"		,"0"	,"W"},	// 20
	    	{"x_parm_mode1"			,"4"		,"0"	,"W"},
	    	{"x_parm_name2"			,"12"		,"0"	,"W"},
	    	{"x_parm_type2"			,"4"		,"0"	,"W"},
	    	{"x_parm_value2"		,"12"		,"0"	,"W"},
	    	{"x_parm_mode2"			,"4"		,"0"	,"W"},	// 25
	    	{"x_parm_name3"			,"12"		,"0"	,"W"},
	    	{"x_parm_type3"			,"4"		,"0"	,"W"},
	    	{"x_parm_value3"		,"12"		,"0"	,"W"},
	    	{"x_parm_mode3"			,"4"		,"0"	,"W"},
	    	{"x_parm_name4"			,"12"		,"0"	,"W"},	// 30
	    	{"x_parm_type4"			,"4"		,"0"	,"W"},
	    	{"x_parm_value4"		,"12"		,"0"	,"W"},
	    	{"x_parm_mode4"			,"4"		,"0"	,"W"},
	    	{"x_parm_name5"			,"12"		,"0"	,"W"},
	    	{"x_parm_type5"			,"4"		,"0"	,"W"},	// 35
	    	{"x_parm_value5"		,"12"		,"0"	,"W"},
	    	{"x_parm_mode5"			,"4"		,"0"	,"W"},
	    	{"x_error_code"			,"4"		,"2"	,"W"},
	    	{"x_error_message"		,"12"		,"2"	,"W"},
	    	{"APPLICATION_NAME"		,"12"		,"0"	,"R"},	//  40
	    	{"SHELL_SECURITY_DESC"	,"12"		,"0"	,"R"}
	    };

}
