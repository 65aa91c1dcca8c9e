package com.fendatix.systemi.server.schedule;

import com.fendatix.log.Logger;
import com.fendatix.systemi.server.action.Action;
import com.fendatix.systemi.server.component.Alert;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

/* ************************************************************************************************
This class executes an alert.
executeTask() : Execute the task
  queries the alert table 
  get the number of visited records
  if there is at least one record
     execute the actions

**************************************************************************************************/
 

public class AlertTask extends GenericTask {
  /**
   * These placeholders in the alert query are replaced by substituteInstanceClause before the
   * query runs.
   */
  public static String INSTANCE_CLAUSE =":instance_clause" ;
  public static String PROCESS_INSTANCE_CLAUSE =":process_instance_id_clause" ;
  public static String INFOLET_INSTANCE_CLAUSE =":instance_id_clause" ;
  public static final String CLASS_ID = "AlertTask";
  /**
   * The statement is built as "UPDATE <table>" + this + " <table>)", which sets LATEST_FLAG to 'N'
   * on the rows holding the table's highest INSTANCE_ID.
   */
  public static final String updateQuery =" SET LATEST_FLAG='N' WHERE  INSTANCE_ID\t = (SELECT MAX(INSTANCE_ID)FROM ";

  // ============ preparedStatements  ============

  static final String INSERT_ESCALATION_EVENT = "INSERT INTO SI_ESCALATION_LOG (ALERT_ID, PROCESS_INSTANCE_ID, INSTANCE_ID, CREATION_DATE, CREATED_BY, LAST_UPDATE_DATE, LAST_UPDATED_BY, XML, COMMENTS, INFOLET_ID) VALUES (?,?,?,SYSDATE,-1,SYSDATE,-1,'<?XML?>','escalation event',-1)";
  /**
   * Removes the event row. setAlertTriggered uses it when the flag is being cleared.
   */
  static final String UPDATE_ESCALATION_EVENT = "DELETE FROM SI_ESCALATION_LOG WHERE ALERT_ID=? AND PROCESS_INSTANCE_ID=? AND INSTANCE_ID=?";
  static final String CHECK_ESCALATION_EVENT = "SELECT ALERT_ID FROM SI_ESCALATION_LOG WHERE ALERT_ID=? AND PROCESS_INSTANCE_ID=? AND INSTANCE_ID=?";

  // ------------------------------------------------------
  /**
   * Executes the task.
   */
  protected void executeTask() {
    // rowCount counts the rows the alert query returns this run. previousRunStatus holds the count
    // stored by the last run.
    int previousRunStatus = 0 , rowCount = 0;
    String outQuery  = null;
    ResultSet rs= null;
    Statement stmt = null;

    Alert a =(Alert)schedule.getSIObject();

    if(null == a){
      Logger.warning(CLASS_ID, "No alert can be retrieved from the schedule " + schedule + '.', new Exception("No alert can be retrieved from schedule " + schedule + '.'));
      return;
    }

    Logger.debug(CLASS_ID, "Alert triggered ii " + instanceId + " pi " + processId, null);

    // query
    String query= a.getQuery();
    outQuery = query ;
    query = null ;


    // replacing the instance ID clause
    String instanceClauseStr = null;
    String instanceIdStr = null;
    String processIdStr = null;
    String tmpQuery = null;

    if (instanceId <= 0) {
      // -----------------------------------------------------------------------------------------------------------
      // No instance given: match the latest instance ID of the alert's view, scoped to the process instance when
      // one is known.
      // -----------------------------------------------------------------------------------------------------------
      instanceClauseStr = "INSTANCE_ID >= (SELECT NVL(MAX(INSTANCE_ID),0) FROM SI_" + a.getId() + "_V" + (processId > 0 ? " WHERE PROCESS_INSTANCE_ID = " + String.valueOf(processId) : "") + ")" +  (processId > 0? " AND PROCESS_INSTANCE_ID=" + processId : "" );
    }
    else if (a.isOnDemand()) {
      // -----------------------------------------------------------------------------------------------------------
      // On demand: the instance (and process) that the watched infolet's run stored is checked.
      // -----------------------------------------------------------------------------------------------------------
      instanceIdStr = "" + instanceId;
      if (processId > 0) {
        processIdStr = "" + processId;
        instanceClauseStr = "PROCESS_INSTANCE_ID=" + processIdStr + " AND INSTANCE_ID =" + instanceIdStr;
      }
      else {
        instanceClauseStr = "INSTANCE_ID=" + instanceIdStr;
      }
    }
    else {
      // -----------------------------------------------------------------------------------------------------------
      // Otherwise the instance clause is replaced by a process flow status condition.
      // -----------------------------------------------------------------------------------------------------------
      instanceClauseStr = "PROCESS_FLOW_STATUS=4";
    }

    // Replace the instance id clause query with the instance id of the alert being executed or possible infolet instance id
    tmpQuery = substituteInstanceClause(substituteInstanceClause(substituteInstanceClause(outQuery,
                                                                                         instanceClauseStr,
                                                                                         INSTANCE_CLAUSE),
                                                                instanceIdStr,
                                                                INFOLET_INSTANCE_CLAUSE),
                                       processIdStr,
                                       PROCESS_INSTANCE_CLAUSE);

    // The query text is complete before a connection is taken. A null connection ends the task
    // without running anything.
    Connection conn = getConnection();
    if (null == conn) {
      Logger.error(CLASS_ID, "Unable to get Connection while running alert task for " + a, null);
      return;
    }

    try {
      // query the alert; scrollable so the result can be re-read for the result table
      stmt = conn.createStatement(
                                  ResultSet.TYPE_SCROLL_INSENSITIVE,
                                  ResultSet.CONCUR_READ_ONLY);
      rs = stmt.executeQuery(tmpQuery);
      previousRunStatus = a.getPreviousRunStatus(conn);

      // Actions are loaded on the first row.
      Vector vActions = null;
      // A known process ID above 1 forces actions in the single-record path, even when the task
      // state has not changed.
      boolean hasMultipleParents = processId > 1;
      boolean hasMultipleRecords = false;
      while (rs.next()) {
        rowCount++;
        // Actions are loaded only when at least one row exists. With no rows vActions stays null,
        // and doActions then returns true.
        if (vActions == null) {
          vActions = a.getActions(conn, false);
        }
        // Column 1 is read as the process instance ID and column 2 as the instance ID, so the
        // alert query must return them in that order.
        long curProcessId = rs.getLong(1);
        // Once any row has a process ID above 1, the flag stays set. Every later row is then
        // handled on its own.
        hasMultipleRecords |= curProcessId > 1;

        if (hasMultipleRecords) {
          // This overwrites the task's instanceId field. After the loop it holds the value from
          // the last row handled here.
          instanceId = rs.getLong(2);
          // A row already recorded in SI_ESCALATION_LOG is skipped, so each alert, process and
          // instance fires only once while its record exists.
          boolean isAlerted = this.isAlertTriggered(conn, a.getAlertId(), curProcessId, instanceId);
          if (isAlerted) {
            continue; // No need to process any more.
          }
          // The event is recorded even when some actions failed.
          if (!doActions(vActions, true, instanceId, curProcessId)) {
            Logger.info(CLASS_ID, "Some actions have been failed for alert " + a + '(' + curProcessId + ',' + instanceId + ')', null);
          }
          // This would throw if the event were already set. The check just above makes that case
          // skip the row instead.
          this.setAlertTriggered(conn, a.getAlertId(), curProcessId, instanceId, true);
        }
      }
      if (rowCount > 0) {
        // Reached only when no row carried a process instance ID above 1.
        if (!hasMultipleRecords) {
          // When neither condition holds, doActions still runs with exe false. Each Action
          // receives that flag.
          boolean shouldExecuteActions = hasMultipleParents || a.hasTaskStateChanged(previousRunStatus, rowCount);
          if (!doActions(vActions, shouldExecuteActions, instanceId, processId)) {
            Logger.info(CLASS_ID, "Some actions have been failed for alert " + a + '(' + processId + ',' + instanceId + ')', null);
          }
        }
      }
      else {
        Logger.debug(CLASS_ID, a + " threshold condition \n'" + tmpQuery + "'\n has not returned any records.", null);
      }

      // The result table is rewritten only when the row count differs from the last run. A drop to
      // zero rows also rewrites it, with no rows to insert.
      if (rowCount != previousRunStatus) {
        Logger.info(CLASS_ID, "Alert " + a + " status has been changed. [" + rowCount + '/' + previousRunStatus, null);
        // update the result table.
        if (!updateResultTable(conn, a.getResultTableName())) {
          throw new SQLException("Unable to update result table " + a.getResultTableName());
        }
        a.setPreviousRunStatus(rowCount,conn);
        // insert the results
        rs.beforeFirst();
        SQLHelper.insertRecordWithProperValues(getTaskName(), conn, rs, (int)a.getId(), a.getResultTableName());
      }
      else {
        Logger.info(CLASS_ID, "Alert " + a + " status has NOT been changed. [" + rowCount + '/' + previousRunStatus, null);
      }
    }
    catch (Exception e) {
      // Emergency situation; at least the resources must be cleaned.
      Logger.error(CLASS_ID, e + " happened for alert " + a + " query:'" + tmpQuery + "' for instance " + getInstanceId() + ". Unable to complete the alert task.", e);
    }
    finally{
      SQLHelper.closeResultSet(rs);
      SQLHelper.closeStatement(stmt);
      returnConnection(conn);
    }

  }
  // ------------------------------------------------------
  /**
   * Runs the actions.
   * @param vActions The list of actions.
   * @param exe The flag is true if the actions must be executed.
   * @return <code>false</code> if any action is failed.
   */
  protected boolean doActions(Vector vActions, boolean exe, long instanceId, long processId) {
    // Every action runs even after one fails, and the result is false if any failed. A null list
    // counts as success.
    boolean result = true;
    if (vActions == null) {
      return result;
    }
    for (int i = 0; i < vActions.size(); i++) {
      Action act = (Action) vActions.elementAt(i);
      if (act.execute(exe, sourceId, instanceId, processId)) {
        Logger.debug(CLASS_ID, "Action " + act + " (" + processId + ',' + instanceId + ") has been succeeded.", null);
      }
      else {
        result = false;
        Logger.error(CLASS_ID, "Action " + act + " (" + processId + ',' + instanceId + ") has been FAILED", null);
      }
    }
    return result;
  }
  // ------------------------------------------------------------
  /**
   * Checks if an alert instance is already triggered.
   * @param alertId The ID of the alert.
   * @param processId The process instance ID.
   * @param instanceId The instance ID of the alert.
   * @return <code>true</code> if an escalation event is recorded; always <code>false</code> for process IDs up to 1.
   * @throws SQLException if the lookup fails.
   */
  protected boolean isAlertTriggered(Connection conn, long alertId, long processId, long instanceId) throws SQLException{
    Logger.debug(CLASS_ID, "Checking id " + alertId + " pi " + processId + " ii " + instanceId, null);
    // Process IDs of 1 or below are never looked up and always count as not triggered.
    if (processId <= 1) {
      return false;
    }
    PreparedStatement stmt = null;
    ResultSet rs = null;
    try {
      stmt = conn.prepareStatement(CHECK_ESCALATION_EVENT);
      stmt.setLong(1, alertId);
      stmt.setLong(2, processId);
      stmt.setLong(3, instanceId);
      rs = stmt.executeQuery();
      return rs.next();
    }
    finally {
      SQLHelper.closeResultSet(rs);
      SQLHelper.closeStatement(stmt);
    }
  }
  // ------------------------------------------------------------
  /**
   * Set the alert execute flag.
   * @param alertId The ID of the alert.
   * @param processId The ID of run.
   * @param instanceId The instance ID of the alert. The same alert may be run multiple time for different parent(s).
   * @param flag The flag value that needs to be set.
   * @throws SQLException if the flag already has that value or the update fails.
   */
  protected void setAlertTriggered(Connection conn, long alertId, long processId, long instanceId, boolean flag) throws SQLException{
    // Process IDs of 1 or below are never recorded, which matches isAlertTriggered always
    // returning false for them.
    if (processId <= 1) {
      return;
    }
    PreparedStatement stmt = null;
    boolean isCommitted = false;
    // The XOR is false when the requested flag equals the current state. That means inserting an
    // event that exists or deleting one that does not, and both cases throw.
    if (!(flag ^ isAlertTriggered(conn, alertId, processId, instanceId))) {
      throw new SQLException("Event for " + alertId + " process " + processId + " instance " + instanceId + " is already set.");
    }
    try {
      // Insert or delete the event record.
      stmt = conn.prepareStatement(flag? INSERT_ESCALATION_EVENT : UPDATE_ESCALATION_EVENT);
      // Binding property.
      stmt.setLong(1, alertId);
      stmt.setLong(2, processId);
      stmt.setLong(3, instanceId);
      stmt.executeUpdate();
      // Commits on its own, independent of the caller's transaction.
      conn.commit();
      isCommitted = true;
    }
    finally {
      // Any failure before the commit rolls back. Errors from the rollback are ignored so that the
      // original exception propagates.
      if (!isCommitted) {
        // Do a silent rollback.
        try {
          conn.rollback();
          Logger.error(CLASS_ID, "Alert " + alertId + " processing record rolled back for " + (flag? INSERT_ESCALATION_EVENT : UPDATE_ESCALATION_EVENT), null);
        }
        catch (Throwable th) {
          // This is generally ignored. But adding this just to keep the rollback slient. 
        }
      }
      SQLHelper.closeStatement(stmt);
    }
  }
  // ------------------------------------------------------------
  /**
   * Substitute the occurrence of instanace_clause string in the modQuery string of alert with pPluginInstanceId
   * @param originalQuery: original query
   * @param pPluginInstanceId: instance ID to be substituted
   * @param clauseToSubstitute: the actual parameter string that will be replaced by the instance id.
   * @return the modified query
   */
  protected String substituteInstanceClause(String originalQuery, String pPluginInstanceId,
                                            String clauseToSubstitute) {
    // Check to see if clause is present or not.  If not present return the original query

    int j = 0;
    // Every occurrence is replaced. A null replacement deletes the placeholder instead. For
    // example, with ":instance_clause" and "PROCESS_FLOW_STATUS=4", "WHERE :instance_clause"
    // becomes "WHERE PROCESS_FLOW_STATUS=4".
    String modQuery = originalQuery;
    while ((j = modQuery.indexOf(clauseToSubstitute, j)) >= 0) {

      if (pPluginInstanceId != null) {
        modQuery =
            modQuery.substring(0, j) + pPluginInstanceId +
            modQuery.substring(j + clauseToSubstitute.length());
      }
      else {
        modQuery =
            modQuery.substring(0, j) + modQuery.substring(j + clauseToSubstitute.length());
      }
    }
    return modQuery;
  } // end substituteInstanceClause

  // ------------------------------------------------------------
  private boolean updateResultTable(Connection conn, String tableName) {
    PreparedStatement ps = null;
    boolean success = false ;
    try {
        // The table name is concatenated into the SQL text, not bound as a parameter.
        ps = conn.prepareStatement("UPDATE "+tableName+updateQuery+" "+tableName+")");
        ps.executeUpdate();
        conn.commit();
        success = true ;
    }
    catch (java.sql.SQLException sqle) {
      Logger.error(CLASS_ID, "SQLException while updating " + tableName, null);
      return false;
    }
    finally {
        try {
            // The rollback runs only when the update or commit did not succeed. Errors during the
            // rollback are ignored.
            if (!success) {
                conn.rollback();
            }
        } catch (Throwable ignored) {}
        SQLHelper.closeStatement(ps);
    }
    return success;

  }

  // ------------------------------------------------------------
}
