/*
 * Reads every process flow row of the current enterprise, ordered by name, into the caller's
 * hashmap under the LAYOUT_LIST key. The static doDBReadS makes a fresh instance and delegates to
 * doDBRead, which hands the query to a CreateEditLayoutWF and also keeps that helper's parameter
 * info in the inherited param_info_all field.
 */
package com.fendatix.workflow.ui;

import com.fendatix.log.Logger;

import java.sql.Connection;
import java.util.HashMap;

public class ProcessDBLayoutListWF extends WorkFlowDBIO {

   protected static final String CLASS_ID = "ProcessDBLayoutListWF";

   static public boolean doDBReadS(HashMap hashMap, Connection cnn) {
        return (new ProcessDBLayoutListWF()).doDBRead(hashMap,cnn); 
   }

   public boolean doDBRead(HashMap hashMap, Connection cnn) {
        boolean ok = false;
        try {
            String query = "";

            query = "select * from SI_PROCESS_FLOWS where ENTERPRISE_ID="+getEnterpriseId()+ " order by name";

            CreateEditLayoutWF new_wf = new CreateEditLayoutWF();
            new_wf.setReadQuery(query);
            param_info_all = new_wf.getParamInfoAll();

            ok = new_wf.doDBOperationRead("LAYOUT_LIST",hashMap,cnn);
            // A failed read is logged and its false result is still returned to the caller.
            if(!ok)Logger.error(CLASS_ID, "Error reading layout list from db", null);

        }  // try
	
        catch (Exception ex) {
            ok = false;
            message = "exception: " + ex;
            Logger.error(CLASS_ID, "Exception...", ex);
        } // catch

        return ok;
    } // doDBRead

   
} // ProcessDBLayoutListWF
