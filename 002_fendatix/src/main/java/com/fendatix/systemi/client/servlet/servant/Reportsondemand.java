package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.reports.Reportsparameter;
import com.fendatix.systemi.server.common.Metricparameters;
import com.fendatix.systemi.server.common.Metricparameterstore;

import java.sql.Connection;
import java.util.HashMap;
import java.util.List;

/**
 * Helper that requests a report run on demand and returns its instance id.
 */
public class Reportsondemand
{
	private static final String CLASS_ID = "Reportsondemand";

	/**
	 * This method requests a run and retrieves an instanceID for the report.
	 * @param metric_id a long metric_id
	 * @param metric_type an int metric_type
	 * @param parameters a List of parameters
	 * @param connection a Connection to DB
	 * @exception ReportsrunException in case the run request failed
	 * @return long an long instance Id
	 */
	public static long doInstanceID(long metric_id, int metric_type, List parameters,
			Connection connection) throws ReportsrunException
	{
		return doInstanceIDPrivate(metric_id, metric_type,
				getMetricParamStore(parameters), connection);
	}

	/**
	 * This method requests a run for the report.
	 * @param metric_id a long metric_id
	 * @param metric_type an int metric_type
	 * @param parameters a hash map (not used)
	 * @param paramStore a Metricparameterstore of parameters
	 * @param connection a Connection to DB
	 * @exception ReportsrunException in case the run request failed
	 */
	public static void doInstanceID(long metric_id, int metric_type, HashMap parameters,
			Metricparameterstore paramStore, Connection connection) throws ReportsrunException
	{
		doInstanceIDPrivate(metric_id, metric_type, paramStore, connection);
	}

	/**
	 * This method requests a run and retrieves an instanceID for the report.
	 * @param metric_id a long metric_id
	 * @param metric_type an int metric_type
	 * @param params a Metricparameterstore of parameters
	 * @param connection a Connection to DB
	 * @exception ReportsrunException in case the run request failed
	 * @return long an long instance Id
	 */
	static long doInstanceIDPrivate(long metric_id, int metric_type, Metricparameterstore params,
			Connection connection) throws ReportsrunException
	{
		long instanceId = Reportsreq.instanceIdQuery(connection);

		String lMessage = Reportsreq.metricRunner(params, metric_id,
				instanceId, metric_type, connection);

		// a status message means the run request failed
		if (lMessage != null)
		{
			Logger.error(CLASS_ID, "Reportsreq.metricRunner failed...Status Message received..."+lMessage, null);
			throw(new ReportsrunException(ReportsrunException.RUNONDEMAND_ERROR));
		}
		return instanceId;
	}

	/**
	 * Converts a list of Reportsparameter into a Metricparameterstore.
	 */
	public static Metricparameterstore getMetricParamStore(List parameters)
	{
		Metricparameterstore retval = new Metricparameterstore();
		if (parameters != null)
		{
			for (int i = 0; i < parameters.size(); i++)
			{
				Reportsparameter p = (Reportsparameter)(parameters.get(i));
				Metricparameters mp = new Metricparameters();
				mp.setParameterName(p.getParameterName());
				mp.setParameterType(p.getParameterType());
				mp.setDirection(p.getDirection());
				mp.setSequenceNumber(p.getSequenceNumber());
				mp.setParameterValue(p.getParameterValue());
				mp.setIncrementalKey(p.isIncrementalKey());
				mp.setDataSourceId(p.getDataSourceId());
				retval.addElement(mp);
			}
		}
		return retval;
	}

}
