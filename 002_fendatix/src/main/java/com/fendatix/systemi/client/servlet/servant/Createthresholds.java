/*
 * Runs one threshold create-or-update request. serve borrows a JDBC connection from the
 * controller's private pool, and the insert step binds request parameters to a stored-procedure
 * call and executes it. serve then commits when the procedure reports error code 0 and rolls back
 * otherwise. Parameter names, SQL types and directions come from two parallel field arrays, so the
 * placeholder list, the bindings and the out-parameter lookups all share one index order. The
 * borrowed connection is kept in a field that the binding code reads, so serve must set it before
 * anything else runs.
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
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Date;
import java.util.Properties;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class Createthresholds extends AbstractPageServant {
	
    /**
     * The class ID.
     * <code>CLASS_ID</code>
     */
  protected String CLASS_ID = "Createthresholds"; 
    Date date1;
    ResultSet rs1;
       
  public void serve(HttpServletRequest aRequest, HttpServletResponse aResponse,HttpServlet servlet)
                                 throws IOException, ServletException {
	  PrintWriter writer = aResponse.getWriter();
	  ConnectionPool connectionPool = null;
	  try {
	  	  Controller requestController = ((Dispatcher) servlet).getController();
	  	  connectionPool = requestController.getPrivateConnectionPool();
		  Properties privateProperties = requestController.getPrivateProperties();
		  // URL and credentials come from the controller's private properties under DBURL, DBUSER
		  // and DBPASSWD; the connection goes into the field because prepareCallableStatement
		  // reads it rather than taking it as an argument.
		  connection = connectionPool.getConnection(CLASS_ID, privateProperties.getProperty("DBURL"), privateProperties.getProperty("DBUSER"), privateProperties.getProperty("DBPASSWD"));
		  // Commits only on a zero procedure error code; any other outcome, including an exception
		  // caught inside the insert step, rolls the work back.
		  if(InsertRelation(aRequest, writer)) {
              connection.commit();
		  }
		  else{
			  connection.rollback();
		  }
	  }
	  catch(java.sql.SQLException sqle) {
		  Logger.error(CLASS_ID,"SQLException",sqle);
		  // Keeps the exception text so getresult can report it after serve returns.
		  message = "" + sqle;
	  }
	  finally {
		  // Hands the connection back on every path, after a commit, a rollback or a logged SQL
		  // failure.
		  connectionPool.returnConnection(connection);
	  }
  }

    /**
     * Builds a JDBC call string with one placeholder per name, e.g. sp_name "p" with three names
     * gives "call p (?,?,?)"; the twelve threshold names give twelve placeholders, matching the i
     * + 1 indices used when binding.
     */
    private String prepareSQLQuery(String[] params, String sp_name) {
        String query = "call "+sp_name+" (";
        for (int i=0;i<params.length;i++) {
            query = query+ "?";
            if (i < params.length -1) {
            	query = query + ",";
            }
        }
        query = query + ")";
        return query;
    }

	/**
	 * Returns the last procedure error message or SQLException text, or null when neither was
	 * recorded.
	 */
	String getresult() {
		return (message);
	}
	  
  
  /**
   * Returns true only when the procedure ran and set x_error_code to 0; otherwise the procedure's
   * x_error_message is stored in message when it could be read.
   */
  private boolean InsertRelation(HttpServletRequest aRequest, PrintWriter writer){
	  boolean result = false;
	  int r = -1;
	  CallableStatement cstmt = prepareCallableStatement(si_relationships,si_relationship_types, prepareSQLQuery(si_relationships,CREATE_RELATIONSHIP),aRequest,writer);
	  try {
		  cstmt.execute();
		  // Out values are read by position, so findPos maps the name to its 1-based JDBC index;
		  // x_error_code sits at array index 10, giving parameter 11.
		  r = cstmt.getInt(findPos(si_relationships,"x_error_code"));
		  if( r == 0 ) result = true;
		  else{
			  message = cstmt.getString(findPos(si_relationships,"x_error_message"));
			  result = false;
		  }
	  }
	  catch(SQLException sqle) {
	  		 Logger.error(CLASS_ID,"SQLException",sqle);
	  }
	  catch(Exception e){
	      result = false;
	  	  Logger.error(CLASS_ID,"Exception",e);
	  }
	  finally{
		  // The statement is closed here whether execution succeeded or not; the connection stays
		  // open for serve to commit or roll back.
		  SQLHelper.closeStatement(cstmt);
	  }
	  return result;
  }	  

  /**
   * Linear search returning a 1-based JDBC parameter index; a name absent from the array yields 1,
   * the same as the first entry.
   */
  private int findPos(String[] names, String par){
  	 int result = 0;
     for (int i=0;i<names.length;i++) {
     	if( names[i].equals(par) ){
     		result = i;
    		break;
     	}
     }
     return result+1;
  }

  /**
   * Prepares the call and binds each name from the request in array order, using values[i][0] as
   * the SQL type and values[i][1] as IN, OUT or INOUT; INOUT and OUT entries also get an out
   * parameter of the same type registered. Failures are logged and the statement prepared so far
   * is returned, or null if prepareCall itself failed.
   */
  private CallableStatement prepareCallableStatement(String[] names, int[][] values,
													  String sp_call_string, HttpServletRequest aRequest, PrintWriter writer) {
	  
	  CallableStatement cstmt = null;
	  String tmp = null;
	  int index = -1;
	  try {
	    cstmt = connection.prepareCall(sp_call_string);
		for (int i=0;i<names.length;i++) {
			tmp = UnicodeHelper.getStringParameterValue(aRequest,names[i]);
			Logger.error( CLASS_ID, "---- name/param for database ---- "+names[i]+" "+tmp, null );
			switch(values[i][0]) {
				 case Types.VARCHAR:
             		// Only the first submitted value is used; a missing parameter is bound as an
             		// empty string.
             		String[] tmparray = UnicodeHelper.getStringParameterValues(aRequest,names[i]);
					if( tmparray != null ){
						tmp = tmparray[0];
					    cstmt.setString(i + 1, tmp);
					}
					else{
						cstmt.setString(i + 1, "");
					}
				    switch(values[i][1]) {
					  case IN:
						break;
					  case INOUT:
					  case OUT:
						cstmt.registerOutParameter(i + 1, values[i][0]);
						break;
					}
				    tmparray = null;
					break;
				 case Types.INTEGER:
             		String[] tmparray2 = UnicodeHelper.getStringParameterValues(aRequest,names[i]);
					if( tmparray2 != null ){
						tmp = tmparray2[0];
					    index = 0;
					    try{
					    	// Non-numeric or missing input binds 0, so x_threshold_id becomes 0
					    	// when the form sends no usable value.
					    	index = Integer.parseInt(tmp);
					    }catch(NumberFormatException e){
					    	index = 0;
					    }
					    cstmt.setInt(i + 1, index);
					}
					else{
					    cstmt.setInt(i + 1, 0);
					}
				    switch(values[i][1]) {
					  case IN:
						break;
					  case INOUT:
					  case OUT:
						cstmt.registerOutParameter(i + 1, values[i][0]);
						break;
					}
				    tmparray2 = null;
					break;
				 case Types.DATE:
					String[] tmparray4 = UnicodeHelper.getStringParameterValues(aRequest,names[i]);
					// A blank first value binds a null timestamp; otherwise the date is assembled
					// from the separate month, day, year, hour, AM/PM and minute fields sharing
					// one prefix.
					if( !tmparray4[0].equals("") ){
						String s = null;
						String day = null;
						String year = null;
						String hours = null;
						String minutes = null;
						String month = null;
						index = 0;
						// Only START_MONTH reads the START_ fields; every other DATE entry, here
						// END_MONTH, reads the END_ fields.
						if( names[i].equals("START_MONTH") ){
							s = "START";
							month = UnicodeHelper.getStringParameterValue(aRequest,s+"_MONTH");
							day = UnicodeHelper.getStringParameterValue(aRequest,s+"_DAY");
							year = UnicodeHelper.getStringParameterValue(aRequest,s+"_YEAR");
							tmp = UnicodeHelper.getStringParameterValue(aRequest,s+"_HOUR");
							index = 0;
							try{
								index = Integer.parseInt(tmp);
							}
							catch(NumberFormatException nfe) {
							}
							tmp = UnicodeHelper.getStringParameterValue(aRequest,s+"_AMPM");
							// Converts the 12-hour field to 24-hour: "12" with AM becomes 0, and
							// with any marker other than AM an hour from 0 to 11 gains 12, so "3"
							// PM gives 15 while "12" PM stays 12. An unparsable hour counts as 0.
							if( tmp.equals("AM") ){
								if( index == 12 ) index = 0;
							}
							else
							{
								if( index >= 0 && index <= 11 )	index = index + 12;
							}
							hours = (new Integer(index)).toString();
							minutes = UnicodeHelper.getStringParameterValue(aRequest,s+"_MINUTE");
						}
						else{
							s = "END";
							month = UnicodeHelper.getStringParameterValue(aRequest,s+"_MONTH");
							day = UnicodeHelper.getStringParameterValue(aRequest,s+"_DAY");
							year = UnicodeHelper.getStringParameterValue(aRequest,s+"_YEAR");
							tmp = UnicodeHelper.getStringParameterValue(aRequest,s+"_HOUR");
							Logger.error( CLASS_ID, "m/d/y/h... "+month+"/"+day+"/"+year+"/"+tmp, null );
							index = 0;
							try{
								index = Integer.parseInt(tmp);
							}
							catch(NumberFormatException nfe) {
							}
							tmp = UnicodeHelper.getStringParameterValue(aRequest,s+"_AMPM");
							if( tmp.equals("AM") ){
								if( index == 12 ) index = 0;
							}
							else
							{
								if( index >= 0 && index <= 11 )	index = index + 12;
							}
							hours = (new Integer(index)).toString();
							minutes = UnicodeHelper.getStringParameterValue(aRequest,s+"_MINUTE");
						}
						Logger.error( CLASS_ID, "m/d/y/h/m... "+month+"/"+day+"/"+year+"/"+hours+"/"+minutes, null );
						// Month, day and year are joined by spaces and followed by hours:minutes;
						// when the parse yields null, a null timestamp is bound instead.
						Date date = AroundDate.formatDateFromString(month+" "+day+" "+year+" "+hours+":"+minutes);
						Logger.error(CLASS_ID, "date... "+date, null);

						if(date != null){
							cstmt.setTimestamp(i+1, new java.sql.Timestamp(date.getTime()));
						}else{
							cstmt.setTimestamp(i+1, null);
						}
					}
					else{
						cstmt.setTimestamp(i+1, null );
					}
				    switch(values[i][1]) {
					  case IN:
						break;
					  case INOUT:
					  case OUT:
						cstmt.registerOutParameter(i + 1, values[i][0]);
						break;
					}
					break;
			}
		}
	  } catch(SQLException sqle)     {
	  		 Logger.error(CLASS_ID,"SQLException in prepareCallableStatement ",sqle);
	  } 
	  catch(Exception e) {
	  	   Logger.error(CLASS_ID,"Exception in prepareCallableStatement ",e);
	  }
	  return cstmt;
	}
  
  private void postCreation(HttpServletRequest aRequest, HttpServletResponse aResponse) {
        try {
            String op = "Managemetriccgroups";
            String entid = "x_enterprise_id";
            // Sends the browser to the Managemetriccgroups page for the enterprise given by the
            // x_enterprise_id request parameter; any failure to redirect is ignored.
            aResponse.sendRedirect("/servlets/systemi/"+ op +
                                  "?ent_id=" +
                                  UnicodeHelper.getStringParameterValue(aRequest,entid));
        }
        catch ( Exception ex ) {
         
        }
  }
  
  /**
   * Stored procedure invoked to create or update the threshold.
   */
  private static String CREATE_RELATIONSHIP = "si_alert_sv.process_threshold";
  
  private Connection connection;
  					
  /**
   * Request parameter names in the procedure's argument order; each entry must line up with the
   * row at the same index of si_relationship_types.
   */
  private String[] si_relationships = {
  										"x_threshold_id","x_enterprise_name","x_threshold_name","x_threshold_condition","START_MONTH","END_MONTH",
  										"x_created_by","x_updated_by","x_xml","x_description","x_error_code","x_error_message"
                                  };
  
  /**
   * Per-parameter {SQL type, direction} rows; the threshold id and the two error fields are INOUT
   * so their values can be read back after execute.
   */
  private int[][] si_relationship_types = { 
  									 		{Types.INTEGER, INOUT},
  									 		{Types.VARCHAR, IN},
  									 		{Types.VARCHAR, IN},
   									 		{Types.VARCHAR, IN},
  									 		{Types.DATE, IN},
  									 		{Types.DATE, IN},
   											{Types.INTEGER, IN},
  									 		{Types.INTEGER, IN},
   											{Types.VARCHAR, IN},
   											{Types.VARCHAR, IN},
   									 		{Types.INTEGER, INOUT},
   										 	{Types.VARCHAR, INOUT}
                                          };
                                 
 private ConnectionPool connectionPool = null;
  /**
   * Direction codes stored in the second column of si_relationship_types.
   */
  private static final int IN = 0;
  private static final int OUT = 1;
  private static final int INOUT = 2;            
  /**
   * Shared by the insert step, the serve error handler and getresult.
   */
  String message = null;

}
