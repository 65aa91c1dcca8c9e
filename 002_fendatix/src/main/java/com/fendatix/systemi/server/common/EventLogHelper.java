/*
 * Writes workflow event and alert-action records through database stored procedures. Each method
 * prepares one CallableStatement, binds its arguments by position, executes it and reads a return
 * code and message from its last two parameters. The result is a two-element array holding an
 * Integer code and a String message, or null when a SQLException occurs. The caller supplies and
 * keeps the connection, and only the statement is closed here. reportEvent and reportAction commit
 * on success and roll back on failure, while actionEvent leaves the transaction to the caller.
 */
package com.fendatix.systemi.server.common;

import com.fendatix.log.Logger;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;

public class EventLogHelper {

	public static final int CAPTURE_INFOLET = 1;

	public static final int PROCESS_CLOSE_INFOLET = 2;

	public static final int ESCALATION_REASSIGN = 3;

	public static final int ESCALATION_ADD = 4;

	public static final int REASSIGN_INFOLET = 5;

	public static final int SUBMIT_INFOLET = 6;

	public static final int RUN_ACTION = 7;

	public static final int SAVE_INFOLET = 8;

	/**
	 * Register an event in the db.
	 * 
	 * @return the return code and message, or null if the call failed
	 */
	public static Object[] reportEvent(Connection con, int userId, long processInstanceId, long infoletId, int actionId, int capturedBy, int eventType,
			String usersList, int parentId, int statusId, String statusMessage, String eventDescription, String comment, long dispatchId,
			int retCodeValue, String retCodeMsg) {
		// Declared outside the try so the finally block can close it even when prepareCall fails;
		// ret stays null unless every step succeeds.
		CallableStatement call = null;
		Object[] ret = null;
		try {
			call = con.prepareCall("call si_ems_sv.insert_pf_event_history (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
			call.setInt(1, userId);
			call.setLong(2, processInstanceId);
			call.setLong(3, infoletId);
			call.setInt(4, actionId);
			call.setInt(5, capturedBy);
			call.setInt(6, eventType);
			call.setString(7, usersList);
			call.setInt(8, parentId);
			call.setInt(9, statusId);
			call.setString(10, statusMessage);
			call.setString(11, eventDescription);
			call.setString(12, comment);
			// Parameters 13 to 15 are both registered as outputs and given input values, so they
			// act as in-out parameters; only 14 and 15 are read back after execution.
			call.registerOutParameter(13, java.sql.Types.NUMERIC);
			call.setLong(13, dispatchId);
			call.registerOutParameter(14, java.sql.Types.NUMERIC);
			call.setInt(14, retCodeValue);
			call.registerOutParameter(15, java.sql.Types.VARCHAR);
			call.setString(15, retCodeMsg);
			call.executeQuery();
			// The commit comes before the outputs are read; if it throws, the catch block rolls
			// back and the method returns null even though the procedure ran.
			con.commit();
			int retCode = call.getInt(14);
			String msg = call.getString(15);
			Logger.info("EventLogHelper", "Event insertion returns " + retCode + " [" + msg, null);
			// A non-zero code is only logged and is still returned in the array, so callers must
			// check element 0 themselves.
			if (retCode != 0)
				Logger.warning("EventLogHelper", "Non zero error code returned for user_id " + userId + " process_instance_id " + processInstanceId
						+ " infolet_id " + infoletId + " action_id " + actionId + " transaction_type " + capturedBy + " parent_transaction_id " + eventType
						+ " recipients " + usersList + " corr_action_id " + parentId + " status " + statusId + " status_msg " + statusMessage
						+ " comments " + comment, null);
			ret = new Object[] { new Integer(retCode), msg };
		} catch (SQLException e) {
			Logger.error("EventLogHelper", "Event insertion", e);
			try {
				// Rollback failures are swallowed, so the SQLException already logged decides the
				// outcome, a null return.
				con.rollback();
			} catch (Exception e1) {
			}
		} finally {
			// The statement is closed on success and failure alike; the connection stays open for
			// the caller.
			try {
				if (call != null)
					call.close();
			} catch (Exception e) {
			}
		}
		return ret;
	}

	public static Object[] reportAction(Connection con, int entAlertId, int alertActionId, long plId, int currentUser,
			Date alertActionStartTime, Date alertActionEndTime, String additionalDetail, String destination, int statusCode, String message) {
		CallableStatement call = null;
		Object[] ret = null;
		try {
			call = con
					.prepareCall("call si_alert_sv.insert_alert_actions_log (?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ");
			call.setInt(1, entAlertId);
			call.setInt(2, alertActionId);
			call.setLong(3, plId);
			call.setInt(4, currentUser);

			// A null start or end time is sent as SQL NULL of type TIMESTAMP; otherwise the Date's
			// millisecond value is rebuilt as a Timestamp.
			if (alertActionStartTime != null) {
				call.setTimestamp(5, new Timestamp((alertActionStartTime.getTime())));
			} else {
				call.setNull(5, Types.TIMESTAMP);
			}

			if (alertActionEndTime != null) {
				call.setTimestamp(6, new Timestamp((alertActionEndTime.getTime())));
			} else {
				call.setNull(6, Types.TIMESTAMP);
			}
			call.setString(7, additionalDetail);
			call.setString(8, destination);
			// As in reportEvent, the status code and message are passed in and then replaced by
			// the procedure's outputs at positions 9 and 10.
			call.registerOutParameter(9, java.sql.Types.NUMERIC);
			call.setInt(9, statusCode);
			call.registerOutParameter(10, Types.VARCHAR);
			call.setString(10, message);
			call.executeQuery();
			con.commit();
			int retCode = call.getInt(9);
			String msg = call.getString(10);
			Logger.info("EventLogHelper", "reportAction:Action/alert event insertion returns " + retCode + " [" + msg, null);
			if (retCode != 0) {
				Logger.warning("EventLogHelper", "reportAction:Non zero error code returned for user_id " + currentUser + " instance_id " + plId
						+ " alert_id " + entAlertId + " action_id " + alertActionId + " comments " + destination, null);
				Logger.warning("EventLogHelper", "reportAction:Message: " + msg, null);
			}
			ret = new Object[] { new Integer(retCode), msg };
		} catch (SQLException e) {
			Logger.error("EventLogHelper", "reportAction:Action/alert event insertion", e);
			try {
				con.rollback();
			} catch (Exception e1) {
			}
		} finally {
			try {
				if (call != null)
					call.close();
			} catch (Exception e) {
			}
		}
		return ret;
	}

	/**
	 * Passes 0 as parentId, which the main overload binds as SQL NULL; map becomes the node id and
	 * comments the status message.
	 */
	public static Object[] actionEvent(Connection conn, int transactionType, int transactionId, String cp_list, int actionId, long appId, long infoletId,
			int map, int statusId, String comments) {
		return actionEvent(conn, transactionType, transactionId, cp_list, actionId, appId, infoletId, 0, map, statusId, comments);
	}

	public static Object[] actionEvent(Connection conn, int transactionType, int transactionId, String cp_list, int actionId, long processInstanceId,
			long infoletId, long parentId, int nodeId, int statusId, String statusMessage) {
		CallableStatement cst = null;
		Object[] ret = null;
		try {
			// This method never commits or rolls back, so the call is durable only if the
			// connection auto-commits or the caller commits.
			cst = conn.prepareCall("call si_ems_sv.process_event(?,?,?,?,?,?,?,?,?,?)");
			cst.setInt(1, transactionType);
			cst.setInt(2, transactionId);
			cst.setString(3, cp_list);
			cst.setInt(4, actionId);
			cst.setLong(5, processInstanceId);
			cst.setLong(6, infoletId);
			cst.setInt(7, nodeId);
			// A parentId of 0 means no parent. For example, a parentId of 0 with nodeId 5 binds
			// NULL at position 8 and 5 at position 7.
			if (parentId != 0)
				cst.setLong(8, parentId);
			else
				cst.setNull(8, java.sql.Types.NUMERIC);

			// The status id is sent in slot 9, and the procedure's return code comes back from the
			// same slot.
			cst.setInt(9, statusId);
			cst.registerOutParameter(9, java.sql.Types.NUMERIC);
			cst.setString(10, statusMessage);
			cst.registerOutParameter(10, java.sql.Types.VARCHAR);
			cst.executeQuery();
			int code = cst.getInt(9);
			String message = cst.getString(10);
			Logger.info("EventLogHelper", "Event action log returns " + code + " [" + message, null);
			if (code != 0)
				Logger.warning("EventLogHelper", "Non zero error code returned for transaction_type " + transactionType + " enterprise_id "
						+ transactionId + " users_list " + cp_list + " user_id " + actionId + " process_instance_id " + processInstanceId + " infolet_id "
						+ infoletId + " captured_by " + nodeId, null);
			ret = new Object[] { new Integer(code), message };
		} catch (SQLException ex) {
			Logger.error("EventLogHelper", "Event action log", ex);
		} finally {
			try {
				if (cst != null)
					cst.close();
			} catch (Exception e) {
			}
		}
		return ret;
	}

}
