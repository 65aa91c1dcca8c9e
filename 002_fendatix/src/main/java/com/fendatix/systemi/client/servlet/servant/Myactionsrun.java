package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.server.action.Action;
import com.fendatix.systemi.server.action.CorrectiveAction;
import com.fendatix.systemi.server.action.ExecAction;
import com.fendatix.systemi.server.action.HTTPAction;
import com.fendatix.systemi.server.action.NonSqlAction;
import com.fendatix.systemi.server.action.SQLAction;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.server.common.Metricparameterstore;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Runs the selected action.
 * <p>
 * The action matching the action type is created and executed with the
 * given parameters.  If the execution reports a failure, it is logged and
 * the failure message is returned in "ALERT_MSG"; otherwise the success
 * message is returned.
 * @see Myactionsview
 * @see Myactionsgetparampopup
 */
public class Myactionsrun
{
	private static final String CLASS_ID = "Myactionsrun";
	
	//construct execute it immediately
	public Myactionsrun(HashMap data, BaseFormProcessor req) {
	  doRunAction(data, req);
	}
	
	public static void doRunAction(HashMap data, BaseFormProcessor req) {
	  
		ArrayList arr;
		String goodMessage = "";
		String s;
		int user_id = 0;
		String corrective_action_id = null;
		Action action = null;
		String action_type_id = null;

		//convert user_id to int
		user_id = Integer.parseInt(data.get("USER_ID").toString());

		//get corrective action id
		corrective_action_id = data.get("CORRECTIVE_ACTION_ID").toString();

		//get action_type_id
		action_type_id = data.get("ACTION_TYPE_ID").toString();

		//get param array
		arr = (ArrayList) data.get("params");

      //Logger messages
      Logger.debug(CLASS_ID,"...........corrective_action_id... "+corrective_action_id,null);
      Logger.debug(CLASS_ID,"...........action_type_id... "+action_type_id,null);
      Logger.debug(CLASS_ID,"...........user_id... "+user_id,null);
		
		//get params for execution
		try
		{
		  //copy parameters
			Metricparameterstore store = Reportsondemand.getMetricParamStore(arr);
      
			//determine the action type
			int actionId = Integer.parseInt(corrective_action_id);
			int actionType = Integer.parseInt(action_type_id);
			switch (actionType)
			{
				case Action.CORRECTIVEACTION:
					action = new CorrectiveAction(null,null,store);
					break;
				case Action.EXECUTABLEACTION:
					action = new ExecAction(null,null, Controller.getProperties(),store);
					break;
				case Action.HITHTTPACTION:
					action = new HTTPAction(null,null,store);
					break;
				case Action.CALLJAVAMETHODACTION:
					action = new NonSqlAction(null,null,store);
					break;
				case Action.SQLACTION:
					action = new SQLAction(null,null,store);
					break;
			}
			
			if (action != null)
			{
			  //set params
   			action.setUserId(user_id);
   			action.setCorrectiveActionId(actionId);
   			action.setParameters(store);

   			//run action
   			s = action.execute(-1L,-1L);
			}
			else
			{
			    s = "No action created for action type " + actionType;
			    Logger.warning(CLASS_ID,"No action created for action type " + actionType, null);
			}	

			//DEBUG
			Logger.debug(CLASS_ID,"......success indicator from Action.execute()....... " +s,null);
			
			//check for success
			s = Reportsutils.removeIllegalChars(s);
			if (s == null)
        goodMessage = req.getResourceMsg("ALERT_SUCCESS");
			else
			{
			    goodMessage = req.getResourceMsg("ALERT_FAILURE");
          Logger.error(CLASS_ID, s, null, 6, actionId, user_id, 0);
			}
			
			//populate the data set with the message
      data.put("ALERT_MSG", goodMessage);
		}
		catch (Exception e)
		{
			goodMessage = req.getResourceMsg("ERROR");      
			data.put("ALERT_MSG", goodMessage);
			Logger.error(CLASS_ID,"Error while running OnDemandAction... ",e);
		}          
	}
}
