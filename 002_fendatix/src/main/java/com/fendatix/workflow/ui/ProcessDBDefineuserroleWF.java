package com.fendatix.workflow.ui;

import com.fendatix.log.Logger;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;

/**
* Database access for the user role definitions.
*/
public class ProcessDBDefineuserroleWF extends WorkFlowDBIO {
	protected static final String CLASS_ID = "ProcessDBDefineuserroleWF";

	
	/**
	 * Task codes: 13 reads, 11 writes, 12 deletes. Any other code does nothing and returns true.
	 */
	public static boolean driver(int task, HashMap hashMap, Connection cnn) {
		boolean status=true;
		
		switch (task) {
			case WorkFlowDBManager.OP_READ:
				status =  doDBReadS(hashMap,cnn);
				break;
				
			case WorkFlowDBManager.OP_CREATE_OR_EDIT:
				status =  doDBWriteS(hashMap,cnn);
				break;
	
			case WorkFlowDBManager.OP_REMOVE:
				status = doDBDeleteS(hashMap,cnn);
				break;
	
			default:
				break;
		}

		return status;
	}

/**
  * This static routine will do the writes to the database.
  * It will invoke a non-static doDBWrite to do the work.
  */
    public static boolean doDBWriteS(HashMap hashMap, Connection cnn) {
        return (new ProcessDBDefineuserroleWF()).doDBWrite(hashMap,cnn); 
    }

    public boolean doDBWrite(HashMap hashMap, Connection cnn) {
        boolean ok = false;
        try {

            Logger.debug(CLASS_ID,"\nhashmap...\n"+hashMap, null);
            CreateuserrolesWF createuserroles_wf = new CreateuserrolesWF();
            ok = createuserroles_wf.doDBOperationWrite(hashMap,cnn);
            Logger.debug(CLASS_ID, "\n heading for doCommitAndAfter...", null);
            // Runs even when the write returned false; the outcome is passed in as ok.
            createuserroles_wf.doCommitAndAfter(ok,hashMap,cnn);
        } // try	    
    
       catch (Exception ex) {
            ok = false;
            message = "exception: " + ex;
            Logger.error(CLASS_ID, "Exception...", ex);
        }

        return ok;
    } // doDBWrite

    /**
     * This static routine will do the database transfers.
     * It will invoke a non-static doDBXfer to do the work.
     */
    public static boolean doDBXferS(HashMap newHM,HashMap oldHM) {
        return (new ProcessDBDefineuserroleWF()).doDBXfer(newHM,oldHM); 
    }

    public boolean doDBXfer(HashMap newHM, HashMap oldHM) {
        boolean status = true;
    
        try {	
        	String attrId = (String) newHM.get("ROLE_ID");
         
            Object key = null;
          
            /* Once the hashmap is filled in, search it. */
          
			ArrayList arrayList = findAl("USER_ROLES",oldHM,"ROLE_ID",attrId);
		
            // if we have data found, then xfer the data,  Otherwise do nothing
            if ((arrayList != null) && (arrayList.size() > 0) && (arrayList.get(0) != null)) {
				// Only the first matching row is copied, and its values replace any keys already
				// in newHM.
				newHM.putAll((HashMap) arrayList.get(0));
           } // if
        } // try
       catch(Exception ex) {
            status = false;
            message = "exception: " + ex;
            Logger.error(CLASS_ID, "Exception...", ex);
        } // catch
    
        return status;
    } // doDBXfer

    public static boolean doDBReadS(HashMap hashMap, Connection cnn) {
        return (new ProcessDBDefineuserroleWF()).doDBRead(hashMap,cnn); 
    }

    public boolean doDBRead(HashMap hashMap, Connection cnn) {
        boolean ok = false;
        try {
        
            String query = "";

            // There is no process flow filter here, so every role of the enterprise is loaded.
            query = "select * from SI_DMS_ROLES  where ENTERPRISE_ID="+getEnterpriseId();

            CreateuserrolesWF createuserroles_wf = new CreateuserrolesWF();
            createuserroles_wf.setReadQuery(query);
        
            ok = createuserroles_wf.doDBOperationRead("USER_ROLES",hashMap,cnn);
        } // try
    
        catch (Exception ex) {
            ok = false;
            // A failure here is not logged; it shows only in message and the false return.
            message = "exception: " + ex;
        } // catch

        return ok;
    } // doDBRead

  static public boolean doDBDeleteS(HashMap hashMap, Connection cnn) {
        return (new ProcessDBDefineuserroleWF()).doDBDelete(hashMap,cnn); 
    }

    public boolean doDBDelete(HashMap hashMap, Connection cnn) {
        boolean ok = true;
	
        /* always success */
	
        return ok;
    } // doDBDelete

   
} // ProcessDBDefineuserroleWF
