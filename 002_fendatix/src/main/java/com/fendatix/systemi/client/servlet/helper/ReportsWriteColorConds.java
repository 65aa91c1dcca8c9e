package com.fendatix.systemi.client.servlet.helper;

import com.fendatix.log.Logger;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.HashMap;
import java.util.List;

/**
 * Saves a report's color conditions with one procedure call per condition. mapAllRecords must run
 * before writeAllRecords.
 */
public class ReportsWriteColorConds
{
	/** Class identifier for logging. */
	private static final String CLASS_ID = "ReportsWriteColorConds";

	/** PL/SQL procedure name. */
	private static final String PROC_NAME = "SI_REPORT_SV.process_report_color_condition";
	/** PL/SQL procedure arguments. */
	private static final String[] SI_PARAMS =
	{
		"x_mode",
		"x_report_id",
        "x_condition_id",
        "x_condition_name",
        "x_column_seq",
        "x_condition",
        "x_text_color",
        "x_fill_color",
        "x_entire_row",
        "x_created_by",
        "x_last_updated_by",
		"x_comments",
		"x_xml",
		"x_error_code",
		"x_error_message"
	};
	/** PL/SQL procedure parameter types and parameter modes. */
	private static final int[][] SI_PARAM_TYPES =
	{
		{Types.VARCHAR,   0 },
		{Types.INTEGER,   0 },
		{Types.INTEGER,   0 },
		{Types.VARCHAR,   0 },
        {Types.INTEGER,   0 },
        {Types.VARCHAR,   0 },
        {Types.INTEGER,   0 },
        {Types.INTEGER,   0 },
        {Types.VARCHAR,   0 },
        {Types.INTEGER,   0 },
        {Types.INTEGER,   0 },
		{Types.VARCHAR,   0 },
		{Types.VARCHAR,   0 },
		{Types.INTEGER,   2 }, // { <error code> }
		{Types.VARCHAR,   2 }  // { <error message> }
	};

	/** Array of HashMap objects for parameter record mapping. */
	private HashMap[] recMapHmArr = null;
	/** PL/SQL procedure error code. */
	private int errorCode = 0;
	/** PL/SQL procedure error message. */
	private String errorMessage = null;


	/**
	 * Obtains error message as returned from PL/SQL procedure.
	 *
	 * @return error message
	 */
	public String getErrorMessage()
	{
		return errorMessage;
	}

	/**
	 * Maps parameter records to be used in calling SI API.
     *
	 * @param rw reports wizard
	 * @param userId user ID
	 */
	public void mapAllRecords( ReportswizardBean rw, int userId )
	{
		List colorconds = rw.getColumnCondsList();
        int reportId = rw.getReportId();
        HashMap colCondHm = null;

		// A null list leaves recMapHmArr as it was, so an earlier mapping would be written again.
		if( colorconds != null)
        {
			recMapHmArr = new HashMap[colorconds.size()];

			for( int i = 0; i < colorconds.size(); i++ )
			{
				ColumnColorCondition ccc = ( ColumnColorCondition ) colorconds.get( i );
                int condId = ccc.getConditionId();
                // The deleted flag takes priority. Otherwise a non-positive id means the condition
                // is new, so a deleted condition with id 0 still goes out as "DELETE".
                String mode = ccc.isDeleted() ? "DELETE" : (condId<=0?"INSERT":"UPDATE");
				colCondHm = mapRecord( ccc, mode, reportId, userId);
				recMapHmArr[i] = colCondHm;
			}
		}
	}

	/**
	 * Maps parameter record to be used in calling SI API.
	 *
     * @param ccc column color condition
	 * @param mode mode for PL/SQL
     * @param reportId report id
     * @param userId user id
	 * @return map of parameters for PL/SQL call
	 */
	private static HashMap mapRecord( ColumnColorCondition ccc, String mode, int reportId, int userId )
	{
        Logger.debug( CLASS_ID, "column color condition " + ccc.toString(), null );
        int condId = ccc.getConditionId();
        // Non-positive ids are sent as "0", for example -3 becomes "0".
        condId = condId<=0?0:condId;
		HashMap recMapHm = new HashMap();
		recMapHm.put( SI_PARAMS[0], mode );
        recMapHm.put( SI_PARAMS[1], String.valueOf( reportId ) );
        recMapHm.put( SI_PARAMS[2], String.valueOf( condId ) );
        recMapHm.put( SI_PARAMS[3], ccc.getConditionName() );
        recMapHm.put( SI_PARAMS[4], String.valueOf( ccc.getColumnSeq() ) );
        recMapHm.put( SI_PARAMS[5], ccc.getCondition() );
        recMapHm.put( SI_PARAMS[6], String.valueOf( ccc.getTextColor() ) );
        recMapHm.put( SI_PARAMS[7], String.valueOf( ccc.getFillColor() ) );
        recMapHm.put( SI_PARAMS[8], ccc.isEntireRow() ? "Y" : "N" );
        recMapHm.put( SI_PARAMS[9], String.valueOf(userId) );
        recMapHm.put( SI_PARAMS[10], String.valueOf(userId) );
        // Comments and xml are always sent as null, as are the two output slots.
        recMapHm.put( SI_PARAMS[11], null );
        recMapHm.put( SI_PARAMS[12], null );
        recMapHm.put( SI_PARAMS[13], null );
        recMapHm.put( SI_PARAMS[14], null );
		return recMapHm;
	}


	/**
	 * Calls PL/SQL procedure to write all records to SI database.
	 *
     * @param conn database connection
	 * @return result indication, <code>true</code> if write action executed successfully
	 */
	public boolean writeAllRecords(Connection conn)
	{
		boolean result = false;
		CallableStatement cs = null;

		// With nothing mapped, this reports success without using the connection and leaves
		// errorCode unchanged.
		if( recMapHmArr == null || recMapHmArr.length == 0)
        {
            Logger.debug(CLASS_ID, "No conditions to update.", null);
            return true;
        }
        Logger.debug(CLASS_ID, "No. of conditions to be updated." + recMapHmArr.length, null);

		String procQuery = SQLHelper.prepareSQLQuery( 1, SI_PARAMS, PROC_NAME );

		try
		{
			// Calls run in list order and stop at the first non-zero error code. Earlier calls are
			// not undone here: if the 2nd of 3 fails, the 1st is already written and the 3rd is
			// never sent.
			for ( int i = 0; i < recMapHmArr.length; i++ )
			{
				cs = SQLHelper.prepareCallableStatement( conn , SI_PARAMS, SI_PARAM_TYPES, procQuery, recMapHmArr[i], false );

				// A record whose statement could not be prepared is skipped. result then keeps the
				// previous record's outcome, and it stays false if no statement was ever prepared.
				if ( cs != null )
				{
					cs.execute();
					int errCode = SQLHelper.findPos( SI_PARAMS, "x_error_code" );
					int errMsg = SQLHelper.findPos( SI_PARAMS, "x_error_message" );
					errorCode = cs.getInt( errCode );
					errorMessage = cs.getString( errMsg );
					result = ( errorCode == 0 );

					if ( !result )
					{
						Logger.error(CLASS_ID,"Error saving color conditions. " + errorMessage, null);
                        return result;
					}
					Logger.debug(CLASS_ID,"Saved report color conditions.", null);
                    SQLHelper.closeStatement(cs);
				}
			}
		}

		catch ( SQLException se )
		{
			// Sets a non-zero code so that a JDBC failure is reported like a procedure error.
			errorCode = 9;
			errorMessage = se.getMessage();
			Logger.error( CLASS_ID, "Error while stroing report data ", se );
			result = false;
		}
		finally
		{
			SQLHelper.closeStatement( cs );
		}
		return result;
	}

}
