/*
 * Manages user role assignments for a process flow. A write passes the map to
 * CreateuserrolesassignWF and then runs its commit step with the outcome. A read loads all
 * assignments for the flow and the current enterprise under USER_ROLES_ASSIGN. doDBXfer copies the
 * first entry matching ROLE_ID back into the map, and remove does nothing and returns true.
 */
package com.fendatix.workflow.ui;

import com.fendatix.log.Logger;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;

public class ProcessDBAssignuserroleWF extends WorkFlowDBIO 
{
	protected static final String CLASS_ID = "ProcessDBAssignuserroleWF";

	public ProcessDBAssignuserroleWF () 
	{
		super();
	}

	/**
	 * Modes other than the three listed return true untouched.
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
		return (new ProcessDBAssignuserroleWF()).doDBWrite(hm, cn);
	}
	public boolean doDBWrite(HashMap hm, Connection cn)
	{
		boolean ret=true;
		int step=1;
		try 
		{
			Logger.debug(CLASS_ID,"\nhashmap...\n"+hm, null);
			CreateuserrolesassignWF create = new CreateuserrolesassignWF();
			ret = create.doDBOperationWrite(hm, cn);

			Logger.debug(CLASS_ID,"\n heading for doCommitAndAfter...", null);
			// The commit step runs even when the write failed, receiving ret false.
			create.doCommitAndAfter(ret, hm, cn);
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
	
	public static  boolean doDBXferS(HashMap hm, HashMap xferHm) 
	{
		return (new ProcessDBAssignuserroleWF()).doDBXfer(hm, xferHm);
	}
	public boolean doDBXfer(HashMap hm, HashMap xferHm)
	{
		boolean ret=true;
		try 
		{
			String role_id  = (String) hm.get("ROLE_ID");
			
			String idName = "ROLE_ID";
			//single hashmap
			ArrayList al = null;
			// Uses the USER_ROLES_ASSIGN key that doDBRead fills, matching entries on ROLE_ID.
			al = WorkFlowDBIO.findAl("USER_ROLES_ASSIGN",xferHm,idName,role_id);
			if (al != null && al.size() > 0 && al.get(0) != null ) {
				//transfer all the items from the matched hashmap
				hm.putAll((HashMap)al.get(0));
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
	public static  boolean doDBReadS(HashMap hm, Connection cn) 
	{
		return (new ProcessDBAssignuserroleWF()).doDBRead(hm, cn);
	}
	public boolean doDBRead(HashMap hm, Connection cn)
	{
		boolean ret=true;
		int step=1;
		try 
		{
			String process_flow_id = (String)hm.get("PROCESS_FLOW_ID");
			Logger.debug(CLASS_ID,"\n process_flow_id..."+process_flow_id, null);
			
			// Trims before parsing, so " 12 " works; null or blank throws into the catch, and
			// unlike the action classes zero still runs the query.
			int process_flow_id_int = Integer.parseInt(process_flow_id.trim());
			
			String query = "";
			query = "select * from si_user_roles_assign "
			+" where PROCESS_FLOW_ID = "+process_flow_id_int
			+" AND ENTERPRISE_ID="+getEnterpriseId();
			
			CreateuserrolesassignWF create = new CreateuserrolesassignWF();
			create.setReadQuery(query);
			ret = create.doDBOperationRead("USER_ROLES_ASSIGN", hm, cn);
			
			
		}
		catch (Exception e) {
			// This catch keeps the text in message but, unlike the others, does not log.
			ret=false;
			message ="exception: "+e;
		}
		finally {
		}
		return ret;
	}	
	public static  boolean doDBDeleteS(HashMap hm, Connection cn) 
	{
		return (new ProcessDBAssignuserroleWF()).doDBDelete(hm, cn);
	}
	public boolean doDBDelete(HashMap hm, Connection cn)
	{
		// Removal is a no-op, so OP_REMOVE through driver always reports success.
		return true;	
		}

}
