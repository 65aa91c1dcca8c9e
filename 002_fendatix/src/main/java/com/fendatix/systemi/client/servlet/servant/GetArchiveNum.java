/*
 * Runs a stored procedure that totals archive candidates, as a Runnable that talks to the caller
 * only through the HTTP session. The caller stores the interval, enterprise, application and
 * metric values under keys suffixed with an init_id, then starts run. run writes the total, a
 * progress id or an error marker back under keys built from the same init_id. The database
 * connection is taken from the private pool in the constructor and returned at the end of run.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.servlet.ServletHelper;
import com.fendatix.systemi.interfaces.ConnectionPool;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.HashMap;
import java.util.Properties;

import javax.servlet.http.HttpSession;

public class GetArchiveNum implements Runnable{
  private static final String CLASS_ID = "GetArchiveNum";
    private Controller controller = null;
    private Connection connection = null;
	private ConnectionPool connectionPool = null;
    private String init_id = null;
    private HttpSession session = null;

  private static final String proc_name = "si_ent_sv.calculate_archive_totals";
  
  /**
   * The connection is opened here, not in run, so each instance holds one pooled connection until
   * run finishes; an instance is meant for a single run.
   */
  public GetArchiveNum(Controller controller, String init_id, HttpSession session) {
	  this.controller = controller;
	  connectionPool = controller.getPrivateConnectionPool();
      Properties prop = controller.getPrivateProperties();
      try {               
          connection = connectionPool.getConnection(CLASS_ID, prop.getProperty("DBURL"), prop
                  .getProperty("DBUSER"), prop.getProperty("DBPASSWD"));
      } catch (SQLException e1) {
          // The log line masks the password and keeps the URL and user.
          Logger.error(CLASS_ID, "Connection " + prop.getProperty("DBURL") + ';'
                  + prop.getProperty("DBUSER") + ";********.", e1);
      }
      this.init_id = init_id;
      this.session = session;
  }
  
  public void run() {
      CallableStatement cstmt = null;
      try {
              
      // Each value is read under its base key plus init_id, so several archive jobs in one session
      // do not overwrite each other's inputs.
      String archive_period_interval = (String) session.getValue("archive_period_" + init_id);
      String archive_period_interval_type = (String) session.getValue("new_archiveInterval_" + init_id);
      String enterprise_id = (String) session.getValue("enterprise_id_" + init_id);
      String application_id = (String) session.getValue("application_id_" + init_id);
      String metric_group_id = (String) session.getValue("metric_group_id_" + init_id);
      String metric_category = (String) session.getValue("metric_category_" + init_id);
      String metric_name = (String)session.getValue("metric_name_" + init_id);

      HashMap map = new HashMap();
      map.put("archive_period_interval",archive_period_interval);
      map.put("archive_period_interval_type",archive_period_interval_type);
      map.put("enterprise_id",enterprise_id);
      map.put("application_id",application_id);
      map.put("metric_group_id",metric_group_id);
      map.put("metric_category",metric_category);
      map.put("metric_name",metric_name);
      
      // These four keys are placeholders for the procedure's output parameters, typed with 2 in
      // calculate_archive_totals_types.
      map.put("archive_progress_id","0");
      map.put("sum","0");
      map.put("errorcode","0");
      map.put("errormsg","");        
      Logger.debug(CLASS_ID,"initializing...start initialized thread ="+init_id,null);
	  String prepareSQLQuery = SQLHelper.prepareSQLQuery(1,calculate_archive_totals,proc_name);        
      cstmt = ServletHelper.prepareCallableStatement(connection,calculate_archive_totals,calculate_archive_totals_types,prepareSQLQuery,map);
	  cstmt.execute();
      // Indexes are 1-based positions in calculate_archive_totals: 8 is archive_progress_id, 9 is
      // sum, 10 is errorcode and 11 is errormsg.
      int error = cstmt.getInt(10);
      
      if(error == 0) {
            Logger.debug(CLASS_ID,"initializing...success to call store procedure",null);
            int result = cstmt.getInt(9);
            long progress_id = cstmt.getLong(8);
            // Only the first matching case sets an error marker. A sum of 0 gives zero, and a sum
            // of 5 with a progress id of 0 gives progress_id_err. The sum and progress id are
            // still stored in every case.
            if(result < 0) session.putValue("archive"+init_id+"error","sum_err");              
            else if(result == 0) session.putValue("archive"+init_id+"error","zero");              
            else if(progress_id <=0) session.putValue("archive"+init_id+"error","progress_id_err");
            session.putValue("archive_init_record_" + init_id,""+result);
            session.putValue("archive_progress_id_" + init_id,""+progress_id);              
            Logger.debug(CLASS_ID," total records for archiving : "+result,null);
            Logger.debug(CLASS_ID," archive_progess_id="+progress_id,null);
      }
      else {
            String errmsg = cstmt.getString(11);
            // On a procedure error the marker value is the init_id itself, and the message only
            // goes to the log.
            session.putValue("archive"+init_id+"error",""+init_id);
            Logger.debug(CLASS_ID,"archive error"+errmsg,null);
      }
      }
      catch(Exception e) {
            Logger.error(CLASS_ID,"initialized error "+e.getMessage(),null);
            // Any exception also sets the marker, so the caller can poll one key to see whether
            // the job failed.
            session.putValue("archive"+init_id+"error",e.getMessage());
      }
      finally{
		try{
			cstmt.close();
		}catch(Exception ee){
				Logger.error(CLASS_ID,"statement or result set can't be closed :"+ee.getMessage(),null);		
		}
		// The connection is returned only after the statement is closed, which ends this
		// instance's use of it.
		if (connection != null) connectionPool.returnConnection(connection);
      }            


      
  }
  
  /**
   * The order of names fixes the parameter positions used by the getInt, getLong and getString
   * calls in run.
   */
  private String[] calculate_archive_totals = 
        new String[] {
                "archive_period_interval",
                "archive_period_interval_type",
                "enterprise_id",
                "application_id",
                "metric_group_id",
                "metric_category",
                "metric_name",
                "archive_progress_id",
                "sum",
                "errorcode",
                "errormsg"
                
                };

  /**
   * Rows line up by index with calculate_archive_totals; 0 marks the first seven inputs and 2
   * marks the four output entries.
   */
  private int[][] calculate_archive_totals_types = {{Types.INTEGER,   	0},
                                                                                {Types.INTEGER,       0},
                                                                                {Types.INTEGER,       0},
                                                                                {Types.INTEGER,       0},
                                                                                {Types.INTEGER,       0},
                                                                                {Types.INTEGER,       0},
                                                                                {Types.VARCHAR,       0},
                                                                                {Types.INTEGER,       2},
                                                                                {Types.INTEGER,       2},
                                                                                {Types.INTEGER,       2},
                                                                                {Types.VARCHAR,       2}};
}
