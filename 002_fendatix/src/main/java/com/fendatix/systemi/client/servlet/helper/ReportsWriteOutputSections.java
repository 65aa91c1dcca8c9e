package com.fendatix.systemi.client.servlet.helper;

import com.fendatix.log.Logger;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.HashMap;
import java.util.List;

//
//
// Report Output Sections data writes to backend
//
//
public class ReportsWriteOutputSections {

	/* Constants. */
	private static final String CLASS_ID = "ReportsWriteOutputSections";

	/* Mapped records, one per procedure call. */
	private HashMap[] recMapHmArr = null;

	/* Input/out data, private part. */
	private int errorCode = 0;
	private String errorMessage = null;

	/**
	 * Holds the message from the last procedure call or exception, or null before any write.
	 */
	public String getErrorMessage() {
		return errorMessage;
	}
	
	/**
	 * Function to prepare arrays of params to be passed to SQLHelper for data
	 * store logic call to database.
	 * 
	 */
	public void mapAllRecords(ReportswizardBean data, int userId) {
		// One record per output section, at the same index as in the list. If the list is null,
		// recMapHmArr keeps whatever it held before. Without an earlier call it stays null, and
		// writeAllRecords returns true.
		List outputSectionsList = data.getOutputSectionsList();
		
		if (outputSectionsList != null) {
			int outputSectionsCount = outputSectionsList.size();
			int reportId = data.getReportId();

			recMapHmArr = new HashMap[outputSectionsCount];

			ReportOutputSection reportOutputSection;
			HashMap recMap;
			
			for (int i = 0; i < outputSectionsCount; ++i) {
				reportOutputSection = (ReportOutputSection) outputSectionsList.get(i);
				recMap = mapRecord(reportOutputSection, reportId, userId);
				recMapHmArr[i] = recMap;
			}
		}
		
		return;
	}

	/**
	 * Maps one output section of the given report to the procedure parameters.
	 */
	private static HashMap mapRecord(ReportOutputSection data, int reportId, int userId) {
		// The put order follows SI_PARAMS. When a parameter is added, keep both arrays and these
		// indexes in step.
		HashMap recordMap = new HashMap();
		recordMap.put(SI_PARAMS[0], String.valueOf(data.getSequenceId()));
		recordMap.put(SI_PARAMS[1], String.valueOf(reportId));
		recordMap.put(SI_PARAMS[2], String.valueOf(data.getReportOutputType()));
		// The five show flags are passed through exactly as the bean returns them.
		recordMap.put(SI_PARAMS[3], data.getShowHistorySection());
		recordMap.put(SI_PARAMS[4], data.getShowFiltersSection());
		recordMap.put(SI_PARAMS[5], data.getShowSearchSection());
		recordMap.put(SI_PARAMS[6], data.getShowRelatedReportsSection());
		recordMap.put(SI_PARAMS[7], data.getShowRelatedFormsSection());	
		// userId fills both x_created_by and x_last_updated_by.
		recordMap.put(SI_PARAMS[8], String.valueOf(userId));
		recordMap.put(SI_PARAMS[9], String.valueOf(userId));		
		// x_comments, x_xml and the two error slots start as null.
		recordMap.put(SI_PARAMS[10], null);
		recordMap.put(SI_PARAMS[11], null);
		recordMap.put(SI_PARAMS[12], null);
		recordMap.put(SI_PARAMS[13], null);
		return recordMap;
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

		if ((recMapHmArr == null) || (recMapHmArr.length == 0))
			return true; // Nothing to do.

		sql = SQLHelper.prepareSQLQuery(1, SI_PARAMS, PROC_NAME);

		try {

			// Records run in order. The first one whose x_error_code is not 0 stops the loop and
			// returns false, leaving its message in errorMessage. Records before it have already
			// been executed on con, and nothing here commits or rolls back.
			for (int i = 0; i < recMapHmArr.length; i++) {
				recordMap = recMapHmArr[i];
				cstmt = SQLHelper.prepareCallableStatement(con, SI_PARAMS, SI_PARAM_TYPES, sql, recordMap, false);
				if (cstmt != null) {
					cstmt.execute();
					// Positions are looked up by name in SI_PARAMS, so these two names must stay
					// as they are.
					int colPos = SQLHelper.findPos(SI_PARAMS, "x_error_code");
					int msgPos = SQLHelper.findPos(SI_PARAMS, "x_error_message");

					this.errorCode = cstmt.getInt(colPos);
					this.errorMessage = cstmt.getString(msgPos);
					isSuccessful = errorCode == 0;
					if (!isSuccessful) {
						Logger.error(CLASS_ID, "Error saving report output sections. " + errorMessage, null);
						return isSuccessful;
					}
					Logger.debug(CLASS_ID, "Saved report output sections.", null);
					SQLHelper.closeStatement(cstmt);
				}
			}

		} catch (SQLException e) {
			// A driver exception is stored as error code 9 with the exception's message, and false
			// is returned.
			errorCode = 9;
			errorMessage = e.getMessage();
			isSuccessful = false;
			Logger.error(CLASS_ID, "Error while storing report data ", e);
		} finally {
			SQLHelper.closeStatement(cstmt);
		}
		return isSuccessful;
	}

	/* Constants related to the database. */
	private static final String PROC_NAME = "SI_REPORT_SV.process_report_output_sections";

	/* Convention: SI_PARAMS strings are lower-case w/ _ */
	private static final String SI_PARAMS[] = { "x_sequence_id", "x_report_id", "x_report_output_type",
			"x_show_history_section", "x_show_filters_section", "x_show_search_section", "x_show_rel_rep_section",
			"x_show_rel_forms_section", "x_created_by", "x_last_updated_by", "x_comments", "x_xml", "x_error_code",
			"x_error_message" };

	/**
	 * Row k types SI_PARAMS[k]. The rows flagged 2 are the error slots read back after execute.
	 */
	private static final int SI_PARAM_TYPES[][] = { /* for call */
	{ Types.INTEGER, 0 }, // x_sequence_id
			{ Types.INTEGER, 0 }, // x_report_id
			{ Types.INTEGER, 0 }, // x_report_output_type
			{ Types.VARCHAR, 0 }, // x_show_history_section
			{ Types.VARCHAR, 0 }, // x_show_filters_section
			{ Types.VARCHAR, 0 }, // x_show_search_section
			{ Types.VARCHAR, 0 }, // x_show_rel_rep_section
			{ Types.VARCHAR, 0 }, // x_show_rel_forms_section
			{ Types.INTEGER, 0 }, // x_created_by
			{ Types.INTEGER, 0 }, // x_last_updated_by
			{ Types.VARCHAR, 0 }, // x_comments
			{ Types.VARCHAR, 0 }, // x_xml
			{ Types.INTEGER, 2 }, // x_error_code
			{ Types.VARCHAR, 2 } // x_error_message
	};
}
