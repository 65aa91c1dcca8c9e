/*
 * Backs a popup form that creates a user profile for the session's enterprise. producePageData
 * lists the enterprise's existing profiles for the template, and it shows a success message when
 * the page is reloaded with result=success. validateFormData checks the submitted name, then calls
 * a stored procedure that creates the profile and reports an error code. Enterprise and user ids
 * are read from the HTTP session, and getAllowences names the manage-users responsibility as the
 * permitted one. Validation failures return the map with an error before any connection is opened,
 * while a successful call commits and returns null.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * this class is developed for Create Profile pair page.
 */
public class Createuserprofiles extends BaseFormProcessor {

	private static final String CLASS_ID = "Createuserprofiles";
	private static final String CREATE_USER_PROFILE = "si_user_sv.process_profile_pair";  
	static final Object[] ALLOWED_RESPS = { ResponsibilitiesHelper.MANAGE_USERS };  
	
    protected Object[] getAllowences() {  
        return ALLOWED_RESPS;  
    } 
    
	public Createuserprofiles() {
		super();
		this.setPopup(true);
	}

	HashMap producePageData() {
		HashMap contextMap = getSessionData();
		Connection con = null;
		Statement st = null;
		ResultSet rs = null;
		String query ="";
		// The session must hold enterpriseid as an Integer.
		int enterpriseid=((Integer)getSession().getValue("enterpriseid")).intValue();
		// Defaults so the template always finds these keys, even when the query fails.
		contextMap.put(".customizer", ""); 
		contextMap.put("err_alert","");
        contextMap.put("success_msg", "");
        contextMap.put("profile_name","");
        contextMap.put("button", "button_cancel");
		// getSubmitPage appends result=success, so this branch runs on the reload after a
		// successful creation and swaps the cancel button for a done button.
		String success_flag=getStringParameterValue("result");
		if (success_flag!=null)
		{
		   if(success_flag.equals("success")) 
		   {
			  contextMap.put("success_msg",getResource().getString("SUCCESS"));
			  contextMap.put("button", "button_done");
		   }
		}
		
		try {
			con = getDefaultConnection(CLASS_ID,false);
			// Lists only the session enterprise's profiles, highest profile_id first.
			query="select * from si_profiles where enterprise_id =" + enterpriseid + " order by profile_id desc";
			Logger.debug(CLASS_ID,"query is =" + query,null);
			st = con.createStatement();
			rs = st.executeQuery(query);

			ArrayList profile_loop = new ArrayList();
			while (rs.next()) {
			   	
					HashMap row = new HashMap();
			  // Each row holds the trimmed profile name under pname, and triggerRowColor is
			  // applied to the row before it joins profile_loop.
			  row.put("pname", rs.getString("profile_name").trim());
					triggerRowColor(row);
					profile_loop.add(row);	
			}
			//put profile names into context
			contextMap.put("profile_loop", profile_loop);
		}catch (SQLException se) {
			// Any failure leaves profile_loop unset and shows the generic error alert.
			contextMap.put("err_alert",getResource().getString("ERROR_ALERT"));
			Logger.error(CLASS_ID, " SQL exception : " + se.getMessage(), null);
		} catch (Exception e) {
			contextMap.put("err_alert",getResource().getString("ERROR_ALERT"));
			Logger.error(CLASS_ID, " exception : " + e.getMessage(), null);
		} finally {
			// Closes in reverse order of opening and returns the connection even when the query
			// failed.
			SQLHelper.closeResultSet(rs);
			SQLHelper.closeStatement(st);
			this.returnConnection(con);
		}	
		return contextMap;
	}

	HashMap validateFormData() {
		HashMap contextMap = getSessionData();

		Connection con = null;
		CallableStatement cst = null;

		String profile_name="";
		boolean has_error=false;
		boolean success = false;
		// The name is trimmed before validation and echoed back into the form.
		profile_name=getStringParameterValue("profile_name").trim();
		contextMap.put("profile_name", profile_name);
		 
		int enterpriseid=((Integer)getSession().getValue("enterpriseid")).intValue();
		int userid=((Integer)getSession().getValue("userid")).intValue();
		contextMap.put("err_alert","");
		contextMap.put("success_msg","");
		try {
			// make sure entered profile_name is valid name!
			//check if profile_name is empty
			if (profile_name.equals("")){
				contextMap.put("err_alert",getResource().getString("ERROR_NOVALUE"));
				has_error=true;
				return contextMap;
			}
			else if(profile_name.indexOf("(")!=-1 || profile_name.indexOf(")")!=-1)
			{
				contextMap.put("err_alert",getResource().getString("NO_parenthesis"));
				has_error=true;
				return contextMap;
			}
			else {
					//check if the profile_name contains disallowed characters
					if (verify(profile_name) == false) {
						contextMap.put("err_alert",getResource().getString("ERROR_PARAM_NAME"));
						has_error=true;
						return contextMap;
					}else{

					con = getDefaultConnection(CLASS_ID,false);
					// CREATE PROFILE NAME !
					cst = con.prepareCall("call " + CREATE_USER_PROFILE + "(?,?,?,?,?,?,?,?,?,?)");
					cst.setString(1, profile_name);
					cst.setInt(2, 0);
					cst.registerOutParameter(2, Types.INTEGER);
					cst.setInt(3, enterpriseid);
					cst.setString(4, "N");
					cst.setInt(5, userid);
					cst.setInt(6, userid);
					cst.setNull(7, Types.VARCHAR);
					cst.setNull(8, Types.VARCHAR);
					cst.setInt(9, 0);
					cst.registerOutParameter(9, Types.INTEGER);
					cst.setString(10, "");
					cst.registerOutParameter(10, Types.VARCHAR);
					cst.execute();

					// check return code 
				    int ret = cst.getInt(9);
					String ret_mg  = cst.getString(10);
					// Zero means the procedure succeeded; any other code puts the procedure's
					// message into err_alert and leads to a rollback.
					if (ret == 0) {
						Logger.debug(CLASS_ID,
								" error code = "
										+ ret, null);
					
					// get profile id for the created profile
						int profile_id=cst.getInt(2);
					    Logger.debug(CLASS_ID,
								" new profile id=" + profile_id, null);
						contextMap.put("success_msg",getResource().getString("SUCCESS"));
						success=true;
					} 
					else {
						Logger.error(CLASS_ID," call stored procedure error: " + ret_mg,null);
						contextMap.put("err_alert",ret_mg);
						success = false;
						}
				}
			}

		}// catch exception from call stored procedure
		catch (SQLException se) {
			contextMap.put("err_alert",getResource().getString("ERROR_ALERT"));
			Logger.error(CLASS_ID, " SQL exception : " + se.getMessage(), null);
		} catch (Exception e) {
			contextMap.put("err_alert",getResource().getString("ERROR_ALERT"));
			Logger.error(CLASS_ID, " exception : " + e.getMessage(), null);
		}finally {
			try {
				// Commit or rollback happens only when validation passed; a caught SQL failure
				// leaves success false, so the work is rolled back.
				if (!has_error) {
					if (success) {
						con.commit();
						Logger.debug(CLASS_ID, "success to call all stored procedure",null);
						// no data on success, so the submit page is shown
						contextMap = null;
					} else {
						con.rollback();
						Logger.error(CLASS_ID," roll back !",null);
					}
					cst.close();
				}
			} catch (Exception te) {
				Logger.error(CLASS_ID," error before commit or rollback! ",null);
			}finally{
				// Returns the connection whichever branch was taken.
				this.returnConnection(con);
			}
		}

		return contextMap;
	}

	String getTemplateName() {	
		return "sysadmin_create_profile.htm";
	}

	String getSubmitPage() {
		// Reload URL whose result=success parameter producePageData checks to show the success
		// message.
		return "Createuserprofiles?result=success";
	}

	String getCancelPage() {
		return null;
	}

	String getExpiredPage() {
		return "Expiredpopup";
	}
	
	/**
	 * Returns false when the name contains any listed punctuation character, e.g. "a.b" or "x@y";
	 * letters, digits, spaces and unlisted characters such as '-' or '_' pass.
	 */
	private static boolean verify(String par) {     
		  if( par.indexOf(".") != -1 ||   
		   par.indexOf("\\") != -1 ||   
		   par.indexOf("~") != -1 ||   
		   par.indexOf("`") != -1 ||   
		   par.indexOf("!") != -1 ||   
		   par.indexOf("#") != -1 ||   
		   par.indexOf("$") != -1 ||   
		   par.indexOf("^") != -1 ||   
		   par.indexOf("*") != -1 ||   
		   par.indexOf("+") != -1 ||   
		   par.indexOf("=") != -1 ||   
		   par.indexOf("|") != -1 ||   
		   par.indexOf("[") != -1 ||   
		   par.indexOf("}") != -1 ||   
		   par.indexOf("]") != -1 ||   
		   par.indexOf(":") != -1 ||   
		   par.indexOf(";") != -1 ||   
		   par.indexOf("\"") != -1 ||   
		   par.indexOf("<") != -1 ||   
		   par.indexOf("{") != -1 ||   
		   par.indexOf(",") != -1 ||   
		   par.indexOf(">") != -1 ||   
		   par.indexOf("?") != -1 ||   
		   par.indexOf("/") != -1 ||   
		   par.indexOf("&") != -1 ||   
		   par.indexOf("@") != -1 ||   
		   par.indexOf("^") != -1   
		   ){   
		    return false;   
		  }     
		  return true;   
		 } 

}
