/*
 * Dispatches create/edit, remove and read requests for a corrective action, each through a static
 * wrapper that builds a fresh instance and works on the caller's HashMap and Connection. A write
 * first negates enterprise_id on the existing corrective row. It then writes the action record and
 * the corrective record and hands the shared outcome to each writer's doCommitAndAfter. A read
 * runs three queries in a chain: the action, then the corrective action whose id the first read
 * left in the map, then that corrective action's parameters.
 */
package com.fendatix.workflow.ui;

import com.fendatix.log.Logger;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.Connection;
import java.util.HashMap;

public class ProcessDBActionCorrectiveWF extends WorkFlowDBIO 
{
	protected static final String CLASS_ID = "ProcessDBActionCorrectiveWF";

	public ProcessDBActionCorrectiveWF () {
		super();
	}

	/**
	 * Modes other than the three listed fall to default and return true without touching the
	 * database.
	 */
	public static boolean driver(int x_mode, HashMap hm, Connection cn)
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
		return (new ProcessDBActionCorrectiveWF()).doDBWrite(hm, cn);
	}
	public boolean doDBWrite(HashMap hm, Connection cn)
	{
		boolean ret=true;
		int step=1;
		try {
			String action_id="";
			String corrective_action_id = "";
			String x_mode = "";
			// The sign change runs before any write; if it fails, ret is false, so both writes are
			// skipped but the commit step below still runs with false.
			ret = doDBDeleteS(hm, cn);
			CreateactionsWF createactionsWF = new CreateactionsWF();
			CreatecorrectiveactionsWF createcorrectiveactionsWF = null;

			if (ret ) {
				hm.put("IS_NEW","true");

				// IS_NEW stays "true" unless UtilsWF.isValueGTzero accepts ACTION_ID, e.g. "15"
				// gives "false".
				if (UtilsWF.isValueGTzero(hm, "ACTION_ID")  ) {
					hm.put("IS_NEW", "false");
				}
				//call actions write
				createactionsWF = new CreateactionsWF();
				ret = createactionsWF.doDBOperationWrite(hm, cn);
			}
			action_id = (String)hm.get("ACTION_ID");
			//corrective write
			if (ret ) {
				createcorrectiveactionsWF = new CreatecorrectiveactionsWF();
				ret = createcorrectiveactionsWF.doDBOperationWrite(hm, cn);
			}
			// createactionsWF is never null here, but the corrective writer exists only if the
			// actions write succeeded, hence the null check on the next line.
			createactionsWF.doCommitAndAfter(ret, hm, cn);
			if (createcorrectiveactionsWF != null) createcorrectiveactionsWF.doCommitAndAfter(ret, hm, cn);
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
		return (new ProcessDBActionCorrectiveWF()).doDBDelete(hm, cn);
	}
	public boolean doDBDelete(HashMap hm, Connection cn)
	{
		boolean ret=true;
		String msg = "";
		// With no positive CORRECTIVE_ACTION_ID nothing runs and true is returned.
		if (UtilsWF.isValueGTzero(hm, "CORRECTIVE_ACTION_ID")) {
			// Negates the column rather than deleting the row, e.g. enterprise_id 42 becomes -42.
			msg= "update si_corrective_actions set "
					+"enterprise_id=-1*enterprise_id"
					+" where corrective_action_id="+hm.get("CORRECTIVE_ACTION_ID");
			Logger.debug(CLASS_ID,"\nquery to change sign of ent_id in corrective action... "+msg, null);
			ret = SQLHelper.executeUpdate(cn, msg, false);
			UtilsWF.storeErrorMessage(ret, hm, "ERROR attempting to change sign on ent_id of corrective action. Query..."+msg);
		}

		return ret;
	}
	public static  boolean doDBReadS(HashMap hm, Connection cn) 
	{
		return (new ProcessDBActionCorrectiveWF()).doDBRead(hm, cn);
	}
	public boolean doDBRead(HashMap hm, Connection cn)
	{
		boolean ret=true;
		try {
			//call actions read
			String corrective_action_query = "";
			String action_id = (String)hm.get("ACTION_ID");
			String corrective_action_id = "";
			// Integer.parseInt throws on a null or non-numeric ACTION_ID, which the catch turns
			// into false; a value of zero or below reads nothing and returns true.
			if (Integer.parseInt(action_id) > 0) {
				String action_query = "";
				action_query = "select * from si_ems_action_edit_v where "
						+"ENTERPRISE_ID="+getEnterpriseId()
						+" and ACTION_ID="+action_id;
				
				CreateactionsWF createactionsWF = new CreateactionsWF();
				createactionsWF.setReadQuery(action_query);
				ret = createactionsWF.doDBOperationRead("", hm, cn);
				
				if (ret) {//read corrective action
					// Trimming and reparsing normalizes the id, e.g. " 007 " becomes "7"; a
					// missing key throws and ends in the catch.
					corrective_action_id = String.valueOf(Integer.parseInt(((String) hm.get("CORRECTIVE_ACTION_ID")).trim()));
					corrective_action_query  = "select * from si_corrective_actions_v where "
							+"CORRECTIVE_ACTION_ID="+corrective_action_id;
					
					CreatecorrectiveactionsWF createcorrectiveactionsWF = new CreatecorrectiveactionsWF();
					createcorrectiveactionsWF.setReadQuery(corrective_action_query);
					ret = createcorrectiveactionsWF.doDBOperationRead("", hm, cn);
				}
				
				// corrective_action_id is set whenever ret is still true here, because the
				// corrective read only runs after a successful action read.
				if (ret) {
					String q = "select * from si_corr_action_parameters_v"
							+" where CORRECTIVE_ACTION_ID="+corrective_action_id
							+" order by SEQUENCE_NUMBER";
					CreateEditActionParamCorrWF read_createParamObj = new CreateEditActionParamCorrWF();
					read_createParamObj.setReadQuery(q);
					ret  = read_createParamObj.doDBOperationRead("ACTION_PARAMETERS",hm,cn);
				}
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

}
