/*
 * Runs one stored-procedure call that processes a user's tasks. It binds twelve parameters, taken
 * from the HTTP request and the session, then commits or rolls back based on the error code the
 * procedure returns. serve takes a connection from the controller's private pool and keeps it in
 * the instance field connection. InsertRelation and prepareCallableStatement read that field, so
 * they only work while serve holds it. Outcome text is left in message for getresult, and a
 * non-zero procedure code is left in code.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.servlet.Dispatcher;
import com.fendatix.systemi.interfaces.ConnectionPool;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.systemi.util.AroundDate;

import java.io.IOException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Date;
import java.util.Map;
import java.util.Properties;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class Createmytasks extends AbstractPageServant
{

	/**
	 * Tag passed to the connection pool and used as the log source.
	 */
	static final String CLASS_ID = "Createmytasks";

    private Connection connection;     

    /**
     * Parameter names in call order: the name at index i binds to placeholder i+1. Each name is
     * also the request parameter read for that slot, except x_user_id and x_enterprise_id, which
     * come from the session.
     */
    private String si_relationships[] = {        
    									 "x_task_id","x_user_id",
                                         "x_enterprise_id",
                                         "x_assign_to_users","x_assign_to_user_ids",
                                         "x_task_status_id","x_task_new_status_id",
                                         "x_task_instance_id",
                                         "x_task_comment",
                                         "x_task_new_comment",
                                         "x_error_code",
                                         "x_error_message" };

    /**
     * Parallel to si_relationships by index. Column 0 is the SQL type, which picks the binding
     * branch; column 1 is the direction. INOUT entries (the last two) are registered as out
     * parameters so their values can be read after execute.
     */
    private int si_relationship_types[][] = {                    
                                         {Types.INTEGER,IN},
                                         {Types.INTEGER,IN},
                                         {Types.INTEGER,IN},                                         
                                         {Types.VARCHAR,IN},
                                         {Types.VARCHAR,IN},
                                         {Types.INTEGER,IN},
                                         {Types.INTEGER,IN},
                                         {Types.INTEGER,IN},
                                         {Types.VARCHAR,IN},
                                         {Types.VARCHAR,IN},
                                         {Types.INTEGER,INOUT},
                                         {Types.VARCHAR,INOUT} };

    /**
     * Direction codes for column 1 of the type table; only IN and INOUT appear in the table.
     */
    private static final int IN = 0;
    private static final int OUT = 1;
    private static final int INOUT = 2;
    
    // The stored procedure that processes the user tasks.
    private static String CREATE_RELATIONSHIP = "si_task_sv"+
                                                    ".process_user_tasks";

    /**
     * Assigned only on failure paths (procedure error text or exception text); nothing in serve
     * clears it, so it keeps its last value across calls on the same instance.
     */
    private String message = null;

    /**
     * Set only when the procedure reports a non-zero error code.
     */
    private int code = 0;

    public Createmytasks()
    {
    }

    /** <p><code>serve</code></p>
     *  Interface Implementation - gets a connection, runs the procedure and commits or rolls back
     */
    public void serve(HttpServletRequest request, HttpServletResponse response, HttpServlet dlet)
         throws IOException, ServletException
    {        

        // Stays false unless InsertRelation succeeds, so any failure ends in rollback.
        boolean commitOrRollback = false;

        ConnectionPool cp = null;

        try
        {
            // dlet must be a Dispatcher; the cast is outside the SQLException handler, so a
            // ClassCastException propagates to the caller.
            Controller controller = ((Dispatcher)dlet).getController();
            cp = controller.getPrivateConnectionPool();
            Properties props =  controller.getPrivateProperties();
            // Stored in the field so the private helpers can use it without passing it around.
            connection = cp.getConnection(CLASS_ID, props.getProperty("DBURL"), props.getProperty("DBUSER"), props.getProperty("DBPASSWD"));

            // InsertRelation returns false when binding fails, when the procedure returns a
            // non-zero code, or when execution throws; each of these rolls back.
            commitOrRollback = InsertRelation(request);
            if (commitOrRollback)
            {
                connection.commit();
            }
            else
            {
                connection.rollback();
            }
        }
        catch (SQLException e)
        {
            // Covers failures getting the connection or committing or rolling back; the connection
            // is still handed back below.
            message = "SQL Exception:" + e;
        }

        // Runs after both the normal and the SQLException path; clearing the field keeps later
        // code from using a connection already back in the pool.
        cp.returnConnection(connection);
        connection = null;
    }

    /** <p><code>getresult</code></p>
     *  gets the result
     *  @return the result string
     */
    public String getresult()
    {
        // null when no failure has been recorded on this instance.
        return message;
    }

    /** <p><code>prepareSQLQuery</code></p>
     *  prepares the SQL query from a list of parameter names and the procedure name
     */
    private String prepareSQLQuery(String param[],String proc)
    {
        // Builds one marker per name, e.g. three names and proc "p" give "call p (?,?,?)"; an
        // empty array gives "call p ()".
        String sql = "call "+proc+" (";
        for( int i = 0 ; i < param.length ; i++ )
        {
            sql = sql + "?";
            // The comma is skipped after the last marker so the list stays well formed.
            if(i < param.length-1)
                sql = sql + ",";
        }
        sql = sql + ")";
        return sql;
    }



    /** <p><code>InsertRelation</code></p>
     *  calls the procedure that processes the selected tasks in the database
     */
    private boolean InsertRelation(HttpServletRequest request)
    {
        boolean success = true;
        int error_code = 0;
        CallableStatement cs = null;

        String stmt = prepareSQLQuery( si_relationships, CREATE_RELATIONSHIP );


        // A null statement means binding failed; prepareCallableStatement has already set message
        // and closed the statement.
        cs = prepareCallableStatement( si_relationships, si_relationship_types, stmt, request);
        if (cs == null)
            return false;

        try
        {
            cs.execute();
            // findPos is 1-based: x_error_code sits at index 10, so the column read is 11.
            error_code = cs.getInt(findPos(si_relationships, "x_error_code"));
            // A non-zero code is treated as failure; the text is read from x_error_message at
            // position 12.
            if(error_code != 0)
            {
                success = false;
                message = cs.getString(findPos(si_relationships, "x_error_message"));
                code = error_code;
            }
        }
        catch (SQLException e)
        {
            message = "SQL Exception:" + e;
            success = false;
        }
        catch(Exception e)
        {
            message = "here: " + e;
            success = false;
        }
        finally
        {
            // Only the statement is closed here; the connection stays open so serve can commit or
            // roll back.
            SQLHelper.closeStatement(cs);
        }
        return success;
    }


    /** <p><code>findPos</code></p>
     *  helper method that finds the position of the corresponding key
     */
    private int findPos(String s[],String key)
    {
        int i = 0,pos = 0;
        for(i = 0; i < s.length; i++)
            if ((s[i]).equals(key))
            {
                pos = i;
                break;
            }
        // Returns index+1 to match JDBC positions; a missing key leaves pos at 0 and returns 1,
        // the first parameter's position.
        return pos+1;
    }


    /** <p><code>isSessionParameter</code></p>
     *  tells whether the parameter is taken from the user's session
     */
    private boolean isSessionParameter(String name)
    {
        // These two parameters are bound from the session only, never from request parameters.
        return "x_user_id".equals(name) || "x_enterprise_id".equals(name);
    }

    /** <p><code>sessionParameterValues</code></p>
     *  returns the session value for the user and enterprise parameters
     */
    private String[] sessionParameterValues(HttpServletRequest request, String name)
    {
        if (!isSessionParameter(name))
            return null;
        // getSession(false) does not create a session; with none, the value is null and the
        // integer branch binds 0.
        HttpSession session = request.getSession(false);
        if (session == null)
            return null;
        // x_user_id reads the "userid" attribute and x_enterprise_id reads "enterpriseid".
        Object v = session.getAttribute("x_user_id".equals(name) ? "userid" : "enterpriseid");
        // Wrapped in a one-element array so callers treat it like request parameter values.
        return v == null ? null : new String[] { v.toString() };
    }


    /** <p><code>prepareCallableStatement</code></p>
     *  prepare the call to the procedure, binding the request parameters
     */
    private CallableStatement prepareCallableStatement( String param[], int param_types[][], String stmt, HttpServletRequest request)
    {
        CallableStatement cs = null;
        Date date = null;
        Map values = null;
        
        String[] assignedUsersNames = UnicodeHelper.getStringParameterValues(request, si_relationships[3]);
        String assignedUsers =null;
        if(assignedUsersNames!=null){
        	assignedUsers = assignedUsersNames[0];
        }else{
        	assignedUsers ="";
        }
       
        String cStatus = "";
        String nStatus = "";

        try
        {
            // Placeholder numbering is i+1 throughout, matching the marker order from
            // prepareSQLQuery.
            cs = connection.prepareCall(stmt);
            for( int i = 0; i < param.length; i++)
            {
           	
                String value = null;
                value = UnicodeHelper.getStringParameterValue(request,param[i]);
                
               	switch( param_types[i][0] )
               	{
	               	case Types.INTEGER :			
	               						 // The request fallback applies only to names that are not
	               						 // session parameters, so a missing session value binds 0
	               						 // rather than a request value.
	               						 String[] iParam = sessionParameterValues(request, param[i]);
	               						 if (iParam == null && !isSessionParameter(param[i]))
	               						     iParam = UnicodeHelper.getStringParameterValues(request,param[i]);
	               						 int param_val=0;
	               						
					                     if(iParam != null ){
					                     
					                     
					                    try{
					                             	// Only the first value is used; "42" binds 42 and a
					                             	// non-numeric "abc" binds 0.
					                             	param_val=Integer.parseInt(iParam[0]);
					                     }
					                     catch(NumberFormatException e)
					                     {
					                             param_val=0;			                             
					                     }
					             cs.setInt(i+1,param_val);
					             Logger.info(CLASS_ID,"INT here 1 "+param[i] + " " +param_val, null);
					              }
					    		else
					    		{
					             // An absent parameter binds 0.
					             cs.setInt(i+1,0);
					             Logger.info(CLASS_ID,"INT here 2 zero",null);
					              }

								// INOUT integers (x_error_code) are registered here so getInt
								// works after execute; IN needs no registration.
								switch(param_types[i][1])
            					{
            							case OUT:
            								cs.registerOutParameter(i+1,param_types[i][0]);
            								break;
            							case INOUT:
            								cs.registerOutParameter(i+1,param_types[i][0]);
            								break;
           						}
    				value = null;
    				break;

					case Types.VARCHAR :
						 		if (values != null) // if there is a value in the cache
                         			value = (String) values.get(param[i]);
						 		else
						 			value = null;
                        
                        		if (value != null)//use the value
                        		{
                           			cs.setString(i+1, value);
                           			 Logger.info(CLASS_ID,"CHAR here 1 "+param[i] + " " +value, null);
                        		}
                        		else
                        		{
                        			 // Binds the first request value, or an empty string when
                        			 // absent; x_error_message is bound this way before being
                        			 // registered as an out parameter.
                        			 String[] cParam = UnicodeHelper.getStringParameterValues(request,param[i]);
                        			if(cParam!=null)
				                     {
				                     	 cs.setString(i+1, cParam[0]);
				                     	 Logger.info(CLASS_ID,"CHAR here 2 "+param[i] + " " +cParam[0], null);
				                     }
				                     
                           			else
                           			{
                           				cs.setString(i+1, "");
                           				 Logger.info(CLASS_ID,"CHAR here 3 nothn",null);
                           			}
                        		}
					            
       				
       							// Registering x_error_message here lets InsertRelation read the
       							// procedure's message.
       							switch(param_types[i][1])
            					{
            							case OUT:
            								cs.registerOutParameter(i+1,param_types[i][0]);
            								break;
            							case INOUT:
            								cs.registerOutParameter(i+1,param_types[i][0]);
            								break;
            					}	
	        		break;
	        		
	        	// Builds a timestamp from five request fields suffixed 0 to 4 (day, month, year,
	        	// hour, minute) plus an "ampm" field.
	        	case Types.DATE :
	        				// If the parameter is absent, indexing the null array throws; the
	        				// generic handler below closes the statement and returns null.
	        				String aux = (UnicodeHelper.getStringParameterValues(request,param[i]))[0];
	        				
							if (!aux.equals(""))
							{
							String day= "",month="",year="",hour="",minute="",ampm="",temp="";
							int temp_hour = 0;
							// Any DATE parameter other than x_start_date0 reads the x_end_date
							// fields.
							if(param[i].equals("x_start_date0"))
							{
								temp = "x_start_date";
								day = UnicodeHelper.getStringParameterValue(request,temp+ new Integer (0).toString());
								month = UnicodeHelper.getStringParameterValue(request, temp + new Integer (1).toString());
								year = UnicodeHelper.getStringParameterValue(request, temp + new Integer (2).toString());
								temp_hour = Integer.parseInt (UnicodeHelper.getStringParameterValue(request, temp + new Integer (3).toString()));
								ampm = UnicodeHelper.getStringParameterValue(request, temp + "ampm");
								// 12-hour to 24-hour conversion: 12 AM becomes 0, 3 PM becomes 15,
								// and 12 PM stays 12 because only hours below 12 get 12 added.
								if(ampm.equals("AM"))
								{//if it is 12 AM, the actual hour is 0 hours
									if (temp_hour == 12)
										temp_hour = 0;
								}
								else
								{//if it is not AM ( PM), the hour should be increased
									if(temp_hour < 12 && temp_hour >= 0)
										temp_hour += 12;
								}
								
								hour = new Integer (temp_hour).toString();
								minute = UnicodeHelper.getStringParameterValue(request, temp + new Integer (4).toString());
							}
							else
							{
								temp = "x_end_date";
								day = UnicodeHelper.getStringParameterValue(request, temp + new Integer (0).toString());
								month = UnicodeHelper.getStringParameterValue(request, temp + new Integer (1).toString());
								year = UnicodeHelper.getStringParameterValue(request, temp + new Integer (2).toString());
								temp_hour = Integer.parseInt (UnicodeHelper.getStringParameterValue(request, temp + new Integer (3).toString()));
								ampm = UnicodeHelper.getStringParameterValue(request, temp + "ampm");
								if(ampm.equals("AM"))
								{
									if (temp_hour == 12)
										temp_hour = 0;
								}
								else
								{
									if(temp_hour < 12 && temp_hour >= 0)
										temp_hour += 12;
								}
								hour = new Integer (temp_hour).toString();
								minute = UnicodeHelper.getStringParameterValue(request,temp+ new Integer (4).toString());
							}
							// The string passed is "day month year hour:minute" built from the
							// fields above.
							date = AroundDate.formatDateFromString(day + " "+ month + " " + year + " " + hour + ":" + minute);
							
							//get the date from string format day month year
							cs.setTimestamp(i+1,new Timestamp(date.getTime()));
							}
							else
								cs.setTimestamp(i+1,null);
                     	
							switch(param_types[i][1])
            				{
            					case OUT:
            						cs.registerOutParameter(i+1,param_types[i][0]);
            						break;
		            			case INOUT:
        		    				cs.registerOutParameter(i+1,param_types[i][0]);
            						break;
            				}
            		date = null;
        	        value = null;
        			break;
                 
                // Other SQL types are neither bound nor registered.
                default:
                    break;
               	}
            }

        }
        catch(SQLException e)
        {
            // On any failure the partly bound statement is closed and null is returned;
            // InsertRelation then returns false.
            message = "SQL Exception:" + e;
            SQLHelper.closeStatement(cs);
            cs = null;
        }
        catch(Exception e)
        {
            message = "here: " + e;
            SQLHelper.closeStatement(cs);
            cs = null;
        }
        return cs;
    }
}
