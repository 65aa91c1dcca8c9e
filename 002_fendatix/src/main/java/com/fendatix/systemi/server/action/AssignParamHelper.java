/*
 * Fills the assignment-related entries of a parameter store from the first row of the view
 * SI_<baseId>_V for one instance, plus an assignment text looked up in SI_EVENT_ASSIGNMENTS.
 * Entries are matched by parameter name against the RES_PAR_* constants, and each name takes a
 * fixed column of the row. The static patch writes into the store in place. create does the same
 * but also records each matched index and value in a new helper, and the instance patch writes
 * those values back into that same store object. The event entry is filled last, because its
 * lookup needs the infolet id read from the row.
 */
package com.fendatix.systemi.server.action;

import com.fendatix.log.Logger;
import com.fendatix.systemi.server.common.Metricparameters;
import com.fendatix.systemi.server.common.Metricparameterstore;
import com.fendatix.systemi.sql.ResultHandler;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import lombok.SneakyThrows;

public class AssignParamHelper
{
private static final String CLASS_ID = "AssignParamHelper";
/**
 * Indexes of the matched store entries, set by create. The value -1 means no entry with that name
 * was found, and the instance patch skips it.
 */
protected int iid_i=-1;
protected int en_i=-1;
protected int ai_i=-1;
protected int from_i=-1;
protected int to_i=-1;
protected int pi_i=-1;
/**
 * Values captured by create. The instance patch writes them back at the indexes above.
 */
protected String pid;
protected String aid;
protected String evName;
protected String iid;
protected String from;
protected String to;

/**
 * Names compared against each entry's parameter name. The row column each one takes is fixed by
 * the query's column order: form_infolet_id 1, from_user 2, username 3 (into to_user), assign_id
 * 4.
 */
public final static String RES_PAR_NAME = "event";
public final static String RES_PAR_FROM = "from_user";
public final static String RES_PAR_ASSIGN_ID = "assign_id";
public final static String RES_PAR_TO = "to_user";
public final static String RES_PAR_IID = "form_infolet_id";
public final static String RES_PAR_PID = "process_id";

/**
 * The store create filled. The instance patch acts only when it is given this very object,
 * compared by identity.
 */
Metricparameterstore parameters;

@SneakyThrows
public static void patch(Connection conn, Metricparameterstore paramStore, long baseId, long instanceId, long procId)
	{
	// Ids below 1 cannot name a view row, so the store is left untouched.
	if (baseId < 1 || instanceId < 1)
		return;
	// Slot 0 holds the index of the form_infolet_id entry, slot 1 the index of the event entry and
	// slot 2 the index of the process_id entry. An array is used because the anonymous handler
	// cannot assign local variables.
	int par_i[] = {-1, -1, -1};
	String query = "SELECT form_infolet_id,from_user,username,assign_id FROM SI_"
		+ baseId + "_V"
		+ " WHERE INSTANCE_ID = " + instanceId;
	if (!SQLHelper.executeQuery(conn, query
				   , new ResultHandler()
		{
		public void handle(ResultSet rs) throws SQLException
			{
			// Only the first row is read. An empty result throws inside the handler instead of
			// leaving entries unfilled.
			if (rs.next())
				{
				for (int i=0; i< paramStore.size(); i++)
					{
					Metricparameters parm = (Metricparameters)paramStore.elementAt(i);
					if (RES_PAR_IID.equals(parm.getParameterName()))
						{
						parm.setParameterValue(rs, 1);
						par_i[0]=i;
						}
					else if (RES_PAR_PID.equals(parm.getParameterName()))
						{
						// The process id comes from the argument, not from the row.
						parm.setParameterValue(procId+"");
						par_i[2]=i;
						}
					else if (RES_PAR_FROM.equals(parm.getParameterName()))
						{
						parm.setParameterValue(rs, 2);
						}
					else if (RES_PAR_TO.equals(parm.getParameterName()))
						{
						parm.setParameterValue(rs, 3);
						}
					else if (RES_PAR_NAME.equals(parm.getParameterName()))
						{
						// Only the position is kept here. Its value needs the infolet id, which
						// may sit at a later index, so the lookup waits until the loop ends.
						par_i[1] = i;
						}
					else if (RES_PAR_ASSIGN_ID.equals(parm.getParameterName()))
						{
						parm.setParameterValue(rs, 4);
						}
					}
				}
			else
				throw new SQLException("No records for static parameters have been returned.");
			}
		}))	        
         return;
	// The lookup needs both entries. For example, form_infolet_id at index 0 and event at index 3
	// give par_i {0, 3, -1}, so index 3 receives the text found for the value at index 0.
	if (par_i[0] > -1 && par_i[1] > -1)
		{
		Logger.debug(CLASS_ID,"NAME QUERY : SELECT ASSIGNMENT_TEXT FROM SI_EVENT_ASSIGNMENTS "+
			" WHERE PROCESS_INSTANCE_ID ="+  procId + " AND ROWNUM = 1 AND INFOLET_ID ="+ ((Metricparameters)paramStore.elementAt(par_i[0])).getParameterValue(), null	 );
		try
			{
			((Metricparameters)paramStore.elementAt(par_i[1]))
			.setParameterValue( queryAssignmentText(conn, procId,
				((Metricparameters)paramStore.elementAt(par_i[0])).getParameterValue(), "Undefined"));
			}
		catch(Exception ex)
			{
			// A failed lookup is only logged, and the event entry keeps whatever value it had.
			Logger.error(CLASS_ID, "Exception at getting event name.", ex);
			}
		}
	return;
	}

@SneakyThrows
public static AssignParamHelper create(Connection conn, Metricparameterstore paramStore, long baseId, long instanceId, long procId)
	{
	if (baseId < 1 || instanceId < 1)
		return null;
	AssignParamHelper rtn = new AssignParamHelper();
	String query = "SELECT form_infolet_id,from_user,username,assign_id FROM SI_"
		+ baseId + "_V"
		+ " WHERE INSTANCE_ID = " + instanceId;
	// When the query helper returns false, create returns null instead of a partial helper.
	if (!SQLHelper.executeQuery(conn, query
				   , new ResultHandler()
		{
		public void handle(ResultSet rs) throws SQLException
			{
			if (rs.next())
				{
				for (int i=0; i< paramStore.size(); i++)
					{
					Metricparameters parm = (Metricparameters)paramStore.elementAt(i);
					if (RES_PAR_IID.equals(parm.getParameterName()))
						{
						parm.setParameterValue(rs, 1);
						rtn.iid_i=i; rtn.iid = parm.getParameterValue();
						}
					else if (RES_PAR_PID.equals(parm.getParameterName()))
						{
						rtn.pid = procId+"";
						parm.setParameterValue(rtn.pid);
						rtn.pi_i=i;
						}
					else if (RES_PAR_FROM.equals(parm.getParameterName()))
						{
						parm.setParameterValue(rs, 2);
						rtn.from_i=i; rtn.from = parm.getParameterValue();
						}
					else if (RES_PAR_TO.equals(parm.getParameterName()))
						{
						parm.setParameterValue(rs, 3);
						rtn.to_i=i; rtn.to = parm.getParameterValue();
						}
					else if (RES_PAR_NAME.equals(parm.getParameterName()))
						{
						rtn.en_i=i;
						}
					else if (RES_PAR_ASSIGN_ID.equals(parm.getParameterName()))
						{
						parm.setParameterValue(rs, 4);
						rtn.aid = parm.getParameterValue();
						rtn.ai_i=i;
						}
					}
				}
			else
				throw new SQLException("No records for static parameters have been returned.");
			}
		}))
         return null;
    // Set only after a successful read, so the instance patch can recognise the store by identity.
    rtn.parameters = paramStore;
	// Index -1 means not found, because -1 is the fields' initial value.
	if (rtn.iid_i > -1 && rtn.en_i > -1)
		{
		try
			{
			((Metricparameters)paramStore.elementAt(rtn.en_i)).setParameterValue
			(rtn.evName = queryAssignmentText(conn, procId,
				((Metricparameters)paramStore.elementAt(rtn.iid_i)).getParameterValue(), "Undefined"));
			}
		catch(Exception ex)
			{
			Logger.error(CLASS_ID, "Exception at getting event name.", ex);
			// After a failure, the value captured is the event entry's current value, so a later
			// patch restores that rather than "Undefined".
			rtn.evName = ((Metricparameters)paramStore.elementAt(rtn.en_i)).getParameterValue();
			}
		}
	return rtn;
	}

/**
 * Binds both ids and reads at most one row through ROWNUM = 1. It returns the first column, or
 * defaultValue when the result set is null or empty. The result set and statement are closed in
 * finally, even when an exception propagates.
 */
private static String queryAssignmentText(Connection conn, long procId, String infoletId, String defaultValue) throws SQLException
	{
	PreparedStatement pstmt = SQLHelper.prepareStatement(conn,
		"SELECT ASSIGNMENT_TEXT FROM SI_EVENT_ASSIGNMENTS "+
		" WHERE PROCESS_INSTANCE_ID = ? AND ROWNUM = 1 AND INFOLET_ID = ?");
	ResultSet rs = null;
	try
		{
		pstmt.setLong(1, procId);
		pstmt.setString(2, infoletId);
		rs = SQLHelper.executeQuery(conn, pstmt);
		if (rs != null && rs.next())
			return rs.getString(1);
		return defaultValue;
		}
	finally
		{
		SQLHelper.closeResultSet(rs);
		SQLHelper.closeStatement(pstmt);
		}
	}

/**
 * Rewrites every captured value into its recorded index, so entries changed since create get their
 * values back. Any other store object is ignored.
 */
public void patch(Metricparameterstore st)
	{
	if (st == parameters)
		{
		if (iid_i > -1) ((Metricparameters)st.elementAt(iid_i)).setParameterValue(iid);
		if (en_i > -1) ((Metricparameters)st.elementAt(en_i)).setParameterValue(evName);
		if (ai_i > -1) ((Metricparameters)st.elementAt(ai_i)).setParameterValue(aid);
		if (from_i > -1) ((Metricparameters)st.elementAt(from_i)).setParameterValue(from);
		if (to_i > -1) ((Metricparameters)st.elementAt(to_i)).setParameterValue(to);
		if (pi_i > -1) ((Metricparameters)st.elementAt(pi_i)).setParameterValue(pid);
		}
	}
}
