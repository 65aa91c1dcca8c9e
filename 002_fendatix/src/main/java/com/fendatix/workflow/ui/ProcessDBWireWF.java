/*
 * Keeps the database in step with the wires of a workflow diagram: each wire's own property
 * HashMap is read and written in place and carries ids, the x_mode flag and error text between
 * steps. driver maps an operation code to a static entry point, and each entry point builds a
 * fresh instance and calls the matching instance method. Before an assignment changes, the ids of
 * the cells at both ends are copied into the map through prepareAnyWireForEdit and putIdInHm.
 * Editable wires from an alert to a metric take a multi-step assign or unassign path. Non-editable
 * alert-to-action wires only add or drop one row in si_alert_actions through
 * changeActionToAlertAssign.
 */
package com.fendatix.workflow.ui;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.util.CallEventChannel;
import com.fendatix.systemi.sql.SQLHelper;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;

// Database operations for a WorkFlow wire
public class ProcessDBWireWF extends WorkFlowDBIO{
	
    /**
     * Tag passed as the first argument of every Logger call in this class.
     */
    protected static final String CLASS_ID = "ProcessDBWireWF";
    
	// so we know which end of the wire is being worked with
	protected static final int BEGIN = 1;
	/**
	 * getConnectedObjectType only acts on these two values; any other end number makes it return
	 * -1.
	 */
	protected static final int END = 2;

	/**
	 * Each static wrapper builds a new instance, so the message field that the catch blocks set
	 * belongs to a single operation.
	 */
	public ProcessDBWireWF(){}
	
	/**
	 * The order matters: INFOLET_ID is copied from METRIC_ID only after prepareAnyWireForEdit has
	 * had a chance to set METRIC_ID from an end of type 50. If neither end is of that type,
	 * INFOLET_ID gets whatever METRIC_ID already held, possibly null.
	 */
	public static void prepareWireForEdit(HashMap hm_write, DwgObject ao_obj, DwgSet set_edit)
	{
		hm_write.put("WIRE_NAME", hm_write.get("OBJECT_LABEL"));
		// Concatenating with "" stores the id as a String, which matters because later code casts
		// OBJECT_ID to String.
		hm_write.put("OBJECT_ID", ao_obj.getObjectId()+"");
		hm_write.put("PROCESS_FLOW_ID", set_edit.getSetId());
		prepareAnyWireForEdit(hm_write, ao_obj, set_edit);
		hm_write.put("INFOLET_ID", (String) hm_write.get("METRIC_ID"));
	}
	
	// get the metric, alert, or action
	public static void prepareAnyWireForEdit(HashMap hm_write, DwgObject ao_obj, DwgSet set_edit)
	{
		DwgObject ao_begin;
		DwgObject ao_end;
		// Each end adds at most one key, chosen by its type. For example, an alert cell (60) at
		// the begin and an action cell (70) at the end set ALERT_ID and ACTION_ID and leave
		// METRIC_ID as it was.
		ao_begin = set_edit.getObjectFromId( ao_obj.getBeginObjectId() );
		putIdInHm(ao_begin, hm_write);
		ao_end = set_edit.getObjectFromId( ao_obj.getEndObjectId() ); 
		putIdInHm(ao_end, hm_write);
		Logger.debug(CLASS_ID, "... Wire metric_id...alert_id...action_id..."+
				hm_write.get("METRIC_ID")+"..."+
				hm_write.get("ALERT_ID")+"..."+
				hm_write.get("ACTION_ID")
			, null);		
	}

	// The DB operation
	public static boolean driver(int operation, DwgObject ao_obj, 
			DwgSet set_edit, Connection conn) {

		boolean success = true;
		// This is the object's own map, not a copy, so a read stores its results straight into the
		// wire's properties. Only the read branch uses it here.
		HashMap hm_write = ao_obj.getInternalProperties();  // makes things easier

		switch(operation) {

	    	case WorkFlowDBManager.OP_CREATE_OR_EDIT :	// write
	    		success = doDBWriteS(ao_obj, set_edit, conn);
	    		break;

	    	case WorkFlowDBManager.OP_REMOVE :	// delete
	    		success = doDBDeleteS(ao_obj, set_edit, conn);
	    		break;

	    	case WorkFlowDBManager.OP_READ :	// read
	    		success = doDBReadS(hm_write, conn);
	    		break;

	    	case WorkFlowDBManager.OP_UPDATE_WIRE :	// update
	    		success = doDBUpdateS(ao_obj, set_edit, conn);
	    		break;

	    	// An unknown operation code does nothing and still reports success.
	    	default :
	    		break;
		}

		return success;
	}

	// parse out the metric_id, alert_id, or action_id
	public static void putIdInHm(DwgObject ao_obj, HashMap hm_write)
	{
		// Only types 50, 60 and 70 write a key, and the value is copied even when it is null,
		// which overwrites any earlier value. Any other type leaves hm_write unchanged.
		int ii_type = ao_obj.getType();
		HashMap hm_props = ao_obj.getInternalProperties();

		switch (ii_type) {

		case 50:	// metric
			hm_write.put("METRIC_ID", 
				hm_props.get("METRIC_ID"));		
			break;

		case 60:	// alert
			hm_write.put("ALERT_ID", 
				hm_props.get("ALERT_ID"));			
			break;

		case 70:	// action
			hm_write.put("ACTION_ID", 
				hm_props.get("ACTION_ID"));			
			break;

		default:
			break;
		}		
	}

	// What type of cell is connected to which end.  Wires have ends "1" and "2"
	public static int getConnectedObjectType(int ii_which_end, DwgObject ao_obj, DwgSet set_edit)
	{
		// Callers compare the result with 50, 60 and 70, so the -1 returned for an unknown end
		// number matches none of their branches.
		int ii_type = -1;
		DwgObject ao_to = null;

		if (ii_which_end == BEGIN) {
			ao_to = set_edit.getObjectFromId( ao_obj.getBeginObjectId() );
			ii_type = ao_to.getType();
		} else if (ii_which_end == END) {
			ao_to = set_edit.getObjectFromId( ao_obj.getEndObjectId() ); 
			ii_type = ao_to.getType();
		}
		
		return ii_type;
		
	}

	// static entry point for the WRITE operation
	public static boolean doDBWriteS(DwgObject ao_obj, DwgSet set_edit, Connection conn) {
		ProcessDBWireWF wiredbwrite = new ProcessDBWireWF();
		return wiredbwrite.doDBWrite(ao_obj, set_edit, conn);
	}
	
	// This is the CREATE operation
	public boolean doDBWrite(DwgObject ao_obj, DwgSet set_edit, Connection conn) {

		boolean success = true;
		// The editing flag is set only for the length of the write and cleared once either branch
		// returns.
		ao_obj.setIsEditing(true);
		
		if (ao_obj.getIsEditable()) {
			// This is the editable wire
			success = doDBWriteWireAssign(ao_obj, set_edit, conn);
			
		} else {
			// This is the non-editable wire referred to as the Wire to the Action
			success = doDBWriteWireRuleToAction(ao_obj, set_edit, conn);
		}

		ao_obj.setIsEditing(false);

		return success;
	}
	
	
	// The non-editable wire from an alert to an action
    public boolean doDBWriteWireRuleToAction(DwgObject ao_obj, DwgSet set_edit, Connection conn) {

        boolean success = true;
 
   	 	HashMap hm_write = ao_obj.getInternalProperties();

        prepareAnyWireForEdit(hm_write, ao_obj, set_edit);

        String ls_alert_id = (String) hm_write.get("ALERT_ID");
        String ls_action_id = (String) hm_write.get("ACTION_ID");

        DwgObject ao_begin = set_edit.getObjectFromId( ao_obj.getBeginObjectId() );
   	 	DwgObject ao_end = set_edit.getObjectFromId( ao_obj.getEndObjectId() ); 
 
   	 	// Both the cell types and the ids must agree. For example, an alert-to-action wire with
   	 	// ALERT_ID "12" and ACTION_ID "0" skips the database and returns true.
   	 	if (    ao_begin.getType() == 60 &&
   	 			ao_end.getType() == 70 && 
 				UtilsWF.isValueGTzero(hm_write, "ALERT_ID") && 
 				UtilsWF.isValueGTzero(hm_write, "ACTION_ID") ) {
 			// then connected
 			hm_write.put("x_mode", "INSERT");
 			success = changeActionToAlertAssign(hm_write, conn);
 		}
 		
   	 	return success;
    }
	
	// e.g., Not the wire to the Actions...
	public boolean doDBWriteWireAssign(DwgObject ao_obj, DwgSet set_edit, Connection conn) {

		// Every step below runs only if all the steps before it succeeded, and each step reports
		// through the shared hm_write map. The helper objects created along the way are finished
		// together at the end with the final flag.
		boolean success = true;
		HashMap hm_write  = ao_obj.getInternalProperties();

		try {
			WriteactionstoalertWF recordassignment = null;
			WriteactionstoalertWF recordras = null;
			CreateEditWireWF wirething = null;
			EventActionAssign assignmentthing = null;
			CreateEditWireParamWF recordparam = null;
			String fpk_obj_id = "";
			String fpk_proc_flow_id = "";
			HashMap hm_email = null;

			// This is only for the editable wire
			if (ao_obj.getIsEditable()) {

				int ii_begin_type = getConnectedObjectType(BEGIN, ao_obj, set_edit);
				int ii_end_type = getConnectedObjectType(END, ao_obj, set_edit);

				// Only a wire from an alert (60) to a metric (50) is written. Any other pair
				// leaves the database alone and returns true.
				if (ii_begin_type == 60 &&
					ii_end_type == 50) {

					// First unassign attached actions
					success = doDBDeleteS(ao_obj, set_edit, conn);

					// Second, nothing extra is unassigned for a removed email
					if (success && hm_write.get("REMOVE_EMAIL") != null) {
					}

					if (success) {
						// Both action ids are cleared before the EventActionAssign write.
						// Afterwards ACTION_ID is set to whatever ASSIGN_ACTION_ID holds after
						// that write, which is null if the write did not set it.
						hm_write.put("ASSIGN_ACTION_ID", null);
						hm_write.put("OVERRIDE_ACTION_ID", null);
						
						hm_write.put("ENTERPRISE_NAME", 
								getEnterpriseName());
						
						// The main assignment uses sequence number 0. The email assignment below
						// gets its own sequence number.
						hm_write.put("x_seq_num", "0");
						assignmentthing = new EventActionAssign();
						success = assignmentthing.doDBOperationWrite(hm_write, conn);
						hm_write.put("ACTION_ID", 
							(String) hm_write.get("ASSIGN_ACTION_ID"));
					}

					// The email action is written first with OBJECT_TYPE_DB "1", and its errors
					// are moved into hm_write. It is then given the wire's ALERT_ID so that the
					// assignment links it to the same alert.
					if (success && hm_write.get("EMAIL_ACTION") != null) {
						hm_email = (HashMap) hm_write.get("EMAIL_ACTION");
						hm_email.put("OBJECT_TYPE_DB", "1");
						success = ProcessDBActionWF.doDBWriteS(hm_email, conn);
						UtilsWF.moveErrorMessage(hm_email, hm_write);
						hm_email.put("ALERT_ID", hm_write.get("ALERT_ID"));
						if (success) {
							// Now make the assigment
							hm_email.put("x_mode", "INSERT");
							// When TEMPLATE_EMAIL is absent the option is "0". Comparing as
							// strings lets the stored value be a String or a number. For example,
							// a value equal to TEMPLATE_EMAIL_OPTION selects
							// TEMPLATE_EMAIL_SEQ_NUM, and a value matching no option keeps
							// EMAIL_SEQ_NUM.
							String ls_email_option = hm_write.get("TEMPLATE_EMAIL") != null ? 
									hm_write.get("TEMPLATE_EMAIL").toString() : "0";
							// sequence number depends on the chosen email option
							int ii_seq_num = ActionAssignTo.EMAIL_SEQ_NUM;
							if (ls_email_option.equals(ActionAssignTo.EMAIL_OPTION + "")) {
								ii_seq_num = ActionAssignTo.EMAIL_SEQ_NUM;
							} else if (ls_email_option.equals(ActionAssignTo.
									TEMPLATE_EMAIL_OPTION + "")) {
								ii_seq_num = ActionAssignTo.
										TEMPLATE_EMAIL_SEQ_NUM;
							} else if (ls_email_option.equals(ActionAssignTo.
									ZAPLET_OPTION + "")) {
								ii_seq_num = ActionAssignTo.
										ZAPLET_SEQ_NUM;
							}
							hm_email.put("x_seq_num", ii_seq_num+"");
							// assign email action
							success = changeActionToAlertAssign(hm_email, conn);
							UtilsWF.moveErrorMessage(hm_email, hm_write);
							// doDBXfer reads EMAIL_ACTION_ID back to rebuild the email action when
							// SPECIAL_EMAIL_XFER is set.
							hm_write.put("EMAIL_ACTION_ID", hm_email.get("ACTION_ID"));
						}
						// clear the INSERT modes of the email action parameters
						if (success) {
							resetXmode(hm_email, "ACTION_COMMON_PARAMETERS");
							resetXmode(hm_email, "ACTION_PARAMETERS");
						}
					}					

					// Third, save assignments if no errors up to now.
					if (success) {
						wirething = new CreateEditWireWF();
						success = wirething.doDBOperationWrite(hm_write, conn);
						// The keys are read after the wire write, so every parameter row gets the
						// PROCESS_FLOW_ID and OBJECT_ID that hm_write holds at that point.
						fpk_proc_flow_id = (String) hm_write.get("PROCESS_FLOW_ID");
						fpk_obj_id = (String) hm_write.get("OBJECT_ID");
					}
					
					// Fourth, save parameters attached to assignments if no errors
					if (success && hm_write.get("WIRE_PARAMETERS") != null) {
						ArrayList al_params = (ArrayList) hm_write.get("WIRE_PARAMETERS");
						// The loop stops at the first parameter that fails. Parameters before it
						// have already been written, but the list is stored back only when all of
						// them succeed.
						for (int ii = 0; ii < al_params.size(); ii++) {
							// Change the foreign keys in the parameters
							HashMap hm_param = (HashMap) al_params.get(ii);
							hm_param.put("PROCESS_FLOW_ID", fpk_proc_flow_id);
							hm_param.put("OBJECT_ID", fpk_obj_id);
							recordparam = new CreateEditWireParamWF();
							success = recordparam.doDBOperationWrite(hm_param, conn);
							// get any error messages out
							UtilsWF.moveErrorMessage(hm_param, hm_write);
							if (success) {
								al_params.set(ii, hm_param);
							} else {
								break;
							}
						}
						if (success) {
							hm_write.put("WIRE_PARAMETERS", al_params);
						}
					}
					
					// Fifth, assign the "main" action
					if (success) {
						// ACTION_ID is set again from ASSIGN_ACTION_ID because it is the key that
						// changeActionToAlertAssign reads.
						hm_write.put("x_mode", "INSERT");
						hm_write.put("ACTION_ID", 
							(String) hm_write.get("ASSIGN_ACTION_ID"));
						success = changeActionToAlertAssign(hm_write, conn);
					}
					
					// Sixth, assign the override action if it exists and no errors
					if (success && UtilsWF.isValueGTzero(hm_write, "OVERRIDE_ACTION_ID")) {
						hm_write.put("x_mode", "INSERT");
						hm_write.put("ACTION_ID", 
							(String) hm_write.get("OVERRIDE_ACTION_ID"));
						success = changeActionToAlertAssign(hm_write, conn);
					}

					if (success) {
						resetXmode(hm_write, "WIRE_PARAMETERS");
					}
					
					// Each helper that was created is given the final success flag, so a helper
					// whose own step succeeded still sees a failure from a later step.
					if (recordassignment != null) {
						recordassignment.doCommitAndAfter(success, hm_email, conn);
					}
					if (wirething != null) {
						wirething.doCommitAndAfter(success, hm_write, conn);
					}
					if (assignmentthing != null) {
						assignmentthing.doCommitAndAfter(success, hm_write, conn);
					}
					if (recordras != null) {
						recordras.doCommitAndAfter(success, hm_write, conn);
					}
					
				}

			}
		} catch (Exception e) {
			success = false;
			message = "exception: " + e;
			Logger.error(CLASS_ID, "Exception...", e);
		}
		return success;
	}		
		

	public static boolean doDBXferS(HashMap hm_write, HashMap hm_data) {
		ProcessDBWireWF wiredbxfer = new ProcessDBWireWF();

		return wiredbxfer.doDBXfer(hm_write, hm_data);
	}

	// get the data in the form it came in
	public boolean doDBXfer(HashMap hm_write, HashMap hm_data) {

		// The data has two shapes. When SPECIAL_EMAIL_XFER is non-empty, only the email action is
		// rebuilt from EMAIL_ACTION_ID. Otherwise the rows for this OBJECT_ID are picked from the
		// MAIN_HM_AL and WIRE_PARAMETERS_AL lists that doDBRead filled.
		boolean success = true;

		try {

			if (hm_write.get("SPECIAL_EMAIL_XFER") != null && 
					((String) hm_write.get("SPECIAL_EMAIL_XFER")).length() > 0) {
				HashMap hm_email = new HashMap();
				hm_email.put("ACTION_ID", 
					(String) hm_write.get("EMAIL_ACTION_ID"));
				success = ProcessDBActionWF.doDBXferS(hm_email, hm_data);
				hm_write.put("EMAIL_ACTION", hm_email);
			} else {
		
				String ls_field_name = "OBJECT_ID";
				String ls_field_value = (String) hm_write.get(ls_field_name);
	
				ArrayList al_main = findAl( "MAIN_HM_AL", hm_data, 
						ls_field_name, ls_field_value);
				
				Logger.debug(CLASS_ID,
						"alMain size: " + al_main.size(),
						null);
	
				// Only the first matching detail row is merged, and putAll overwrites any keys
				// hm_write already has.
				if (al_main != null && al_main.size() > 0 && al_main.
						get(0) != null) {
					hm_write.putAll((HashMap) al_main.get(0));
				}

				// ASSIGN_ACTION_ID mirrors the ACTION_ID that was read, which is where the write
				// path looks for the main action.
				hm_write.put("ASSIGN_ACTION_ID", (String) hm_write.get("ACTION_ID"));
				
				// The matched parameter list is stored as-is, in the sequence_number order
				// doDBRead used.
				hm_write.put("WIRE_PARAMETERS", findAl( "WIRE_PARAMETERS_AL", hm_data, 
						ls_field_name, ls_field_value));
			}
		} catch (Exception e) {
			success = false;
			message = "exception: " + e;
			Logger.error(CLASS_ID, "Exception...", e);
		}

    	return success;
    }

	public static boolean doDBReadIndividualS(HashMap hm_write, Connection conn) {
		// This is just to create a combined metric-column name when working
		// with data stored as a number.
		ProcessDBWireWF wiredbread = new ProcessDBWireWF();
		return wiredbread.doDBReadIndividual(hm_write, conn);
	}
	
	/**
	 * The || operator joins the two names with a dot, so metric "Sales" and column "total" give
	 * "Sales.total". Only the first row is used. If no row matches, METRIC_COL_COMBINE is left as
	 * it was and the method still returns true.
	 */
	public boolean doDBReadIndividual(HashMap hm_write, Connection conn) {

		boolean success = true;

		PreparedStatement pstat = null;
		ResultSet rsltset = null;
        
		try {

			// Get metric name for assigned column that's stored as a # in the
			// other table but needs to be displayed in the UI.
			String ls_query = 
				"select metric_name || '.' || result_column_name "
				+ "from si_metrics m, si_metric_columns c "
				+ "where m.metric_id= c.metric_id "
				+ "and c.column_sequence = ?"
				+ " and c.metric_id = ?";

			pstat = SQLHelper.prepareStatement(conn, ls_query);
			pstat.setString(1, (String) hm_write.get("ASSIGN_COLUMN_SEQUENCE"));
			pstat.setString(2, (String) hm_write.get("ASSIGN_METRIC_ID"));
			rsltset = SQLHelper.executeQuery(conn, pstat);
			if (rsltset.next()) {
				hm_write.put("METRIC_COL_COMBINE", rsltset.getString(1));
			}

		} catch (SQLException e) {
			// SQL errors are not passed on: they are logged, kept in message, and turn the result
			// to false.
			success = false;
			message = "sql exception: " + e;
			Logger.error(CLASS_ID,
					"\nSQLException..." + e,
					null);
		} catch (Exception e) {
			success = false;
			message = "exception: " + e;
			Logger.error(CLASS_ID,
					"\nException..." + e,
					null);
		} finally {
			SQLHelper.closeResultSet(rsltset);
			SQLHelper.closeStatement(pstat);
		}

		return success;
	}
	
	// For the edit screen.
	public static boolean doDBReadS(HashMap hm_write, Connection conn) {

		ProcessDBWireWF wiredbread = new ProcessDBWireWF();
		return wiredbread.doDBRead(hm_write, conn);
	}
	
	// For the edit screen.
	public boolean doDBRead(HashMap hm_write, Connection conn) {

		// Both queries are keyed by the process flow id. CreateEditWireWF and
		// CreateEditWireParamWF run them and store the rows under MAIN_HM_AL and
		// WIRE_PARAMETERS_AL, where doDBXfer later looks for them.
		boolean success = true;

		Statement stat = null;
		ResultSet rsltset = null;
		
		try {

			// Because the id is parsed as a number before it is joined into the SQL, only digits
			// reach the query text. A value that is not a number throws, which the catch below
			// turns into false.
			String ls_process_flow_id = toNumericLiteral((String) 
				hm_write.get("PROCESS_FLOW_ID"));

			String ls_query_processed_pf_details = 
		    	"select * from si_pf_object_details" + 
			    " where OBJECT_ID in " +
		    	"(select OBJECT_ID " +
		    	"from  SI_PROCESS_FLOW_LAYOUT" +
		    	" where PROCESS_FLOW_ID =" + ls_process_flow_id +
		    	" and object_id > 0 " +
		    	")";
			CreateEditWireWF createassign = new CreateEditWireWF();
			createassign.setReadQuery(ls_query_processed_pf_details);
			success = createassign.doDBOperationRead("MAIN_HM_AL",
					hm_write, conn);
			
			String ls_query_processed_pf_details1 = 
		    	"select * from si_pf_object_parameters" + 
			    " where OBJECT_ID in " +
		    	"(select OBJECT_ID " +
		    	"from  SI_PROCESS_FLOW_LAYOUT" +
		    	" where PROCESS_FLOW_ID =" + ls_process_flow_id +
		    	" and object_id > 0 " +
		    	")" +
		    	" order by sequence_number";
			CreateEditWireParamWF recordparams = new CreateEditWireParamWF();
			recordparams.setReadQuery(ls_query_processed_pf_details1);
			// Parameters are read in sequence_number order, and both reads decide the
			// returned flag.
			success = recordparams.doDBOperationRead("WIRE_PARAMETERS_AL",
					hm_write, conn) && success;
		} catch (Exception e) {
			success = false;
			message = "exception: " + e;
			Logger.error(CLASS_ID,
					"\nException..." + e,
					null);
		} finally {
			SQLHelper.closeResultSet(rsltset);
			SQLHelper.closeStatement(stat);
		}

		return success;
	}

	// Skips the real delete when another assignment object in the set ties
	// the same alert to the same action and is not of operation type 14.
	public static boolean doDBDeleteS(DwgObject ao_obj, DwgSet set_edit, Connection conn) {

		// ALERT_ID must be set. toString on a missing value throws a NullPointerException, and
		// this method does not catch it.
		String ls_related_id = ""; // actionid or infoletid
		boolean b_special_black_space_like_wire = false;
		
		HashMap hm_write = ao_obj.getInternalProperties();

		String ls_cpy_id = hm_write.get("ALERT_ID").toString();
		
		// A wire with an INFOLET_ID skips the scan and is always deleted. So is a wire with
		// neither id set.
		if (hm_write.get("INFOLET_ID") != null) {

			b_special_black_space_like_wire = false;
			Logger.debug(CLASS_ID, "it's infolet....", null);
					
		} else if (hm_write.get("ACTION_ID") != null) {
			String ls_src_or_tgt_id = hm_write.get("ACTION_ID").toString();
			
			Logger.debug(CLASS_ID, "it's action....", null);
			Logger.debug(CLASS_ID,
					"current alert id, target_id....:  "
							+ ls_cpy_id+", "+ls_src_or_tgt_id,
					null);			
			
			String ls_cpy_op_type = "";
			
			// Ids are compared as strings, so a String "9" matches a number 9. For example, a wire
			// with alert 5 and action 9 is kept if a type-30 object holds alert 5 and action 9
			// with OPERATION_TYPE 3. If that object's type is "14", the scan goes on.
			for (int ii = 0; ii < set_edit.theObjects.size(); ii++) {
				DwgObject ao_obj_other = (DwgObject) set_edit.theObjects.
					elementAt(ii);
				if (ao_obj_other.getType() == 30) {
					HashMap hm_other = ao_obj_other.getInternalProperties();
					// Every type-30 object in the set must have an ALERT_ID, or toString throws
					// here.
					String ls_cpy_id_rl = hm_other.get("ALERT_ID").toString();
					ls_related_id = "";
					// A scanned object's ACTION_ID is used first, and its INFOLET_ID only when it
					// has no ACTION_ID.
					if(hm_other.get("ACTION_ID")!=null){
						ls_related_id = hm_other.get("ACTION_ID").toString();
					}else if( hm_other.get("INFOLET_ID")!=null){
						ls_related_id = hm_other.get("INFOLET_ID").toString();
					}
					
					if (hm_other.get("OPERATION_TYPE") != null) {
						ls_cpy_op_type = hm_other.get("OPERATION_TYPE").toString();
					}else{
						ls_cpy_op_type = "";
					}
					
					Logger.debug(CLASS_ID,
							"alert id, action_id, op_type:  "
									+ ls_cpy_id_rl+", "+ls_related_id+", "+
                                ls_cpy_op_type,
									null);
                                
					if(ls_cpy_id_rl.equals(ls_cpy_id) && ls_related_id.equals(ls_src_or_tgt_id) && !ls_cpy_op_type.equals("14")){
							b_special_black_space_like_wire = true;
								break; //just escape the loop early...
					}
				
				}
			}			
		}

		if (b_special_black_space_like_wire) {
			return true;
		}

		ProcessDBWireWF wiredbdelete = new ProcessDBWireWF();
		return wiredbdelete.doDBDelete(ao_obj, set_edit, conn);
	}
	
	public boolean doDBDelete(DwgObject ao_obj, DwgSet set_edit, Connection conn){
				
		int mode = BEGIN;
		boolean success = true;
		
		HashMap hm_write = ao_obj.getInternalProperties();

		Logger.debug(CLASS_ID,
				"doDBDelete().... dbData:" + hm_write,
				null);

		// Non-editable alert-to-action wires only drop their one assignment row. Editable wires go
		// through the multi-step unassign.
		if (!ao_obj.getIsEditable()) {
			Logger.debug(CLASS_ID,
					"doDBDeleteWireRuleToAction()...........",
					null);
			success = doDBDeleteWireRuleToAction(hm_write, conn);
		} else {
			Logger.debug(CLASS_ID,
					"doDBDeleteWireAssign()...........",
					null);
			// the wire to the actions
			success = doDBDeleteWireAssign(hm_write, conn);
		}

		return success;
	}	
	
	public boolean doDBDeleteWireRuleToAction(HashMap hm_write, Connection conn) {

		int mode = BEGIN;
		boolean success = true;
		// In UPDATE mode, changeActionToAlertAssign writes only when the pair is already assigned,
		// so a missing row is not an error.
		hm_write.put("x_mode", "UPDATE");
 		success = changeActionToAlertAssign(hm_write, conn);
		return success;
	}
		
	/**
	 * The order is the email action, then the override action, then a dummy-action delete, then
	 * the main action, then a dummy-action delete again. Each step runs only if the steps before
	 * it succeeded. Because the flag passed is false, the existence check is skipped and the
	 * delete statement runs directly.
	 */
	public boolean doDBDeleteWireAssign(HashMap hm_write, Connection conn){
			
		boolean success = true;

		try {
			HashMap hm_email = (HashMap) hm_write.get("EMAIL_ACTION");
			if (hm_email != null) {
				hm_email.put("ALERT_ID", hm_write.get("ALERT_ID"));
				success = removeActionFromAlertDirectly(false, hm_email, conn);
				UtilsWF.moveErrorMessage(hm_email, hm_write);
			}

			if (success) {
				// This can be either-or
				hm_write.put("ACTION_ID", hm_write.get("OVERRIDE_ACTION_ID"));
				success = removeActionFromAlertDirectly(false, hm_write, conn);
			}

			if (success) {
				success = ProcessDBActionWF.deleteDummyAction(hm_write,
						conn);
			}
			
			if (success) {
				hm_write.put("ACTION_ID", hm_write.get("ASSIGN_ACTION_ID"));
				success = removeActionFromAlertDirectly(false, hm_write, conn);
			}				

			if (success) {
				success = ProcessDBActionWF.deleteDummyAction(hm_write,
						conn);
			}				

			// 1. these are the rules plumbing
			String ls_delete_detail_query = "delete from si_pf_object_details" + 
												" where object_id=" + (String) hm_write.get("OBJECT_ID") ; 
			// 2. these are the params for the new assignment
			String ls_delete_params_query = "delete from si_pf_object_parameters" + 
												" where object_id=" + (String) hm_write.get("OBJECT_ID") ; 
			
			Logger.debug(CLASS_ID, "\n after delete wire...success..."
					+ success, null);
		} catch (Exception e) {
            success = false;

			message = "exception: " + e;
			Logger.error(CLASS_ID, "Exception...", e);
		} finally {
            Logger.debug(CLASS_ID,
                "ProcessDBWireWFDELETE WIRE operation success..." + success, null);
		}

		
		return success;
	}
		
	// Determine if Action is assigned to Alert
	public static boolean isActionAssignedToAlert(HashMap hm_write, Connection conn) {
		// Any matching row counts as an assignment, and the created_by value itself is never used.
		// Exceptions other than SQLException are logged and return false.
		boolean b_assigned = false;
        
		PreparedStatement pstat = null;
		ResultSet rsltset = null;
        
		try {

			// Missing or non-positive ids count as not assigned. An SQL error is passed on to the caller.
			if (    UtilsWF.isValueGTzero(hm_write, "ACTION_ID") && 
					UtilsWF.isValueGTzero(hm_write, "ALERT_ID") ) {

			    String ls_query = "select created_by from si_alert_actions" +
			    					" where action_id= ?" +  
			    					" and alert_id= ?";

				Logger.debug(CLASS_ID,
						"\nIs Determine if Action is assigned to Alert...query..." +
							ls_query, null);		

				pstat = SQLHelper.prepareStatement(conn, ls_query);
				pstat.setString(1, (String) hm_write.get("ACTION_ID"));
				pstat.setString(2, (String) hm_write.get("ALERT_ID"));
				rsltset = SQLHelper.executeQuery(conn, pstat);
				if (rsltset.next()) {
					b_assigned = true;
					Logger.debug(CLASS_ID, "\nFound Action assigned to Alert!!!...",
							null);
				}
			}

		} catch (SQLException e) {
			Logger.error(CLASS_ID, "\nSQLException...", e);
			throw new RuntimeException(e);
		} catch (Exception e) {
			Logger.error(CLASS_ID, "\nException...", e);
		} finally {

			SQLHelper.closeResultSet(rsltset);
			SQLHelper.closeStatement(pstat);

		}

		return b_assigned;
	}
	
	/**
	 * x_mode must be set when both ids are positive, because equals is called on it. A failed
	 * check stores an error in hm_write and returns false.
	 */
	public static boolean changeActionToAlertAssign(HashMap hm_write, Connection conn) {
		boolean b_success_update = true;

		String ls_alert_id = (String) hm_write.get("ALERT_ID");
		String ls_action_id = (String) hm_write.get("ACTION_ID");
		String ls_mode = (String) hm_write.get("x_mode");

		Logger.debug(CLASS_ID,
				"\nRequest to change assignment between action and alert...",
				null);
		Logger.debug(
				CLASS_ID,
				"\n ...mode...alert_id...action_id..." 
						+ ls_mode + "..."
						+ ls_alert_id + "..." + ls_action_id, null);
		// Operations being attempted
		// 1. assign action to alert
		// 2. de-assign action to alert

		// Conditions:
		// 1. assign
		//    no action assigned already to alert ... assign new one
		//    same action assigned to alert ... make no changes
		// 2. de-assign
		//    action assigned to alert ... remove that assignment
		//    no action assigned to alert ... no change necessary

		if (UtilsWF.isValueGTzero(hm_write, "ALERT_ID")
				&& UtilsWF.isValueGTzero(hm_write, "ACTION_ID")) {

			boolean b_already_assigned;
			try {
				b_already_assigned = isActionAssignedToAlert(hm_write, conn);
			} catch (RuntimeException e) {
				UtilsWF.storeErrorMessage(false, hm_write,
						"ERROR checking action-alert assignment.");
				return false;
			}

			// Example: in INSERT mode with the pair already assigned, nothing is written and true
			// is returned. A mode other than INSERT or UPDATE also changes nothing.
			if ((ls_mode.equals("INSERT") && !b_already_assigned)
					|| (ls_mode.equals("UPDATE") && b_already_assigned)) {
				// The write is finished with doCommitAndAfter right away, using its own result,
				// apart from any helpers the caller finishes later.
				hm_write.put("EVENT_TYPE", CallEventChannel.CHANGED);

				WriteactionstoalertWF recordras
					= new WriteactionstoalertWF();
				b_success_update = recordras.doDBOperationWrite(hm_write, conn);
				recordras.doCommitAndAfter(b_success_update, hm_write, conn);
			} else {
				Logger.debug(CLASS_ID,
								"\n...no change in assignment needed in this case...",
								null);
			}

		} else {
			Logger.debug(CLASS_ID,
				"\n did NOT assign/deassign action to alert since one or both action_id and alert_id not defined...",
						null);
		}

		return b_success_update;
	}
		
	public static boolean removeActionFromAlertDirectly(boolean b_need_to_verify, 
			HashMap hm_write, Connection conn) {
 
		boolean b_success_update = true;

		Logger.debug(CLASS_ID, 
			"\n removeActionFromAlertDirectly..._dbData: " + hm_write, null);

		Logger.debug(CLASS_ID, 
			"\n removeActionFromAlertDirectly...alert_id...action_id..." + 
				hm_write.get("ALERT_ID") + "..." +  
				hm_write.get("ACTION_ID") + 
				"...check for existence 1st", null);		

		// Only ACTION_ID is checked here. ALERT_ID is checked only when verification is requested,
		// and a RuntimeException from that check is not caught in this method.
		if (UtilsWF.isValueGTzero(hm_write, "ACTION_ID") ) {
			Logger.debug(CLASS_ID, "111111111111111111", null);
			boolean b_already_assigned = true;
			
			if (b_need_to_verify) {
				Logger.debug(CLASS_ID, "222222222222", null);
				b_already_assigned = isActionAssignedToAlert(hm_write, conn);
			}

			if (b_already_assigned) {
				Logger.debug(CLASS_ID, "3333333333333", null);
				String ls_update_query = 
					"delete from si_alert_actions" +
    				" where action_id= ?" +
    				" and alert_id= ?";
					
				Logger.debug(CLASS_ID, "\n remove action query..." +
    				ls_update_query, null);		

				// This deletes only the row of this alert, so the action stays assigned to other
				// alerts. With b_need_to_verify false the existence check is skipped.
				b_success_update = executeBoundUpdate(conn,
						ls_update_query, (String) hm_write.get("ACTION_ID"), (String) hm_write.get("ALERT_ID"));
				
				String message= "ERROR attempting to delete action-alert assignment. Query..." + ls_update_query;
				UtilsWF.storeErrorMessage(b_success_update, hm_write, message);
				
				Logger.debug(CLASS_ID, 
					"\n after removing action from alert directly...success..." + b_success_update, null);		
			}

		}

		return b_success_update;
	}

	// Detaches the wire and its parameters from the process flow
	public boolean doDBAbandonWireAssign(HashMap hm_write, Connection conn) {

		int mode = BEGIN;
		boolean success = true;
		
		// This local variable hides the inherited message field, so the error text goes only to
		// hm_write.
		String message = "";

		String ls_update_query = "update SI_PF_OBJECT_DETAILS"
			+" set process_flow_id= -1" 
			+ " where object_id= ?";

		Logger.debug(CLASS_ID,
				"\nAbandon wire object... query..." + ls_update_query, null);
		success = executeBoundUpdate(conn, ls_update_query,
				(String) hm_write.get("OBJECT_ID"));
		message = "ERROR attempting to abandon Assignment Connector. Query..." +
			ls_update_query;
		UtilsWF.storeErrorMessage(success, hm_write, message);

		if (success) {
			ls_update_query = "update si_pf_object_parameters"
			+" set process_flow_id= -1" 
			+ " where object_id= ?";

			Logger.debug(CLASS_ID,
				"\nAbandoned wire object PARAMS... query..." + ls_update_query, 
				null);
    		success = executeBoundUpdate(conn, ls_update_query,
    				(String) hm_write.get("OBJECT_ID"));
    		
    		message = "ERROR attempting to abandon Assignment Connector Parameters. Query..." +
    			ls_update_query;
    		UtilsWF.storeErrorMessage(success, hm_write, message);
		}
			
		return success;
	}
	
	// Runs an update statement with its string parameters in order
	private static boolean executeBoundUpdate(Connection conn, String query, String... values) {
		PreparedStatement pstat = null;
		try {
			pstat = SQLHelper.prepareStatement(conn, query);
			for (int i = 0; i < values.length; i++) {
				pstat.setString(i + 1, values[i]);
			}
			pstat.executeUpdate();
			return true;
		} catch (SQLException e) {
			Logger.error(CLASS_ID, "\nSQLException...", e);
			return false;
		} finally {
			SQLHelper.closeStatement(pstat);
		}
	}

	// Renders an id as a numeric SQL literal
	private static String toNumericLiteral(String value) {
		// Null becomes the SQL word null. Otherwise the trimmed text is parsed and printed without
		// an exponent: "  42 " gives "42" and "1E+2" gives "100".
		if (value == null) {
			return "null";
		}
		return new BigDecimal(value.trim()).toPlainString();
	}

	public static boolean doDBUpdateS(DwgObject ao_obj, DwgSet set_edit, Connection conn) {
	
	   ProcessDBWireWF wiredbupdate = new ProcessDBWireWF();
	   return wiredbupdate.doDBUpdate(ao_obj, set_edit, conn);
	}
	
	
	// Only a wire from an alert to an action is written again here
	public boolean doDBUpdate(DwgObject ao_obj, DwgSet set_edit, Connection conn) {

		boolean success = true;

   	 	HashMap hm_write = ao_obj.getInternalProperties();

		prepareAnyWireForEdit(hm_write, ao_obj, set_edit);

		int ii_begin_type = getConnectedObjectType(BEGIN, ao_obj, set_edit);
		int ii_end_type = getConnectedObjectType(END, ao_obj, set_edit);
		
		if (    ii_begin_type == 60 &&
				ii_end_type == 70) {
			success = doDBWriteWireRuleToAction(ao_obj, set_edit, conn);
		}
		
		return success;
	}
		
}
