/*
 * Creates a composite metric from an HTTP request by calling a stored procedure. serve borrows a
 * connection from the controller's private pool, using the DBURL, DBUSER and DBPASSWD properties.
 * createMetric builds a "call proc (?,...)" string with one placeholder per si_metrics name, binds
 * each request parameter by its declared SQL type, runs the call and reads back errorcode and
 * MetricId. A zero error code commits the work and, when MetricReadyFlag is "Y", notifies the
 * event channel; otherwise the procedure's errormsg is kept in message and serve rolls back. The
 * connection lives in a field shared by serve, createMetric, prepareCallableStatement and
 * createMetricView, so those methods only work while serve holds it.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.interfaces.DateConverter;
import com.fendatix.systemi.client.servlet.DateConvFactory;
import com.fendatix.systemi.client.servlet.Dispatcher;
import com.fendatix.systemi.client.util.CallEventChannel;
import com.fendatix.systemi.interfaces.ConnectionPool;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.sql.SQLHelper;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Date;
import java.util.HashMap;
import java.util.Properties;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class Createcompositemetric extends AbstractPageServant
{
  /**
   * Set by serve and read by the other methods; the failure paths return it to the pool and null
   * it so the finally block does not return it a second time.
   */
  private Connection connection;

  //Input /out parameters for stored procedure calls
  private static final int IN = 0;
  private static final int OUT = 1;
  private static final int INOUT = 2;

  /**
   * Each name doubles as the request parameter key and, by its index i, fixes JDBC position i+1.
   * It must keep the same length and order as si_metric_types, row for row.
   */
  private String[] si_metrics =
     {
       "MetricId",
       "MetricName",
       "Description",
       "EnterpriseName",
       "MetricRunMode",
       "MetricOutputType",
       "MetricValidateFlag",
       "MetricReadyFlag",
       "ArchiveFlag",
       "x_start",
       "x_end",
       "createdby",
       "lastupdatedby",
       "Comments",
       "xml",
       "cat_code",
       "composite_metric",
       "errorcode",
       "errormsg"
    };
  /**
   * Pairs with VIEW_TYPES row by row, so MetricId is position 1, ErrorCode 2 and ErrorMsg 3.
   */
  private static final String [] METRIC_VIEW =
     {
       "MetricId",
       "ErrorCode",
       "ErrorMsg"
     };

  private static final int[][] VIEW_TYPES =
   {
     {Types.INTEGER , IN},
     {Types.INTEGER ,INOUT},
     {Types.VARCHAR ,INOUT}

   };

  private static final String VIEW = "SI_METRIC_SV.CREATE_METRIC_VIEW";

  private static String CREATE_METRIC = "Si_metric_sv.process_composite_metric";

  /**
   * Each row is {java.sql.Types code, direction}; MetricId, errorcode and errormsg are INOUT so
   * they can be read back after execute.
   */
  private int[][]  si_metric_types =
   {
     {Types.INTEGER , INOUT},
     {Types.VARCHAR, IN},
     {Types.VARCHAR, IN},
     {Types.VARCHAR, IN},
     {Types.INTEGER, IN},
     {Types.INTEGER, IN},
     {Types.VARCHAR, IN},
     {Types.VARCHAR, IN},
     {Types.VARCHAR, IN},
     {Types.DATE, IN},
     {Types.DATE, IN},
     {Types.INTEGER, IN},
     {Types.INTEGER, IN},
     {Types.VARCHAR, IN},
     {Types.VARCHAR, IN},
     {Types.VARCHAR, IN},
     {Types.VARCHAR, IN},
     {Types.INTEGER , INOUT},
     {Types.VARCHAR , INOUT}
   };


   /** Error Message **/
  private String message = null;
  String metricReady = null;

  public Createcompositemetric(String metricReady)
  {
  this.metricReady = metricReady;
  }

  public void serve
          (HttpServletRequest request,
           HttpServletResponse response,
           HttpServlet        servlet
          ) throws IOException, ServletException
  {
    boolean status = false;
    ConnectionPool connectionPool = null;
    try
    {
      Controller controller = ((com.fendatix.systemi.client.servlet.Dispatcher) servlet).getController();
      connectionPool = controller.getPrivateConnectionPool();
      Properties   prop =  controller.getPrivateProperties();
      connection = connectionPool.getConnection("Createcompositemetric", prop.getProperty("DBURL"),
                                                                  prop.getProperty("DBUSER"),
                                                                  prop.getProperty("DBPASSWD"));

       // createMetric commits on its own when it succeeds; when it returns false, the rollback
       // below discards uncommitted work before the connection goes back to the pool.
       status  = createMetric(request, response.getWriter());
      if(status)
	    postCreation();
      else
      {
        connection.rollback();
	connectionPool.returnConnection(connection);
	connection = null;
      }

    }
    catch (SQLException sqe)
    {
      // Reached when getConnection, rollback or returnConnection throws; nulling the field
      // afterwards stops the finally block from returning the connection again.
      connectionPool.returnConnection(connection);
      connection = null;
      message = "SQL Exception caught here";
    }
  finally
  {
    // Only the success path still holds the connection at this point, so this is where it goes
    // back to the pool.
    if (connection != null)
      connectionPool.returnConnection(connection);
  }

  }

  public String getMessages()
  {
    return message;
  }

  /**
   * Builds one placeholder per name, for example three names and procedure P give "call P
   * (?,?,?)"; an empty array gives "call P ()".
   */
  private String prepareSQLQuery(String[] param_array, String procedure)
  {
    String query = null;
    query  = "call " + procedure + " (";
    for(int i=0; i<param_array.length; i++)
    {
      query = query + "?";
      if(i < (param_array.length - 1))
	query = query + ",";
    }
    query = query + ")";
    return query;
  }

  private boolean createMetric(HttpServletRequest request, PrintWriter out)
  {
    CallEventChannel channel = new CallEventChannel();
    boolean result = false;
    long metric_id = -1 ;
    int errorcode = -1;
    String proc = prepareSQLQuery(si_metrics,CREATE_METRIC);
    // Returns null if preparation failed; execute below then throws and lands in the general
    // catch, which sets the generic message.
    CallableStatement statement = prepareCallableStatement(si_metrics, si_metric_types, proc,request,out);
    String readyFlag=UnicodeHelper.getStringParameterValue(request,"MetricReadyFlag");
    try{
    statement.execute();
	Logger.info("Compositemetrics", "Statement executed.....",null);
      // errorcode sits at index 17 of si_metrics, so findPos yields JDBC position 18.
      errorcode = statement.getInt(findPos(si_metrics, "errorcode"));
      metric_id = statement.getLong(findPos(si_metrics, "MetricId"));
      if(errorcode == 0)
      {
	Logger.info("Compositemetrics", "Error-code is zero......",null);
        // Only an exact "Y" triggers the notification; any other value just logs.
        if (readyFlag.equals("Y")){
          Logger.info("EditMetrics", "Calling Channel...", null);
          // The channel is notified before the commit, with the new id passed both as text and as
          // a long.
          channel.notifyParties(CallEventChannel.CHANGED, CallEventChannel.INFOLET,
                                  metric_id+"", metric_id);
        }
        else {
          Logger.info("Metrics", "Event channel not called...", null);
        }
        result = true;
        connection.commit();
      }
      else
      {
        // A non-zero code keeps the procedure's own message for getMessages, and serve then rolls
        // back because the result is false.
        message = statement.getString(findPos(si_metrics, "errormsg"));
        result = false;
      }
    }
    catch(SQLException se)
    {
          message = "Cannot Create Metric.Please check the values";
	  Logger.error("Createcompositemeric", "Sql Exception", se);
          result = false;
    }
    catch(Exception se)
    {
          message = "Some Exception Occured. Check Values";
          result = false;
    }
    finally
    {
      // Closing here covers success, error-code and exception paths alike.
      if(statement != null)
        SQLHelper.closeStatement(statement);
    }
    return result;

  }

  private void postCreation()
  {
  }

  /**
   * Returns a 1-based JDBC position, for example "MetricId" at index 0 gives 1. A name not in the
   * list also yields 1, the same as the first entry.
   */
  private int  findPos(String[] list, String name)
  {
    int position = 0;
    for(int i=0; i<list.length; i++)
    {
      if(list[i].equals(name))
      {
	position = i;
	break;
      }
     }
     return (position + 1);
   }
  /**
   * Runs the view procedure on the shared connection using SQLHelper's builders with METRIC_VIEW
   * and VIEW_TYPES. Returns true only when the ErrorCode out value is 0; a null statement or any
   * exception gives false.
   */
  public boolean createMetricView(int MetricId){
  boolean result = false;
  CallableStatement statement = null;
  int type = -1;
       String query = SQLHelper.prepareSQLQuery(1, METRIC_VIEW, VIEW);
       statement = SQLHelper.prepareCallableStatement(connection,METRIC_VIEW,VIEW_TYPES,query);
  if(statement != null)
     try{
       // MetricId is the first entry of METRIC_VIEW, so it binds at position 1.
       statement.setInt(1, MetricId);
       statement.execute();
       type = statement.getInt(SQLHelper.findPos(METRIC_VIEW,"ErrorCode"));
       if(type ==0)
       result = true;
       else
       result = false;

      }
      catch(Exception npe)
      {
        result = false;
      }
      finally
      {
      SQLHelper.closeStatement(statement);
      }
      return result;
     }

  /**
   * Binds each name i at position i+1 by the type in param_type. INTEGER takes the first request
   * value parsed as int, or 0 when missing or non-numeric; VARCHAR takes the first value, or ""
   * when absent; DATE is assembled by the DateConverter. Types other than these three are neither
   * bound nor registered, and any exception closes the statement and returns null.
   */
  private CallableStatement prepareCallableStatement(String[] param_array, int[][] param_type, String query, HttpServletRequest req, PrintWriter out)
  {
    String param_value = null;
    String[] list = null;
    CallableStatement statement = null;
    int index = -1;

    try
    {
      statement = connection.prepareCall(query);
      for(index=0; index<param_array.length; index++)
      {
	switch(param_type[index][0])
	{
	 case Types.INTEGER:
	      list = UnicodeHelper.getStringParameterValues(req, param_array[index]);
	      if(list != null)
              {
                int num = 0;
	        param_value = list[0];
                try
                {
	        // For example "42" binds 42, while "12a" fails to parse and binds 0.
	        num = Integer.parseInt(param_value);
                }
                catch(NumberFormatException nfe)
                {
                  num = 0;
                }
		statement.setInt(index+1, num);
              }
	      else
		statement.setInt(index+1,0);
              list = null;
	      switch(param_type[index][1])
	      {
		case IN  : break;
		case OUT :  statement.registerOutParameter(index+1,param_type[index][0]);
			    break;
		// The value is set before registration, so an INOUT position both sends the request value
		// and can be read after execute.
		case INOUT:  statement.registerOutParameter(index+1,(param_type[index][0]));
			    break;
	      }
	      break;

        case Types.VARCHAR:
              list = UnicodeHelper.getStringParameterValues(req, param_array[index]);
	      if(list != null)
              {
	        param_value = list[0];
		statement.setString(index+1,param_value);
              }
	      else
              {
		statement.setString(index+1,"");
              }
              list = null;
	      switch(param_type[index][1])
	      {
		case IN  : break;
		case OUT :   statement.registerOutParameter(index+1,param_type[index][0]);
			    break;
		case INOUT:   statement.registerOutParameter(index+1,(param_type[index][0]));
			     break;
	      }
	      break;

	// For the name "x_start" the converter reads the fields x_start_DAY, x_start_MONTH,
	// x_start_YEAR, x_start_HOUR, x_start_MINUTE, x_start_SECOND and x_start_AMPM.
	case Types.DATE:            Date date = null;
				    HashMap map = new HashMap();
				     DateConverter conv = DateConvFactory.getInstance();
				     date = conv.fieldsToTimestamp(param_array[index] + "_DAY", param_array[index] + "_MONTH",
						 param_array[index] + "_YEAR", param_array[index] + "_HOUR",
						 param_array[index] + "_MINUTE", param_array[index] + "_SECOND",
						 param_array[index] + "_AMPM", req, map);
				     if(date != null)
					statement.setTimestamp(index+1, new Timestamp(date.getTime()));
				     else
					statement.setTimestamp(index+1,null);
				     switch (param_type[index][1])
				     {
					case IN  : break;
					case OUT :  statement.registerOutParameter(index+1,param_type[index][0]);
						    break;
					case INOUT: statement.registerOutParameter(index+1,(param_type[index][0]));
						    break;
				     }
				     param_value = null;
				     break;

	}
      }
    }
    catch(SQLException se)
    {
      Logger.error("Createcompositemetric", "Cannot prepare statement", se);
      // Closes the partly prepared statement so the caller only ever receives a complete statement
      // or null.
      if(statement != null)
        SQLHelper.closeStatement(statement);
      statement = null;
    }
    catch(Exception ge)
    {
      Logger.error("Createcompositemetric", "Cannot prepare statement", ge);
      if(statement != null)
        SQLHelper.closeStatement(statement);
      statement = null;
    }
    return statement;
  }


  }
