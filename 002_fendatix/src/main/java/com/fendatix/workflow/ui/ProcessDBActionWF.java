/*
 * Handles a workflow action and its child lists: create/edit, remove and read go through driver,
 * and deleteDummyAction and doDBXfer are called directly. A write first runs doDBDelete, which
 * updates the action through ModifyActionsWF, deletes its attachments and sends a DELETED event.
 * It then writes the action, an ADD through ModifyActionsWF, the action details and four child
 * lists, stopping at the first failure, and passes the outcome to doCommitAndAfter. A read loads
 * every action of a process flow and its sub rows into lists with an _AL suffix in the map.
 * doDBXfer copies one action's slice of those lists back under the names that doDBWrite consumes.
 */
package com.fendatix.workflow.ui;

import com.fendatix.log.Logger;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;

public class ProcessDBActionWF extends WorkFlowDBIO
{
	protected static final String CLASS_ID = "ProcessDBActionWF";

	public ProcessDBActionWF () 
	{
		super();
	}

	/**
	 * Modes other than the three listed return true with no database work.
	 */
	public static boolean driver(int x_mode, HashMap hm,  Connection cn)
	{
		boolean ret = true;
		switch (x_mode)
		{
		case WorkFlowDBManager.OP_CREATE_OR_EDIT:
			ret=doDBWriteS(hm, cn);
			break;
		case WorkFlowDBManager.OP_REMOVE:
			ret=doDBDeleteS(hm, cn);
			break;
		case WorkFlowDBManager.OP_READ:
			ret=doDBReadS(hm, cn);
			break;			
		default: 
			break;
		}

		return ret;
	}
	public static  boolean doDBWriteS(HashMap hm, Connection cn) 
	{
		return (new ProcessDBActionWF()).doDBWrite(hm, cn);
	}
	public boolean doDBWrite(HashMap hm, Connection cn)
	{
		boolean ret=true;
		int step=1;
		try 
		{
			String action_id="";
			String corrective_action_id = "";
			String x_mode = "";
			// If this fails, every later step is skipped, yet the commit step still runs with ret
			// false.
			ret = doDBDeleteS(hm, cn);
			CreateactionsWF createactionsWF = null;
			CreateactiondetailsWF createactiondetailsWF = null;

			if (ret ) {
				hm.put("IS_NEW","true");

				if (UtilsWF.isValueGTzero(hm, "ACTION_ID")  ) {
					hm.put("IS_NEW", "false");
				}

				// Overwrites the DELETED event type that doDBDelete may have just put into the
				// map.
				hm.put("EVENT_TYPE", com.fendatix.systemi.client.util.CallEventChannel.CREATED);

				//call actions write
				createactionsWF = new CreateactionsWF();
				ret = createactionsWF.doDBOperationWrite(hm, cn);
			}
			action_id = (String)hm.get("ACTION_ID");
			if (ret) {
				// Replaces the "UPDATE" value that doDBDelete put under x_mode.
				hm.put("x_mode","ADD");
				ret = (new ModifyActionsWF()).doDBOperationWrite(hm,cn);
				String template_name = (String)hm.get("TEMPLATE_NAME");
			}
			//action details write
			if (ret) {
				createactiondetailsWF = new CreateactiondetailsWF();
				ret = createactiondetailsWF.doDBOperationWrite(hm, cn);
			}

			////ACTION_COMMON_PARAMETERS write/delete
			if (ret 
					&& ret 
					&& hm.get("ACTION_COMMON_PARAMETERS")!= null) {
				ArrayList al  = (ArrayList)hm.get("ACTION_COMMON_PARAMETERS");
				// The loop condition stops at the first row whose write fails, so later rows are
				// not attempted.
				for (int i=0;(i<al.size() && ret);i++) {
					HashMap dbParam = (HashMap) al.get(i);
					// Each row is stamped as an insert under the current action's id before it is
					// written.
					dbParam.put("x_mode","INSERT");
					dbParam.put("ACTION_ID",action_id);
					CreateEditActionParamCommonWF comParam = new CreateEditActionParamCommonWF();
					ret = comParam.doDBOperationWrite(dbParam,cn);
					UtilsWF.moveErrorMessage(dbParam,hm);
					// If the writer left the literal "replace" as ACTION_ID, the row gets the
					// current action id back.
					if (((String)dbParam.get("ACTION_ID")).equals("replace")) {
						dbParam.put("ACTION_ID", action_id);
					}
					if (ret) al.set(i,dbParam);
				}//end of i loop
				if (ret) hm.put("ACTION_COMMON_PARAMETERS",al);
			}

			////ACTION_PARAMETERS write/delete
			if (ret 
					&& ret 
					&& hm.get("ACTION_PARAMETERS")!= null) {
				ArrayList al  = (ArrayList)hm.get("ACTION_PARAMETERS");
				for (int i=0;(i<al.size() && ret);i++) {
					HashMap dbParam = (HashMap) al.get(i);
					dbParam.put("x_mode","INSERT");
					dbParam.put("ACTION_ID",action_id);
					CreateEditActionParamWF actParam = new CreateEditActionParamWF();
					ret = actParam.doDBOperationWrite(dbParam,cn);
					UtilsWF.moveErrorMessage(dbParam,hm);
					if (((String)dbParam.get("ACTION_ID")).equals("replace")) {
						dbParam.put("ACTION_ID", action_id);
					}
					if (ret) al.set(i,dbParam);
				}//end of i loop
				if (ret) hm.put("ACTION_PARAMETERS",al);
			}	
			//ACTION ATTACHMENTS write/delete
			if (ret  
					&& hm.get("ACTION_ATTACHMENTS")!= null) {
				ArrayList al  = (ArrayList)hm.get("ACTION_ATTACHMENTS");
				Logger.debug(CLASS_ID,"assocaite reports size: "+al.size(), null);
				// Same pattern as the parameter lists, but without the "replace" check on
				// ACTION_ID.
				for (int i=0;(i<al.size() && ret);i++) {
					HashMap dbParam = (HashMap) al.get(i);
					dbParam.put("x_mode","INSERT");
					dbParam.put("ACTION_ID",action_id);

					CreateactionattachWF actParam = new CreateactionattachWF();
					ret = actParam.doDBOperationWrite(dbParam,cn);
					UtilsWF.moveErrorMessage(dbParam,hm);
					if (ret) al.set(i,dbParam);
				}//end of i loop
				if (ret) hm.put("ACTION_ATTACHMENTS",al);
			}

			//ACTION_ASSOCIATE_INFOLET_PARAMETERS  write/delete
			if (ret 
					&& ret 
					&& hm.get("ASSOCIATE_INFOLET_PARAMETERS") != null) {
				ArrayList al  = (ArrayList)hm.get("ASSOCIATE_INFOLET_PARAMETERS");
				Logger.debug(CLASS_ID,"assocaite_infolet_param size: "+al.size(), null);
				for (int i=0;(i<al.size() && ret);i++) {
					HashMap dbParam = (HashMap) al.get(i);
					Logger.debug(CLASS_ID,"dbParam: "+dbParam, null);
					dbParam.put("x_mode","INSERT");
					dbParam.put("ACTION_ID",action_id);
					CreateEditAssociateInfoletParamWF actAsscPrmInf  = new CreateEditAssociateInfoletParamWF();
					ret = actAsscPrmInf.doDBOperationWrite(dbParam,cn);
					UtilsWF.moveErrorMessage(dbParam,hm);
					if (((String)dbParam.get("ACTION_ID")).equals("replace")) {
						dbParam.put("ACTION_ID", action_id);
					}
					if (ret) al.set(i,dbParam);
				}//end of i loop
				if (ret) hm.put("ASSOCIATE_INFOLET_PARAMETERS",al);
			}
			//commit or roll back
			if (createactionsWF == null) createactionsWF = new CreateactionsWF();
			createactionsWF.doCommitAndAfter(ret, hm, cn);
			if (createactiondetailsWF != null) createactiondetailsWF.doCommitAndAfter(ret, hm, cn);

			// x_mode is reset only on the two parameter lists and only after success.
			if (ret) {			
				WorkFlowDBIO.resetXmode(hm,"ACTION_COMMON_PARAMETERS");			
				WorkFlowDBIO.resetXmode(hm, "ACTION_PARAMETERS");
			}
		}
		catch (Exception e) {
			ret=false;
			message ="exception: "+e;
			Logger.error(CLASS_ID,"Exception...", e);
		}
		finally {
		}
		return ret;
	}
	public static  boolean doDBDeleteS(HashMap hm, Connection cn) 
	{
		return (new ProcessDBActionWF()).doDBDelete(hm, cn);
	}
	public boolean doDBDelete(HashMap hm, Connection cn)
	{
		boolean ret=true;
		String corrective_action_id = "";
		String msg = "";
		// Nothing happens without a positive ACTION_ID, and true is returned.
		if (UtilsWF.isValueGTzero(hm, "ACTION_ID") ) {
			hm.put("x_mode","UPDATE");
			ret = (new ModifyActionsWF()).doDBOperationWrite(hm,cn);
			if (ret) {	
				String action_id = (String) hm.get("ACTION_ID");

				int action_id_int = -1;
				try {
					// A non-numeric id leaves -1, which skips the attachment delete.
					action_id_int = Integer.parseInt( action_id );
				} catch (Exception e) {}
				if (action_id_int >  0) {
					msg= "delete from si_action_attachments"
							+" where action_id="+action_id;
					Logger.debug(CLASS_ID,"\nDELETE ALL ACTION_PARAMETERS..."+msg, null);
					ret = SQLHelper.executeUpdate(cn, msg, false);
					UtilsWF.storeErrorMessage(ret, hm, "ERROR attempting to delete action attachments. Query..."+msg);
					Logger.debug(CLASS_ID,"\n after delete all action attachments...success..."+ret, null);
				}
			}
			if (ret) {
				Logger.debug(CLASS_ID,"TRYING TO DELETE AN ACTION AND NOTIFY RELATED ALERT!!!!", null);
				//alert deletion
				hm.put("EVENT_TYPE", com.fendatix.systemi.client.util.CallEventChannel.DELETED);
				CreateactionsWF createactionsWF = new CreateactionsWF();
				createactionsWF.sendevent(hm,cn);						
			}		
		}
		return ret;
	}
	/**
	 * Unlike doDBDelete, this sends x_mode "DELETE", leaves attachments alone and needs no
	 * instance.
	 */
	public static  boolean deleteDummyAction(HashMap hm, Connection cn) 
	{
		boolean ret=true;
		String msg = "";
		if (UtilsWF.isValueGTzero(hm, "ACTION_ID") ) {
			hm.put("x_mode","DELETE");
			ret = (new ModifyActionsWF()).doDBOperationWrite(hm,cn);
			if (ret) {	
				Logger.debug(CLASS_ID,"TRYING TO DELETE A --DUMMY-- ACTION AND NOTIFY RELATED ALERT!!!!", null);
				//alert deletion
				hm.put("EVENT_TYPE", com.fendatix.systemi.client.util.CallEventChannel.DELETED);
				CreateactionsWF createactionsWF = new CreateactionsWF();
				createactionsWF.sendevent(hm,cn);						
			}		
		}
		return ret;
	}
	public static  boolean doDBXferS(HashMap hm, HashMap xferHm) 
	{
		return (new ProcessDBActionWF()).doDBXfer(hm, xferHm);
	}
	public boolean doDBXfer(HashMap hm, HashMap xferHm)
	{
		boolean ret=true;
		try 
		{
			String action_id  = (String) hm.get("ACTION_ID");
			ArrayList al = null;
			String idName = "ACTION_ID";

			// Picks from xferHm's MAIN_HM_AL the entries whose ACTION_ID matches this action.
			al = WorkFlowDBIO.findAl("MAIN_HM_AL",xferHm,idName,action_id);
			Logger.debug(CLASS_ID,"alMain size: "+al.size(), null);
			// Only the first match is merged, and its keys overwrite any the map already holds.
			if (al != null && al.size() > 0 && al.get(0) != null ) {
				//transfer all the items from the matched hashmap
				hm.putAll((HashMap)al.get(0));
			}
			// The lists are stored without the _AL suffix, the names doDBWrite iterates over.
			hm.put("ACTION_COMMON_PARAMETERS", WorkFlowDBIO.findAl("ACTION_COMMON_PARAMETERS_AL",xferHm,idName,action_id));
			hm.put("ACTION_PARAMETERS", WorkFlowDBIO.findAl("ACTION_PARAMETERS_AL",xferHm,idName,action_id));
			hm.put("ASSOCIATE_INFOLET_PARAMETERS", WorkFlowDBIO.findAl("ASSOCIATE_INFOLET_PARAMETERS_AL",xferHm,idName,action_id));
		}
		catch (Exception e) {
			ret=false;
			message ="exception: "+e;
			Logger.error(CLASS_ID,"Exception...", e);
		}
		finally {
		}
		return ret;
	}
	public static  boolean doDBReadS(HashMap hm, Connection cn) 
	{
		return (new ProcessDBActionWF()).doDBRead(hm, cn);
	}
	public boolean doDBRead(HashMap hm, Connection cn)
	{
		boolean ret=true;
		try 
		{
			//build read queries, fetch and populate hashmap
			String process_flow_id = (String)hm.get("PROCESS_FLOW_ID");
			// A null or non-numeric PROCESS_FLOW_ID throws into the catch; zero or below reads
			// nothing and returns true.
			int process_flow_id_int = Integer.parseInt(process_flow_id);
			if (process_flow_id_int > 0) {
				String query = "";
				// Each subquery limits rows to actions placed in the flow's layout with object_id
				// above zero and a non-zero ACTION_ID.
				query = "select * from si_ems_action_edit_v"
						+" where ACTION_ID in (select ACTION_ID "
						+"    from  SI_PROCESS_FLOW_LAYOUT "
						+"    where PROCESS_FLOW_ID ="+process_flow_id
						+" and object_id >0 "
						+"    and ACTION_ID != 0)";
				CreateactionsWF read_createactionsWF = new CreateactionsWF();
				read_createactionsWF.setReadQuery(query);
				ret = read_createactionsWF.doDBOperationRead("MAIN_HM_AL",hm,cn);
				//read sub tables with query check
				query = "select * from si_action_parameter_inputs"
						+" where ACTION_ID in (select ACTION_ID "
						+"    from  SI_PROCESS_FLOW_LAYOUT "
						+"    where PROCESS_FLOW_ID ="+process_flow_id
						+" and object_id >0 "
						+"    and ACTION_ID != 0)"
						+" order by parameter_seq";
				CreateEditActionParamCommonWF read_createParamObj = new CreateEditActionParamCommonWF();
				read_createParamObj.setReadQuery(query);
				// ret sits after && so this read always runs, and any failure along the way makes
				// the final result false.
				ret = read_createParamObj.doDBOperationRead("ACTION_COMMON_PARAMETERS_AL",hm,cn) && ret;
				// si_parameters rows are split by metric_id: null or empty go here, positive go to
				// the associate infolet list, and a value such as 0 lands in neither.
				query = "select * from si_parameters"
						+" where ACTION_ID in (select ACTION_ID "
						+"    from  SI_PROCESS_FLOW_LAYOUT "
						+"    where PROCESS_FLOW_ID ="+process_flow_id
						+" and object_id >0 "
						+"    and ACTION_ID != 0)"
						+"     and (metric_id is null or metric_id = '')"
						+" order by SEQUENCE_NUMBER";
				CreateEditActionParamWF read_createActionParamObj = new CreateEditActionParamWF();
				read_createActionParamObj.setReadQuery(query);
				ret = read_createActionParamObj.doDBOperationRead("ACTION_PARAMETERS_AL",hm,cn) && ret;
				query = "select * from si_parameters"
						+" where ACTION_ID in (select ACTION_ID "
						+"    from  SI_PROCESS_FLOW_LAYOUT "
						+"    where PROCESS_FLOW_ID ="+process_flow_id
						+" and object_id >0 "
						+"    and ACTION_ID != 0)"
						+"     and (metric_id >0)"
						+" order by SEQUENCE_NUMBER";
				CreateEditAssociateInfoletParamWF read_createAssocInfoParamObj = new CreateEditAssociateInfoletParamWF();
				read_createAssocInfoParamObj.setReadQuery(query);
				ret = read_createAssocInfoParamObj.doDBOperationRead("ASSOCIATE_INFOLET_PARAMETERS_AL",hm,cn) && ret;

			}//end of process flow id greater than zero
		}
		catch (Exception e) {
			ret=false;
			message ="exception: "+e;
			Logger.error(CLASS_ID,"Exception...", e);
		}
		finally {
		}
		return ret;
	}	

}
