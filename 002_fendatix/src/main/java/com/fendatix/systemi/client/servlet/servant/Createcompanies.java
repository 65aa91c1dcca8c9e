/*
 * Binds request fields to the Si_ent_sv.process_enterprise stored procedure in the order of
 * si_relationships, executes it, and commits or rolls back based on the x_error_code it returns.
 * serve stores a pooled connection in the connection field before InsertRelation and
 * prepareCallableStatement use it, then hands it back to the pool. Each key is bound according to
 * the SQL type and mode in the parallel si_relationship_types row. Dates are built from several
 * request fields through a DateConverter. Errors are logged under CLASS_ID and kept in message and
 * code, and getresult returns the message.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.interfaces.DateConverter;
import com.fendatix.systemi.client.servlet.DateConvFactory;
import com.fendatix.systemi.client.servlet.Dispatcher;
import com.fendatix.systemi.interfaces.ConnectionPool;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.sql.SQLHelper;

import java.io.IOException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;
import java.util.Properties;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class Createcompanies extends AbstractPageServant
{
  /**
   * Tag passed to every Logger.error call in this class.
   */
  protected String CLASS_ID = "Createcompanies";

	/**
	 * Opens the connection, runs InsertRelation, and commits only when it returns true. An
	 * SQLException is logged and leaves message set and code at -1. The pool return follows the
	 * catch, so that path still releases the connection.
	 */
	public void serve( HttpServletRequest   req,
                     HttpServletResponse  res,
                     HttpServlet          servlet ) 
                     throws IOException, ServletException
  {
    ConnectionPool mypool = null;
    try
    {
      // The servlet must be a Dispatcher; its controller provides the pool and the DBURL, DBUSER
      // and DBPASSWD properties.
      Controller     controller = ((Dispatcher)servlet).getController();
      mypool = controller.getPrivateConnectionPool();
      Properties dbProperties = controller.getPrivateProperties();
      connection = mypool.getConnection(  "Createcompanies",
                                          dbProperties.getProperty("DBURL"),
                                          dbProperties.getProperty("DBUSER"),
                                          dbProperties.getProperty("DBPASSWD"));
      boolean success =InsertRelation(req);
      if (success)
        connection.commit();
      else
        connection.rollback();
    }
    catch ( SQLException ex )
    {
      Logger.error(CLASS_ID, "", ex );
      message = ex.getMessage();
      code = -1;
    }
    mypool.returnConnection(connection);
    return;
  }

	/**
	 * Returns the most recent failure message: exception text from getMessage or the procedure's
	 * x_error_message. It is null while nothing has failed.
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
      
   // Example: the 26 keys here produce "call Si_ent_sv.process_enterprise (" with 26
   // comma-separated question marks and a closing parenthesis.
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
	 * Executes the prepared call and reads its status from position 25 (x_error_code). On a
	 * nonzero value it copies position 26 (x_error_message) into message, sets code and logs it.
	 * Exceptions are logged and return false with code set to error_code, which is still -1 when
	 * execution itself threw. The statement is closed in finally.
	 */
	private boolean InsertRelation( HttpServletRequest req) 
	{
    boolean success = false;
    int pos = 0;
    int error_code = -1;

    CallableStatement callablestmt = null;

    callablestmt = prepareCallableStatement( si_relationships, 
                                              si_relationship_types, 
                                              prepareSQLQuery( si_relationships, CREATE_RELATIONSHIP),
                                              req);   
    // If preparation returned null, execute throws a NullPointerException, and the Exception
    // handler turns that into false.
    try
    {
      callablestmt.execute();
      // findPos resolves x_error_code to 25 here; the value is readable because its INOUT row was
      // registered as an output.
      error_code = callablestmt.getInt(findPos(si_relationships, "x_error_code"));
      if (error_code == 0)
      {
          success = true;  
      }
      else
      {
        message = callablestmt.getString(findPos(si_relationships, "x_error_message"));
        code = error_code;
        Logger.error(CLASS_ID, "Error in stored procedure " + message, null ); 
        success = false;
      }
    }   
    catch (SQLException sqlEx)
    {
      Logger.error(CLASS_ID, "", sqlEx );
      message = sqlEx.getMessage();
      code = error_code;
      return false;
    }
    catch (Exception ex)
    {
      Logger.error(CLASS_ID, "", ex );
      message = ex.getMessage();
      code = error_code;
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
   // A name not in the array leaves pos at 0 and returns 1, the index of x_enterprise_id; for
   // example, x_error_message at array index 25 returns 26.
   int pos = 0;
   for (int i = 0; i < keys.length; i++)
   {
     if ( keys[i].equals ( key ))
     {
       pos = i;
       break;
     }
   }
   return pos + 1;
 } 

	/**
	 * Prepares the call and binds each parameter i+1 from the request field keys[i], with
	 * types[i][0] picking the setter and types[i][1] deciding whether to register an output. Types
	 * not handled by the switch are left unbound. Exceptions are only logged, so the statement
	 * comes back bound as far as it got, or null if prepareCall itself failed.
	 */
	private CallableStatement prepareCallableStatement( String[] keys,
                                                      int[][] types,
                                                      String sql,
                                                      HttpServletRequest  req )
	{
	  CallableStatement callablestmt = null;
    Date retDate = null;
    try
    {
       callablestmt = connection.prepareCall ( sql );
  
       for ( int i = 0 ; i < keys.length; i++)
       { 
        String parameterString = UnicodeHelper.getStringParameterValue(req, keys[i]);
        switch ( types[i][0])
        {
          case java.sql.Types.INTEGER:
          {
            // Integers are parsed from the first value; unparseable text and absent fields both
            // bind 0, not NULL. For example, "8080" binds 8080 for x_port, and "" binds 0.
            String[] value = UnicodeHelper.getStringParameterValues(req, new String(keys[i]));
            if ( value != null)
            {
              int paramid = 0;
              try
              {
                paramid = Integer.parseInt ( value[0]);
              }
              catch ( java.lang.NumberFormatException nx)
              {
                paramid = 0;
              }
              callablestmt.setInt(i+1, paramid ); 
            } 
            else
            {
              callablestmt.setInt(i+1, 0 );  
            }
            // OUT and INOUT register an output of the same SQL type; IN falls to default and is
            // only bound.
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
          case java.sql.Types.VARCHAR:
          {
            // Only the first value is bound; an absent field is sent as an empty string, including
            // for the INOUT x_error_message slot.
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
          case java.sql.Types.DATE:
          {
                // date parts arrive as separate <key>_DAY, _MONTH, ... request fields
                DateConverter drdcm =
                            DateConvFactory.getInstance();
                // The map is passed to the converter along with the request and is not read
                // afterwards in this method.
                HashMap map = new HashMap();
                // For the key x_start, the converter receives the names x_start_DAY,
                // x_start_MONTH, x_start_YEAR, x_start_HOUR, x_start_MINUTE, x_start_SECOND and
                // x_start_AMPM.
                String startDateId = keys[i]+"_DAY";
                String startMonthId = keys[i]+"_MONTH";
                String startYearId= keys[i]+"_YEAR";
                String startHourId= keys[i]+"_HOUR";
                String startMinuteId= keys[i]+"_MINUTE";
                String startSecondId= keys[i]+"_SECOND";
                String startAmpmId = keys[i]+"_AMPM";
                Date dateValue = drdcm.fieldsToTimestamp(startDateId, startMonthId, startYearId, startHourId, startMinuteId, startSecondId, startAmpmId, req, map);
            // A null result from the converter binds a SQL NULL timestamp; otherwise the Date's
            // millisecond value becomes a Timestamp.
            if (dateValue != null)
              callablestmt.setTimestamp(i+1,new Timestamp(dateValue.getTime()));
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
            break;
          }
          default:
            break;
        }
      }
    }
    catch (SQLException sqlEx)
    {
      // Only logged: message is not set here, so a binding failure shows up through what execute
      // does with the returned statement.
      Logger.error(CLASS_ID, "", sqlEx );
    }
    catch (Exception ex)
    {
      Logger.error(CLASS_ID, "", ex );
    }
    return callablestmt;
  }  
// INSTANCE VARIABLES

  private static String CREATE_RELATIONSHIP= "Si_ent_sv.process_enterprise";
  /**
   * Set by serve before the helpers run and returned to the pool by serve;
   * prepareCallableStatement calls prepareCall on it.
   */
  private Connection connection;

  // stored procedure parameter names, in call order
  private String [] si_relationships = {  "x_enterprise_id","x_enterprise_name","x_domain_name",
                                          "x_port","x_systemi_host_name","x_systemi_db_name",
                                          "x_version_hidden",
                                          "x_systemi_db_type_hidden",
                                          "x_connection_model",
                                          "x_ldap_server","x_ldap_server_port",
                                          "x_ldap_root_passwd",
                                          "x_workers",  "x_enterprise_url",
                                          "x_archive_period_interval","x_archive_period_interval_type",
                                          "x_start","x_end" ,"x_created_by","x_updated_by",
                                          "x_comments", "x_xml","x_mail_host_name",
                                          "x_mail_user_name",
                                          "x_error_code", "x_error_message" };

  // {SQL type, parameter mode} for each entry of si_relationships
  private int [][] si_relationship_types = { {java.sql.Types.INTEGER,INOUT},//enterpriseid
                                             {java.sql.Types.VARCHAR,IN},
                                             {java.sql.Types.VARCHAR,IN},
                                             {java.sql.Types.INTEGER,IN},
                                             {java.sql.Types.VARCHAR,IN},
                                             {java.sql.Types.VARCHAR,IN},
                                             {java.sql.Types.VARCHAR,IN},
                                             {java.sql.Types.VARCHAR,IN},
                                             {java.sql.Types.VARCHAR,IN},
                                             {java.sql.Types.VARCHAR,IN},
                                             {java.sql.Types.INTEGER,IN},
                                             {java.sql.Types.VARCHAR,IN},
                                             {java.sql.Types.INTEGER,IN},
                                             {java.sql.Types.VARCHAR,IN},
                                             {java.sql.Types.INTEGER,IN},
                                             {java.sql.Types.INTEGER,IN},
                                             {java.sql.Types.DATE,IN},
                                             {java.sql.Types.DATE,IN},
                                             {java.sql.Types.INTEGER,IN},
                                             {java.sql.Types.INTEGER,IN},
                                             {java.sql.Types.VARCHAR,IN},
                                             {java.sql.Types.VARCHAR,IN},
                                             {java.sql.Types.VARCHAR,IN},
                                             {java.sql.Types.VARCHAR,IN},
                                             {java.sql.Types.INTEGER,INOUT},
                                             {java.sql.Types.VARCHAR,INOUT}};

       
  /**
   * Mode codes for the second column of si_relationship_types; OUT and INOUT register outputs, and
   * IN only binds.
   */
  private static final int IN = 0; 
  private static final int OUT = 1;
  private static final int INOUT = 2;
  /**
   * Failure text returned by getresult; set from exception messages or the procedure's
   * x_error_message.
   */
  private String message = null;
  /**
   * Holds the procedure's error code on failure, -1 when a failure came before a status was read,
   * and 0 otherwise.
   */
  private int code = 0;
   
}
