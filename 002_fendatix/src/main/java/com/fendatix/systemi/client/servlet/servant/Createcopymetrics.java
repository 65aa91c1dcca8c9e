/*
 * Handles a copy-metrics request by calling one stored procedure with thirteen positional
 * parameters taken from the request, then committing or rolling back. serve takes a private pooled
 * connection and stores it in a field. InsertRelation builds the call text with prepareSQLQuery,
 * binds values with prepareCallableStatement, executes the call, and reads the error code and
 * message outputs by position through findPos. Row i of the name array and the type/mode array
 * together describe JDBC parameter i+1. Failures accumulate in the message field, which getresult
 * returns. setNonSqlInf only has an effect if it is called before serve.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.servlet.Dispatcher;
import com.fendatix.systemi.interfaces.ConnectionPool;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.systemi.util.AroundDate;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Properties;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class Createcopymetrics extends AbstractPageServant {

  /* *******************************************************************************
   * Copy metrics through the stored procedure and commit or roll back the result
   ***************************************************************************** */
  public void serve(HttpServletRequest request, HttpServletResponse response, HttpServlet servlet)
      throws IOException, ServletException {

    PrintWriter out = null;

    ConnectionPool connectionPool = null;

    try {
      // The servlet must be a Dispatcher; any other servlet makes this cast throw
      // ClassCastException, which this method does not catch.
      Controller controller = ((Dispatcher) servlet).getController();

      // get connection from the connection pool
      connectionPool = controller.getPrivateConnectionPool();
      Properties properties = controller.getPrivateProperties();
      
      // The connection goes into the instance field rather than a local because
      // prepareCallableStatement prepares its call on it. The URL, user and password come from the
      // controller's private properties DBURL, DBUSER and DBPASSWD.
      connection = connectionPool.getConnection("Createrelationships", properties.getProperty("DBURL"), properties
          .getProperty("DBUSER"), properties.getProperty("DBPASSWD"));

      boolean result = false;
      out = response.getWriter();
      result = InsertRelation(request, out);

      // Commits only when the procedure reported error code 0. Any other code, and any exception
      // caught inside InsertRelation, leads to a rollback.
      if (result == true) { // Succeeded to call stored procedure
        connection.commit();
      } else {
        connection.rollback();
      }

    } catch (SQLException ex) {
      // Reached when getting the connection, committing or rolling back fails. The exception text
      // is appended to any earlier message rather than replacing it.
      Logger.error(CLASS_ID, " SQL EXCEPTION =" + ex.getMessage(), null);
      message = (message == null ? "" : message) + "SQL Exception:" + ex;
    } 
    // Placed after the SQLException handler, so the connection is still returned to the pool when
    // a commit or rollback throws.
    connectionPool.returnConnection(connection);
  }

  /**
   * Returns null after a successful call. Otherwise it returns the procedure's error message or
   * the accumulated exception text.
   */
  public String getresult() {
    return message;
  }



  /**
   * When true, a nonzero value for the eighth parameter (x_dest_app_id) is bound as 0 instead of
   * the submitted number.
   */
  public void setNonSqlInf(boolean a_nonsql) {
    nonsql = a_nonsql;
  }

  
  /* *******************************************************************************
   * prepareSQLQuery
   ***************************************************************************** */
  private String prepareSQLQuery(String[] relationship, String callStr) {

    // Adds one placeholder per name, with commas between them. For example, three names and
    // procedure p give "call p (?,?,?)", and an empty array gives "call p ()".
    String sqlStr = "call " + callStr + " (";
    for (int i = 0; i < relationship.length; i++) {
      sqlStr = sqlStr + "?";
      if (i < relationship.length - 1) {
        sqlStr = sqlStr + ",";
      }
    }
    sqlStr = sqlStr + ")";
    return sqlStr;
  }


  /* *******************************************************************************
   * Call the copy metrics stored procedure
   ***************************************************************************** */
  private boolean InsertRelation(HttpServletRequest request, PrintWriter out) {

    CallableStatement callableStatement = null;

    // The placeholder count and the bindings both come from si_relationships, so the two stay in
    // step.
    callableStatement = prepareCallableStatement(si_relationships, // si_relationships
        si_relationship_types, // si_relationship_types

        prepareSQLQuery(si_relationships, CREATE_RELATIONSHIP), // callSQLStr,
        request, // request,
        out); // out

    
    boolean result = false;
    try {
      // If preparing failed, callableStatement is null here and execute throws; the generic catch
      // below turns that into message text.
      callableStatement.execute();

      // findPos gives the 1-based position 12 for x_error_code, the same position that
      // prepareCallableStatement registered as an output parameter.
      int errorCode = callableStatement.getInt(findPos(si_relationships, "x_error_code"));
      if (errorCode == 0) { // Succeeded to call stored procedure
        Logger.debug(CLASS_ID, "Succeed to call stored procedure", null);
        result = true;
      } else { // if error was occurred on database.
        // Unlike the exception paths below, this assignment replaces any earlier message instead
        // of appending to it.
        message =  callableStatement.getString(findPos(si_relationships, "x_error_message"));

            Logger.error(CLASS_ID, "ERROR MESSAGE FROM STORED PROCEDURE=" + message, null);

        result = false;
      }
    } catch (SQLException ex) {
      message = (message == null ? "" : message) + "SQL Exception:" + ex;
      result = false;
    } catch (Exception ex) {
      message = (message == null ? "" : message) + "Exception: " + ex;
      result = false;
    } finally {
      // Only the statement is closed here; commit, rollback and returning the connection stay with
      // serve.
      SQLHelper.closeStatement(callableStatement);
    }

    return result;
  }


  /* *******************************************************************************
   * find the Position of x_relationships from relationship
   ***************************************************************************** */
  private int findPos(String[] relationship, String x_relationships) {
    // Returns the index of the first match plus one, which is the JDBC position. For example,
    // "x_error_message" at index 12 gives 13. A name that is not found leaves pos at 0, so the
    // method returns 1.
    int pos = 0;
    for (int i = 0; i < relationship.length; i++) {
      if (relationship[i].equals(x_relationships)) {
        pos = i;
        break;
      }
    }
    pos = pos + 1;

    return pos;
  }



  /* *******************************************************************************
   * associate parameter of arguments to CallableStatement
   ***************************************************************************** */
  private CallableStatement prepareCallableStatement(String[] si_relationships,
      int[][] si_relationship_types, String callSQLStr, HttpServletRequest request, PrintWriter out) {

     
    // Binds each parameter at position i+1 using the JDBC type in column 0 of its row and the mode
    // in column 1. Exceptions are only logged, and the statement is returned as far as it was
    // bound, or null if prepareCall failed.
    CallableStatement callableStatement = null;
    try {

      // Generate CallableStatement
      callableStatement = connection.prepareCall(callSQLStr);


      // parameter check
      for (int i = 0; i < si_relationships.length; i++) {
        // The returned value is discarded; each type branch reads the parameter again.
        UnicodeHelper.getStringParameterValue(request, si_relationships[i]);

        // Only INTEGER, VARCHAR and TIMESTAMP rows are bound or registered; a row with any other
        // type is skipped.
        switch (si_relationship_types[i][0]) {
          case Types.INTEGER: {
            String paramArray[] = UnicodeHelper.getStringParameterValues(request, si_relationships[i]);
            if (paramArray != null) {

              int x_tmpint = 0;
              try {
                // Only the first value of a repeated parameter is used, and non-numeric text
                // counts as 0.
                x_tmpint = Integer.parseInt(paramArray[0]);
              } catch (NumberFormatException intErr) {
                x_tmpint = 0;
              }

              // A zero at positions 2 and 7 (x_source_app_id and x_dest_app_id) becomes SQL NULL,
              // while zero at any other position is passed as 0. For example,
              // x_source_app_id="abc" binds NULL.
              if (x_tmpint == 0) {
                if (i == 2 || i == 7) {
                  callableStatement.setNull(i + 1, Types.INTEGER);
                } else {
                  callableStatement.setInt(i + 1, x_tmpint);
                }

              }

              else if (i == 7 && nonsql == true) {
                // Reached only for a nonzero x_dest_app_id when nonsql is true.
                callableStatement.setInt(i + 1, 0);

              }

              else {
                callableStatement.setInt(i + 1, x_tmpint);
              }


            } else {

              // An absent parameter is treated like zero, with the same NULL rule for positions 2
              // and 7.
              if (i == 2 || i == 7) {
                callableStatement.setNull(i + 1, Types.INTEGER);
              } else {
                callableStatement.setInt(i + 1, 0);
              }

            }

           
            // IN matches neither case, so IN parameters are only bound. OUT and INOUT are both
            // registered with the row's type, which gives x_error_code and x_error_message a bound
            // input value and a readable output.
            switch (si_relationship_types[i][1]) {
              case OUT:
                callableStatement.registerOutParameter(i + 1, si_relationship_types[i][0]);
                break;
              case INOUT:
                callableStatement.registerOutParameter(i + 1, si_relationship_types[i][0]);
                break;
            }
           
            break;
          }

          // String
          case Types.VARCHAR: {
            String paramArray[] = UnicodeHelper.getStringParameterValues(request, si_relationships[i]);
            if (paramArray != null) {
              // Uses the trimmed first value. An absent parameter, such as x_error_message on most
              // forms, is bound as an empty string.
              callableStatement.setString(i + 1, paramArray[0].trim());
            } else {
              callableStatement.setString(i + 1, "");
            }

          
            switch (si_relationship_types[i][1]) {
              case OUT:
                callableStatement.registerOutParameter(i + 1, si_relationship_types[i][0]);
                break;
              case INOUT:
                callableStatement.registerOutParameter(i + 1, si_relationship_types[i][0]);
                break;
            }
            
            
            break;
          }

          // Date-Time
          case Types.TIMESTAMP: {
            int x_hour = 0;
            String x_minute = "";
            String x_month = "";
            String x_day = "";
            String x_year = "";
            String x_ampm = "AM";
            java.sql.Timestamp timestamp = null;
            java.util.Date date = null;
            int i_x_hour = 0;

            String pref = "";

            String paramArray[] = UnicodeHelper.getStringParameterValues(request, si_relationships[i]);

            // An empty first value binds a null timestamp. A nonempty one switches to reading the
            // date from five numbered fields and an am/pm field.
            if (!paramArray[0].equals("")) {
              // Any parameter name other than x_start_date0 reads its fields under the x_end_date
              // prefix.
              if (si_relationships[i].equals("x_start_date0")) {
                pref = "x_start_date";
              } else {
                pref = "x_end_date";
              }
              // The numbered fields hold month (0), day (1), year (2), hour (3) and minute (4).
              x_month = UnicodeHelper.getStringParameterValue(request, pref + new Integer(0).toString());
              x_day = UnicodeHelper.getStringParameterValue(request, pref + new Integer(1).toString());
              x_year = UnicodeHelper.getStringParameterValue(request, pref + new Integer(2).toString());

              x_hour = Integer.parseInt(UnicodeHelper.getStringParameterValue(request, pref
                  + new Integer(3).toString()));

              // convert the 12-hour clock value to 24 hours
              x_ampm = UnicodeHelper.getStringParameterValue(request, pref + "ampm");
              // For example, 12 AM becomes 0, 12 PM stays 12 and 3 PM becomes 15. A PM hour
              // outside 0–11 is used unchanged.
              if (x_ampm.equals("AM")) {
                i_x_hour = x_hour;
                if (i_x_hour == 12) {
                  i_x_hour = 0;
                }
              } else {
                if (x_hour >= 0 && x_hour <= 11)
                  i_x_hour = x_hour + 12;
                else
                  i_x_hour = x_hour;
              }


              x_hour = i_x_hour;
              x_minute = UnicodeHelper.getStringParameterValue(request, pref
                  + new Integer(4).toString());

              // Date-Time string like 'month day year hh:mm'
              date = AroundDate.formatDateFromString(x_month + " " + x_day + " " + x_year + " " + x_hour + ":" + x_minute);
              // The parsed "month day year hh:mm" string becomes a timestamp with millisecond
              // precision taken from Date.getTime.
              timestamp = new java.sql.Timestamp(date.getTime());

              callableStatement.setTimestamp(i + 1, timestamp);

            } else {
              callableStatement.setTimestamp(i + 1, null);
            }

           
            switch (si_relationship_types[i][1]) {
              case OUT:
                callableStatement.registerOutParameter(i + 1, si_relationship_types[i][0]);
                break;
              case INOUT:
                callableStatement.registerOutParameter(i + 1, si_relationship_types[i][0]);
                break;
            }

           
            break;
          }
        }

        
      }

    } catch (SQLException ex) {
      Logger.error(CLASS_ID, " SQL EXCEPTION =" + ex.getMessage(), null);
    } catch (Exception ex) {
      Logger.error(CLASS_ID, " GENERAL EXCEPTION =" + ex.getMessage(), null);
    }

    

    return callableStatement;
  }


  /* *******************************************************************************
   * redirect after inserting relation. 
   ***************************************************************************** */
  private void postCreation(HttpServletRequest request, HttpServletResponse response) {
    try {
      // Any exception from the redirect is ignored, so a failed redirect gives no sign to the
      // caller.
      response.sendRedirect("/servlets/systemi/Managerelationships");
    } catch (Exception e) {
    }
  }

  /**
   * The procedure name used as callStr when building the call text.
   */
  private static String CREATE_RELATIONSHIP = "si_app_sv.process_copy_metrics";
  private final String CLASS_ID = "Createcopymetrics";


  /**
   * Set by serve before InsertRelation runs and read by prepareCallableStatement.
   */
  private Connection connection = null;


  // declare parameter list used by processPage
  private String[] si_relationships = new String[] { "x_enterprise_id", "x_enterprise_name", "x_source_app_id",
      "x_source_metric_group_id", "x_source_metric_cat_id", "x_source_metric_name", "x_metric_run_mode",
      "x_dest_app_id", "x_dest_metric_group_id", "x_prefix", "x_user_id", "x_error_code", "x_error_message"};

  /**
   * Rows are {JDBC type, mode} and line up by index with si_relationships. The last two rows are
   * INOUT so that the procedure's error code and message can be read back.
   */
  private int[][] si_relationship_types = new int[][] { { Types.INTEGER, IN }, { Types.VARCHAR, IN },
      { Types.INTEGER, IN }, { Types.VARCHAR, IN }, { Types.INTEGER, IN }, { Types.VARCHAR, IN }, { Types.INTEGER, IN }, { Types.INTEGER, IN }, { Types.VARCHAR, IN }, { Types.VARCHAR, IN }, { Types.INTEGER,
        IN }, { Types.INTEGER, INOUT }, { Types.VARCHAR, INOUT }};

  // Parameter modes
  private static final int IN = 0;
  private static final int OUT = 1;
  private static final int INOUT = 2;
  /**
   * Starts as null and collects error text across the steps of one call.
   */
  private String message = null;
  private boolean nonsql = false;


  
}
