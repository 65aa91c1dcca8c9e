/*
 * Stores problem reports in the database and announces completed ones on a CORBA event channel.
 * After start, the component registers itself with Logger as a LogReporter. Each report call takes
 * an auto-commit connection from the controller's pool. It fills the passed map with enterprise,
 * application and name details looked up by ID and CATRGORY, then passes the map's entries to the
 * si_app_sv.report_problem stored procedure. When a positive USER value goes in, a completed event
 * is pushed through the proxy consumer that start obtained; the lookups all write into the same
 * map, so their order decides what the procedure receives.
 */
package com.fendatix.systemi.server.component;

import com.fendatix.log.LogReporter;
import com.fendatix.log.Logger;
import com.fendatix.systemi.distributed.eventflow.Event;
import com.fendatix.systemi.distributed.eventflow.EventHelper;
import com.fendatix.systemi.distributed.eventflow.EventSource;
import com.fendatix.systemi.distributed.eventflow.EventType;
import com.fendatix.systemi.server.common.ComponentBase;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Map;
import java.util.Properties;

import org.omg.CORBA.Any;
import org.omg.CosEventChannelAdmin.EventChannelHelper;
import org.omg.CosEventComm.Disconnected;
import org.omg.CosEventComm.PushConsumer;

public class ProblemReporter extends ComponentBase implements LogReporter {

    
    public ProblemReporter() {
        
    }

    /**
     * Stores the settings and controller before calling the base class, since report and start
     * read these fields. An argument that is not a Controller fails the cast with
     * ClassCastException.
     */
    public void init(Properties props, Object controller) {
        properties = props;
        this.controller = (Controller) controller;
        
        super.init(props, controller);
    }
    
    public void start(){
        try {
            // Takes the controller's global properties and instance rather than arguments, so the
            // fields are set even if nothing called init beforehand.
            init (Controller.getProperties(), Controller.getThis() );
            
            // The channel is found by the ENTITYCHANGE_EVENTCHANNEL property, falling back to the
            // name Entity Change Channel when the property is absent.
            org.omg.CosEventChannelAdmin.EventChannel eventChannel = EventChannelHelper.narrow(Controller.getDistributedComponent(properties.getProperty("ENTITYCHANGE_EVENTCHANNEL", "Entity Change Channel")));
                        
            org.omg.CosEventChannelAdmin.ProxyPushConsumer proxy = eventChannel.for_suppliers().obtain_push_consumer();
            // a supplier connects to its proxy before it pushes
            proxy.connect_push_supplier(null);
            // Any failure above leaves pushConsumer null; the component still starts, but
            // notifyParties then only logs an error instead of pushing.
            pushConsumer = proxy;
            
        } catch (Exception e) {
    
            Logger.error(CLASS_ID, "Event channels have not been successfully initialized, check config and restart.", e);
            
        }
        
        // Registration happens whether or not the channel setup succeeded, so problems are still
        // written to the database without an event channel.
        Logger.addLogReporter(this);
        
        super.start();
        
    }
    
    public void stop() {
        // Stops receiving reports before the proxy is torn down.
        Logger.deleteLogReporter(this);
        
        if (pushConsumer != null) {
            try {
                pushConsumer.disconnect_push_consumer();
            } catch (Exception e) {
                Logger.error(CLASS_ID, "Event channel proxy could not be disconnected.", e);
            }
            // Cleared even when disconnecting failed, so later notifyParties calls take their null
            // branch.
            pushConsumer = null;
        }
        
        super.stop();
    }
  
    /**
     * Never throws: every failure, including one from notifyParties, is logged by the catch and
     * the connection is still closed. The map is changed in place, since ENTID, APPID, TYPE,
     * ENTNAME, APPNAME and possibly CATRGORY are written before the procedure call.
     */
    public void report( Map reportingProblemData) {  
      
        java.sql.Connection dbConnection = null;
        Properties props = properties;
        Statement stmt = null;
        ResultSet rs=null;
        
        try {

            dbConnection = controller.getPrivateConnectionPool().getAutoCommittedConnection( CLASS_ID, props.getProperty("DBURL"), 
                                                                                            props.getProperty("DBUSER"), 
                                                                                            props.getProperty("DBPASSWD"), 0 ); 
    
            // The pool may return null; the message shows URL and user but masks the password.
            if (dbConnection == null)
                throw new Exception("No connection for :" + props.getProperty("DBURL") + ';' + props.getProperty("DBUSER") + ";******" );
                 
            // ID must be a Long and CATRGORY a String, or the cast throws into the catch and
            // nothing is stored. Example: ID 42 with CATRGORY ACTIONERROR reads corrective action
            // 42, while ID 0 or CATRGORY EMAILERROR goes to getEmailDetails instead.
            if (((Long)reportingProblemData.get("ID")).longValue() > 0 && !((String)reportingProblemData.get("CATRGORY")).equals("EMAILERROR"))
            {
               StringBuffer selectStep = null;
               boolean isActionError = ((String)reportingProblemData.get("CATRGORY")).equals("ACTIONERROR") ? true : false;
               if (isActionError)
                  selectStep = new StringBuffer("select enterprise_id, action_name from si_actions_list_v where corrective_action_id=").append(((Long)reportingProblemData.get("ID")).longValue());
               else 
                  selectStep = new StringBuffer("select enterprise_id, application_id, metric_name " +
                                " from si_metrics where metric_id=").append(((Long)reportingProblemData.get("ID")).longValue());
               stmt = dbConnection.createStatement();
               rs = stmt.executeQuery(selectStep.toString());
              
                     // If the query returns several rows, each overwrites the previous one, so the
                     // last row wins. With no rows ENTID stays unset and getOtherDetails warns
                     // about it.
                     while (rs.next()) {
                                reportingProblemData.put("ENTID", new Long(rs.getLong(1)));
                                if (isActionError)
                                {
                                  // Action errors get APPID 0 here, so getOtherDetails filters by
                                  // enterprise only and getAppId later supplies the real
                                  // application.
                                  reportingProblemData.put("APPID", new Long(0));
                                  reportingProblemData.put("TYPE", new StringBuffer("Action Name: ").append(rs.getString(2)).toString());
                                }
                                
                                else 
                                {
                                  reportingProblemData.put("APPID", new Long(rs.getLong(2)));
                                  reportingProblemData.put("TYPE", new StringBuffer("Infolet Name: ").append(rs.getString(3)).toString());
                                 
                                }
                              } 
            }
            else 
            getEmailDetails(reportingProblemData, dbConnection); 
    
            // Must follow the branch above because it reads the ENTID and APPID written there.
            getOtherDetails(reportingProblemData, dbConnection);
            
            // reportId and userId keep references to their parameters so their data can be read
            // after the call; Status and Error are the only output parameters, with direction 2.
            SQLHelper.StoredProcedureParameter reportId, userId, Status,Error; 
          
            // parameter direction: 0 = in, 2 = out
            SQLHelper.callStoredProcedure( dbConnection,
                             "si_app_sv.report_problem",
                             new SQLHelper.StoredProcedureParameter[] {reportId = new SQLHelper.StoredProcedureParameter(reportingProblemData.get("ID"), java.sql.Types.INTEGER, 0), 
                                                             new SQLHelper.StoredProcedureParameter(reportingProblemData.get("CATRGORY"), java.sql.Types.VARCHAR, 0),
                                                             new SQLHelper.StoredProcedureParameter(reportingProblemData.get("MESSAGE"), java.sql.Types.VARCHAR, 0),
                                                             new SQLHelper.StoredProcedureParameter(null, java.sql.Types.INTEGER, 0),
                                                             userId = new SQLHelper.StoredProcedureParameter(reportingProblemData.get("USER"), java.sql.Types.INTEGER, 0),
                                                             new SQLHelper.StoredProcedureParameter(reportingProblemData.get("TYPE"), java.sql.Types.VARCHAR, 0),
                                                             new SQLHelper.StoredProcedureParameter(reportingProblemData.get("ID"), java.sql.Types.INTEGER, 0),
                                                             new SQLHelper.StoredProcedureParameter(reportingProblemData.get("ENTID"), java.sql.Types.INTEGER, 0),
                                                             new SQLHelper.StoredProcedureParameter(reportingProblemData.get("APPID"), java.sql.Types.INTEGER, 0),
                                                             new SQLHelper.StoredProcedureParameter(null, java.sql.Types.INTEGER, 0),
                                                             new SQLHelper.StoredProcedureParameter(reportingProblemData.get("USER"), java.sql.Types.INTEGER, 0),
                                                             new SQLHelper.StoredProcedureParameter(reportingProblemData.get("TIMESTAMP"), java.sql.Types.TIMESTAMP, 0),
                                                             new SQLHelper.StoredProcedureParameter(reportingProblemData.get("USER"), java.sql.Types.INTEGER, 0),
                                                             new SQLHelper.StoredProcedureParameter(reportingProblemData.get("TIMESTAMP"), java.sql.Types.TIMESTAMP, 0),
                                                             new SQLHelper.StoredProcedureParameter(null, java.sql.Types.VARCHAR, 0),
                                                             new SQLHelper.StoredProcedureParameter("N", java.sql.Types.VARCHAR, 0),
                                                             new SQLHelper.StoredProcedureParameter(reportingProblemData.get("ENTNAME"), java.sql.Types.VARCHAR, 0),
                                                             new SQLHelper.StoredProcedureParameter(reportingProblemData.get("APPNAME"), java.sql.Types.VARCHAR, 0),
                                                             new SQLHelper.StoredProcedureParameter(reportingProblemData.get("SOURCE"), java.sql.Types.VARCHAR, 0),
                                                             Status = new SQLHelper.StoredProcedureParameter(new Integer(0), java.sql.Types.INTEGER, 2),
                                                             Error =new SQLHelper.StoredProcedureParameter(null, java.sql.Types.VARCHAR, 2)
                                                             });
    
             
             // Counted as a failure only when both outputs carry a value; the error text becomes
             // the message logged by the catch below.
             if (Status.data != null && Error.data != null)
                 throw new Exception(""+Error.data);
             
             // Example: USER 17 with ID 42 pushes a completed event for entity 42 by user 17,
             // while USER 0 or a missing USER sends nothing. A null ID is sent as -1.
             if(userId.data != null && ((Long) userId.data).longValue() > 0L)
                 notifyParties(EventType.completed, reportId.data == null ? -1L : ((Long) reportId.data).longValue(),(userId.data == null) ? -1L : ((Long) userId.data).longValue());
                
        }
        catch (Exception e) {
            Logger.error( CLASS_ID, "Exception in reporting problem." + e.getMessage(),e);
        }
        finally {
            SQLHelper.closeResultSet(rs);
            SQLHelper.closeStatement(stmt);
            
            try {
                if (dbConnection != null)
                    dbConnection.close();
            }catch (SQLException se) {
               
                // A failed close is only logged at debug level, so it does not replace the outcome
                // of the report.
                Logger.debug(CLASS_ID, "At closing connection.", se);
                
            } 
            
        }
        
        return;
    }
    
    /**
     * Wraps an infolet-sourced Event carrying the string WorkBench, the two ids and a final -1 in
     * a CORBA Any and pushes it. Only Disconnected is caught here; other exceptions from push
     * reach the caller, whose catch in report logs them.
     */
    protected void notifyParties(EventType eventType, long entityId, long userId) 
    {
       
        if(pushConsumer != null)
        {
            Any eventAny = Controller.getORB().create_any();
            EventHelper.insert(eventAny, new Event(eventType, EventSource.infolet,"WorkBench", entityId, userId, -1));
           
            try
            {
                pushConsumer.push(eventAny);
            }
            catch(Disconnected disconnected)
            {
                Logger.error(CLASS_ID, "Infolet event for workbench report infolet couldn't be delivered. Consumer is disconnected.", disconnected);
            }
        } 
        else
        Logger.error(CLASS_ID, "Infolet event for workbench report infolet id couldn't be delivered. pushConsumer is null", null);
    }
      
   /**
    * Sets TYPE to a labelled name when PROBLEM_ID is the String 8, 7 or 4, reading from reports,
    * dashboards or alerts respectively by ID. PROBLEM_ID is compared with String.equals, so an
    * Integer 8 matches nothing. With no match, or a missing PROBLEM_ID, rs stays null and the call
    * below throws into the empty catch.
    */
   private void getEmailDetails(Map reportingProblemData, java.sql.Connection dbConnection) 
   {
       Statement stmt = null;
       ResultSet rs=null;
       String name = null;
     
       
       try {
        
        stmt = dbConnection.createStatement();
        if(reportingProblemData.get("PROBLEM_ID").equals(String.valueOf(8)))
        {
          rs = stmt.executeQuery("select report_name from si_reports " +
                          " where report_id="+reportingProblemData.get("ID")); 
          name = "Report Name : ";
        } 
          
        else if(reportingProblemData.get("PROBLEM_ID").equals(String.valueOf(7)))
        {
          rs = stmt.executeQuery("select dashboard_name from  si_dashboards " +
                          "where dashboard_id="+reportingProblemData.get("ID"));     
                          name = "Dashboard Name : ";
          }
        else if(reportingProblemData.get("PROBLEM_ID").equals(String.valueOf(4)))
        {
          rs = stmt.executeQuery("select alert_name from  si_alerts " +
                          "where alert_id="+reportingProblemData.get("ID"));     
           name = "Alert Name : ";
        }
        // Only the first row is used.
        if (rs.next()) {
            reportingProblemData.put("TYPE", new StringBuffer(name).append(rs.getString(1)).toString());
          } 
           
     }
       catch (Exception e) {
           // failures here leave the TYPE entry unset
       }
       finally {
           SQLHelper.closeResultSet(rs);
           SQLHelper.closeStatement(stmt);
       }   
   }
   

   /**
    * Adds ENTNAME, plus APPNAME when APPID is positive, from the active enterprise and application
    * view. For ACTIONERROR reports it then lets getAppId resolve the application. Errors are
    * logged and not rethrown, so report still calls the procedure with whatever the map holds.
    */
   private void getOtherDetails(Map problemProperties, java.sql.Connection dbConnection) {

      Statement stmt = null;
      ResultSet rs=null;
      
      long appId=0L;
      
      // A missing ENTID is only logged as a warning; the method carries on into the try.
      if (problemProperties.get("ENTID") == null) {
        
          Exception mapException = new Exception("Problem details can't be obtained, since enterprise id not defined.") ; 
          Logger.warning(CLASS_ID,"",mapException);
       
      }

      try {
       
        stmt = dbConnection.createStatement();
          String select = new StringBuffer("select enterprise_name, application_name from  si_ent_applications_active_v" +
                                           " where enterprise_id=").append(((Long)problemProperties.get("ENTID")).longValue()).toString(); 

          if (problemProperties.get("APPID") != null)
              appId = ((Long)problemProperties.get("APPID")).longValue();

          // Example: ENTID 5 with APPID 9 adds application_id=9 to the filter. APPID 0 or a
          // missing APPID keeps the enterprise-only filter, and APPNAME is then not written.
          if ( appId > 0L)
          {
              select = new StringBuffer(select).append("  and application_id=").append(appId).toString();
          }

          rs = stmt.executeQuery(select);
          if (rs.next()) {
            problemProperties.put("ENTNAME", rs.getString(1));
              if ( appId > 0L)
            problemProperties.put("APPNAME", rs.getString(2));
          }
          // Comes after the name lookup because getAppId overwrites APPID and APPNAME for action
          // errors.
          if (((String)problemProperties.get("CATRGORY")).equals("ACTIONERROR"))
            getAppId(problemProperties, dbConnection);

      }
      catch (Exception e) {
          Logger.error( CLASS_ID, "Exception ",e);
      }
      finally {
          SQLHelper.closeResultSet(rs);
          SQLHelper.closeStatement(stmt);
      }
   }

  /**
   * Resolves the application of corrective action ID through si_corrective_actions. On a match it
   * sets APPID and APPNAME and rewrites CATRGORY to APPERROR, which is the category the stored
   * procedure then receives. With no row the map keeps APPID 0 and CATRGORY ACTIONERROR.
   */
  private void getAppId(Map problemProperties, java.sql.Connection dbConnection)
  {

    Statement stmt = null;
    ResultSet rs=null;

    try {

      stmt = dbConnection.createStatement();
      rs = stmt.executeQuery("select a.application_id, a.application_name from  si_ent_applications_active_v a, si_corrective_actions b" +
                             " where  a.application_id=b.application_id and  b.corrective_action_id="+problemProperties.get("ID"));
      if (rs.next()) {
        problemProperties.put("APPID", new Long(rs.getLong(1)));
        problemProperties.put("APPNAME", rs.getString(2));
        problemProperties.put("CATRGORY", "APPERROR");
      }

    }
    catch (Exception e) {
       Logger.error(CLASS_ID,"",e);
    }
    finally {
        SQLHelper.closeResultSet(rs);
        SQLHelper.closeStatement(stmt);
    }
  }

    /**
     * Set by init; report reads DBURL, DBUSER and DBPASSWD from it.
     */
    protected Properties properties;
    protected Controller controller;
    private static final String CLASS_ID = "ProblemReporter";
    
    /**
     * Proxy obtained in start; null when channel setup failed or after stop.
     */
    protected PushConsumer  pushConsumer;
}
