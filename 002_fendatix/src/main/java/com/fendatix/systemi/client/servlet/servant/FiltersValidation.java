/*
 * Validates a filter expression for a metric by calling the
 * SI_METRIC_SV.validate_filter_expression stored procedure, and records the outcome in the
 * caller's data map, which is also returned.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Types;
import java.util.HashMap;

public class FiltersValidation {
	private static final String VALIDATE_EXP = "SI_METRIC_SV.validate_filter_expression";
	private static final String CLASS_ID = "FiltersValidation";
	private static String[] paramNames = {"metId", "expression", "errorCode", "errMsg"};
	// sql type and parameter mode of each parameter
	private static int[][] paramTypes = {{Types.INTEGER, 0}, 
										{Types.VARCHAR, 0},
										{Types.VARCHAR, 2},
										{Types.VARCHAR, 2}
										};	
	public static HashMap validate(String metric_id, String filter_exp,  Connection conn, HashMap data){
		CallableStatement cs = null;
		try {

		HashMap inVals=new HashMap();
		inVals.put("metId", metric_id);
		inVals.put("expression", filter_exp);
		// isReload is set before the call, so it is present on both the failure and the success
		// returns.
		data.put("isReload", "true");
		String query = SQLHelper.prepareSQLQuery(paramNames.length, VALIDATE_EXP);
		cs = SQLHelper.prepareCallableStatement(conn,  paramNames, paramTypes, query, inVals);
		cs.execute();
		// Parameter 3 carries the result code and parameter 4 the message. Any non-zero code puts
		// the message in ERR_MSG, clears expression_status, and returns without setting success.
		int retval  = cs.getInt(3);
		if(retval!=0){
			Logger.error(CLASS_ID, cs.getString(4),null);
			data.put("expression_status", null);
			
			data.put("ERR_MSG", cs.getString(4));
			return data;
		}
		data.put("ERR_MSG", null);
		data.put("expression_status", "Filter Expression is Valid");
		
	} catch (Exception e) {
		Logger.error(CLASS_ID,"Exception  :", e);
		data.put("expression_status", null);
		data.put("ERR_MSG", "Filter Expression could not be validated");
		return data;
	} finally {
		// The statement is closed on every path, including the early returns.
		if (cs != null) {
			SQLHelper.closeStatement(cs);
		}
	}
		// Only a zero result code reaches this point, which adds the checked expression under
		// .expression and sets success to true.
		data.put(".expression", filter_exp);
		data.put("success", "true");
		return data;
	
	}
	
	
}
