package com.fendatix.workflow.ui;

import java.sql.Connection;
import java.sql.Types;
import java.util.HashMap;

/**
 * This class is used to add or edit an EMS layout.
 */
public class CreateEditLayoutWF extends WorkFlowDBIO
{
    protected static final String CLASS_ID = "CreateEditLayoutWF";

    public CreateEditLayoutWF()
    {
        super();
    }

    /**
     * Perform a create/update/delete operation on the database.
     * @param inputMap A hashmap containing information on the values to be operated on.
     * @param connection Database connection.
     * @return true if the operation was successful, false otherwise.
     */
    public boolean doDBOperationWrite(HashMap inputMap, Connection connection)
    {
        inputMap.put("LAST_UPDATED_BY", "" + getUserId());

        inputMap.put("x_error_code", null);
        inputMap.put("x_error_message", null);

        // ENTERPRISE_ID comes from the session and replaces any caller value.
        inputMap.put("ENTERPRISE_ID", "" + getEnterpriseId());

        // An id of 0 or more means an existing layout is being edited. -1, a missing key or a
        // non-numeric value all mean a new one. For example, "12" edits, while "-1" or "abc"
        // creates.
        boolean isExistingEditLayout = false;
        try {
            if (Integer.parseInt(inputMap.get("PROCESS_FLOW_ID").toString()) > -1)
                isExistingEditLayout = true;
        } catch (Exception parseEx) {
            // missing or non-numeric id: treated as a new layout
        }

        // For a new layout the id is sent as null and the creator is recorded. This is the only
        // place CREATED_BY is set.
        if (!isExistingEditLayout) {
            inputMap.put("PROCESS_FLOW_ID", null);
            inputMap.put("CREATED_BY", "" + getUserId());
        }

        return super.doDBOperationWrite(inputMap, connection);
    }

    /**
     * Perform a read operation on the database.
     * @param sql_proc Name of procedure to run.
     * @param data_map A hashmap containing SQL information used to generate the statement.
     * @param connection Database connection.
     * @return true if the operation was successful, false otherwise.
     **/
    public static boolean doDBRead(String sql_proc, HashMap data_map, Connection connection)
    {
        // Static entry point: a fresh instance runs the read, so callers need no instance of their
        // own.
        CreateEditLayoutWF ceLayout = new CreateEditLayoutWF();
        return ceLayout.doDBOperationRead(sql_proc, data_map, connection);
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

    private static String STORED_PROC_NAME = "si_ems_sv.process_process_flow";
    /**
     * There is no x_mode row in this list. The only new-versus-existing signal this class sends is
     * a null PROCESS_FLOW_ID.
     */
    private String param_info_all[][] = {
        {
            "PROCESS_FLOW_ID", "" + Types.INTEGER, "2", "B"
        }, {
            "NAME", "" + Types.VARCHAR, "0", "B"
        }, {
            "ENTERPRISE_ID", "" + Types.INTEGER, "0", "B"
        }, {
            "REVISION", "" + Types.INTEGER, "0", "B"
        }, {
            "DESCRIPTION", "" + Types.VARCHAR, "0", "B"
        }, {
            "CREATED_BY", "" + Types.INTEGER, "0", "B"
        }, {
            "LAST_UPDATED_BY", "" + Types.INTEGER, "0", "W"
        }, {
            "COMMENTS", "" + Types.VARCHAR, "0", "B"
        }, {
            "XML", "" + Types.VARCHAR, "0", "B"
        }, {
            "x_error_code", "" + Types.INTEGER, "2", "W"
        }, {
            "x_error_message", "" + Types.VARCHAR, "2", "W"
        }, {
            "CREATION_DATE", "" + Types.DATE, "0", "R"
        }, {
            "LAST_UPDATE_DATE", "" + Types.DATE, "0", "R"
        }
    };
}
