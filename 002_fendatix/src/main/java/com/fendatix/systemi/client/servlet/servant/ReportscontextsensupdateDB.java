/*
 * Stamps the acting user's id into the creator or updater field of a report-to-report mapping
 * request, based on its mode. It then hands the request to the inherited write, together with the
 * procedure name and parameter table exposed by getProcName and getParamInfoAll.
 */
package com.fendatix.systemi.client.servlet.servant;

import java.sql.Connection;
import java.util.HashMap;

/**
* 
* ServantName : ReportscontextsensupdateDB
* StoredProcedure : Si_report_sv.process_report_report_mapping
* Purpose : Used to insert /update the input / display column sequence number
*/
public class ReportscontextsensupdateDB extends ReportsupdateDB
{
    private static final String CLASS_ID = "ReportscontextsensupdateDB";
    private static String STORED_PROC_NAME = "Si_report_sv.process_report_report_mapping";

    /**
     * Each row names a request key. Only the error code and message rows have 2 in the third
     * column, and doDBOperationWrite clears exactly those two keys before each write.
     */
    private String param_info_all[][] = {
                { "x_mode", "12", "0", "W" },
                { "REPORT_ID", "4", "0", "W" },
                { "CHILD_REPORT_ID", "4", "0", "W" },
				{ "PARAM_SEQ_NUM", "4", "0", "W" },
                { "INPUT_COLUMN_SEQ_NUM", "4", "0", "W" },
                { "DISPLAY_COLUMN_SEQ_NUM", "4", "0", "W" },
                { "INPUT_VALUE", "12", "0", "W" },
				{ "CREATED_BY", "4", "0", "W" },
                { "LAST_UPDATED_BY", "4", "0", "W" },
                { "XML", "12", "0", "W" },
                { "COMMENTS", "12", "0", "W" },
                { "x_error_code", "4", "2", "W" }, 
                {
                    "x_error_message", "12", "2", "W"} };
	
    public ReportscontextsensupdateDB()
    {
    } //Constructor

    public boolean doDBOperationWrite(HashMap request, Connection con)
    {
        // Clears outputs left from an earlier write in the same request map, so a stale error
        // cannot be read after this call.
        request.put("x_error_code", null);
        request.put("x_error_message", null);

        // The mode check ignores case, so "insert" also matches. A missing x_mode throws
        // NullPointerException. A mode other than INSERT or UPDATE passes through with no fields
        // changed.
        if(((String)request.get("x_mode")).equalsIgnoreCase("INSERT")) // Insert
        {
            // USER_ID must be stored as a String, or the cast throws ClassCastException.
            request.put("CREATED_BY", (String)request.get("USER_ID"));

            // XML and COMMENTS are blanked only for inserts; an update passes whatever values the
            // request already holds.
            request.put("XML", null);
            request.put("COMMENTS", null);
        }
        if(((String)request.get("x_mode")).equalsIgnoreCase("UPDATE")) // Update
        {
            request.put("LAST_UPDATED_BY", (String)request.get("USER_ID"));
        }
        return super.doDBOperationWrite(request, con);
    }//doDBOperationWrite
    public String getProcName()
    {
        return STORED_PROC_NAME;
    }

    public String[][] getParamInfoAll()
    {
        return param_info_all;
    }

   
}
