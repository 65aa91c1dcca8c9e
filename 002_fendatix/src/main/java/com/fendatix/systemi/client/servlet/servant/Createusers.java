/*
 * Creates a user in three database steps on one connection from servlet.getDefaultConnection. The
 * steps are a stored-procedure call that inserts the user and returns its id, a call that stores
 * the user's responsibility flags under that id, and one Todbuserprofiles write per profile pair
 * parsed from "postprofilepair". serve owns the connection: it commits when createUser reports
 * success and rolls back otherwise, and createUser leaves procedure error text in message for
 * getMessages. Each procedure is described by parallel arrays of parameter names and {SQL type,
 * mode} rows, which ServletHelper and SQLHelper use to bind the request map and locate
 * out-parameters.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.servlet.ServletHelper;
import com.fendatix.systemi.sql.SQLHelper;

import java.io.IOException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ParameterMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.HashMap;
import java.util.Vector;

import javax.servlet.ServletException;

public class Createusers 
{
	
	protected String PROBLEM_UPDATING_DB = "Problem encountered while updating database. Please contact system administrator.";
    /**
     * Must match the "EPasswd" entry of si_users, since serve finds that parameter's type slot by
     * this name.
     */
    public static final String EPASSWD = "EPasswd";
    public void serve(HashMap m, BaseFormProcessor servlet) throws IOException, ServletException
    {
	    try {
    	       
                connection = servlet.getDefaultConnection(CLASS_ID, false);
                
                
               // When ChangePasswdType is "1", EPasswd is bound as VARCHAR instead of its listed
               // type code 4001; the change is written into this instance's si_user_types, so it
               // also stays for later calls on the same instance.
               if(m.get("ChangePasswdType")!=null && ((String)m.get("ChangePasswdType")).equals("1"))
               {
               
        		   for(int i=0; i<si_users.length; i++)
        		{
        			 if(si_users[i].equals(EPASSWD))
        			{
                         si_user_types[i][0] = Types.VARCHAR;
        			}
        		}
             } //end if

            // Commits only when all three steps succeed; a failed step or an exception caught in
            // createUser returns false, and the partial inserts are rolled back.
            if(createUser(m))
            {
            	
                connection.commit();
            }
            else
            {
                    connection.rollback();
                    Logger.error(CLASS_ID, "Rollback!", null);
                    Logger.error(CLASS_ID, "Rollback reason... " + message, null);
                    // Returned and nulled here so the finally block does not return the connection
                    // a second time.
                    servlet.returnConnection(connection);
                    connection = null;
            }
        }
        catch(SQLException sqlexception)
        {
            // createUser catches its own exceptions, so an SQLException here comes from getting
            // the connection, commit or rollback; it replaces message with the generic text.
            Logger.error(CLASS_ID, "SQL Exception", sqlexception);
            message = PROBLEM_UPDATING_DB;
        }
        finally
        {
            if(connection != null)
                servlet.returnConnection(connection);
        }
    }

    public String getMessages()
    {
        return message;
    }

	/**
	 * Returns true only when both procedure calls report errorcode 0 and every profile write
	 * reports 0; no profile pairs also counts as success. Caught exceptions are logged and leave
	 * the result false without setting message.
	 */
	private boolean createUser(HashMap paramsMap) 
	{
		boolean result = false;
		int user_id = -1, user_group_id=-1;
		Vector v = new Vector();
		// Built before the try so the finally block can close it on every path; parameters are
		// bound from paramsMap by the si_users names.
		CallableStatement statement = ServletHelper.prepareCallableStatement(connection, si_users, si_user_types, SQLHelper.prepareSQLQuery(1, si_users, CREATE_USER), paramsMap);
		try
		{	
			 String usergrpid = (String)paramsMap.get("usergroupid") ;	     
			 Logger.debug(CLASS_ID," ugid in hashmap ( will be passed as para) =" + usergrpid, null) ;
			 
		     //for create user  		   	 		
			 statement.execute();		
			 user_id = statement.getInt(SQLHelper.findPos(si_users, "Update_user_id"));
			 user_group_id = statement.getInt(SQLHelper.findPos(si_users, "usergroupid"));	
			 
			 Logger.debug(CLASS_ID," user id = " + user_id + " and user group id should be =" + user_group_id, null) ;
			 //error code
			 int error_code = statement.getInt(SQLHelper.findPos(si_users, "errorcode"));
			 
			 if(error_code == 0)//success
			 {
			     // Closed before the variable is reused; the finally block later closes the second
			     // statement, and closing an already closed JDBC statement has no effect.
			     statement.close();
			     
			     Logger.debug(CLASS_ID, "success to call stored procedure process_user" , null);
			      
			     statement = ServletHelper.prepareCallableStatement(connection, si_user_resps, si_resps_types, SQLHelper.prepareSQLQuery(1, si_user_resps, CREATE_USER_RESPS), paramsMap);			 
	             // Replaces whatever paramsMap held for Userid with the id just returned, linking
	             // the responsibilities to the new user.
	             statement.setInt(SQLHelper.findPos(si_user_resps, "Userid"), user_id);
			 
	             Logger.debug(CLASS_ID, "call stored procedure process_user_resp", null);
	                        	 				 
			     statement.execute();
		 
			     //error code
				 error_code = statement.getInt(SQLHelper.findPos(si_user_resps, "errorcode"));
				 if(error_code == 0)//success
				 {
	                Logger.debug(CLASS_ID, "success to call stored procedure: process_user_resp", null);
				    	 
				    statement.close();
	                    
		            String lastupdateby   = (String)paramsMap.get("lastupdatedby") ;	
				    String creationby     = (String)paramsMap.get("createdby") ;			    
				    String userprofile    = (String)paramsMap.get("postprofilepair") ;
				    String comments       = (String)paramsMap.get("Comments");
		            String userggr            = (String)paramsMap.get("usergroupid") ;			           
					
                    // Each element of v has the form name(value)id. For "Region(EMEA)12" the loop
                    // finds openParen 6 and closeParen 11, giving profile_name "Region",
                    // profile_value "EMEA" and profile_id 12.
                    getprofilepairvector(userprofile,  v);
        			
					 Logger.debug(CLASS_ID, "Before call stored procedure: process_user_profiles", null);
				   	 Logger.debug(CLASS_ID, " profileparitoken size =" + v.size() , null);
				   	   int iprofileloop = 0;   			    
					   for(int i = 0; i < v.size(); i++)
			            {
			    		   iprofileloop++;
			    		   Logger.debug(CLASS_ID, "enter loop to call stored procedure: process_user_profiles", null);
	                       String tmp = (String)v.get(i);		                      
	                       int openParen = tmp.indexOf("(");
	                       int closeParen = tmp.indexOf(")");		                      
	                       int profile_id = Integer.parseInt(tmp.substring(closeParen+1));
	                       Logger.debug(CLASS_ID, "profile_id=" +profile_id, null);
	                       String profile_name = tmp.substring(0,openParen);		                      
	                       Logger.debug(CLASS_ID, "profile_name=" +profile_name, null);					                      
	                       String profile_value = tmp.substring(openParen+1,closeParen);		                      
	                       Logger.debug(CLASS_ID, "profile_value=" +profile_value, null);
					               
	                       // createdby and lastupdatedby must parse as integers; a
	                       // NumberFormatException lands in the generic catch and makes createUser
	                       // return false.
	                       Todbuserprofiles todbuserprofiles = new Todbuserprofiles(connection, profile_id,  profile_name,  profile_value,  user_id,  Integer.parseInt(creationby), Integer.parseInt(lastupdateby),  comments, null);
					                   
			               error_code = todbuserprofiles.geterrorcode();
			               String errmsg = todbuserprofiles.geterrormessage();		 
			            		   	  
			               // The first failing profile stops the loop and keeps its message;
			               // serve's rollback then undoes the profiles already written.
			               if (error_code != 0)
			               {
			            	   result = false;
			            	   message = errmsg;
			            	   break;
	                       }
	                       else
			                   result = true;
		                }// end for
					  
					   // iprofileloop counts loop passes, so zero means no pairs were parsed and
					   // the profile step counts as done.
					   if (iprofileloop == 0)					
	                   {
						   Logger.debug(CLASS_ID, "does not call process_user_profiles", null);
						   result = true;
						   
					   }

	               }// end if error_code
				   else				   
                      message = statement.getString(SQLHelper.findPos(si_user_resps, "errormsg"));
						 
			        
			        
			     }// end error_code ==0
			     else
			     {	      
			    	 Logger.error(CLASS_ID, "fail to call stored procedure: process_user" , null);
			    	 
			         message = statement.getString(SQLHelper.findPos(si_users, "errormsg"));
			     }
			
		}
		catch(SQLException sqlexception)
        {
			Logger.error(CLASS_ID, "SQL Exception", sqlexception);
        }
		catch (Exception e)
		{
			 Logger.error(CLASS_ID, "Exception", e);
				 
		}
		finally    
	    {
			closeStatement(statement);
		}

		return result;
		
	}
	
	/**
	 * Ignores null and any exception, so cleanup in a finally block cannot replace the result.
	 */
	private void closeStatement(Statement statement) 
   {
       try
       {
           if(statement != null)
               statement.close();
       }
       catch(Exception exception) { }
   }
    
	private static String CREATE_USER = "Si_user_sv.process_user";
    private static String CREATE_USER_RESPS = "Si_user_sv.process_user_resp";
    private static String CREATE_USER_PROFILES = "Si_user_sv.process_user_profiles";
    private static String CLASS_ID = "Createusers";
    private Connection connection = null;
    private String message = null;
    
    /**
     * Parameter names for the user procedure in call order; index i pairs with row i of
     * si_user_types.
     */
    private String[] si_users = {"Enterprise_name","Update_user_id","usergroupid", "LastName", "MiddleInitial", "FirstName", "EmailAddress", "PagerNumber", "PhoneNumber", "UserName",
    		                     "Password", "Timezone", "Report_format", "StartDate", "EndDate", "server_chart", "location","INFOCENTER_FLAG",
    		                     "DEFAULT_FIRST_PAGE", "EPasswd","locale", "createdby","lastupdatedby", "Comments", "xml", "errorcode", "errormsg"}; 

    /**
     * Each row is {SQL type, mode}: 0 marks a plain input, and parameterModeInOut marks
     * Update_user_id, usergroupid, errorcode and errormsg, which are read back after execution.
     */
    private int[][] si_user_types = {{Types.VARCHAR, 0},{Types.INTEGER, ParameterMetaData.parameterModeInOut},{Types.INTEGER, ParameterMetaData.parameterModeInOut}, {Types.VARCHAR, 0}, {Types.VARCHAR, 0}, 
    		{Types.VARCHAR, 0}, {Types.VARCHAR, 0}, {Types.VARCHAR, 0}, {Types.VARCHAR, 0}, {Types.VARCHAR, 0}, {4001, 0}, 
    		{Types.INTEGER, 0}, {Types.INTEGER, 0}, {Types.DATE, 0}, {Types.DATE, 0}, {Types.VARCHAR, 0}, {Types.VARCHAR, 0}, {Types.VARCHAR, 0},
    		{Types.INTEGER, 0}, {4001, 0}, {Types.VARCHAR, 0}, {Types.INTEGER, 0}, {Types.INTEGER, 0}, {Types.VARCHAR, 0}, 
    		{Types.VARCHAR, 0}, {Types.INTEGER, ParameterMetaData.parameterModeInOut}, {Types.VARCHAR, ParameterMetaData.parameterModeInOut}}; 

    
    /**
     * Names for the responsibilities procedure, paired by index with si_resps_types; its last two
     * entries, errorcode and errormsg, are in-out.
     */
    private String[] si_user_resps = { "Userid", "client_administrator","alert_manager", "metric_manager","task_manager", "dashboards", "ond_reports", "process_manager", "data_manager", "assignment_manager", "document_manager",
    		                   "my_document","application_administrator", "setup_outof_office", "createdby", "lastupdatedby", "errorcode", "errormsg"};

    private int[][] si_resps_types = {{Types.INTEGER, 0},{Types.VARCHAR, 0},{Types.VARCHAR, 0},{Types.VARCHAR, 0}, {Types.VARCHAR, 0},{Types.VARCHAR, 0},
    		{Types.VARCHAR, 0},{Types.VARCHAR, 0},{Types.VARCHAR, 0},{Types.VARCHAR, 0},{Types.VARCHAR, 0}, {Types.VARCHAR, 0},{Types.VARCHAR, 0}, 
    		{Types.VARCHAR, 0}, {Types.INTEGER, 0},{Types.INTEGER, 0},{Types.INTEGER, ParameterMetaData.parameterModeInOut}, {Types.VARCHAR, ParameterMetaData.parameterModeInOut}}; 
    
   /**
    * Splits the profile string into name(value)id entries appended to v. For "A(x)1 B(y)2 ", the
    * first pass takes "A(x" up to ")", then ")1" up to the next space, and adds "A(x)1". The
    * second pass drops the leading space and adds "B(y)2". The remaining " " is under three
    * characters and ends the loop. Each entry needs a following space; when none is found, the
    * method logs an error and returns, keeping entries already added.
    */
   void getprofilepairvector(String gpostprofilepari, Vector v)
   {
	   if(gpostprofilepari == null || gpostprofilepari =="")
		 {
			  return;
		 }  
		 String tmp = "", tmp1="", tmp2="";
		 String tmp4;
		 int l1, l2, l3;		
		 
		 String stmp = "";
		 tmp = "";
               	
		 while (gpostprofilepari.length() > 2)
		 {
		   
		    Logger.debug(CLASS_ID,"gpostprofilepari string=" +gpostprofilepari, null);
			 if (gpostprofilepari.indexOf(" ") == 0)
				{
			    Logger.debug(CLASS_ID,"gpostprofilepari stringXXX=" +gpostprofilepari, null);
					gpostprofilepari = gpostprofilepari.substring(1);
					
				}
			 
			  l1 = gpostprofilepari.indexOf(")");
			  
		   	  tmp = gpostprofilepari.substring(0,l1);		   
		   	 
			  
		   	     
		      gpostprofilepari= gpostprofilepari.substring(l1);
			  
			  
		 	  l2 = gpostprofilepari.indexOf(" ");
		 	  
		 	  
		 	  if(l2 == -1)
			  {
				 
				  Logger.error(CLASS_ID,"getprofilepairvector() error:", null);
				  return; // malformed profile pair string
			  }
			 
		 	  stmp = stmp + tmp + gpostprofilepari.substring(0,l2)+" ";
		 	  tmp4= tmp + gpostprofilepari.substring(0,l2)   ;
		 	  
		 	  v.add(tmp4);
			 
		 	  
			  gpostprofilepari = gpostprofilepari.substring(l2);
			 
		 } 
   }
}
