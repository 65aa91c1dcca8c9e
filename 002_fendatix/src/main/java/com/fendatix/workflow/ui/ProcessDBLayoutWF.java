/*
 * Saves a process flow layout with its layout objects, rebuilds a saved layout inside a DwgSet,
 * and deletes a flow or its layout rows. The write stores the flow attributes with
 * CreateEditLayoutWF, then writes each map in OBJECTS with the flow id attached, and always
 * finishes with doCommitAndAfter on the combined result. The read loads the layout rows and then
 * the infolet, rule, action, wire and user role data, each into its own map. It then creates one
 * drawing object per layout row and copies in the matching attributes by object subtype. Each step
 * runs only while every earlier step has succeeded.
 */
package com.fendatix.workflow.ui;

import com.fendatix.log.Logger;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;

public class ProcessDBLayoutWF extends WorkFlowDBIO {

   protected static final String CLASS_ID = "ProcessDBLayoutWF";

   static public boolean doDBWriteS(HashMap hashMap, Connection cnn) {
        return (new ProcessDBLayoutWF()).doDBWrite(hashMap,cnn); 
   }

   public boolean doDBWrite(HashMap hashMap, Connection cnn) {
        // ok starts true, so new_wf is always created before doCommitAndAfter uses it.
        boolean ok = true;
        try {
            CreateEditLayoutWF new_wf = null;
            if (ok) {
                new_wf = new CreateEditLayoutWF();
                ok = new_wf.doDBOperationWrite(hashMap,cnn);
            } // if
            /* the LAYOUT attributes  are already in the hashmap */

            String process_flow_id = (String) hashMap.get("PROCESS_FLOW_ID");

            /* Now write out the layout objects */
            if (ok) {
                // OBJECTS must hold an ArrayList. If it is null, size() throws and the catch below
                // sets ok to false.
                ArrayList layout_objects = (ArrayList) hashMap.get("OBJECTS");
                for (int i = 0; i < layout_objects.size(); i++) {
                    HashMap hm = (HashMap) layout_objects.get(i);
                    hm.put("PROCESS_FLOW_ID", process_flow_id);
                    CreateEditLayoutObjectWF layout_object_wf = new CreateEditLayoutObjectWF();
                    ok = layout_object_wf.doDBOperationWrite(hm,cnn);
                    if (ok) {  
                        // The key stays in the map with a null value instead of being removed.
                        layout_objects.set(i,hm);
                        // Clear the wire update flag once the object is written
                        if (hm.get("UPDATE_WIRE") != null) {
                            hm.put("UPDATE_WIRE", null);
                        } // if hm update wire != null
                    } else {
                        // The loop stops at the first failed object, so later objects are not
                        // written and doCommitAndAfter receives false.
                        break;
                    } // else
                } // for layout objects
                if (ok) {
                   hashMap.put("OBJECTS",layout_objects);
                } // if
            } // if ok
            // This runs for both outcomes; ok tells it whether the writes succeeded.
            new_wf.doCommitAndAfter(ok,hashMap,cnn);
            
        }  // try
	
        catch (Exception ex) {
            ok = false;
            message = "exception: " + ex;
            Logger.error(CLASS_ID, "Exception...doDBWrite()"+ex.getMessage(), null);
            // The caller receives the db_down error text in its own map, in addition to the false
            // return.
            hashMap.put("ERROR_MESSAGE", (new WorkFlowDBAccess()).getErrorMessage("db_down"));
        } // catch

        return ok;
    } // doDBWrite

 static public boolean doDBReadS(int processFlowId, DwgSet dwgSet, Connection cnn) {
        return (new ProcessDBLayoutWF()).doDBRead(processFlowId,dwgSet,cnn); 
 }

 public boolean doDBRead(int processFlowId, DwgSet dwgSet, Connection cnn) {
        boolean ok = false;
        try {
        
            String query = "";

            // first do the layout list part
            /* fill the hashmap with the parameter value */
            HashMap hm = new HashMap();
            // Each reader gets a separate map that carries the flow id as a string, so their
            // results never mix.
            hm.put("PROCESS_FLOW_ID", processFlowId+"");

            CreateEditLayoutObjectWF new_wf = new CreateEditLayoutObjectWF();
            // Rows whose object_id is zero or negative are not loaded as drawing objects.
            new_wf.setReadQuery("select * from SI_PROCESS_FLOW_LAYOUT where PROCESS_FLOW_ID = " +processFlowId+ " and object_id >0 ");
            ok = new_wf.doDBOperationRead("LAYOUT_OBJECTS",hm,cnn);

            // now do the object, rule, action, wire and user role queries
            HashMap hm_infolet = new HashMap();
            HashMap hm_rule = new HashMap();
            HashMap hm_action = new HashMap();
            HashMap hm_user_assign = new HashMap();
            HashMap hm_user_default = new HashMap();
            HashMap hm_wire = new HashMap();

            hm_infolet.put("PROCESS_FLOW_ID", processFlowId+"");
            hm_rule.put("PROCESS_FLOW_ID", processFlowId+"");
            hm_action.put("PROCESS_FLOW_ID", processFlowId+"");
            hm_user_assign.put("PROCESS_FLOW_ID", processFlowId+"");
            hm_user_default.put("PROCESS_FLOW_ID", processFlowId+"");
            hm_wire.put("PROCESS_FLOW_ID", processFlowId+"");
            
            if (ok) {
                ok = ProcessDBInfoletWF.doDBReadS(hm_infolet,cnn);
            } // if
            if (ok) {
                ok = ProcessDBRuleWF.doDBReadS(hm_rule,cnn);
            } // if
            if (ok) {
                ok = ProcessDBActionWF.doDBReadS(hm_action,cnn);
            } // if
				            
            if (ok) {
                ok = ProcessDBWireWF.doDBReadS(hm_wire,cnn);
            } // if
            
            if (ok) {
                ok = ProcessDBAssignuserroleWF.doDBReadS(hm_user_assign,cnn);
            } // if
			// The role maps are given to dwgSet even when their read was skipped, and then they
			// hold only PROCESS_FLOW_ID.
			dwgSet.setUserRoleAssignProperties(hm_user_assign);		
            
            if (ok) {
                ok = ProcessDBDefaultuserroleWF.doDBReadS(hm_user_default,cnn);
            } // if
			dwgSet.setUserRoleDefaultProperties(hm_user_default);		

            if (ok) {
                ArrayList layout_objects = (ArrayList)hm.get("LAYOUT_OBJECTS");
                
                if (layout_objects != null) {
                	Logger.debug(CLASS_ID,"\n...Number of Layout objects..."+layout_objects.size(), null);
					int wire_index = -1;
                    // The loop also stops as soon as a transfer sets ok to false.
                    for (int i = 0; i < layout_objects.size() && ok; i++) {
                        HashMap layout_object = (HashMap) layout_objects.get(i);
						
						DwgObject dwgObject = createDwgObject(dwgSet,layout_object);
					
						HashMap dwgObjectProperties = dwgObject.getInternalProperties();
						// The ids from the layout row are copied first, so the transfers and the
						// isValueGTzero checks below can see them.
						dwgObjectProperties.put("METRIC_ID", (String)layout_object.get("METRIC_ID"));
						dwgObjectProperties.put("ALERT_ID", (String)layout_object.get("ALERT_ID"));
						dwgObjectProperties.put("ACTION_ID", (String)layout_object.get("ACTION_ID"));
						dwgObjectProperties.put("OBJECT_ID", (String)layout_object.get("OBJECT_ID"));
						dwgObjectProperties.put("PROCESS_FLOW_ID", processFlowId+"");
						boolean isObjectCreated = false;
						
                        int typesub1 = dwgObject.getTypeSub();
                        // The subtype picks which loaded map supplies the attributes. Subtypes not
                        // listed keep only the copied ids.
                        switch (typesub1) {
                            // rules and conditions
                            case 61:
                            case 62:
                            	ok = ProcessDBRuleWF.doDBXferS(dwgObjectProperties,hm_rule);
                                break;
                            // infolets
                            case 50:
                            	ok = ProcessDBInfoletWF.doDBXferS(dwgObjectProperties,hm_infolet);
                                break;
                            // wires
                            case 30:
                            	// The first wire transfer's result is ignored. Only the second
                            	// transfer, from the action map with SPECIAL_EMAIL_XFER set to
                            	// "true", sets ok, and the flag is then reset to an empty string.
                            	ProcessDBWireWF.doDBXferS(dwgObjectProperties,hm_wire);
                            	dwgObjectProperties.put("SPECIAL_EMAIL_XFER","true");
                                ok = ProcessDBWireWF.doDBXferS(dwgObjectProperties,hm_action);
                                dwgObjectProperties.put("SPECIAL_EMAIL_XFER","");
                                if(UtilsWF.isValueGTzero(dwgObjectProperties, "ASSIGN_METRIC_ID"))
                                {
                                	ProcessDBWireWF.doDBReadIndividualS(dwgObjectProperties, cnn);
                                }

                            	break;
                            // actions
                            case 71:
							case 72:
							case 74:
 							case 75:
							case 76:
							case 78:
							case 79:
                            	ok = ProcessDBActionWF.doDBXferS(dwgObjectProperties,hm_action);
                                break;
                            default:
                                break;
                        } // switch
                        
                        // Properties are stored back, and the created flag is set, only if the
                        // transfer succeeded. Wires count as created through CREATED_BY; the other
                        // objects count as created through METRIC_ID, ALERT_ID or ACTION_ID.
                        if (ok) {
                        	dwgObject.setInternalProperties(dwgObjectProperties);
                        	if (typesub1 == 30) {
                        		if(UtilsWF.isValueGTzero(dwgObjectProperties,"CREATED_BY")) {
                        			isObjectCreated = true;
                        		}
                        	} else if (UtilsWF.isValueGTzero(dwgObjectProperties,"METRIC_ID") || UtilsWF.isValueGTzero(dwgObjectProperties,"ALERT_ID") || UtilsWF.isValueGTzero(dwgObjectProperties,"ACTION_ID")) {
                        		isObjectCreated = true;
                        	}
                        	dwgObject.setIsCreatedInDatabase(isObjectCreated);
                        }
                       
                    } // for layout objects
                } // if layout objects != null
            } // if ok
            
			// This runs after every read that did not throw, whatever the value of ok.
			MainCanvas.setEnabledAssignUserRoleMenu(null,dwgSet,true);	

        }  // try
	
        catch (Exception ex) {
            ok = false;
            message = "exception: " + ex;
            Logger.error(CLASS_ID, "Exception...", ex);
        } // catch

        return ok;
    } // doDBRead

    /**
     * OBJECT_TYPE, OBJECT_ID, X_POSITION and Y_POSITION must be integer strings. A missing or
     * non-numeric value throws, which ends doDBRead through its catch.
     */
    public DwgObject createDwgObject(DwgSet dwgSet, HashMap hashMap1) {
		DwgObject dwgObject = null;
		int layout_object_type = Integer.parseInt(  (String)hashMap1.get("OBJECT_TYPE"));
		int layout_object_unique_id = Integer.parseInt(  (String)hashMap1.get("OBJECT_ID"));
		
		int layout_object_x = Integer.parseInt(  (String)hashMap1.get("X_POSITION"));
		int layout_object_y = Integer.parseInt(  (String)hashMap1.get("Y_POSITION"));
		String object_name = (String)hashMap1.get("OBJECT_NAME");
		if (object_name == null) {
			object_name = "Name was NULL";
		}
			 
		Logger.debug(CLASS_ID, ".......TRY TO CREATE LAYOUT OBJECT..... type/id/x/y..."
			+ layout_object_type+"..."+ layout_object_unique_id+"..."+ layout_object_x+"..."+layout_object_y+"\n", null);

		// negative positions are clamped to 0
		if (layout_object_x < 0) {
			// For example, a stored x of -15 places the object at 0.
			layout_object_x = 0;
		}
		if (layout_object_y < 0) {
			layout_object_y = 0;
		}
		dwgSet.createObject(layout_object_type,layout_object_unique_id,layout_object_x,layout_object_y,false);

		// The object is looked up by its id after createObject, so the returned object is the one
		// just added to dwgSet.
		dwgObject = dwgSet.getObjectAtIndex(dwgSet.getObjectIndexFromId(layout_object_unique_id));
		dwgObject.setLabel(object_name);

		return dwgObject;
    		
	} // createDwgObject


/**
 * Removes only the SI_PROCESS_FLOWS row. Layout rows are removed separately through
 * deleteAllLayoutObjbects. A non-numeric id returns false before any SQL runs.
 */
public boolean deleteLayout(String processFlowId, Connection cnn) {
    String query = "";

    String idLiteral;
    try {
        idLiteral = toIdLiteral(processFlowId);
    } catch (NumberFormatException nfe) {
        Logger.error(CLASS_ID, "Invalid process flow id for deleteLayout", null);
        return false;
    }
    query = "delete from SI_PROCESS_FLOWS where PROCESS_FLOW_ID = " +idLiteral;
    return (SQLHelper.executeUpdate(cnn,query,false));
		
} // deleteLayout

/**
 * Parsing to a long and back leaves only a plain integer in the SQL text, so " 0042 " becomes
 * "42". A null id becomes the word null, and a non-numeric id throws NumberFormatException.
 */
private static String toIdLiteral(String id) {
    if (id == null) {
        return "null";
    }
    return String.valueOf(Long.parseLong(id.trim()));
}



   public boolean deleteAllLayoutObjbects(HashMap hashMap1, Connection cnn) {
		
		String query = "";
       boolean ok = true;
       
       String process_flow_id = (String) hashMap1.get("PROCESS_FLOW_ID");

 		// When UtilsWF.isValueGTzero is false for PROCESS_FLOW_ID, nothing is deleted and true is
 		// returned.
 		if(UtilsWF.isValueGTzero(hashMap1,"PROCESS_FLOW_ID")){
    
       String idLiteral;
       try {
           idLiteral = toIdLiteral(process_flow_id);
       } catch (NumberFormatException nfe) {
           Logger.error(CLASS_ID, "Invalid process flow id for deleteAllLayoutObjbects", null);
           return false;
       }
       query = "delete from SI_PROCESS_FLOW_LAYOUT where PROCESS_FLOW_ID = " +idLiteral;
       ok = (SQLHelper.executeUpdate(cnn,query,false));
		}
        
       return ok;
		
   } // deleteAllLayoutObjbects
   
} // ProcessDBLayoutWF
