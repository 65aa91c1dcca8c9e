/*
 * Builds one procedure-argument map for every metric column of a report and writes each map
 * through its own stored procedure call, stopping at the first reported error. mapAllRecords walks
 * the metric column sequences. A sequence found in the displayed-column order gets a full record
 * from mapRecord, read from the bean's per-column arrays at that display position. Any other
 * sequence gets a mostly-null record from mapHiddenRecord. Both store into the shared recMapHmArr
 * at the metric column's own index, so mapAllRecords must run before writeAllRecords. Sort,
 * grouping and totals settings are found by searching bean arrays for the column's sequence;
 * report type 2 takes its sort values from column meanings instead.
 */
package com.fendatix.systemi.client.servlet.helper;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.util.ArrayUtils;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.HashMap;

//
//
// Report columns data writes to backend
//
//
public class ReportsWriteReportColumns {

	/* Constants. */
	private static final String	CLASS_ID		= "ReportsWriteReportColumns";

	/* Mapped records, one per procedure call. */
	private HashMap[]			recMapHmArr		= null;

	/* Input/out data, private part. */
	private int 	errorCode 					= 0;
	/**
	 * Holds the message from the last executed call or from a caught SQLException.
	 */
	private String 	errorMessage 				= null;

	public String getErrorMessage() {
		return errorMessage;
	}
	
	/**
	 * Function to prepare arrays of params to be passed to SQLHelper for data
	 * store logic call to database.
	 * 
	 * Columns that are not among the displayed columns are mapped as hidden
	 * records.
	 */
	public void mapAllRecords(ReportswizardBean data, int userId, int enterpriseId) {

		// The first array lists every column sequence of the metric; the second lists the
		// displayed sequences in display order.
		int columnSequenceArr[] = data.getMetricColumnSeqArr();
		int columnSequenceOrderArr[] = data.getColumnSeqArr();
		
		// A null metric column array throws NullPointerException here, before any record is
		// mapped.
		int colCnt = columnSequenceArr.length;

		// One slot per metric column, replacing any earlier array, so the record count always
		// equals the metric column count.
		recMapHmArr = new HashMap[colCnt];

		int i =0,mapIndex =0;
		
		for (i=0; i < colCnt; i++) {
			// mapIndex is the display position. For example, metric sequences {10,20,30} with
			// display order {30,10} map 10 to position 1, 20 to -1 (hidden) and 30 to position 0,
			// and the records are stored at slots 0, 1 and 2 in metric order.
			mapIndex = ArrayUtils.indexOf(columnSequenceOrderArr, columnSequenceArr[i]);
			if(mapIndex >=0)			
				mapRecord(i, columnSequenceArr[i], mapIndex, data, userId);
			else 
				mapHiddenRecord(i, columnSequenceArr[i], data, userId);
		}
	}


	/**
	 * Maps a displayed column to the procedure parameters and stores the
	 * result at recordIndex.
	 */
	private void mapRecord(int recordIndex, int metricColumnSeq, int columnIndex, ReportswizardBean data, int userId) {
		
		// These arrays are indexed by display position. The sort, group and totals arrays below
		// are instead searched by metric sequence.
		int columnMeaningArr[] = data.getColumnMeaningArr();	
		int columnSizeArr[] = data.getColSizeArr();
		String columnFormatMaskArr[] = data.getDisplayFormatArr();
		int columnAlignArr[] = data.getColAlignArr();
		String columnLabelArr[] = data.getColLabelArr();
		int sortColumnSequenceArr[] = data.getColumnSortArr();
		int sortColumnSequenceOrderArr[] = data.getColumnSortDirArr();
		int groupColumnSequenceArr[] = data.getGroupBySeqArr();
		int groupColumnTypeArr[] = data.getGroupTypeArr();
		String filterSubStringsArr[] = data.getUrlLabelsArr();
		
		// For example, the column at display position 0 gets sort order 1.
		int sortOrder = columnIndex + 1; // by default sort order is same as original order
		
		// report type 2 takes the sort order from the column meaning
		int reportType = data.getReportType();
		// For type 2, the sort order is the column's meaning value, so columnMeaningArr must reach
		// columnIndex.
		if(reportType == 2)
			sortOrder = columnMeaningArr[columnIndex];
		
		HashMap recordMap = new HashMap();

		recordMap.put(SI_PARAMS[0], String.valueOf(data.getReportId()));
		recordMap.put(SI_PARAMS[1], String.valueOf(data.getMetricId()));
		recordMap.put(SI_PARAMS[2], String.valueOf(metricColumnSeq));
		recordMap.put(SI_PARAMS[3], String.valueOf(sortOrder));
		recordMap.put(SI_PARAMS[4], String.valueOf(columnSizeArr[columnIndex]));
		recordMap.put(SI_PARAMS[5], columnFormatMaskArr[columnIndex]);
		recordMap.put(SI_PARAMS[6], filterSubStringsArr[columnIndex]);
		recordMap.put(SI_PARAMS[7], String.valueOf(columnAlignArr[columnIndex]));
		recordMap.put(SI_PARAMS[8], columnLabelArr[columnIndex]);
		
		// Position of this column's sequence in the sort list, or -1 when the column is not
		// sorted.
		int sortPos = ArrayUtils.indexOf(sortColumnSequenceArr, metricColumnSeq);
		
		// Both sort arguments default to null, meaning the column is not sorted.
		recordMap.put(SI_PARAMS[9], null);
		recordMap.put(SI_PARAMS[10], null);
		
		if(reportType == 2) {		
			// For type 2, the direction is read at the display position when that array is long
			// enough, and the data sort order stays null.
			if( columnIndex < sortColumnSequenceOrderArr.length)
				recordMap.put(SI_PARAMS[10], String.valueOf(sortColumnSequenceOrderArr[columnIndex]));
		}
		else if(sortPos >= 0) {
				// Rank in the sort list becomes a 1-based data sort order: the sequence at sort
				// index 0 gives "1", and its direction comes from the same index.
				recordMap.put(SI_PARAMS[9], String.valueOf(sortPos + 1));
				recordMap.put(SI_PARAMS[10], String.valueOf(sortColumnSequenceOrderArr[sortPos]));

		}
		
		// Ungrouped columns get no entries for keys 11 and 12 at all, unlike the other arguments,
		// which get explicit nulls.
		int groupPos = ArrayUtils.indexOf(groupColumnSequenceArr, metricColumnSeq);

		if(groupPos >= 0) {
			// Group level and group type are both read at the column's position in the group list.
			int groupColumnLevelArr[] = data.getGroupByLevelArr();
			recordMap.put(SI_PARAMS[11], String.valueOf(groupColumnLevelArr[groupPos]));
			recordMap.put(SI_PARAMS[12], String.valueOf(groupColumnTypeArr[groupPos]));			
		}
				
		int columnTotalsSequenceArr[] = data.getColumnTotalsSeqArr();
		int columnTotalsFuncArr[] = data.getColumnTotalsFuncArr();
		
		// The loop below treats the result as positions in columnTotalsSequenceArr that apply to
		// this column, and null as none.
		int totalsPosArr[] = ArrayUtils.indexOfArray(columnTotalsSequenceArr, metricColumnSeq);
		
		// All five aggregate flags start as "N"; a column can have several of them set.
		recordMap.put(SI_PARAMS[13], "N");
		recordMap.put(SI_PARAMS[14], "N");
		recordMap.put(SI_PARAMS[15], "N");
		recordMap.put(SI_PARAMS[16], "N");
		recordMap.put(SI_PARAMS[17], "N");
				
		if(totalsPosArr != null)
		for(int i =0;i < totalsPosArr.length;i++) {
			// Function codes map to flags as 1 count, 2 sum, 3 avg, 4 max and 5 min; any other
			// code leaves the flags unchanged. For example, codes {2,1} set both sum and count.
			switch(columnTotalsFuncArr[totalsPosArr[i]] ) {
			case 1: recordMap.put(SI_PARAMS[14], "Y"); break;
			case 2: recordMap.put(SI_PARAMS[13], "Y"); break;
			case 3: recordMap.put(SI_PARAMS[15], "Y"); break;
			case 4: recordMap.put(SI_PARAMS[16], "Y"); break;
			case 5: recordMap.put(SI_PARAMS[17], "Y"); break;				
			}	
		}		
			
		// The page total and report total flags are always null here; the two field sequences are
		// filled only below.
		recordMap.put(SI_PARAMS[18], null);
		recordMap.put(SI_PARAMS[19], null);
		recordMap.put(SI_PARAMS[20], null);
		recordMap.put(SI_PARAMS[21], null);
		
		// For type 2, meaning 1 gives a row field sequence and meaning 2 a column field sequence,
		// numbered by getColMeaningCount. For example, meanings {1,2,1,2} give index 2 row field 2
		// and index 3 column field 2.
		if(reportType == 2) {
			if(columnMeaningArr[columnIndex] == 1) {
				int count = getColMeaningCount(columnIndex, columnMeaningArr);
				recordMap.put(SI_PARAMS[20], String.valueOf(count));
			}
			if(columnMeaningArr[columnIndex] == 2) {
				int count = getColMeaningCount(columnIndex, columnMeaningArr);
				recordMap.put(SI_PARAMS[21], String.valueOf(count));
			}
		}		
		
		// Only the last-updated-by argument carries the user; there is no creator argument.
		recordMap.put(SI_PARAMS[22], String.valueOf(userId));
		
		recordMap.put(SI_PARAMS[23], null);
		recordMap.put(SI_PARAMS[24], null);
		recordMap.put(SI_PARAMS[25], null);
		recordMap.put(SI_PARAMS[26], null);
				
		// Stored at the metric column's index, not its display position.
		recMapHmArr[recordIndex] = recordMap;
	}
	
	/***
	 * count the columns up to and including columnIndex that have the same
	 * column meaning as the column at columnIndex
	 */
	private int getColMeaningCount(int columnIndex, int colMeaningArr[]){
		
		// The count includes columnIndex itself, so the result is always at least 1.
		int count = 0;
		int colMeaning = colMeaningArr[columnIndex]; 		
		for(int i=0; i<=columnIndex; i++){
			if(colMeaning == colMeaningArr[i])
				++count;			
		}
		return count;
	}
	
	/**
	 * A hidden column carries only the report, metric and sequence ids, size 0 and the user; every
	 * other argument, including the aggregate flags, is null rather than "N".
	 */
	private void mapHiddenRecord(int recordIndex, int metricColumnSeq, ReportswizardBean data, int userId) {
		
		HashMap recordMap = new HashMap();
		recordMap.put(SI_PARAMS[0], String.valueOf(data.getReportId()));
		recordMap.put(SI_PARAMS[1], String.valueOf(data.getMetricId()));
		recordMap.put(SI_PARAMS[2], String.valueOf(metricColumnSeq));
		recordMap.put(SI_PARAMS[3], null);
		recordMap.put(SI_PARAMS[4], String.valueOf(0));
		recordMap.put(SI_PARAMS[5], null);
		recordMap.put(SI_PARAMS[6], null);
		recordMap.put(SI_PARAMS[7], null);
		recordMap.put(SI_PARAMS[8], null);
		recordMap.put(SI_PARAMS[9], null);
		recordMap.put(SI_PARAMS[10], null);
		recordMap.put(SI_PARAMS[11], null);
		recordMap.put(SI_PARAMS[12], null);
		
		recordMap.put(SI_PARAMS[13], null);
		recordMap.put(SI_PARAMS[14], null);
		recordMap.put(SI_PARAMS[15], null);
		recordMap.put(SI_PARAMS[16], null);
		recordMap.put(SI_PARAMS[17], null);
		
		recordMap.put(SI_PARAMS[18], null);
		recordMap.put(SI_PARAMS[19], null);
		recordMap.put(SI_PARAMS[20], null);
		recordMap.put(SI_PARAMS[21], null);
		
		recordMap.put(SI_PARAMS[22], String.valueOf(userId));
		
		recordMap.put(SI_PARAMS[23], null);
		recordMap.put(SI_PARAMS[24], null);
		recordMap.put(SI_PARAMS[25], null);
		recordMap.put(SI_PARAMS[26], null);
		
		recMapHmArr[recordIndex] = recordMap;	
	}
	/**
	 * Actual write to database module. Each record is written one by one so
	 * that one failure is caught and reported properly.
	 *  
	 */
	public boolean writeAllRecords(Connection con) {

		HashMap recordMap = null;
		CallableStatement cstmt = null;
		String sql = null;
		boolean isSuccessful = false;

		// Requires mapAllRecords to have run first. With zero mapped records the loop does nothing
		// and the method returns false.
		sql = SQLHelper.prepareSQLQuery(1, SI_PARAMS, PROC_NAME);

		try {

			for (int i = 0; i < recMapHmArr.length; i++) {

				recordMap = recMapHmArr[i];
				cstmt = SQLHelper.prepareCallableStatement(con, SI_PARAMS, SI_PARAM_TYPES, sql, recordMap, false);

				if (cstmt != null) {

					cstmt.execute();
					int colPos = SQLHelper.findPos(SI_PARAMS, "x_error_code");
					int msgPos = SQLHelper.findPos(SI_PARAMS, "x_error_message");

					this.errorCode = cstmt.getInt(colPos);
					this.errorMessage = cstmt.getString(msgPos);
					// The first nonzero error code ends the loop, and records after it are not
					// written.
					isSuccessful = errorCode == 0;
					if(!isSuccessful) {
						Logger.error(CLASS_ID, "Error saving report data. "+errorMessage, null);
						return isSuccessful;
					}
					Logger.debug(CLASS_ID, "Saved report column data.", null);
					SQLHelper.closeStatement(cstmt);
				}
			}

		}
		catch (SQLException e) {
			// A thrown SQLException is recorded as error code 9 with the exception's message.
			errorCode = 9;
			errorMessage = e.getMessage();
			isSuccessful = false;
			Logger.error(CLASS_ID, "Error while stroing report data ", e);
		}
		finally {
			SQLHelper.closeStatement(cstmt);
		}

		return isSuccessful;
	}

	/* Constants related to the database. */
	private static final String	PROC_NAME	= "si_report_sv.process_report_columns";

	/* Convention: SI_PARAMS strings are lower-case w/ _ */
	private static String SI_PARAMS[] = { "x_report_id",
			"x_metric_id", 
			"x_column_sequence",
			"x_sort_order", 
			"x_column_size",
			"x_format_mask",
			"x_url_label",
			"x_column_align",
			"x_column_label",
			"x_data_sort_order",
			"x_descending",
			"x_group_by",
			"x_group_type",
			"x_aggr_sum_flag",
			"x_aggr_count_flag",
			"x_aggr_avg_flag",
			"x_aggr_max_flag", 
			"x_aggr_min_flag", 
			"x_page_total_flag",
			"x_report_total_flag", 
			"x_row_field_sequence", 
			"x_column_field_sequence", 
			"x_last_updated_by",
			"x_comments", 
			"x_xml", 
			"x_error_code", 
			"x_error_message" };

	/**
	 * Rows line up with the SI_PARAMS names by position; 2 marks the two values read back after
	 * execute.
	 */
	private static int SI_PARAM_TYPES[][] = { /* for call */
	{ Types.INTEGER, 0 }, // 1
			{ Types.INTEGER, 0 }, // 2
			{ Types.INTEGER, 0 }, // 3
			{ Types.INTEGER, 0 }, // 4
			{ Types.INTEGER, 0 }, // 5
			{ Types.VARCHAR, 0 }, // 6
			{ Types.VARCHAR, 0 }, // 7
			{ Types.INTEGER, 0 }, // 8
			{ Types.VARCHAR, 0 }, // 9
			{ Types.INTEGER, 0 }, // 10
			{ Types.INTEGER, 0 }, // 11
			{ Types.INTEGER, 0 }, // 12
			{ Types.INTEGER, 0 }, // 13
			{ Types.VARCHAR, 0 }, // 14
			{ Types.VARCHAR, 0 }, // 15
			{ Types.VARCHAR, 0 }, // 16
			{ Types.VARCHAR, 0 }, // 17
			{ Types.VARCHAR, 0 }, // 18
			{ Types.VARCHAR, 0 }, // 19
			{ Types.VARCHAR, 0 }, // 20
			{ Types.INTEGER, 0 }, // 21
			{ Types.INTEGER, 0 }, // 22
			{ Types.INTEGER, 0 }, // 23
			{ Types.VARCHAR, 0 }, // 24
			{ Types.VARCHAR, 0 }, // 25
			{ Types.INTEGER, 2 }, // 26
			{ Types.VARCHAR, 2 } // 27
	};

}
