package com.fendatix.systemi.client.servlet.helper;

import com.fendatix.log.Logger;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.HashMap;

/**
 * stores the metric column data to the database
 * This class internally maps the metric column record data into
 * individual HashMaps of size equal to number of records and
 * each HashMap will have the parameters that are needed by the
 * stored procedure of the metric column APIs.
 **/
public class MetricsWriteEditColumns {

	private static final String CLASS_ID = "MetricsWriteEditColumns";
	/**
	 * One map per record, at the index of the input arrays; null until mapAllRecords runs, which
	 * must precede writeAllRecords.
	 */
	private HashMap[] recMapHmArr = null;
	private int errorCode = 0;
	private String errorMessage = null;

	/**
	 * retrieves error message
	 * @return String error message from sql error or local
	 **/ 
	public String getErrorMessage() {
		return errorMessage;
	}

	/**
	 * maps data for all user metric columns
	 * @param userId  user oracle id
	 * @param colSeq	column sequence number array
 	 * @param parName parameter	names array
 	 * @param parTyp	parameter types array
 	 * @param parAxis	parameter	axis numbers array
 	 * @param maskCheck  parameter mask flags array
 	 * @param metricId	internal metric id number
 	 * @param pIncr parameter increment array
	 **/ 
	public void mapAllRecords(int userId, int[] colSeq,
		String[] parName, int[] parTyp, String[] parAxis,
		String[] maskCheck, String metricId, String[] pIncr) {

		// colSeq sets the count; every other array must be at least this long.
		int totalRecords = colSeq.length;

		recMapHmArr = new HashMap[totalRecords];

		for(int i=0; i<totalRecords; i++) {
			mapRecord(i, userId, colSeq[i], parName[i],
				parTyp[i], parAxis[i],
				maskCheck[i], pIncr[i], metricId);
		}
	}

	/**
	 * maps data for a single user metric column
	 * @param recordIndex  index of the record
	 * @param userId  user oracle id
	 * @param colSeq	column sequence number
 	 * @param parName parameter	name
 	 * @param parTyp	parameter type
 	 * @param parAxis	parameter	axis number
 	 * @param pMaskCheck  parameter mask flag
 	 * @param pIncr parameter increment
 	 * @param metricId	internal metric id number
	 **/ 
	private void mapRecord(int recordIndex, int userId, int colSeq, 
		String parName, int parTyp, String parAxis,
		String pMaskCheck, String pIncr, String metricId) {
		
		Logger.debug( CLASS_ID, 		"Updating metric " + metricId + " column sequence " + colSeq, null);
		

		HashMap recMap = new HashMap();

		// Keys must be exactly the SI_PARAMS names, since the statement is bound by looking up
		// each name in this map.
		recMap.put(SI_PARAMS[0],	metricId); //x_metric_id
		recMap.put(SI_PARAMS[1],	String.valueOf(colSeq)); //x_sequence
		recMap.put(SI_PARAMS[2],	parName); //x_user_column_name
		recMap.put(SI_PARAMS[3],	String.valueOf(parTyp)); //x_column_type
		recMap.put(SI_PARAMS[4],	parAxis); //x_axis_number
		recMap.put(SI_PARAMS[5],	pIncr); //x_increment
		recMap.put(SI_PARAMS[6],	pMaskCheck); //x_mask_column_flag
		recMap.put(SI_PARAMS[7],	String.valueOf(userId)); //x_created_by
		recMap.put(SI_PARAMS[8],	String.valueOf(userId)); //x_updated_by
		recMap.put(SI_PARAMS[9],	null); //x_comments
		recMap.put(SI_PARAMS[10],		null); //x_xml
		// Output parameters get null placeholders; their values are read back after execute.
		recMap.put(SI_PARAMS[11], null); //x_error_code
		recMap.put(SI_PARAMS[12], null); //x_error_message

		recMapHmArr[recordIndex] = recMap;
	}

	/**
	 * writes all metric column data read
	 * into database
	 * @param conn	internal db connection
	 **/ 
	public boolean writeAllRecords(Connection conn) {
		CallableStatement colSt = null;
		// stays false unless records are saved without error
		boolean success = false;

		// Call text is built once and reused for every record.
		String cStmt = SQLHelper.prepareSQLQuery(1, SI_PARAMS, PROC_NAME);
		try {
			// Records are written in array order; the first nonzero error code stops the loop, so
			// later records are not written.
			for (int index = 0; index < recMapHmArr.length; index++)   {	
		
					SQLHelper.closeStatement(colSt);
					colSt = SQLHelper.prepareCallableStatement(conn, SI_PARAMS, SI_PARAM_TYPES,cStmt,recMapHmArr[index],false);
					// A null statement skips the record without changing success; an empty array
					// returns false.
					if (colSt != null) { 
							colSt.execute();
							// Positions are looked up by name, so SI_PARAMS order can change if
							// SI_PARAM_TYPES stays parallel.
							int error_code_pos = SQLHelper.findPos(SI_PARAMS, "x_error_code");
							int msgpos = SQLHelper.findPos(SI_PARAMS, "x_error_message");
							errorCode = colSt.getInt(error_code_pos);
							errorMessage = colSt.getString(msgpos);
							success = (errorCode == 0);
							if (!success) {
								Logger.error( CLASS_ID, "Error saving metric column data. " + errorMessage, null);
								break;
							} else {
								Logger.debug( CLASS_ID, 	"Saved metric column data.", null);
							}
					}
					
				}
		}
		catch(SQLException e) {
			// A local nonzero code and the driver's message replace any procedure output.
			errorCode = 9;
			errorMessage = e.getMessage();
			success = false;
			Logger.error( CLASS_ID, "Error while stroing metric column data ", e);
		} finally {
			SQLHelper.closeStatement(colSt);
		}
		return success;
	}

	// all required param types and the names in the PL/SQL
	// procedure; second value 0 is an IN param, 2 an OUT param
	private static int[][] SI_PARAM_TYPES = {
         {Types.INTEGER,0}, // 1	x_metric_id
         {Types.INTEGER,0}, // 2 x_sequence
         {Types.VARCHAR,0}, // 3 x_user_column_name
         {Types.INTEGER,0}, // 4 x_column_type
         {Types.INTEGER,0}, // 5 x_axis_number
         {Types.VARCHAR,0}, // 6 x_increment
         {Types.VARCHAR,0}, // 7 x_mask_column_flag
         {Types.INTEGER,0}, //	8 x_created_by
         {Types.INTEGER,0}, // 9 x_updated_by
         {Types.VARCHAR,0}, // 10 x_comments
         {Types.VARCHAR,0}, // 11 x_xml
         {Types.INTEGER,2}, //	12 x_error_code
         {Types.VARCHAR,2} // 13 x_error_message
     };


	private static String[] SI_PARAMS = {
         "x_metric_id",
         "x_sequence",
         "x_user_column_name",
         "x_column_type",
         "x_axis_number",
         "x_increment",
         "x_mask_column_flag",
         "x_created_by",
         "x_updated_by",
         "x_comments",
         "x_xml",
         "x_error_code",
         "x_error_message"};

	private static final String PROC_NAME = "Si_metric_sv.process_metric_columns";
}
