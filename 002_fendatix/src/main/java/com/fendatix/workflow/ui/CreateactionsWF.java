/*
 * Writes an alert action through the inherited WorkFlowDBIO path, then notifies the entity change
 * event channel for each alert that uses the action. doDBOperationWrite fills audit, enterprise
 * and default values into the caller's map, adds creation-only defaults when IS_NEW is true, and
 * hands the map to the superclass write. getProcName and getParamInfoAll override superclass hooks
 * with the procedure name and a 44-row parameter table. doAfterCommit forwards to sendevent and
 * returns its result.
 */
package com.fendatix.workflow.ui;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.util.CallEventChannel;
import com.fendatix.systemi.distributed.eventflow.EventType;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.HashMap;

/**
 * This class processes the Alert Actions.
*/
public class CreateactionsWF extends WorkFlowDBIO {

    /** The CLASS_ID. */
    protected final static String CLASS_ID = CreateactionsWF.class.getSimpleName();

     /**
      * @param hashMap2 the hash map processed by this business object
      */
    public boolean doDBOperationWrite (HashMap hashMap2, Connection conn)  {

        // Set the auto-params.
        hashMap2.put("x_last_updated_by" ,"" + getUserId());
    	// Error slots are cleared on every write, new or existing, so no value left in the map
    	// from earlier is sent.
    	hashMap2.put("x_error_code" , null);
    	hashMap2.put("x_error_message", null);
    	// The description is fixed text and replaces any value the caller put under DESCRIPTION.
    	hashMap2.put("DESCRIPTION" , "Process Flow Action");
    	hashMap2.put("ENTERPRISE_NAME" , getEnterpriseName());
    	// IS_NEW must be present as a String, or this throws NullPointerException; the comparison
    	// ignores case, so "True" counts as new.
    	if(((String)hashMap2.get("IS_NEW")).equalsIgnoreCase("true")){
	    	// A new action is written with no ACTION_ID, a CORRECTIVE_ACTION_ID of "0" and a run
	    	// type of "1".
	    	hashMap2.put("ACTION_ID" , null);
	    	hashMap2.put("ENTERPRISE_NAME" , getEnterpriseName());
	    	hashMap2.put("ENTERPRISE_ID" , ""+getEnterpriseId());
	    	// Concatenation with "" turns a missing OBJECT_TYPE_DB into the four-letter text
	    	// "null" rather than a null value.
	    	hashMap2.put("ACTION_TYPE" , "" + (String)hashMap2.get("OBJECT_TYPE_DB"));
	    	hashMap2.put("CORRECTIVE_ACTION_ID", "0");
	    	// The start time comes from WorkFlowDBUtils.getSysdate() only for new actions;
	    	// END_DATE is set to null.
	    	hashMap2.put("START_DATE",
	    				 WorkFlowDBUtils.getSysdate() );
	    	hashMap2.put("END_DATE" , null);
	    	hashMap2.put("x_created_by" , "" + getUserId());
	    	hashMap2.put("x_action_run_type" , "1");
    	}
    	// This runs after the IS_NEW branch, so new and existing actions both get ACTION_NAME as
    	// their label.
    	hashMap2.put("OBJECT_LABEL" , hashMap2.get("ACTION_NAME"));
        // Now do the actual write.
        return super.doDBOperationWrite(hashMap2, conn);
    }

    /**
     * Does not catch anything itself, so exceptions sendevent lets through reach the caller.
     */
    public boolean doAfterCommit (HashMap map, Connection connection) throws SQLException, Exception
    {
    	boolean flag = false;
        flag = sendevent(map, connection);
        return flag;
    }

    /**
     * Notifies the event channel about every alert that uses this action.
     */
    public boolean sendevent(HashMap map, Connection connection) {
        // flag stays false until the query and loop finish, so an SQLException makes the method
        // return false. flag2 is set true and never changed, so both log calls run for each alert.
        boolean flag = false;
        boolean flag2 = true;
        PreparedStatement preparedstatement = null;
        ResultSet resultset = null;

       try {
       if (false != flag2) {
    	    preparedstatement = connection.prepareStatement("select alert_id from si_alert_actions_edit_v "
    	                    + "where action_id=?");
    	            // ACTION_ID must be a decimal String; a missing or non-numeric value throws
    	            // NumberFormatException, which the SQLException handler does not catch.
    	            preparedstatement.setInt(1, Integer.parseInt((String)map.get("ACTION_ID")));
    	            resultset = preparedstatement.executeQuery();
    	            // One pass per linked alert. An empty result exits at once and returns true;
    	            // alerts 7 and 9 give two notifications.
    	            do {
    	                if (!resultset.next()) {
    	                    break;
    	                }
    	                long alert_id = resultset.getLong("ALERT_ID");
    	                CallEventChannel calleventchannel =  new CallEventChannel("Entity Change Channel", false);
    	                // When the channel is unavailable, the user gets a message and the method
    	                // returns true without notifying the remaining alerts; the finally block
    	                // still closes the statement and result set.
    	                if (!calleventchannel.isEventChannelAvailable()) {
    	                    UtilsWF.doUserMessage("EVENT_CHAN_NOT_AVAIL");
    	                    return true;
    	                }
    	                if (flag2) {
    	                Logger.info(CLASS_ID, (new StringBuilder()).append("Calling Channel...with AlertID=")
    	                                .append(alert_id).append(" EVENT_TYPE...")
    	                                .append(((EventType)map.get("EVENT_TYPE")).value()).toString(),
    	                                null);
    	                }
    	                // EVENT_TYPE must hold an EventType. The log call above already
    	                // dereferences it, so a missing value throws NullPointerException before
    	                // any notification.
    	                calleventchannel.notifyParties(
    	                                (EventType)map.get("EVENT_TYPE"),
    	                                CallEventChannel.ALERT,
    	                                (new StringBuilder("")).append(alert_id)
    	                                        .toString(), alert_id);
    	                if (flag2) {
    	                Logger.info(CLASS_ID, "Finished Calling Channel...", null);
    	                }
    	            } while (true);
    	        flag = true;
    	        } else {
    	            flag = true;
    	        }
    	    } catch (SQLException sqlexception) {
    	        flag = false;
    	        // The exception text is kept in the inherited message field for the caller to
    	        // read.
    	        message = (new StringBuilder()).append("").append(sqlexception)
    	                .toString();
    	    } finally {
    	        SQLHelper.closeStatement(preparedstatement);
    	        SQLHelper.closeResultSet(resultset);
       }

        return flag;
    }

    @Override
	public String getProcName()
    {
        return STORED_PROC_NAME;

    }

	@Override
	public String[][] getParamInfoAll()
    {
        return param_info_all;
    }

	public String STORED_PROC_NAME =  "Si_alert_sv.process_action";

	/**
	 * Each row holds a map key, a type string built from java.sql.Types (empty in some "R" rows)
	 * and two codes. The trailing comments number the rows 0 to 43.
	 */
	public String[][] param_info_all = {
		{"ACTION_ID", "" + Types.INTEGER, "2","B"},		//0
        {"ENTERPRISE_NAME", "" + Types.VARCHAR, "0","B"},	//1
        {"ACTION_NAME","" + Types.VARCHAR, "0","B"},		//2
        {"ACTION_TYPE", "" + Types.INTEGER, "0","B"},		//3
        {"RECIPIENT_NAME", "" + Types.VARCHAR, "0","B"},	//4
        {"COMMENTS", "" + Types.VARCHAR, "0","B"},		//5
        {"RECIPIENT_EMAIL", "" + Types.VARCHAR, "0","B"},	//6
        {"RECIPIENT_PHONE", "" + Types.VARCHAR, "0","B"},	//7
        {"RECIPIENT_FAX","" + Types.VARCHAR, "0","B"},	//8
        {"RECIPIENT_PAGE", "" + Types.VARCHAR, "0","B"},	//9
        {"RECIPIENT_USERNAME", "" + Types.VARCHAR,"0","B"},//10
        {"METRIC_ID", "" + Types.INTEGER, "0","B"},		//11
        {"EXECUTABLE_ID", "" + Types.INTEGER,"0","B"},		//12
        {"MESSAGE_TEXT", "" + Types.VARCHAR,"0","B"},		//13
        {"MESSAGE_SUBJECT", "" + Types.VARCHAR, "0","B"},	//14
        {"CORRECTIVE_ACTION_ID","" + Types.INTEGER, "0","B"},//15
        {"START_DATE", "" + Types.DATE,"0","W"},		//16
        {"END_DATE","" + Types.DATE, "0","W"},			//17
        {"x_created_by", "" + Types.INTEGER, "0","W"},		//18
        {"x_last_updated_by", "" + Types.INTEGER, "0","W"},//19
        {"XML", "" + Types.VARCHAR, "0","B"},				//20
        {"DESCRIPTION", "" + Types.VARCHAR, "0","B"},		//21
        {"TASK_ID", "" + Types.INTEGER, "0","B"},			//22
        {"x_action_run_type", "" + Types.INTEGER, "0","W"},//23
		{"x_error_code", "" + Types.INTEGER, "2","W"},		//24
		{"x_error_message", "" + Types.VARCHAR, "2","W"},	//25
		{"ENTERPRISE_ID", "", "","R"},		//26
		{"START_HOURS", "", "","R"},		//27
		{"START_MINUTES", "", "","R"},		//28
		{"START_AMPM", "", "","R"},			//29
		{"END_HOURS", "", "","R"},			//30
		{"END_MINUTES", "", "","R"},		//31
		{"END_AMPM", "", "","R"},			//32
		{"ATTACHMENT_OPTION", "" + Types.INTEGER, "0","R"},//33
		{"ATTACHMENT_TYPE", "" + Types.INTEGER, "0","R"},	//34
		{"METRIC_NAME", "" + Types.VARCHAR, "0","R"},		//35
		{"ASSOCIATED_METRIC_NAME", "" + Types.VARCHAR, "0","R"},//36
		{"ASSOCIATED_METRIC_ID", "" + Types.INTEGER, "0","R"},//37
		{"TEMPLATE_NAME", "" + Types.VARCHAR, "0","R"},	//38
		{"MESSAGE_PRIORITY", "" + Types.INTEGER, "0","R"},	//39
		{"ZAPLET_STYLE", "" + Types.VARCHAR, "0","R"},	//40
		{"ASSOCIATED_REPORT_ID", "" + Types.INTEGER, "0","R"},//41
		{"ASSOCIATED_REPORT_USER_ID", "" + Types.INTEGER, "0","R"},//42
		{"ZAPLET_INFOLET_ID", "" + Types.INTEGER, "0","R"},//43
	};

} // End of CreateactionsWF class
