/*
 * Handles one request by reading named request fields, binding them in declared order to the
 * Si_app_sv.process_column stored procedure, running it, and committing or rolling back according
 * to the error code the procedure returns. serve borrows a pooled connection into the connection
 * field. InsertRelation and prepareCallableStatement then use that field, so it must be set before
 * either runs. The si_relationships key array and the parallel si_relationship_types table decide
 * both the placeholder count and how each request value is bound, so the two must keep the same
 * length and order. Failures are reported through the message field, which getresult returns.
 */
package com.fendatix.systemi.client.servlet.servant;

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
import java.sql.Timestamp;
import java.util.Date;
import java.util.Properties;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class Createcolumns extends AbstractPageServant
{
	/**
	 * Runs the whole request: open a connection, insert, then commit when InsertRelation reports
	 * success and roll back otherwise. An SQLException from opening the connection or from commit
	 * or rollback is recorded in message and not rethrown. Because the pool return sits after the
	 * catch, the connection is still handed back on that path.
	 */
	public void serve( HttpServletRequest   req,
                     HttpServletResponse  res,
                     HttpServlet          servlet ) throws IOException, ServletException
  {
    PrintWriter writer = null;
    ConnectionPool mypool = null;
    try
    {
      // The servlet must be a Dispatcher; its controller supplies the private pool and the
      // properties used below.
      Controller     controller = ((Dispatcher)servlet).getController();
      mypool = controller.getPrivateConnectionPool();
      Properties dbProperties = controller.getPrivateProperties();
      // Connection settings come from the controller's private properties under the keys DBURL,
      // DBUSER and DBPASSWD.
      connection = mypool.getConnection(  "Createactions",
                                          dbProperties.getProperty("DBURL"),
                                          dbProperties.getProperty("DBUSER"),
                                          dbProperties.getProperty("DBPASSWD"));
      writer = res.getWriter();
      // True only when the statement was prepared, executed, and its x_error_code output was 0;
      // the detail of any failure stays in message.
      boolean success = InsertRelation(req,writer);
      if (success)
        connection.commit();
      else
        connection.rollback();
    }
    catch ( SQLException ex )
    {
       message = "sql ex: " + ex;
    }
    mypool.returnConnection(connection);
    return;
  }

	/**
	 * Returns the last failure text: an exception string or the procedure's x_error_message. It
	 * stays null if nothing has failed on this instance.
	 */
	public String getresult()
	{
		return message;
	}

	/**
	 * Builds a "call procedure (?,?,...)" statement with one placeholder per key.
	 */
	private String prepareSQLQuery(String[] si_keys, String procedure_to_invoke) 
  {
   String sql = procedure_to_invoke;
   sql = "call " + sql + " (";
   
   // Example: with the 14 keys of si_relationships this yields "call Si_app_sv.process_column ("
   // followed by 14 comma-separated question marks and ")". An empty key array gives "call name
   // ()".
   for (int i = 0; i<si_keys.length; i++)
   {
     sql = sql + "?";
	   if (i < (si_keys.length -1))
		  sql = sql + ",";
   }
   sql = sql + ")";
	 return sql;
	}

	/**
	 * Prepares the call, executes it and reads the procedure's own status: position 13
	 * (x_error_code) decides success. On a nonzero value, position 14 (x_error_message) is copied
	 * into message and the value into code. Exceptions become a message and false, and the
	 * statement is closed in finally on every path that reaches the try.
	 */
	private boolean InsertRelation( HttpServletRequest req, PrintWriter wtr) 
	{

    boolean success = false;
    int pos = 0;
    int error_code = -1;

    CallableStatement callablestmt = null;

    callablestmt = prepareCallableStatement( si_relationships, 
                                              si_relationship_types, 
                                              prepareSQLQuery( si_relationships, CREATE_RELATIONSHIP),
                                              req,
                                              wtr );   
    // prepareCallableStatement returns null after a binding failure and has already set message,
    // so nothing is executed.
    if (callablestmt == null)
      return false;
    try
    {
      callablestmt.execute();
      // findPos maps the name to its 1-based placeholder index, 13 for this key array. The value
      // can be read only because the INOUT row for this key made prepareCallableStatement register
      // it as an output.
      error_code = callablestmt.getInt(findPos(si_relationships, "x_error_code"));
      if (error_code == 0)
      {
          success = true;  
      }
      else
      {
        // Example: if the procedure sets x_error_code to 5, message becomes its x_error_message
        // text (index 14) and code becomes 5.
        message = callablestmt.getString(findPos(si_relationships, "x_error_message"));
        code = error_code;
        success = false;
      }
    }   
    catch (SQLException sqlEx)
    {
      message = "sql ex: " + sqlEx;
      return false;
    }
    catch (Exception ex)
    {
      message = "exception " + ex;
      return false;
    }
    finally
    {
      SQLHelper.closeStatement(callablestmt);
    }
    return success;
  }
 /**
  * Returns the 1-based parameter index of the key, or 1 if it is not found.
  */
 private int findPos(String[] keys, String key)
 {
   // Starting at 0 means a name that is not in the array returns 1, the same index as the first
   // key, so callers must pass a name that is present.
   int pos = 0;
   for (int i = 0; i < keys.length; i++)
   {
     if ( keys[i].equals ( key ))
     {
       pos = i;
       break;
     }
   }
   // Converts the 0-based array index to the 1-based JDBC index; for example, index 12
   // (x_error_code) gives 13.
   return pos + 1;
 } 

	/**
	 * Prepares the call on the shared connection and binds parameter i+1 from the request field
	 * named keys[i]. types[i][0] chooses the setter, and types[i][1] decides whether an output is
	 * registered. Types not handled by the switch are left unbound. On any exception it records
	 * message, closes the partly built statement and returns null, which InsertRelation treats as
	 * failure.
	 */
	private CallableStatement prepareCallableStatement( String[] keys,
                                                      int[][] types,
                                                      String sql,
                                                      HttpServletRequest  req,
                                                      PrintWriter         wtr ) 
	{
	  CallableStatement callablestmt = null;
    Date retDate = null;
    try
    {
       callablestmt = connection.prepareCall ( sql );
  
       for ( int i = 0 ; i < keys.length; i++)
       { 
        String parameterString = UnicodeHelper.getStringParameterValue(req, keys[i]);
        // The first column of the type row picks the binding; keys and types must line up index
        // for index, or the wrong setter is used for a field.
        switch ( types[i][0])
        {
          case java.sql.Types.INTEGER:
          {
            boolean paramPresent = false;
            String[] value = UnicodeHelper.getStringParameterValues(req, new String(keys[i]));
            if (value != null && !value.equals(""))
              paramPresent = true;

            if ( paramPresent)
            {
              int paramid = 0;
              try
              {
                // Only the first value of a repeated field is used.
                paramid = Integer.parseInt ( value[0]);
              }
              catch ( java.lang.NumberFormatException nx)
              {
                paramid = 0;
              }
              callablestmt.setInt(i+1, paramid ); 
              // Zero, including the fallback for unparseable text, replaces the setInt above with
              // SQL NULL; for example, "42" binds 42, while "abc" and "0" bind NULL.
              if(paramid == 0)
              {
                callablestmt.setNull(i+1,java.sql.Types.INTEGER);
              }
              else
              {
                 callablestmt.setInt(i+1, paramid ); 
              }
            }
            else
            {
              // When no values come back for the key, the slot is bound as NULL; this is also how
              // the INOUT x_column_id and x_error_code slots are sent when absent.
              callablestmt.setNull(i+1,java.sql.Types.INTEGER);
            }
            // IN rows fall to default and are only bound. OUT and INOUT both register an output of
            // the same SQL type, so an INOUT slot carries the bound input in and the procedure's
            // value out.
            switch ( types[i][1] )
            {
              case OUT:
              {
                callablestmt.registerOutParameter(i+1, types[i][0]);
                break;
              }
              case INOUT:
              {
                callablestmt.registerOutParameter(i+1, types[i][0]);
                break;
              }
              default:
                break;
            }
            value = null;
            break;

          }
          case java.sql.Types.DATE: 
          {
            String[] value = UnicodeHelper.getStringParameterValues(req, new String(keys[i]));
            Date dateValue = null;
            String componentDate = null;
            String componentMonth = null;
            String componentYear = null;
            String componentHour = null;
            String componentLocalHour = null;
            int localHour = 0;
            String componentMin = null;
            String componentSec = null;
            String componentAmPm = null;
            if (!value[0].equals(""))
            {
              // date parts arrive as <prefix>0..4 (day, month, year, hour, minute) plus <prefix>ampm
              if (keys[i].equals("x_start_date0"))
              {
                String beginString = "x_start_date";
                componentDate = UnicodeHelper.getStringParameterValue(req, (beginString + (new Integer(0)).toString()));
                componentMonth = UnicodeHelper.getStringParameterValue(req, (beginString + (new Integer(1)).toString()));
                componentYear = UnicodeHelper.getStringParameterValue(req, (beginString + (new Integer(2)).toString()));
                componentHour = UnicodeHelper.getStringParameterValue(req, (beginString + (new Integer(3)).toString()));
                localHour = (Integer.parseInt(componentHour));
                componentAmPm = UnicodeHelper.getStringParameterValue(req, (beginString + "ampm"));
                if (componentAmPm.equals("AM")) {
                  if (localHour == 12)
                    localHour = 0;
                }
                else if (localHour >=0 && localHour <= 11)
                  localHour += 12;
                componentLocalHour = (new Integer(localHour)).toString();
                componentMin = UnicodeHelper.getStringParameterValue(req, (beginString + (new Integer(4)).toString()));
              }
              else
              {
                String endString = "x_end_date";
                componentDate = UnicodeHelper.getStringParameterValue(req, (endString + (new Integer(0)).toString()));
                componentMonth = UnicodeHelper.getStringParameterValue(req, (endString + (new Integer(1)).toString()));
                componentYear = UnicodeHelper.getStringParameterValue(req, (endString + (new Integer(2)).toString()));
                componentHour = UnicodeHelper.getStringParameterValue(req, (endString + (new Integer(3)).toString()));
                localHour = (Integer.parseInt(componentHour));
                componentAmPm = UnicodeHelper.getStringParameterValue(req, (endString + "ampm"));
                if (componentAmPm.equals("AM")) {
                  if (localHour == 12)
                    localHour = 0;
                }
                else if (localHour >=0 && localHour <= 11)
                  localHour += 12;
                componentLocalHour = (new Integer(localHour)).toString();
                componentMin = UnicodeHelper.getStringParameterValue(req, (endString + (new Integer(4)).toString()));
              }
              dateValue = AroundDate.formatDateFromString(componentDate + " " +componentMonth + " " + componentYear + " " + componentLocalHour + ":" + componentMin);
              callablestmt.setTimestamp(i+1,new Timestamp(dateValue.getTime()));
            }
            else
              callablestmt.setTimestamp(i+1,null);
            switch ( types[i][1] )
            {
              case OUT:
              {
                callablestmt.registerOutParameter (i+1, types[i][0]);
                break;
              }
              case INOUT:
              {
                callablestmt.registerOutParameter (i+1, types[i][0]);
                break;
              }
              default:
                break;
            }
            value = null;
            break;
          }
          case java.sql.Types.VARCHAR:
          {
            // Only the first value is bound; an absent field is sent as an empty string rather
            // than NULL, which also applies to the INOUT x_error_message slot.
            String[] value = UnicodeHelper.getStringParameterValues(req, new String(keys[i]));
            if ( value != null)
            {
              callablestmt.setString (i+1, value[0]);
            }
            else
            {
              callablestmt.setString (i+1, "");
            }
            switch ( types[i][1] )
            {
              case OUT:
              {
                callablestmt.registerOutParameter (i+1, types[i][0]);
                break;
              }
              case INOUT:
              {
                callablestmt.registerOutParameter (i+1, types[i][0]);
                break;
              }
              default:
                break;
            }
            value = null;
            break;

          }
          default:
          break;
        }
      }
    }
    catch (SQLException sqlEx)
    {
      message = "sql ex: " + sqlEx;
      // The caller receives only null on failure, so the half-bound statement is closed here.
      if (callablestmt != null)
        SQLHelper.closeStatement(callablestmt);
      callablestmt = null;
    }
    catch (Exception ex)
    {
      message = "exception " + ex;
      if (callablestmt != null)
        SQLHelper.closeStatement(callablestmt);
      callablestmt = null;
    }
    return callablestmt;
  }  

	private void postCreation( HttpServletRequest req, HttpServletResponse res)
  {
    try
    {
      res.sendRedirect("/servlets/systemi/Managerelationships");
    }
    catch( Exception e)
    {
    }
  
  
  }
// INSTANCE VARIABLES

  private static String CREATE_RELATIONSHIP= "Si_app_sv.process_column";
 
  /**
   * Set by serve for the current request and read by prepareCallableStatement; serve returns it to
   * the pool at the end.
   */
  private Connection connection;

  // stored procedure parameter names, in call order
  private String [] si_relationships = {  "x_column_id","x_table_id","x_vendor_application_id",
                                          "x_column_name","x_data_type","x_size",
                                          "x_column_sequence",
                                          "x_description","x_created_by","x_updated_by",
                                          "x_xml","x_comments",  "x_error_code",
                                          "x_error_message" };

  // {SQL type, parameter mode} for each entry of si_relationships
  private int [][] si_relationship_types = {  
                                              {java.sql.Types.INTEGER,INOUT},
                                              {java.sql.Types.INTEGER,IN},

                                              {java.sql.Types.INTEGER,IN},
                                              {java.sql.Types.VARCHAR,IN},
                                              {java.sql.Types.VARCHAR,IN},
                                              {java.sql.Types.INTEGER,IN},
                                              {java.sql.Types.INTEGER,IN},
                                              {java.sql.Types.VARCHAR,IN},
                                              {java.sql.Types.INTEGER,IN},
                                              {java.sql.Types.INTEGER,IN},
                                              {java.sql.Types.VARCHAR,IN},
                                              {java.sql.Types.VARCHAR,IN},
                                              {java.sql.Types.INTEGER,INOUT},
                                              {java.sql.Types.VARCHAR,INOUT}};


  /**
   * Mode codes for the second column of si_relationship_types; only OUT and INOUT trigger
   * registerOutParameter.
   */
  private static final int IN = 0; 
  private static final int OUT = 1;
  private static final int INOUT = 2;
   
  /**
   * Failure text returned by getresult; set by serve, InsertRelation and prepareCallableStatement.
   */
  private String message = null;
  /**
   * Receives the nonzero x_error_code from the procedure; nothing else in this class writes it.
   */
  private int code = 0;
   
}
