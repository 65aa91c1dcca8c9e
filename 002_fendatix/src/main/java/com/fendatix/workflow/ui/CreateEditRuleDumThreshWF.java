package com.fendatix.workflow.ui;

import java.sql.Connection;
import java.sql.Types;
import java.util.HashMap;

/**
 * This class is used to create a dummy threshold for a rule.
 */
public class CreateEditRuleDumThreshWF extends WorkFlowDBIO
{
    protected static final String CLASS_ID = "CreateEditRuleDumThreshWF";

    public CreateEditRuleDumThreshWF() { super(); }

    /**
     * Perform a write operation on the database.
     * @param inputMap A hashmap containing information on the values to be operated on.
     * @param connection Database connection.
     * @return true if the operation was successful, false otherwise.
     */
    public boolean doDBOperationWrite(HashMap inputMap, Connection connection)
    {
        // User and enterprise come from the session and override the caller. With no x_mode, every
        // call goes to create_dummy_threshold.
        inputMap.put("USER_ID", ""+getUserId());
        // "" + turns a null enterprise name into the string "null".
        inputMap.put("ENTERPRISE_NAME", ""+getEnterpriseName());

        inputMap.put("x_error_code", null);
        inputMap.put("x_error_message", null);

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

    private static String STORED_PROC_NAME = "si_ems_sv.create_dummy_threshold";

    /**
     * The caller supplies the escalation fields and ALERTING_CONDITION. This method sets only
     * ENTERPRISE_NAME, USER_ID and the error fields.
     */
    private String param_info_all[][] = {
        {"ESCALATION_INTERVAL", "" + Types.INTEGER, "0", "W"},
        {"ALERTING_CONDITION", "" + Types.VARCHAR, "2", "W"},
        {"ESCALATION_INFOLET", "" + Types.INTEGER, "0", "W"},
        {"ESCALATION_INFOLET2", "" + Types.INTEGER, "0", "W"},
        {"ENTERPRISE_NAME", "" + Types.VARCHAR, "0", "W"},
        {"USER_ID", "" + Types.INTEGER, "0", "W"},
        {"THRESHOLD_ID", "" + Types.INTEGER, "2", "W"},
        {"x_error_code", "" + Types.INTEGER, "2", "W"},
        {"x_error_message", "" + Types.VARCHAR, "2", "W"}
    };
}
