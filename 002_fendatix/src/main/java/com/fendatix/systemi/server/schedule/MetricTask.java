package com.fendatix.systemi.server.schedule;

import com.fendatix.log.Logger;
import com.fendatix.systemi.interfaces.channel.CommunicationChannel;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.server.component.Metric;
import com.fendatix.systemi.server.metric.InfoletRunLogger;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.systemi.util.ConfigUtils;

import java.sql.Connection;
import java.sql.SQLException;

/**
 *
 * This task is responsible for sending the metrics information on
 * communication channel
 *
 */
public class MetricTask extends GenericTask
{
   /**
	* ID that uniquely identifies the class in logs
	*/
   private static final String CLASS_ID = "MetricTask";

   /**
	* This method will do the following.
	* <UL>
	* <LI>constructs the XML representation </LI>
	* <LI>Sends it to the Agent </LI>
	* </UL>
	*/
   protected void executeTask()
   {
		CommunicationChannel ch = null;
		//getting the infolet object
        Metric mi = schedule.getSIObject();

        // Metrics without an app agent name use the controller's default channel.
        if (null == mi.getAppAgentName())
        {
			ch = componentController.getCommunicationChannel();
		}
		else
        {
			ch = componentController.getCommunicationChannel(
					mi.getAppAgentName());
		}

        // With no channel nothing is sent and only an error is logged.
        if (null != ch)
        {
            // creating the xml to be sent to the agent.
            StringBuffer strXML = new StringBuffer(400);
            strXML.append("<?xml version=\"1.0\"?>\n");

            String dtd = componentController.getProperty("DTDURL");
            // The DOCTYPE line is written only when the DTDURL property is set.
            if (dtd != null)
            {
				strXML.append("<!DOCTYPE METRIC SYSTEM \"").append(dtd).append(
					   "\">\n");
			}

			//updating the object with incremental params
			mi.updateIncrementalParam();

			// assigning instance id to each infolet run
			long instanceId = -1;

			// instanceId stays -1 unless run logging is active and the sequence read succeeds;
			// SQLExceptions are logged and the request is still sent.
			if (ConfigUtils.isInfoletRunLogActive())
			{
	            Connection c = null;
	      		try
	            {
	                c = Controller.getConnectionPool().
	                        getAutoCommittedConnection("MetricTask");
	                instanceId=SQLHelper.getInstanceId(c, "SI_METRIC_RESULTS_S");
	                Controller.getConnectionPool().returnConnection(c);
	                // Clearing c keeps the finally block from returning the same connection a
	                // second time; it returns it only if an exception came first.
	                c=null;
	                //Adding the instance value and it's incremental param and values in the static mapping
	                InfoletRunLogger.addLog(mi.getId(), 
	                                        instanceId,
	                                        mi.getDefaultParams());
	            }
	            catch( SQLException e )
	            {
	                Logger.error(CLASS_ID, "Caught while obtaining instance id for infolet run "
	                                        + mi.getId(), e);
	            }
	            finally
	            {
					if( c != null )
	                {
	                    Controller.getConnectionPool().returnConnection(c);
	                }
	            }
      	    }

            // sending the infolet properties to the Agent
            strXML.append(mi.getAgentXml(instanceId));

            if( !ch.isConnected() )
            {
				Logger.warning(CLASS_ID, "An attempt to send a message to disconnected channel. A step to connect it will have been done.", null);
				// The send below is attempted whether or not this reconnect succeeded.
				ch.connect(true);
			}

            try
            {
	            // Send failures are logged, not rethrown, so the schedule still completes.
	            ch.send(strXML.toString());
			}
			catch (Exception e)
			{
				Logger.error(CLASS_ID, "Caught while sending infolet request " 
										+ mi.getAppAgentName() 
										+ " on commChannel", e);
			}
		}
		else
		{
			//No channel is active. Log an error
			Logger.error(CLASS_ID, "Cannot execute infolet: " 
									+ mi 
									+ ", commChannel for app: '" 
									+ mi.getAppAgentName() + "' is null", null);
		}
   }
}
