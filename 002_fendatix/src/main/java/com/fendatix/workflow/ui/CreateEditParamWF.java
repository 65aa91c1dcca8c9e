package com.fendatix.workflow.ui;

import java.sql.Connection;
import java.sql.Types;
import java.util.HashMap;

/**
 * This class is used to add or edit an EMS layout object parameter.
 */
public class CreateEditParamWF extends WorkFlowDBIO 
{
    protected static final String CLASS_ID = "CreateEditParamWF";

    public CreateEditParamWF() { super(); }

    /**
     * Perform a create/update/delete operation on the database.
     * @param inputMap A hashmap containing information on the values to be operated on.
     * @param connection Database connection.
     * @return true if the operation was successful, false otherwise.
     */
    public boolean doDBOperationWrite(HashMap inputMap, Connection connection)
    {
        // LAST_UPDATED_BY is stamped on every call; CREATED_BY only on insert.
        inputMap.put("LAST_UPDATED_BY", ""+getUserId());

        inputMap.put("x_error_code", null);
        inputMap.put("x_error_message", null);

        // x_mode must be present, or the cast and compare throw NullPointerException. The match
        // ignores case, so "insert" also counts.
        if ( ( (String)inputMap.get("x_mode") ).equalsIgnoreCase("INSERT")){
            inputMap.put("CREATED_BY", ""+getUserId());
        }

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

    /**
     * CreateEditWireParamWF uses the same procedure name, but its row list adds
     * ASSIGN_TO_PARAM_SEQ.
     */
    private static String STORED_PROC_NAME = "si_ems_sv.process_pf_object_parameters";

    /**
     * Row names match the map keys. This class never puts CREATION_DATE or LAST_UPDATE_DATE.
     */
    private String param_info_all[][] = {
        {"x_mode", "" + Types.VARCHAR, "0", "W"},
        {"PROCESS_FLOW_ID", "" + Types.INTEGER, "0", "B"},
        {"OBJECT_ID", "" + Types.INTEGER, "0", "B"},
        {"PARAMETER_VALUE", "" + Types.VARCHAR, "0", "B"},
        {"PARAM_METRIC_ID", "" + Types.INTEGER, "0", "B"},
        {"PARAM_COLUMN_SEQUENCE", "" + Types.INTEGER, "0", "B"},
        {"CREATED_BY", "" + Types.INTEGER, "0", "B"},
        {"LAST_UPDATED_BY", "" + Types.INTEGER, "0", "B"},
        {"COMMENTS", "" + Types.VARCHAR, "0", "B"},
        {"XML", "" + Types.VARCHAR, "0", "B"},

        {"x_error_code", "" + Types.INTEGER, "2", "W"},
        {"x_error_message", "" + Types.VARCHAR, "2", "W"},
        {"CREATION_DATE", "" + Types.DATE, "0", "R"},
        {"LAST_UPDATE_DATE", "" + Types.DATE, "0", "R"}
    };
}
