package com.fendatix.systemi.server.schedule;

import com.fendatix.log.Logger;
import com.fendatix.systemi.interfaces.channel.CommunicationChannel;
import com.fendatix.systemi.server.channel.Utils;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.server.component.Metric;
import com.fendatix.systemi.server.component.NonSqlMetric;
import com.fendatix.systemi.server.metric.InfoletRunLogger;
import com.fendatix.systemi.server.metric.MetricListener;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.systemi.util.ConfigUtils;

import java.sql.Connection;
import java.sql.SQLException;

/**
 *
 * This task is responsible for sending the non sql metric information on communication channel
 *
 */
public class NonSqlTask extends GenericTask
{

	static final String CLASS_ID = "NonSqlTask";

	MetricListener mlistener;

	protected void executeTask()
	{
		Connection c = null;
		Metric mi = schedule.getSIObject();
		String commChannelName = null;
		NonSqlMetric nsm;
		// The channel name comes from x_agent_name_xml when present; otherwise only the
		// NON_SQL_CHANNELNAME setting is given to resolveChannel.
		if ((nsm = NonSqlMetric.createFromXml(mi.getXml())) != null
		&&
		nsm.getField("x_agent_name_xml") != null)
		{
			commChannelName = (String)nsm.getField("x_agent_name_xml");
		}

		CommunicationChannel ch = Utils.resolveChannel(
					commChannelName,
					Controller.getProperty("NON_SQL_CHANNELNAME"),
					"Non SQL channel",
					true,
				false);
		if (null == ch)
		{
			Logger.error(CLASS_ID,
						   "commChannel " + commChannelName
						   + " not connected or null.  skipping exec of infolet: "
						   + mi.getId(),
						   null);
			return;
		}
		// see if the channel is connected; if not, try to connect

		if ( false == ch.isConnected() )
		{
			Logger.warning(CLASS_ID, "Communication channel is disconnected, an attempt to connect it will have been made.", null);
			ch.connect(true);
		}

		if (null == nsm)
		{
			Logger.error(CLASS_ID,
						   "metric xml could not be parsed.  skipping exec of infolet: "
						   + mi.getId(),
						   null);
			return;
		}

		// Id and name are copied from the stored metric, and its database URL and credentials are
		// passed to ensureUrl and ensureCredentials.
		nsm.setId(mi.getId());
		nsm.setName(mi.getName());
		nsm.ensureUrl(mi.getDBURL());
		nsm.ensureCredentials(mi.getDbLogin(), mi.getDbPassword());

		//updating the object with incremental params
		mi.updateIncrementalParam();
		// Params are assigned after updateIncrementalParam, so the request carries the updated
		// values.
		nsm.assignParams(mi.getDefaultParams());

		// Checked again just before sending; the send is attempted even if reconnecting fails.
		if ( ch.isConnected() == false )
		{
			Logger.warning(CLASS_ID, "An attempt to send a message to disconnected channel. A step to connect it will have been done.", null);
			ch.connect(true);
		}

		// The instance is set on the request only when run logging is active; SQLExceptions are
		// logged and the send still happens.
		if ( ConfigUtils.isInfoletRunLogActive() )
		{
// get the instance id.
			try
			{
				c =
						  Controller.getConnectionPool().
								getAutoCommittedConnection("NonSqlTask");

				long infoletId = SQLHelper.getInstanceId(c, "SI_METRIC_RESULTS_S");

				Controller.getConnectionPool().returnConnection(c);
				// Clearing c keeps the finally block from returning the connection twice.
				c = null;
// make a new entry for logging purposes only.
				nsm.setInstance(infoletId);
				InfoletRunLogger.addLog(mi.getId(), infoletId, mi.getDefaultParams());

			}
			catch (SQLException e)
			{
				Logger.error(CLASS_ID, "Caught while obtaining instance id for infolet run "
						+ mi.getId(), e);
			}
			finally
			{
				if (c != null)
				{
					Controller.getConnectionPool().returnConnection(c);
				}
			}
		}

		try
		{
			// Send failures are logged only.
			ch.send(nsm.getInXml());

		}
		catch (Exception e)
		{
			Logger.error(CLASS_ID, "caught while sending on commChannel; mid: "
					   + mi.getId(), e);
		}

	}

	/**
	 * Returns early on interrupt without rethrowing.
	 */
	void xsleep(long millis)
	{
		try
		{
			Thread.sleep(millis);
		}
		catch (InterruptedException e)
		{
		}
	}

}

// class NonSqlTask
