/*
 * Handles a popup form that runs a metric computation through InfoletRunner for a calling page and
 * reads values back from that metric's result view. producePageData copies request parameters into
 * the session map and shows a wait message. validateFormData reads the keys it stored, such as
 * x_source_id and col_len, takes a connection, writes the submitted values into an argument array
 * held in the session, runs the metric and then collects one result entry per requested column.
 * Session attributes keyed by a prefix, the reference id, "_OBJ" and a column sequence supply the
 * argument array, the process id and the per-column settings. The helpers record failures in the
 * instance fields valid and errormessage, and validateFormData reads them afterwards to build
 * either the success or the failure page data.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.server.access.InfoletRunner;
import com.fendatix.systemi.sql.FieldCoder;
import com.fendatix.systemi.sql.ResultHandler;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Per-request state lives in the fields valid and errormessage, so an instance's outcome reflects
 * only the steps run since producePageData last reset them.
 */
public class Defaultrun
    extends BaseFormProcessor
{
  
  
    public Defaultrun()
    {
        // Marks the page as a popup; the failure buttons built in validateFormData close the
        // window with window.close().
        setPopup(true);
    }
    
    /**
     * Starts a fresh run by clearing the session map and the status fields, then fills the page
     * with a wait message and flag "N" before any work has happened.
     */
    HashMap producePageData()
    {
       
        HashMap cd = getSessionData();
                
        // Clearing drops values left by an earlier run, so keys such as COLUMN_INPUTS or valid
        // from that run cannot appear on this page.
        cd.clear();
        empty = false;
        valid = true;
        errormessage = "";
        
        cd.put("x_error_message",
                "Defaulting Field.  Please wait..."
                );
        
        cd.put("flag","N");
        
        cd.put(".buttons", "");
        cd.put(".err_alert", "");
        // The title comes from the request, so it is escaped before being placed into the HTML
        // template.
        cd.put(".x_page_title", escapeHtml(getStringParameterValue("x_page_title")));
        
        
        // put_in_hash adds the source id, the counts, the reference id and the per-parameter and
        // per-column keys that validateFormData later reads.
        cd = put_in_hash(cd);
        // For Internet Explorer the page carries meta tags asking it not to cache the popup; other
        // browsers get an empty string, so the .cache key is filled in both cases.
        if (this.isIE()) {
          cd.put(
            ".cache",
            "<meta http-equiv=\"Expires\" content=\"0\"> \n <meta http-equiv=\"pragma\" content=\"no-cache\">");
        }
        else {
            cd.put(".cache", "");
        }
        return cd;
    }
        
    /**
     * The map keys flag and valid encode the outcome: Y and Y on success, E and N when a helper
     * cleared valid, E and U when an exception reached the catch below.
     */
    HashMap validateFormData()
    {
       
        HashMap cd = getSessionData();
        Connection con = null;
        try
        {
            
            // The connection is handed back in the finally block, whether the steps succeed, set
            // valid to false or throw.
            con = getDefaultConnection("Defaultrun", false);
            
            // A missing stored array sets valid to false, but runInfolet is still called, and its
            // inner catch records the failure when the array is null.
            Object[] parsarray = put_in_params(cd, con);
            
            long pid = runInfolet(con,parsarray,cd);
            
            // Results are read only if the run kept valid true; getResults can itself set valid to
            // false, which is why the check repeats.
            if (valid) {
                cd = getResults(cd,con, pid);
            }
            if (valid) {
                cd.put(
                    "x_error_message", getResource().getString("success")
                    );
                cd.put("valid", "Y");
                cd.put(".buttons", "");
                cd.put("flag","Y");
                cd.put(".err_alert", "");
            } else {
                // The detailed messages collected in errormessage go to the alert, while the page
                // shows a general resource text and an OK button that closes the popup.
                cd.put(
                  "x_error_message", getResource()
                                    .getString("bad_data")
                );
                cd.put(".err_alert", errormessage);
                cd.put(
                    ".buttons",
                    "<td colspan=\"7\">  <div align=\"right\">&nbsp;&nbsp; <a href=\"#\" onClick=\"window.close()\"><img src=\""+imgRoot+"/buttons/button_ok.gif\" border=\"0\" width=\"56\" height=\"21\"></a></div> </td>");
                cd.put("valid", "N");
                cd.put("flag","E");
            }
        }
        catch (Exception exe) {
            // The exception object itself is stored as the message, and valid "U" sets this case
            // apart from a data failure.
            cd.put(
              "x_error_message",
              exe
            );
            cd.put(".err_alert", "");
            cd.put("valid", "U");
            cd.put("flag","E");

            Logger.error(
               CLASS_ID,"Error.", exe
            );
        }
        finally{
            returnConnection(con);
        }
        return cd;
    }
    
    String getTemplateName()
    {
        return "default_run_template.htm";
    }
    
    String getSubmitPage()
    {
        return "Submitnclose";
    }
    
    String getCancelPage()
    {
        return "Submitnclose";
    }
    
    String getExpiredPage()
    {
        return "Expiredpopup";
    }
    
    /**
     * Runs the metric named by x_source_id and returns a process id: a new id from the
     * metric-results sequence when the run mode is "1", 0 for other run modes, and -1 when the run
     * throws. Failures of the run set valid and errormessage instead of propagating, while errors
     * before it, such as a failed query, are rethrown.
     */
    long runInfolet(Connection con,Object[] params, HashMap cd)
    {
        HashMap cd1 = cd;

        try {
        
        String sid = (String) cd1.get("x_source_id");

        String refence = (String) cd1.get("x_reference_id");

        long m_id = parseL(sid);

        final List run_modes = new ArrayList();
        // Only the first row of this query is kept, and its run mode decides which way the metric
        // is run below.
        String q2 = "SELECT metric_run_mode "
            + " FROM SI_METRICS"
            + " WHERE METRIC_ID = "
            + sid;
            
        SQLHelper.executeQuery(con,q2,new ResultHandler(){
            public void handle(ResultSet r)
                throws java.sql.SQLException
            {
                    if(r.next()){
                        run_modes.add(r.getString(1));
                    }
            }
        }
        );
        
        // If the metric has no SI_METRICS row, get(0) throws and the outer catch rethrows that to
        // validateFormData.
        boolean is_parent = "1".equals((String)run_modes.get(0));
        
            
        String num1k = (String) cd1.get("x_col_seq1");
        String instanceVal = null,processVal=null;
        long processvalLong=-1L;

            
        // The key is built like "INSTANCE" + "17" + "_OBJ" + "3" for reference 17 and first column
        // 3; an absent or non-numeric value parses to -1, and this instance id is only logged.
        instanceVal = (String)getSession().getValue("INSTANCE" + refence +
                        "_OBJ" + num1k);
        Logger.error(CLASS_ID,"InstanceId ="
                     +instanceVal+" processing.",null);


        long valueLong = parseL(instanceVal);
        Logger.error(CLASS_ID,"InstanceId long="
                     +valueLong+" processing.",null);


            
        // The process id from the session is passed as the parent process in both branches of the
        // run below.
        processVal = (String)getSession().getValue("PROCESS" + refence +
                        "_OBJ" + num1k);
        Logger.error(CLASS_ID,"processId ="
                     +processVal+" processing.",null);

        
        
        processvalLong = parseL(processVal);
        Logger.error(CLASS_ID,"processId long="
                     +processvalLong+" processing.",null);

        long our_process_id = 0L;

        try {
             
                        
           // A null params array makes this loop throw, and the catch below records that as a
           // failed run.
           for (int inc = 0; inc < params.length; ++inc){
                    
                Logger.error(CLASS_ID
                    ,"Infolet "+m_id+" to be run now"+
                    ",with process_id="+processvalLong+
                    " with instance id="+valueLong+
                    " and param "+inc+" ="+params[inc],null);
                    
           }
		    
           // Run mode "1" gets its own new result id from createId, which validateFormData passes
           // into getResults, where getInfoletResult uses it as the instance id; other modes pass
           // -1 and return 0.
           if (is_parent)
           {
                our_process_id = createId(con, false);

                InfoletRunner.run(m_id, our_process_id,
                                  processvalLong,
                                  -1, params, null, true,
                                  com.fendatix.systemi.server.
                                  common.Controller.getThis(),
                                  null, false, null);
                
            } else {
                InfoletRunner.run(m_id, -1,
                                  processvalLong,
                                  -1, params,
                                  null, true,
                                  com.fendatix.systemi.server.
                                  common.Controller.getThis(),
                                  null, false, null);
                
           }

           return our_process_id;

        }
        catch (Exception e) {    
                Logger.error(
                   CLASS_ID
                   ,"An exception happened in infolet " + m_id + " processing."
                   ,e);
                valid = false;
                errormessage += "Exception while running infolet:"+e.getMessage();
                // -1 marks failure, but validateFormData checks valid rather than this value.
                return -1L;
        } 
        }
        catch (Throwable t) {
            // rethrow lets checked exceptions leave a method that declares none.
            throw rethrow(t);
        }
        
    }
    
    /**
     * For each requested column, finds which stored and display result columns to read and chooses
     * the instance and process filters from the run mode and the column's TYPE_FLAG. It then adds
     * one map with col_seq, col_val and col_val_disp to the COLUMN_INPUTS list.
     */
    HashMap getResults(HashMap cd, Connection con, long pid)
    {
        HashMap cd1 = cd;

        try {

        long m_id = parseL((String)cd1.get("x_source_id"));
        
        final List run_modes = new ArrayList();
        String q2 = "SELECT metric_run_mode "
            + " FROM SI_METRICS"
            + " WHERE METRIC_ID = "
            + m_id;
            
        SQLHelper.executeQuery(con,q2,new ResultHandler(){
            public void handle(ResultSet r)
                throws java.sql.SQLException
            {
                    if(r.next()){
                        run_modes.add(r.getString(1));
                    }
            }
        }
        );
        
        // The three run-mode flags are read from the same single row as in runInfolet and decide
        // which filters the query below uses.
        boolean is_parent = "1".equals((String)run_modes.get(0));
        boolean is_independent = "2".equals((String)run_modes.get(0));
        boolean is_child = "3".equals((String)run_modes.get(0));
        
            String ref = (String) cd1.get("x_reference_id");
            int size_col = parseInt((String) cd1.get("col_len"));
                            
                String c_seq = (String) cd1.get("x_col_seq1");
            
                String process_id_str = "";
                
                // The process id comes from the first column's session key and is used for every
                // column.
                process_id_str = (String)getSession().getValue("PROCESS" + ref +
                        "_OBJ" + c_seq);

                long process_id_long = parseL(process_id_str);
                
                ArrayList tmp_inputs = new ArrayList();
                // The list is stored before it is filled; since the map holds the same list
                // object, entries added in the loop appear under COLUMN_INPUTS.
                cd1.put("COLUMN_INPUTS",tmp_inputs);

            
            // col_len comes from put_in_hash; a value of 0 or -1 skips the loop and leaves
            // COLUMN_INPUTS empty.
            for (int inc = 1; inc <= size_col; inc++) {
                final StringBuffer columns = new StringBuffer();
                String num = (String) cd1.get("x_col_seq" + inc);
                // Each column has its own stored sequence, display sequence and type flag in the
                // session, under keys like "STORED_COLUMN_SEQUENCE" + reference + "_OBJ" + column
                // sequence.
                int stored_col_seq = parseInt((String)getSession().getValue("STORED_COLUMN_SEQUENCE" + ref +
                        "_OBJ" + num));
            
                int display_col_seq = parseInt((String)getSession().getValue("DISPLAY_COLUMN_SEQUENCE" + ref +
                        "_OBJ" + num));
                        
                 Logger.error(CLASS_ID
                       ,"Stored col seq for:STORED_COLUMN_SEQUENCE" + m_id +
                        "_OBJ" + num +"   ="+stored_col_seq
                       ,null);
                
                int flag = parseInt((String)getSession().getValue("TYPE_FLAG" + ref +
                        "_OBJ" + num));

                        
            
             //returns the appropriate columns for each infolet .
            
               String q1 =
                 "SELECT RESULT_COLUMN_NAME "
                 + "FROM SI_METRIC_COLUMNS "
                 + "WHERE METRIC_ID = " + m_id
                 + " AND "
                 + "COLUMN_SEQUENCE="+stored_col_seq; 
                 
                 
                 // After both queries columns reads "stored_name, display_name", so
                 // getInfoletResult takes the stored value from the first selected column and the
                 // display value from the second; equal sequences put the same name twice.
                 SQLHelper.executeQuery(con,q1,new ResultHandler(){
                 public void handle(ResultSet r)
                    throws java.sql.SQLException
                {
                        if(r.next()){
                            columns.append(r.getString(1));
                        }
                }
                }
                );                
                q1 =
                 "SELECT RESULT_COLUMN_NAME "
                 + "FROM SI_METRIC_COLUMNS "
                 + "WHERE METRIC_ID = " + m_id
                 + " AND "
                 + "COLUMN_SEQUENCE="+display_col_seq;
                                    
                 SQLHelper.executeQuery(con,q1,new ResultHandler(){
                 public void handle(ResultSet r)
                    throws java.sql.SQLException
                {
                        if(r.next()){
                            columns.append(", ").append(r.getString(1));
                        }
                }
                }
                );
                
                
                List column_rs = null;
                
                
                
                // Mode "1" filters on the new result id and the session process id; mode "2" with
                // flag 1, and mode "3", take the latest instance within the process; mode "2" with
                // flag 3 takes the latest instance overall.
                if(is_parent)
                {
                      column_rs = getInfoletResult(con,m_id,pid,process_id_long,columns.toString());      
                }
                else if(flag ==1 && is_independent)
                    {
                            column_rs = getInfoletResult(con,m_id,-1,process_id_long,columns.toString());
                    }
                    else if(flag==3 && is_independent)
                    {
                        column_rs = getInfoletResult(con,m_id,-1,-1,columns.toString());
                    }
                        
                    else if ( is_child)
                    {
                        column_rs = getInfoletResult(con,m_id,-1,process_id_long,columns.toString());
                    }
                   
                
                        
                    
                // No rows gives the marker "!#ERROR#!" and an empty display, and getInfoletResult
                // has already set valid to false, so the whole run reports failure.
                if (column_rs.size() == 0)
                {
                        int i=0;
                        HashMap h = new HashMap();
                        tmp_inputs.add(h);
                        h.put("col_seq",num);
                        h.put("col_val","!#ERROR#!");
                        h.put("col_val_disp","");
                        errormessage+="No records returned";
                }
                else
                {
                        HashMap h = new HashMap();
                        Map one = (Map) column_rs.get(0);

           
                        // One row gives its stored and display values; several rows give the
                        // marker "#!Multi" together with the first row's display text.
                        if (column_rs.size() == 1)
                        {
                                tmp_inputs.add(h);
                                String val1 = (String) one.get("stored");
                                String val1_disp = (String) one.get("display");
                                h.put("col_seq",num);
                                h.put("col_val",val1);
                                h.put("col_val_disp",val1_disp);
                        }
                        else
                        {
                                tmp_inputs.add(h);          
                                String val1 = (String) one.get("stored");
                                String val1_disp = (String) one.get("display");
                                h.put("col_seq",num);
                                h.put("col_val","#!Multi");
                                h.put("col_val_disp",val1_disp);

                        }
                }
                                                

                
            }
        
        cd.put("number", size_col+"");
        
       
        return cd;
        }
        catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Fetches the next value of a database sequence: the process-instance sequence when is_process
     * is true, otherwise the metric-results sequence; the only call in this class passes false.
     */
    private long createId(Connection con, boolean is_process)
        throws SQLException
    {
        return SQLHelper.getInstanceId(
            con,
            (is_process
             ? "SI_PROCESS_INSTANCE_ID_S"
             : "SI_METRIC_RESULTS_S")
            + ".NEXTVAL");

    }
    
    /**
     * Copies request parameters into the map under the keys the later steps read and returns the
     * same map; for example x_par_len "2" and x_col_len "1" store x_value1, x_par_seq1, x_value2,
     * x_par_seq2 and x_col_seq1.
     */
    HashMap put_in_hash(HashMap obj)
    {
        HashMap filters = obj;
        String[] in_top_lev = null;
        long x_source_id = 0l;
        int num_Params = 0;
        int num_cols = 0;
        String[] pram_nums = null;
        
            in_top_lev = getStringParameterValues("x_source_id");
            // The source id is stored as the parsed long, so a non-numeric value becomes "-1", and
            // an absent parameter leaves the key unset.
            if (in_top_lev != null) {
                x_source_id = parseL(in_top_lev[0]);
                filters.put("x_source_id", x_source_id+"");
                Logger.error(CLASS_ID,"getting source_id:"+
                in_top_lev[0],null);
                
                Logger.error(CLASS_ID,"getting source_id long:"+
                x_source_id,null);
                
            }
            pram_nums = getStringParameterValues("x_par_len");
            // A missing count gives 0 and a non-numeric one -1; either way the parameter loop
            // below adds nothing.
            if (pram_nums != null) num_Params = parseInt(pram_nums[0]);
            filters.put("par_len", num_Params+"");    
            
            String[] num_cols1 = null;

            num_cols1 = getStringParameterValues("x_col_len");
            if (num_cols1 != null) {
                num_cols = parseInt(num_cols1[0]);
            }
            filters.put("col_len", num_cols+"");    
            filters.put("x_reference_id",
                        getStringParameterValue("x_reference_id"));
            
            String key = null;
            String pram_seq_nums = null;
            for (int inc = 1; inc <= num_Params; inc++) {
                key = "x_value" + inc;
                
                filters.put(key,
                            getStringParameterValue(key));
                pram_seq_nums = "x_par_seq" + inc;
                
                filters.put(pram_seq_nums,
                            getStringParameterValue(pram_seq_nums));
            
            }
            
            String col_seq_nums = null;
            filters.put("number", num_cols+"");    
            
            for ( int inc = 1; inc <= num_cols; inc++) {
           
                col_seq_nums = "x_col_seq" + inc;
                            
                filters.put(col_seq_nums,
                    getStringParameterValue(col_seq_nums));
            
            }

        return filters;
    }
    
    /**
     * Takes the argument array stored in the session for this reference and first column, then
     * writes each submitted value into the slot named by its x_par_seq, so x_par_seq2 = "3" sets
     * params[2]. Each value first goes through convertIFdate.
     */
    Object[] put_in_params(HashMap cd, Connection con)
    {
        HashMap obj = cd;
        
        
        String val_sid = (String) obj.get("x_source_id");
        
        String fs = (String) obj.get("x_col_seq1");
        String recID = (String) obj.get("x_reference_id");
        
        Logger.error(CLASS_ID
            ,"getting in put in params source_id:"+val_sid
            ,null);
       
        // This lookup yields null when nothing was stored under the key, which the branch below
        // handles.
        Object[] params = (Object[])getSession().getValue
                        ("PARAM" + recID +
                        "_OBJ" + fs); 
                        
        Logger.error(CLASS_ID
            ,"getting object:PARAM" + val_sid +
                        "_OBJ" + fs
            ,null);
                        
        
        
        int num_Params = parseInt((String) obj.get("par_len"));
        for (int i = 1; i <= num_Params; i++) {
            Object str_value = obj.get("x_value" + i);
            
           int sequence =
                parseInt((String) obj.get("x_par_seq" +
                                                         i));
            if (params != null)
            {
                // A sequence below 1 or past the array end throws here, and validateFormData's
                // catch reports it as an unexpected error.
                params[sequence-1] = convertIFdate((String)str_value);
            }
            else
            {
                      // The message is appended once per submitted parameter, and the null array
                      // is still returned to the caller.
                      valid = false;
                      errormessage+="...Stored object was null..";  
                       Logger.error(
                        CLASS_ID
                        ,"Parameter was in the form for"+val_sid+
                        " processing. obj was null:"
                        ,null);
            
                    
            }
        }
        
        
        return params;
    }
    
    /**
     * Rewrites a value from the CSV date format into FieldCoder's date format; text that does not
     * parse is logged at debug level and returned unchanged.
     */
    String convertIFdate(String in_str)
    {

        String pre = in_str;
        try {
            // Parsing and formatting both happen under one lock on DATEDEFORMAT, so calls of this
            // method never use the shared formatters at the same time.
            synchronized (FieldCoder.DATEDEFORMAT) {
                java.util.Date da =
                    com.fendatix.systemi.server.agent.MetricRunner.
                    CSV_DATE_FORMAT.parse(in_str);
                if (da != null) {
                    in_str = FieldCoder.DATEDEFORMAT.format(da);
                }
            }
        }
        catch (Exception e1) {
            Logger.debug("Defaultrun", " " + pre,
                                       e1);

        }
        return in_str;

    }

    /**
     * Reads rows from the metric's view SI_<metricId>_V and returns one map per row, with key
     * stored for the first selected column and display for the second. An empty result sets valid
     * to false.
     */
    public List getInfoletResult(Connection con, long metricId,long instance_id,long parent_process_id,String columns_q)
    {
        try {
        final List retList = new ArrayList();
        
        String q;
          
        // Only an instance above 0 is used as is; -1 and 0 both select the latest instance
        // instead.
        if(instance_id == -1) instance_id = 0;
          
        // With metricId 42, instance -1, parent 7 and columns "A, B" this builds SELECT A, B FROM
        // SI_42_V WHERE PROCESS_INSTANCE_ID=7 AND INSTANCE_ID = (SELECT MAX(INSTANCE_ID) FROM
        // SI_42_V  WHERE PROCESS_INSTANCE_ID=7); a parent of 0 or less drops both process filters.
        q = "SELECT " + columns_q + " FROM SI_" +
                    metricId + "_V" + " WHERE" +
                    (parent_process_id>0? " PROCESS_INSTANCE_ID="+parent_process_id+" AND" :"")+
                    " INSTANCE_ID = " +
                    (instance_id>0? String.valueOf(instance_id)
            :"(SELECT MAX(INSTANCE_ID) FROM SI_" +metricId + "_V " + (parent_process_id>0? " WHERE PROCESS_INSTANCE_ID="+parent_process_id:"") +")");
            
        SQLHelper.executeQuery(
            con,
            
            q,
                                
            new ResultHandler() {
                public void handle(ResultSet rs)
                    throws SQLException
                {
                    ResultSetMetaData meta = rs.getMetaData();
                    int numCols = meta.getColumnCount();
                    while (rs.next()) {
                        Map rec = new HashMap();
                        // CLOB columns are read in full with getSubString from position 1, and the
                        // length passes through toInt as a string, so a length beyond int range
                        // becomes -1; the handler reads columns 1 and 2, so the select list needs
                        // two.
                        rec.put(
                            "stored",
                            meta.getColumnType(1) == Types.CLOB
                            ? ""
                            + rs.getClob(1)
			      .getSubString(1, toInt("" + rs.getClob(1).length()))
                            : rs.getString(1));

                        rec.put(
                            "display",
                            meta.getColumnType(2) == Types.CLOB
                            ? ""
                            + rs.getClob(2)
                            .getSubString(1,
                                          toInt(""
                            + rs.getClob(2)
                            .length()))
                            : rs.getString(2));

                        retList.add(rec);
                    }
                }
            });
            if (retList.size() == 0)
            {
                  valid = false;
                  Logger.debug("Defaultrun"
                    ,"No result for "+q
                    ,null);  
            }
            else
            {
                  Logger.debug("Defaultrun"
                    ,"Result size "+retList.size()+" for "+q
                    ,null);  
            }
            
        return retList;
        }
        catch (Throwable t) {
            throw rethrow(t);
        }
    }
    
    
    /**
     * Returns -1 for null or non-numeric text, so a missing value and a real -1 look the same to
     * callers.
     */
    public int parseInt(String str)
    {
        int retValue = -1;
  
        try {
            retValue = Integer.parseInt(str);
        }
        catch (NumberFormatException nfe) {
            retValue = -1;
        }
  
        return retValue;
    }
      /**
       * Same rule as parseInt for longs: null or non-numeric text gives -1.
       */
      public long parseL(String str)
      {
          long retValue = -1L;
          
          try {
              retValue = Long.parseLong(str);
          }
          catch (NumberFormatException nfe) {
              retValue = -1L;
          }
          return retValue;
      }
  
    
    /**
     * Same result as parseInt; used here for CLOB lengths passed as decimal strings.
     */
    int toInt(String str)
    {
        int retVal = -1;
  
        try {
            retVal = Integer.parseInt(str);
        }
        catch (NumberFormatException nfe) {;
        }
  
        return retVal;
    }

    /**
     * Escapes the five HTML-special characters, e.g. "a<b" becomes "a&lt;b". Null stays null.
     */
    private static String escapeHtml(String text)
    {
        if (text == null) {
            return null;
        }
        StringBuffer out = new StringBuffer(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '&': out.append("&amp;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&#39;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }

    // Rethrows any throwable, checked or not, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown)
        throws T
    {
        // The cast is unchecked and T is erased, so the original throwable leaves unchanged; the
        // RuntimeException return type lets callers write throw rethrow(t) as the end of the
        // method.
        throw (T) thrown;
    }
    
    /**
     * Cleared by runInfolet, put_in_params and getInfoletResult on failure and set back to true
     * only in producePageData; validateFormData reads it to choose the outcome.
     */
    private boolean valid = true;
    int length = 0;
    private boolean empty = false;
    /**
     * Failure details accumulate across the helpers and are shown in .err_alert on failure;
     * producePageData empties it.
     */
    String errormessage = "";
    final static String CLASS_ID = "Defaultrun";

}
