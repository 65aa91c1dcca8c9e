/*
 * Turns the filter parameters held by a report wizard bean into one argument map per parameter,
 * then writes each map through its own stored procedure call. mapAllRecords must run before
 * writeAllRecords, because the write reads the array that the mapping fills. mapRecord picks
 * DELETE, INSERT or UPDATE for each parameter. The write runs the calls in order and stops at the
 * first call whose error code output is nonzero, keeping that code and message in fields that
 * getErrorMessage exposes. SI_PARAMS and SI_PARAM_TYPES are parallel arrays holding each
 * argument's name and its SQL type.
 */
package com.fendatix.systemi.client.servlet.helper;

import com.fendatix.log.Logger;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

//
//
// Report filter parameters data writes to backend
//
//
public class ReportsWriteFilterParams {

	/* Constants. */
	private static final String	CLASS_ID		= "ReportsWriteFilterParams";

	/* Mapped records, one per procedure call. */
	private HashMap[]			recMapHmArr		= null;

	/* Input/out data, private part. */
	private int 	errorCode 					= 0;
	/**
	 * Holds the message from the last executed call or from a caught SQLException, and stays null
	 * until writeAllRecords executes a call.
	 */
	private String 	errorMessage 				= null;

	public String getErrorMessage() {
		return errorMessage;
	}
	/**
	 * Function to prepare arrays of params to be passed to SQLHelper for data
	 * store logic call to database.
	 * 
	 */
	public void mapAllRecords(ReportswizardBean data, int userId, int enterpriseId) {

		// Records are collected in a list first, because the total count across all filters is
		// only known after every parameter list has been walked.
		ArrayList recMapHmAl = new ArrayList();
		List reportFiltersList = data.getReportFiltersList();		

		// A null filter list, or a null parameter list on a filter, contributes no records; an
		// empty result makes writeAllRecords return true without calling the database.
		if (reportFiltersList != null) {
			for (int j = 0; j < reportFiltersList.size(); j++) {
				ReportFilter reportFilter = (ReportFilter) reportFiltersList.get(j);
				List filterParameters = reportFilter.getParameters();
				if(filterParameters != null){
					for (int i = 0; i < filterParameters.size(); i++) {
						ReportFilterParameter filterParameter = (ReportFilterParameter) filterParameters.get(i);
						// Parameters are flattened in filter order, then parameter order. For
						// example, filter A with two parameters and filter B with one give the
						// records A0, A1, B0.
						HashMap recMap = mapRecord(filterParameter, reportFilter, userId, enterpriseId);
						recMapHmAl.add(recMap);
					}
				}
			}
		}
		// Replaces any array left by an earlier call, so mapping twice keeps only the second
		// result.
		recMapHmArr = new HashMap[recMapHmAl.size()];
		recMapHmAl.toArray(recMapHmArr);
	}
	

	private HashMap mapRecord(ReportFilterParameter filterParameter, ReportFilter reportFilter, int userId, int enterpriseId) {
		HashMap recordMap = new HashMap();
		String mode = null;
		// Deletion wins: a deleted filter sends DELETE for each of its parameters, even one whose
		// seq is -1. Only otherwise does seq -1 mean INSERT, and any other seq means UPDATE.
		if (reportFilter.isDeleted() || filterParameter.isDeleted() ){
			mode ="DELETE";
		}
		else if (filterParameter.getSeq() == -1) {
			mode = "INSERT";
		} else {
			mode = "UPDATE";
		}
		
		Logger.debug(CLASS_ID, "mode, id, name :"+mode+","+reportFilter.getId()+","+filterParameter.getName(), null);
		
		// Each key is taken from SI_PARAMS by position, so every value here must sit at the index
		// of its procedure argument; ids and codes are passed as strings through String.valueOf.
		recordMap.put(SI_PARAMS[0], String.valueOf(reportFilter.getId()));
		recordMap.put(SI_PARAMS[1], mode);
		recordMap.put(SI_PARAMS[2], filterParameter.getName());
		recordMap.put(SI_PARAMS[3], filterParameter.getDescripton());
		recordMap.put(SI_PARAMS[4], String.valueOf(filterParameter.getType()));
		recordMap.put(SI_PARAMS[5], filterParameter.getValue());
		// The mandatory flag is sent as "Y" or "N".
		recordMap.put(SI_PARAMS[6], filterParameter.isMandatory() ? "Y" : "N");
		recordMap.put(SI_PARAMS[7], String.valueOf(enterpriseId));
		recordMap.put(SI_PARAMS[8], filterParameter.getSourceInfolet());
		recordMap.put(SI_PARAMS[9], filterParameter.getSourceDisplay());
		recordMap.put(SI_PARAMS[10], String.valueOf(filterParameter.getDisplayType()));		
		// The same userId fills both the creator and the updater argument.
		recordMap.put(SI_PARAMS[11], String.valueOf(userId));
		recordMap.put(SI_PARAMS[12], String.valueOf(userId));		
		// Unused arguments, including the two outputs at indexes 16 and 17, still get keys, so
		// every SI_PARAMS name has an entry in the map.
		recordMap.put(SI_PARAMS[13], null);
		recordMap.put(SI_PARAMS[14], null);
		recordMap.put(SI_PARAMS[15], filterParameter.getSourceMetric());
		recordMap.put(SI_PARAMS[16], null);
		recordMap.put(SI_PARAMS[17], null);		
		return recordMap;
	}
	
		/**
	 * Actual write to database module. Each record is written one by one so that one
	 * failure is caught and reported properly.
	 *  
	 */
	public boolean writeAllRecords(Connection con) {
		HashMap recordMap = null;
		CallableStatement cstmt = null;
		String sql = null;
		boolean isSuccessful = false;

		// Also returns true when mapAllRecords never ran and the array is still null.
		if ((recMapHmArr == null) || (recMapHmArr.length == 0)) {
			Logger.debug(CLASS_ID,"No parameters to update.", null);
			return true;
		}
		else
			Logger.debug(CLASS_ID,"No. of parameters to be updated."+recMapHmArr.length, null);

		// The call text is built once and reused for every record; only the bound values change
		// per call.
		sql = SQLHelper.prepareSQLQuery(1, SI_PARAMS, PROC_NAME);

		try {

			for (int i = 0; i < recMapHmArr.length; i++) {
				recordMap = recMapHmArr[i];
				cstmt = SQLHelper.prepareCallableStatement(con, SI_PARAMS, SI_PARAM_TYPES, sql, recordMap, false);
				
				if (cstmt != null) {
					cstmt.execute();
					// The two outputs are read at the positions findPos reports for their names in
					// SI_PARAMS.
					int colPos = SQLHelper.findPos(SI_PARAMS, "x_error_code");
					int msgPos = SQLHelper.findPos(SI_PARAMS, "x_error_message");
					
					this.errorCode = cstmt.getInt(colPos);
					this.errorMessage = cstmt.getString(msgPos);
					// isSuccessful reflects only the last executed call. If
					// prepareCallableStatement returns null for every record, nothing executes and
					// the method returns false.
					isSuccessful = errorCode == 0;
					if(!isSuccessful) {
						Logger.error(CLASS_ID, "Error saving filter parameters. "+errorMessage, null);
						// Returning here leaves the later records unwritten; the finally block
						// still closes this statement. Records already written are left as the
						// procedure saved them, because this method does no rollback.
						return isSuccessful;
					}
					Logger.debug(CLASS_ID, "Saved report filter parameters. ", null);
					SQLHelper.closeStatement(cstmt);
				}
			}

		}
		catch (SQLException e) {
			// A thrown SQLException is recorded as error code 9 together with the exception's
			// message.
			errorCode = 9;
			errorMessage = e.getMessage();
			isSuccessful = false;
			Logger.error(CLASS_ID, "Error while stroing filter parameters ", e);
		}
		finally {
			// Runs on the normal path, on the early return and on the exception path, closing the
			// last statement that was prepared.
			SQLHelper.closeStatement(cstmt);
		}

		return isSuccessful;
	}

	/* Constants related to the database. */
	private static final String PROC_NAME = "si_metric_sv.process_filter_parameter";

	/* Convention: SI_PARAMS strings are lower-case w/ _ */
	private static final String SI_PARAMS[] = { "x_filter_id", "x_mode", "x_parameter_name", "x_parameter_desc",
			"x_parameter_type", "x_default_value", "x_parameter_mandatory", "x_enterprise_id", "x_source_metric_name",
			"x_source_display_column", "x_drop_down", "x_created_by", "x_updated_by", "x_xml", "x_comments",
			"x_source_metric_column", "x_error_code", "x_error_message" };

	/**
	 * One row per SI_PARAMS entry, in the same order: the SQL type, then 0 for the sixteen inputs
	 * and 2 for the two values read back after execute.
	 */
	private static final int SI_PARAM_TYPES[][] = { /* for call */
	{ Types.INTEGER, 0 }, // 1
			{ Types.VARCHAR, 0 }, // 2
			{ Types.VARCHAR, 0 }, // 3
			{ Types.VARCHAR, 0 }, // 4
			{ Types.INTEGER, 0 }, // 5
			{ Types.VARCHAR, 0 }, // 6
			{ Types.VARCHAR, 0 }, // 7
			{ Types.INTEGER, 0 }, // 8
			{ Types.VARCHAR, 0 }, // 9
			{ Types.VARCHAR, 0 }, // 10
			{ Types.VARCHAR, 0 }, // 11
			{ Types.INTEGER, 0 }, // 12
			{ Types.INTEGER, 0 }, // 13
			{ Types.VARCHAR, 0 }, // 14
			{ Types.VARCHAR, 0 }, // 15
			{ Types.VARCHAR, 0 }, // 16
			{ Types.INTEGER, 2 }, // 17
			{ Types.VARCHAR, 2 } // 18
	};

}
