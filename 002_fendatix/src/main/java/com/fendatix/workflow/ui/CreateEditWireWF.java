/*
 * Saves a process-flow wire through the stored procedure si_ems_sv.process_pf_wire_details.
 * doDBOperationWrite picks INSERT or UPDATE from the IS_NEW flag and fills in the user audit keys.
 * It copies WIRE_NAME into OBJECT_LABEL. On insert it first deletes the si_pf_object_details rows
 * for OBJECT_ID on the same connection, then calls the superclass write. That order matters: the
 * delete has to finish before the procedure runs. A failed delete is only logged, and the write
 * still goes ahead.
 */
package com.fendatix.workflow.ui;

import com.fendatix.log.Logger;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Types;
import java.util.HashMap;

/**
 * This class is used to add or edit an EMS layout object wire.
 */
public class CreateEditWireWF extends WorkFlowDBIO
{
    protected static final String CLASS_ID = "CreateEditWireWF";

    public CreateEditWireWF()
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
        // Any x_mode the caller sent is overwritten. UPDATE is the default unless IS_NEW says
        // otherwise.
        inputMap.put("x_mode", "UPDATE");
        inputMap.put("LAST_UPDATED_BY", "" + getUserId());

        inputMap.put("x_error_code", null);
        inputMap.put("x_error_message", null);

        // IS_NEW must be present as a String, or the cast or call throws. "TRUE" or "True" also
        // select insert.
        if (((String) inputMap.get("IS_NEW")).equalsIgnoreCase("true")) {
            inputMap.put("x_mode", "INSERT");
            inputMap.put("CREATED_BY", "" + getUserId());
        }

        // OBJECT_LABEL is not among the rows in param_info_all, so this copy only stays in the
        // map.
        inputMap.put("OBJECT_LABEL",inputMap.get("WIRE_NAME")); 
        
        Logger.debug(CLASS_ID, "\n call call call call.....x_mode: "+inputMap.get("x_mode")+"\n",null);     
      
		// This is true exactly when the IS_NEW branch above set INSERT, since no other code path
		// sets that value.
		if(inputMap.get("x_mode") != null && inputMap.get("x_mode").toString().equals("INSERT")){			  						
	        // Clears any details already stored for the object, so the insert does not add to old
	        // rows.
	        String sql="delete from si_pf_object_details where object_id=?";	
	        Logger.debug(CLASS_ID, "\n deleting...... query: "+sql+" object_id: "+inputMap.get("OBJECT_ID"),null);	
			
			PreparedStatement deleteStmt = null;
			try {
				deleteStmt = connection.prepareStatement(sql);
				// OBJECT_ID must be a String in the map. Any other type throws ClassCastException
				// inside the try, and that is caught below.
				deleteStmt.setString(1, (String)inputMap.get("OBJECT_ID"));
				deleteStmt.executeUpdate();
			} catch (Exception exception) {
				// Any failure of the delete is swallowed after logging. The insert below still
				// runs.
				Logger.error(CLASS_ID, (new StringBuffer()).append("exception: ").append(exception).toString(), exception);
			} finally {
				SQLHelper.closeStatement(deleteStmt);
			}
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

    private static String STORED_PROC_NAME = "si_ems_sv.process_pf_wire_details";
    /**
     * The rows hold a name, a java.sql.Types code as a string, and two flag columns. They cover
     * the wire's assignment, override, action, alert and due-date settings.
     */
    private String param_info_all[][] = {
        {
            "x_mode", "" + Types.VARCHAR, "0", "W"
        }, {
            "PROCESS_FLOW_ID", "" + Types.INTEGER, "0", "B"
        }, {
            "OBJECT_ID", "" + Types.INTEGER, "0", "B"
        }, {
            "ASSIGN_TO", "" + Types.VARCHAR, "0", "B"
        }, {
            "ASSIGN_METRIC_ID", "" + Types.INTEGER, "0", "B"
        }, {
            "ASSIGN_COLUMN_SEQUENCE", "" + Types.INTEGER, "0", "B"
        }, {
            "OVERRIDE", "" + Types.INTEGER, "0", "B"
        }, {
            "OVERRIDE_VALUE", "" + Types.VARCHAR, "0", "B"
        }, {
            "OVERRIDE_METRIC_ID", "" + Types.INTEGER, "0", "B"
        }, {
            "OVERRIDE_COLUMN_SEQUENCE", "" + Types.INTEGER, "0", "B"
        }, {
            "EMAIL_ACTION_ID", "" + Types.INTEGER, "0", "B"
        }, {
            "ACTION_ID", "" + Types.INTEGER, "0", "B"
        }, {
            "OVERRIDE_ACTION_ID", "" + Types.INTEGER, "0", "B"
        }, {
            "ALERT_ID", "" + Types.INTEGER, "0", "B"
        }, {
            "TEMPLATE_EMAIL", "" + Types.INTEGER, "0", "B"
        }, {
            "ASSIGNED_ACTIVITY_ID", "" + Types.INTEGER, "0", "B"
        }, {
            "ORG_METRIC_ID", "" + Types.INTEGER, "0", "B"
        }, {
            "ORG_COLUMN_SEQUENCE", "" + Types.INTEGER, "0", "B"
        }, {
            "CREATED_BY", "" + Types.INTEGER, "0", "B"
        }, {
            "LAST_UPDATED_BY", "" + Types.INTEGER, "0", "B"
        }, {
            "COMMENTS", "" + Types.VARCHAR, "0", "B"
        }, {
            "XML", "" + Types.VARCHAR, "0", "B"
        }, {
            "WIRE_NAME", "" + Types.VARCHAR, "0", "B"
        }, {
            "DESCRIPTION", "" + Types.VARCHAR, "0", "B"
        }, {
            "DUE_DAYS", "" + Types.INTEGER, "0", "B"
        }, {
            "DUE_DAYS_METRIC_ID", "" + Types.INTEGER, "0", "B"
        }, {
            "DUE_DAYS_COL_SEQ", "" + Types.INTEGER, "0", "B"
        }, {
            "DUE_DAYS_UNITS", "" + Types.INTEGER, "0", "B"
        }, {
            "DUE_DAYS_TYPE", "" + Types.INTEGER, "0", "B"
        }, {
            "DUE_DATE_METRIC_ID", "" + Types.INTEGER, "0", "B"
        }, {
            "DUE_DATE_COL_SEQ", "" + Types.INTEGER, "0", "B"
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
