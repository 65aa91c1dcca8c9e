/*
 * Builds and checks the data for a form that edits an existing user of the logged-in user's
 * enterprise. producePageData loads the edited user from SI_USER_ENT_V, or from the ExternalUser
 * directory held in the session when that directory is running and has a match. It fills the
 * shared session_data map with form fields, then calls helpers that query lookup tables and store
 * option lists or HTML option strings in the same map. validateFormData either refills the map
 * from the submitted parameters (getvalidate "retention") or hands it to Usersvalidate. When that
 * returns null it queues reset e-mails for another user, or refreshes the session timezone and
 * locale when users edit themselves. The two entry methods open the connection, pass it to the
 * helpers and return it in their finally blocks; displayLocale and sendEmailNotification open
 * their own.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.interfaces.DateConverter;
import com.fendatix.systemi.client.interfaces.ExternalUser;
import com.fendatix.systemi.client.servlet.DateConvFactory;
import com.fendatix.systemi.client.servlet.Dispatcher;
import com.fendatix.systemi.client.servlet.helper.LocaleHelper;
import com.fendatix.systemi.client.util.DateUtils;
import com.fendatix.systemi.mail.EmailTask;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.sql.NLSHelper;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.systemi.sql.SignonHelper;
import com.fendatix.util.HttpUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.servlet.http.HttpSession;

/**
 * Edits one existing user; getAllowences reports MANAGE_USERS as the only responsibility listed
 * for this form.
 */
public class Getusersdata extends BaseFormProcessor {

	private static final String CLASS_ID = "Getusersdata";
	/**
	 * Prefix of a per-user session attribute, e.g. "OldPasswd_42" for user id 42, holding that
	 * user's stored electronic signature, or "" when none is stored.
	 */
	public static final String OLDPASSWD = "OldPasswd";
	
	public Getusersdata() {
		setUseWrapper(true);
	}
	
	/**
	 * Holds a single entry, returned as-is by getAllowences.
	 */
	final static Object[] ALLOWED_RESPS = { 
		ResponsibilitiesHelper.MANAGE_USERS 
    };
	
	protected Object[] getAllowences() {
		return ALLOWED_RESPS;
	}
	
	protected String getNoParametersPage() {
		return "Connectionerror";
	}
	
	/**
	 * Returns the filled map, or null when a database user's row cannot be found again by id. On
	 * any exception the map is still returned, with the exception under "error". The early return
	 * inside the try still runs the finally block, so the connection is always returned.
	 */
	HashMap producePageData() {
		String entid;
		String lastupdatedby;	
		HashMap session_data=getSessionData();
		// getSessionData hands back a reused map, so clearing it drops keys left by an earlier
		// form before this page's keys are added.
		session_data.clear();
		session_data.put("USR_MNG","_on");//top tabs
		session_data.put("helppage","Edit_User_Profiles.htm");
		// The session attributes enterprisename, enterpriseid and userid must be set; these reads
		// happen before the try, so a missing one propagates as an exception instead of being
		// stored under "error".
		String enterprisename=getSession().getValue("enterprisename").toString();
		session_data.put("enterprisename",enterprisename);
		int ent_id=((Integer)getSession().getValue("enterpriseid")).intValue();
		// Numeric ids are kept as strings for the template, e.g. enterprise id 7 becomes "7".
		entid=(new StringBuffer()).append("").append(ent_id).toString();
		session_data.put("Entid",entid);
		int user_id=((Integer)getSession().getValue("userid")).intValue();
		lastupdatedby=(new StringBuffer()).append("").append(user_id).toString();
		session_data.put("lastupdatedby",lastupdatedby);
		session_data.put("search1",getStringParameterValue("search1"));
		ResponsibilitiesHelper.flushResps(this);
		String page;
		// A missing or empty page parameter defaults to "1", so the template always gets a page
		// number.
		if(getStringParameterValue("page")==null||getStringParameterValue("page").equals(""))
			page="1";
		else
			page=getStringParameterValue("page");
		session_data.put("page",page);
		// The Userid parameter carries the user name, not the numeric id; both the directory
		// search and the SQL lookup match on it.
		String edit_user=getStringParameterValue("Userid");
		session_data.put("Edit_User",edit_user);
		int userid0=0;
		Connection dbConn = null;
		ResultSet rs0_1 = null;
		ResultSet rs1_1 = null;
		Statement stmt0_1 = null;
		Statement stmt1_1 = null;
		Statement stmt2_1 = null;
		ResultSet resset_1 = null;
		
		String endDateTimeStr = null; // Expiration date
		
		try {
			boolean ldap = false;
			dbConn = getDefaultConnection(CLASS_ID, false);
			
			ExternalUser external = (ExternalUser)getSession().getValue("ldapuid");		
			List result = null;
			// A directory object that reports it is not running is treated as absent, so only the
			// database is consulted.
			if (external != null && external.isRunning() == false ) external = null;
			
			// Only the first search hit is used. When there is one, ldap becomes true and the
			// name, contact and password fields are taken from the directory instead of the
			// database row below.
			if (null != external && (result = external.searchUser(edit_user,enterprisename)) != null && result.size()>0) {
				HashMap rsMap = (HashMap)result.get(0);
				pushLdapData(session_data,rsMap);
				session_data.put("LdapUser","true");
				session_data.put("UName",edit_user);
				ldap = true;
			}
			stmt0_1 = dbConn.createStatement();
			// Matches by quoted user name within the session's enterprise; only the first row is
			// read.
			rs0_1 = stmt0_1.executeQuery("SELECT * FROM SI_USER_ENT_V WHERE USER_NAME = '"+SQLHelper.stringQuote(edit_user)+"' AND ENTERPRISE_ID = "+ent_id);
			
			String timezoneid = "";
			String report_format = null;
			String dfp="";
			if(rs0_1.next()) {
				// A CREATED_BY value of -5 sets USER_TYPE to "2"; any other value sets "1".
				boolean systemAdmin = (-5 == (rs0_1.getInt("CREATED_BY")));			
				// userid0 stays 0 when no row matches; later queries then run with id 0.
				session_data.put("Update_user_id",(new StringBuffer()).append("").append(rs0_1.getInt("user_id")).toString());			
				userid0=rs0_1.getInt("user_id");
				
				if (systemAdmin) {
					session_data.put("USER_TYPE", String.valueOf(2));
				} else {
					session_data.put("USER_TYPE", String.valueOf(1));
				}
				if (!ldap) {
					session_data.put("UName", rs0_1.getString("user_name"));
					session_data.put("ORIGINALPASSWD", rs0_1.getString("password"));
					session_data.put("USER_ID", rs0_1.getString("USER_ID"));
					// Both password fields get the fixed value "88888888"; validateFormData treats
					// a submitted Password equal to it as unchanged, and anything else as a new
					// password.
					session_data.put("Passwd", "88888888");
					session_data.put("RPasswd", "88888888");
					
				    session_data.put("FirstName",rs0_1.getString("first_name"));
				    session_data.put("MiddleInitial",rs0_1.getString("middle_initial"));
				    session_data.put("LastName",rs0_1.getString("last_name"));
				    session_data.put("Emailid",rs0_1.getString("email_address"));
				    session_data.put("Phno",rs0_1.getString("phone_number"));
				    session_data.put("Pgno",rs0_1.getString("pager_number"));
				    session_data.put("Comments",rs0_1.getString("comments"));
				    session_data.put("Name",rs0_1.getString("name"));
				    session_data.put("location",rs0_1.getString("location"));
				}
				
				session_data.put("createdby",(new StringBuffer()).append("").append(rs0_1.getInt("created_by")).toString());
				
				rs0_1.getString("ELECTRONIC_SIGNATURE");
				// The stored signature also goes under OLDPASSWD in the map, where
				// validateFormData reads it to decide whether the user has a signature.
				session_data.put("OLDPASSWD",rs0_1.getString("ELECTRONIC_SIGNATURE"));
				HttpSession tmpSession = getSession();
				// wasNull reports on the most recent column read, which here is
				// ELECTRONIC_SIGNATURE from the line above. Another getString placed between them
				// would change this test.
				if (!rs0_1.wasNull() && rs0_1.getString("ELECTRONIC_SIGNATURE").length()!=0) {
					tmpSession.putValue(OLDPASSWD+"_"+userid0,rs0_1.getString("ELECTRONIC_SIGNATURE"));
					// The signature fields get "77777777" only when a signature exists;
					// validateFormData treats a submitted EPasswd equal to it as unchanged.
					session_data.put("EPasswd", "77777777");
					session_data.put("REPasswd", "77777777");
				} else {
					tmpSession.putValue(OLDPASSWD+"_"+userid0,"");
					session_data.put("EPasswd", "");
					session_data.put("REPasswd", "");
				}
				// displayLocale opens and closes its own connection; it marks the user's stored
				// locale as selected.
				displayLocale(session_data, rs0_1.getString("locale"));
				// use the timezone of the edited user
				timezoneid=(new StringBuffer()).append("").append(rs0_1.getInt("timezone")).toString();
				report_format=rs0_1.getString("Report_format");						
				// Read only so that wasNull can test the column: NULL checks the applet option,
				// "Y" checks the image option, and any other value checks the applet option.
				rs0_1.getString("server_generated_charts");
				if (rs0_1.wasNull()) {
					session_data.put("applet_check", "checked");
					session_data.put("image_check", "");
				} else {
					if (rs0_1.getString("server_generated_charts").equals("Y")) {
						session_data.put("applet_check", "");
						session_data.put("image_check", "checked");
					} else {
						session_data.put("applet_check", "checked");
						session_data.put("image_check", "");
					}
				}				
				// When the value is neither "Y" nor "N", neither LEFT_NAVIG key is set, so the
				// template gets no checked radio button.
				String navigBar = SignonHelper.getLeftNavig(rs0_1.getString("xml"));
				if(navigBar!=null && navigBar.equals("Y")){
					session_data.put("LEFT_NAVIG_Y", "checked");
					session_data.put("LEFT_NAVIG_N", "");
				}else if(navigBar!=null && navigBar.equals("N")){
					session_data.put("LEFT_NAVIG_N", "checked");
					session_data.put("LEFT_NAVIG_Y", "");
				}	
				// Same three-way rule as the navigation flag: "Y", "N", or no key set for NULL and
				// other values.
				if(rs0_1.getString("INFOCENTER_FLAG")!=null && rs0_1.getString("INFOCENTER_FLAG").equals("Y")){
					session_data.put("INFOCENTER_FLAG_Y", "checked");
					session_data.put("INFOCENTER_FLAG_N", "");
				}else if(rs0_1.getString("INFOCENTER_FLAG")!=null && rs0_1.getString("INFOCENTER_FLAG").equals("N")){
					session_data.put("INFOCENTER_FLAG_N", "checked");
					session_data.put("INFOCENTER_FLAG_Y", "");
				}
				
				// getInt gives 0 for a NULL column, so dfp becomes "0" and getDefaultFirstPage
				// later selects only a lookup code equal to "0".
				dfp=(new StringBuffer()).append("").append(rs0_1.getInt("DEFAULT_FIRST_PAGE")).toString();
											
				// The start date is always split into separate day, month, year, hour, minute,
				// second and AM/PM fields and also rendered as HTML under .START_DATE.
				Date startDate = DateUtils.getDateFromString(DateUtils.getDateTimeStrFromRs("start", rs0_1));
				DateConverter converter = getDefaultDateConverter();
				converter.dateToFields(startDate, "START_DAY", "START_MONTH", "START_YEAR", "START_HOUR", "START_MINUTE",
				                        "START_SECOND", "START_AMPM", session_data);
				converter.dateToHtml(startDate, ".START_DATE", "START", session_data); 
			
				endDateTimeStr = DateUtils.getDateTimeStrFromRs("end", rs0_1);
								
				Logger.debug(CLASS_ID,"endDateTimeStr... " + endDateTimeStr, null);

				DateConverter dateConv = DateConvFactory.getInstance();
				// a short string means no expiration date is set
				if(endDateTimeStr.length()<12) {
					// All END fields are blanked so the form shows no expiry; the else branch
					// fills them the same way the start date is filled.
					DateUtils.stringsToFields("END","","","","","","","",session_data);
	                dateConv.dateToHtml(".END_DATE",    "END",   session_data);
				}
	            else {
	            	Date endDate = DateUtils.getDateFromString(endDateTimeStr);
					dateConv.dateToFields(endDate, "END_DAY", "END_MONTH", "END_YEAR", "END_HOUR", "END_MINUTE",
							"END_SECOND", "END_AMPM", session_data);
					dateConv.dateToHtml(endDate, ".END_DATE", "END", session_data);
				}
			}
			
			// Runs even when no row matched, with report_format null, so no format comes back
			// marked selected.
			getReportFormat(dbConn, session_data, report_format);			
			rs0_1.close();
			rs0_1 = null;
			stmt0_1.close();
			stmt0_1 = null;

			// Set only for directory users who have no row in SI_USER_ENT_V; it routes the page to
			// the default-value branch below.
			boolean nullUser = false;
			if (!ldap) {
				stmt2_1 = dbConn.createStatement();
				// Database users are checked again by numeric id; if there is no row, the method
				// returns null instead of a half-filled map.
				resset_1 = stmt2_1.executeQuery("SELECT 1 FROM SI_USER_ENT_V WHERE USER_ID =" + userid0 + " AND ENTERPRISE_ID=" + ent_id);
				if (resset_1.next()) {
					resset_1.close();
					resset_1=null;
					stmt2_1.close();
					stmt2_1=null;					
				} else {
					return null;
				}
			} else {
				stmt2_1 = dbConn.createStatement();
				// Directory users are checked by name, because the directory hit may have no
				// database row at all; no row sets nullUser.
				resset_1 = stmt2_1.executeQuery("SELECT 1 FROM SI_USER_ENT_V WHERE USER_NAME ='"+SQLHelper.stringQuote(edit_user)+"' AND ENTERPRISE_ID=" + ent_id);
				if (!resset_1.next()) nullUser = true;
				resset_1.close();
				resset_1=null;
				stmt2_1.close();
				stmt2_1=null;
			}
				// default profile label from the resources
				String dp = getResource().getString("default_profile");
				String sidek;
				
			if (!nullUser) {
				Logger.debug(CLASS_ID,"Entry with user id "+userid0,null);
				// The edited user's id is left in the session as "ID"; getusergroupresp reads it
				// during validation when no user group is submitted.
				getSession().putValue("ID",""+userid0); 
				
				stmt1_1 = dbConn.createStatement();
				// Only active responsibilities (STATUS=1) are loaded, and id 50 is always
				// excluded.
				rs1_1 = stmt1_1.executeQuery("SELECT RESPONSIBILITY_NAME, RESPONSIBILITY_ID FROM SI_USER_RESPS_V WHERE STATUS=1 AND "
				                + " RESPONSIBILITY_ID <> 50 AND USER_ID=" + userid0);
				
			    HashMap reps = new HashMap();
			    session_data.put("Update_user_system_admin","N");
			    while (rs1_1.next()) { 
			    	// reps maps each responsibility id to "1" for applyConfiguredResps. Holding
			    	// MANAGE_COMPANIES flips Update_user_system_admin from the default "N" to "Y".
			    	reps.put(new Integer(rs1_1.getInt(2)), "1");
			    	if (rs1_1.getInt(2) == ResponsibilitiesHelper.MANAGE_COMPANIES.intValue()) {
			    		session_data.put("Update_user_system_admin","Y");
			    	}		
			    }				
				// Selects the edited user's own timezone id in the option list, not the logged-in
				// user's.
				gettimezone(dbConn, session_data, timezoneid);
				if(ldap==false) {
					// With no usergroup parameter, getusergroup looks up the user's group by id
					// and returns its id as a string, or "" when the user has none.
					sidek = getusergroup(dbConn, ent_id, getStringParameterValue("usergroup"), (new StringBuffer()).append("").append(userid0).toString(), session_data);
					getpro_postprofile(dbConn,sidek ,  (new StringBuffer()).append("").append(userid0).toString(), dp ,session_data);
				} else {
					sidek = getusergroup(dbConn, ent_id, getStringParameterValue("usergroup"), (new StringBuffer()).append("").append(userid0).toString(), session_data);
					getpro_postprofile(dbConn,sidek,  (new StringBuffer()).append("").append(userid0).toString(), dp, session_data);
				}
				Logger.debug(CLASS_ID,"USR GROUP:"+sidek,null);
				session_data.put("ugroup", sidek);
				
				//handle locale override
				String overRideStatus = null;
				// The locale override flag comes from the user's group when there is one,
				// otherwise from the enterprise. "Y" from either source sets override_status to
				// "DISABLED".
				if (null != sidek && sidek.trim().length() > 0) {
					overRideStatus  = SQLHelper.executeQuery(dbConn, "SELECT OVERRIDE_LOCALE  FROM SI_USER_GROUPS WHERE USER_GROUP_ID="+sidek, 1, "N");
					// handle override locale
					if(overRideStatus != null && overRideStatus.equalsIgnoreCase("Y")) {
						session_data.put("override_status", "DISABLED");
					}
				} else {
					overRideStatus  = SQLHelper.executeQuery(dbConn, "SELECT OVERRIDE_LOCALE  FROM SI_ENT WHERE ENTERPRISE_ID="+ent_id, 1, "N");
					// handle override locale
					if(overRideStatus != null && overRideStatus.equalsIgnoreCase("Y")) {
						session_data.put("override_status", "DISABLED");
					}
				}
				
				// dfp is never null at this point; it is "" only when no user row was read.
				if(dfp!=null && dfp.length()>0)
					getDefaultFirstPage(dbConn, session_data, dfp);
				else
					getDefaultFirstPage(dbConn, session_data, "");

				ResponsibilitiesHelper.applyConfiguredResps(session_data, this, reps);
			} else {
				// A directory user without a database row gets defaults: the info-center flag on,
				// no default first page and no timezone selected. Group and profile lists are
				// built with userid0, which is 0 in this branch.
				Logger.debug(CLASS_ID,"Getting default first page for no entry LDAP users",null);		
				session_data.put("INFOCENTER_FLAG_Y", "checked");
				session_data.put("INFOCENTER_FLAG_N", "");
				getDefaultFirstPage(dbConn, session_data, "");
				
				gettimezone(dbConn, session_data, null);
				sidek = getusergroup(dbConn, ent_id, getStringParameterValue("usergroup"), null, session_data);
				getpro_postprofile(dbConn, sidek, (new StringBuffer()).append("").append(userid0).toString(), dp, session_data);
				// An empty map is passed, so no configured responsibility is marked as held.
				ResponsibilitiesHelper.applyConfiguredResps(session_data, this, new HashMap());
			}
			// Both association lookups run for directory users too, using userid0.
			putUserOrgRoleAssoc(dbConn, userid0+"", session_data);
			
			putUserInfGrpAssoc(dbConn, userid0+"", session_data);
		} catch(Exception e) {
			// The exception is stored in the map, and the map is still returned so the page can
			// show it.
			session_data.put("error",e);
			Logger.error(CLASS_ID,"Error in Users",e);	
		} finally {
			// Each close has its own try so that a null or already-closed resource cannot stop the
			// later closes or the connection return.
			try { resset_1.close(); } catch(Exception e) {}
			try { stmt2_1.close(); } catch(Exception e) {}
			try { rs0_1.close(); } catch(Exception e) {}
			try { stmt0_1.close(); } catch(Exception e) {}
			try { rs1_1.close(); } catch(Exception e) {}
			try { stmt1_1.close(); } catch(Exception e) {}
			returnConnection(dbConn);
		}
		return session_data;
	}
	
	
	/**
	 * Lists the user's organisation and role pairs. A non-empty list goes under
	 * isUserOrgRoleAssocExist together with the labels from addLabelNames, and noUserOrgRoleAssoc
	 * is set to null. An empty list does the reverse, so exactly one of the two keys is non-null.
	 * SQL and other errors are only logged.
	 */
	void putUserOrgRoleAssoc(Connection conn,String userId, HashMap session_data){
		Statement stmt = null;
		ResultSet rs = null;
		String query=  (new StringBuffer("select org_entity_name, role_name from si_user_org_roles_v where user_id = ")).append(userId).toString();
		try{
			stmt = conn.createStatement();
			rs = stmt.executeQuery(query);
			ArrayList userOrgRoleAssocList = new ArrayList();
			HashMap userOrgRoleAssocDetailsList = null;
			while(rs.next()){
				userOrgRoleAssocDetailsList = new HashMap();
				userOrgRoleAssocDetailsList.put("org_name",rs.getString("org_entity_name"));
				userOrgRoleAssocDetailsList.put("role_name",rs.getString("role_name"));
				userOrgRoleAssocList.add(userOrgRoleAssocDetailsList);
				
			}
			if(userOrgRoleAssocList.size()>0){
				HashMap isUserOrgRoleAssocExistMap = new HashMap();
				addLabelNames(isUserOrgRoleAssocExistMap);
				isUserOrgRoleAssocExistMap.put("userOrgRoleAssocList", userOrgRoleAssocList);
				session_data.put("isUserOrgRoleAssocExist", isUserOrgRoleAssocExistMap);
				session_data.put("noUserOrgRoleAssoc", null);
			}
			else{
				session_data.put("noUserOrgRoleAssoc", session_data);
				session_data.put("isUserOrgRoleAssocExist", null);
			}
				
		}catch(SQLException sqlExecption){
			Logger.error(CLASS_ID,"SQLException in putUserOrgRoleAssoc()."+sqlExecption.getMessage(), null);
		}catch(Exception e){
			Logger.error(CLASS_ID,"Exception in putUserOrgRoleAssoc()."+e.getMessage(), null);
		}finally{
			try{
				if(stmt !=null || rs !=null){
					stmt.close();
					rs.close();
				}
				
			}catch(Exception e){
				Logger.error(CLASS_ID,"Exception in closing statement or result set."+e.getMessage(), null);
			}
		}	
	}

	/**
	 * Same pattern as putUserOrgRoleAssoc for the user's active metric groups: each entry has a
	 * single inf_grp_name, and isUserInfGrpAssocExist and noUserInfGrpAssoc get the same either/or
	 * treatment.
	 */
	void putUserInfGrpAssoc(Connection conn,String userId, HashMap session_data){
		Statement stmt = null;
		ResultSet rs = null;
		String query=  (new StringBuffer("select metric_group_name from si_metric_group_users_active_v where user_id = ")).append(userId).toString();
		try{
			stmt = conn.createStatement();
			rs = stmt.executeQuery(query);
			HashMap userInfGrpAssocDetailsList = null;
			ArrayList userInfGrpAssocList = new ArrayList();
			while(rs.next()){
				userInfGrpAssocDetailsList = new HashMap();
				userInfGrpAssocDetailsList.put("inf_grp_name",rs.getString("metric_group_name"));
				userInfGrpAssocList.add(userInfGrpAssocDetailsList);
				
			}
			if(userInfGrpAssocList.size()>0){
				HashMap isUserInfGrpAssocExistMap = new HashMap();
				addLabelNames(isUserInfGrpAssocExistMap);
				isUserInfGrpAssocExistMap.put("userInfGrpAssocList", userInfGrpAssocList);
				session_data.put("isUserInfGrpAssocExist", isUserInfGrpAssocExistMap);
				
				session_data.put("noUserInfGrpAssoc", null);
			}	
			else{
				session_data.put("noUserInfGrpAssoc", session_data);
				session_data.put("isUserInfGrpAssocExist", null);
			}
		}catch(SQLException sqlExecption){
			Logger.error(CLASS_ID,"SQLException in putUserInfGrpAssoc()."+sqlExecption.getMessage(), null);
		}catch(Exception e){
			Logger.error(CLASS_ID,"Exception in putUserInfGrpAssoc()."+e.getMessage(), null);
		}finally{
			try{
				if(stmt !=null || rs !=null){
					stmt.close();
					rs.close();
				}
				
			}catch(Exception e){
				Logger.error(CLASS_ID,"Exception in closing statement or result set."+e.getMessage(), null);
			}
		}	
	}

    /**
     * Builds locale_block from the label resource and the NLSHelper locale list, with its own
     * connection. Only the first locale whose "locale" entry equals select_lang gets "selected".
     * Only SQLException is caught, and the connection is closed directly rather than returned with
     * returnConnection.
     */
    void displayLocale(HashMap session_data, String select_lang) {
        Connection dbCon = null;
        try {
            dbCon = getDefaultConnection(CLASS_ID, false);

            Map locale_block = new HashMap();
            locale_block.put("label.locale", getResource().getString("label.locale"));

            List locales = NLSHelper.getNLSHelper().getLocales(dbCon);
            locale_block.put("locales", locales);

            if (null != select_lang) {
                // If locale is not set then no default selection
                // is set on the display page
                Iterator loc_loop = locales.iterator();
                while (loc_loop.hasNext()) {
                    Map one_locale = (Map) loc_loop.next();
                    if (select_lang.equals(one_locale.get("locale"))) {
                        one_locale.put("selected", "selected");
                        break;
                    }
                }
            }
            session_data.put("locale_block", locale_block);
        } catch (SQLException se) {
            Logger.error(CLASS_ID, "Exception at obtaining locales list.", se);
        } finally {
            if (null != dbCon) { try { dbCon.close(); } catch (Exception e) {} }
        }
    }
	
	/**
	 * Copies directory attributes into the form keys; sAMAccountName fills both UName and Name.
	 * The start date is set to the current time and the end date is left blank, as for a user with
	 * no expiry.
	 */
	static void pushLdapData(HashMap session_data, HashMap rs0_1) {
		session_data.put("Passwd","88888888");
		session_data.put("RPasswd","88888888");
		session_data.put("Emailid",rs0_1.get("mail"));
		session_data.put("Phno",rs0_1.get("telephonenumber"));			
		session_data.put("LastName",rs0_1.get("sn"));
		session_data.put("UName",rs0_1.get("sAMAccountName"));
		session_data.put("Name",rs0_1.get("sAMAccountName"));
		session_data.put("FirstName",rs0_1.get("givenname"));							
		session_data.put("Pgno",rs0_1.get("pager"));
		session_data.put("Comments",rs0_1.get("description"));
		session_data.put("location",rs0_1.get("l"));
		
		DateConverter converter = DateConvFactory.getInstance();
		Date dt = new Date(); // current date
		
		converter.dateToFields(dt, "START_DAY", "START_MONTH", "START_YEAR", "START_HOUR", "START_MINUTE",
		                        "START_SECOND", "START_AMPM", session_data);
		
		DateUtils.stringsToFields("END","","","","","","","",session_data);
		converter.dateToHtml(dt, ".START_DATE", "START", session_data); 
        (DateConvFactory.getInstance()).dateToHtml(".END_DATE",    "END",   session_data);
	}

	/**
	 * Runs on form submission. A null result from Usersvalidate leads to the post-save steps
	 * (reset e-mail or session refresh, then the disabled-user check). Any non-null map is rebuilt
	 * with timezone and locale lists and returned for redisplay. The getvalidate parameter must be
	 * present, because its value is compared directly.
	 */
	HashMap validateFormData() {
		HashMap session_data=getSessionData();
		Usersvalidate user=null;
		// USER_ID is only stored for database users in producePageData; otherwise parseInt returns
		// -1, so the id never equals the logged-in user's id.
		int userid_vald = parseInt((String)session_data.get("USER_ID"));
		String oldPassword = (String)session_data.get("OLDPASSWD");
		Connection conn=null;	
		String validate = getStringParameterValue("getvalidate");
		session_data.put("Errmsg","");		
		// "retention" echoes every submitted field back into the map and rebuilds each option list
		// from the submitted selections, without calling Usersvalidate.
		if(validate.equals("retention")){
			session_data.put("getvalidate","");
			session_data.put("UName",getStringParameterValue("UserName"));
			session_data.put("Passwd",getStringParameterValue("Password"));
			session_data.put("RPasswd",getStringParameterValue("RePassword"));
			session_data.put("FirstName",getStringParameterValue("FirstName"));
			session_data.put("MiddleInitial",getStringParameterValue("MiddleInitial"));
			session_data.put("LastName",getStringParameterValue("LastName"));
			session_data.put("Emailid",getStringParameterValue("EmailAddress"));
			session_data.put("Phno",getStringParameterValue("PhoneNumber"));
			session_data.put("Pgno",getStringParameterValue("PagerNumber"));
			session_data.put("START_MONTH",getStringParameterValue("START_MONTH"));
			session_data.put("START_DAY",getStringParameterValue("START_DAY"));
			session_data.put("START_YEAR",getStringParameterValue("START_YEAR"));
			session_data.put("START_HOUR",getStringParameterValue("START_HOUR"));
			session_data.put("START_MINUTE",getStringParameterValue("START_MINUTE"));
			session_data.put("START_AMPM",getStringParameterValue("START_AMPM"));
			(DateConvFactory.getInstance()).dateToHtml(".START_DATE", "START", session_data);
			session_data.put("END_MONTH",getStringParameterValue("END_MONTH"));				
			session_data.put("END_DAY",getStringParameterValue("END_DAY"));
			session_data.put("END_YEAR",getStringParameterValue("END_YEAR"));
			session_data.put("END_HOUR",getStringParameterValue("END_HOUR"));
			session_data.put("END_MINUTE",getStringParameterValue("END_MINUTE"));
			session_data.put("END_AMPM",getStringParameterValue("END_AMPM"));
			(DateConvFactory.getInstance()).dateToHtml(".END_DATE",   "END",   session_data);
			session_data.put("Comments",getStringParameterValue("Comments"));
			session_data.put("EPasswd",getStringParameterValue("EPasswd"));
			session_data.put("REPasswd",getStringParameterValue("REPasswd"));
			
			// server_chart defaults to "N", so a missing parameter checks the applet option.
			if(getStringParameterValue("server_chart", "N", 0).equals("Y"))
			{
				session_data.put("applet_check", "");
				session_data.put("image_check", "checked");
			}
			else
			{
				session_data.put("applet_check", "checked");
				session_data.put("image_check", "");
			}
			session_data.put("location",getStringParameterValue("location"));
			session_data.put("locale",getStringParameterValue("locale"));
			
			if(getStringParameterValue("INFOCENTER_FLAG")!=null && getStringParameterValue("INFOCENTER_FLAG").equals("Y")){
				session_data.put("INFOCENTER_FLAG_Y", "checked");
				session_data.put("INFOCENTER_FLAG_N", "");
			}else if(getStringParameterValue("INFOCENTER_FLAG")!=null && getStringParameterValue("INFOCENTER_FLAG").equals("N")){
				session_data.put("INFOCENTER_FLAG_N", "checked");
				session_data.put("INFOCENTER_FLAG_Y", "");
			}
			if(getStringParameterValue("LEFT_NAVIG")!=null && getStringParameterValue("LEFT_NAVIG").equals("Y")){
				session_data.put("LEFT_NAVIG_Y", "checked");
				session_data.put("LEFT_NAVIG_N", "");
			}else if(getStringParameterValue("LEFT_NAVIG")!=null && getStringParameterValue("LEFT_NAVIG").equals("N")){
				session_data.put("LEFT_NAVIG_N", "checked");
				session_data.put("LEFT_NAVIG_Y", "");
			}
			
			try
            {
                conn = getDefaultConnection(CLASS_ID,false);
                getReportFormat(conn, session_data, getStringParameterValue("Report_format"));
                gettimezone(conn, session_data, getStringParameterValue("Timezone"));
                // A non-numeric entid makes Integer.parseInt throw; the catch only logs it, so the
                // group, responsibility, profile and first-page lists built after it are not
                // refreshed.
                getusergroup(conn, Integer.parseInt(getStringParameterValue("entid")), getStringParameterValue("usergroup"), null, session_data); 
                HashMap reps = new HashMap(); 
                // Fills reps from the submitted group, or from the user held in the session "ID"
                // attribute when no group is submitted.
                getusergroupresp(conn, getStringParameterValue("usergroup"), reps);
                ResponsibilitiesHelper.applyConfiguredResps(session_data, this, reps);
				
				String dp = getResource().getString("default_profile");
				// A null userid makes getpro_postprofile read the group's profiles, binding the
				// usergroup parameter to the query.
				getpro_postprofile(conn, getStringParameterValue("usergroup"),  null, dp, session_data);
				getDefaultFirstPage(conn, session_data, getStringParameterValue("DEFAULT_FIRST_PAGE"));
            }
            catch (Exception ex)
            {
                Logger.error(CLASS_ID,"ValidateFormData : exception: "+ex.getMessage(), null);
            }
            finally
            {
                returnConnection(conn);
            }
		}
		else{
			Logger.debug(CLASS_ID,"date editable true",null);
			user=new Usersvalidate();
			session_data=user.doUsersvalidate(req, resp, this, session_data, 2, true);
		}
		if(session_data==null){
			int logged_user_id=((Integer)getSession().getValue("userid")).intValue();
			if(oldPassword == null)
				oldPassword = "";
			// eSig is true when a signature was stored or a new one is being submitted.
			boolean eSig = oldPassword.trim().length()!=0 || getStringParameterValue("EPasswd","",0).length()!=0;
			// Editing another user queues a reset e-mail; editing yourself instead replaces your
			// session timezone and locale.
			if(logged_user_id!=userid_vald) {
				Connection con = null;
				try {
					con = getDefaultConnection(CLASS_ID,false);
					String resetCause = null;
					// Example: with a stored signature and EPasswd "77777777", the signature
					// counts as unchanged; EPasswd "abc" makes the cause "Signature". A Password
					// other than "88888888" adds "Password", giving "Password And Signature" when
					// both changed. A missing Password parameter throws, and the catch below only
					// logs it.
					if (!(getStringParameterValue("EPasswd","",0).equals("77777777")) && eSig) {
						resetCause = getResourceMsg("Signature");					
					}
					if (!getStringParameterValue("Password").equals("88888888")) {						
						if (resetCause == null) {
							 resetCause = getResourceMsg("Password");
						} else {
							 // password and signature
							resetCause = new StringBuffer().append(getResourceMsg("Password")).
												append(' ').
												append(getResourceMsg("And")).append(' ').
												append(getResourceMsg("Signature")).toString();										 
						}		
					}		
					if (null != resetCause) {
						EmailTask.putPasswordResetEmail(con,logged_user_id,"user_alert_email.htmp", resetCause,String.valueOf(userid_vald), (Integer)getSession().getValue("enterpriseid"));
					}									
				} catch (Exception e) {
					Logger.error(CLASS_ID,"Email queue ", e);
				} finally {
					returnConnection(con);
				}
			
			}
			else {
				getSession().removeValue("allowance");
				try{
					conn = getDefaultConnection(CLASS_ID,false);
					
					// A missing Timezone parameter falls back to 0 before createTimeZone builds
					// the session timezone.
					getSession().putValue( "usertimezone", SignonHelper.createTimeZone( conn, getIntParameterValue("Timezone", 0, 0)) );
				    
					SignonHelper.setLocaleSession(conn, getSession(),getStringParameterValue("locale", null, 0), 
				            ((Dispatcher)servlet).getController().getPrivateProperties());
				}catch(Exception e){
					Logger.error(CLASS_ID,"Can't change time zone.",e);
				}finally{
					returnConnection(conn);
				}
			}	
			// Runs whether users edited themselves or someone else.
			disabledUserCheck(userid_vald);	
		}else{
			Connection conn1 = null;
			String locale = null;
			try
			{			
				conn1 = getDefaultConnection(CLASS_ID,false);
				// A positive group id takes both locale and timezone from the group, with "-1"
				// when the group has no timezone. Otherwise the submitted Timezone is used. A
				// locale that is still null falls back to the enterprise locale, then to the
				// LOCALE property.
				String u_gid=(getIntParameterValue("usergroup", 0, 0))+"";
				int ug_i=Integer.parseInt(u_gid);
				if(ug_i>0){
					/* get the locale from user group */
					locale = LocaleHelper.getUserGroupLocale(conn1, session_data, ug_i);					
					// get time zone id from user group
					String tzid = SQLHelper.executeQuery(conn1, "SELECT TIMEZONE_ID  FROM SI_USER_GROUPS WHERE USER_GROUP_ID="+u_gid, 1, "-1");
					gettimezone(conn1, session_data, tzid);					
				}
				else{
					/* get the time zone from the request */
					gettimezone(conn1, session_data, getStringParameterValue("Timezone"));
				}
				
				if(locale==null){
					/* get the locale from Enterprise level */
					int ent_id = ((Integer) getSession().getValue("enterpriseid")).intValue();
					locale = LocaleHelper.getEntLocale(conn1, session_data, new Integer(ent_id));					
				}
				if(null==locale) {
					/* get the locale from application properties */
					locale =Controller.getProperties().getProperty("LOCALE");
				}
				/* set the values in request object to display in combo-box */
				displayLocale(session_data, locale);
			}			
			catch(Exception e){
				// do not display error message on page
				Logger.error(CLASS_ID,"Error rebuilding time zone and locale lists.",e);
			}
			finally{
				if(conn1!= null)
					returnConnection(conn1);
			}			
		}
		return session_data;
	}

	/**
	 * The same template serves both the initial page and redisplay after a failed validation.
	 */
	String getTemplateName() {
		return "usrmgr_edit_users_template.htmp";
	}

	
	/**
	 * Sends the browser back to the Manageusers list at the same search and page; search1 goes
	 * through HttpUtils.urlEncode, and page is appended exactly as submitted.
	 */
	String getSubmitPage() {
		String search=getStringParameterValue("search1").toString();
		String retval="Manageusers?";
		retval=(new StringBuffer()).append(retval).append("search1=").append(HttpUtils.urlEncode(search)).append("&page=").append(getStringParameterValue("page")).toString();
		return retval;
	}

	
	/**
	 * Builds the same list URL as getSubmitPage, so cancelling and submitting land on the same
	 * page.
	 */
	String getCancelPage() {
		String retval="Manageusers?";
		retval=(new StringBuffer()).append(retval).append("search1=").append(HttpUtils.urlEncode(getStringParameterValue("search1"))).append("&page=").append(getStringParameterValue("page")).toString();
		return retval;
	}

	
	/**
	 * Returns -1 for null or non-numeric input, e.g. "12" gives 12 and "x" gives -1. An input of
	 * "-1" also gives -1 and cannot be told apart from a failure.
	 */
	public int parseInt(String string) {
		int value = -1;
		try {
			value = Integer.parseInt(string);
		} catch (NumberFormatException e) {
			value = -1;
		}
		return value;
	}
	
	
	/**
	 * Builds mformats from the REPORT_FORMAT lookups as entries of format, value and selected;
	 * only an entry whose lookup_code equals r_format is "selected". On an error it only logs, and
	 * mformats is left unset.
	 */
	private void getReportFormat(Connection conn1, HashMap session_data, String r_format) {
		ResultSet rs=null;
		Statement stmt=null;
		try {
			stmt=conn1.createStatement();
			rs=stmt.executeQuery("select meaning,lookup_code from si_lookups where upper(lookup_type)='REPORT_FORMAT'");
			ArrayList mformats=new ArrayList();
			HashMap mformat;
			while(rs.next()) {
				mformat=new HashMap();
				mformat.put("format",rs.getString("meaning"));
				mformat.put("value",rs.getString("lookup_code"));
				if(rs.getString("lookup_code").equals(r_format)){
					mformat.put("selected","selected");
				}else{
					mformat.put("selected","");
				}
				mformats.add(mformat);
			}			
			session_data.put("mformats",mformats);
		}
		catch(Exception e) {
			Logger.error(CLASS_ID,"getReportFormat(): exception: "+e.getMessage(), null);
		} finally {
			try {
				SQLHelper.closeResultSet(rs);
				SQLHelper.closeStatement(stmt);
			} catch(Exception e) {Logger.error(CLASS_ID,"getReportFormat(): close rs/stmt error: "+e.getMessage(), null);}
		}
		
	}
	
	
	/**
	 * Concatenates one option per timezone into .tz_option, labelled "code - description". A null
	 * one_tz selects nothing; e.g. "5" selects the option whose timezone_id is "5". On an error it
	 * logs and sets error_alert, and .tz_option is left unset.
	 */
	void gettimezone(Connection conn1, HashMap session_data, String one_tz) {
		String query="select timezone_id, code, description from si_timezones_v";
		Statement stmt=null;
		ResultSet rs=null;
		try {
			stmt=conn1.createStatement();
			if(stmt!=null) {
				rs=stmt.executeQuery(query);
				String retval="";	
				while(rs.next()){
					if(one_tz == null)
						retval=retval+"<option value=\""+rs.getString("timezone_id")+"\">"+rs.getString("code")+" - "+rs.getString("description")+"</option>";
					else {
						if(rs.getString("timezone_id").equals(one_tz))
							retval=retval+"<option value=\""+rs.getString("timezone_id")+"\" selected>"+rs.getString("code")+" - "+rs.getString("description")+"</option>";
						else
							retval=retval+"<option value=\""+rs.getString("timezone_id")+"\">"+rs.getString("code")+" - "+rs.getString("description")+"</option>";								
					}
				}
				session_data.put(".tz_option",retval);
			}			
		}
		catch(Exception e) {
			Logger.error(CLASS_ID,"gettimezone exception:"+e.getMessage(), null);
			session_data.put("error_alert", getResource().getString("ERROR_ALERT"));
		}
		finally{
			SQLHelper.closeResultSet(rs);
			SQLHelper.closeStatement(stmt);
		}
	}
	
	
		/**
		 * Returns the user's group id as a string only when userGroup is null and userId is not
		 * null, using the first matching row; otherwise it returns "". The option list starts with
		 * a blank entry and selects the row matching userGroup when given, else the returned id.
		 * Groups failing Bringcreateusers.validUserGroup get "*" after their name. The group
		 * lookup has no catch of its own, so its failure skips the option list too.
		 */
		private String getusergroup(Connection conn1, int ent_id, String userGroup, String userId, HashMap session_data) {
			String query;
			ResultSet rs=null;
		    ResultSet rs1=null;
			Statement stmt=null;
		    Statement stmt1 = null;
		    String sgid = "";
			try {
		    	if (userGroup == null && userId != null) {
		    		try {
		    		    stmt1 = conn1.createStatement();
		    		    String groupQuery = " select user_group_id from si_user_group_users where user_id = " + userId;
		    		    Logger.debug(CLASS_ID,groupQuery, null);
		    		    rs1 = stmt1.executeQuery(groupQuery);
		    		    if (rs1.next()) {
		    		        sgid = (new StringBuffer()).append("").append(rs1.getInt("user_group_id")).toString();
		    		    }		    		    
		    		} finally {
		    			SQLHelper.closeResultSet(rs1);
		    			SQLHelper.closeStatement(stmt1);
		    		}
		    	}
		        
		    	// The group query text comes from getQueryString under "get_users_data_q2", filled
		    	// with the enterprise id.
		    	query=getQueryString("get_users_data_q2", new Object[]{new Integer(ent_id)});
		    	stmt=conn1.createStatement();
				rs=stmt.executeQuery(query);	
				String retval="<option value=\"\">&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</option>";
				
				while(rs.next()){
					if (userGroup != null) {
						//a group_id has come
						if((new StringBuffer()).append("").append(rs.getInt("user_group_id")).toString().equals(userGroup)) {
							retval=(new StringBuffer()).append(retval).append("<option value=\"").append(rs.getInt("user_group_id")).append("\" selected>").append(rs.getString("user_group_name")).toString();
							if (Bringcreateusers.validUserGroup(rs)) {
								retval = (new StringBuffer()).append(retval).append("</option>").toString();
							} else {
								retval = (new StringBuffer()).append(retval).append("*</option>").toString();
							}
						} else {
							retval=(new StringBuffer()).append(retval).append("<option value=\"").append(rs.getInt("user_group_id")).append("\">").append(rs.getString("user_group_name")).toString();
							if (Bringcreateusers.validUserGroup(rs)) {
								retval = (new StringBuffer()).append(retval).append("</option>").toString();
							} else {
								retval = (new StringBuffer()).append(retval).append("*</option>").toString();
							}
						}
					} else {
						//no user group has come up so far
						if((new StringBuffer()).append("").append(rs.getInt("user_group_id")).toString().equals(sgid)) {
							retval=(new StringBuffer()).append(retval).append("<option value=\"").append(rs.getInt("user_group_id")).append("\" selected>").append(rs.getString("user_group_name")).toString();
							if (Bringcreateusers.validUserGroup(rs)) {
								retval = (new StringBuffer()).append(retval).append("</option>").toString();
							} else {
								retval = (new StringBuffer()).append(retval).append("*</option>").toString();
							}
						} else {
							retval=(new StringBuffer()).append(retval).append("<option value=\"").append(rs.getInt("user_group_id")).append("\">").append(rs.getString("user_group_name")).toString();
							if (Bringcreateusers.validUserGroup(rs)) {
								retval = (new StringBuffer()).append(retval).append("</option>").toString();
							} else {
								retval = (new StringBuffer()).append(retval).append("*</option>").toString();
							}
						}
					}
				}				
				session_data.put(".usergroup",retval);
			}
			catch(Exception e) {
				Logger.error(CLASS_ID,"getusergroup(): exception: "+e.getMessage(), null);
			} finally {
				SQLHelper.closeResultSet(rs);
				SQLHelper.closeStatement(stmt);
			}
			return sgid;
		}
		
	
	/**
	 * Assigned profiles are rendered as options with value "name(value)id" and label
	 * "name(value)"; e.g. name Region, value East and id 12 give value "Region(East)12" and
	 * postprofilepair "Region(East)12 ". With no assigned profiles, the list shows default_prof
	 * and postprofilepair is "". Every other enterprise profile goes into .profile_option after a
	 * blank entry.
	 */
	void getpro_postprofile(Connection conn1,String preprofile,String userid,String default_prof, HashMap session_data){
		String query0 = null;
		if(userid==null) {//user is new: get from group_id
			query0="select b.profile_name, a.profile_id, a.profile_value from si_user_group_profiles a,  si_profiles b where a.profile_id = b.profile_id and a.user_group_id = ?";
		} else { //from userid
			query0 = "select b.profile_name, a.profile_id, a.profile_value from si_user_profiles a,  si_profiles b where a.profile_id = b.profile_id and a.user_id = "+userid;
		}
		ResultSet rs=null;
		Statement stmt=null;
		ResultSet rs1=null;
		Statement stmt1=null;
		try {			
			if(userid==null) {
				// the group id comes from the request, so it is bound as a parameter
				PreparedStatement pstmt=conn1.prepareStatement(query0);
				pstmt.setString(1, preprofile);
				stmt=pstmt;
			} else {
				stmt=conn1.createStatement();
			}
			stmt1=conn1.createStatement();
			int entId = ((Integer)getSession().getValue("enterpriseid")).intValue();
			String sharedQuery = "select * from si_profiles where enterprise_id = "+entId;
			rs1 = stmt1.executeQuery(sharedQuery);
			
			String temp_option="<option value=\"\">&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</option>";
			Vector userProfileNames = new Vector();
			if(stmt!=null) {
				rs=(userid==null) ? ((PreparedStatement)stmt).executeQuery() : stmt.executeQuery(query0);	
				String po="";
				String spp="";
				boolean flag=false;
				// The first row is read separately so an empty result can be detected; flag then
				// stops the empty po and spp from overwriting the default entries.
				if(rs.next()) {
					// shown as profile_name(profile_value)
					po=(new StringBuffer()).append(po).append("<option value=\"").append(rs.getString("profile_name")).append("(").append(rs.getString("profile_value")).append(")").append(rs.getInt("profile_id")).append("\">").append(rs.getString("profile_name")).append("(").append(rs.getString("profile_value")).toString();
					po=po+")";
					po=po+"</option>";
					spp = (new StringBuffer()).append(spp).append(rs.getString("profile_name")).append("(").append(rs.getString("profile_value")).append(")").append(rs.getInt("profile_id")).append(" ").toString();
					
					userProfileNames.add(rs.getString("profile_name"));
				} else {
					session_data.put(".profilepair_option", "<option value=\"\">"+default_prof+"</option>");
					session_data.put("postprofilepair", "");
					flag=true;
				}
				while(rs.next()) {					
					po=(new StringBuffer()).append(po).append("<option value=\"").append(rs.getString("profile_name")).append("(").append(rs.getString("profile_value")).append(")").append(rs.getInt("profile_id")).append("\">").append(rs.getString("profile_name")).append("(").append(rs.getString("profile_value")).toString();
					po=po+")";
					po=po+"</option>";
					spp=(new StringBuffer()).append(spp).append(rs.getString("profile_name")).append("(").append(rs.getString("profile_value")).append(")").append(rs.getInt("profile_id")).append(" ").toString();
					userProfileNames.add(rs.getString("profile_name"));
				}				
				if(flag==false) {
					session_data.put(".profilepair_option",po);
					session_data.put("postprofilepair",spp);					
				}
				
				while(rs1.next()) {
					// Profiles are skipped by name, so an enterprise profile that shares a name
					// with an assigned one is never offered.
					if (userProfileNames.contains(rs1.getString("profile_name"))) continue;
					temp_option=(new StringBuffer()).append(temp_option).append("<option value=\"").append(rs1.getInt("profile_ID")).append("\">").append(rs1.getString("profile_name")).append("</option>").toString();
				}																					
				if(temp_option.length() == 0) {
					temp_option = "<option value=\"\">&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</option>";
				}
				session_data.put(".profile_option",temp_option);
			}
		}
		catch(Exception e) {
			Logger.error(CLASS_ID,"getpro_postprofile() exception:"+e.getMessage(), null);
			session_data.put("error_alert", getResource().getString("ERROR_ALERT"));
		}
		finally{
			SQLHelper.closeResultSet(rs);
			SQLHelper.closeStatement(stmt);
			SQLHelper.closeResultSet(rs1);
			SQLHelper.closeStatement(stmt1);
		}	
	}

	/**
	 * With an empty or null group, it loads the active responsibilities of the user stored in the
	 * session "ID" attribute. Otherwise it loads the group's responsibilities that have no end
	 * date. Both exclude id 50 and put each id with "1" into reps, and errors are only logged.
	 */
	void getusergroupresp(Connection conn2, String sidek, HashMap reps) {				
		ResultSet rs2=null;
		Statement stmt2=null;
		try {
		if(sidek==null || sidek.equals("")) {				
			String uid=(String)getSession().getValue("ID");
			Logger.info(CLASS_ID,"EMPTY GROUP  user id"+uid,null); 
			stmt2=conn2.createStatement();				
			rs2=stmt2.executeQuery("SELECT RESPONSIBILITY_NAME, RESPONSIBILITY_ID FROM SI_USER_RESPS_V WHERE STATUS=1 AND USER_ID="+uid+" AND RESPONSIBILITY_ID <> 50");
			while(rs2.next()){
				reps.put(new Integer(rs2.getInt(2)), "1");	
			}
		} else {			
			// only responsibilities that are not end-dated
			PreparedStatement pstmt2=conn2.prepareStatement("select b.responsibility_name, b.RESPONSIBILITY_ID from si_user_group_resps a, si_resps b where a.responsibility_id = b.responsibility_id and a.user_group_id = ? and b.RESPONSIBILITY_ID <> 50 and a.end_date is null");
			stmt2=pstmt2;
			pstmt2.setString(1, sidek);
			rs2=pstmt2.executeQuery();
				while(rs2.next()) {
					reps.put(new Integer(rs2.getInt(2)), "1");	
				}
		}		
			} catch(Exception e) {
				Logger.error(CLASS_ID,"getusergroupresp(): exception: "+e.getMessage(), null);
			} finally {
				SQLHelper.closeResultSet(rs2);
				SQLHelper.closeStatement(stmt2);
			}
	}

	/**
	 * Same shape as getReportFormat, but uses the "get_users_data_q1" query and stores the list
	 * under default_f_page; an empty dfp selects nothing.
	 */
	private void getDefaultFirstPage(Connection conn1, HashMap session_data, String dfp) {		
		Statement stmt = null;
		ResultSet rs = null;
		try {
			stmt = conn1.createStatement();
			rs = stmt.executeQuery(getQueryString("get_users_data_q1", null));
			ArrayList mformats = new ArrayList();
			HashMap mformat;
			while (rs.next()) {
				mformat = new HashMap();
				mformat.put("format", rs.getString("meaning"));
				mformat.put("value", rs.getString("lookup_code"));
				if (rs.getString("lookup_code").equals(dfp))
					mformat.put("selected", "selected");
				else
					mformat.put("selected", "");
				mformats.add(mformat);
			}
			session_data.put("default_f_page", mformats);
		} catch (Exception e) {
			Logger.error(CLASS_ID,"getDefaultFirstPage(): " + e.getMessage(), null);
		} finally {
			try {
				SQLHelper.closeResultSet(rs);
				SQLHelper.closeStatement(stmt);
			} catch (Exception e) {
				Logger.error(CLASS_ID,"getDefaultFirstPage(): close rs/stmt error: "+ e.getMessage(),null);
			}
		}
		
	}
	
	/**
	 * Checks request parameters resp_i from MANAGE_USERS up to MAX_VALUE in steps of 10; e.g. a
	 * start of 10 and maximum of 40 would check resp_10, resp_20, resp_30 and resp_40. Every
	 * parameter that is present adds its id with "1" to reps.
	 */
	void user_resp(BaseFormProcessor super1, HashMap reps) {
        for (int i = ResponsibilitiesHelper.MANAGE_USERS;
        	i <= ResponsibilitiesHelper.MAX_VALUE.intValue(); i = i + 10) {
            String respValue = super1.getStringParameterValue("resp_"+i, null, 0);
            if (respValue != null) {
                reps.put(new Integer(i), "1");
            }
        }
	}

	/**
	 * The notification is sent when END_MONTH is positive and the start and end day, year, hour,
	 * minute and AM/PM values are all equal; the months themselves are not compared. Missing
	 * integer fields default to -1 on both sides, so they compare as equal.
	 */
	private void disabledUserCheck(int userid_vald) {
				// Disabled User Attribute.
				if (getIntParameterValue("END_MONTH",-1, 0)>0 && 
						getIntParameterValue("START_DAY",-1, 0) == getIntParameterValue("END_DAY",-1, 0)
					&& getIntParameterValue("START_YEAR",-1, 0) == getIntParameterValue("END_YEAR",-1, 0)
					&& getIntParameterValue("START_HOUR",-1, 0) == getIntParameterValue("END_HOUR",-1, 0)
					&& getIntParameterValue("START_MINUTE",-1, 0) == getIntParameterValue("END_MINUTE",-1, 0)
					&& getStringParameterValue("START_AMPM").equals(getStringParameterValue("END_AMPM"))) {
					Connection dbConn = null;
					try{
						dbConn = getDefaultConnection(CLASS_ID,false);
						SignonHelper.sendEmailNotification(dbConn, userid_vald);
					}
					catch(Exception e){
						Logger.error(CLASS_ID,"Exception ",e);
					}
					finally{
						returnConnection(dbConn);
					}
				}
	}
	
	/**
	 * Queues an e-mail notification about a password change for the given user.
	 */
	protected void sendEmailNotification( int chg_user_id, boolean user ) {
	    Connection conn = null;
	    try {
	        conn = getDefaultConnection(CLASS_ID,false);	        
	        // The user flag chooses the template name, and -20 is passed unchanged to
	        // EmailTask.putNotificationEmail.
	        EmailTask.putNotificationEmail(conn, chg_user_id, user ? "alert_email.htm" : "alert_email.htm",
	                -20);
	    } catch (Exception io_exception) {
	        Logger.error(CLASS_ID, "Exception happened at an attempt to file e-mail notification about password change.", 
	                io_exception);
	    } finally {
	        // The connection is closed directly instead of through returnConnection; a null conn
	        // throws here, and the empty catch swallows it.
	        try {  conn.close(); }
	        catch( Exception e ) { }
	    }
	} // End of the sendEmailNotification method.        	
	
	
}
