/*
 * Writes an alert record through the inherited WorkFlowDBIO path, then sends one entity change
 * event for that alert. doDBOperationWrite stamps the caller's map with audit ids and fixed text,
 * and for new alerts with enterprise and creation values, before handing it to the superclass
 * write. getProcName and getParamInfoAll override superclass hooks with the procedure name and
 * parameter table. doAfterCommit calls sendevent, but logs and absorbs any exception and then
 * returns false.
 */
package com.fendatix.workflow.ui;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.util.CallEventChannel;
import com.fendatix.systemi.distributed.eventflow.EventType;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.HashMap;

/**
 * This class processes the Alerts.
*/
public class CreatealertsWF extends WorkFlowDBIO {

    /** The CLASS_ID. */
    protected final static String CLASS_ID = CreatealertsWF.class.getSimpleName();

     /**
    * @param hashMap2 the hash map processed by this business object
     */
    public boolean doDBOperationWrite (HashMap hashMap2, Connection conn)  {

        // Set the auto-params.
        hashMap2.put("x_lastupdatedby" ,"" + getUserId());
        // The audit keys in this class are x_lastupdatedby and x_createdby, the same spelling used
        // in its own parameter table.
        hashMap2.put("x_error_code" , null);
        hashMap2.put("x_error_message", null);


        // Putting each date back under its own key changes nothing when it is present. When it is
        // absent, the key is added with a null value, so both date keys exist in the map
        // afterwards.
        hashMap2.put("START_DATE", hashMap2.get("START_DATE"));
        hashMap2.put("END_DATE", hashMap2.get("END_DATE"));
        // Fixed text replaces any ALERT_DESCRIPTION the caller supplied.
        hashMap2.put("ALERT_DESCRIPTION", "Process Flow Alert");

        // IS_NEW must be present as a String, or this throws NullPointerException; case is
        // ignored.
        if(((String)hashMap2.get("IS_NEW")).equalsIgnoreCase("true")){
        	// A new alert is written with no ALERT_ID and no previous run status, and its creator
        	// is the current user.
        	hashMap2.put("ALERT_ID" , null);
	    	hashMap2.put("ENTERPRISE_ID" , "" + getEnterpriseId());
	    	hashMap2.put("ENTERPRISE_NAME" , getEnterpriseName());
	    	hashMap2.put("x_createdby" , "" + getUserId());
	    	hashMap2.put("PREVIOUS_RUN_STATUS" , null);
        }
    	// This sits outside the IS_NEW branch, so updates also refresh the label from ALERT_NAME.
    	hashMap2.put("OBJECT_LABEL" , hashMap2.get("ALERT_NAME"));
        // Now do the actual write.
        return super.doDBOperationWrite(hashMap2, conn);
    }

    /**
     * Unlike the write, this never propagates an exception: any failure in sendevent is logged and
     * the method returns false.
     */
    public boolean doAfterCommit (HashMap map, Connection connection) throws SQLException, Exception{
    	boolean flag = false;
    	try {
              flag = sendevent(map, connection);
        } catch (SQLException sqlexception) {
            Logger.error(CLASS_ID, (new StringBuilder()).append("Failed to sendEvent...").append(sqlexception).toString(), sqlexception);
        } catch (Exception exception) {
            Logger.error(CLASS_ID, (new StringBuilder()).append("Failed to sendEvent...").append(exception).toString(), exception);
        }
        return flag;
    }

    /**
     * Notifies the event channel about this alert.
     */
    public boolean sendevent(HashMap hashMap, Connection connection) throws Exception
    {
        if(true) {
            CallEventChannel calleventchannel = new CallEventChannel("Entity Change Channel", false);
            if(!calleventchannel.isEventChannelAvailable()) {
                // When the channel is unavailable, only the user message is shown; the method
                // still returns true.
                UtilsWF.doUserMessage("EVENT_CHAN_NOT_AVAIL");
            } else {
                // ALERT_ID goes through toString before parsing, so an Integer or a String both
                // work. For "42" the event carries the text "42" and the id 42. A null value
                // throws NullPointerException, which doAfterCommit catches.
                int alert_id = Integer.parseInt(hashMap.get("ALERT_ID").toString());
                Logger.info(CLASS_ID, (new StringBuilder()).append("Calling Channel...with AlertID=").append(alert_id).append(" EVENT_TYPE...").append(((EventType)hashMap.get("EVENT_TYPE")).value()).toString(), null);
                calleventchannel.notifyParties((EventType)hashMap.get("EVENT_TYPE"), CallEventChannel.ALERT, (new StringBuilder("")).append(alert_id).toString(), alert_id);
            }
        }
        // Every path that does not throw returns true.
        return true;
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

        private static String STORED_PROC_NAME =  "Si_alert_sv.process_alert";

        /**
         * Each row holds a map key, a type string built from java.sql.Types and two codes; the
         * trailing "R" rows have empty or unset type strings.
         */
        private String[][] param_info_all =
            {
                {"ALERT_ID", "" + Types.INTEGER, "2","B"},
                {"ENTERPRISE_NAME", "" + Types.VARCHAR, "0","B"},
                {"ALERT_NAME","" + Types.VARCHAR, "0","B"},
                {"ALERT_DESCRIPTION","" + Types.VARCHAR, "0","B"},
                {"ALERTING_CONDITION","" + Types.VARCHAR, "0","B"},
                {"START_DATE", "" + Types.DATE,"0","B"},
                {"END_DATE","" + Types.DATE, "0","B"},
                {"x_createdby", "" + Types.INTEGER, "0","W"},
                {"x_lastupdatedby", "" + Types.INTEGER, "0","W"},
                {"XML", "" + Types.VARCHAR, "0","B"},
                {"COMMENTS", "" + Types.VARCHAR, "0","B"},
                {"PREVIOUS_RUN_STATUS", "" + Types.INTEGER, "0","B"},
                {"EXECUTION_MODE", "" + Types.INTEGER, "0","B"},
                {"x_error_code", "" + Types.INTEGER, "2","W"},
                {"x_error_message", "" + Types.VARCHAR, "2","W"},
                {"METRIC_ID", "", "","R"},
                {"ENTERPRISE_ID", "", "","R"},
                {"START_HOURS", "", "","R"},
                {"START_MINUTES", "", "","R"},
                {"START_AMPM", "", "","R"},
                {"END_HOURS", "", "","R"},
                {"END_MINUTES", "", "","R"},
                {"END_AMPM", "", "","R"},
                {"ALERT_STATUS", "", "","R"},
                {"ALERT_ACTION_STATUS", "", "","R"},
                {"ESCALATION_INTERVAL", "" + Types.INTEGER, "0","R"},
                {"ESCALATION_INFOLET", "" + Types.VARCHAR, "0","R"},
                {"ESCALATION_INFOLET2", "" + Types.VARCHAR, "0","R"},
                {"ESCALATION_DAYS", "" + Types.VARCHAR, "0","R"},
                {"ESCALATION_HOURS", "" + Types.VARCHAR, "0","R"},
                {"ESCALATION_MINUTES", "" + Types.VARCHAR, "0","R"},
                {"START_DATE_TIME", "" + Types.DATE,"0","R"},
                {"END_DATE_TIME","" + Types.DATE, "0","R"},

            };

} // End of CreatealertsWF class
