/*
 * Creates a metric group through one stored procedure call inside a single database transaction.
 * serve takes a private connection from the controller's pool, using the DBURL, DBUSER and
 * DBPASSWD properties, and keeps it in the connection field. InsertRelation then builds the call
 * text, has prepareCallableStatement bind request values to it by name, executes it and checks
 * x_error_code. serve commits on success and rolls back otherwise. Error text lands in message,
 * which getresult returns. si_relationships and si_relationship_types must list parameters in the
 * same order, because index i selects both the name and its type and direction.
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
import java.io.PrintWriter;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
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

/*
 * Servant that creates a metric group through a stored procedure call.
 */
 
public class Createmetricgroups extends AbstractPageServant{   
	
	ResultSet rs1;
	Date  date1;
	public void serve( HttpServletRequest request,
			   		   HttpServletResponse response,
			   		   HttpServlet dispatcher )
		throws IOException, ServletException {
		
		boolean success = false;		
		PrintWriter writer = null;	    
		ConnectionPool cp = null;
		try {			
			Controller controller =
				( ( Dispatcher ) dispatcher ).getController();
			cp = controller.getPrivateConnectionPool();
			Properties props = controller.getPrivateProperties();										  
			// The connection is kept in a field because prepareCallableStatement and
			// InsertRelation take no connection argument, so serve must set it before binding
			// starts, and the commit or rollback below covers the procedure call.
			connection = cp.getConnection(
												 "Createmetricgroups",
												 props.getProperty( "DBURL" ),
												 props.getProperty( "DBUSER" ),
												 props.getProperty( "DBPASSWD" ) );		   					
			success = InsertRelation(request,writer);
			// InsertRelation returns true only when binding worked, execute did not throw and the
			// procedure returned 0 in x_error_code; every other outcome leads to the rollback.
			if (success){
				connection.commit();		//if all OK do a COMMIT
			}else{
				connection.rollback();
			}
							
								  
		} catch (SQLException e){
			// On this path neither commit nor rollback runs; the error goes to the servlet log and
			// its text goes into message.
			dispatcher.log( "Createmetricgroups: database error", e );
			message = e.getMessage();
		}
		// The connection goes back to the pool on both the normal path and the SQLException path.
		cp.returnConnection( connection );
	}
	/**
	 * Returns the last error text, or null when nothing has failed on this instance.
	 */
	String getresult(){
		return message;
	}
	//PRIVATE functions...
	//poor mans' PROC ( or FUNCTION) string generator.
	private String prepareSQLQuery( String[] parameters, String stored_proc_name ) {
		// Builds a JDBC call escape with one placeholder per name, since both ternary branches
		// give "?"; the 13 names in si_relationships give "call si_metric_sv.process_metric_groups
		// (" followed by 13 marks separated by 12 commas and then ")".
		String query = "call "+stored_proc_name + " (";
		for (int i=0;i< parameters.length;i++){
			query = query + (parameters[i].equals( "x_xml" ) ? "?" : "?" );
			if ( i < parameters.length-1) {
				query = query + ",";
			}
		}
		query = query + ")";
		return query;
	}
	
	//check to see if the createing was successful or not
	private boolean InsertRelation( HttpServletRequest request, PrintWriter writer ){
		CallableStatement _prep = null;
		boolean passed = false;
		// The placeholder count and the bound parameters both come from si_relationships, which
		// keeps the call text and the bindings in step.
		_prep = prepareCallableStatement( si_relationships, si_relationship_types,
			prepareSQLQuery( si_relationships, CREATE_RELATIONSHIP ), request, writer );	
		// A null statement means binding failed and prepareCallableStatement has already stored
		// the reason in message.
		if ( _prep == null ) {
			return false;
		}
		
		try {			
			_prep.execute();
			_prep.getInt(findPos(si_relationships,"x_metric_group_id"));	
			// The error code is an INOUT parameter registered during binding; findPos gives its
			// 1-based position, which is 12 for index 11.
			if ( _prep.getInt(findPos(si_relationships,"x_error_code")) == 0 ){
				passed = true;
			}else{ 
				//else get the error message and show it.
				String err_msg = _prep.getString(findPos(si_relationships,"x_error_message"));
				message=err_msg;										
				passed = false;
			}			
			
		} catch ( SQLException e) {
			message = e.getMessage();
			passed = false;
		} catch ( Exception e ) {
			message = e.getMessage();
			passed = false;
		} finally {
					// The statement is closed on success, on a nonzero code and after any
					// exception.
					SQLHelper.closeStatement( _prep );
		}
			
		return passed;
	} //InsertRelation

	/**
	 * Returns the index of the first matching name plus one, to match JDBC's 1-based positions;
	 * when no name matches, loc stays 0, so 1 is returned.
	 */
	private int findPos (String[] parameters, String params){
		int loc = 0;
		for (int i=0;i < parameters.length; i++){
			if ( parameters[i].equals(params) ){
				loc = i;
				break;
			}
		}
		return (loc+1);
	}//findPos	

	/**
	 * Binds request values by name and registers OUT and INOUT parameters. If binding throws, the
	 * statement is closed and null is returned.
	 */
	private CallableStatement prepareCallableStatement( String[] parameters, 
														int [] [] types, 
														String actual_query, 
													    HttpServletRequest request,
														PrintWriter writer ) 
	{
		CallableStatement cs = null;
		try 
		{
			cs=connection.prepareCall( actual_query );
			// Parameter i is bound at JDBC position i+1, and types[i][0] picks the binding branch.
			for (int i=0; i< parameters.length; i++ )
			{ 
				 UnicodeHelper.getStringParameterValue( request, parameters[i] );				
				switch ( types[i][0] )
				{									
					case Types.INTEGER :
						{
							String[] val;
							// Only the first request value is used; a missing or unparsable value
							// binds 0, so "12a" binds 0.
							val = UnicodeHelper.getStringParameterValues( request, parameters[i] );							
							if ( val != null ) {
								int valu = 0;
								try{
									valu = Integer.parseInt(val[0]);
								} catch (NumberFormatException e) {
									//do nothing...
								}
								cs.setInt( i+1, valu );
							} else {
								cs.setInt( i+1, 0 );
							}
																
							// OUT and INOUT parameters are also registered, so the procedure's
							// values can be read after execute.
							switch ( types[i][1] )
							{
								case IN:								
									break;
								case OUT://same as INOUT...
								case INOUT: 
									cs.registerOutParameter( i+1, types[i][0] );
							}
							val=null;
							break;
						}
					case Types.VARCHAR :
						{						
							String[] val;
							// A missing text field binds an empty string rather than SQL NULL.
							val = UnicodeHelper.getStringParameterValues( request, parameters[i] );
							if ( val != null ) {
								cs.setString( i+1, val[0] );
							} else {
								cs.setString( i+1, "" );
							}
							
							switch ( types[i][1] )
							{
								case IN:								
									break;
								case OUT:
									//same as INOUT
								case INOUT: 
									cs.registerOutParameter( i+1, types[i][0] ); 
									break;
							}
							val=null;							
							break;
						}
					case Types.DATE :
						{
							DateConverter dateConverter =
								DateConvFactory.getInstance();
							HashMap returnMap = new HashMap(); //map to fill with date related values for storage.
							
							// The date is assembled from seven request fields named after the
							// parameter, such as x_start_DAY through x_start_AMPM.
							java.util.Date d = dateConverter.fieldsToTimestamp(
								parameters[i]+"_DAY",
								parameters[i]+"_MONTH",
								parameters[i]+"_YEAR",
								parameters[i]+"_HOUR",
								parameters[i]+"_MINUTE",
								parameters[i]+"_SECOND",
								parameters[i]+"_AMPM",
								request,
								returnMap );
							Logger.debug("DateFactory", "CreateDATETHINGY="+d, null);
							// A date that cannot be assembled binds a SQL NULL timestamp.
							if ( d != null )	
							{
								cs.setTimestamp( i+1, new Timestamp( d.getTime() ) );
							} else {
								cs.setTimestamp( i+1, null );
							}							
							switch ( types[i][1] )
							{
								case IN:								
									break;
								case OUT:
									//same as INOUT
								case INOUT: 
									cs.registerOutParameter( i+1, types[i][0] ); 
									break;
							}
							break;
						}
								
				}
			}
			return cs;
		} //try
		catch ( SQLException sq )
			{			
				// On any failure the partly bound statement is closed and null is returned, so
				// callers never receive a half-prepared statement.
				SQLHelper.closeStatement( cs );
				cs = null;
				message = sq.getMessage();
			}
		catch (Exception e) 
			{				
				SQLHelper.closeStatement( cs );
				cs = null;
				message = e.getMessage();
			}
		return cs;
	} //prepareCallableStatement
	
    private void postCreation( HttpServletRequest request, HttpServletResponse response ){
		//redirect to the manage metric groups
			try {
				// Sends the browser to Managemetricgroups with the request's x_enterprise_id as
				// ent_id; any exception from the redirect is ignored.
				response.sendRedirect("/servlets/systemi/Managemetricgroups?ent_id=" + UnicodeHelper.getStringParameterValue(request, "x_enterprise_id"));
			} catch (Exception e ){
				
			}
	} //postCreation
	
	private static String CREATE_RELATIONSHIP = "si_metric_sv.process_metric_groups";
	
	private Connection connection;
	
	//define these in the same sequence as the RECORDS and the RECORDS arrays).
	private String[] si_relationships = {
		"x_metric_group_id",  //INOUT INTEGER
		"x_enterprise_id", //IN INTEGER
		"x_enterprise_name", //VARCHAR
		"x_metric_group_name", //VARCHAR
		"x_description", //VARCHAR
		"x_start", //DATE
		"x_end", //DATE
		"x_created_by",// INT
		"x_updated_by",// INT
		"x_comments",  //VARCHAR
		"x_xml",
		"x_error_code",
		"x_error_message"
		};
		
	/**
	 * Each row gives the SQL type at [0] and the direction (IN, OUT or INOUT) at [1] for the name
	 * at the same index in si_relationships.
	 */
	private int[] [] si_relationship_types = {
									 { Types.INTEGER, INOUT },//metric_group_id
									 { Types.INTEGER, IN },//enterprise id
									 { Types.VARCHAR, IN },//enterprise name
									 { Types.VARCHAR, IN },//metric_group name
									 { Types.VARCHAR, IN },//description
									 { Types.DATE, IN },//start
									 { Types.DATE, IN },//end
									 { Types.INTEGER,  IN },
									 { Types.INTEGER,  IN },									 
									 { Types.VARCHAR, IN },
									 { Types.VARCHAR, IN },
									 { Types.INTEGER, INOUT },//err code
									 { Types.VARCHAR, INOUT } //err msg
									 };		
									 
	/**
	 * Direction codes stored in column 1 of the types table.
	 */
	private static final int IN	   = 0;
	private static final int OUT   = 1;
	private static final int INOUT = 2;

	String message =null;
}
