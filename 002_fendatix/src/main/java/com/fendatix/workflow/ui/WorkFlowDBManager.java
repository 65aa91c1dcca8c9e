/*
 * Runs workflow database operations: each static entry point (doObject, doLayoutList,
 * doLayoutWrite, doLayoutRead) builds a new instance with the four-argument constructor, which
 * replaces the shared static wfHm. The entry point then stores its inputs in wfHm and calls
 * dbDriver with a category. dbDriver takes a pooled connection, dispatches to a private worker
 * that reads from or writes back into wfHm, and returns the connection in its finally block. The
 * order must be construct, then fill wfHm, then dbDriver, because the constructor discards any
 * earlier entries. commit and rollback are static helpers that log failures instead of throwing.
 */
package com.fendatix.workflow.ui;

import com.fendatix.log.Logger;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * handles all WorkFlowInfo DB actions:  create/retrieve Objects
 *
 */

public class WorkFlowDBManager extends com.fendatix.workflow.ui.WorkFlowDBIO {

	protected static final String CLASS_ID = "WorkFlowDBManager";

	/**
	 * One map for the whole class, used to pass inputs and outputs between a static entry point
	 * and the private worker that dbDriver reaches.
	 */
	static HashMap wfHm = null;

	DwgSet dwgSet = null;

	DwgObject anObject = null;

	/**
	 * Operation passed to the ProcessDB drivers; -1 until the four-argument constructor sets it.
	 */
	int operationType = -1;
	boolean isCommit = false;


	/**
	 * The CAT_ values select the branch in dbDriver, nothing else.
	 */
	static final int CAT_OBJECT				   = 1;	// category of database operation
	static final int CAT_LAYOUT_LIST		   = 2;	// category of database operation
	static final int CAT_LAYOUT				   = 3;	// category of database operation



	/**
	 * These OP_ values are stored as strings under OPERATION_TYPE and handed to the ProcessDB
	 * drivers; doLayoutPrivate acts only on OP_CREATE_OR_EDIT and OP_READ.
	 */
	static final int OP_CREATE_OR_EDIT		= 11;	// operation type
	static final int OP_REMOVE				= 12;	// operation type
	static final int OP_READ				= 13;	// operation type
	static final int OP_UPDATE_WIRE			= 14;	// operation type
  
 
  
	/**
	* constructor; resets the shared hash map
	*
	* @param  operationType
	* @param  anObject
	* @param  isCommit
	* @param  dwgSet
	*/
	public WorkFlowDBManager(int  operationType, DwgObject anObject, boolean isCommit, DwgSet dwgSet){
		
		 // Replacing the map here is why callers must put their entries only after construction.
		 wfHm = new HashMap();
		this.operationType = operationType;
		this.anObject = anObject;
		this.isCommit = isCommit;

		this.dwgSet = dwgSet;
	}

	/**
	 * Sets only dwgSet: wfHm keeps whatever the last four-argument constructor left, and
	 * operationType stays -1, so doLayoutPrivate would return false for this instance; doLoopCheck
	 * needs only dwgSet.
	 */
	public WorkFlowDBManager(DwgSet dwgSet){
	
		this.dwgSet = dwgSet;

	}
	 

	/**
	* runs the given category of database operation on a transactional connection
	*
	*/
	private boolean dbDriver(int catDBOperation) {
		// Stays true if the category matches no case, so an unknown category reports success
		// without touching the database.
		boolean isSuccess = true;
		MainCanvas.setCursor(MainCanvas.CURSOR_WAIT);
		Connection connection = null;
		try{
			// wait to return use to connection pool in finally	
			connection = getDefaultConnection(CLASS_ID, false);
			
			// Each worker receives the same connection and decides itself whether to commit or
			// roll back.
			switch( catDBOperation ) {

					case CAT_OBJECT :
						isSuccess = doObjectPrivate(connection);
					break;

					case CAT_LAYOUT_LIST :
						isSuccess = doLayoutListPrivate(connection);
					break;

					case CAT_LAYOUT :
						isSuccess = doLayoutPrivate(connection);
					break;
			
			} // end switch

		}  // end try
 		catch (SQLException e) {
 			// The failure text goes into the message field inherited from the superclass.
 			isSuccess = false;
			message = new StringBuffer().append("sql exception: ")
                        .append(e)
                        .toString();

			Logger.error(CLASS_ID, "SQLException...dbDriver()", e);
 			new WorkFlowDBAccess().getWindow();

			// check if a db connection can not be obtained

			if (connection == null){
				// A null connection here means getDefaultConnection itself threw, so the database
				// could not be reached.
				PropertyEditor.external_error ="db_down";
			}
		} // exit catch
		catch (Exception e) {
 			isSuccess = false;
			message = new StringBuffer().append("exception: ")
                        .append(e)
                        .toString();
			Logger.error(CLASS_ID, "Exception...", e);
		} // exit catch
		finally {
			try {
				// Runs even when getting the connection failed, so returnConnection may receive
				// null; anything it throws is ignored.
				returnConnection(connection);
		
			}catch(Exception nested) {
		
			}
			// Restored in finally so the wait cursor set above never outlives the call.
			MainCanvas.setCursor(MainCanvas.CURSOR_ARROW);
		}
    		return isSuccess;
    	} // end dbDriver



	/**
	* processes an object with the given operation
	*
	*/
	public static boolean doObject(int operation
				      ,DwgObject dwgObj
				      ,boolean isCommit
				      ,DwgSet dwgSet) {

		// instantiate to use instance varabiles

		WorkFlowDBManager dbManager = new WorkFlowDBManager(operation, dwgObj, isCommit,dwgSet);

		// Uses the object, commit flag and set captured by the constructor just above.
		return dbManager.dbDriver(CAT_OBJECT);

       }


	/**
	* 
	* processes the current object with the current operation type
	*
	*/
	private boolean doObjectPrivate(Connection connection) {
       
		boolean result = false;

		HashMap anObjectHash = anObject.getInternalProperties();

		// The operation is stored as a decimal string, e.g. OP_REMOVE becomes "12", so drivers
		// that receive only the map still know the operation.
		anObjectHash.put("OPERATION_TYPE", new StringBuffer().append(
				   "").append(
				   operationType).toString());


		// determine if this is a new object
    
		if (anObject.getIsCreatedInDatabase()) {
			// Objects already created in the database are marked "false", so drivers can tell an
			// insert from an edit.
			anObjectHash.put("IS_NEW", "false");
		} else {
			anObjectHash.put("IS_NEW", "true");
		}

		// Type 30 gets the object itself and the set; types 50, 60 and 70 get only the property
		// map; any other type leaves result false and is rolled back below.
		switch (anObject.getType()) {
 
			case 30 :
			   
				result = ProcessDBWireWF.driver(operationType, anObject,dwgSet,connection);
		
		    break;
       
			case 50 :
		
				result = ProcessDBInfoletWF.driver(operationType, anObjectHash,connection);
		    break;
       
			case 60 :

		   result = ProcessDBRuleWF.driver(operationType, anObjectHash,connection);
		    break;
       
			case 70 :

				// For type 70 the subtype picks the driver; a subtype outside both lists, e.g. 77,
				// leaves result false.
				switch (anObject.getTypeSub()) {

					case 71 :
					case 72 :
					case 73 :
					case 76 :
					case 78 :
					case 79 :

					result = ProcessDBActionWF.driver(operationType, anObjectHash,connection);

					break;

					case 74 :
					case 75 :

					result = ProcessDBActionCorrectiveWF.driver(operationType, anObjectHash,connection);
					break;

				}
		    break;

		} //exit switch
       
       
		// now complete process by committing or rolling back database
		if (result) {
			// A commit happens only when isCommit is set; if it fails the result turns false and
			// the work is rolled back, while with isCommit false a success stays open on the
			// connection.
			if (isCommit == true && !commit(connection)) {
				result = false;
				rollback(connection);
			}
		} else {
			rollback(connection);
		}
		   return result;
       
       
		   
       	} // end doObjectPrivate();


	/**
	*
	* public access to read list
	* 
	*@param hm Hash Map passed to the layout list read
	*/
	public static boolean doLayoutList(HashMap hm) {
       
		boolean result;
       
		WorkFlowDBManager dbManager = new WorkFlowDBManager(OP_READ, null, false, null);

		// Stored after the constructor's reset; the map kept is the caller's own object, so
		// anything the read puts in it is visible through hm.
		wfHm.put("dbHm", hm);
 
		result = dbManager.dbDriver(CAT_LAYOUT_LIST);

		// retrieve the return values:
       
      	HashMap readHashMap = (HashMap)wfHm.get("dbHm");

		return result;
	
	} // end doLayoutList




	/**
	* private access to read the layout list
	* 
	*@param connection database connection
	*/
       
	private boolean doLayoutListPrivate(Connection connection) {
       
		boolean result = false;

		HashMap readHashMap = (HashMap)wfHm.get("dbHm");

		result = ProcessDBLayoutListWF.doDBReadS(readHashMap,connection);

		// Puts back the same map object, so the entry is unchanged for the caller.
		wfHm.put("dbHm", readHashMap);

		return result;

	} // end doLayoutListPrivate






////////////////   LAYOUT


    public static boolean doLayoutWrite(DwgSet wfAlterTableSet,StringBuffer ErrorMessageSB) {

	boolean result = false;
       
	WorkFlowDBManager dbManager = new WorkFlowDBManager(OP_CREATE_OR_EDIT, null, true,wfAlterTableSet);

	// doLayoutWritePrivate appends the layout error text to this buffer, so the caller reads the
	// result through it.
	wfHm.put("ErrorMessageSB", ErrorMessageSB);

	result = dbManager.dbDriver(CAT_LAYOUT);

	return result;
	
    }



    public void doLoopCheck(JFrame theParent)
    {
        int checkType = 0;

        // An empty set skips the check without taking a connection.
        if (dwgSet.getSetSize() == 0) {
            return;
        }

        Connection connection = null;

        try {

	    // wait to return use to connection pool in finally	
	    connection = getDefaultConnection(CLASS_ID, false);

	    String flowId = dwgSet. getSetId();

            ProcessFlowLoopCheckWF pf1 = new ProcessFlowLoopCheckWF();

            // Both check types are run in order, each with a fresh coordinate map; a nonzero node
            // from queryLoopInFlow triggers one warning dialog per type.
            int[] loopTypeArray = {0, 1};

            for (int i = 0; i < loopTypeArray.length; i++) {
                checkType = loopTypeArray[i];

                HashMap coords = new HashMap();

                int loopNode = pf1.queryLoopInFlow(connection,flowId,coords,checkType);

                if (loopNode != 0) {
                    String msg = "";
     
	// An absent ERROR_MSG gives an empty warning text.
	if (coords.get("ERROR_MSG") != null) {
	    msg =  coords.get("ERROR_MSG").toString();
	} 


                    JOptionPane.showMessageDialog(theParent, msg, "Warning",
                        JOptionPane.WARNING_MESSAGE);
                }
            }
        } catch (Exception e) {
		    Logger.error(CLASS_ID, new StringBuffer().append("exception: ")
                        .append(e)
                        .toString(), e);
        }
	finally {
			// Runs on every path after the try; the connection was never committed here.
			returnConnection(connection);
	
	}
   
    } // end doLoopCheck



    private boolean doLayoutPrivate(Connection connection) {
       
	boolean result = false;

	switch( operationType ) {
       
		case OP_CREATE_OR_EDIT :
			result = doLayoutWritePrivate(connection);
		break;
       
		case OP_READ :
				result = doLayoutReadPrivate(connection);
		break;
	
	} //exit switch
       
	return result;

    } // end doLayoutPrivate


    private boolean doLayoutWritePrivate(Connection connection) {

		boolean result = false;

	StringBuffer ErrorMessageSB  = null;

	ErrorMessageSB = (StringBuffer)wfHm.get("ErrorMessageSB");

	HashMap wfHmInternalProperties  = dwgSet.getInternalProperties();

   	// Switching the fields makes doObjectPrivate remove each deleted object without committing, so
   	// the whole layout commits once near the end.
   	operationType =OP_REMOVE;
	isCommit =false;

	// first remove the deleted objects
	for (int j = 0; j < dwgSet.getSetSizeDeleted(); j++) {



 	    HashMap anObjectHash  = new HashMap();
	    anObject = dwgSet.getObjectAtIndexDeleted(j);

	    Logger.debug("WorkFlowDBManager","try to delete obj...w/label..." + anObject.getLabel(),null );

	    // Its result is not used, and a failed removal rolls back everything done on this
	    // connection so far.
	    doObjectPrivate(connection);
	}

	// And now do the create:

	wfHmInternalProperties.put( "REVISION", "0" );

		// One row map per object: INSERT or UPDATE rows for live objects first, then DELETE rows
		// for deleted ones.
		ArrayList wfArrayList = new ArrayList();
	for (int i = 0; i < dwgSet.getSetSize(); i++) {

	    // This local map and the local anObject shadow the fields within the loop; the static wfHm
	    // is untouched here.
	    HashMap wfHm = new HashMap();
	    DwgObject anObject = dwgSet.getObjectAtIndex(i);


	   
	    if (anObject.getIsDeleted() )
		continue;


	    HashMap anObjectHash = anObject.getInternalProperties();

	    // fill up with saved hash properties....will include stuff like rule id.
		wfHm.put("PROCESS_FLOW_ID", dwgSet.getSetId());
		wfHm.put("OBJECT_NAME", anObject.getLabel());
		wfHm.put("OBJECT_ID", new StringBuffer().append(
							"").append(
							anObject.getObjectId()).toString());
		wfHm.put("OBJECT_TYPE", new StringBuffer().append(
							"").append(
							anObject.getTypeSub()).toString());
		wfHm.put("X_POSITION", new StringBuffer().append(
							"").append(
							anObject.getXForOutput()).toString());
		wfHm.put("Y_POSITION", new StringBuffer().append(
							"").append(
							anObject.getYForOutput()).toString());

		// The row mode follows the object's added flag; e.g. a newly drawn object gives INSERT, a
		// loaded one UPDATE.
		if (anObject.getIsAdded()) {
								wfHm.put("x_mode", "INSERT");
		} else {
								wfHm.put("x_mode", "UPDATE");
		}

	    switch (anObject.getType()) {
       
			case 30 :
								// The IN side takes the end object id and the OUT side the begin
								// object id.
								wfHm.put("OBJECT_ID_WIRE_IN", new StringBuffer().append(
								       "").append(
								       anObject.getEndObjectId()).toString());
								wfHm.put("OBJECT_ID_WIRE_OUT", new StringBuffer().append(
								       "").append(
								       anObject.getBeginObjectId()).toString());
								wfHm.put("UPDATE_WIRE", "true");
		    break;
		
			case 50 :
									wfHm.put("METRIC_ID", (String)anObjectHash.get( "METRIC_ID" )); 
		    break;
				
			case 60 :
									wfHm.put("ALERT_ID", (String)anObjectHash.get( "ALERT_ID" )); 
		    break;

			case 70 :

					wfHm.put("ACTION_ID", (String)anObjectHash.get( "ACTION_ID" )); 
		    break;

	    } //exit switch

	    // now append wfHm to hashMapArrayList...

	    wfArrayList.add(wfHm);
	} //exit for



	// Deleted objects carry only mode, flow id and object id.
	for( int i = 0; i < dwgSet.getSetSizeDeleted(); i++ ) {


	    HashMap wfHm = new HashMap();
	    DwgObject anObject = dwgSet.getObjectAtIndexDeleted( i );
	    HashMap anObjectHash = anObject.getInternalProperties();

	    wfHm.put("x_mode", "DELETE");
		wfHm.put("PROCESS_FLOW_ID", dwgSet.getSetId());
		wfHm.put("OBJECT_ID", new StringBuffer().append(
							"").append(
							anObject.getObjectId()).toString());

	    wfArrayList.add(wfHm);
	}

  	// saved hash properties....will include the array of stuff	
	wfHmInternalProperties.put("OBJECTS", wfArrayList);

	// The row list travels inside the set's internal properties under OBJECTS.
	result = ProcessDBLayoutWF.doDBWriteS(wfHmInternalProperties, connection);

	HashMap wfHmAssign   = dwgSet.getUserRoleAssignProperties();
	Logger.debug("WorkFlowDBManager", "before submit to DB, userRoleAssignHash: " + wfHmAssign,null);

	// The non-short-circuit & runs both role saves even after a failed layout write, but any false
	// result keeps the total false.
	result = result & saveUserRoleAssignToDB(wfHmAssign, connection);

	HashMap wfHmDefault   = dwgSet.getUserRoleDefaultProperties();
	Logger.debug("WorkFlowDBManager", "before submit to DB, userRoleDefaultHash: " + wfHmDefault,null);

	result = result & saveUserRoleDefaultToDB(wfHmDefault, connection);

			// Commit only when every step succeeded; a failed commit also leads to rollback, and
			// the set's added flags are reset only after a successful commit.
			if (result) result = commit(connection);
			if (result) {
				dwgSet.resetIsAddedFlag();
			} else {
				rollback(connection);
			}

	String messageStr = null;
	messageStr = (String) wfHmInternalProperties.get("ERROR_MESSAGE");
	// Appends the layout's ERROR_MESSAGE to the caller's buffer; a missing message appends the
	// text "null", as StringBuffer does for a null String.
	ErrorMessageSB.append(messageStr);

	// Outside the loops this name refers to the static map again.
	wfHm.put( "ErrorMessageSB", ErrorMessageSB );

	return result;

} // end doLayoutWritePrivate


    /**
     * Replaces the flow's assigned roles: all rows for this enterprise and flow are deleted, then
     * each list entry is written.
     */
    private boolean saveUserRoleAssignToDB(HashMap wfHmAssign, Connection connection) {

	ArrayList userRoleArrayList = (ArrayList)wfHmAssign.get("USER_ROLES_ASSIGN");

	String processFlowId  = dwgSet.getSetId();

	int entId = getEnterpriseId(); 

	String deleteISql = "delete from si_user_roles_assign where enterprise_id = ? and process_flow_id = ?";

	Logger.debug("WorkFlowDBManager","delete assigned user roles: " + deleteISql + " [" + entId + ", " + processFlowId + "]",null);

	boolean result = true;
	result = executeFlowDelete(connection, deleteISql, entId, processFlowId);

	// A failed delete stops here; a null or empty list leaves the flow with no assigned roles and
	// still returns true.
	if ( !result || userRoleArrayList == null || userRoleArrayList.size() <= 0) {
	    return result;
	}

        // & keeps writing after a failure; e.g. with three entries where the second fails, all
        // three are attempted and the result is false.
        for(int i=0; i < userRoleArrayList.size(); i++){

	    HashMap wfh = (HashMap)userRoleArrayList.get(i);
	    result = result & ProcessDBAssignuserroleWF.doDBWriteS(wfh ,connection);

        }

	return result;
    }
	
    private boolean saveUserRoleDefaultToDB(HashMap wfHmDefault, Connection connection) {

	ArrayList userRoleArrayList = (ArrayList)wfHmDefault.get("DEFAULT_ROLES_ASSIGN");

	String processFlowId  = dwgSet.getSetId();

	int entId = getEnterpriseId(); 

	String deleteISql = "delete from si_default_roles_assign where enterprise_id = ? and process_flow_id = ?";

	Logger.debug("WorkFlowDBManager","delete default user roles: " + deleteISql + " [" + entId + ", " + processFlowId + "]",null);

	boolean result = true;
	result = executeFlowDelete(connection, deleteISql, entId, processFlowId);

	if ( !result || userRoleArrayList == null || userRoleArrayList.size() <= 0) {

	    return result;
	}

        for(int i=0; i < userRoleArrayList.size(); i++){

	    HashMap wfh = (HashMap)userRoleArrayList.get(i);
	    result = result & ProcessDBDefaultuserroleWF.doDBWriteS(wfh,connection);

        }

	return result;
    }

    /**
     * Deletes by enterprise id and flow id without committing; zero matching rows still counts as
     * success, and an SQL error gives false after logging.
     */
    private boolean executeFlowDelete(Connection connection, String sql, int entId, String processFlowId) {
	PreparedStatement stmt = null;
	try {
	    stmt = connection.prepareStatement(sql);
	    // Parameter order matches the two placeholders: enterprise id first, flow id second.
	    stmt.setInt(1, entId);
	    stmt.setString(2, processFlowId);
	    stmt.executeUpdate();
	    return true;
	} catch (SQLException e) {
	    Logger.error(CLASS_ID, "SQLException...executeFlowDelete()", e);
	    return false;
	} finally {
	    if (stmt != null) {
		try {
		    stmt.close();
		} catch (SQLException nested) {
		}
	    }
	}
    }




    /**
     * The flow id is passed as a string through wfHm and parsed back in doLayoutReadPrivate, e.g.
     * 42 becomes "42" and then 42.
     */
    public static boolean doLayoutRead(int pfId, DwgSet wfAlterTableSet) {
       
		boolean result;
       
		WorkFlowDBManager dbManager = new WorkFlowDBManager(OP_READ, null, false, wfAlterTableSet);
		
		wfHm.put( "processFlowId", new StringBuffer().append("").append(pfId).toString()  );
        result = dbManager.dbDriver(CAT_LAYOUT);
	

		return result;
    }




    private boolean doLayoutReadPrivate(Connection connection) {

		boolean result = false;

		// Expects the value put by doLayoutRead; without it parseInt throws, and dbDriver catches
		// that as a general exception.
		int processFlowId = Integer.parseInt((String)wfHm.get("processFlowId"));

		result = ProcessDBLayoutWF.doDBReadS(processFlowId, dwgSet, connection);
		
		return result;

    } // end doLayoutReadPrivate






	/**
	* public method for commiting sql statements privately
	*/
	public static boolean commit(Connection connection) {

		// Errors are logged but not rethrown; the result tells the caller whether the commit succeeded.
		try {
			// True only when the commit itself succeeds; any failure is logged and turns into
			// false below.
			connection.commit();
			Logger.debug(CLASS_ID, "\n COMMIT...", null);
			return true;
		}
		catch(SQLException e) {
			Logger.error(CLASS_ID, "SQLException..commit().", e);
		}
		catch(Exception e) {
			Logger.error(CLASS_ID, "Exception...", e);
		} // exit catch
		return false;

	} // end commit



	/**
	* public method for rolling back sql statements privately
	*/
	public static void rollback(Connection connection) {

		// Failures are logged and swallowed, so callers cannot tell whether the rollback happened.
		try {
			connection.rollback();
			Logger.debug(CLASS_ID, "\n ROLLBACK...", null);
		}
		catch(SQLException e) {
			Logger.error(CLASS_ID, "SQLException...rollback()", e);
		}
		catch(Exception e) {
			Logger.error(CLASS_ID, "Exception...", e);
		} // exit catch

	} // end rollback




} // end WorkFlowDBManager
