/*
 * Calls the stored procedure SI_USER_SV.process_user_group_profiles once for one user group
 * profile. The constructor stores its arguments and runs runsp straight away. runsp builds the
 * call text with prepareSQLQuery, binds eight input values and two output slots in
 * prepareCallableStatement, executes, and reads the error code and message back into fields. Any
 * exception, or a non-zero error code, is logged and reported by putting error_alert into the
 * caller's result map; geterrorcode and geterrormessage then expose the outcome.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Types;
import java.util.HashMap;

// SI_USER_GROUP_PROFILES_S# call si_user_sv.process_user_group_profiles
// x_profile_id            IN NUMBER DEFAULT NULL
// x_profile_name          IN VARCHAR2 DEFAULT NULL
// x_profile_value         IN VARCHAR2 DEFAULT NULL
// x_user_group_id         IN NUMBER DEFAULT NULL
// x_created_by            IN NUMBER DEFAULT NULL
// x_last_updated_by       IN NUMBER DEFAULT NULL
// x_comments               IN VARCHAR2 DEFAULT NULL
// x_xml                   IN CLOB DEFAULT NULL 
// x_error_code            OUT NUMBER
// x_error_message         OUT VARCHAR2
//
public class Todbgroupprofiles {

	private static final String CREATE_ARCHIVE ="SI_USER_SV.process_user_group_profiles";
	private static final String CLASS_ID ="Todbgroupprofiles";
		
	// VALID query param types
		private static final int IN =0;
		private static final int OUT=1;
		private static final int INOUT=2;

	//INSTANCE fields
	private Connection connection =null;
	private int [][] si_relationship_types =	{
											{Types.INTEGER  ,IN},  
											{Types.VARCHAR  ,IN},  
											{Types.VARCHAR  ,IN},  
											{Types.INTEGER  ,IN},  
											{Types.INTEGER  ,IN},
											{Types.INTEGER  ,IN}, 
											{Types.VARCHAR  ,IN}, 
											{Types.VARCHAR  ,IN}, 
											{Types.INTEGER  ,INOUT}, 
											{Types.VARCHAR  ,INOUT}};	 
												
	/**
	 * Only the number of entries matters to prepareSQLQuery, which emits one placeholder per name;
	 * ten names give ten placeholders, matching the ten positions bound below.
	 */
	private String [] si_relationships = 	{
											"x_profile_id",
											"x_profile",
											"x_profile_value",
											"x_user_group_id",
											"x_created_by",
											"x_last_updated_by",
											"x_comments",
											"x_xml",
											"x_error_code",
											"x_error_message"};
													
	private int x_profile_id	= 0;
	private String x_profile	= null;
	private String x_profile_value = null;
	private int x_user_group_id= 0;
	private int x_created_by = 0;
	private int x_last_updated_by=0;
	private String x_comments=null;
	private String x_xml=null;
	/**
	 * Keeps -1 if execution throws before the code is read; 0 means the procedure reported
	 * success.
	 */
	private int x_error_code	= -1;
	private String x_error_message = null;
	private HashMap result;
  
    /**
     * The procedure runs during construction, so the object is complete only after the database
     * call; result must be non-null because every failure path writes error_alert into it.
     */
    public Todbgroupprofiles(Connection con, int x_profile_id,String x_profile,String x_profile_value, int x_user_group_id, int x_created_by, int x_last_updated_by,	String x_comments, String x_xml, HashMap result)
    {
        this.connection = con;
		this.x_profile_id = x_profile_id;
		this.x_profile = x_profile;
		this.x_profile_value = x_profile_value;
		this.x_user_group_id = x_user_group_id;
		this.x_created_by = x_created_by;
		this.x_last_updated_by = x_last_updated_by;
		this.x_comments = x_comments;
		this.x_xml = x_xml; 	
		this.result=result;
		this.runsp();
	}
	
	public  void runsp() {
		
		String si_query =this.prepareSQLQuery(si_relationships, this.CREATE_ARCHIVE);
		
		// If preparation threw, this can be null and execute below throws too, landing in the same
		// catch that sets error_alert.
		CallableStatement cSt = this.prepareCallableStatement(connection, si_query);
		
		try {
			Logger.debug(CLASS_ID, Todbgroupprofiles.CLASS_ID + ":callablestatment",null);		
			cSt.execute();
			Logger.debug(CLASS_ID, "finish execution",null);		
			x_error_code = cSt.getInt(9);
			// A non-zero code reads the message from out position 10; the result map gets only a
			// generic error_alert text, while the procedure's message goes to the log and
			// geterrormessage.
			if(x_error_code == 0){
				Logger.debug(CLASS_ID, "success to call store procedure",null);
			}else {
				x_error_message = cSt.getString(10);
				Logger.error(CLASS_ID, "Stored Procedure error:"+x_error_message,null);					
				result.put("error_alert", "An error occurred. Please contact the System Administrator.");
			}	
		}catch(Exception e) {
			Logger.error(CLASS_ID, "csmt exec error: "+e.getMessage(),null);
			result.put("error_alert", "An error occurred. Please contact the System Administrator.");
	
		}finally {
			try {if (cSt != null) cSt.close();}catch(Exception e) {
				Logger.error(CLASS_ID, "csmt can't be closed :"+e.getMessage(), null);
			}
		}
    }
    
	private String prepareSQLQuery(String [] si_relationships, String si_rs_wrapper ) {
		//native query for callable statement
		String si_query="call "+si_rs_wrapper+"(";
		// For three names this would produce call NAME(?,?,?): a comma follows every placeholder
		// except the last.
		for(int i=0; i<si_relationships.length;i++) {
			si_query +="?";	
			if(i < si_relationships.length-1 ) {
				si_query = si_query+",";
			}
		}
		si_query = si_query+")";	
		return si_query; 
	}

	private CallableStatement prepareCallableStatement(Connection c, String si_query ) {
	//statement bind var set
		CallableStatement cSt_1=null;
		try {
			// Positions are IN plus n, and IN is 0, so bindings run 1 to 10 in the order of
			// si_relationships.
			cSt_1 = c.prepareCall(si_query);
			//prepare in params for call
			//::Start Bind IN 
			cSt_1.setInt(Todbgroupprofiles.IN+1, this.x_profile_id);
			// The second parameter is sent as the given profile name.
			cSt_1.setString(Todbgroupprofiles.IN+2, this.x_profile);
			cSt_1.setString(Todbgroupprofiles.IN+3,x_profile_value);						
			cSt_1.setInt(Todbgroupprofiles.IN+4, this.x_user_group_id);
			// A creator id of 0 is sent as SQL NULL, while last_updated_by is bound as given even
			// when it is 0.
			if( x_created_by!=0) {
				cSt_1.setInt (Todbgroupprofiles.IN+5, this.x_created_by);
			}else {
				cSt_1.setNull(Todbgroupprofiles.IN+5, Types.INTEGER);
			}
			cSt_1.setInt(Todbgroupprofiles.IN+6, this.x_last_updated_by);
			cSt_1.setString(Todbgroupprofiles.IN+7,this.x_comments);
			// A null xml is sent as a typed VARCHAR null.
			if( this.x_xml == null) {
				cSt_1.setNull(Todbgroupprofiles.IN+8, Types.VARCHAR);
			}else {
				cSt_1.setString(Todbgroupprofiles.IN+8,this.x_xml);	
			}			
			//::OUT 
			cSt_1.setInt(Todbgroupprofiles.IN+9, 0);
			// Positions 9 and 10 get starting values and are registered as INTEGER and VARCHAR
			// outputs, which runsp reads with getInt(9) and getString(10) after execute.
			cSt_1.registerOutParameter(Todbgroupprofiles.IN+9, Types.INTEGER);
			cSt_1.setString(Todbgroupprofiles.IN+10, "");
			cSt_1.registerOutParameter(Todbgroupprofiles.IN+10, Types.VARCHAR);
		}catch(Exception e) {
			Logger.error(CLASS_ID, "preparedcallstatement:"+e.getMessage(),null);
			result.put("error_alert", "An error occurred. Please contact the System Administrator.");
		}finally {
			Logger.debug(CLASS_ID, "preparedcallstatement: finally...",null);		
		}
		return cSt_1;
	}


	protected int geterrorcode(){
		return x_error_code;
	}
	
	protected String geterrormessage(){
		return x_error_message;
	}
	
}
//End class
