/*
 * Runs a text and date search over the workflow objects held in a DwgSet on a worker thread, then
 * fills one result table per object kind on a SearchInitiation form. For each selected kind,
 * getQueryList and the append...QueryList methods build one SQL union query, limited to the ids of
 * that kind's objects in the set. run executes each query through doSearch and a per-kind handler,
 * and the handlers add one map per matching row to a shared list. writeResults splits that list by
 * kind, merges rows of the same object with compactResultLists and installs the table models on
 * the Swing event thread. Connector searches also check each connector's linked email action
 * through doSearchEmailNotification. A volatile cancel flag is read between queries, and the
 * form's buttons and status label are reset when run ends.
 */
package com.fendatix.workflow.ui;

import com.fendatix.log.Logger;
import com.fendatix.systemi.sql.ResultHandler;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.SwingUtilities;

/**
 * The instance is its own Runnable, so run executes on the thread the constructor creates, not on
 * the caller's thread.
 */
public class SearchObjects extends WorkFlowDBAccess implements Runnable{

   /**
    * Used both as the caller tag when a connection is requested in run and as the source tag in
    * every Logger.error call.
    */
   static final String CLASS_ID = "SearchObjects";

   /**
    * The form that receives results: run changes its buttons and status label, and writeResults
    * sets its table models and selected tab.
    */
   SearchInitiation searchForm;
   /**
    * Source of the objects to search; getObjectsPerTypeSub scans it each time a query or the
    * connector notification pass needs ids.
    */
   DwgSet dwgSet;
   /**
    * Each entry is an index into SearchInitiation.scopeIdArray, not a type code; getQueryList
    * turns it into a type code.
    */
   int[] objTypeIds;
   /**
    * Must not be null, because appendTextSearchCriteria calls length on it; an empty string adds
    * no text condition.
    */
   String searchText;
   /**
    * Both date bounds must be non-null for the same reason; either may be empty, and an empty
    * bound adds no limit on that side.
    */
   String dateFrom;
   String dateTo;
   /**
    * Volatile so a value set from another thread through setCancelled is seen by the loop in run
    * without extra locking.
    */
   volatile boolean isCancelled = false;

   /**
    * Created once in the constructor, so an instance can be started only once; a second start
    * throws IllegalThreadStateException.
    */
   Thread thread;

   //hash map keys
   static final String NAME = "NAME";
   static final String TYPE = "TYPE";
   /**
    * The raw matched-field label is stored in each row map, but writeResults copies only NAME,
    * DESCRIPTION and LAST_UPDATE_DATE into the table rows.
    */
   static final String MATCHED_FIELD_FLAG = "MATCHED_FIELD_FLAG";
   static final String MATCHED_FIELD_VALUE = "MATCHED_FIELD_VALUE";
   static final String DESCRIPTION = "DESCRIPTION";
   /**
    * Handlers store a java.sql.Date here from column 3; writeResults and compactResultLists turn
    * it into a String with toString.
    */
   static final String LAST_UPDATE_DATE = "LAST_UPDATE_DATE";

   /**
    * Only stores the criteria and creates the thread; nothing is read or queried until start is
    * called.
    */
   public SearchObjects(SearchInitiation parent, DwgSet dwgSet, int[] objTypeIds, String searchText, String dateFrom, String dateTo){

      this.searchForm = parent;
      this.dwgSet = dwgSet;
      this.objTypeIds = objTypeIds;
      this.searchText = searchText;
      this.dateFrom = dateFrom;
      this.dateTo = dateTo;

      // The thread is built here but not started; start must be called for run to execute.
      this.thread = new Thread(this);
   }


   /**
    * Begins the background search; call this once per instance.
    */
   public void start(){
      thread.start();
   }

   /**
    * Ends the thread through Thread.stop without reading the cancel flag, so writeResults and the
    * status updates in run are not reached; setCancelled instead lets run finish and show what it
    * has collected.
    */
   public void stop(){
      thread.stop();
   }

   /**
    * Reports whether the worker thread is still running, as a way to check if a search is in
    * progress.
    */
   public boolean isAlive(){
      return thread.isAlive();
   }

   /**
    * Worker body: gets one connection, runs every built query on it in list order, writes the
    * gathered rows to the form and sets the final status. The connection is handed back in
    * finally, whether the search completes, is cancelled or throws.
    */
   public void run(){
      Connection con = null;

      try{
         // One connection is shared by every query of the search, including the extra queries run
         // for connector email notifications.
         con = getDefaultConnection(CLASS_ID, true);
         //get the query list
         ArrayList queryList = getQueryList();
         // All query strings are built before any is executed, so the DwgSet is scanned up front,
         // apart from the second scan made for connector notifications.
         int qLSize = queryList.size();
         ArrayList arrayList = new ArrayList();

         // Cancellation is checked only before each query; a query already running completes and
         // its rows stay in arrayList.
         for(int i=0; i<qLSize && !isCancelled; i++){
            doSearch(con, (HashMap)queryList.get(i), arrayList);
         }

         // Runs even after a cancel, so the rows found before cancelling are still shown.
         writeResults(arrayList);

         // If an exception reaches the catch below, these updates are skipped and the catch resets
         // the buttons and status instead.
         searchForm.btnSearchNow.setEnabled(true);
         searchForm.btnStopSearch.setEnabled(false);

         // The label depends only on the flag, so a cancel set after the last query started still
         // shows "Search Cancelled".
         if (!isCancelled)
            searchForm.lblSearchStatus.setText("Search Completed");
         else
            searchForm.lblSearchStatus.setText("Search Cancelled");

      }catch(Exception e){
         // Only failures outside the per-query handlers reach here, such as getting the connection
         // or building queries; doSearch and the handlers log and swallow their own errors.
         Logger.error(CLASS_ID, "exception: " + e, e);
         searchForm.btnSearchNow.setEnabled(true);
         searchForm.btnStopSearch.setEnabled(false);
         searchForm.lblSearchStatus.setText("Search Failed");
      }finally{
         // Runs on every path, including a failure in getDefaultConnection that leaves con null.
         returnConnection(con);
      }
   }

   /**
    * Sets the flag read by the loop in run; with true, no further queries start and the results
    * gathered so far are written.
    */
   public void setCancelled(boolean isCancelled){
      this.isCancelled = isCancelled;
   }

   public boolean getCancelled(){
      return isCancelled;
   }

   /**
    * Builds the list of query maps, each holding OBJECT_TYPE and QUERY, for every selected scope.
    * A type code of -1 adds all seven kinds, in the order shown; any other code adds at most one.
    * If objTypeIds has several entries that resolve to the same kind, or to -1 plus another code,
    * that kind's query is added again, so its rows are fetched more than once.
    */
   public ArrayList getQueryList(){

      ArrayList arrayList = new ArrayList();

      for(int i=0; i<objTypeIds.length; i++){

         // Looks up the type code for the chosen scope; an index outside scopeIdArray throws
         // ArrayIndexOutOfBoundsException.
         int typeId = SearchInitiation.scopeIdArray[objTypeIds[i]];
         // The seven blocks are separate ifs, not else-ifs, so -1 falls into all of them while a
         // single code matches just one.
         if(typeId == -1 ||
            typeId == 50){//Infolets
            // -1 as the id argument means "no single object": the query is limited to the id list
            // taken from the DwgSet.
            appendPushFormQueryList(arrayList, -1);
         }

         if(typeId == -1 ||
            typeId == 61){//Plain Rules
            appendRuleQueryList(arrayList, -1);
         }

         if(typeId == -1 ||
            typeId == 62){//Escalation Rules
            appendEscRuleQueryList(arrayList, -1);
         }

         if(typeId == -1 ||
            typeId == 71){//Email Templates
            appendEmailQueryList(arrayList, -1);
         }

         if(typeId == -1 ||
            typeId == 79){//Template Email Templates
            appendTemplateEmailQueryList(arrayList, -1);
         }

         if(typeId == -1 ||
            typeId == 78){//Infolet Actions
            appendRunInfoletQueryList(arrayList, -1);
         }

         if(typeId == -1 ||
            typeId == 30){//Connectors
            appendWireQueryList(arrayList, -1);
         }
      }

      return arrayList;
   }
   /**
    * Builds the WHERE clause that starts each branch of a union. A positive id gives an equality
    * test, for example 42 on alert_id gives " where alert_id = 42". Otherwise the prepared IN list
    * is used, for example " IN ( 3, 8 )" on metric_id gives " where metric_id IN ( 3, 8 )". Every
    * later condition begins with " and", so this clause must be appended before them.
    */
   public StringBuffer appendIds(String idList, int metric_id, String colName){

      StringBuffer sbuffer = new StringBuffer();

      // When a positive id is given, idList is ignored, so an empty list does not matter in that
      // case.
      if(metric_id > 0){
         sbuffer.append(" where "+ colName +" = " + metric_id);
      }else{
         sbuffer.append(" where "+ colName +" " + idList);
      }

      return sbuffer;
   }

   /**
    * Builds one union query over infolet records that matches the search text against name, title,
    * description and assignment text, and against the names of infolets referenced by
    * reassignment, column input and column default input. Each branch returns the same four
    * columns: matched-field label, matched value, last update date and infolet name, so
    * doSearchInfolet can read them by position. The finished query is added to list under type
    * "50".
    */
   public void appendPushFormQueryList(ArrayList list, int metric_id){

      StringBuffer sBuffer;

      //look for matching name, title, description,
      //column descriptions in INFOLETS
      ArrayList infolets = getObjectsPerTypeSub(50);
      ArrayList infoletIds = getInfoletIds(infolets);
      String idList = getIdSubQuery(infoletIds);

      // An empty list means there are no infolets to search. With no explicit id, nothing is
      // added, because an IN clause with no ids cannot be built. With an explicit id, appendIds
      // uses the id and the query still runs.
      if(idList == null || idList.length() == 0){
         idList = "";
         if(metric_id <= 0){
            return;
         }
      }

      sBuffer = new StringBuffer();
      //look for matching name in INFOLETS
      sBuffer.append("select 'Infolet Name' MATCHED_FIELD_FLAG, "+
                     " metric_name MATCHED_FIELD_VALUE, "+
                     "last_update_date, metric_name  "+
                     "from si_metrics_t ");
      // Each union branch gets its own WHERE clause and its own text and date conditions, because
      // a condition applies only to the select it follows.
      sBuffer.append(appendIds(idList, metric_id, "metric_id"));

      appendSearchCriteria(sBuffer, "metric_name", this.searchText, "last_update_date", this.dateFrom, this.dateTo);

      // UNION, not UNION ALL, so identical rows from different branches are merged; the date and
      // name columns are part of what is compared.
      sBuffer.append(" union ");

      //look for matching title in INFOLETS
      sBuffer.append("select 'Title' MATCHED_FIELD_FLAG, "+
                     "form_name MATCHED_FIELD_VALUE, "+
                     "last_update_date, metric_name  "+
                     "from si_metrics_t ");

      sBuffer.append(appendIds(idList, metric_id, "metric_id"));

      appendSearchCriteria(sBuffer, "form_name", this.searchText, "last_update_date", this.dateFrom, this.dateTo);

      sBuffer.append(" union ");

      //look for matching description in INFOLETS
      sBuffer.append("select 'Description' MATCHED_FIELD_FLAG, "+
                     "description MATCHED_FIELD_VALUE, "+
                     "last_update_date, metric_name  "+
                     "from si_metrics_t ");

      sBuffer.append(appendIds(idList, metric_id, "metric_id"));

      String searchColumn = "description";
      appendSearchCriteria(sBuffer, searchColumn, this.searchText, "last_update_date", this.dateFrom, this.dateTo);

      sBuffer.append(" union ");

      //look for matching assignment text in INFOLETS
      sBuffer.append("select 'Assignment Text' MATCHED_FIELD_FLAG, "+
                     "assignment_text MATCHED_FIELD_VALUE, "+
                     "last_update_date, metric_name  "+
                     "from si_metrics_t ");

      sBuffer.append(appendIds(idList, metric_id, "metric_id"));

      searchColumn = "assignment_text";
      appendSearchCriteria(sBuffer, searchColumn, this.searchText, "last_update_date", this.dateFrom, this.dateTo);

      sBuffer.append(" union ");

      //look for matching reassignment to infolet's name in INFOLETS
      sBuffer.append("select 'Reassignment Infolet Name' MATCHED_FIELD_FLAG, "+
                     "'dummy value' MATCHED_FIELD_VALUE, "+
                     "tform.last_update_date, tform.metric_name   "+
                     "from si_metrics_t tform, si_metrics_t tinfolet  ");

      sBuffer.append(appendIds(idList, metric_id, "tform.metric_id"));

      // The join condition comes after the WHERE clause from appendIds, so it is joined with "
      // and" like the search conditions. The id filter is on tform and the text is matched against
      // the referenced tinfolet's name.
      sBuffer.append(" and tform.REASSIGNMENT_INFOLET_ID = tinfolet.metric_id");

      searchColumn = "tinfolet.metric_name";
      appendSearchCriteria(sBuffer, searchColumn, this.searchText, "tform.last_update_date", this.dateFrom, this.dateTo);

      sBuffer.append(" union ");

      //look for matching column's infolet's name in Column Input
      sBuffer.append("select 'Column Input' MATCHED_FIELD_FLAG, "+
                     "tcol.column_name MATCHED_FIELD_VALUE, "+
                     "tform.last_update_date, tform.metric_name   "+
                     "from si_metrics_t tform, si_metric_columns tcol, si_metrics_t tinfolet  ");

      sBuffer.append(appendIds(idList, metric_id, "tform.metric_id"));

      sBuffer.append(" and tform.metric_id = tcol.metric_id and tcol.input_metric_id  = tinfolet.metric_id");

      searchColumn = "tinfolet.metric_name";
      appendSearchCriteria(sBuffer, searchColumn, this.searchText, "tform.last_update_date", this.dateFrom, this.dateTo);

      sBuffer.append(" union ");

      //look for matching column's infolet's name in Column Default Input
      //then add to the queryList
      sBuffer.append("select 'Column Default Input' MATCHED_FIELD_FLAG, "+
                     "tcol.column_name MATCHED_FIELD_VALUE, "+
                     "tform.last_update_date, tform.metric_name   "+
                     "from si_metrics_t tform, si_metric_columns tcol, si_metrics_t tinfolet  ");

      sBuffer.append(appendIds(idList, metric_id, "tform.metric_id"));

      sBuffer.append(" and tform.metric_id = tcol.metric_id and tcol.default_metric_id  = tinfolet.metric_id");

      searchColumn = "tinfolet.metric_name";
      appendSearchCriteria(sBuffer, searchColumn, this.searchText, "tform.last_update_date", this.dateFrom, this.dateTo);

      // Orders the whole union by infolet name (column 4) and then by label (column 1), so all
      // rows for one infolet are next to each other. compactResultLists needs this to merge them
      // into one row.
      sBuffer.append(" order by 4, 1");

      // The map is read back by doSearch, which uses OBJECT_TYPE to choose the handler and QUERY
      // as the SQL text.
      HashMap hashMap = new HashMap();
      hashMap.put("OBJECT_TYPE", "50");
      hashMap.put("QUERY", new String(sBuffer));
      list.add(hashMap);

   }


   /**
    * Builds a two-branch union over si_alerts that matches the text against the rule name and its
    * alerting condition. The rows are ordered by rule name and stored under type "61". Ids come
    * from the ALERT_ID property of objects whose typeSub is 61.
    */
   public void appendRuleQueryList(ArrayList list, int alert_id){

      StringBuffer sBuffer;

      //look for matching name and expression in RULES
      ArrayList rules = getObjectsPerTypeSub(61);
      ArrayList ruleIds = getRuleIds(rules);
      String idList = getIdSubQuery(ruleIds);

      if(idList == null || idList.length() == 0){
         //empty
         idList = "";
         // With no ids and no explicit alert_id, nothing is added, so run has one fewer query and
         // the rule table ends up empty.
         if(alert_id <= 0)
            return;
      }
      sBuffer = new StringBuffer();
      //look for matching name in RULES
      sBuffer.append(
         "select 'Rule Name' MATCHED_FIELD_FLAG, " +
         "alert_name MATCHED_FIELD_VALUE, " +
         "last_update_date, alert_name  " +
         "from si_alerts "
         );
      sBuffer.append(appendIds(idList, alert_id, "alert_id"));

      appendSearchCriteria(sBuffer, "alert_name", this.searchText, "last_update_date", this.dateFrom, this.dateTo);

      sBuffer.append(" union ");

      //look for matching expression in RULES
      sBuffer.append("select 'Expression' MATCHED_FIELD_FLAG, "+
                     "alerting_condition MATCHED_FIELD_VALUE, "+
                     "last_update_date, alert_name  "+
                     "from si_alerts ");
      sBuffer.append(appendIds(idList, alert_id, "alert_id"));

      // The column is wrapped in upper() by appendTextSearchCriteria, so the match ignores case on
      // both sides.
      appendSearchCriteria(sBuffer, "ALERTING_CONDITION", this.searchText, "last_update_date", this.dateFrom, this.dateTo);

      sBuffer.append(" order by 4, 1");


      HashMap hashMap = new HashMap();
      hashMap.put("OBJECT_TYPE", "61");
      hashMap.put("QUERY", new String(sBuffer));
      list.add(hashMap);


   }

   /**
    * Produces the same SQL shape as appendRuleQueryList on the same si_alerts table. The two lists
    * differ only in the id set, which comes from objects whose typeSub is 62, and in the "62" type
    * tag that sends the rows to the escalation rule table.
    */
   public void appendEscRuleQueryList(ArrayList list, int alert_id){

      //look for matching name and expression in ESCALATION RULES
      ArrayList rules = getObjectsPerTypeSub(62);
      ArrayList ruleIds = getRuleIds(rules);
      String idList = getIdSubQuery(ruleIds);

      if(idList == null || idList.length() == 0){
         //empty
         idList = "";
         if(alert_id <= 0)

            return;
      }

      StringBuffer sBuffer = new StringBuffer();
      //look for matching name in RULES
      sBuffer.append(
         "select 'Rule Name' MATCHED_FIELD_FLAG, " +
         "alert_name MATCHED_FIELD_VALUE, " +
         "last_update_date, alert_name  " +
         "from si_alerts "
         );
      sBuffer.append(appendIds(idList, alert_id, "alert_id"));

      appendSearchCriteria(sBuffer, "alert_name", this.searchText, "last_update_date", this.dateFrom, this.dateTo);

      sBuffer.append(" union ");

      //look for matching expression in RULES
      sBuffer.append("select 'Expression' MATCHED_FIELD_FLAG, "+
                     "alerting_condition MATCHED_FIELD_VALUE, "+
                     "last_update_date, alert_name  "+
                     "from si_alerts ");
      sBuffer.append(appendIds(idList, alert_id, "alert_id"));

      appendSearchCriteria(sBuffer, "ALERTING_CONDITION", this.searchText, "last_update_date", this.dateFrom, this.dateTo);

      sBuffer.append(" order by 4, 1");


      HashMap hashMap = new HashMap();
      hashMap.put("OBJECT_TYPE", "62");
      hashMap.put("QUERY", new String(sBuffer));
      list.add(hashMap);

   }

   /**
    * Builds a union over si_actions for email actions. It matches the text against action name,
    * subject, body and recipient, against the name of the associated report, and against the name
    * of an infolet that feeds any of the action's parameters. With a positive action_id it
    * searches that single action; doSearchEmailNotification uses this to test a connector's email
    * action.
    */
   public void appendEmailQueryList(ArrayList list, int action_id){

      //look for matching fields in EMAIL actions
      ArrayList emails = getObjectsPerTypeSub(71);
      ArrayList emailIds = getActionIds(emails);
      String idList = getIdSubQuery(emailIds);

      if(idList == null || idList.length() == 0){
         //empty
         idList = "";
         if(action_id <= 0)
            return;
      }

      StringBuffer sBuffer = new StringBuffer();
      //look for matching name in EMAILS
      sBuffer.append(
         "select 'Action Name' MATCHED_FIELD_FLAG, " +
         "action_name MATCHED_FIELD_VALUE, " +
         "last_update_date, action_name  " +
         "from si_actions "
         );

      sBuffer.append(appendIds(idList, action_id, "action_id"));

      appendSearchCriteria(sBuffer, "action_name", this.searchText, "last_update_date", this.dateFrom, this.dateTo);

      sBuffer.append(" union ");

      //look for matching message subject
      sBuffer.append(
         "select 'Message Subject' MATCHED_FIELD_FLAG, " +
         "message_subject MATCHED_FIELD_VALUE, " +
         "last_update_date, action_name  " +
         "from si_actions "
         );

      sBuffer.append(appendIds(idList, action_id, "action_id"));

      appendSearchCriteria(sBuffer, "message_subject", this.searchText, "last_update_date", this.dateFrom, this.dateTo);

      sBuffer.append(" union ");

      //look for matching message text
      sBuffer.append(
         "select 'Message Text' MATCHED_FIELD_FLAG, " +
         "message_text MATCHED_FIELD_VALUE, " +
         "last_update_date, action_name  " +
         "from si_actions "
         );

      sBuffer.append(appendIds(idList, action_id, "action_id"));

      appendSearchCriteria(sBuffer, "message_text", this.searchText, "last_update_date", this.dateFrom, this.dateTo);

      sBuffer.append(" union ");

      //look for matching recipient in EMAILS
      sBuffer.append("select 'Email To' MATCHED_FIELD_FLAG, "+
                     "recipient_email MATCHED_FIELD_VALUE, "+
                     "last_update_date, action_name  "+
                     "from si_actions ");
      sBuffer.append(appendIds(idList, action_id, "action_id"));

      appendSearchCriteria(sBuffer, "recipient_email", this.searchText, "last_update_date", this.dateFrom, this.dateTo);

      sBuffer.append(" union ");

      //look for matching associated report name
      sBuffer.append("select 'Associated Report' MATCHED_FIELD_FLAG, "+
                     "'dummy value' MATCHED_FIELD_VALUE, "+
                     "sa.last_update_date, sa.action_name   "+
                     "from si_actions sa, si_reports sr ");
      // The id filter and the join use the sa alias, because the FROM list names two tables; an
      // unqualified action_id would be ambiguous.
      sBuffer.append(appendIds(idList, action_id, "sa.action_id"));

      sBuffer.append(" and sa.associated_report_id = sr.report_id");

      String searchColumn = "sr.report_name";
      appendSearchCriteria(sBuffer, searchColumn, this.searchText, "sa.last_update_date", this.dateFrom, this.dateTo);



      sBuffer.append(" union ");

      //look matching parameter
      sBuffer.append("select 'Parameter Input' MATCHED_FIELD_FLAG, "+
                     "sp.parameter_name MATCHED_FIELD_VALUE, "+
                     "sa.last_update_date, sa.action_name   "+
                     "from si_actions sa, si_parameters sp, si_metrics_t sm  ");

      sBuffer.append(appendIds(idList, action_id, "sa.action_id"));

      // One row is produced per parameter whose source infolet name matches, and the parameter
      // name becomes the matched value shown by doSearchEmail.
      sBuffer.append(" and sa.action_id = sp.action_id and sp.source_metric_id = sm.metric_id");

      searchColumn = "sm.metric_name";
      appendSearchCriteria(sBuffer, searchColumn, this.searchText, "sa.last_update_date", this.dateFrom, this.dateTo);


      sBuffer.append(" order by 4, 1");


      HashMap hashMap = new HashMap();
      hashMap.put("OBJECT_TYPE", "71");
      hashMap.put("QUERY", new String(sBuffer));
      list.add(hashMap);

   }

   /**
    * Same as appendEmailQueryList for objects whose typeSub is 79, with one difference: the
    * message text branch is replaced by a match on template_name. Results are stored under type
    * "79".
    */
   public void appendTemplateEmailQueryList(ArrayList list, int action_id){

      //look for matching fields in TEMPLATE EMAIL actions
      ArrayList emails = getObjectsPerTypeSub(79);
      ArrayList emailIds = getActionIds(emails);
      String idList = getIdSubQuery(emailIds);

      if(idList == null || idList.length() == 0){
         //empty
         idList = "";
         if(action_id <= 0)
            return;
      }

      StringBuffer sBuffer = new StringBuffer();
      //look for matching name in EMAILS
      sBuffer.append(
         "select 'Action Name' MATCHED_FIELD_FLAG, " +
         "action_name MATCHED_FIELD_VALUE, " +
         "last_update_date, action_name  " +
         "from si_actions "
         );

      sBuffer.append(appendIds(idList, action_id, "action_id"));

      appendSearchCriteria(sBuffer, "action_name", this.searchText, "last_update_date", this.dateFrom, this.dateTo);

      sBuffer.append(" union ");

      //look for matching message subject
      sBuffer.append(
         "select 'Message Subject' MATCHED_FIELD_FLAG, " +
         "message_subject MATCHED_FIELD_VALUE, " +
         "last_update_date, action_name  " +
         "from si_actions "
         );

      sBuffer.append(appendIds(idList, action_id, "action_id"));

      appendSearchCriteria(sBuffer, "message_subject", this.searchText, "last_update_date", this.dateFrom, this.dateTo);

      sBuffer.append(" union ");

      //look for matching name in MESSAGE_TEMPLATE
      sBuffer.append(
         "select 'Message Template' MATCHED_FIELD_FLAG, " +
         "template_name MATCHED_FIELD_VALUE, " +
         "last_update_date, action_name  " +
         "from si_actions "
         );
      sBuffer.append(appendIds(idList, action_id, "action_id"));

      appendSearchCriteria(sBuffer, "template_name", this.searchText, "last_update_date", this.dateFrom, this.dateTo);

      sBuffer.append(" union ");

      //look for matching recipient in EMAILS
      sBuffer.append("select 'Email To' MATCHED_FIELD_FLAG, "+
                     "recipient_email MATCHED_FIELD_VALUE, "+
                     "last_update_date, action_name  "+
                     "from si_actions ");
      sBuffer.append(appendIds(idList, action_id, "action_id"));

      appendSearchCriteria(sBuffer, "recipient_email", this.searchText, "last_update_date", this.dateFrom, this.dateTo);

      sBuffer.append(" union ");

      //look for matching associated report name
      sBuffer.append("select 'Associated Report' MATCHED_FIELD_FLAG, "+
                     "'dummy value' MATCHED_FIELD_VALUE, "+
                     "sa.last_update_date, sa.action_name   "+
                     "from si_actions sa, si_reports sr ");

      sBuffer.append(appendIds(idList, action_id, "sa.action_id"));

      sBuffer.append(" and sa.associated_report_id = sr.report_id");

      String searchColumn = "sr.report_name";
      appendSearchCriteria(sBuffer, searchColumn, this.searchText, "sa.last_update_date", this.dateFrom, this.dateTo);

      sBuffer.append(" union ");

      //look matching parameter
      sBuffer.append("select 'Parameter Input' MATCHED_FIELD_FLAG, "+
                     "sp.parameter_name MATCHED_FIELD_VALUE, "+
                     "sa.last_update_date, sa.action_name   "+
                     "from si_actions sa, si_parameters sp, si_metrics_t sm  ");

      sBuffer.append(appendIds(idList, action_id, "sa.action_id"));

      sBuffer.append(" and sa.action_id = sp.action_id and sp.source_metric_id = sm.metric_id");

      searchColumn = "sm.metric_name";
      appendSearchCriteria(sBuffer, searchColumn, this.searchText, "sa.last_update_date", this.dateFrom, this.dateTo);

      sBuffer.append(" order by 4, 1");


      HashMap hashMap = new HashMap();
      hashMap.put("OBJECT_TYPE", "79");
      hashMap.put("QUERY", new String(sBuffer));
      list.add(hashMap);

   }

   /**
    * Builds a union over si_actions for infolet actions. It matches the text against action name
    * and comments, the name of the infolet the action points to through METRIC_ID, and the name of
    * any infolet that feeds one of its parameters. Results are stored under type "78".
    */
   public void appendRunInfoletQueryList(ArrayList list, int action_id){

      //look for matching fields in RUN INFOLET actions
      ArrayList infolets = getObjectsPerTypeSub(78);
      ArrayList infoletIds = getActionIds(infolets);
      String idList = getIdSubQuery(infoletIds);

      if(idList == null || idList.length() == 0){
         //empty
         idList = "";
         if(action_id <= 0)
            return;
      }

      StringBuffer sBuffer = new StringBuffer();

      sBuffer.append(
         "select 'Action Name' MATCHED_FIELD_FLAG, " +
         "action_name MATCHED_FIELD_VALUE, " +
         "last_update_date, action_name  " +
         "from si_actions "
         );
      sBuffer.append(appendIds(idList, action_id, "action_id"));

      appendSearchCriteria(sBuffer, "action_name", this.searchText, "last_update_date", this.dateFrom, this.dateTo);

      sBuffer.append(" union ");

      //look for matching comments
      sBuffer.append(
         "select 'Comments' MATCHED_FIELD_FLAG, " +
         "comments MATCHED_FIELD_VALUE, " +
         "last_update_date, action_name  " +
         "from si_actions "
         );

      sBuffer.append(appendIds(idList, action_id, "action_id"));

      appendSearchCriteria(sBuffer, "comments", this.searchText, "last_update_date", this.dateFrom, this.dateTo);

      sBuffer.append(" union ");

      //look for matching infolet's name in INFOLETS
      sBuffer.append("select 'Infolet' MATCHED_FIELD_FLAG, "+
                     "'dummy value' MATCHED_FIELD_VALUE, "+
                     "sa.last_update_date, sa.action_name   "+
                     "from si_actions sa, si_metrics_t sm  ");

      sBuffer.append(appendIds(idList, action_id, "sa.action_id"));

      sBuffer.append(" and sa.METRIC_ID = sm.metric_id");

      String searchColumn = "sm.metric_name";
      appendSearchCriteria(sBuffer, searchColumn, this.searchText, "sa.last_update_date", this.dateFrom, this.dateTo);

      sBuffer.append(" union ");

      //look matching parameter
      sBuffer.append("select 'Parameter Input' MATCHED_FIELD_FLAG, "+
                     "sp.parameter_name MATCHED_FIELD_VALUE, "+
                     "sa.last_update_date, sa.action_name   "+
                     "from si_actions sa, si_parameters sp, si_metrics_t sm  ");

      sBuffer.append(appendIds(idList, action_id, "sa.action_id"));

      sBuffer.append(" and sa.action_id = sp.action_id and sp.source_metric_id = sm.metric_id");

      searchColumn = "sm.metric_name";
      appendSearchCriteria(sBuffer, searchColumn, this.searchText, "sa.last_update_date", this.dateFrom, this.dateTo);

      sBuffer.append(" order by 4, 1");


      HashMap hashMap = new HashMap();
      hashMap.put("OBJECT_TYPE", "78");
      hashMap.put("QUERY", new String(sBuffer));
      list.add(hashMap);

   }

   /**
    * Builds a union over si_pf_object_details for connectors. It matches the text against the
    * connector's name and description, and against the names of the infolet, activity and override
    * infolet it points to. Ids come from the OBJECT_ID property of objects whose typeSub is 30.
    * The email notification check is not part of this query; doSearchWire runs it separately.
    */
   public void appendWireQueryList(ArrayList list, int object_id){

      //look for matching fields in CONNECTORs
      ArrayList wires = getObjectsPerTypeSub(30);
      ArrayList wireIds = getConnectorIds(wires);
      String idList = getIdSubQuery(wireIds);

      if(idList == null || idList.length() == 0){
         //empty
         idList = "";
         if(object_id <= 0)
            return;
      }

      StringBuffer sBuffer = new StringBuffer();

      //look for matching name in CONNECTORs
      sBuffer.append(
         "select 'Connector Name' MATCHED_FIELD_FLAG, " +
         "wire_name MATCHED_FIELD_VALUE, " +
         "last_update_date, wire_name  " +
         "from si_pf_object_details "
         );

      sBuffer.append(appendIds(idList, object_id, "object_id"));

      appendSearchCriteria(sBuffer, "wire_name", this.searchText, "last_update_date", this.dateFrom, this.dateTo);

      sBuffer.append(" union ");

      //look for matching description in CONNECTORs
      sBuffer.append(
         "select 'Description' MATCHED_FIELD_FLAG, " +
         "description MATCHED_FIELD_VALUE, " +
         "last_update_date, wire_name  " +
         "from si_pf_object_details "
         );

      sBuffer.append(appendIds(idList, object_id, "object_id"));

      appendSearchCriteria(sBuffer, "description", this.searchText, "last_update_date", this.dateFrom, this.dateTo);

      sBuffer.append(" union ");

      //look for matching infolet's name in INFOLETS
      sBuffer.append("select 'Assign To Infolet' MATCHED_FIELD_FLAG, "+
                     "'dummy value' MATCHED_FIELD_VALUE, "+
                     "spod.last_update_date, spod.wire_name   " +
                     "from si_pf_object_details spod, si_metrics_t sm ");

      sBuffer.append(appendIds(idList, object_id, "spod.object_id"));

      sBuffer.append(" and spod.assign_metric_id = sm.metric_id");

      String searchColumn = "sm.metric_name";
      appendSearchCriteria(sBuffer, searchColumn, this.searchText, "spod.last_update_date", this.dateFrom, this.dateTo);

      sBuffer.append(" union ");

      //look for matching activity name in ACTIVITIES
      sBuffer.append("select 'Assign To Activity' MATCHED_FIELD_FLAG, "+
                     "'dummy value' MATCHED_FIELD_VALUE, "+
                     "spod.last_update_date, spod.wire_name   "+
                     "from si_pf_object_details spod, si_activities sa ");

      sBuffer.append(appendIds(idList, object_id, "spod.object_id"));

      sBuffer.append(" and spod.assigned_activity_id = sa.activity_id");

      searchColumn = "sa.activity_name";
      appendSearchCriteria(sBuffer, searchColumn, this.searchText, "spod.last_update_date", this.dateFrom, this.dateTo);

      sBuffer.append(" union ");

      //look for matching infolet's name in INFOLETS
      sBuffer.append("select 'Assignment Infolet Name' MATCHED_FIELD_FLAG, "+
                     "'dummy value' MATCHED_FIELD_VALUE, "+
                     "spod.last_update_date, spod.wire_name   "+
                     "from si_pf_object_details spod, si_metrics_t sm ");

      sBuffer.append(appendIds(idList, object_id, "spod.object_id"));

      sBuffer.append(" and spod.override_metric_id = sm.metric_id");

      searchColumn = "sm.metric_name";
      appendSearchCriteria(sBuffer, searchColumn, this.searchText, "spod.last_update_date", this.dateFrom, this.dateTo);

      sBuffer.append(" order by 4, 1");


      HashMap hashMap = new HashMap();
      hashMap.put("OBJECT_TYPE", "30");
      hashMap.put("QUERY", new String(sBuffer));
      list.add(hashMap);
   }

   /**
    * Appends the text condition and then the date condition after a WHERE clause that is already
    * there. Either part is left out when its input is empty.
    */
   public void appendSearchCriteria(StringBuffer sBuffer,
                                    String searchColumn,
                                    String searchText,
                                    String dateSearchColumn,
                                    String dateFrom,
                                    String dateTo){

      appendTextSearchCriteria(sBuffer, searchColumn, searchText);
      appendDateSearchCriteria(sBuffer, dateSearchColumn, dateFrom, dateTo);

      return;
   }

   /**
    * Adds a case-insensitive LIKE on the column. The search text is passed through
    * SQLHelper.stringQuote and used as the whole pattern, with no wildcards added here, so without
    * % or _ it matches only whole field values. An empty text adds nothing and every row passes
    * this test.
    */
   public void appendTextSearchCriteria(StringBuffer sBuffer, String searchColumn, String searchText){

      if(searchText.length() > 0){
         // Both sides are wrapped in upper(), so a text of "abc%" matches a value starting with
         // "ABC".
         sBuffer.append(" and upper(" + searchColumn + ") like upper('"+ SQLHelper.stringQuote(searchText) + "')");
      }
      return;
   }

   /**
    * Adds the date condition only when at least one bound is given, because getDateRangeQuery
    * returns an empty string when both are empty and a bare " and " would break the SQL.
    */
   public void appendDateSearchCriteria(StringBuffer sBuffer, String searchColumn, String dateFrom, String dateTo){

      if(dateFrom.length() > 0 || dateTo.length() > 0){
         sBuffer.append(" and " + getDateRangeQuery(searchColumn, dateFrom, dateTo));
      }
      return;
   }

   /**
    * Merges runs of adjacent rows with the same NAME into one row whose DESCRIPTION joins their
    * descriptions with "; ". The input must already be grouped by name, as the "order by 4, 1"
    * queries give; equal names that are not adjacent stay separate rows. For example, A/"Title",
    * A/"Description", B/"Rule Name" becomes A/"Title; Description" and B/"Rule Name".
    */
   public ArrayList compactResultLists(ArrayList list){

      ArrayList newList = new ArrayList();

      // A null or one-element list is returned as it is, not copied; only longer lists come back
      // as new maps that hold just the three display keys.
      if(list == null || list.size() <= 1)
         return list;

      String objectName;
      String objectName2;
      String objectFlags;
      String objectDescription;
      String objectDescription2;
      String objectLastModified;
      String objectLastModified2;

      HashMap listItem;
      listItem = (HashMap)list.get(0);

      // The group starts from the first row. The date of a group's first row is kept, and later
      // rows in the same group only add to the description.
      objectName = listItem.get(this.NAME).toString();
      objectDescription = listItem.get(this.DESCRIPTION).toString();
      objectLastModified = listItem.get(this.LAST_UPDATE_DATE).toString();
      objectFlags = objectDescription;

      int size = list.size();

      // A group is written out when the name changes, or when the loop reaches the last index.
      // That way the final group is written once, whether it has one row or several.
      for (int i=1; i < size; i++){
         listItem = (HashMap)list.get(i);

         objectName2= listItem.get(this.NAME).toString();
         objectDescription2 = listItem.get(this.DESCRIPTION).toString();
         objectLastModified2 = listItem.get(this.LAST_UPDATE_DATE).toString();

         if (objectName2.equals(objectName)){
            if (i < size-1)
               objectFlags = objectFlags + "; " + objectDescription2;
            else{
               // Last row and same name: the merged group is emitted here because no later name
               // change will flush it.
               objectFlags = objectFlags + "; " + objectDescription2;

               HashMap hashMap = new HashMap();
               hashMap.put(this.NAME, objectName);
               hashMap.put(this.DESCRIPTION, objectFlags);
               hashMap.put(this.LAST_UPDATE_DATE, objectLastModified);
               newList.add(hashMap);
            }
         }
         else{

            //put the previous list in result list
            HashMap hashMap = new HashMap();
            // A name change closes the group that is open, writing it with its merged
            // descriptions.
            hashMap.put(this.NAME, objectName);
            hashMap.put(this.DESCRIPTION, objectFlags);
            hashMap.put(this.LAST_UPDATE_DATE, objectLastModified);
            newList.add(hashMap);

            //advance to the next list
            objectName = objectName2;
            // The current row starts a new group with its own description and date.
            objectFlags = objectDescription2;
            objectLastModified = objectLastModified2;

            //the last item forms a list of its own
            if (i==size-1){
               // The last row is a group of its own, and the loop ends after it, so it must be
               // written here. Example: A, B, C writes A and B when the name changes and writes C
               // here.
               HashMap lastMap = new HashMap();
               lastMap.put(this.NAME, objectName);
               lastMap.put(this.DESCRIPTION, objectFlags);
               lastMap.put(this.LAST_UPDATE_DATE, objectLastModified);
               newList.add(lastMap);
            }
         }
      }

      return newList;
   }

   /**
    * Runs on the worker thread at the end of run. It sorts the row maps into seven lists by TYPE,
    * keeping only NAME, DESCRIPTION and LAST_UPDATE_DATE, merges each list, builds a table model
    * for each and sets the models on the form. A null list is treated as empty, so every table is
    * still replaced.
    */
   public void writeResults(ArrayList list){

      if(list == null){
         list = new ArrayList();
      }

      ArrayList listInfolets = new ArrayList();
      ArrayList listRules = new ArrayList();
      ArrayList listEscRules = new ArrayList();
      ArrayList listEmails = new ArrayList();
      ArrayList listTemplateEmails = new ArrayList();
      ArrayList listInfoletActions = new ArrayList();
      ArrayList listWires = new ArrayList();

      for(int i=0; i<list.size(); i++){

         HashMap hashMapIn = (HashMap)list.get(i);

         HashMap innerMap = new HashMap();
         // toString is called on each stored value, so every row map must have non-null NAME,
         // DESCRIPTION and LAST_UPDATE_DATE entries.
         innerMap.put(this.NAME, hashMapIn.get(NAME).toString());
         innerMap.put(this.DESCRIPTION, hashMapIn.get(DESCRIPTION).toString());
         innerMap.put(this.LAST_UPDATE_DATE, hashMapIn.get(LAST_UPDATE_DATE).toString());

         // TYPE is the string tag each doSearch handler wrote; rows with any other tag fall
         // through every branch and are dropped.
         String type = hashMapIn.get(this.TYPE).toString();

         if(type.equals("50")){//Infolets
            listInfolets.add(innerMap);
         }else if(type.equals("61")){//Rules
            listRules.add(innerMap);
         }else if(type.equals("62")){//Escalation Rules
            listEscRules.add(innerMap);
         }else if(type.equals("71")){//Emails
            listEmails.add(innerMap);
         }else if(type.equals("79")){//Template Email
            listTemplateEmails.add(innerMap);
         }else if(type.equals("78")){
            listInfoletActions.add(innerMap);//Infolet Actions
         }else if(type.equals("30")){
            listWires.add(innerMap);//Connectors
         }
      }

      // Merging happens per kind after the split, so rows of different kinds with the same name
      // are never merged.
      listInfolets = compactResultLists(listInfolets);
      listRules = compactResultLists(listRules);
      listEscRules = compactResultLists(listEscRules);
      listEmails = compactResultLists(listEmails);
      listTemplateEmails = compactResultLists(listTemplateEmails);
      listInfoletActions = compactResultLists(listInfoletActions);
      listWires = compactResultLists(listWires);

      // The models are built here and declared final so the Runnable below can capture them.
      final PushFormTableModel pushFormTableModel = new PushFormTableModel(listInfolets);
      final PlainRuleTableModel plainRuleTableModel = new PlainRuleTableModel(listRules);
      final EscalationRuleTableModel escalationRuleTableModel = new EscalationRuleTableModel(listEscRules);
      final EmailTableModel emailTableModel = new EmailTableModel(listEmails);
      final TemplateEmailTableModel templateEmailTableModel = new TemplateEmailTableModel(listTemplateEmails);
      final RunInfoletTableModel runInfoletTableModel = new RunInfoletTableModel(listInfoletActions);
      final ConnectorTableModel connectorTableModel = new ConnectorTableModel(listWires);

      // invokeLater puts the seven setModel calls on the Swing event thread to run later, so they
      // may run after the tab selection below.
      SwingUtilities.invokeLater(new Runnable(){
         public void run(){
            searchForm.pushFormTable.setModel(pushFormTableModel);
            searchForm.plainRuleTable.setModel(plainRuleTableModel);
            searchForm.escalationRuleTable.setModel(escalationRuleTableModel);
            searchForm.emailTable.setModel(emailTableModel);
            searchForm.templateEmailTable.setModel(templateEmailTableModel);
            searchForm.runInfoletTable.setModel(runInfoletTableModel);
            searchForm.connectorTable.setModel(connectorTableModel);
         }
      });


      // Selects the first tab, in the order 0 to 6, whose list has results, so the user lands on
      // the first kind that matched. With no results at all, tab 0 is selected.
      if (listInfolets.size() > 0){
         searchForm.tabbedPane.setSelectedIndex(0);
      }else if(listRules.size() > 0){
         searchForm.tabbedPane.setSelectedIndex(1);
      }else if(listEscRules.size() > 0){
         searchForm.tabbedPane.setSelectedIndex(2);
      }else if(listEmails.size() > 0){
         searchForm.tabbedPane.setSelectedIndex(3);
      }else if(listTemplateEmails.size() > 0){
         searchForm.tabbedPane.setSelectedIndex(4);
      }else if(listInfoletActions.size() > 0){
         searchForm.tabbedPane.setSelectedIndex(5);
      }else if(listWires.size() > 0){
         searchForm.tabbedPane.setSelectedIndex(6);
      }else{
         //default to infoletTable
         searchForm.tabbedPane.setSelectedIndex(0);
      }
   }

   /**
    * Returns the objects in the DwgSet whose typeSub equals the given code, in set order; the
    * result is empty if none match.
    */
   public ArrayList getObjectsPerTypeSub(int typeSub){
      ArrayList arrayList = new ArrayList();

      for(int i=0; i<dwgSet.getSetSize(); i++){
         DwgObject dwgObject = dwgSet.getObjectAtIndex(i);
         if(dwgObject.getTypeSub() == typeSub)
            arrayList.add(dwgObject);
      }
      return arrayList;
   }

   /**
    * Collects METRIC_ID values as strings; an object without that property adds nothing. The
    * values go into getIdSubQuery without further checks, so each must already be a valid SQL
    * number literal.
    */
   public ArrayList getInfoletIds(ArrayList list){

      ArrayList ids = new ArrayList();

      for(int i=0; i<list.size(); i++){
         DwgObject dwgObject = (DwgObject)list.get(i);
         HashMap intProps = dwgObject.getInternalProperties();
         if(intProps.get("METRIC_ID") != null){
            String metricID =  intProps.get("METRIC_ID").toString();
            ids.add("" + metricID);
         }
      }
      return ids;
   }

   /**
    * Same pattern as getInfoletIds, reading ALERT_ID; it is used for both plain and escalation
    * rules.
    */
   public ArrayList getRuleIds(ArrayList list){

      ArrayList ids = new ArrayList();

      for(int i=0; i<list.size(); i++){
         DwgObject dwgObject = (DwgObject)list.get(i);
         HashMap intProps = dwgObject.getInternalProperties();
         if(intProps.get("ALERT_ID") != null){
            String alertID = intProps.get("ALERT_ID").toString();
            ids.add("" + alertID);
         }
      }
      return ids;
   }

   /**
    * Same pattern, reading ACTION_ID; it is shared by email, template email and infolet action
    * searches.
    */
   public ArrayList getActionIds(ArrayList list){

      ArrayList ids = new ArrayList();

      for(int i=0; i<list.size(); i++){
         DwgObject dwgObject = (DwgObject)list.get(i);
         HashMap intProps = dwgObject.getInternalProperties();
         if(intProps.get("ACTION_ID") != null){
            String actionID = intProps.get("ACTION_ID").toString();
            ids.add("" + actionID);
         }
      }
      return ids;
   }

   /**
    * Same pattern, reading OBJECT_ID; it is used by the connector query and again by
    * doSearchEmailNotification.
    */
   public ArrayList getConnectorIds(ArrayList list){

      ArrayList ids = new ArrayList();

      for(int i=0; i<list.size(); i++){
         DwgObject dwgObject = (DwgObject)list.get(i);
         HashMap intProps = dwgObject.getInternalProperties();
         if(intProps.get("OBJECT_ID") != null){
            String objectID =  intProps.get("OBJECT_ID").toString();
            ids.add("" + objectID);
         }
      }
      return ids;
   }

   /**
    * Turns the ids into an IN clause, for example ["12", "7"] gives " IN ( 12, 7 )". An empty list
    * gives an empty string, never null, and callers take that as "no objects of this kind".
    */
   public String getIdSubQuery(ArrayList ids){

      StringBuffer sBuffer = new StringBuffer();

      if(ids.size() > 0){
         sBuffer.append(" IN ( ");

         for(int i=0; i < ids.size(); i++){
            // A separator is added after every id except the last, so no trailing comma is left
            // before the closing parenthesis.
            if(i < ids.size() - 1)
               sBuffer.append(ids.get(i).toString() + ", ");
            else
               sBuffer.append(ids.get(i).toString());
         }
         sBuffer.append(" )");
      }

      return new String(sBuffer);
   }

   /**
    * Builds the date part of a WHERE clause from month/day/year strings using to_date with the
    * mm/dd/yyyy mask. The comparisons are strict, so a row whose date equals a bound exactly is
    * excluded. With both bounds present the result looks like " col > to_date(from) and col <
    * to_date(to)". With both empty it returns an empty string.
    */
   String getDateRangeQuery(String dateColumn, String dateFrom, String dateTo){

      StringBuffer dateQuery = new StringBuffer();

      // The three branches cover both bounds, from only and to only; the both-empty case produces
      // nothing, which appendDateSearchCriteria avoids by checking first.
      if(dateFrom.length() > 0 && dateTo.length() > 0)
         dateQuery.append(
            " " + dateColumn + " > to_date('"+ SQLHelper.stringQuote(dateFrom) + "', 'mm/dd/yyyy') and " +
            dateColumn + " < to_date('"+ SQLHelper.stringQuote(dateTo) + "', 'mm/dd/yyyy')");
      else if(dateFrom.length() > 0 && dateTo.length() == 0)
         dateQuery.append(" "+ dateColumn + " > to_date('"+ SQLHelper.stringQuote(dateFrom) + "', 'mm/dd/yyyy')");
      else if(dateFrom.length() == 0 && dateTo.length() > 0)
         dateQuery.append(" "+ dateColumn + " < to_date('"+ SQLHelper.stringQuote(dateTo) + "', 'mm/dd/yyyy')");

      return new String(dateQuery);
   }

   /**
    * Sends one query map to the handler for its OBJECT_TYPE. An unknown type runs nothing. Any
    * exception is logged and swallowed so that the loop in run goes on to the next query.
    */
   public void doSearch(Connection con, HashMap hashMap, final ArrayList writeList){

      try{
         String type = hashMap.get("OBJECT_TYPE").toString();
         String query = hashMap.get("QUERY").toString();

         if(type.equals("50")){
            doSearchInfolet(con, query, writeList);
         }else if(type.equals("61")){
            doSearchRule(con, query, writeList);
         }else if(type.equals("62")){
            doSearchEscRule(con, query, writeList);
         }else if(type.equals("71")){
            doSearchEmail(con, query, writeList);
         }else if(type.equals("79")){
            doSearchTemplateEmail(con, query, writeList);
         }else if(type.equals("78")){
            doSearchRunInfolet(con, query, writeList);
         }else if(type.equals("30")){
            doSearchWire(con, query, writeList);
         }
      }catch(Exception e){
         // A failure in one query is only logged, so the search can still end with "Search
         // Completed" while that kind's results are missing.
         Logger.error(CLASS_ID, "exception: " + e, e);
      }
   }

   /**
    * Reads the infolet union's rows into writeList. Columns are read by position: 1 label, 2
    * matched value, 3 date, 4 infolet name. This matches the select order every branch in
    * appendPushFormQueryList must keep.
    */
   public void doSearchInfolet(Connection con, String query, final ArrayList writeList){
      try{
         SQLHelper.executeQuery(con, query, new ResultHandler(){
            public void handle(ResultSet rs) throws SQLException{
               while(rs.next()){
                  HashMap listmap = new HashMap();
                  // Column 4 is the object name; grouping and merging in writeResults both use
                  // this value.
                  listmap.put(NAME, rs.getString(4));
                  listmap.put(TYPE, "50");
                  listmap.put(MATCHED_FIELD_FLAG, rs.getString(1));

                  // For most labels the description shown is the label itself; only the two
                  // column-related labels are rewritten to include the column name.
                  String descriptionStr = rs.getString(1);//MATCHED_FIELD_FLAG
                  String flagStr = rs.getString(1);
                  if(flagStr.equals("Column Input")){//Column Input
                     // For example, a column named AMOUNT whose input infolet matched gives the
                     // description "Column <AMOUNT>'s Input".
                     descriptionStr = "Column <" + rs.getString(2) + ">'s Input";
                  }else if(flagStr.equals("Column Default Input")){
                     descriptionStr = "Column <" + rs.getString(2) + ">'s Default Input";
                  }
                  listmap.put(DESCRIPTION, descriptionStr);

                  // getDate drops the time of day, so the table shows only the date of last
                  // update.
                  listmap.put(LAST_UPDATE_DATE, rs.getDate(3));
                  writeList.add(listmap);
               }
            }
         });
      }catch(Exception e){
         Logger.error(CLASS_ID, "exception: " + e, e);
      }
   }

   /**
    * Rule rows use the label as their description without change, because neither rule branch
    * needs the matched value.
    */
   public void doSearchRule(Connection con, String query, final ArrayList writeList){
      try{
         SQLHelper.executeQuery(con, query, new ResultHandler(){
            public void handle(ResultSet rs) throws SQLException{
               while(rs.next()){
                  HashMap listmap = new HashMap();
                  listmap.put(NAME, rs.getString(4));
                  listmap.put(TYPE, "61");
                  listmap.put(MATCHED_FIELD_FLAG, rs.getString(1));

                  listmap.put(DESCRIPTION, rs.getString(1));

                  listmap.put(LAST_UPDATE_DATE, rs.getDate(3));
                  writeList.add(listmap);
               }
            }
         });
      }catch(Exception e){
         Logger.error(CLASS_ID, "exception: " + e, e);
      }
   }

   /**
    * Same row mapping as doSearchRule, tagged "62" so writeResults puts the rows in the escalation
    * rule table.
    */
   public void doSearchEscRule(Connection con, String query, final ArrayList writeList){
      try{
         SQLHelper.executeQuery(con, query, new ResultHandler(){
            public void handle(ResultSet rs) throws SQLException{
               while(rs.next()){
                  HashMap listmap = new HashMap();
                  listmap.put(NAME, rs.getString(4));
                  listmap.put(TYPE, "62");
                  listmap.put(MATCHED_FIELD_FLAG, rs.getString(1));

                  listmap.put(DESCRIPTION, rs.getString(1));

                  listmap.put(LAST_UPDATE_DATE, rs.getDate(3));
                  writeList.add(listmap);
               }
            }
         });
      }catch(Exception e){
         Logger.error(CLASS_ID, "exception: " + e, e);
      }
   }

   /**
    * Maps email action rows. Only "Parameter Input" rows use the matched value, which is the
    * parameter name. doSearchEmailNotification also calls this with a separate list, only to check
    * whether any row comes back.
    */
   public void doSearchEmail(Connection con, String query, final ArrayList writeList){
      try{
         SQLHelper.executeQuery(con, query, new ResultHandler(){
            public void handle(ResultSet rs) throws SQLException{
               while(rs.next()){
                  HashMap listmap = new HashMap();
                  listmap.put(NAME, rs.getString(4));
                  listmap.put(TYPE, "71");
                  listmap.put(MATCHED_FIELD_FLAG, rs.getString(1));

                  String descriptionStr = rs.getString(1);//MATCHED_FIELD_FLAG
                  // For example, a parameter named region fed by a matching infolet gives
                  // "Parameter <region>'s Input".
                  if(rs.getString(1).equals("Parameter Input")){
                     descriptionStr = "Parameter <" + rs.getString(2) + ">'s Input";
                  }
                  listmap.put(DESCRIPTION, descriptionStr);

                  listmap.put(LAST_UPDATE_DATE, rs.getDate(3));
                  writeList.add(listmap);
               }
            }
         });
      }catch(Exception e){
         Logger.error(CLASS_ID, "exception: " + e, e);
      }
   }

   /**
    * Same mapping as doSearchEmail, tagged "79"; doSearchEmailNotification uses it for connectors
    * flagged as using a template email.
    */
   public void doSearchTemplateEmail(Connection con, String query, final ArrayList writeList){
      try{
         SQLHelper.executeQuery(con, query, new ResultHandler(){
            public void handle(ResultSet rs) throws SQLException{
               while(rs.next()){
                  HashMap listmap = new HashMap();
                  listmap.put(NAME, rs.getString(4));
                  listmap.put(TYPE, "79");
                  listmap.put(MATCHED_FIELD_FLAG, rs.getString(1));

                  String descriptionStr = rs.getString(1);//MATCHED_FIELD_FLAG
                  if(rs.getString(1).equals("Parameter Input")){
                     descriptionStr = "Parameter <" + rs.getString(2) + ">'s Input";
                  }
                  listmap.put(DESCRIPTION, descriptionStr);

                  listmap.put(LAST_UPDATE_DATE, rs.getDate(3));
                  writeList.add(listmap);
               }
            }
         });
      }catch(Exception e){
         Logger.error(CLASS_ID, "exception: " + e, e);
      }
   }

   /**
    * Same mapping as doSearchEmail, tagged "78" for the infolet action table.
    */
   public void doSearchRunInfolet(Connection con, String query, final ArrayList writeList){
      try{
         SQLHelper.executeQuery(con, query, new ResultHandler(){
            public void handle(ResultSet rs) throws SQLException{
               while(rs.next()){
                  HashMap listmap = new HashMap();
                  listmap.put(NAME, rs.getString(4));
                  listmap.put(TYPE, "78");
                  listmap.put(MATCHED_FIELD_FLAG, rs.getString(1));

                  String descriptionStr = rs.getString(1);//MATCHED_FIELD_FLAG
                  if(rs.getString(1).equals("Parameter Input")){
                     descriptionStr = "Parameter <" + rs.getString(2) + ">'s Input";
                  }
                  listmap.put(DESCRIPTION, descriptionStr);

                  listmap.put(LAST_UPDATE_DATE, rs.getDate(3));
                  writeList.add(listmap);
               }
            }
         });
      }catch(Exception e){
         Logger.error(CLASS_ID, "exception: " + e, e);
      }
   }

   /**
    * Maps connector rows and then runs the email notification check on the same connection and
    * list. That check runs only if the main connector query did not throw.
    */
   public void doSearchWire(Connection con, String query, final ArrayList writeList){
      try{
         SQLHelper.executeQuery(con, query, new ResultHandler(){
            public void handle(ResultSet rs) throws SQLException{
               while(rs.next()){
                  HashMap listmap = new HashMap();
                  listmap.put(NAME, rs.getString(4));
                  listmap.put(TYPE, "30");
                  listmap.put(MATCHED_FIELD_FLAG, rs.getString(1));

                  listmap.put(DESCRIPTION, rs.getString(1));

                  listmap.put(LAST_UPDATE_DATE, rs.getDate(3));
                  writeList.add(listmap);

               }
            }
         });
         // Notification matches are added to the same writeList, so they reach the connector table
         // and are merged with that connector's other matches.
         doSearchEmailNotification(con, writeList);

      }catch(Exception e){
         Logger.error(CLASS_ID, "exception: " + e, e);
      }
   }

   /**
    * Adds an "Email Notification" row for each connector whose linked email action itself matches
    * the search. It reads every listed connector's email_action_id and template_email flag. Then,
    * for each connector, it builds and runs the single-action email or template email query with
    * the current text and date criteria. The connector is counted only if that query returns at
    * least one row.
    */
   public void doSearchEmailNotification(Connection con, final ArrayList writeList){
      try{
         ArrayList wires = getObjectsPerTypeSub(30);

         String idList = getIdSubQuery(getConnectorIds(wires));

         // No connectors with an OBJECT_ID means nothing to check; getIdSubQuery returns an empty
         // string, never null.
         if(idList == null || idList.length() == 0)
            return;

         final ArrayList emailNotifications = new ArrayList();
         // This query has no text or date condition, so every listed connector is read; the
         // filtering happens later through the per-action search.
         String query =
            "select 'Email Notification' MATCHED_FIELD_FLAG, " +
            "'dummy value' MATCHED_FIELD_VALUE, " +
            "last_update_date, wire_name, object_id, email_action_id, template_email from si_pf_object_details where " +
            "object_id " + idList;

         // Rows are gathered in their own list first. Each one is added to writeList only after
         // its email action has been searched, in the loop below.
         SQLHelper.executeQuery(con, query, new ResultHandler(){
            public void handle(ResultSet rs) throws SQLException{
               while(rs.next()){
                  HashMap listmap = new HashMap();
                  listmap.put(NAME, rs.getString(4));
                  listmap.put(TYPE, "30");
                  listmap.put(MATCHED_FIELD_FLAG, rs.getString(1));

                  listmap.put(DESCRIPTION, rs.getString(1));

                  listmap.put(LAST_UPDATE_DATE, rs.getDate(3));
                  listmap.put("OBJECT_ID", rs.getString(5));
                  // A null email_action_id becomes "", and the loop below skips that connector.
                  String actionID = rs.getString(6) == null ? "":rs.getString(6);
                  listmap.put("EMAIL_ACTION_ID", actionID);
                  // A null flag becomes "0", which is treated as a plain email action.
                  String templateEmailFlag = rs.getString(7) == null?"0":rs.getString(7);
                  listmap.put("TEMPLATE_EMAIL", templateEmailFlag);

                  emailNotifications.add(listmap);
               }
            }
         });

         //search for notification
         for(int i=0; i<emailNotifications.size(); i++){
            // The OBJECT_ID, EMAIL_ACTION_ID and TEMPLATE_EMAIL entries exist only to drive this
            // loop; writeResults ignores them.
            HashMap listmap = (HashMap)emailNotifications.get(i);
            String objectID = listmap.get("OBJECT_ID").toString();
            String actionID = listmap.get("EMAIL_ACTION_ID").toString();
            String templateEmail = listmap.get("TEMPLATE_EMAIL").toString();
            ArrayList queryList = new ArrayList();
            int templat_email = 0;
            // A non-numeric flag or action id makes parseInt throw. The outer catch logs it, and
            // the connectors not yet checked are skipped.
            if(templateEmail.length() > 0)
               templat_email = Integer.parseInt(templateEmail);

            // Only connectors with an email action are tested; a connector without one never gets
            // a notification row.
            if(actionID.length() > 0){
               int action_id = Integer.parseInt(actionID);
               ArrayList writeList2 = new ArrayList();
               // A flag of 0 selects the plain email query and 1 the template one. Any other value
               // runs neither, so writeList2 stays empty and no row is added.
               if(templat_email == 0){
                  appendEmailQueryList(queryList, action_id);
                  // With a positive action_id, appendEmailQueryList always adds exactly one map,
                  // so index 0 is that action's query, built with a "where action_id = N" clause.
                  doSearchEmail(con, ((HashMap)queryList.get(0)).get("QUERY").toString(), writeList2);
               }
               else if(templat_email == 1){
                  appendTemplateEmailQueryList(queryList, action_id);
                  doSearchTemplateEmail(con, ((HashMap)queryList.get(0)).get("QUERY").toString(), writeList2);
               }
               // Only whether rows came back matters here; the email rows in writeList2 are
               // dropped, and the connector row is added instead.
               if(writeList2.size() > 0)
                  addEmailResult(writeList, listmap);
            }
         }
         return;
      }catch(Exception e){
         Logger.error(CLASS_ID, "exception: " + e, e);
      }
   }

   /**
    * Inserts a row into a list kept in name order among rows of its own TYPE. It goes just after
    * the last row with the same name, or before the first row of that type with a greater name.
    * When neither exists it goes at the end. Keeping it next to same-name rows lets
    * compactResultLists merge it with that connector's other matches.
    */
   public void addEmailResult(ArrayList list, HashMap hashMapIn){

      // Defaults to the end of the list, which is used when no row of the same type sorts after
      // the new name.
      int insertIndex = list.size();
      String name = hashMapIn.get(NAME).toString();
      String type = hashMapIn.get(this.TYPE).toString();

      //insert sorted by name among entries of the same type
      for(int i=0; i<list.size(); i++){
         HashMap hm = (HashMap)list.get(i);
         String n = hm.get(NAME).toString();
         String t = hm.get(this.TYPE).toString();

         // Rows of other types are passed over, so the position depends only on rows with the same
         // TYPE.
         if(t.equals(type)){//the same type
            //sort by name
            if(n.compareTo(name) > 0){//new name is smaller
               insertIndex = i;
               break;
            }else if(n.compareTo(name) == 0){//same name, insert after it
               // The loop does not stop on an equal name, so after several equal names the index
               // ends up just past the last one. For example, names B, C, C with new name C give
               // index 3.
               insertIndex = i+1;
            }
         }
      }
      // add at an index shifts later rows right; an index equal to the size appends.
      list.add(insertIndex, hashMapIn);
   }

}
