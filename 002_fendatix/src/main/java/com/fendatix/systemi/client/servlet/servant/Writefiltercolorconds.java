/*
 * Saves chart color conditions posted from a form, making one stored-procedure call per row. Added
 * rows (flag "a") are inserted only if their checkbox is ticked. Existing rows (flag "r") are
 * deleted if ticked and updated otherwise. serve puts a pooled connection in the connection field.
 * InsertRelation then builds the call text with prepareSQLQuery, binds values with
 * prepareCallableStatement, and reads the error code and message back through findPos. Each row is
 * committed or rolled back on its own, and the last error text stays in message for getresult.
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
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Date;
import java.util.Properties;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class Writefiltercolorconds extends  AbstractPageServant
{
	private final static String CLASS_ID = "Writefiltercolorconds";

	public void serve(final HttpServletRequest request, HttpServletResponse response, HttpServlet servlet) throws IOException, ServletException{
		PrintWriter writer         = null;
		ConnectionPool connectionPool = null;
		
		try{
			Controller controller = ((Dispatcher)servlet).getController();
			connectionPool = controller.getPrivateConnectionPool();
			Properties properties = controller.getPrivateProperties();
			connection = connectionPool.getConnection(CLASS_ID, 
					properties.getProperty("DBURL"), 
					properties.getProperty("DBUSER"),
					properties.getProperty("DBPASSWD"));
			
			writer = response.getWriter();
			
			int i, i1 = 0;
			// The first value of "numbera" and "numberr" is the number of added and existing rows;
			// rows are numbered from 1 up to that count.
			String[] numbers_insert = UnicodeHelper.getStringParameterValues(request, "numbera");
			String[] numbers_delete = UnicodeHelper.getStringParameterValues(request, "numberr");
			
			/* Insert Information */
			for(i = 1;i<=Integer.parseInt(numbers_insert[0]);i++){
				// For example, added row 2 is ticked when a "checknamea2" parameter is present.
				String[] value_checkName = UnicodeHelper.getStringParameterValues(request, "checkname"+"a"+new Integer(i).toString());
				
				String flag = "a";
				// 0 equals IN, which prepareCallableStatement turns into the "INSERT" mode.
				int operation = 0;

				// Unticked added rows are skipped, so no call is made for them.
				if(value_checkName != null){
					if(InsertRelation(request,writer,i,operation,flag)){
						Logger.debug(CLASS_ID, "COMMITED....", null);
						// Committing per row means a later failed row does not undo rows already
						// committed.
						connection.commit();
					}
					else{
						Logger.debug(CLASS_ID, "ROLLED BACK....", null);
						connection.rollback();
					}			
				}
			}
			
			/* Delete checked entries, update the others */
			for(i1 = 1;i1<=Integer.parseInt(numbers_delete[0]);i1++){
				String[] value_checkName = UnicodeHelper.getStringParameterValues(request, "checkname"+"r"+new Integer(i1).toString());
				
				String flag = "r";
				int operation;
				// Every existing row reaches the procedure: OUT maps to "DELETE" and INOUT to
				// "UPDATE" in prepareCallableStatement.
				if(value_checkName != null) 
					operation = OUT;
				else
					operation = INOUT;
				
				if(InsertRelation(request,writer,i1,operation,flag)){
					Logger.debug(CLASS_ID, "COMMITED....", null);
					connection.commit();
				}
				else{
					Logger.debug(CLASS_ID, "ROLLED BACK....", null);
					connection.rollback();
				}		
			}			

			
		}catch(SQLException e) {
			// The SQL error text is kept for getresult.
			message = "" + e;
		}finally{
			// The connection goes back to the pool whenever the pool was obtained, even after an
			// error.
			if(connectionPool != null)
				connectionPool.returnConnection(connection);
		}
		
	}

	/**
	 * Builds one "?" per parameter name; for example, three names give "call proc (?,?,?)", and
	 * the thirteen names used here give thirteen placeholders.
	 */
	private String prepareSQLQuery(
			String p[],
			String aproc
	){
		String X = "call " + aproc + " (";
		for(int i = 0;i<p.length;i++){
			X += "?";
			if(i < p.length-1)
				X += ",";
		}
		X += ")";
		return X;
	}
	
	/**
	 * Returns the last error text set by any method here, or null if none has been set on this
	 * instance.
	 */
	public String getresult(){
		return message;
	}	
	
	private boolean InsertRelation(HttpServletRequest request,PrintWriter writer, int it, int op, String flag){
		CallableStatement callableStatement  = null; 
		int sqlType                          = 0;
		int sqlMode                          = -1;
		boolean result                       = false;
		
		callableStatement = prepareCallableStatement(
				si_relationships,
				si_relationship_types,
				prepareSQLQuery(
						si_relationships,
						CREATE_RELATIONSHIP
				), 
				request,
				writer,
				it,
				op,
				flag
		);
			
		// Null means binding failed; message already holds the reason, and serve will roll back.
		if(callableStatement == null)
			return false;
		try{
			callableStatement.execute();
			// The procedure reports success as an error code of 0; here x_error_code is read from
			// JDBC index 12.
			sqlType = callableStatement.getInt(findPos(si_relationships,"x_error_code"));
			if(sqlType == 0){
				result =  true;
			}
			else{
				// A non-zero code makes the row fail, and the procedure's own message becomes the
				// text getresult returns.
				message = callableStatement.getString(findPos(si_relationships,"x_error_message"));
				Logger.error(CLASS_ID, "Error:"+message,null);
			}
		}
		catch( SQLException e){
			message = "" + e;
			return false;
		}
		catch( Exception e){
			message = "" + e;
			return false;
		}
		finally{
			SQLHelper.closeStatement(callableStatement);
		}		
		return result;
	}
	
	/**
	 * Returns a 1-based JDBC index, e.g. "x_error_code" at array index 11 gives 12; a name not in
	 * the array also yields 1.
	 */
	private int findPos(String[] p, String name){
		int position = 0;
		for(int i = 0;i<p.length;i++){
			if(p[i].equals(name)){
				position = i;
				break;
			}
		}
		return position+1;
	}
		
	private CallableStatement prepareCallableStatement(
		String p[],
		int t[][],
		String aproc,
		HttpServletRequest request,
		PrintWriter writer,
		int it,
		int operation,
		String flag
	){
		CallableStatement callableStatement = null;
		Timestamp timestamp       = null;
		// Only element 0 of these two-slot arrays is ever read.
		String[] values_operation = new String[2];
		String[] values_name      = new String[2];
		
		try{
			// The statement uses the connection field, so serve must have set it first.
			callableStatement = connection.prepareCall(aproc);

			for(int i = 0;i<p.length;i++){
				String[] temp_array = {};
				/* Get the values from the html Code */
				String[] parameterValues = UnicodeHelper.getStringParameterValues(request, p[i]);

				// The operation code picks the mode string: IN gives INSERT, OUT gives DELETE, and
				// any other value gives UPDATE.
				if(operation == IN) values_operation[0] = "INSERT";
				else if(operation == OUT) values_operation[0] = "DELETE";
				else values_operation[0] = "UPDATE";
								
				// Row fields are keyed by name, flag and row number, e.g. "ida3", "namea3",
				// "expa3" and "colora3" for added row 3.
				String value_metric_id      = UnicodeHelper.getStringParameterValue(request, "id"+flag+it);
				String value_name           = UnicodeHelper.getStringParameterValue(request, "name"+flag+it);
				String value_exp            = UnicodeHelper.getStringParameterValue(request, "exp"+flag+it);
				String value_color          = UnicodeHelper.getStringParameterValue(request, "color"+flag+it);
				
				Logger.debug(CLASS_ID, "id: "+value_metric_id+", name: "+value_name+", exp: "+value_exp+", color: "+value_color,null);
				
				/* Replace the values of the condition parameters with the row's values */
				if(p[i].equals("x_mode")){
					parameterValues = values_operation;
				}
				// values_name is shared by these overrides; each one writes slot 0 just before
				// using it, and the names never match more than one branch.
				if(p[i].equals("x_condition_name")){
					values_name[0] = value_name;
					parameterValues = values_name;
				}
				if(p[i].equals("x_condition")){
					values_name[0] = value_exp;
					parameterValues = values_name;
				}
				if(p[i].equals("x_condition_id")){
					values_name[0] = value_metric_id;
					parameterValues = values_name;
				}				
				// x_fill_color is typed INTEGER in si_relationship_types, so the color must be a
				// decimal integer string or it binds as 0.
				if(p[i].equals("x_fill_color")){
					values_name[0] = value_color;
					parameterValues = values_name;
				}
				
				if(parameterValues!=null){
					Logger.debug(CLASS_ID, "Param is="+p[i]+" and the value is="+parameterValues[0],null);
				}
				// t[i][0] is the JDBC type, which picks the setter; position i+1 converts to
				// JDBC's 1-based index.
				switch(t[i][0]){
					case Types.INTEGER  :
						if(parameterValues != null){
							int value = 0;
							
							try{
								// A missing or non-numeric value binds 0 instead of failing the
								// row.
								value = Integer.parseInt(parameterValues[0]);
							}
							catch(NumberFormatException _ex){
								value = 0;
							}
							callableStatement.setInt(i+1, value);	                                                                
						}
						else{
							callableStatement.setInt(i+1, 0);							
						}
						
						// OUT and INOUT parameters are both registered so their values can be read
						// after execute; IN parameters are only bound.
						switch(t[i][1]){
							case OUT  :
								callableStatement.registerOutParameter(i+1, t[i][0]);
								break;
							case INOUT:
								callableStatement.registerOutParameter(i+1, t[i][0]);
								break;
							default  :
								break;
						}
						temp_array = null;
						break;
					case Types.VARCHAR  :
						if(parameterValues != null){
							// Only the first value is sent when a name is repeated in the request.
							callableStatement.setString(i+1, parameterValues[0]);                                
						}
						else{
							callableStatement.setString(i+1, null);                                                                
						}								
						
						switch(t[i][1]){
							case OUT  :
								callableStatement.registerOutParameter(i+1, t[i][0]);
								break;
							case INOUT:
								callableStatement.registerOutParameter(i+1, t[i][0]);
								break;
							default  :
								break;
						}
						temp_array = null;
						break;
					case Types.DATE  :
						// The presence check uses the raw request value for this name, not any
						// override above.
						if(UnicodeHelper.getStringParameterValues(request, p[i]) != null){
							temp_array = null;
							String temp_date   = null;
							String temp_month  = null;
							String temp_day    = null;
							String temp_min    = null;
							String temp_hour   = null;
							String temp_year   = null;
							// x_start_date0 reads x_start_date0..4 plus x_start_dateampm; any
							// other DATE parameter reads the x_end_date fields.
							if(p[i].equals("x_start_date0")){
								temp_date  	    = "x_start_date";
								temp_month      = UnicodeHelper.getStringParameterValue(request, temp_date + new Integer(0).toString());
								temp_day   		= UnicodeHelper.getStringParameterValue(request, temp_date + new Integer(1).toString());
								temp_year  		= UnicodeHelper.getStringParameterValue(request, temp_date + new Integer(2).toString());
								// A non-numeric hour throws here; the outer catch then discards
								// the statement and the row fails.
								int  value_date = Integer.parseInt(UnicodeHelper.getStringParameterValue(request, temp_date + new Integer(3).toString()));
								String value_am   = UnicodeHelper.getStringParameterValue(request, temp_date + "ampm");
								// convert the 12-hour value to 24-hour form
								if(value_am.equals("AM")){
									// Examples: 12 AM becomes 0, 3 PM becomes 15, and 12 PM stays
									// 12.
									if(value_date == 12)
										value_date = 0;
								}
								else{ 
									if(value_date >= 0 && value_date <=11)
										value_date += 12;
								}	
								
								temp_hour= new Integer(value_date).toString();
								temp_min = UnicodeHelper.getStringParameterValue(request, temp_date + new Integer(4).toString());
							}
							else{ //End Dates
								temp_date       = "x_end_date";
								temp_month      = UnicodeHelper.getStringParameterValue(request, temp_date + new Integer(0).toString());
								temp_day   		= UnicodeHelper.getStringParameterValue(request, temp_date + new Integer(1).toString());
								temp_year  		= UnicodeHelper.getStringParameterValue(request, temp_date + new Integer(2).toString());
								int  value_date = Integer.parseInt(UnicodeHelper.getStringParameterValue(request, temp_date + new Integer(3).toString()));
								String value_am   = UnicodeHelper.getStringParameterValue(request, temp_date + "ampm");
								// convert the 12-hour value to 24-hour form
								if(value_am.equals("AM")){
									if(value_date == 12)
										value_date = 0;
								}
								else{ 
									if(value_date >= 0 && value_date <=11)
										value_date += 12;
								}	
								
								temp_hour= new Integer(value_date).toString();
								temp_min = UnicodeHelper.getStringParameterValue(request, temp_date + new Integer(4).toString());
							}
							// Month, day, year and hour:minute are joined with spaces and parsed
							// by AroundDate.
							Date value_date = AroundDate.formatDateFromString(temp_month + " " + temp_day + " " + temp_year + " " + temp_hour +":"+ temp_min);
							timestamp = new Timestamp(value_date.getTime());
							callableStatement.setTimestamp(i+1,timestamp);	                                                                
						}
						else{
							callableStatement.setTimestamp(i+1,null);
						}
						
						switch(t[i][1]){
						case OUT  : 
							callableStatement.registerOutParameter(i+1,t[i][0]);
							break;
						case INOUT: 
							callableStatement.registerOutParameter(i+1,t[i][0]);
						break;
						default : break;
						}
						temp_array = null;
						break;
					default : break;
				}
			}
		}
		catch(Exception e){
			// Any failure while binding closes the partly built statement and returns null, which
			// InsertRelation treats as a failed row.
			message = "" + e;
			SQLHelper.closeStatement(callableStatement);
			callableStatement = null;
		}
	
		return callableStatement;
	}	
  
	/**
	 * This is the stored procedure called once per row.
	 */
	private static String CREATE_RELATIONSHIP = "SI_DASHBOARD_SV.process_chart_color_condition";
	/**
	 * This is set by serve and used by both helpers and by the per-row commit and rollback.
	 */
	private Connection connection;
	/**
	 * Parameter names in procedure order; prepareSQLQuery, findPos and the binding loop all depend
	 * on this order.
	 */
	private String[] si_relationships     = { "x_mode","x_presentation_id","x_condition_id","x_condition_name","x_presentation_column_id","x_condition","x_fill_color","x_created_by","x_last_updated_by","x_xml","x_comments","x_error_code","x_error_message"};
	/**
	 * Runs parallel to si_relationships: each entry is {JDBC type, mode}, and both arrays must
	 * keep the same length and order.
	 */
	private int[][] si_relationship_types = {{Types.VARCHAR,IN},{Types.INTEGER,IN},{Types.INTEGER,IN},{Types.VARCHAR,IN},{Types.INTEGER,IN},{Types.VARCHAR,IN},{Types.INTEGER,IN},{Types.INTEGER,IN},{Types.INTEGER,IN},{Types.VARCHAR,IN},{Types.VARCHAR,IN},{Types.INTEGER,INOUT},{Types.VARCHAR,INOUT}};

	/**
	 * These mode codes also serve as operation codes in serve and prepareCallableStatement.
	 */
	private static final int IN = 0;
	private static final int OUT = 1;	
	private static final int INOUT  = 2;
	private String message = null;
	
	private String metric_id      = "";
	private String condition_id   = "";
	private String condition_name = "";
	private String condition      = "";
	private String fill_color     = "";
	private String created_by     = "";
	private String updated_by     = "";
}
