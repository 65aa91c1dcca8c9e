/*
 * Base for alert actions: it holds the attributes read from an alert-action row, decides whether
 * the action should run, and records the outcome in the event log. The constructor fills fields
 * from a result row through readSIActionSpecificInformation, and createAction picks the subclass
 * from the ACTION_TYPE column. The boolean execute checks the date window and the run-type rule,
 * borrows a transactional pooled connection, calls the subclass's performAction, logs through
 * EventLogHelper and returns the connection. Errors collect in errorDetails through reportError.
 * needFired marks a pending run that bypasses the run-type rule on the next call.
 */
package com.fendatix.systemi.server.action;

import com.fendatix.log.LogReporter;
import com.fendatix.log.Logger;
import com.fendatix.systemi.interfaces.ConnectionPool;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.server.common.EventLogHelper;
import com.fendatix.systemi.server.common.Metricparameterstore;
import com.fendatix.systemi.server.common.XmlHelper;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.Date;
import java.util.Map;

/**
 * Subclasses supply performAction; everything else is shared here.
 */
public abstract class Action
{
  /**
   * The only field equals compares.
   */
  protected int actionID;
  protected long    metricID;
  protected int executableID;

  protected int alertID;
  protected int actionGroupID;
  protected int actionType;

  protected int enterpriseID;
  protected String enterpriseName;
  protected int taskID;

  protected String actionName;
  protected Date   startDate;
  protected Date   endDate;
  /**
   * When above 0, the boolean execute also logs errors under the action-run category, and log
   * always uses reportEvent.
   */
  protected int    correctiveActionID;

  /**
   * Filled from ACTION_RUN_TYPE: 1 means always run, 2 means run only for critical alerts, and any
   * other value means never run unless needFired is set.
   */
  protected int  actionExecutionStatus;
  protected int  createdBy;

  /**
   * Set when the action falls outside its date window or when performAction fails, and cleared by
   * a successful run.
   */
  protected boolean          needFired;
  /**
   * Attributes parsed from the XML column; stays null when that column is null or one character or
   * shorter.
   */
  protected Map              extensionAttrs;
  /**
   * Messages from reportError, joined with colons.
   */
  protected String           errorDetails;
  protected String           xml;
  protected Metricparameterstore  parameters;
  
  /**
   * Compared against actionExecutionStatus, not against an alert's severity.
   */
  private static final int CRITICAL_ALERT          = 1;
  private static final int NON_CRITICAL_ALERT      = 2;
  
  private static String CLASS_ID = "Action";
  
  /**
   * Codes matched against the ACTION_TYPE column in createAction. The last two are derived:
   * NONSQLACTION is 10 and SQLACTION is 11.
   */
  public static final int MAILACTION            = 1;
  public static final int FAXACTION             = 3;
  public static final int PAGEACTION            = 2;
  public static final int EXECUTEMETRICACTION   = 4;
  public static final int CORRECTIVEACTION      = 6;
  public static final int EXECUTABLEACTION      = 7;
  public static final int HITHTTPACTION         = 8;
  public static final int CALLJAVAMETHODACTION  = 9;
  public static final int NONSQLACTION          = CALLJAVAMETHODACTION + 1;
  public static final int SQLACTION             = NONSQLACTION + 1;

  private static final boolean debug_ = false;
  
  
  /**
   * sets the ActionID
   */
  public void setActionID (int actionID_)
  {
    actionID = actionID_;
  }
  // setActionID
  
  /**
   * Sets the correctiveActionID of the action
   */
  public void setCorrectiveActionId (int correctiveActionId_)
  {
    correctiveActionID = correctiveActionId_;
  }
  // setCorrectiveActionId

  public void setParameters (Metricparameterstore parameters_)
  {
    parameters = parameters_;
  }
  
  /**
   * Compare Action with another Action.
   *
   *
   * @param   oth
   */
  public boolean equals (Object oth)
  {
    // Two actions are equal when their action IDs match; all other fields are ignored.
    return ((Action)oth).getActionID ()== getActionID();
  }
  
  /**
   * Inherit attributes from another Action
   *
   *
   * @param   oth
   */
  public void inherit (Action oth)
  {
     // Only the pending-fire flag is carried over.
     needFired = oth.needFired ();
  }
  
  
  /**
   * Sets the AlertID of the action
   */
  public void setAlertID (int alertID_)
  {
    alertID = alertID_;
  }
  // setAlertID
  
  /**
   * Sets the actionGroupID of the action
   */
  public void setActionGroupID (int actionGroupID_)
  {
    actionGroupID = actionGroupID_;
  }
  // setActionGroupID
  
  /**
   * Sets the ActionType
   */
  public void setActionType (int actionType_)
  {
    actionType = actionType_;
  }
  // setActionType
  
  
  /**
   * Sets the enterpriseID.
   */
  public void setEnterpriseID (int enterpriseID_)
  {
    enterpriseID = enterpriseID_;
  }
  // setEnterpriseID
  
  /**
   * Sets the enterpriseName
   */
  public void setEnterpriseName (String enterpriseName_)
  {
    enterpriseName = enterpriseName_;
  }
  // setEnterpriseName
  
  /**
   * Sets the executableID
   */
  public void setExecutableID (int executableID_)
  {
    executableID = executableID_;
  }
  // setExecutableID
  
  /**
   * Sets the actionName
   */
  public void setActionName (String actionName_)
  {
    actionName = actionName_;
  }
  // setActionName
  
  /**
   * Sets the MetricID
   */
  public void setMetricID (long metricID_)
  {
    metricID = metricID_;
  }
  // setMetricID
  
  /**
   * Sets the Action Execution Status
   */
  
  public void setActionExecutionStatus (int actionExecutionStatus_)
  {
    actionExecutionStatus = actionExecutionStatus_;
  }
  // setActionExecutionStatus
  
  /**
   * Sets the TaskID
   */
  public void setTaskID (int taskID_)
  {
    taskID = taskID_;

  }
  // setTaskID
  
  /**
   * Sets the Start date
   */
  public void setStartDate (Date startDate_)
  {
    startDate = startDate_;
  }
  // setStartDate
  
  /**
   * Sets the End date
   */
  public void setEndDate (Date endDate_)
  {
    endDate = endDate_;
  }
  // setEndDate
  
  /**
   * Sets extra attributes
   */
  protected void setXml (String xml_)
  {
    xml = xml_;
  }
  // setXml
  
  /**
   * Returns the TaskID
   */
  public int getTaskID ()
  {
    return taskID;
    
  }
  // getTaskID
  
  /**
   * Returns the action ID.
   */
  public int getActionID ()
  {
    return actionID;
  }
  // getActionID
  
  /**
   * Returns the alert ID.
   */
  public int getAlertID ()
  {
    return alertID;
  }
  // getAlertID
  
  /**
   * Returns the action group ID
   */
  public int getActionGroupID ()
  {
    return actionGroupID;
  }
  // getActionGroupID
  
  /**
   * Returns the action type
   */
  public int getActionType ()
  {
    return actionType;
  }
  // getActionType
  
  /**
   * Returns the enterprise id
   */
  public int getEnterpriseID ()
  {
    return enterpriseID;
  }
  // getEnterpriseID
  
  /**
   * Returns enterprise name
   */
  public String getEnterpriseName ()
  {
    return enterpriseName;
  }
  // getEnterpriseName
  
  /**
   * Returns the executable ID.
   */
  public int getExecutableID ()
  {
    return executableID;
  }
  // getExecutableID
  
  /**
   * Returns the action name.
   */
  public String getActionName ()
  {
    return actionName;
  }
  // getActionName
  
  /**
   * Returns the metric id.
   */
  public long getMetricID ()
  {
    return metricID;
  }
  // getMetricID
  
  /**
   * Returns the action status
   */
  public int getActionExecutionStatus ()
  {
    return actionExecutionStatus;
  }
  // getActionExecutionStatus
  
  

  /**
   * Returns the Start date
   */
  public Date getStartDate ()
  {
    return startDate;
  }
  // getStartDate
  
  /**
   * Returns the End date
   */
  public Date getEndDate ()
  {
    return endDate;
  }
  // getEndDate
  
  protected int getUserId ()
  {
    return createdBy;
  }
  // getUserId

  public void setUserId (int userId)
  {
    this.createdBy = userId;
  }
  // setUserId
  
  public boolean needFired ()
  {
    return needFired;
  } // needFired
  
  public boolean isReassignment ()
  {
    // True only when the parsed attributes hold reassignment_action equal to exactly "yes", with
    // case mattering.
    return extensionAttrs != null && "yes".equals(extensionAttrs.get("reassignment_action"));
  } // isReassignment
  
  /**
   * Executes the action. This method is used when task parameters
   * needs to be obtained otherwise use another execute().
   *
   *
   * @param   critical
   * @param   taskId
   * @param   instanceId
   * @param   eventTime
   */
  public boolean execute (boolean critical,
                          long    taskId,
                          long    instanceId,
                          long    eventTime)
  {
    // Starts false, so an expired action or a missing connection reports failure.
    boolean success = false;
    Connection connection = null;

    try {
        // Checked before a connection is taken. hasActionExpired also sets needFired, so the
        // action stays pending.
        if (hasActionExpired ()) {
            Logger.info (CLASS_ID, "Action " + getActionName() + " has Expired:EndDate=" + getEndDate (), null);
            return success;
        }

        // The action name is the caller id. getConnection returns null instead of throwing when
        // the pool fails.
        if ((connection = getConnection(getActionName())) != null) {
            // do not check expiration here as it already 
            // performed and action fired if expired
            if (needFired //
                || shouldActionBePerformed (critical)) {
                success = performAction (connection, taskId, instanceId, eventTime);
                // A failed run stays pending for the next call.
                needFired = !success;
                // Logged before errorDetails is cleared, so the event record includes this run's
                // errors.
                log (connection, taskId, instanceId);

                // Errors from actions with a corrective action also go to the action-run log
                // category, with that id and the creator.
                if ((null != errorDetails) &&
                    (0 < correctiveActionID)) {
                    Logger.error (
                        CLASS_ID,
                        errorDetails,
                        null, LogReporter.CTGRY_ACTION_RUN, correctiveActionID, createdBy, 0);
                }

                // Cleared so the next run starts with no errors.
                errorDetails = null;
            } else {
                // A skipped action counts as success for the caller.
                success = true;
                Logger.debug (
                    CLASS_ID,
                    "Action '" + toString () + "' has been skipped.",
                    null);
            }
        } else {
            Logger.error (
                CLASS_ID,
                "Unable to get Connection for " + getActionName() + '.',
                null);
        }
    } finally {
        // The connection is returned only if one was obtained.
        if (null != connection) {
            returnConnection (connection);
        }
    }

    return success;
  }
  
  /**
   * Executes the action
   *
   *
   * @param   taskId
   * @param   instanceId
   */
  public String execute (long taskId,
                         long instanceId)
  {
      // Runs with no expiration check, no run-type check and no needFired update. Errors stay in
      // errorDetails after the call.
      Connection connection = null;
      if ((connection = getConnection(CLASS_ID)) != null) {
          try {
              // The boolean result is ignored; failures show up only through errorDetails.
              performAction (connection, -1L, taskId, instanceId);
              log (connection, taskId, instanceId);
          } finally {
              returnConnection (connection);
          }
      } else {
          Logger.error (CLASS_ID,
                        "Unable to get Connection for " + getActionName() + '!',
                        null);
      }

      // Null when nothing was reported, including across earlier calls, since nothing here clears
      // it.
      return getErrorDetails ();
  }

  
  /**
   * Returns last exception
   */
  public Exception getLastException ()
  {
      // Builds a new Exception on each call, wrapping only the text.
      return errorDetails != null //
              ? new Exception (errorDetails) //
              : null;
  }
  // getLastException

  protected void reportError (String exception)
  {
      // Appends with a colon separator: reporting "a" and then "b" gives "a:b".
      if (null != errorDetails) {
          errorDetails += ":";
          errorDetails += exception;
      } else {
          errorDetails = exception;
      }
  }

  /**
   * Returns the error details.
   */
  public String getErrorDetails ()
  {
    return errorDetails;
  }
  // getErrorDetails
  
  
  /**
   * All Action Classes must implement this Method.
   */
  public abstract boolean performAction (Connection connection,
                                         long       taskID,
                                         long       instanceId,
                                         long       eventTime);
  
  /**
   * This constructor is used for reading all the atrributes of an action from ResultSet
   */
  public Action(ResultSet actionData,
                   Connection connection)
    throws SQLException
  {
    // initialize all the fields from result set.
    if (actionData != null)
      readSIActionSpecificInformation (actionData);
  }
  
  /**
   * Returns an appropriate Action object based on the ActionType
   */
  public static Action createAction (Connection connection, ResultSet ResultRow, boolean needFired_)
  {
      // create an action of appropriate action type
      Action action             = null;
      
      // Builds the subclass matching ACTION_TYPE, then applies needFired_. Returns null for an
      // unknown type or when reading the row fails.
      try {
          switch ( ResultRow.getInt("ACTION_TYPE") ) {
          case MAILACTION:
              action = new MailAction(ResultRow, connection );
              break;
          case PAGEACTION:
              action = new PageAction(ResultRow, connection);
              break;
          case FAXACTION:
              action = new FaxAction(ResultRow, connection);
              break;
          case EXECUTEMETRICACTION:
              action = new ExecuteMetricAction(ResultRow, connection);
              break;
          case CORRECTIVEACTION:
              action = new CorrectiveAction(ResultRow, connection);
              break;
          case EXECUTABLEACTION:
              action =
                  new ExecAction (
                      ResultRow,
                      connection,
                      Controller.getProperties ());
              break;
          case  HITHTTPACTION:
              action = new HTTPAction(ResultRow, connection);
              break;
          // Codes 9 and 10 both produce a NonSqlAction.
          case NONSQLACTION:
          case  CALLJAVAMETHODACTION:
              action = new NonSqlAction(ResultRow, connection);
              break;
          case  SQLACTION:
              action = new SQLAction(ResultRow, connection);
              break;
          // Unknown codes, including 5, leave action null after logging.
          default:
              Logger.error (
                  CLASS_ID,
                  "Unknown action type " +
                  ResultRow.getInt ("ACTION_TYPE"),
                  null);
              break;
          } // switch

          if (action != null) {
              // Set after construction, so it overrides whatever the constructor left.
              action.needFired = needFired_;
          }
      } catch (SQLException e) {
          // Every SQL call in this try runs before action is assigned, so action is still null
          // here and the method returns null.
          Logger.error (
	     CLASS_ID,
	     "For " +
	     (action != null ? action.getActionName() : "unknown"),
	     e);
      }

      return action;
  }

  /**
   * Loads a single action for an alert. The stored query get_alert_actions_2p takes the alert id
   * as argument 0 and an extra condition as argument 1; for actionId 42 that condition is " AND
   * SI_ACTIONS.ACTION_ID=42". Only the first row is used, and needFired starts false.
   */
  public static Action createAction (Connection connection, int actionId,  long alertId) {
      Action result = null;
      PreparedStatement pst = null;
      ResultSet rset = null;
      
      try {
          pst =
              SQLHelper.prepareStatement (
                  connection,
                  MessageFormat.format (
                      SQLHelper.getQuery("get_alert_actions_2p"),
                      new Long (alertId),
                      new StringBuffer () //
                      .append(" AND SI_ACTIONS.ACTION_ID=") //
                      .append( actionId) //
                      .toString() //
                  ));

          rset = SQLHelper.executeQuery (connection, pst);
          // No matching row is raised as SQLException, so it takes the same logging path and
          // yields null.
          if (!rset.next ()) {
              throw new SQLException ("No records");
          }
          result = createAction (connection, rset, false);
      } catch (SQLException e) {
          // The query is formatted again so the log shows the exact text that failed.
          Logger.error (CLASS_ID,
                        "Exception for query :" +
                        MessageFormat.format (
                            SQLHelper.getQuery("get_alert_actions_2p"),
                            new Long (alertId),
                            new StringBuffer () //
                            .append(" AND SI_ACTIONS.ACTION_ID=") //
                            .append( actionId) //
                            .toString() //
                            ),
                        e);
          Logger.error (CLASS_ID,
                        "Exception at action creation." ,e);
      } finally {
          // Only the statement and result set are closed; the connection belongs to the caller.
          SQLHelper.closeResultSet (rset);
          SQLHelper.closeStatement (pst);
      }

      return result;
  } // createAction
  
  /**
   * reads action specific information from si_alert_actions and sets the member variables
   */
  protected void readSIActionSpecificInformation (ResultSet alertActionsData)
    throws SQLException
  {
    // Columns are read by name, so the query feeding createAction must expose all of them.
    setAlertID        (alertActionsData.getInt("ALERT_ID"));
    setActionID         (alertActionsData.getInt("ACTION_ID"));
    setEnterpriseID (alertActionsData.getInt("ENTERPRISE_ID"));
    setActionName     (alertActionsData.getString("ACTION_NAME"));
    setActionType     (alertActionsData.getInt("ACTION_TYPE"));
    setExecutableID (alertActionsData.getInt("EXECUTABLE_ID"));
    setStartDate         (alertActionsData.getTimestamp("START_DATE"));
    setEndDate        (alertActionsData.getTimestamp("END_DATE"));
    setActionExecutionStatus (alertActionsData.getInt("ACTION_RUN_TYPE"));
    // CREATED_BY becomes the user id passed to the log and event calls.
    setUserId     ((alertActionsData.getInt("CREATED_BY")));
    setEnterpriseName    ( alertActionsData.getString("ENTERPRISE_NAME"));
    
    String xml = alertActionsData.getString ("XML");
    
    // The XML is kept and parsed only when it is longer than one character.
    if (xml != null && xml.length() > 1) {
        setXml (xml);
        extensionAttrs = XmlHelper.parseExtensionAttributes (xml);
    }
  }
  
  
  /**
   * Retrieves a connection from the Connection Pool
   */
  protected Connection getConnection (String callerID)
  {
      // Asks the pool for a transactional connection using the DBURL, DBUSER and DBPASSWD
      // properties. Any failure is logged at debug level and turns into a null return.
      ConnectionPool connectionPool = Controller.getConnectionPool ();
      Connection connection = null;

      try {
          connection =
              connectionPool.getTransactionalConnection (
                  callerID,
                  Controller.getProperty ("DBURL"),
                  Controller.getProperty ("DBUSER"),
                  Controller.getProperty ("DBPASSWD"),
                  -1L);
      } catch (Exception e) {
          Logger.debug (getActionName(),
                        "Unable to get Connection " +
                        Controller.getProperty("DBURL") + ';'+
                        Controller.getProperty ("DBUSER"),
                        e);
      }
      
      return connection;
  }
  
  /**
   * Returns a connection to the Connection Pool
   */
  protected void returnConnection (Connection connection)
  {
      Controller.getConnectionPool().returnConnection (connection);
  }
  
  /**
   * Checks if the current time lies in between the start and end date of the action.
   */
  public boolean hasActionExpired ()
  {
    Date currentDate = new Date();

    // Without an end date the action never expires.
    if (endDate == null)
        return false;

    
    // action must be fired at this situation again!!!
    // i.e. start<current<end
    if (!(currentDate.after(startDate) && currentDate.before(endDate)))
      {
          needFired      = true;
          return true;
      }
    
    return false;
  }
  
  // this checks the action status and decides whether the action is performed
  public boolean shouldActionBePerformed (boolean isAlertCritical)
  {
    boolean shouldActionAttemptBePerformed = false;
    
    // Status 1 always runs, status 2 runs only for a critical alert, and anything else is skipped.
    switch ( getActionExecutionStatus () )
      {
      case CRITICAL_ALERT:
          shouldActionAttemptBePerformed = true;
          break;
      case NON_CRITICAL_ALERT:
          if (isAlertCritical)
              shouldActionAttemptBePerformed = true;
          break;
      default:
          shouldActionAttemptBePerformed = false;
          break;
      }
    
    return shouldActionAttemptBePerformed;
  }
  
  public void log (Connection connection,
                   long       taskid,
                   long       instanceId)
  {
      // Logs with no reason text.
      log (connection, taskid, instanceId, null);
  }
  
  // log as event with creating it and alert id 
  public void log (Connection connection,
                   long       taskId,
                   long       instanceId,
                   String     reason)
  {
      // With no instance and no corrective action there is no event yet, so the record is keyed by
      // alert id through reportAction. Otherwise reportEvent records it with code 7. In both calls
      // the error text is passed twice.
      if (0 >= instanceId &&
          0 >= correctiveActionID) {
          EventLogHelper.reportAction (
              connection,
              alertID, // alert id, as there in no event yet
              actionID,
              taskId,
              createdBy,
              null,   /* xml  */
              null,   /* info */
              xml,    /* details */
              getErrorDetails (), /* exception */
              0,
              getErrorDetails ());
      } else {
          // normal case
          EventLogHelper.reportEvent (
              connection,
              createdBy,
              instanceId,
              metricID,
              actionID,
              7,
              alertID, // performed in scope of alert
              reason,
              correctiveActionID,
              actionExecutionStatus,
              getErrorDetails (),
              xml,
              actionName,
              taskId,
              0,
              getErrorDetails ());
      }
  }

  public String toString () {
      // The "iid" label shows metricID, and the "ctitical" flag is true only when the run type is
      // 1. The skipped-action debug message in execute uses this text.
      return "" +                     //
          actionName + 
          " id "            + actionID      + 
          " iid "           + metricID      +
          " aid "                                   + alertID +
          " need firing "              + needFired    +
          " ctitical " + (actionExecutionStatus == CRITICAL_ALERT);
  }
}
