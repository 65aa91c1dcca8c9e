/*
 * Runs the si_app_sv.process_copy_metrics stored procedure with parameters supplied by the caller.
 * It commits the connection when the procedure reports success, and otherwise keeps the error text
 * for getErrorMessage.
 */
package com.fendatix.systemi.client.servlet.helper;

import com.fendatix.log.Logger;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Types;
import java.util.HashMap;

/**
 * 
 * CopyMetrics : calls the copy metrics procedure
 */
public class CopyMetrics {
	
	private static final String PROC_NAME = "si_app_sv.process_copy_metrics";

	public void copy(Connection conn, HashMap params) {
		CallableStatement cs = null;
		try {
			
			// The placeholder count comes from paramNames, so paramNames and paramTypes must stay
			// the same length and follow the procedure's argument order.
			String query = SQLHelper.prepareSQLQuery(paramNames.length, PROC_NAME);

			// prepare the callable statement

			cs = SQLHelper.prepareCallableStatement(conn,
					paramNames, paramTypes, query, params);

			
			// Parameter 3, x_source_app_id, is always bound as null here, which overrides any
			// value given in params.
			cs.setNull(3, Types.INTEGER);

			// execute copy
			cs.execute();

			// check for errors
			if (cs.getInt(12) != 0) {
				// Positions 12 and 13 are the output parameters x_error_code and x_error_message.
				// A nonzero code means failure, so nothing is committed.
				this.message = cs.getString(13);
				Logger.error(CLASS_ID, this.message, null);
			}
			else{
				conn.commit();
				this.message = null;
			}
		} catch (Exception e) {
			// An exception sets message to the exception's description.
			this.message = e.toString();
			Logger.error(CLASS_ID, "Exception  :", e);
		} finally {
			if (cs != null) {
				SQLHelper.closeStatement(cs);
			}
		}
	}

	public String getErrorMessage() {
		return this.message;
	}

	private String[] paramNames = new String[]{ 
			"x_enterprise_id",
			"x_enterprise_name", 
			"x_source_app_id", 
			"x_source_metric_group_id",
			"x_source_metric_cat_id",
			"x_source_metric_name",
			"x_metric_run_mode",
			"x_dest_app_id",
			"x_dest_metric_group_id",
			"x_prefix",
			"x_user_id",
			"x_error_code",
			"x_error_message" 
	};

	// {sql type, direction}: direction 0 for input, 2 for output parameters
	private int [][] paramTypes = new int [][]{
			{Types.INTEGER, 0 },
			{Types.VARCHAR, 0 },
			{Types.INTEGER, 0 },
			{Types.VARCHAR, 0 },
			{Types.INTEGER, 0 },
			{Types.VARCHAR, 0 },
			{Types.INTEGER, 0 },
			{Types.INTEGER, 0 },
			{Types.VARCHAR, 0 },
			{Types.VARCHAR, 0 },
			{Types.INTEGER, 0 },
			{Types.INTEGER, 2 },
			{Types.VARCHAR, 2 } 
	};
	
	/**
	 * Null after a successful copy; otherwise it holds the message from the procedure or from the
	 * exception.
	 */
	private String message = null;  
	private static final String CLASS_ID = "CopyMetrics";
}
