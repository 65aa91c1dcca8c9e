/*
 * Adds or removes task corrective actions that an earlier page stored in the HTTP session, with
 * one stored-procedure call per entry. serve borrows a connection from the controller's private
 * pool and walks two numbered groups of session entries. It passes each entry to InsertRelation,
 * which builds the call with prepareSQLQuery and binds it through prepareCallableStatement.
 * Entries in the first group use mode "I" and entries in the second use mode "D", and each entry
 * is committed or rolled back on its own. The connection is held in a field shared by these
 * methods. Errors are appended to message, which getresult returns.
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
import java.util.HashMap;
import java.util.Properties;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class Writeactionstotasks extends AbstractPageServant
{
    /**
     * Constructor
     */
    public Writeactionstotasks(String ClassName)
    {
	// Key under which the session holds the HashMap of action ids that serve reads.
	this.sessionClassName = ClassName;
    }


    /**
     * Processes the passed request and writes the actions stored in the session to the task.
     */
    public void serve(HttpServletRequest request, HttpServletResponse response, HttpServlet servlet) throws IOException, ServletException
    {
	PrintWriter out = null;
	ConnectionPool connPool = null;

	try {

	    Dispatcher dispatcherServlet = (Dispatcher)servlet;
	    Controller controller = dispatcherServlet.getController();
	    connPool = controller.getPrivateConnectionPool();

	    Properties prop = controller.getPrivateProperties();

	    // Stored in the field used by prepareCallableStatement and by the commit and rollback
	    // calls. The URL and credentials come from the controller's private properties.
	    connection = connPool.getConnection("Writemetricstogroups", prop.getProperty("DBURL"), prop.getProperty("DBUSER"), prop.getProperty("DBPASSWD"));

	    out = response.getWriter();
	    int CallCount = 0;
	    /* Loop through each call, as we are adding multiple actions at the same time */
	   /*
	    * Call this procedure for the reference actions applicable to this task
	    */
	    String[] refidrel = null;
	    // getSession(false) never creates a session, so no session and a missing map both end
	    // here.
	    HttpSession session = request.getSession(false);
	    HashMap data = (session == null) ? null : (HashMap) session.getValue(sessionClassName);
	    if (data == null)
	    {
	    	Logger.debug("Writeactionstotasks","Could not get back from session",null);
	    	message = "Cannot obtain the values from session";
	    	// The early return skips the release at the end of serve, so the connection goes back
	    	// to the pool here.
	    	connPool.returnConnection(connection);
	    	return;
	    }


	    /* Update the arrays */
            for (int i = 1; i <=  Integer.parseInt((String)data.get("refmaxa")); i++)
            {
				// refmaxa is a count stored as a string and is parsed again each pass. Missing
				// entries are skipped: with "3" and only refa1 present, one call runs.
				if (data.get("refa"+new Integer(i).toString()) != null)
                    refidrel = (String[]) data.get("refa"+new Integer(i).toString());
                else
                    refidrel = null;

                if (refidrel != null)
				{
                    // Mode 0 binds x_mode as "I". Each entry is committed alone, so earlier
                    // entries stay written if a later one fails.
                    if(InsertRelation(request, out, i, 0, refidrel) == true)
                    	connection.commit();
                    else
                        connection.rollback();
                }

            }
            // The second group, refmaxr and refr1..refrN, uses mode 1, which binds x_mode as "D".
            for (int i = 1; i <=  Integer.parseInt((String)data.get("refmaxr")); i++)
            {

                if (data.get("refr"+new Integer(i).toString()) != null)
                    refidrel = (String[]) data.get("refr"+new Integer(i).toString());
                else
                    refidrel = null;

                if (refidrel != null)
				{
                    if(InsertRelation(request, out, i, 1, refidrel) == true)
                    	connection.commit();
                    else
                    	connection.rollback();
		}

            }
	}

	catch(SQLException e)
    {
		// Appends to message rather than replacing it. Because message starts as null, the first
		// append produces text that begins with "null".
		message = message + "" + e;
    }
	// Reached after normal completion or after an SQLException has been recorded.
	connPool.returnConnection(connection);

    }

    /**
     * Returns the accumulated error text, or null if nothing has been appended on this instance.
     */
    public String getresult()
    {
    	return message;
    }


    /**
     * Prepares the SQL statement which should be called via a CallableStatement
     */
    private String prepareSQLQuery(String[] boolFields, String insertProc)
    {
        // Produces "call si_task_sv.process_task_corrective_action (?,?,?,?,?,?,?,?)", one
        // placeholder for each of the 8 relation fields, in array order.
        String statement = "call " + insertProc + " (";

        for(int i = 0 ; i < boolFields.length ; i++)
        {
            statement += "?";
            if(i < boolFields.length - 1)
            {
                statement += ",";
            }
        }

        statement += ")";

        return statement;
    }


    /**
     * This method inserts a single row into the SysE relationship mapping using relation created below
     */
    private boolean InsertRelation(HttpServletRequest request, PrintWriter out, int seq, int mode, String[] refid)
    {

	int codePos = -1;
	// Binding happens before the try block. A failed bind returns null, which ends this entry as
	// false without executing anything.
	CallableStatement callableStatement = prepareCallableStatement(si_relationships, si_relationship_types, prepareSQLQuery(si_relationships, CREATE_RELATIONSHIP), request, out, seq, mode, refid);
	if(callableStatement == null) return false;
	boolean result = true;

	try {
	    callableStatement.execute();
	    // x_error_code is at array index 5, which is parameter position 6. Zero counts as success
	    // and prints one line to the response.
	    if((codePos = callableStatement.getInt(findPos(si_relationships, "x_error_code"))) == 0)
	    {
		result = true;
		out.println("Successful!");
	    }
	    else
	    {
		result = false;
		String errorStr = null;
		// x_error_message comes from position 7 and is appended to any earlier text.
		errorStr = callableStatement.getString(findPos(si_relationships, "x_error_message"));
		message = message + errorStr;
	    }
	}
    catch(SQLException sqEX) {
		// Both catch blocks return false directly, and the finally block still closes the
		// statement.
		message = message + "" + sqEX;
	    return false;
	}

	catch(Exception e) {
    	message = message + "" + e;
        return false;
    }
	finally { SQLHelper.closeStatement(callableStatement); }
        return result;
    }


    /**
     * Finds the position in the array in which the string is located
     */
    private int findPos(String[] array, String toFind)
    {
	// Converts the array index into a 1-based parameter index, so index 5 gives 6. A name that is
	// not found leaves pos at 0 and yields 1.
	int pos = 0;

	for(int i = 0 ; i < array.length ; i++)
        {
            if(array[i].equals(toFind))
	    {
                pos = i; break;
            }
        }
        return pos + 1;
    }


    /**
     * Prepares the CallableStatement and binds its parameters from the request
     */
    private CallableStatement prepareCallableStatement(String[] names, int[][] types, String stmt, HttpServletRequest request, PrintWriter out, int seq, int mode, String[] refid)
    {
        CallableStatement callableStatement = null;

	// Only temp[0] is set, and it carries the mode text bound to x_mode.
	String[] temp = new String[2];

        try
        {
            callableStatement = connection.prepareCall(stmt);

            for(int i = 0; i < names.length; i++)
            {
			    // IN is 0, so mode 0 gives "I" and any other mode gives "D".
			    if(mode == IN)
	    		temp[0] = "I";
				else
	    		temp[0] = "D";

    			String[] val = null;
	    		// x_action_id binds the first element of the session entry. Every other name comes
	    		// from the request parameter of the same name.
	    		if(names[i] == "x_action_id" && temp[0].equals("I"))
	    			val = refid;
	    		else if(names[i] == "x_action_id" && temp[0].equals("D"))
	    			val = refid;
				else
				    val = UnicodeHelper.getStringParameterValues(request,names[i]);

    			// x_mode always takes the mode text, whatever the request held.
    			if(names[i].equals("x_mode")) {
    				val = temp;
	    		}

	    		/* Switch on the type */
				switch(types[i][0])
				{
					// An absent or non-numeric value binds 0, so a missing x_task_id is passed as
					// 0.
					case Types.INTEGER:

						if(val != null)
						{
							    int value = 0;

							    try {
								value = Integer.parseInt(val[0]);
							    }
							    catch(NumberFormatException e) {
								// If its not a number we enter a 0
								value = 0;
							    }

			    				// Enter value
							    callableStatement.setInt(i+1, value);
						}
						else
						{
							    callableStatement.setInt(i+1, 0);
						}

						// Check if this is an OUT param
						switch(types[i][1])
						{
							case OUT:
							    // Only x_error_code and x_error_message are INOUT in the type
							    // table, so only they are registered for output after their input
							    // value is bound.
							    callableStatement.registerOutParameter(i+1, types[i][0]);
							    break;

							case INOUT:
							    callableStatement.registerOutParameter(i+1, types[i][0]);
							    break;

							default:
							    break;

						}
						// Reset some values
						val = null;
					break;

					case Types.VARCHAR:

							// An absent string parameter binds SQL NULL.
							if(val != null)
							{
							    // enter value
							    callableStatement.setString(i+1, val[0]);
							}
							else
							{
							    callableStatement.setString(i+1, null);
							}

							// Check if this is an OUT param
								switch(types[i][1])
								{
										case OUT:
										callableStatement.registerOutParameter(i+1, types[i][0]);
										break;

										case INOUT:
											callableStatement.registerOutParameter(i+1, types[i][0]);
											break;

										default:
											break;

								}
								// Reset some values
								val = null;
							    break;

					case Types.DATE:

							// Date parts are read only when the request carries a parameter with
							// the table name itself; otherwise a NULL timestamp is bound.
							if(UnicodeHelper.getStringParameterValues(request,names[i]) != null)
							{
							    // This is a start/end date, we must convert it
							    Date finalDate = null;
							    String type = null;
							    String day;
							    String month;
							    String year;
							    String hour;
							    String minutes;

							    // Get the appropriate date parts and construct new one
							    if(names[i].equals("x_start_date0"))
							    {
								type = "x_start_date";

								day = UnicodeHelper.getStringParameterValue(request, type + (new Integer(0)).toString());
								month = UnicodeHelper.getStringParameterValue(request, type + (new Integer(1)).toString());
								year = UnicodeHelper.getStringParameterValue(request, type + (new Integer(2)).toString());
								hour = UnicodeHelper.getStringParameterValue(request, type + (new Integer(3)).toString());
								int rhour = Integer.parseInt(hour);
								hour=UnicodeHelper.getStringParameterValue(request, type+"ampm");
								if(hour.equals("AM")) {
							    	if(rhour == 12) rhour = 0;
								}
								else {
							    	// 12-hour conversion: 12 AM becomes 0 and 1 to 11 PM gain 12,
							    	// so 7 PM becomes 19.
							    	if((rhour >= 0) && (rhour <= 11)) rhour = rhour+12;
								}
								hour  = (new Integer(rhour)).toString();
								minutes = UnicodeHelper.getStringParameterValue(request, type + (new Integer(4)).toString());
							    }

							    else
							    {
								type = "x_end_date";

								day = UnicodeHelper.getStringParameterValue(request, type + (new Integer(0)).toString());
								month = UnicodeHelper.getStringParameterValue(request, type + (new Integer(1)).toString());
								year = UnicodeHelper.getStringParameterValue(request, type + (new Integer(2)).toString());
								hour = UnicodeHelper.getStringParameterValue(request, type + (new Integer(3)).toString());
								int rhour = Integer.parseInt(hour);
								hour=UnicodeHelper.getStringParameterValue(request, type+"ampm");
								if(hour.equals("AM")) {
							    	if(rhour == 12) rhour = 0;
								}
								else {
							    	if((rhour >= 0) && (rhour <= 11)) rhour = rhour + 12;
								}
								hour  = (new Integer(rhour)).toString();
								minutes = UnicodeHelper.getStringParameterValue(request, type + (new Integer(4)).toString());
							    }

							    String dateAsString = day + " " + month + " " + year + " " + hour + ":" + minutes;
							    // Text such as "d m y 19:05" is parsed by
							    // AroundDate.formatDateFromString and bound as a timestamp.
							    finalDate = AroundDate.formatDateFromString(dateAsString);

							    /* enter value */
							    callableStatement.setTimestamp(i + 1, new Timestamp(finalDate.getTime()));
							}
							else
							{
							    callableStatement.setTimestamp(i + 1, null);
							}

								/*Check if this is an OUT param */
								switch(types[i][1])
								{
								    case OUT:
									callableStatement.registerOutParameter(i + 1, types[i][0]);
									break;

								    case INOUT:
									callableStatement.registerOutParameter(i + 1, types[i][0]);
									break;

								    default:
									break;
								}

								/* Reset some values */
								val = null;
							    break;
					}
            }
		}

	catch(Exception e) {
		// Any failure while preparing or binding closes the statement and returns null, and
		// InsertRelation then reports the entry as failed.
		message = message + "" + e;
		SQLHelper.closeStatement(callableStatement);
		callableStatement = null;
	}
        /* All done */
	return callableStatement;
    }


    /**
     * This method is used to perform specific work in the different pages
     */
    private void postCreation(HttpServletRequest request, HttpServletResponse response)
    {
    }




	/*
	 * Stored procedure that adds or removes a corrective action of a task.
	 */
	private static String CREATE_RELATIONSHIP = "si_task_sv.process_task_corrective_action";


	/* Generic connection var */
    private Connection connection;


    /* Relation attributes */
    private String[] si_relationships = {"x_task_id", "x_action_id", "x_created_by", "x_xml", "x_comments", "x_error_code", "x_error_message", "x_mode"};
    /* ints: 0=In, 1=Out, 2=Inout */
    private int[][] si_relationship_types = {{Types.INTEGER, 0}, {Types.INTEGER, 0}, {Types.INTEGER, 0}, {Types.VARCHAR, 0}, {Types.VARCHAR, 0}, {Types.INTEGER, INOUT}, {Types.VARCHAR, INOUT}, {Types.VARCHAR, 0}};


    private ConnectionPool connectionPool = null;

   	/* Constants */
    private static final int IN = 0;
    /**
     * These match the second column of si_relationship_types: 0 for IN, 1 for OUT, 2 for INOUT.
     */
    private static final int OUT  = 1;
    private static final int INOUT = 2;

    private String message = null;
    private String sessionClassName = null;

}
