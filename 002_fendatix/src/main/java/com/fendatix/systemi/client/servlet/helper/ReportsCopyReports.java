package com.fendatix.systemi.client.servlet.helper;

import com.fendatix.log.Logger;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.HashMap;

/**
 * Copies a report through the procedure named in PROC_NAME. mapRecord must run before copyRecord;
 * the results are then read through the getters.
 */
public class ReportsCopyReports
{
	/** Class identifier for logging. */
	private static final String CLASS_ID = "ReportsCopyReports";

	/** PL/SQL procedure name. */
	private static  String PROC_NAME = "Si_report_sv.copy_report";
	/** PL/SQL procedure arguments. */
	private static final String[] SI_PARAMS =
	{
		"REPORT_ID",
        "REPORT_NAME",
        "USER_ID",
        "COPY_REPORT_ID",
		"ERROR_CODE",
		"ERROR_MESSAGE"
	};
	/** PL/SQL procedure parameter types and parameter modes. */
	private static final int[][] SI_PARAM_TYPES =
	{
        {Types.INTEGER,   2 },
        {Types.VARCHAR,   0 },
        {Types.INTEGER,   0 },
        {Types.INTEGER,   1 },
		{Types.INTEGER,   2 }, // { <error code> }
		{Types.VARCHAR,   2 }  // { <error message> }
	};

	/** HashMap for parameter record mapping. */
	private HashMap recMapHm = new HashMap();
	/** PL/SQL procedure error code. */
	private int errorCode = 0;
	/** PL/SQL procedure error message. */
	private String errorMessage = null;
	/** ID of the copied report. */
	private int reportId = 0;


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
	 * Obtains ID of the copied report as returned from PL/SQL procedure.
	 *
	 * @return ID of the copied report
	 */
	public int getReportId()
	{
		return reportId;
	}

	/**
	 * Maps parameter record to be used in calling SI API.
	 *
	 * @param rw reports wizard
	 * @param userId current user ID
	 * @param tabId tab ID
	 */
	public void mapRecord( ReportswizardBean rw, int userId, int tabId )
	{
		// Each name in SI_PARAMS gets an entry, and output-only slots are put as null.
		recMapHm.put( SI_PARAMS[0], String.valueOf( rw.getReportId() ) );
        recMapHm.put( SI_PARAMS[1], rw.getReportName() );
        recMapHm.put( SI_PARAMS[2], String.valueOf( userId ) );
        recMapHm.put( SI_PARAMS[3], null );
        recMapHm.put( SI_PARAMS[4], null );
        recMapHm.put( SI_PARAMS[5], null );
		Logger.debug( CLASS_ID, "Map reportId." + rw.getReportId(), null );
        Logger.debug( CLASS_ID, "Map reportName." + rw.getReportName(), null );
	}


	/**
	 * Calls PL/SQL procedure to copy record to SI database.
	 *
     * @param conn database connection
	 * @return result indication, <code>true</code> if copy action executed successfully
	 */
	public boolean copyRecord( Connection conn )
	{
		boolean result = false;
		CallableStatement cs = null;
		String procQuery = SQLHelper.prepareSQLQuery( 1, SI_PARAMS, PROC_NAME );
		cs = SQLHelper.prepareCallableStatement( conn, SI_PARAMS, SI_PARAM_TYPES, procQuery, recMapHm, false );

        // If no statement could be prepared, this returns false and leaves errorCode, errorMessage
        // and reportId unchanged.
        if ( cs != null )
        {
			try
			{
				cs.execute();
				// Positions are looked up by name, so the reads follow SI_PARAMS even if its order
				// changes.
				int paramPos = SQLHelper.findPos( SI_PARAMS, "COPY_REPORT_ID" );
				int errCode = SQLHelper.findPos( SI_PARAMS, "ERROR_CODE" );
				int errMsg = SQLHelper.findPos( SI_PARAMS, "ERROR_MESSAGE" );
				errorCode = cs.getInt( errCode );
				errorMessage = cs.getString( errMsg );

				// reportId is read before the error check, so it is overwritten even when the copy
				// fails.
				reportId = cs.getInt( paramPos );
				Logger.debug( CLASS_ID, "Copied reportId." + reportId, null );
				result = ( errorCode == 0 );

                if ( !result )
                {
                    Logger.error( CLASS_ID,"Error copying report data. " + errorMessage, null );
                }
                else
                {
                    Logger.debug( CLASS_ID,"Copied report data.", null );
                    Logger.debug(CLASS_ID,"Copied report query." + procQuery, null);
                }
			}
			catch ( SQLException se )
			{
				// Sets a non-zero code so that a JDBC failure is reported like a procedure error.
				errorCode = 9;
				errorMessage = se.getMessage();
				Logger.error( CLASS_ID, "Error while copying report data ", se );
				result = false;
			}
			finally
			{
				SQLHelper.closeStatement( cs );
			}
		}
		return result;
	}

}
