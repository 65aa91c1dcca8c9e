package com.fendatix.workflow.ui;

import java.sql.Connection;
import java.sql.Types;
import java.util.HashMap;

/**
 * This class is used to add or edit an EMS layout object.
 */
public class CreateEditLayoutObjectWF extends WorkFlowDBIO
{
    protected static final String CLASS_ID = "CreateEditLayoutObjectWF";

    public CreateEditLayoutObjectWF()
    {
        super();
    }

    /**
     * Perform a create/update/delete operation on the database.
     * @param inputmap A hashmap containing information on the values to be operated on.
     * @param connobj Database connection.
     * @return true if the operation was successful, false otherwise.
     */
    public boolean doDBOperationWrite(HashMap inputmap, Connection connobj)
    {
        // Audit fields are stamped on every call, whatever x_mode is.
        inputmap.put("LAST_UPDATED_BY", "" + getUserId());
        inputmap.put("LAST_UPDATE_DATE", WorkFlowDBUtils.getSysdate());
        // REVISION is always reset to "0", overwriting any value the caller put in the map.
        inputmap.put("REVISION", "" + "0");

        inputmap.put("x_error_code", null);
        inputmap.put("x_error_message", null);

        // The creator fields are also set on every call, not only for INSERT. Each gets the
        // current user and a fresh getSysdate() value.
        inputmap.put("CREATED_BY", "" + getUserId());
        inputmap.put("CREATION_DATE", WorkFlowDBUtils.getSysdate());

        return super.doDBOperationWrite(inputmap, connobj);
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

    private static String STORED_PROC_NAME = "si_ems_sv.process_process_flow_layout";
    /**
     * This class never sets x_mode, so the caller must supply it.
     */
    private String param_info_all[][] = {
        {
            "x_mode", "" + Types.VARCHAR, "0", "W"
        }, {
            "PROCESS_FLOW_ID", "" + Types.INTEGER, "0", "B"
        }, {
            "OBJECT_ID", "" + Types.INTEGER, "0", "B"
        }, {
            "OBJECT_TYPE", "" + Types.INTEGER, "0", "B"
        }, {
            "OBJECT_NAME", "" + Types.VARCHAR, "0", "B"
        }, {
            "METRIC_ID", "" + Types.INTEGER, "0", "B"
        }, {
            "ALERT_ID", "" + Types.INTEGER, "0", "B"
        }, {
            "ACTION_ID", "" + Types.INTEGER, "0", "B"
        }, {
            "REVISION", "" + Types.INTEGER, "0", "B"
        }, {
            "X_POSITION", "" + Types.INTEGER, "0", "B"
        }, {
            "Y_POSITION", "" + Types.INTEGER, "0", "B"
        }, {
            "OBJECT_ID_WIRE_IN", "" + Types.INTEGER, "0", "B"
        }, {
            "OBJECT_ID_WIRE_OUT", "" + Types.INTEGER, "0", "B"
        }, {
            "CREATED_BY", "" + Types.INTEGER, "0", "B"
        }, {
            "CREATION_DATE", "" + Types.DATE, "0", "B"
        }, {
            "LAST_UPDATED_BY", "" + Types.INTEGER, "0", "B"
        }, {
            "LAST_UPDATE_DATE", "" + Types.DATE, "0", "B"
        }, {
            "XML", "" + Types.VARCHAR, "0", "B"
        }, {
            "COMMENTS", "" + Types.VARCHAR, "0", "B"
        }, {
            "x_error_code", "" + Types.INTEGER, "2", "W"
        }, {
            "x_error_message", "" + Types.VARCHAR, "2", "W"
        }
    };
}
