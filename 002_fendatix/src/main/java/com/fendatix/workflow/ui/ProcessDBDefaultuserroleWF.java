package com.fendatix.workflow.ui;

import com.fendatix.log.Logger;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Database access for the default user role assignments of a process flow.
 * 
 */
public class ProcessDBDefaultuserroleWF extends WorkFlowDBIO {
	protected static final String CLASS_ID = "ProcessDBDefaultuserroleWF";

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

	public static boolean doDBWriteS(HashMap hashMap, Connection cnn) {
		return (new ProcessDBDefaultuserroleWF()).doDBWrite(hashMap,cnn); 
	}

	public boolean doDBWrite(HashMap hashMap, Connection cnn) {
		boolean ok = false;
		try {
	
			Logger.debug(CLASS_ID,"\nhashmap...\n"+hashMap, null);
	
			// Now do the main part of the default user role write
			CreateuserrolesdefaultWF createuserroles_wf = new CreateuserrolesdefaultWF();
			ok = createuserroles_wf.doDBOperationWrite(hashMap,cnn);
	
			// Now do the commit / close / datacheck stuff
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
		return (new ProcessDBDefaultuserroleWF()).doDBXfer(newHM,oldHM); 
	}

	/**
	* This routine will xfer from one set of hashmaps to another based on
	* a keyed value (ie, role ID) to lookup the old hashmap and xfer
	* all it's attributes to the new hashmap.
	*
	* Only the first record found is copied.
	*/
	public boolean doDBXfer(HashMap newHM, HashMap oldHM) {
		boolean status = true;
    
		try {	
			// This ROLE_ID is the key for finding the matching row among the rows read under
			// DEFAULT_ROLES_ASSIGN.
			String attrId = (String) newHM.get("ROLE_ID");
			
			Object key = null;
		
			/* Once the hashmap is filled in, search it. */
			ArrayList arrayList = findAl("DEFAULT_ROLES_ASSIGN",oldHM,"ROLE_ID",attrId);
		
				// if we have data found, then xfer the data,  Otherwise do nothing
			if ((arrayList != null) && (arrayList.size() > 0) && (arrayList.get(0) != null)) {
				// Only the first matching row is used, and its values replace any keys already set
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
		return (new ProcessDBDefaultuserroleWF()).doDBRead(hashMap,cnn); 
	}

	public boolean doDBRead(HashMap hashMap, Connection cnn) {
		boolean ok = false;
		try {
        
			String process_flow_id = (String)hashMap.get("PROCESS_FLOW_ID");

			Logger.debug(CLASS_ID,"\n process_flow_id..."+process_flow_id, null);

			String query = "";

			// Re-rendering the parsed long keeps anything but a number out of the SQL, e.g. " 42 "
			// becomes 42. A non-numeric id throws and the read returns false. A null id becomes
			// SQL null, which matches no rows.
			String idLiteral = (process_flow_id == null) ? "null" : String.valueOf(Long.parseLong(process_flow_id.trim()));

			query = "select * from si_default_roles_assign  where PROCESS_FLOW_ID = "+idLiteral+ " AND ENTERPRISE_ID="+getEnterpriseId();

			// now do the main part
			CreateuserrolesdefaultWF createuserroles_wf = new CreateuserrolesdefaultWF();
			createuserroles_wf.setReadQuery(query);
			// The rows are stored under DEFAULT_ROLES_ASSIGN, the same name that doDBXfer
			// searches.
			ok = createuserroles_wf.doDBOperationRead("DEFAULT_ROLES_ASSIGN",hashMap,cnn);
		} // try
    
		catch (Exception ex) {
			// A failure here is not logged; it shows only in message and the false return.
			ok = false;
			message = "exception: " + ex;
		} // catch

		return ok;
	} // doDBRead

	public static boolean doDBDeleteS(HashMap hashMap, Connection cnn) {
		return (new ProcessDBDefaultuserroleWF()).doDBDelete(hashMap,cnn); 
	}

	public boolean doDBDelete(HashMap hashMap, Connection cnn) {
		// Touches no rows and always returns true, so task 12 never reports failure.
		return true;
	} // doDBDelete
} // ProcessDBDefaultuserroleWF
