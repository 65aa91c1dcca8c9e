/*
 * Handles a form of numbered checkbox rows and, for each checked row, calls the stored procedure
 * si_metric_sv.metric_group_cleanup over JDBC, with the checkbox values bound as x_user_id. serve
 * puts a pooled connection in the connection field. For each row, InsertRelation builds the call
 * text, has prepareCallableStatement bind the six parameters from the request, executes it and
 * judges the outcome by the returned error code. A row that succeeds is committed and one that
 * fails is rolled back, each independently. The most recent error text is kept in message and
 * exposed by getresult.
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
import java.sql.Types;
import java.util.Properties;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class Clearuserstogroups extends AbstractPageServant {

    public void serve(HttpServletRequest request,
		      HttpServletResponse response,
		      HttpServlet servlet)
	    throws IOException, ServletException {

	ConnectionPool pool = null;
	try {
	    Controller controller = ((Dispatcher) servlet).getController();
	    pool = controller.getPrivateConnectionPool();
	    Properties privateProperties = controller.getPrivateProperties();
	    // Kept in a field because prepareCallableStatement prepares its call on it; the connection
	    // settings come from the controller's private properties.
	    connection = 
		pool.getConnection(
			    "Createaction", 
			    privateProperties.getProperty("DBURL"), 
			    privateProperties.getProperty("DBUSER"), 
			    privateProperties.getProperty("DBPASSWD"));
	    
	    PrintWriter pw = response.getWriter();

	    int i = 0;
	    String[] val = null;
	    // Rows are numbered from 0, so a number of 4 examines checkbox0 to checkbox3; a
	    // non-numeric value raises NumberFormatException, which is not caught here.
	    int n = Integer.parseInt(UnicodeHelper.getStringParameterValue(request, "number"));
	    for(i=0; i < n; i++) {
		val = UnicodeHelper.getStringParameterValues(request, "checkbox" + i);
		// A row whose checkbox was not sent is skipped; commits happen per row, so rows before a
		// failure stay committed.
		if(val!=null) {
		    if(InsertRelation(request, pw, val))
			connection.commit();
		    else 
			connection.rollback();
		}
	    }
	} catch (SQLException e) {
	    // Only SQL errors from obtaining the connection, commit or rollback are caught here;
	    // row-level errors go to message inside InsertRelation.
	    message = "" + e;
	} finally {
	    // Skips the return when the pool was never obtained, but otherwise hands the connection
	    // back on every exit.
	    if (pool != null)
		pool.returnConnection(connection);
	}
    }
    
    /**
     * Null until a step fails; a later successful row leaves the previous failure's text in place.
     */
    public String getresult() {
	return message;
    }

    /**
     * One placeholder per name, comma-separated, so six names produce "call
     * si_metric_sv.metric_group_cleanup (?,?,?,?,?,?)".
     */
    private String prepareSQLQuery(String[] params, String Function) {
	String template = "call " + Function + " (";
	for(int i = 0; i < (params.length); i++) {
	    template += "?";
	    if(i < (params.length - 1))
		template += ",";
	}
	template += ")";
	return template;
    }

    private boolean InsertRelation(HttpServletRequest request,
				   PrintWriter pw,
				   String[] MetricID) {
	int query_length = 0;
	int insert_position = -1;

	// The array named MetricID is bound to x_user_id, not x_metric_id; a null statement means
	// binding failed and message holds why.
	CallableStatement statement = 
	    prepareCallableStatement(
			si_relationships,
			si_relationship_types, 
			prepareSQLQuery(si_relationships, CREATE_RELATIONSHIP),
			request, pw, MetricID);
	if (statement == null)
	    return false;
	boolean flag = false;
	
	try {
	    // The execute result is replaced below; only x_error_code at index 5 decides success, and
	    // a non-zero code copies x_error_message from index 6.
	    flag = statement.execute();
	    if (statement.getInt(findPos(si_relationships, "x_error_code")) == 0) {
		pw.println("Successful!");
		flag = true;
	    } else {
		message = statement.getString(findPos(si_relationships, "x_error_message"));
		flag = false;
	    }
	} catch (SQLException e) {
	    // Any failure executing or reading outputs marks the row failed; the statement is still
	    // closed by the finally block.
	    message = "" + e;
	    return false;
	} catch (Exception ex) {
	    message = "" + ex;
	    return false;
	} finally {
	    // Close the statement..
	    SQLHelper.closeStatement(statement);
	}
	return flag;
    }
    
    /**
     * Returns the 1-based JDBC index of a name, for example "x_error_message" at array index 5
     * gives 6; an unknown name returns 1.
     */
    private int findPos(String[] params, String val) {
	int pos = 0;
	for(int i = 0; i<params.length; i++) {
	    if(params[i].equals(val)) {
		pos = i;
		break;
	    }
	}
	return (pos + 1);
    }

    /**
     * Prepares the call and binds each column at index i+1 by the {SQL type, direction} pair in
     * Column_and_Types; on failure the statement is closed and set to null, so the caller receives
     * null with the reason in message.
     */
    private CallableStatement prepareCallableStatement(
		 String[] Columns, 
		 int[][] Column_and_Types,
		 String query,
		 HttpServletRequest request,
		 PrintWriter pw,
		 String[] value) {

	CallableStatement statement = null;
	String[] strtemp = null;
	try {
	    statement = connection.prepareCall(query);
	    for(int i=0; i< (Columns.length); i++) {
		// Reference comparison; it matches only because the array entry and this literal are the
		// same interned string.
		if(Columns[i]=="x_user_id") {
		    strtemp = value;		    		   
		} else {
		    strtemp = UnicodeHelper.getStringParameterValues(request, Columns[i]);
		}
		switch(Column_and_Types[i][0]) {
		case Types.INTEGER:
		    if (strtemp != null) {
			int temp = 0;
			try {
			    // Only the first value is used; a non-numeric or absent value binds 0 instead of
			    // SQL NULL.
			    temp = Integer.parseInt(strtemp[0]);
			} catch(NumberFormatException ne) {
			    temp = 0;
			}
			statement.setInt(i+1, temp);
		    } else
			statement.setInt(i+1, 0);
		    // INOUT registration is what makes x_error_code and x_error_message readable after
		    // execute; IN parameters are only bound.
		    switch(Column_and_Types[i][1]) {
			case OUT: 
			    statement.registerOutParameter(i+1, Column_and_Types[i][0]);
			    break;
			case INOUT: 
			    statement.registerOutParameter(i+1, Column_and_Types[i][0]);
			    break;
			default: 
		    }
		    strtemp = null;
		    break;
		case Types.VARCHAR:
		    if (strtemp != null) 
			statement.setString(i+1, strtemp[0]);
		    else
			statement.setString(i+1, null);
		    switch(Column_and_Types[i][1]) {
			case OUT: 
			    statement.registerOutParameter(i+1, Column_and_Types[i][0]);
			    break;
			case INOUT: 
			    statement.registerOutParameter(i+1, Column_and_Types[i][0]);
			    break;
			default: 
		    }
		    strtemp = null;
		    break;
		// No current column is typed DATE, so this branch is idle; it would assemble parts 0 to 4
		// and ampm of x_start_date or x_end_date.
		case Types.DATE:
		    if (UnicodeHelper.getStringParameterValues(request, Columns[i]) != null) {
                        String day = null;
                        String month = null;
                        String year = null;
                        String time = null;
                        String minutes = null;
                        if (Columns[i].equals("x_start_date0")) {
			    String strname = "x_start_date";
                            day = UnicodeHelper.getStringParameterValue(request, strname + (new Integer(0)).toString());
                            month = UnicodeHelper.getStringParameterValue(request, strname + (new Integer(1)).toString());
                            year = UnicodeHelper.getStringParameterValue(request, strname + (new Integer(2)).toString());
                            int ime = Integer.parseInt(UnicodeHelper.getStringParameterValue(request, strname + (new Integer(3)).toString() ));
                            String ampm = UnicodeHelper.getStringParameterValue(request, strname + "ampm");
                            // Maps 12-hour input to 24-hour: 12 AM gives 0, 7 PM gives 19, and 12
                            // PM stays 12.
                            if (ampm.equals("AM")) {
				if (ime == 12)
				    ime = 0;
                            } else if ((ime >= 0) && (ime <= 11))
                            	ime += 12;
                            time = new Integer(ime).toString();
                            minutes = UnicodeHelper.getStringParameterValue(request, strname + (new Integer(4)).toString()); 
                        } else {
		   	    String strname = "x_end_date";
                            day = UnicodeHelper.getStringParameterValue(request, strname + (new Integer(0)).toString());
                            month = UnicodeHelper.getStringParameterValue(request, strname + (new Integer(1)).toString());
                            year = UnicodeHelper.getStringParameterValue(request, strname + (new Integer(2)).toString());
                            int ime = Integer.parseInt(UnicodeHelper.getStringParameterValue(request, strname + (new Integer(3)).toString() ));
                            String ampm = UnicodeHelper.getStringParameterValue(request, strname + "ampm");
                            if (ampm.equals("AM")) {
				if (ime == 12)
				    ime = 0;
                            } else if ((ime >= 0) && (ime <= 11))
                            	ime += 12;
                            time = new Integer(ime).toString();
                            minutes = UnicodeHelper.getStringParameterValue(request, strname + (new Integer(4)).toString()); 
                        }
                        // Joins the parts as "day month year hour:minutes" for AroundDate to
                        // parse, then binds the result as a timestamp.
                        java.util.Date dt = AroundDate.formatDateFromString(day + " " + month + " " + year + " " + time + ":" + minutes);
                        statement.setTimestamp(i + 1, new java.sql.Timestamp(dt.getTime()));
		    }else {
		        statement.setTimestamp(i + 1, null);
		    }
		    switch(Column_and_Types[i][1]) {
			case OUT: 
			    statement.registerOutParameter(i+1, Column_and_Types[i][0]);
			    break;
			case INOUT: 
			    statement.registerOutParameter(i+1, Column_and_Types[i][0]);
			    break;
			default: 
		    }
		    strtemp = null;
		    break;
		// Any other SQL type leaves its placeholder unbound.
		default:
		}
	    }
	} catch (SQLException e) {
	    // Closes the half-built statement and clears the reference so the null return signals
	    // failure.
	    message = "" + e;
	    SQLHelper.closeStatement(statement);
	    statement = null;
	} catch(Exception ex) {
	    message = "" + ex;
	    SQLHelper.closeStatement(statement);
	    statement = null;
	}

	return statement;
    }

    private void postCreation(HttpServletRequest request, HttpServletResponse response) {}

    /**
     * Stored procedure invoked once per checked row.
     */
    private static String CREATE_RELATIONSHIP = "si_metric_sv.metric_group_cleanup";

    /**
     * Set by serve before any helper uses it to prepare a call.
     */
    private Connection connection;
    /**
     * Names in procedure order; each position plus one is its JDBC index and matches the same row
     * of si_relationship_types.
     */
    private String[] si_relationships =  {"x_metric_grp_id", "x_user_id", "x_metric_id", "x_enterprise_id", "x_error_code", "x_error_message"};
    /**
     * Rows are {java.sql.Types code, direction}; the final two are INOUT to carry back the
     * procedure's error code and message.
     */
    private int[][] si_relationship_types = {{Types.INTEGER, IN}, {Types.INTEGER, IN}, 
					     {Types.INTEGER, IN}, {Types.INTEGER, IN},
					     {Types.INTEGER, INOUT}, {Types.VARCHAR, INOUT}};

    /**
     * Direction codes read from the second entry of each type row.
     */
    private static final int IN = 0;
    private static final int OUT = 1;
    private static final int INOUT = 2;

    /**
     * Latest error text from any row or step; success never resets it.
     */
    private String message = null;
}
