/*
 * Creates or updates a user group through a stored procedure with sixteen positional parameters
 * and keeps the resulting group id. The constructor copies its arguments, turns the dates into
 * Timestamps and calls runsp at once. A group id of 0 is sent as NULL in the INOUT first
 * parameter, and on success the id the procedure returns there is read back and exposed through
 * getgroupuid. The error code and message come from parameters 15 and 16. An exception during
 * execution is stored in x_error_message, while a binding failure writes "error_alert" into the
 * caller's result map.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.HashMap;

public class Todbusergroup
{
private static final String CREATE_ARCHIVE = "SI_USER_SV.process_user_groups";
private static final String CLASS_ID="Todbusergroup";

	private static final int IN    = 0;
	private static final int OUT   = 1;
	private static final int INOUT = 2;		
	private Connection connection = null;
	    
	/**
	 * Rows match si_relationships in order; the first row is INOUT because the procedure may
	 * return the group id in it.
	 */
	private int[][] si_relationship_types = {
					  	 {Types.INTEGER    , INOUT}, 
						 {Types.INTEGER    , IN}, 
						 {Types.VARCHAR    , IN}, 
						 {Types.VARCHAR    , IN}, 
						 {Types.VARCHAR    , IN}, 
						 {Types.DATE       , IN},
						 {Types.DATE       , IN},
						 {Types.INTEGER    , IN}, 
						 {Types.INTEGER    , IN}, 
						 {Types.VARCHAR    , IN},
						 {Types.VARCHAR    , IN}, 
						 {Types.INTEGER    , IN}, 
						 {Types.VARCHAR    , IN},
						 {Types.VARCHAR    , IN}, 
						 {Types.INTEGER    , INOUT},
						 {Types.VARCHAR    , INOUT}
						 };
	                                             
	/**
	 * The length of this array (16) sets the number of "?" placeholders in the call.
	 */
	private String[] si_relationships = {"x_user_group_id",
										"x_enterprise_id",
										"x_enterprise_name",
										"x_user_group_name",
										"x_description",
										"x_start_date",
										"x_end_date",
										"x_created_by",
										"x_last_updated_by",
										"x_comments",
										"x_xml",
										"x_loacle_id",
										"x_override_locale",
										"x_timezone_id",
										"x_error_code", 
										"x_error_message"};

	private int x_user_group_id = 0;
	private int x_enterprise_id = 0;
	private String x_enterprise_name=null;
	private String x_user_group_name =null;
	private String x_description =null;
	private Timestamp x_start_date = null;
	private Timestamp x_end_date = null;
	private int x_created_by = 0;
	private int x_last_updated_by = 0;
	private String x_comments = null;
	private String x_xml = null;		
	/**
	 * The -1 defaults for locale and timezone are bound as given with setInt, not converted to
	 * NULL.
	 */
	private int  x_locale_id = -1;
	private String x_override_locale = null;
	private int  x_timezone_id = -1;
	private int x_error_code = -1;
	private String x_error_message = null;	

	private HashMap result = null;

    public Todbusergroup(Connection con,
    			  		 int myUserGroupId,
    			  		 int enterpriseId,
    			  		 String enterprisename,
						 String myUserGroupName,
						 String myDescription,
						 java.util.Date startdate,
						 java.util.Date enddate,
						 int createdby,
						 int lastupdatedby,
						 String comments,
						 String xml,
						 int localeid,
						 String overrideLocale,
						 int tzid,
						 HashMap result)
	{	
		this.connection = con;

		this.x_user_group_id = myUserGroupId;
		this.x_enterprise_id = enterpriseId;
		this.x_enterprise_name = enterprisename;
		this.x_user_group_name = myUserGroupName;		
		this.x_description = myDescription;
		// A null date leaves the Timestamp null, and a non-null one keeps its millisecond value.
		if (startdate != null)
			this.x_start_date = new Timestamp(startdate.getTime());
		if (enddate != null)
			this.x_end_date = new Timestamp(enddate.getTime());
		this.x_created_by = createdby;
		this.x_last_updated_by = lastupdatedby;	
		this.x_comments = comments;
		this.x_xml = xml;
		this.x_locale_id = localeid;
		this.x_override_locale  = overrideLocale;	
		this.x_timezone_id  = tzid;	
		
		this.result = result;
	
		// Runs the procedure inside the constructor, so the caller reads the outcome through the
		// getters right after new.
		this.runsp();
	}
		

	public void runsp()
	{
		CallableStatement csmt = null;

		// perform the create		
		csmt = prepareCallableStatement(this.connection, this.prepareSQLQuery(si_relationships, CREATE_ARCHIVE));
		try
		{
			Logger.debug(CLASS_ID, "Todbusergroup:callablestatment",null);
			csmt.execute();
			Logger.debug(CLASS_ID, "finish execution",null);

			// Index 15 is the INOUT error code; 0 means success.
			int error_num = csmt.getInt(15);
			if (error_num == 0)
			{
				Logger.debug(CLASS_ID, "success to call store procedure",null);
				this.x_error_code = error_num;
				// Only a group created with id 0 picks up the new id from parameter 1, and an id
				// passed in is kept unchanged.
				if (x_user_group_id==0)
				    this.x_user_group_id=csmt.getInt(1);
			}
			else
			{
				this.x_error_code = error_num;
				this.x_error_message = csmt.getString(16);
				Logger.error(CLASS_ID, "Stored Procedure error:"+this.x_error_message,null);
			}
		}
		catch (Exception e)
		{
			Logger.error(CLASS_ID, "csmt exec error: "+e.getMessage(),null);
     		// Unlike a procedure error, an exception leaves x_error_code at -1, puts the exception
     		// text in x_error_message and adds nothing to result.
     		this.x_error_message = e.getMessage();		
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
			// Registering parameter 1 as output and then binding it makes it INOUT: NULL for a new
			// group, otherwise the existing id.
			csmt.registerOutParameter(1, Types.INTEGER);
										
			if (this.x_user_group_id == 0)
				csmt.setNull(1, Types.INTEGER);
			else
				csmt.setInt(1,this.x_user_group_id);
			csmt.setInt(2,this.x_enterprise_id);
			csmt.setString(3,this.x_enterprise_name);	
			csmt.setString(4,this.x_user_group_name);
											
			// The description is expected to be non-null; an empty one is sent as SQL NULL.
			if (this.x_description.equals(""))
				csmt.setNull(5, Types.VARCHAR);
			else
				csmt.setString(5,this.x_description);
											
			// The start date is bound without a null check, unlike the end date, which is sent as
			// a DATE NULL when absent.
			csmt.setTimestamp(6,this.x_start_date); 
									
			if (x_end_date == null)
				csmt.setNull(7, Types.DATE);
			else
				csmt.setTimestamp(7,this.x_end_date);
											
			if (this.x_created_by != 0)
				csmt.setInt(8,this.x_created_by);
			else
				csmt.setNull(8, Types.INTEGER);
			
			csmt.setInt(9, this.x_last_updated_by);
										
			// Comments that are null or empty become NULL, but xml becomes NULL only when null, so
			// an empty xml string is sent as "".
			if ((this.x_comments == null) || (this.x_comments.equals("")))
				csmt.setNull(10, Types.VARCHAR);
			else
				csmt.setString(10, this.x_comments);
											
			if (this.x_xml == null)
				csmt.setNull(11, Types.VARCHAR);
			else
				csmt.setString(11, this.x_xml);
					
			csmt.setInt(12,x_locale_id);	
							
			if (this.x_override_locale  == null)
				csmt.setNull(13, Types.VARCHAR);			
			else
				csmt.setString(13, this.x_override_locale);
										
			csmt.setInt(14, this.x_timezone_id); 

			// Parameters 15 and 16 start at 0 and "" and are registered as outputs for runsp to
			// read.
			csmt.setInt(15, 0); 
			csmt.registerOutParameter(15, Types.INTEGER);
			csmt.setString(16, "");
			csmt.registerOutParameter(16, Types.VARCHAR);	
		 
		} 
		catch (Exception oexp)
		{
			Logger.error(CLASS_ID, "preparedcallstatement:"+oexp.getMessage(),null);
  		    result.put("error_alert", "An error occurred. Please contact the System Administrator.");
			// This early return hands back the same statement the final return would, possibly
			// null.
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
	protected int getgroupuid()
	{
		return this.x_user_group_id;
	}
}
