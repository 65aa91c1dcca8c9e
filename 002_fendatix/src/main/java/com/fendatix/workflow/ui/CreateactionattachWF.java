package com.fendatix.workflow.ui;

import com.fendatix.log.Logger;

import java.sql.Connection;
import java.sql.Types;
import java.util.HashMap;

/**
 * This class is used to add or edit an action attachment
 */
public class CreateactionattachWF extends WorkFlowDBIO
{
    protected static final String CLASS_ID = "CreateactionattachWF";

    /**
     * Perform a create/update/delete operation on the db.
     * @param inputMap HashMap containing details required to edit Create an Action Attachment
     * @param connection Database connection.
     * @return true if the operation is successful else false
     */
    public boolean doDBOperationWrite(HashMap inputMap, Connection connection)
    {

        final int errorCode = 0;

        // Logs the whole input map at debug level, including every caller value.
        Logger.debug(CLASS_ID, "\n...Input hashmap..." + inputMap, null);

        // Insert/update the actions details
        Logger.debug(CLASS_ID, "\nReady to create/edit the actions details...", null);
        // x_mode must be present, or this line throws NullPointerException. Only INSERT, in any
        // case, records the creator.
        if (((String) inputMap.get("x_mode")).equalsIgnoreCase("INSERT"))
            inputMap.put("CREATED_BY", "" + getUserId()); //Set created by detail

        // LAST_UPDATED_BY is stamped for every mode.
        inputMap.put("LAST_UPDATED_BY", "" + getUserId());

        //Reset the error codes and messages
        inputMap.put("x_error_code", null);
        inputMap.put("x_error_message", null);

        //Perform the operation on the db
        return super.doDBOperationWrite(inputMap, connection);
    }

    /**
     * Get procedure name.
     * @return name of the stored procedure to be executed.
     */
    public String getProcName()
    {
        return STORED_PROC_NAME;
    }

    public String[][] getParamInfoAll()
    {
        return param_info_all;
    }

    private static String STORED_PROC_NAME = "Si_alert_sv.process_action_attachment";

    /**
     * Row names match the map keys. The caller supplies ACTION_ID, ASSOCIATED_REPORT_ID and
     * DISPLAY_ORDER, and this method sets only the audit and error fields.
     */
    private String param_info_all[][] = {
        {
            "x_mode", "" + Types.VARCHAR, "0", "B"
        }, {
            "ACTION_ID", "" + Types.INTEGER, "0", "B"
        }, {
            "ASSOCIATED_REPORT_ID", "" + Types.INTEGER, "0", "B"
        }, {
            "DISPLAY_ORDER", "" + Types.INTEGER, "0", "B"
        }, {
            "CREATED_BY", "" + Types.INTEGER, "0", "B"
        }, {
            "LAST_UPDATED_BY", "" + Types.INTEGER, "0", "B"
        }, {
            "XML", "" + Types.VARCHAR, "0", "B"
        }, {
            "x_error_code", "" + Types.INTEGER, "2", "W"
        }, {
            "x_error_message", "" + Types.VARCHAR, "2", "W"
        }
    };
}
