/*
 * Unimplements a metric by calling the stored procedure si_metric_sv.unimplement_metric, then
 * commits or rolls back depending on the status the procedure reports. serve takes a connection
 * from the controller's private pool and stores it in the connection field, which
 * prepareCallableStatement reads, so serve must run first. InsertRelation builds the call text
 * with prepareSQLQuery, binds the four parameters from the request and session, executes, and
 * reads the x_error_code out-parameter. On status 0 it notifies the event channel. Failure text
 * collects in message, which getresult returns.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.servlet.Dispatcher;
import com.fendatix.systemi.client.util.CallEventChannel;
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
import java.sql.Types;
import java.util.Date;
import java.util.Properties;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * <p>Description: Unimplement an infolet. </p>
 */
public class Unimplementmetric extends AbstractPageServant 
{
	private static final String CLASS_ID = "Unimplementmetric";
	
	private ConnectionPool connectionPool = null;

	/**
	 * Direction codes held in the second column of si_relationship_types; OUT and INOUT make a
	 * parameter get registered as an out-parameter after binding.
	 */
	private static final int IN = 0;
	private static final int OUT = 1;
	private static final int INOUT = 2;
	/**
	 * message holds the last failure: an SQL exception, any other exception, or the procedure's
	 * x_error_message; code holds the nonzero procedure status.
	 */
	private String message = null; 
	private int code = 0;
	public void serve(HttpServletRequest req, HttpServletResponse resp, HttpServlet servlet)
		throws IOException, ServletException {
		ConnectionPool connectionPool = null;
		try {
			Controller controller = ((Dispatcher)servlet).getController();
			connectionPool = controller.getPrivateConnectionPool();
			Properties p = controller.getPrivateProperties();
			// The connection goes into the field, not a local, because prepareCallableStatement
			// binds through it.
			connection = connectionPool.getConnection(CLASS_ID,p.getProperty("DBURL"),p.getProperty("DBUSER"),p.getProperty("DBPASSWD"));
            // True only when the procedure returned status 0; any binding or execution failure
            // also yields false and a rollback.
            boolean	result= InsertRelation(req,resp.getWriter());
			if(result){
				connection.commit();
			}else {
				connection.rollback();
			}
		}
		catch (SQLException se){
			message = "sql ex: "+se;
		}
		finally {
			if (connectionPool != null) {
				// Runs even when commit or rollback throws; connectionPool stays null only if the
				// pool lookup itself failed.
				connectionPool.returnConnection(connection);
			}
		}
		
	}
	public String getresult(){
		return message;
	}
	/**
	 * Array order fixes JDBC positions 1 to 4; findPos and the binding loop rely on row i of
	 * si_relationship_types describing name i.
	 */
	private String[] si_relationships={"x_metric_id","x_user_id","x_error_code","x_error_message"};
	private int[][]  si_relationship_types={{Types.INTEGER, IN},
												{Types.INTEGER, IN},
												{Types.INTEGER, INOUT},
							                    {Types.VARCHAR, INOUT}};
	
	
	private static String CREATE_RELATIONSHIP = "si_metric_sv.unimplement_metric";
	private Connection connection;
	/**
	 * Builds one placeholder per name, e.g. four names give "call si_metric_sv.unimplement_metric
	 * (?,?,?,?)"; an empty array gives "call sp ()".
	 */
	private String prepareSQLQuery(String[] params, String sp){
		String str = "call " + sp + " (";
		for(int i=0; i<params.length; i++){
			str += "?";
			if(i<params.length-1){
				str += ",";
			}
		}
		return str + ")";
		
	}
  public void sendevent(HttpServletRequest req){
   try{
   	  long p_info_id;
      CallEventChannel ec= new CallEventChannel();
      // A missing or non-numeric x_metric_id throws, lands in the catch and only sets message, so
      // the caller's result is unchanged.
      p_info_id = Long.parseLong(UnicodeHelper.getStringParameterValue(req, "x_metric_id").toString());
      Logger.info(CLASS_ID, "Calling Channel...with infolet id="+p_info_id, null);
      // The metric id is passed both as text and as a long.
      ec.notifyParties(CallEventChannel.DELETED, CallEventChannel.INFOLET, p_info_id+"", p_info_id);
      Logger.info(CLASS_ID, "Finished Calling Channel...", null);
   }
   catch(Exception ex){
     message = "exception " + ex;
   }
 }
 
   private boolean InsertRelation(HttpServletRequest req, PrintWriter out){
		CallableStatement c = null;
        boolean result=true;
		int statuscode = 0;
		String preparedist =prepareSQLQuery(si_relationships,CREATE_RELATIONSHIP);
		c = prepareCallableStatement(si_relationships, si_relationship_types,preparedist, req, out);
		// Null means binding failed; message is already set and the statement closed.
		if (c == null) {
			return false;
		}
		try {
			c.execute();
			// Get the status code returned by the procedure
			statuscode =  c.getInt(findPos(si_relationships, "x_error_code"));
			if (statuscode == 0){
				result=true;
				// The event is sent here, before serve commits the transaction.
				sendevent(req);
			}else {
			 message =  c.getString(findPos(si_relationships, "x_error_message"));
			 code = statuscode;
              result =false;
			}
                        }
                        catch (SQLException se){
                         message = "sql ex: "+se;
                         return false;
                        }
                        catch(Exception ex){
                          message = "exception " + ex;
						  return false;
                        }
                        finally{
                         // Closes the statement on every path; the connection itself is returned
                         // by serve.
                         SQLHelper.closeStatement(c);
                        }
			return result;
          }
          
    /**
     * Returns a 1-based JDBC position; a name not in the array leaves pos at 0 and yields 1.
     */
    private int findPos(String[] arr, String name){
		int pos = 0;
		for(int i=0; i<arr.length; i++){
			if(arr[i].equals(name)){
				pos = i;
				break;
			}
		}
		return pos + 1;
	}

	/**
	 * Binds each parameter by its SQL type and registers out-parameters; on any exception it sets
	 * message, closes the statement and returns null.
	 */
	private CallableStatement prepareCallableStatement(String[] params, int[][] types, String sql, HttpServletRequest req, PrintWriter out) {
		CallableStatement c = null;
		try {
			c = connection.prepareCall(sql);
			for (int i = 0; i < params.length; i++) {
				String[] v = null;
                             UnicodeHelper.getStringParameterValue(req, params[i]);
				switch (types[i][0]) {
					case Types.INTEGER :
						v = UnicodeHelper.getStringParameterValues(req, params[i]);
						// Index 1 (x_user_id) is never read from the request; other integers parse
						// the first value, with non-numeric text such as "abc" bound as 0.
						if ((v != null) && (i!=1)) {
							int val = 0;
							try {
								val = Integer.parseInt(v[0]);
							} catch (NumberFormatException nfe) {
								val = 0;
							}
							
							c.setInt(i + 1, val);
						} else if(i==1){
							// With no session, getSession(false) returns null, the cast fails
							// inside the try, the error is logged and uid stays 0.
							HttpSession session = req.getSession(false);
							int uid=0;
							try
							{
								uid =  ((Integer)session.getValue("userid")).intValue(); 
								
							}
							catch(Exception e)
							{
									Logger.error(CLASS_ID,"",e);
							}
                             
							Logger.debug(CLASS_ID,"uid"+uid, null);
							c.setInt(i+1, uid);
						}else{							
							// A missing integer parameter is bound as 0.
							c.setInt(i + 1, 0);
						}
						switch (types[i][1]) {
							case OUT : case INOUT :
								// x_error_code and x_error_message are INOUT, so they are
								// registered here so their values can be read after execute.
								c.registerOutParameter(i + 1, types[i][0]);
								break;
							default :
								break;
						}
						v = null;
						break;
					case Types.VARCHAR :
						v = UnicodeHelper.getStringParameterValues(req, params[i]);
						if (v != null) {
							c.setString(i + 1, v[0]);
						} else {
							// A missing text parameter is bound as an empty string.
							c.setString(i + 1, "");
						}
						switch (types[i][1]) {
							case OUT : case INOUT :
								c.registerOutParameter(i + 1, types[i][0]);
								break;
							default :
								break;
						}
						v = null;
						break;
                  case Types.DATE :
						v = UnicodeHelper.getStringParameterValues(req, params[i]);
						if (!v[0].equals("")) {
							String mm = null, dd = null, yyyy = null, hh = null, min = null;
							int x = 0;
							// Only a parameter named x_start_date0 reads the x_start_date fields;
							// any other date name reads the x_end_date fields.
							if (params[i].equals("x_start_date0"))
								x = 0;
							else
								x = 1;
                         String xdate = "x_start_date";
                         if (x == 1)
                             xdate = "x_end_date";
                         mm = UnicodeHelper.getStringParameterValue(req, xdate + (new Integer(0)).toString());
                         dd = UnicodeHelper.getStringParameterValue(req, xdate + (new Integer(1)).toString());
                         yyyy = UnicodeHelper.getStringParameterValue(req, xdate + (new Integer(2)).toString());
                         hh = UnicodeHelper.getStringParameterValue(req, xdate + (new Integer(3)).toString());
                         int ihh = Integer.parseInt(hh);
                         // convert the 12-hour clock value to 24-hour
                         if (UnicodeHelper.getStringParameterValue(req, xdate + "ampm").equals("AM")) {
                                // Worked cases: "12" AM becomes 0, "3" PM becomes 15, "12" PM
                                // stays 12.
                                if (ihh == 12)
                                  ihh = 0;
                         }
                         else {
                            if ((ihh >= 0) && (ihh <= 11 ))
                               ihh += 12;
                           }
                           hh = (new Integer(ihh)).toString();
                         min = UnicodeHelper.getStringParameterValue(req, xdate + (new Integer(4)).toString());
                         // Assembles "month day year hour:minute" for AroundDate to parse.
                         String sdate = mm + " " + dd + " " + yyyy + " " + hh + ":" + min;
                          Date finaldate = null;
                          finaldate = AroundDate.formatDateFromString(sdate);
						c.setTimestamp( i+1, new Timestamp( finaldate.getTime() ));
						} else {
							// An empty first value binds a SQL null timestamp.
							c.setTimestamp( i+1, null);
						}
					
						switch (types[i][1]) {
							case OUT : case INOUT :
								c.registerOutParameter(i + 1, types[i][0]);
								break;
							default:
								break;
						}
						v = null;
						break;
				}
			}
		}catch (SQLException se) {
			message = "sql ex: "+se;
			SQLHelper.closeStatement(c);
			return null;
		}catch (Exception e) {
			message = "exception " + e;
			SQLHelper.closeStatement(c);
			return null;
		}
		return c;
	}


	

} // end class Unimplementmetric
