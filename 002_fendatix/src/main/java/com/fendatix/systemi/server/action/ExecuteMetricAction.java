/*
 * Runs a metric's infolet as an action, once per parameter instance. The constructor takes the
 * metric ID from the row and builds the parameter store from ACTION_ID. performAction walks the
 * parameter instances and passes each one's values to InfoletRunner in store order. For a
 * reassignment, each set is first patched by an AssignParamHelper built for the same object,
 * instance and process flow.
 */
package com.fendatix.systemi.server.action;

import com.fendatix.log.LogReporter;
import com.fendatix.log.Logger;
import com.fendatix.systemi.server.access.InfoletRunner;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.server.common.Metricparameters;
import com.fendatix.systemi.server.common.Metricparameterstore;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

public class ExecuteMetricAction extends Action{

	private static String CLASS_ID = "ExecuteMetricAction";

	public ExecuteMetricAction(ResultSet rsActions,Connection connection) throws SQLException{
		super(rsActions,connection);
		setMetricID(rsActions.getLong ("METRIC_ID"));
		parameters = Metricparameterstore.createParameterStore(connection,rsActions.getLong("ACTION_ID"), "ACTION_ID");
	}

	public boolean performAction(Connection connection, long objectID_, final long _instanceId, final long _processFlowId){
		try{
			Logger.debug(CLASS_ID,"Calling <perform infolet act> for "+getMetricID () +" ii "+_instanceId + " pi "+_processFlowId, null);

			final AssignParamHelper iph = !isReassignment() ? null :
					AssignParamHelper.create(connection, parameters, objectID_, _instanceId, _processFlowId);

			Metricparameterstore.DoableForParametersSet toDo = new Metricparameterstore.DoableForParametersSet() {
				public void doForSet( Connection conn_, Metricparameterstore set) throws Throwable {
					if (iph != null)
						iph.patch(set);

					// Index i of the array is element i of the set, after any patching.
					Object[] parameterValues = new Object[set.size()];
					for (int i = 0; i < set.size(); i++) {
						parameterValues[i] =
							((Metricparameters) set.elementAt(i)).getParameterValue();
						Logger.debug(CLASS_ID, "Parameter ["+i+"]="+set.elementAt(i), null);
					}
					//runs infolet for the set
					InfoletRunner.run(getMetricID(), _instanceId, _processFlowId, -1, parameterValues, null, true, Controller.getThis());
				}
			};

			parameters.doForAllParameterInstances(connection, toDo, _instanceId, _processFlowId, objectID_ , true);

			return true;
		} catch (Throwable t){

			// Any Throwable from building the helper, from the walk or from a run lands here. It
			// is logged under the infolet-run category with the metric ID, reported, and gives
			// false.
			Logger.error(CLASS_ID, "Problem in running an infolet ("+metricID+").  "+t.getMessage(),
						 t,LogReporter.CTGRY_INFOLET_RUN, metricID, createdBy,0);
			reportError(t.getMessage());
		}
		return false;
	}
}
