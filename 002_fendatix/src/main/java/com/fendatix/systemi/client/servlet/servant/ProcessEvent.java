/*
 * Runs one stored-procedure call that processes an event from submitted form values, then reports
 * either success or a message. serve borrows a connection from the form processor and keeps it in
 * a field. processEvent builds the call text with prepareSQLQuery and binds each form value
 * through prepareCallableStatement, using the parallel params and param_types arrays. It then
 * executes the call and commits when the returned error code is 0; otherwise serve rolls back, and
 * the connection is handed back either way. Failure text lands in message, which getErrMessage
 * returns.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.util.AroundDate;
import com.fendatix.systemi.util.Convertion;
import com.fendatix.systemi.util.StringFormat;

import java.io.IOException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ProcessEvent extends AbstractPageServant{
	
	/**
	 * Log tag for every Logger call here, and the caller name passed to getDefaultConnection.
	 */
	protected String CLASS_ID = "ProcessEvent";
	/**
	 * Set on each serve call; getResourceMsg reads resources through it, so that method only works
	 * after serve has run.
	 */
	protected BaseFormProcessor bfp = null;
	
	public void serve(HttpServletRequest req, HttpServletResponse res, HttpServlet httpServlet) throws IOException, ServletException{
		
	}
	
	/**
	 * Main entry. Commits happen inside processEvent; here a false result triggers rollback. Any
	 * exception, including one from rollback, is rethrown as a ServletException after message is
	 * set to the ERROR resource text.
	 */
	public void serve(HashMap formData, BaseFormProcessor bfp) throws IOException, ServletException{
		
		this.bfp = bfp;
		try {
            connection = bfp.getDefaultConnection(CLASS_ID, false);            
            if(!processEvent(formData)){
            	// Reached both when the procedure reports a non-zero code and when processEvent
            	// caught an exception, so work from the call is discarded in either case.
            	connection.rollback();
            }
           
        } catch(Exception e) {
        	this.message = getResourceMsg("ERROR");
        	throw new ServletException(e.getMessage());            
        } finally {
        	// The connection is returned only when one was obtained, whether the call succeeded or
        	// failed.
        	if(connection != null) bfp.returnConnection(connection);
        }
		
    }
	
	/**
	 * Holds the procedure's own x_error_message text, the ERROR resource text, or null if nothing
	 * failed.
	 */
	public String getErrMessage(){
		return message;
	}
	
	/**
	 * Prepare SQL query for the given procedure name.
	 *
	 * @param  params_  String array containing parameter names.
	 * @param  procname procedure name.
	 * @return string for the procedure execution with dynamic parameters.
	 */
	private String prepareSQLQuery( String[] params_, String procname ) {
		// Writes one ? per parameter name, separated by commas: three names and procedure p give
		// "call p (?,?,?)", and an empty array gives "call p ()". The names never appear in the
		// text, so the array order is the binding order.
		String query = "call "+procname+" (";
		for (int i=0;i<params_.length;i++){
			query = query + "?";
			if (i < params_.length-1) query = query + ",";
		}
		return query + ")";
	}
	
	/**
	 * Returns true only when the procedure ran and x_error_code came back 0, and only then
	 * commits. A non-zero code puts the procedure's x_error_message into message; any exception
	 * puts the ERROR resource text there instead.
	 */
	private boolean processEvent(HashMap formData){
		
		String query = prepareSQLQuery( params, REASSIGN_EVENT_PROC );
		Logger.debug(CLASS_ID, "query: "+query, null);
		
		// prepareCallableStatement logs and swallows its own errors, so cstmt may be null or only
		// partly bound here. In that case execute throws, and the generic catch below reports
		// ERROR.
		CallableStatement cstmt = prepareCallableStatement( params, param_types, query,formData );
		Logger.debug(CLASS_ID, "HM: "+formData, null);
		
		boolean result = false;
        try {
           cstmt.execute();
           Logger.debug(CLASS_ID, "came here 1...", null);
          
           // findPos turns the name into a 1-based JDBC index: x_error_code sits at index 9 of
           // params, so this reads parameter 10, and x_error_message below reads parameter 11.
           int errcode = cstmt.getInt(findPos(params, "x_error_code"));
           if ( errcode == 0 ) {
              result = true;
              // The commit happens here rather than in serve, so only a zero code makes the call's
              // changes permanent.
              connection.commit();
           } else {
              this.message = cstmt.getString( findPos(params, "x_error_message") );
              
              Logger.debug(CLASS_ID, "errormsg: "+message, null);
           }
          
        } catch (SQLException se) {
           Logger.error(CLASS_ID,"SQLException...",se);
           result = false;
           message = getResourceMsg("ERROR");
        } catch (Exception e) {
           Logger.error(CLASS_ID,"Exception...",e);
           result = false;
           message = getResourceMsg("ERROR");
        } finally {
           try {
              // A failure while closing overwrites message with ERROR but leaves result unchanged,
              // so a committed call still returns true.
              if(cstmt != null )  cstmt.close();
           } catch (SQLException se2) {
        	   message = getResourceMsg("ERROR");
           }
        }
		
		return result;
	}
	
	/**
	 * Looks the key up in the processor's resource bundle and returns the value as is, even when
	 * it is null or empty; those two cases are only logged at debug level.
	 */
	public String getResourceMsg(String key) {
		boolean itemFound = false;
        String errorMsg = bfp.getResource().getString(key);               
        if ((errorMsg != null) && (errorMsg.length() > 0)) {
            itemFound = true;
        }
        
        
        if (!itemFound) 
            Logger.debug(CLASS_ID, "Failed to get item("+key+")"+
            							"from Resource file("+CLASS_ID+")", null);
        return errorMsg;        
    }
	
	/**
	 * Finds the position of Parameter in parameter array.
	 *
	 * @param  param String array containing parameter names
	 * @param  paramname parameter name to be searched
	 * @return 1-based index of the parameter name
	 */
	private int findPos( String param[], String paramname ) {
	   // Linear search for the first equal name. Because pos starts at 0, an absent name gives 1,
	   // the same as a match at index 0. For example, x_error_message at index 10 gives 11.
	   int pos=0;
	   for (int i=0;i<param.length;i++){
		   if ( param[i].equals(paramname) ) {
			   pos = i;
			   break;
		   }
	   }
	   Logger.debug(CLASS_ID, "pos: "+(pos+1), null);
	   return ( pos+1 );
	}
	
	/**
     * Prepare callable statement for the event procedure.
     *
     * @param  params procedure parameter names.
     * @param  paramtypes procedure parameter types.
     * @param  query_ callablestatement for procedure execution.
     * @param  formData Hashmap containing keys and corresponding values
     * @return callable statement with dynamic input parameter values.
     */
    public CallableStatement prepareCallableStatement(String[] params, int[][] paramtypes, String query_, HashMap formData){
       // Binds params[i] at JDBC position i+1, reading formData under the same name and converting
       // by paramtypes[i][0]. When paramtypes[i][1] is OUT or INOUT, the position is also
       // registered as an output. A missing key binds a default: an empty string, 0, or a null
       // timestamp.
       CallableStatement cstmt = null;
       String val=null;
       try {
            cstmt    = connection.prepareCall( query_ );
            for (int i=0;i<params.length;i++){
                Object obj = formData.get( params[i] );
                if(obj != null){
                    // A null entry leaves val unchanged, so each handled case below resets val to
                    // null; otherwise a missing key would reuse the previous parameter's value.
                    val = obj.toString();
                }
                switch ( paramtypes[i][0] ) {
                    
                    case java.sql.Types.VARCHAR:
                       
                        if(val!=null){                          
                            cstmt.setString(i+1,val);
                        } else{
                            cstmt.setString(i+1,"");
                        }
                        switch ( paramtypes[i][1] ) {
                            case OUT: cstmt.registerOutParameter(i+1, paramtypes[i][0]); break;
                            case INOUT: cstmt.registerOutParameter(i+1, paramtypes[i][0]); break;
                        }
                        val = null;
                        break;
                     
                     case java.sql.Types.INTEGER:
                      
                        int tmp=0;
                        if(val!=null){
                            // A non-numeric value such as "12a" binds 0, the same as a missing
                            // one.
                            try {
                                tmp = Integer.parseInt(val);
                            } catch (java.lang.NumberFormatException nfe) {
                                tmp = 0;
                            }
                           
                            cstmt.setInt(i+1,tmp);
                        }else{
                            cstmt.setInt(i+1,0);
                        }
                        switch ( paramtypes[i][1] ) {
                            case OUT: cstmt.registerOutParameter(i+1, paramtypes[i][0]); break;
                            case INOUT: cstmt.registerOutParameter(i+1, paramtypes[i][0]); break;
                        }
                        val = null;
                        break;
                     
                     case java.sql.Types.DATE:
                     
                        if(val!=null){
                            // A string that AroundDate cannot turn into a Date binds SQL NULL
                            // instead of failing.
                            Date d = AroundDate.formatDateFromString(val);
                           
                            if(d==null){
                                cstmt.setTimestamp(i+1, null);
                            }else{
                                cstmt.setTimestamp(i+1, new Timestamp(d.getTime()));
                            }                           
                        }else{
                            cstmt.setTimestamp(i+1, null);
                        }
                        switch ( paramtypes[i][1] ) {
                            case OUT: cstmt.registerOutParameter(i+1, paramtypes[i][0]); break;
                            case INOUT: cstmt.registerOutParameter(i+1, paramtypes[i][0]); break;
                        }
                        val = null;
                        break;
                    // custom type codes bound as formatted strings
                    case 4001:
                    case 4002:
                        // A missing value, or exactly the text 88888888, binds an empty string.
                        // Any other value is formatted by Convertion.format for 4001 or by a new
                        // StringFormat for 4002.
                        if(val!=null && !"88888888".equals(val)){
                           
                            if (paramtypes[i][0]==4001)
                                cstmt.setString(i+1, Convertion.format(val));
                            else
                                cstmt.setString(i+1,new StringFormat().format(val));
                           
                        }else{
                            cstmt.setString(i+1,"");
                        }
                        switch ( paramtypes[i][1] ) {
                            case OUT: cstmt.registerOutParameter(i+1, paramtypes[i][0]); break;
                            case INOUT: cstmt.registerOutParameter(i+1, paramtypes[i][0]); break;
                        } 
                        val = null;
                        break;
                }            
            }
        } catch (SQLException se) {
           Logger.error(CLASS_ID,"prepareCallableStatement",se);
        } catch (Exception se) {
           Logger.error(CLASS_ID,"prepareCallableStatement",se);
        }
        return cstmt;
     }
	
	/**
     * Procedure that processes the event.
     */  
     private static String REASSIGN_EVENT_PROC = "si_ems_sv.process_event_new";
     /**
      * Borrowed in serve and returned in its finally block; processEvent and
      * prepareCallableStatement use it in between, so they cannot run before serve sets it.
      */
     private Connection  connection;
 /**
     * Procedure parameter names.
     */
    private String[] params = new String[] {
    										"x_transaction_type",
    										"x_enterprise_id",
            								"x_users_list",
            								"x_user_id",
            								"x_process_instance_id",
            								"x_infolet_id",
            								"x_captured_by",
            								"x_assignment_id",
            								"x_reassigned_by",
            								"x_error_code",
            								"x_error_message"};
            
    /**
     * Procedure parameter types.
     */
    private int[][] param_types = new int[][] { 
    	{java.sql.Types.INTEGER, IN}, // x_transaction_type
        {java.sql.Types.INTEGER, IN}, // x_enterprise_id
        {java.sql.Types.VARCHAR, IN}, // x_users_list
        {java.sql.Types.INTEGER, IN}, // x_user_id
        {java.sql.Types.INTEGER, IN}, // x_process_instance_id
        {java.sql.Types.INTEGER, IN}, // x_infolet_id
        {java.sql.Types.INTEGER, IN}, // x_captured_by
        {java.sql.Types.INTEGER, IN}, // x_assignment_id
        {java.sql.Types.INTEGER, IN}, // x_reassigned_by
        {java.sql.Types.INTEGER, INOUT}, // x_error_code
        {java.sql.Types.VARCHAR, INOUT} // x_error_message
        };
	 /** Input Parameter type. */
	
	    private static final int IN = 0;
	   
	     /** Output Parameter type. */
	   
	     private static final int OUT = 1;
	   
	     /** Input/Output Parameter type. */
	   
	     private static final int INOUT = 2;
	     /** Error message. */
	
	    private String message = null;
}
