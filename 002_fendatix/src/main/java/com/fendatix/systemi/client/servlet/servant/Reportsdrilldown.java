/*
 * Looks up which report instance a drill-down click should open. It does this by calling a
 * database procedure with the report id and the referenced instance and metric ids. The request
 * map serves as both input and output: the three ids are read from it, and INSTANCE_ID is always
 * written back. ERR_MSG is also written when the procedure reports an error.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.HashMap;

/** Get instance_id for drilldown click for a report
 */
public class Reportsdrilldown {
	
	static final String CLASS_ID = "Reportsdrilldown";
	
	/** Gets the instance_id for an instance_id_ref, metric_id_ref combination
	for a report_id
	*/
	public static void getDrillDownInstanceId(HashMap reqFields, 
													Connection conn) 
		throws Exception, SQLException {

		// The keys are read before the try block, so a missing key throws NullPointerException
		// before any database call, and INSTANCE_ID is then left unchanged.
		String report_id = reqFields.get("REPORT_ID").toString();
		String metric_id_ref = reqFields.get("METRIC_ID_REF").toString();
		String instance_id_ref = reqFields.get("INSTANCE_ID_REF").toString();
		
		
		CallableStatement cstmt = null;
		String instance_id_str = "";
		String errorMsg = "";


		try {
			// The procedure has three inputs and three outputs. The outputs are read by position
			// as 4 (instance id), 5 (error code) and 6 (error message), so the placeholder order
			// must match.
			String query = "call si_report_sv.get_report_instance (?,?,?,?,?,?)";
			cstmt = conn.prepareCall(query);
				Logger.debug(CLASS_ID, "........QUERY... " + query, null);
				
			// input parameters
			cstmt.setInt(1, Integer.parseInt(report_id));
			// Each id is parsed as an int. A non-numeric value throws NumberFormatException, which
			// the generic catch below logs and rethrows.
			cstmt.setInt(2, Integer.parseInt(instance_id_ref));  
			cstmt.setInt(3, Integer.parseInt(metric_id_ref)); 
				
			// output parameters
			cstmt.registerOutParameter(4, Types.INTEGER);    //oinstance_id
			cstmt.registerOutParameter(5, Types.INTEGER);    //perror_code
			cstmt.registerOutParameter(6, Types.VARCHAR);    //perror_msg
				
			Logger.debug(CLASS_ID , "... report_id... " + report_id, null);
			Logger.debug(CLASS_ID , "... instance_id_ref... " + instance_id_ref, null);
			Logger.debug(CLASS_ID , "... metric_id_ref... " + metric_id_ref, null);

			cstmt.execute();  

			int proc_error_code 	= 0;
			int instance_id     	= 0;
	

			// error message is an out parameter in the procedure
			proc_error_code = cstmt.getInt(5);
			errorMsg = cstmt.getString(6);
			Logger.debug(CLASS_ID, "........PROC_ERROR_CODE... " + proc_error_code, null);
			Logger.debug(CLASS_ID, "........ERROR_MSG... " + errorMsg, null);

			// If the error code is nonzero, instance_id stays 0. So a failed lookup sets
			// INSTANCE_ID to "0" as well as storing ERR_MSG.
			if (proc_error_code != 0) {  // procedure signaled an error
				reqFields.put("ERR_MSG",errorMsg);
			} else {
				instance_id = cstmt.getInt(4);
			}
			
			instance_id_str = instance_id + "";
			
			Logger.debug(CLASS_ID, "..........instance_id (in getDrilldown)... " + instance_id_str, null);
			
			} catch(SQLException e) {
				Logger.error(CLASS_ID, "SQLException... ", e);
				throw e;
			} catch(Exception e) {
				Logger.error(CLASS_ID, "Exception... ", e);
				throw e;
			} finally {
				try {
					if ( cstmt != null) cstmt.close();
				} catch(SQLException e) {
					Logger.error(CLASS_ID, "SQLException... ", e);
					throw e;
				}
				// This runs even when the call threw, and then writes the empty string set above.
				// If closing the statement throws, the exception propagates and this line is
				// skipped.
				reqFields.put("INSTANCE_ID", instance_id_str);
			}
		
	} // end of method getDrillDownInstanceId
	

}
