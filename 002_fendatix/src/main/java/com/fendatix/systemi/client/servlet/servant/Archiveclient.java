/*
 * Runs the archive stored procedure si_ent_sv.execute_archive on a thread and reports the outcome
 * through the user's HTTP session. The constructor takes a connection from the controller's
 * private pool and stores the archive parameters. run builds a call with one placeholder per name
 * in si_relationships, binds the values, executes it and returns the connection to the pool. On
 * success the session attribute named by thread_id is removed; on a procedure error or an
 * exception, a message is stored under thread_id + "error" instead. Because the connection is
 * given back at the end of run, each instance serves one run.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.interfaces.ConnectionPool;
import com.fendatix.systemi.server.common.Controller;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Properties;

import javax.servlet.http.HttpSession;

public class Archiveclient implements Runnable {
  
  private static final String CREATE_ARCHIVE = "si_ent_sv.execute_archive";
  private static final String CLASS_ID = "Archiveclient";
  
  private static final int IN = 0;
  private static final int OUT = 1;
  private static final int INOUT = 2;
  
  private Controller controller = null;
  private Connection connection = null;
  private ConnectionPool connectionPool = null;
  private int archive_period = 0;
  private int arch_interval_type = 0; 
  private int enterprise_id = 0;
  private int application_id = 0;
  private int metric_group_id = 0;
  private int metric_category = 0;
  private long archive_progress_id = 0; 
  private String metric_name = null;
  private String table_space = null;
  private String thread_id = null;
  private HttpSession session = null;
  
  /**
   * JDBC type and direction of each procedure parameter, in the same order as si_relationships;
   * the last two are the INOUT error code and message.
   */
  private int[][] si_relationship_types = {
   {Types.INTEGER, IN},{Types.INTEGER, IN},
   {Types.INTEGER, IN},{Types.INTEGER, IN},{Types.INTEGER, IN},{Types.INTEGER, IN},
   {Types.VARCHAR, IN},{Types.VARCHAR, IN},{Types.INTEGER, IN},
   {Types.INTEGER, INOUT},{Types.VARCHAR, INOUT}
  };
  
  /* order should follow the procedure input order */
  private String[] si_relationships = {
   "x_archive_period_interval","x_archive_period_interval_type",
   "x_enterprise_id","x_application_id","x_metric_group_id","x_metric_category_id",
   "x_metric_name","x_tablespace_name","x_archive_progress_id",
   "x_error_code","x_error_message"
  };
  
  /**
   * The numbered arguments are stored in order as enterprise_id, application_id, metric_group_id
   * and metric_category, then metric_name, table_space and thread_id, with lp as
   * archive_progress_id. A failed connection is only logged, leaving connection null.
   */
  public Archiveclient(Controller controller, int arch_i, int arch_i_t, 
                                              int int_1, int int_2, int int_3, int int_4,
                                              String st_1, String st_2, String st_3, long lp, HttpSession session){
    this.controller = controller;
    connectionPool = controller.getPrivateConnectionPool();
    Properties props = controller.getPrivateProperties(); 
    try {
      connection = connectionPool.getConnection("Archiveclient", 
                                                       props.getProperty("DBURL"), 
                                                       props.getProperty("DBUSER"), 
                                                       props.getProperty("DBPASSWD"));  
    } catch (SQLException se){
      // The password is written as asterisks, so it is not placed in the log message.
      Logger.error(CLASS_ID , new StringBuffer().append("Connection ").append(props.getProperty("DBURL"))
     .append(';').append(props.getProperty("DBUSER")).append(";********.").toString(), se);
    }
        archive_period = arch_i;
        arch_interval_type = arch_i_t;
        enterprise_id = int_1;
        application_id = int_2;
        metric_group_id = int_3;
        metric_category = int_4;
        metric_name = st_1;
        table_space = st_2;
        thread_id = st_3;
    this.session = session;
    archive_progress_id = lp;
  }
  
  public void run() {
    String query = prepareSQLQuery(si_relationships, CREATE_ARCHIVE);
    CallableStatement cs = prepareCallableStatement(connection, query, archive_period, arch_interval_type);
    
      try {
        Logger.debug(CLASS_ID , "start archiving...(exec stored procedure)", null);
        cs.execute();  
        Logger.debug(CLASS_ID , "finish exec...", null);
        // Parameter 10 is the INOUT error code: 0 means success, and any other value sends the
        // message from parameter 11 to the session.
        if (cs.getInt(10) == 0){
          Logger.debug(CLASS_ID , "success to call store procedure", null);
        // Removing the thread_id attribute is how success is signalled; a failure leaves it in
        // place and adds the error attribute alongside it.
        session.removeValue(thread_id);
        Logger.debug(CLASS_ID , " success to remove thread_id = " + thread_id, null);
        }else{
          String err_msg = cs.getString(11);
          session.putValue(thread_id + "error", err_msg);
          Logger.error(CLASS_ID , "Stored Procedure error:" + err_msg, null);
        }
      } catch (SQLException e) {
        Logger.error(CLASS_ID , "sql exception: " + e.getMessage(), null);
      session.putValue(thread_id + "error", "unpexected sql error");
      } catch (Exception e) {
        Logger.error(CLASS_ID , "csmt exec error: " + e.getMessage(), null); 
        session.putValue(thread_id + "error", "unexpected error");
      } finally {
        if (cs != null) {
        try {
          cs.close();
        } catch (Exception e) { 
          Logger.error(CLASS_ID , "csmt can't be closed :" + e.getMessage(), null);
        }
      }
      // Runs even after a failure, so the pooled connection is returned.
      if (connection != null) {
        connectionPool.returnConnection(connection);
      }
    }
  }
  
  /**
   * tableName holds the procedure name. Builds one "?" per field name with commas between them:
   * three fields give "call name(?,?,?)", and here there are eleven. The names only set the count,
   * not the binding.
   */
  private String prepareSQLQuery(String[] fields, String tableName){
    String q = new StringBuffer().append("call ").append(tableName).append("(").toString();
    for(int i = 0; i < fields.length; i ++){
      q = new StringBuffer().append(q).append("?").toString();
      if ( i < fields.length -1) {
    q = new StringBuffer().append(q).append(",").toString();
  }
    }
    q = new StringBuffer().append(q).append(")").toString();
    return q;
  }
  
  private CallableStatement prepareCallableStatement(Connection cn,
                                                       String query, int arch_i, int arch_i_t) {
    CallableStatement cs = null;
    
    try {    

      cs = cn.prepareCall(query);
      
      // An interval type of zero or less sends both the interval and the type as SQL NULL and
      // ignores arch_i.
      if (arch_i_t > 0){  // now set interval and type from parameter
        cs.setInt(1, arch_i);
        cs.setInt(2, arch_i_t);
      } else {
        cs.setNull(1, Types.INTEGER);
        cs.setNull(2, Types.INTEGER);
      }
      
      // Negative ids are sent as NULL; zero is passed as a real value.
      if (enterprise_id < 0){
        cs.setNull(3, Types.INTEGER);
      }else{
        cs.setInt(3, enterprise_id);
      }
      
      if (application_id < 0){
        cs.setNull(4, Types.INTEGER);
      } else {
        cs.setInt(4, application_id);
      }
      
      if (metric_group_id < 0){
        cs.setNull(5, Types.INTEGER);
      } else {
        cs.setInt(5,metric_group_id);
      }
      
      if (metric_category < 0){
        cs.setNull(6, Types.INTEGER);
      } else {
        cs.setInt(6, metric_category);
      }
      
      cs.setString(7, metric_name) ; 
      cs.setString(8, table_space) ; 
      cs.setLong(9, archive_progress_id );
      // Each INOUT parameter gets an initial value before registerOutParameter, so both directions
      // are bound.
      cs.setInt(10,0);
      cs.registerOutParameter(10,Types.INTEGER); 
      cs.setString(11,"");
      cs.registerOutParameter(11,Types.VARCHAR);  
      
    } catch (Exception e) {  
      // Errors are logged, and the statement is returned as far as it got, or null if prepareCall
      // failed.
      Logger.error(CLASS_ID , "preparedcallstatement:" + e.getMessage(), null);
    } finally {
      Logger.debug(CLASS_ID , "preparedcallstatement: finally...", null);
    }
    return cs;
  }
  
}
