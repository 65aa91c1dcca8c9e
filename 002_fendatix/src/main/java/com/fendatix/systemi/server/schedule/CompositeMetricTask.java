/*
 * Runs a metric's composite query as a scheduled task and stores the output in the metric's result
 * table. executeTask borrows a connection, optionally opens a run-log entry, and calls
 * executeAndWriteResults. It then pushes a completed or error event through notifyParties before
 * returning the connection. Any SQLException, or a missing connection, produces an error event.
 * When run logging is active, a run ID drawn from a sequence ties together the log entry, the
 * inserted result rows and the later log update; otherwise the run ID stays -1.
 */
package com.fendatix.systemi.server.schedule;

import com.fendatix.log.Logger;
import com.fendatix.systemi.distributed.eventflow.Event;
import com.fendatix.systemi.distributed.eventflow.EventHelper;
import com.fendatix.systemi.distributed.eventflow.EventSource;
import com.fendatix.systemi.distributed.eventflow.EventType;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.server.component.Metric;
import com.fendatix.systemi.server.metric.InfoletRunLogger;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.systemi.util.ConfigUtils;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;

import org.omg.CORBA.Any;
import org.omg.CosEventComm.Disconnected;

public final class CompositeMetricTask extends GenericTask {
  private static final String CLASS_ID = "CompositeMetricTask";

  // ============ methods ============

  // ------------------------------------------------------
  /**
   * Executes the task.
   */
  public void executeTask() {
    Connection conn = null;
    Metric m = null;
    // Stays error unless executeAndWriteResults returns normally, so every other path reports
    // error to listeners.
    EventType status = EventType.error;


    conn = getConnection();
    m = schedule.getSIObject();

    if (conn != null) {
      Logger.debug(CLASS_ID , "Executing Composite Query for "+ taskName ,null);

      // -----------------------------------------------------------------------
      // Store execution statistics.
      // -----------------------------------------------------------------------
      long genRunId = -1;

      // When run logging is active, a sequence value becomes the run ID shared by the log entry
      // and the inserted rows; otherwise -1 is passed on.
      if(ConfigUtils.isInfoletRunLogActive()){

        // -------------------------------------------------------------------
        // Store execution statistics.
        // -------------------------------------------------------------------
        genRunId = SQLHelper.getInstanceId(conn, "SI_METRIC_RESULTS_S");
        InfoletRunLogger.addLog(m.getId(), genRunId, m.getDefaultParams());
      } // If logging enabled

      try {
        executeAndWriteResults(conn, m, genRunId);
        status = EventType.completed;
        Logger.debug(CLASS_ID , "Results written results into "+ m.getResultTableName() +" for " + taskName ,null);
      }
      catch (SQLException sqle) {
        // update instance log table
        if(ConfigUtils.isInfoletRunLogActive()){
          InfoletRunLogger.updateLogError(genRunId
                                          , sqle.getErrorCode()
                                          , sqle.getMessage()
                                          );
        }

        // log error message to the error log table
        Logger.error(CLASS_ID , taskName+" An exception at storing result or execution." ,sqle , 1 ,m.getId() ,0,0);
      } // catch sqlexception
      finally {

        // Post the status to the event consumer.
        notifyParties(m, status);
        // Notification sits in finally, so listeners hear the outcome even after an SQLException.
        // Other exceptions still send the error event before propagating.
        returnConnection(conn);
      } // finally
    } // if connection available.
    else {
      // Without a connection nothing is queried, but listeners still receive the error event.
      notifyParties(m, status);
      Logger.error(CLASS_ID , taskName+" unable to get a connection." , null , 1 ,m.getId() ,0,0);
    }
  }


  protected void executeAndWriteResults(Connection conn, Metric pMetric, long runId)
    throws SQLException {
    Statement stmt = null;
    ResultSet rs = null;
    Date startDate = null;
    try {

      stmt = conn.createStatement();

      // -----------------------------------------------------------------------
      // Execute composite query.
      // -----------------------------------------------------------------------
      rs = stmt.executeQuery(pMetric.getMassagedQuery(null));

      // The start time is taken after the query has already run, so the logged span covers row
      // insertion only.
      if(ConfigUtils.isInfoletRunLogActive()) {
        startDate = new Date();
      } // If logging enabled

      // -----------------------------------------------------------------------
      // Get count of rows ...
      // -----------------------------------------------------------------------
      long numRows = 0;

      // By the time the result set is handed over, rs.next() has already placed the cursor on the
      // first row. The helper returns the number of inserted rows.
      if (rs.next()) {
        numRows = SQLHelper.insertRecordWithProperValues(getTaskName() , conn
                                        , rs , (int)pMetric.getId() , pMetric.getResultTableName(), runId, pMetric.isPush() ? 0 : -1, true);
      }
      else {
        // An empty result still writes one row of default values, which is counted as 1 for the
        // run log.
        SQLHelper.insertRecordWithDefaultValues(getTaskName(), conn, (int)pMetric.getId(), pMetric.getResultTableName(), -1, 0, pMetric.isPush() ? 0 : -1);
        ++numRows;
      }

      // If an infolet log table is to be generated.
      if(ConfigUtils.isInfoletRunLogActive()) {
        InfoletRunLogger.updateLog(runId, startDate, new java.util.Date(), numRows);
      } // If logging enabled
    }
    finally {
      SQLHelper.closeResultSet(rs);
      SQLHelper.closeStatement(stmt);
    }
  }
    // ------------------------------------------------------

  protected void notifyParties(Metric m, EventType status) {
    // Delivery problems never propagate: a disconnected consumer is logged as an error, and a null
    // consumer only as a warning.
    if (null != componentEventConsumer) {
      Any a = Controller.getORB().create_any();
      EventHelper.insert(a, new Event(status, EventSource.infolet, m.getName(), m.getId(), -1, -1));
      try {
        componentEventConsumer.push(a);
        Logger.debug(CLASS_ID, "**notifying parties; event: composite(a) infolet completed." , null);
      }
      catch (Disconnected d) {
        Logger.error(CLASS_ID, "Infolet event for infolet id " + m.getId() + " couldn't be delivered. Consumer is disconnected.", null);
      }
    }
    else {
      Logger.warning(CLASS_ID, "Infolet event for infolet id " + m.getId() + " could not be delivered. pushConsumer is null", null);
    }
  }
  // ------------------------------------------------------
} // end of class CompositeMetricTask
