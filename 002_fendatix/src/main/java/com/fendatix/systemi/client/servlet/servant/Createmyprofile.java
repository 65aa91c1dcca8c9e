/*
 * Creates a user account and its profile values in one transaction, for a BaseFormProcessor that
 * lends the connection. serve takes a connection from the caller and lets createUser run the user
 * procedure. For each profile entry parsed from "profilepair", createUser makes a Todbuserprofiles
 * on that connection. serve commits if every step succeeded, rolls back otherwise, and then
 * returns the connection. The connection and the last error text are instance fields that serve
 * and createUser share, and getMessages exposes the text afterwards.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.sql.SQLHelper;

import java.io.IOException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Vector;

import javax.servlet.ServletException;

public class Createmyprofile {

	public static final String EPASSWD = "EPasswd";

	public Createmyprofile() {
	} // end of method

	public void serve(HashMap req, BaseFormProcessor caller)
				throws IOException, ServletException {
		connection = null;
		try {
			connection = caller.getDefaultConnection(CLASS_ID, false);
			// When ChangePasswdType is "1", the type code of the EPasswd entry changes from 4001
			// to VARCHAR. The change is made on this instance's array, so later serve calls on the
			// same object keep it.
			if (req.get("ChangePasswdType") != null && ((String) req.get("ChangePasswdType")).equals("1")) {
				for (int i = 0; i < si_users.length; i++) {
					if (si_users[i].equals(EPASSWD)) {
						si_user_types[i][0] = java.sql.Types.VARCHAR;
					}
				}
			}
			// A false result from createUser covers both a procedure error code and an exception,
			// and in each case the whole transaction is rolled back.
			boolean status = createUser(req);
			if (status) {
				connection.commit();
			} else {
				connection.rollback();
				Logger.error(CLASS_ID, "Rollback!", null);
			}
		} catch (SQLException sqle) {
			message = sqle.toString();
			Logger.error(CLASS_ID, "SQL Exception", sqle);
			if (connection != null) {
				try {
					connection.rollback();
				} catch (SQLException e) {
					Logger.error(CLASS_ID, "SQL Exception", e);
				}
			}
		} finally {
			if (connection != null) {
				caller.returnConnection(connection);
			}
		}
	} // end of method

	public String getMessages() {
		return this.message;
	}

	private boolean createUser(HashMap req) {
		boolean status = false;
		int userId = -1;

		CallableStatement cstmt = com.fendatix.systemi.client.servlet.ServletHelper.prepareCallableStatement(connection, si_users, si_user_types, SQLHelper.prepareSQLQuery(1, si_users, CREATE_USER), req);

		try {
			// Position 2 is the Userid entry. Its OUT value is read below as the new user's id and
			// passed to each profile row.
			cstmt.registerOutParameter(2, java.sql.Types.INTEGER);
			cstmt.execute();

			userId = cstmt.getInt(SQLHelper.findPos(si_users, "Userid"));
			int isError = cstmt.getInt(SQLHelper.findPos(si_users, "errorcode"));

			if (isError == 0) {
				Logger.debug(CLASS_ID, "success to call stored procedure", null);
				cstmt.close();
			} else {
				status = false;
				// Only this path and a failing profile row set message. Exceptions caught below
				// are only logged, so message keeps its earlier value.
				message = cstmt.getString(SQLHelper.findPos(si_users, "errormsg"));
				Logger.error(CLASS_ID, " call stored procedure error: " + message, null);
				return false;
			}

			//assign the requested profiles to this user
			Vector rows1=new Vector();
	
			// An empty or missing "profilepair" leaves rows1 empty, so no profile calls run and
			// profilecommandexec stays false.
			getprofilepairvector((String)req.get("profilepair"),rows1);
	
			boolean profilecommandexec=false;
		
			for(int i=0;i<rows1.size();i++)
			{
				profilecommandexec=true;
				Logger.debug(CLASS_ID, "enter loop to call stored procedure: process_user_profiles", null);
				
					
				// each entry has the form name(value)id
				String strtemp=(String)rows1.get(i);		
				
				// Each entry has the form name(value)id. For "tz(5)12", index1 is 2 and index2 is
				// 4, which gives id 12, name "tz" and value "5".
				int index1=strtemp.indexOf("(");		
				int index2=strtemp.indexOf(")");

				int profile_id=Integer.parseInt(strtemp.substring(index2+1));
				Logger.debug(CLASS_ID, "profile_id="+profile_id, null);

				String profile_name=strtemp.substring(0,index1);
				Logger.debug(CLASS_ID, "profile_name="+profile_name, null);
				
				String profile_value=strtemp.substring(index1+1,index2);
				Logger.debug(CLASS_ID, "profile_value="+profile_value, null);
				
				Todbuserprofiles userprofiles = new Todbuserprofiles(connection,profile_id,profile_name,profile_value,userId,
									Integer.parseInt((String)req.get("createdby")),
									Integer.parseInt((String)req.get("lastupdatedby")),
									(String)req.get("Comments"),
									null);
				int errorCode = userprofiles.geterrorcode();
				String errorMessage = userprofiles.geterrormessage();

				if (errorCode != 0) {
					status = false;
					message = errorMessage;
					// The first failing profile stops the loop, and serve then rolls back the user
					// row as well.
					break;
				}

				status = true;
			}
			if(!profilecommandexec)
			{
				status = true;
			}
		} catch (SQLException sqle) {
			status = false;
			Logger.error(CLASS_ID, "SQL Exception", sqle);
		} catch (Exception e) {
			status = false;
			Logger.error(CLASS_ID, "Exception", e);
		} finally {
			// closeStatement runs on every path, including the early return, and ignores any
			// exception from close.
			closeStatement(cstmt);
		}
		return status;
	} // end of method


	private void closeStatement(Statement stmt) {
		try {
			if (stmt != null) {
				stmt.close();
			}
		} catch (Exception e) {
			// ignore
		}
	} // end of private method

	/**
	 * constants: SQL, ids, or messages
	 */
	private static String CREATE_USER =
	                "Si_user_sv.process_user";
		private static String CREATE_USER_RESPS =
	                "Si_user_sv.process_user_resp";

	private static String CLASS_ID = "Createmyprofile";

	/** private members **/
	private Connection connection = null;
	private String message = null;

	private String[] si_users = {
		"Enterprise_name", //1
		"Userid", //2 (OUT parameter)
		"ugid", //3
		"LastName",//4
		"MiddleInitial", //5
		"FirstName", //6
		"EmailAddress", //7
		"PagerNumber", //8
		"PhoneNumber", //9
		"UserName", //10
		"Password", //11
		"TimeZone", //12
		"Report_Format", //13
		"StartDate", //14
		"EndDate", //15
		"server_chart", //16
		"location", //17
		"INFOCENTER_FLAG", //18
		"DEFAULT_FIRST_PAGE", //19
		"EPasswd", //20
		"locale", //21
		"createdby", //22
		"lastupdatedby", //23
		"Comments", //24
		"xml", //25
		"errorcode", //26
		"errormsg"};

	/**
	 * The second column is 2 for Userid, ugid, errorcode and errormsg, and 0 for every other
	 * entry.
	 */
	private int[][] si_user_types = { { java.sql.Types.VARCHAR, 0 },
			{ java.sql.Types.INTEGER, 2 },
			{ java.sql.Types.INTEGER, 2 },
			{ java.sql.Types.VARCHAR, 0 },
			{ java.sql.Types.VARCHAR, 0 },
			{ java.sql.Types.VARCHAR, 0 },
			{ java.sql.Types.VARCHAR, 0 },
			{ java.sql.Types.VARCHAR, 0 },
			{ java.sql.Types.VARCHAR, 0 },
			{ java.sql.Types.VARCHAR, 0 }, // user_name
			{ 4001, 0 }, // password
			{ java.sql.Types.VARCHAR, 0 },
			{ java.sql.Types.VARCHAR, 0 },
			{ java.sql.Types.DATE, 0 },
			{ java.sql.Types.DATE, 0 },
			{ java.sql.Types.VARCHAR, 0 },
			{ java.sql.Types.VARCHAR, 0 },
			{ java.sql.Types.VARCHAR, 0 },
			{ java.sql.Types.INTEGER, 0 },
			{ 4001, 0 }, 
			{ java.sql.Types.VARCHAR, 0 },
			{ java.sql.Types.INTEGER, 0 },
			{ java.sql.Types.INTEGER, 0 },
			{ java.sql.Types.VARCHAR, 0 },
			{ java.sql.Types.VARCHAR, 0 },
			{ java.sql.Types.INTEGER, 2 },
			{ java.sql.Types.VARCHAR, 2 }
	};

	/**
	 * Adds one "name(value)id" string to rows for each entry. Every entry, the last one included,
	 * must be followed by a space. For "a(1)5 b(2)7 " the rows are "a(1)5" and "b(2)7". With
	 * "a(1)5 b(2)7", the second entry has no trailing space, so the method logs an error and
	 * returns with only "a(1)5" added.
	 */
	void getprofilepairvector(String strpair,Vector rows)		
	{
		
		if(strpair==null || strpair=="")
			return;
		
		String strtemp=strpair;
		int i=0;
		String strtempconfig="";
		String temp_profile_value="";
		String strown="";		

		String profile_name=""; 
		String profile_value="";

		int len=0;
		

		// split the space separated list of name(value)id entries
		while(strtemp.length()>2)           	
        {			

			Logger.debug(CLASS_ID, "gpostprofilepari string="+strtemp, null);

			// One leading space is dropped, because the previous entry's cut starts at the space
			// that ends it.
			if( strtemp.indexOf(" ")==0)
			{
				Logger.debug(CLASS_ID, "gpostprofilepari stringXXX="+strtemp, null);
				strtemp=strtemp.substring(1);
			}
		    
			// An entry with no ")" makes index -1, and substring then throws
			// StringIndexOutOfBoundsException, which createUser catches as a general Exception.
			int index=strtemp.indexOf(")");

			profile_name=strtemp.substring(0,index);
			

			strtempconfig=strtemp.substring(index);
			

			if(strtempconfig.indexOf(" ")==-1) //error
			{
				Logger.error(CLASS_ID, "getprofilepairvector() error:", null);
				return;
			}
			
			index=strtempconfig.indexOf(" ");


			strown=strown+""+profile_name+""+strtempconfig.substring(0,index) + " ";
			
			rows.add(profile_name+""+strtempconfig.substring(0,index));
			
			

			// The loop stops once fewer than three characters remain, for example the single
			// trailing space.
			strtemp=strtempconfig.substring(index);
		}	

    } 
 
}
