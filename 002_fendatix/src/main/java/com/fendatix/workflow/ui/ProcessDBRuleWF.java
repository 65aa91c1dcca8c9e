/*
 * Saves, reads, deletes and copies alert rules tied to a process flow by handing each step to
 * other workflow classes over one shared JDBC connection and one shared HashMap of request values.
 * driver picks an operation by mode, and each static wrapper runs it on a fresh instance. A write
 * first decides whether the rule escalates. An escalating rule stores a threshold and the alert,
 * rewrites metric SQL and escalation columns, then stores an escalation record; a plain rule
 * stores only the alert. Either kind is then added to the flow. Each step runs only while the
 * earlier ones succeeded, and the later SQL steps read THRESHOLD_ID and ALERT_ID from the map.
 */
package com.fendatix.workflow.ui;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.util.CallEventChannel;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

public class ProcessDBRuleWF extends WorkFlowDBIO {

   /**
    * Tag passed to every Logger call in this class.
    */
   protected static final String CLASS_ID = "ProcessDBRuleWF";
   
   // given mode, pick dbIO call
   public static
   boolean driver(int mode, HashMap map, Connection connection) {
      // An unrecognised mode falls to default and returns true without touching the database.
      boolean exec = true;//don't have any errors from below so default is true
      switch (mode) {
         case WorkFlowDBManager.OP_CREATE_OR_EDIT :
            exec = doDBWriteS(map, connection);
            break;
         case WorkFlowDBManager.OP_REMOVE :
            exec = doDBDeleteS(map, connection);
            break;
         case WorkFlowDBManager.OP_READ :
            exec = doDBReadS(map, connection);
            break;
         default:
            break;
      }

      return exec;
      
   }
   
   /**
    * Returns false if any step fails or throws; the exception text is kept in the inherited
    * message field.
    */
   public boolean doDBWrite(HashMap map, Connection connection) {

      boolean exec = true;
      try {
         boolean isEscalRule = true;

         // try and pick up escalation interval 
         int escal_interval = -1;
         try {
            // Total escalation time in minutes is minutes + hours*60 + days*24*60, so 30, 2 and 1
            // give 30 + 120 + 1440 = 1590. A missing or non-numeric part makes parseInt throw, and
            // the rule is then treated as non-escalating.
            escal_interval = Integer.parseInt((String) map.get("ESCALATION_MINUTES")) +
               (Integer.parseInt((String) map.get("ESCALATION_HOURS")) * 60) +
               (Integer.parseInt((String) map.get("ESCALATION_DAYS")) * 24) * 60 ;//multiply by 60 because escalation interval is calculated in minutes
            
            if (escal_interval <= 0) isEscalRule = false;// this is not an escalation rule unless defined
         } catch(Exception e) {
            isEscalRule = false;
         }

         if (isEscalRule) {
            CreatealertsWF mainWF = null;

            // The derived interval goes into the map as text, like the other map values this class
            // casts to String.
            map.put("ESCALATION_INTERVAL", escal_interval + "");
            //set EXECUTION_MODE to create
            map.put("EXECUTION_MODE", "1");
            // The threshold is written first, and the alert write below runs only if it succeeded.
            CreateEditRuleDumThreshWF tmpWF = new CreateEditRuleDumThreshWF();
            exec = tmpWF.doDBOperationWrite(map, connection);
            
            if (exec) {
               // IS_NEW must be present; a null value throws here, and the outer catch turns the
               // whole write into false.
               if (((String)map.get("IS_NEW")).equalsIgnoreCase("true"))
                  map.put("EVENT_TYPE", CallEventChannel.CREATED);
               else
                  map.put("EVENT_TYPE", CallEventChannel.CHANGED);
               
               mainWF = new CreatealertsWF();
               exec = mainWF.doDBOperationWrite(map, connection);
            }
            
            if (exec) {
               //update the escalation rule's metric sql with the alert and threshold ids,
               //then store the escalation parameters on the alert
               String def = "update si_metrics_t m set m.metric_sql=(select metric_sql "+
               " || ' and exists ('||REPLACE(m.metric_sql,'and :instance_clause','')||')' "+
                  " from si_metrics where threshold_id=?)"+
                  " where alert_id=?";

               exec = executeBoundUpdate(connection, def, new String[] {
                  (String)map.get("THRESHOLD_ID"),
                  (String)map.get("ALERT_ID")
               });
               UtilsWF.storeErrorMessage (exec, map,
                                          "ERROR attempting to replace INFOLET_ID in Escalation Rule. Query..."+def);
               Logger.debug(CLASS_ID, "\nUpdate query... "+def, null);               

               if (exec) {
                  // Substitutes the :alert_id: placeholder in the threshold's metric SQL with the
                  // new alert id.
                  def = "update si_metrics_t set metric_sql=replace(metric_sql,':alert_id:',?)"+
                     " where threshold_id=?";
                  exec = executeBoundUpdate(connection, def, new String[] {
                     (String)map.get("ALERT_ID"),
                     (String)map.get("THRESHOLD_ID")
                  });
                  UtilsWF.storeErrorMessage (exec, map,
                                             "ERROR attempting to replace THRESHOLD_ID in Escalation Rule. Query..."+def);
                  Logger.debug(CLASS_ID, "\nUpdate query... "+def, null);               
               }

               if (exec) {
                  // escal_interval is an int, so it is concatenated directly; the other five
                  // escalation values and the alert id are bound in this order as parameters 1 to
                  // 6.
                  def = "update si_alerts set "+
                     "escalation_interval="+escal_interval+", "+
                     "escalation_minutes=?, "+
                     "escalation_hours=?, "+
                     "escalation_days=?, "+
                     "escalation_infolet=?, "+
                     "escalation_infolet2=?"+
                     " where alert_id=?";
                  exec = executeBoundUpdate(connection, def, new String[] {
                     (String)map.get("ESCALATION_MINUTES"),
                     (String)map.get("ESCALATION_HOURS"),
                     (String)map.get("ESCALATION_DAYS"),
                     (String)map.get("ESCALATION_INFOLET"),
                     (String)map.get("ESCALATION_INFOLET2"),
                     (String)map.get("ALERT_ID")
                  });
                  UtilsWF.storeErrorMessage (exec, map,
                                             "ERROR attempting to set escalation parameters in Escalation Rule. Query..."+def);
                  Logger.debug(CLASS_ID, "\nUpdate query... "+def, null);               
               }
            }

            if (exec) {
               // The escalation record is written only after all three updates succeeded.
               CreateEditAlertEscalWF tmpWF2 = new CreateEditAlertEscalWF();
               exec = tmpWF2.doDBOperationWrite(map, connection);
            }
            
            //commit threshold, alerts and alert_escal
            tmpWF.doCommitAndAfter(exec, map, connection);
            // Called with exec whether it is true or not, like the threshold call above; mainWF is
            // still null when the threshold write failed, so only the threshold writer is called
            // then.
            if (mainWF != null) mainWF.doCommitAndAfter(exec, map, connection);
         } else {
      
            if (((String)map.get("IS_NEW")).equalsIgnoreCase("true"))
               map.put("EVENT_TYPE", CallEventChannel.CREATED);
            else
               map.put("EVENT_TYPE", CallEventChannel.CHANGED);

            // Non-escalating rules use mode 2, write only the alert, and commit through the same
            // writer.
            map.put("EXECUTION_MODE", "2");
            CreatealertsWF tmpWF = new CreatealertsWF();
            exec = tmpWF.doDBOperationWrite(map, connection);
            tmpWF.doCommitAndAfter(exec, map, connection);
            
         }

         // The flow entry is added in ADD mode only after the rule writes and their commit calls
         // above.
         if (exec) {
            //create flow
            map.put("x_mode", "ADD");
            ModifyRulesWF createModifyRuleFlowWF = new ModifyRulesWF();
            exec = createModifyRuleFlowWF.doDBOperationWrite(map, connection);

         }
      } catch (Exception e) {
         exec = false;
         message = "exception: "+e;
         Logger.error (CLASS_ID, "Exception...", e);
      }
      
      return exec;
   }
   
   /**
    * Each static wrapper builds a new instance, so the message field is not shared between calls.
    */
   public static boolean doDBWriteS(HashMap map, Connection connection) {
      return (new ProcessDBRuleWF()).doDBWrite(map, connection);
   }

   /**
    * Binds every value as a string to positions 1..n in array order, so the array must follow the
    * order of the ? marks in sql. Returns true once executeUpdate completes, even if no row
    * matched. An SQLException is logged and gives false, and the statement is closed in every
    * case.
    */
   private static boolean executeBoundUpdate(Connection connection, String sql, String[] params) {
      PreparedStatement ps = null;
      try {
         ps = connection.prepareStatement(sql);
         for (int i = 0; i < params.length; i++) {
            ps.setString(i + 1, params[i]);
         }
         ps.executeUpdate();
         return true;
      } catch (SQLException e) {
         Logger.error(CLASS_ID, "Exception...", e);
         return false;
      } finally {
         SQLHelper.closeStatement(ps);
      }
   }

   /**
    * Returns true without reading when PROCESS_FLOW_ID is zero or negative; a missing or
    * non-numeric id throws and gives false.
    */
   public boolean doDBRead(HashMap map, Connection connection) {
      boolean exec = true;
      try {
         String pf_id = (String) map.get("PROCESS_FLOW_ID");
         int pfId = Integer.parseInt(pf_id);
         if (pfId > 0) {
            String readQuery = "";

            // pfId is a parsed int, so the SQL text receives only digits. Only layout entries with
            // object_id > 0 and a non-zero ALERT_ID are selected.
            readQuery = "select * from si_ems_alert_edit_v where ALERT_ID in " +
               "(select ALERT_ID " +
               "    from  SI_PROCESS_FLOW_LAYOUT " +
               "    where PROCESS_FLOW_ID =" + pfId +
               " and object_id > 0 " +
               "     and ALERT_ID != 0)";
            CreatealertsWF tmpWF = new CreatealertsWF();
            tmpWF.setReadQuery(readQuery);
            // Rows are loaded under the key MAIN_HM_AL, the same key doDBXfer searches.
            exec = tmpWF.doDBOperationRead("MAIN_HM_AL",map, connection);

         }
      } catch (Exception e) {
         exec = false;
         message = "exception: "+e;
      }
      
      return exec;
   }
   
   public static boolean doDBReadS (HashMap map, Connection connection) {
      return (new ProcessDBRuleWF()).doDBRead(map, connection);
   }

   public boolean doDBDelete(HashMap map, Connection connection) {
      boolean exec = true;
      try {

         // Does nothing and returns true unless UtilsWF.isValueGTzero accepts ALERT_ID.
         if (UtilsWF.isValueGTzero(map, "ALERT_ID")) {
            map.put("x_mode", "DELETE");
            
            ModifyRulesWF tmpWF = new ModifyRulesWF();
            exec = tmpWF.doDBOperationWrite(map, connection);
            
            if (exec) {
               // The commit comes before the DELETED event is sent, so the event follows the
               // committed removal.
               connection.commit();

               Logger.debug(CLASS_ID, "ModifyRulesWF commit finished...................", null);
               map.put("EVENT_TYPE", CallEventChannel.DELETED);
               CreatealertsWF tmpWF2 = new CreatealertsWF();
               tmpWF2.sendevent(map, connection);
            }
         }         
      } catch (Exception e) {
         exec = false;
         message = "exception: "+e;
         Logger.error (CLASS_ID, "Exception...", e);
      }
      
      return exec;
   }
   
   public static boolean doDBDeleteS (HashMap map, Connection connection) {
      return (new ProcessDBRuleWF()).doDBDelete(map, connection);
   }

   /**
    * Copies the first row under MAIN_HM_AL whose ALERT_ID matches into map, overwriting any shared
    * keys; with no match the map is unchanged and true is returned.
    */
   public boolean doDBXfer(HashMap map, HashMap extraHM1) {
      boolean exec = true;
      try {
         String alert_id = (String) map.get("ALERT_ID");

         //find alert
         ArrayList al = WorkFlowDBIO.findAl ("MAIN_HM_AL", extraHM1, "ALERT_ID", alert_id);

         if (al != null && al.size() > 0 && al.get(0) != null) {
            map.putAll((HashMap)al.get(0));
         }
      } catch (Exception e) {
         exec = false;
         message = "exception: "+e;
         Logger.error (CLASS_ID, "Exception...", e);
      }
      
      return exec;
   }
   
   public static boolean doDBXferS(HashMap map, HashMap extraHM) {
      return (new ProcessDBRuleWF()).doDBXfer(map, extraHM);
   }
   
}
