/*
 * Writes one user profile entry, a name and value for a user, through a stored procedure with ten
 * positional parameters. The constructor stores its arguments and runs the call at once. runsp
 * reads the error code at position 9 and the message at position 10. No result map is involved, so
 * failures show only in the log and through geterrorcode and geterrormessage.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Types;

public class Todbuserprofiles
{
private static final String CREATE_USER_PROFILE = "SI_USER_SV.process_user_profiles";
private static final String CLASS_ID="Todbuserprofiles";

	private static final int IN    = 0;
	private static final int OUT   = 1;
	private static final int INOUT = 2;		
	private Connection connection = null;
	    
	/**
	 * Rows match si_relationships in order, and only the last two (error code and message) are
	 * INOUT.
	 */
	private int[][] si_relationship_types = {
					  	 {Types.INTEGER    , IN}, 
						 {Types.VARCHAR    , IN},
						 {Types.VARCHAR    , IN},
						 {Types.INTEGER    , IN}, 
						 {Types.INTEGER    , IN},  
						 {Types.INTEGER    , IN},  
						 {Types.VARCHAR    , IN}, 
						 {Types.VARCHAR    , IN},
						 {Types.INTEGER	   , INOUT},                               
						 {Types.VARCHAR    , INOUT}
						};
	                                             
	/**
	 * Ten names produce "call SI_USER_SV.process_user_profiles(?,?,?,?,?,?,?,?,?,?)" in
	 * prepareSQLQuery.
	 */
	private String[] si_relationships = {"x_profile_id",
										"x_profile",
										"x_profile_value",
										"x_user_id",
										"x_created_by",
										"x_last_updated_by",
										"x_comments",
										"x_xml",
										"x_error_code",
										"x_error_message"};
										
	private int x_profile_id = 0;
	private String x_profile =null;
	private String x_profile_value =null;
	private int x_user_id =0;
	private int x_created_by = 0;
	private int x_last_updated_by = 0;
	private String x_comments =null;
	private String x_xml = null;
	/**
	 * Stays -1 when execute throws, since only a successful execute assigns the code.
	 */
	private int x_error_code = -1;
	private String x_error_message = null;	

    public Todbuserprofiles(Connection con,
    					  int profileuid,
    					  String profilename,
    					  String profilevalue,
    					  int useruid,
    					  int createdby,
    					  int lastupdatedby,
    					  String comments,
    					  String xml)
	{	
		this.connection = con;
		this.x_profile_id = profileuid;
		this.x_profile = profilename;
		this.x_profile_value = profilevalue;
		this.x_user_id = useruid;
		this.x_created_by = createdby;
		this.x_last_updated_by = lastupdatedby;	
		this.x_comments = comments;
		this.x_xml = xml;
	
		// The procedure runs during construction, so all fields above must be set first.
		this.runsp();
	}
		

	public void runsp()
	{
		CallableStatement csmt = null;

		// perform the create		
		csmt = prepareCallableStatement(this.connection, this.prepareSQLQuery(si_relationships, CREATE_USER_PROFILE));
		try
		{
			Logger.debug(CLASS_ID, "Todbuserprofiles:callablestatment",null);
			csmt.execute();
			Logger.debug(CLASS_ID, "finish execution",null);

			// A code of 0 is success; any other code leads to reading the message from parameter
			// 10.
			int error_num = csmt.getInt(9);
			if (error_num == 0)
			{
				Logger.debug(CLASS_ID, "success to call store procedure",null);
				this.x_error_code = error_num;
			}
			else
			{
				this.x_error_code = error_num;
				this.x_error_message = csmt.getString(10);
				Logger.error(CLASS_ID, "Stored Procedure error:"+this.x_error_message,null);   				
			}
		}
		catch (Exception e)
		{
			// An exception is only logged, leaving the code at -1 and the message null.
			Logger.error(CLASS_ID, "csmt exec error: "+e.getMessage(),null);   		
		}
	    finally 
        {
            if (csmt!=null)
            {
                try
                {
                    csmt.close();
                }
                catch (Exception oException)
                {
                    Logger.error(CLASS_ID, "csmt can't be closed :"+oException.getMessage(),null);   
                }
            }
        }
	}

	private String prepareSQLQuery(String[] si_relationships, String sCreateRequest)
	{
		String sAlmQuery = "call " + sCreateRequest + "(";

		for (int i = 0; i < si_relationships.length; i++)
		{
			sAlmQuery += "?";
			if (i < si_relationships.length - 1)
			{
				sAlmQuery += ",";
			}
		}

		sAlmQuery += ")";
		return sAlmQuery;
	}

	private CallableStatement prepareCallableStatement(Connection connection, String sCreateRequest)
	{
		CallableStatement csmt = null;
		try 
		{
			csmt = connection.prepareCall(sCreateRequest);

			// The profile id is bound as given, even when 0, unlike the user-group call, which
			// turns 0 into NULL.
			csmt.setInt(1,this.x_profile_id);
			// Parameter 2 is the profile name passed to the constructor.
			csmt.setString(2,this.x_profile);
			csmt.setString(3,this.x_profile_value);	
			csmt.setInt(4, this.x_user_id);
			
			// A creator id of 0 is sent as SQL NULL.
			if (x_created_by != 0)
			    csmt.setInt(5, this.x_created_by);
			else
				csmt.setNull(5, Types.INTEGER);
			
			csmt.setInt(6, this.x_last_updated_by);
			// Comments go through setString without a null check, while xml below gets an explicit
			// VARCHAR NULL when absent.
			csmt.setString(7, this.x_comments);
											
			if (this.x_xml == null)
				csmt.setNull(8, Types.VARCHAR);
			else
				csmt.setString(8, this.x_xml);

			// Binding and then registering 9 and 10 makes them INOUT, with starting values 0 and
			// "".
			csmt.setInt(9, 0); 
			csmt.registerOutParameter(9, Types.INTEGER);
			csmt.setString(10, "");
			csmt.registerOutParameter(10, Types.VARCHAR);	
		 
		} 
		catch (Exception oexp)
		{
			Logger.error(CLASS_ID, "preparedcallstatement:"+oexp.getMessage(),null);
  		    // After a failure the statement is still returned, possibly null or only partly bound.
  		    return csmt;		 
		}
		finally
		{
			Logger.debug(CLASS_ID, "preparedcallstatement: finally...",null);
		}
		return csmt;
	}
	
	protected int geterrorcode()
	{
		return this.x_error_code;
	}
	protected String geterrormessage()
	{
		return this.x_error_message;
	}

}
