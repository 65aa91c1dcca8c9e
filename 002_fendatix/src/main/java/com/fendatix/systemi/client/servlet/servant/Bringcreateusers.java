/*
 * Builds and checks the create-user form for users who hold the manage-users responsibility,
 * keeping all page values in the session map from getSessionData. producePageData clears that map,
 * fills defaults, resolves the display locale and counts rows in si_users against the MAX_USERS
 * property. Only when the count is below the limit does it set MAX_USERS_EXCEEDED to "false" and
 * fill dates, report formats, user groups, responsibilities, profiles, time zones and first pages.
 * validateFormData either refills the form from request parameters when getvalidate is
 * "retention", or hands the map to Usersvalidate unless the earlier limit flag is still "true".
 * The static helpers query lookup tables and write HTML option strings or lists of maps into the
 * map they are given.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.interfaces.DateConverter;
import com.fendatix.systemi.client.servlet.DateConvFactory;
import com.fendatix.systemi.client.servlet.Dispatcher;
import com.fendatix.systemi.client.servlet.helper.LocaleHelper;
import com.fendatix.systemi.client.util.DateUtils;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

/**
 * Besides the page-data and validation steps, supplies the template name, submit and cancel
 * targets, the allowed responsibilities and the transaction flag for this form.
 */
public class Bringcreateusers extends BaseFormProcessor{
	//provide the class id using for logging 
	protected static String CLASS_ID="Bringcreateusers";
	
	public Bringcreateusers(){
		setUseWrapper(true);
	}

	/**
	 * Holds a single entry, so only MANAGE_USERS is returned by getAllowences.
	 */
	final static Object[] ALLOWED_RESPS = new Object[] {
		ResponsibilitiesHelper.MANAGE_USERS
	};

	protected  Object[] getAllowences() {
		return ALLOWED_RESPS;
	}

	/**
	 *  Produces the initial page data.
	 */
	HashMap producePageData(){
		
		//Step 1 : get sessionData HashMap
		//*************************************************************************************
		HashMap sessionData = getSessionData();
		
		//step 2 : Initialise with empty data
		//*************************************************************************************
		sessionData.clear();
		//place static data which never changes
		sessionData.put("at","@");
		sessionData.put("USR_MNG","_on");
		sessionData.put("helppage","Creating_User_Profiles.htm");
		// These session values are read outside the try block, so a missing enterprisename,
		// enterpriseid or userid, or an enterpriseid that is not an Integer, throws out of
		// producePageData instead of being logged.
		sessionData.put("enterprisename",getSession().getValue("enterprisename").toString());
		int enterpriseid=((Integer)getSession().getValue("enterpriseid")).intValue();
		// Ids are stored as strings, and the same user id fills user_id, createdby and
		// lastupdatedby.
		sessionData.put("Entid",""+enterpriseid);
		int userid=((Integer)getSession().getValue("userid")).intValue();
		sessionData.put("user_id",""+userid);
		sessionData.put("createdby",""+userid);
		sessionData.put("lastupdatedby",""+userid);
		sessionData.put("search1",getStringParameterValue("search1",null ,0) );
		// Starts as "true" and is set to "false" only once the user count is known to be below the
		// limit, so any exception before that point leaves it "true" and validateFormData will
		// refuse to validate.
		sessionData.put("MAX_USERS_EXCEEDED","true");
		
		// Flush all resps to default empty state
		ResponsibilitiesHelper.flushResps(this);
		
		//place a start value for variable
		sessionData.put("Errmsg","");
		// Every form field is blanked after the clear so the template finds each key present.
		sessionData.put("Uname","");
		sessionData.put("Passwd","");
		sessionData.put("RPasswd","");
		sessionData.put("FirstName","");
		sessionData.put("MiddleInitial","");
		sessionData.put("LastName","");
		sessionData.put("Emailid","");
		sessionData.put("Phno","");
		sessionData.put("Pgno","");
		sessionData.put("Comments","");
		// Empty placeholder; getReportFormat later replaces it with an ArrayList of maps when its
		// query succeeds.
		sessionData.put("mformats",new String[0]);
		sessionData.put(".tz_option","");
		sessionData.put(".usergroup","");
		sessionData.put("client_administrator_check","");
		sessionData.put("alert_manager_check","");
		sessionData.put("metric_manager_check","");
		sessionData.put("task_manager_check","");
		sessionData.put("dashboards_check","");
		sessionData.put("administrator_check","");
		sessionData.put("getvalidate","");
		sessionData.put("applet_check","");
		// The image option is checked by default, which matches server_chart "Y" in
		// validateFormData.
		sessionData.put("image_check","checked");
		sessionData.put("location","");
		// Stays null until getDefaultFirstPage stores its list of pages.
		sessionData.put("default_f_page",null);
		// Both Yes radios start checked and both No radios start empty.
		sessionData.put("INFOCENTER_FLAG_Y","checked");
		sessionData.put("INFOCENTER_FLAG_N","");
		sessionData.put("LEFT_NAVIG_Y","checked");
		sessionData.put("LEFT_NAVIG_N","");
		sessionData.put("EPasswd_err","");
		sessionData.put("EPasswd","");
		sessionData.put("REPasswd_err","");
		sessionData.put("REPasswd","");
		
		//step 3 : Get DatabaseConnection conn
		//*************************************************************************************
		Connection conn=null;
		PreparedStatement ps=null;
		ResultSet rs = null;
		try{
			conn = getDefaultConnection(CLASS_ID,false);
			/****************************** Locale preferences *******************************************/
			//if a usergroup is present at this stage, display its locale 
			String usergroup = LocaleHelper.getUserGroupLocale(conn, sessionData, getIntParameterValue("usergroup", -1, 0));
			//else if enterpriseId is present, then its locale will be displayed as default
			if(usergroup == null)
				usergroup = LocaleHelper.getEntLocale(conn, sessionData, enterpriseid);
			//else display system-wide (default)locale of the application.
			if(usergroup == null)
				usergroup = Controller.getProperties().getProperty("LOCALE");
			// The locale falls back from the requested user group (id -1 when the parameter is
			// absent), to the enterprise, to the system LOCALE property; despite its name,
			// usergroup holds the chosen locale value. The next line assumes displayLocale has
			// stored a HashMap under locale_block.
			LocaleHelper.displayLocale(conn, sessionData, usergroup);
			((HashMap)(sessionData.get("locale_block"))).put("label.locale", getResource().getString("label.locale"));
			/****************************** Locale preferences *******************************************/
			
			//Veriy count of no of users
			
			ps = SQLHelper.prepareStatement(conn,"Select count(*) from si_users");
			// Stays 0 if the statement or result set is null; a count query yields one row, so the
			// loop reads that single value.
			int count_user=0;
			if(ps!=null){
				rs = SQLHelper.executeQuery(conn,ps);
				if(rs != null){
					while(rs.next()){   
						count_user=rs.getInt(1);
					}
				}
			}
			Logger.debug(CLASS_ID,"...............current users.... "+count_user,null);
			// The servlet is cast to Dispatcher to reach its Controller and properties.
			Controller controller = ((Dispatcher)servlet).getController();
			// A missing MAX_USERS property gives "" here, and the NumberFormatException lands in
			// the generic catch, leaving Errmsg empty, the flag "true" and the lists unfilled.
			int max_users=Integer.parseInt(controller.getProperties().getProperty("MAX_USERS",""));
			
			
			
             // With MAX_USERS = 50, a count of 50 shows the limit message and skips the rest; a
             // count of 49 fills the full form.
             if(max_users<=count_user){
             	sessionData.put("Errmsg",getResourceMsg("MAX_USERS"));
             }else{
             	sessionData.put("MAX_USERS_EXCEEDED","false");
				//step 4 : Set current date and time infomation to PAGE_DATA
				//*************************************************************************************
				Date curDate = SQLHelper.getSysdate(conn);
				// The database sysdate is split into the START_ day, month, year, hour, minute,
				// second and AM/PM keys, and dateToHtml then builds .START_DATE from those same
				// keys.
				DateConverter dconv =  DateConvFactory.getInstance();
				dconv.dateToFields(curDate, "START_DAY", "START_MONTH", "START_YEAR", 
					"START_HOUR", "START_MINUTE", "START_SECOND", "START_AMPM", sessionData);
				dconv.dateToHtml(curDate, ".START_DATE", "START",sessionData);
				// Hanlde end date
				// Define dconv for each callings
		        dconv = DateConvFactory.getInstance();
		        // All END_ fields are set to empty strings so the end date renders blank.
		        DateUtils.stringsToFields("END", "", "", "",
							 				  "", "", "", "", sessionData);
		        dconv.dateToHtml(".END_DATE", "END", sessionData);

			// Report Format
				getReportFormat(conn,sessionData);
				// user group
				String userGroupStr=getStringParameterValue("usergroup");
				// The Integer from the session is auto-unboxed for the int parameter, and the
				// requested group id string marks the selected option.
				getusergroup( conn, (Integer)getSession().getValue("enterpriseid"),
							  userGroupStr, sessionData);
				// Here the group's responsibility ids go into sessionData itself as Integer keys,
				// and applyConfiguredResps below gets an empty map; validateFormData instead
				// collects them in a separate map that it passes on.
				getusergroupresp( conn,userGroupStr,sessionData);
				getpro_postprofile( conn, userGroupStr, 
				    getResource().getString("default_profile"), sessionData);
				gettimezone(conn, sessionData, null);// preselect the zone matching the server's GMT offset

				// An empty default page selects no entry unless a lookup_code is itself empty.
				getDefaultFirstPage(conn, sessionData, "");

              	ResponsibilitiesHelper.applyConfiguredResps(sessionData, this, new HashMap());
			 }
		}catch (SQLException ex) {
			// Both handlers only log at debug level, so the caller still receives the map with
			// whatever was filled before the failure.
			Logger.debug( CLASS_ID, "producePageData", ex);
		}catch(Exception ex) {
			Logger.debug( CLASS_ID, "producePageData", ex);
		}finally{
			//return database connection
			SQLHelper.closeResultSet(rs);
			// Runs on success and failure alike, closing the count query's result set and
			// statement and returning the connection.
			SQLHelper.closeStatement(ps);	
			returnConnection(conn);
		}
		
		return sessionData;
	}
	/**
	 * Validates the submitted form, or only refills the page when the
	 * getvalidate parameter is "retention".
	 */
	HashMap validateFormData(){
		// This is the same map producePageData filled, so keys not overwritten here, such as
		// MAX_USERS_EXCEEDED, keep their earlier values.
		HashMap sessionData = getSessionData();
		//Step 1 get values from HTTP Request
		Connection conn=null;
		// The error message is cleared on every submit so a stale message from an earlier try does
		// not show.
		sessionData.put("Errmsg","");
		sessionData.put("locale",getStringParameterValue("locale"));
		//inspect the getvalidate parameter : if it is retention, no need to validate form 
		if((getStringParameterValue("getvalidate")).equals("retention")){
			// Retention mode copies the submitted values back, rebuilds the lists with the
			// submitted choices selected and returns without validating; getvalidate is blanked in
			// the session first.
			sessionData.put("getvalidate","");
			// Request parameter names differ from session keys, e.g. UserName goes to Uname and
			// EmailAddress to Emailid.
			sessionData.put("Uname",getStringParameterValue("UserName",null,0));
			sessionData.put("Passwd",getStringParameterValue("Password",null,0));
			sessionData.put("RPasswd",getStringParameterValue("RePassword",null,0));
			sessionData.put("FirstName",getStringParameterValue("FirstName",null,0));
			sessionData.put("MiddleInitial",getStringParameterValue("MiddleInitial",null,0));
			sessionData.put("LastName",getStringParameterValue("LastName",null,0));
			sessionData.put("Emailid",getStringParameterValue("EmailAddress",null,0));
			sessionData.put("Phno",getStringParameterValue("PhoneNumber"));
			sessionData.put("Pgno",getStringParameterValue("PagerNumber"));
			sessionData.put("START_MONTH",getStringParameterValue("START_MONTH"));
			sessionData.put("START_DAY",getStringParameterValue("START_DAY"));
			sessionData.put("START_YEAR",getStringParameterValue("START_YEAR"));
			sessionData.put("START_HOUR",getStringParameterValue("START_HOUR"));
			sessionData.put("START_MINUTE",getStringParameterValue("START_MINUTE"));
			sessionData.put("START_AMPM",getStringParameterValue("START_AMPM"));
			// .START_DATE is rebuilt from the START_ fields just copied; START_SECOND is not
			// copied, so it keeps the value producePageData stored.
			DateConverter dconv = DateConvFactory.getInstance();
			dconv.dateToHtml(".START_DATE", "START", sessionData);
			sessionData.put("END_MONTH",getStringParameterValue("END_MONTH"));
			sessionData.put("END_DAY",getStringParameterValue("END_DAY"));
			sessionData.put("END_YEAR",getStringParameterValue("END_YEAR"));
			sessionData.put("END_HOUR",getStringParameterValue("END_HOUR"));
			sessionData.put("END_MINUTE",getStringParameterValue("END_MINUTE"));
			sessionData.put("END_AMPM",getStringParameterValue("END_AMPM"));
			// stores extranal passwords
			sessionData.put("EPasswd",getStringParameterValue("EPasswd","",0));
			sessionData.put("REPasswd",getStringParameterValue("REPasswd","",0));
			sessionData.put("location",getStringParameterValue("location",null,0)); // users location value
			// Only an exact "Y" or "N" changes a radio pair; a missing or other value leaves the
			// previous checked state.
			if (getStringParameterValue("INFOCENTER_FLAG")!= null && getStringParameterValue("INFOCENTER_FLAG").equals("Y")){
				sessionData.put("INFOCENTER_FLAG_Y","checked");
				sessionData.put("INFOCENTER_FLAG_N","");
			}else if (getStringParameterValue("INFOCENTER_FLAG")!= null &&  getStringParameterValue("INFOCENTER_FLAG").equals("N")){
				sessionData.put("INFOCENTER_FLAG_N","checked");
				sessionData.put("INFOCENTER_FLAG_Y","");
			}
			if (getStringParameterValue("LEFT_NAVIG")!= null && getStringParameterValue("LEFT_NAVIG").equals("Y")){
				sessionData.put("LEFT_NAVIG_Y","checked");
				sessionData.put("LEFT_NAVIG_N","");
			}else if (getStringParameterValue("LEFT_NAVIG")!= null &&  getStringParameterValue("LEFT_NAVIG").equals("N")){
				sessionData.put("LEFT_NAVIG_N","checked");
				sessionData.put("LEFT_NAVIG_Y","");
			}
			//server chart check       
				String server=getStringParameterValue("server_chart");
				// Any value other than exactly "Y" selects the applet option.
				if(server.equals("Y")){
				sessionData.put("applet_check","");
				sessionData.put("image_check","checked");
				}
				else{
				sessionData.put("applet_check","checked");	
				sessionData.put("image_check","");
				}
			// Builds .END_DATE from the END_ fields copied above.
			DateConvFactory.getInstance().dateToHtml(".END_DATE", "END", sessionData);
			sessionData.put("Comments",getStringParameterValue("Comments",null,0));
			//*************************************************************************************
			//Step 2 : Get DatabaseConnection conn
			//*************************************************************************************
			try{
				// Lookups below share this one connection, which the finally block returns.
				conn = getDefaultConnection(CLASS_ID,false);

				// Report Format
				getreportformat(conn,sessionData,getStringParameterValue("Report_format"));
				// user group
				getusergroup(conn, ((Integer)getSession().getValue("enterpriseid")).intValue(), 
					getStringParameterValue("usergroup"), sessionData);
				// Default first page
				getDefaultFirstPage(conn, sessionData, 
				 					getStringParameterValue("DEFAULT_FIRST_PAGE"));
				// UserResps	
              
				HashMap userRespMap = new HashMap();
		  	// Active responsibility ids of the chosen group are collected in a fresh map and
		  	// handed to applyConfiguredResps.
		  	getusergroupresp(conn,getStringParameterValue("usergroup"),userRespMap);
				ResponsibilitiesHelper.applyConfiguredResps(sessionData, this, userRespMap);
				// Profiles and post profiles
			  	String labelLabel = getResource().getString("default_profile");
				getpro_postprofile(conn,getStringParameterValue("usergroup"), 
				  	labelLabel,
					sessionData);
				// Defaults to 0 when absent, so only a positive group id triggers the group locale
				// and time zone lookups.
				int iUserGroupId = getIntParameterValue("usergroup", 0, 0);
				// Time Zone
				// get the locale and time zone id from the database if we have usergroup info, else get 
				// them from the user form
				String usergroup = null;
				if(iUserGroupId > 0){
					usergroup = LocaleHelper.getUserGroupLocale(conn, sessionData, iUserGroupId);
					// The group id is appended as an int, e.g. group 12 gives WHERE
					// USER_GROUP_ID=12, and the group's TIMEZONE_ID becomes the preselected zone.
					gettimezone(conn, sessionData, SQLHelper.executeQuery(conn,
								"SELECT TIMEZONE_ID "+
								" FROM SI_USER_GROUPS"+
								" WHERE USER_GROUP_ID="+iUserGroupId, 1, "-1"));
				}
				else{
					// Without a group, the zone the user picked in the form stays selected.
					gettimezone(conn, sessionData, getStringParameterValue("Timezone"));
				}
				// When no group id was given, usergroup is still null here, so the enterprise
				// locale and then the LOCALE property are tried.
				if(usergroup == null)
					usergroup = LocaleHelper.getEntLocale(conn, sessionData, ((Integer)getSession().getValue("enterpriseid")).intValue());
				if(usergroup == null)
					usergroup = Controller.getProperties().getProperty("LOCALE");
				LocaleHelper.displayLocale(conn, sessionData, usergroup);
				((HashMap)(sessionData.get("locale_block"))).put("label.locale", getResource().getString("label.locale"));
			}catch(Exception e) {
				// Any failure is logged and the partly rebuilt map is still returned; the
				// connection is returned in the finally block.
				Logger.error(CLASS_ID,"ValidateFormData : exception: "+e.getMessage(), null);
			}finally {
				//return database connection
				returnConnection(conn);
			}
			return sessionData;
		}
		// if max_users_exceeded is true then report the limit, else validate the user
		if(sessionData.get("MAX_USERS_EXCEEDED").toString().equals("true")){
			// Reads the flag producePageData stored; this key must be present or toString fails.
			sessionData.put("Errmsg",getResourceMsg("MAX_USERS"));

		}else{
			// The map returned by Usersvalidate replaces the session map reference returned to the
			// caller.
			sessionData = (new Usersvalidate()).doUsersvalidate(req, resp, this, sessionData, 1, true);
		}

    	return sessionData;
	}
	
	/**
	 * get HTML template name to been merged.
	 */
	String getTemplateName(){
		return "bring_usrmgr_create_template.htmp";
	}
	/**
	 * get the page to go to after submit.
	 */
	String getSubmitPage(){
		// Passes search1 back, URL-encoded, so the user list reopens with the same search.
		return "Manageusers?search1="+com.fendatix.util.HttpUtils.urlEncode(getStringParameterValue("search1"));
	}
	/**
	 * get the page to go to after cancel.
	 */
	String getCancelPage(){
		// Cancel goes to the same user list as submit, keeping the search term.
		return "Manageusers?search1="+com.fendatix.util.HttpUtils.urlEncode(getStringParameterValue("search1"));
	}
	/**
	 * Does this page does updates to database and need transaction Control.	
	 */
	protected boolean isTransactional(){
		// Reports that this page writes to the database and needs transaction control.
		return true;
	}
	
	/**
	 * parseInt util method
	 */
	public int parseInt(String intString){
	// Returns -1 for text that does not parse, including null, so a real -1 cannot be told apart
	// from a failure; "42" gives 42, "4x" gives -1.
	int val=-1;
	try{
		val= (Integer.parseInt(intString)) ;
	}catch(NumberFormatException e){
	}
	return val;
	}
	/**
	 * parseDouble util method
	 */
	public double parseDouble(String intString){
	// Returns -1.0 for text Double.parseDouble rejects with NumberFormatException; "2.5" gives
	// 2.5, "abc" gives -1.0.
	double val=-1;
	try{
		val= (Double.parseDouble(intString)) ;
		}catch(NumberFormatException e){
		}
	return val;
	}
				
    /**
     * Lists every REPORT_FORMAT lookup, matched case-insensitively on lookup_type, as maps with
     * keys format, value and selected, none selected. On failure mformats keeps its previous
     * value.
     */
    public static void getReportFormat(Connection conn, HashMap m) {
    	Statement st = null;
    	ResultSet rs = null;
    	try {           
	   		//get all the report formats
        	st = conn.createStatement();
			rs = st.executeQuery("select meaning," +
					"lookup_code from si_lookups where upper(lookup_type)='REPORT_FORMAT'");
        	ArrayList formats = new ArrayList();
	   		while (rs.next()) {
	   			HashMap tmp = new HashMap();
				tmp.put("format", rs.getString("meaning"));
				tmp.put("value", rs.getString("lookup_code"));
				tmp.put("selected", "");
	   			formats.add(tmp);
	   		}
	   		m.put("mformats", formats);
    	} catch (Exception e) {
        	Logger.error(CLASS_ID,"getReportFormat(): exception: "+e.getMessage(), null);
    	} finally {
		try {
			SQLHelper.closeResultSet(rs);
			SQLHelper.closeStatement(st);
		} catch (Exception e)
		{
			Logger.error(CLASS_ID,"getReportFormat(): close rs/stmt error: "+e.getMessage(), null);
		}
    	}
    }

    /**
     * Builds one HTML option string: a blank first option, then one option per group of the
     * enterprise with names escaped and "*" added to groups outside their date range. E.g.
     * userGroup "7" with valid group 7 "Sales" and expired group 9 "Ops" gives the blank option,
     * then "Sales" selected under value 7, then "Ops*" under value 9.
     */
    public static void getusergroup(Connection conn, int entid, 
				    String userGroup, HashMap m){
    	Statement st = null;
    	ResultSet rs = null;
    	StringBuffer query = new StringBuffer();
	String tmp = "";
    	try { 
		// The enterprise id is appended as an int, and sysdate is fetched with each row so
		// validUserGroup can compare dates on the database clock.
		query.append("select user_group_id, user_group_name, start_date, end_date, sysdate from si_user_groups where enterprise_id = ");
		query.append(entid);
		st = conn.createStatement();
		rs = st.executeQuery(query.toString());
		tmp = "<option value=\"\">&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</option>";
		// groups outside their validity period are marked with "*"
		while (rs.next()) {
		    if(userGroup != null) {
			// Matches by exact string, so a value with spaces such as " 7" selects nothing.
			if((""+rs.getInt("user_group_id")).equals(userGroup)) {
			    tmp = tmp+"<option value=\""+rs.getInt("user_group_id")+"\" selected>"+escapeHtml(rs.getString("user_group_name"));
			    if(validUserGroup(rs)) {
			    	tmp = tmp+"</option>";
			    }
			    else {
			    	tmp = tmp+"*</option>";
			    }
			}
			else {
			    tmp = tmp+"<option value=\""+rs.getInt("user_group_id")+"\">"+escapeHtml(rs.getString("user_group_name"));
			    if(validUserGroup(rs)) {
			    	tmp = tmp+"</option>";
			    }
			    else {
			    	tmp = tmp+"*</option>";
			    }
			}
		    }
		    else {
				tmp = tmp+"<option value=\""+rs.getInt("user_group_id")+"\">"+escapeHtml(rs.getString("user_group_name"));
		    	if(validUserGroup(rs)) {
		    		tmp = tmp+"</option>";
		    	}
		    	else {
		    		tmp = tmp+"*</option>";
		    	}
			}
		 }
		 // Stored only after the whole loop succeeds; on an exception .usergroup keeps its
		 // previous value.
		 m.put(".usergroup",tmp);
		
    	} catch (Exception e) {  
        	Logger.error("Bringcreateusers","getusergroup(): exception: "+e.getMessage(), null);
    	} finally {
			try {
				SQLHelper.closeResultSet(rs);
				SQLHelper.closeStatement(st);
			} catch (Exception e)
			{
				Logger.error("Bringcreateusers","getusergroup(): close rs/stmt error: "+e.getMessage(), null);
			}
    	}
    }
    /**
     * Puts each active responsibility id of the group (end_date null, id 50 left out) into m as an
     * Integer key with value "1". A null or empty group adds nothing; a non-numeric group fails in
     * parseInt, is logged and leaves m unchanged.
     */
    public static void getusergroupresp(Connection conn, String userGroup,HashMap m) {
    	Statement st = null;
    	ResultSet rs = null;
    	StringBuffer query = new StringBuffer();

    	try { 
			if ( (userGroup != null) && (!userGroup.equals("")) ){
	    		query.append("select b.responsibility_name, b.RESPONSIBILITY_ID from si_user_group_resps a, si_resps b where a.responsibility_id = b.responsibility_id and a.user_group_id = ");
	    		query.append(Integer.parseInt(userGroup.trim()));
	    		query.append(" and a.end_date is null and b.RESPONSIBILITY_ID <> 50");
			    st = conn.createStatement();
			    rs = st.executeQuery(query.toString());
	            while (rs.next()) {
	            	m.put(new Integer(rs.getInt(2)), "1");
			    }
			}
		
    	} catch (Exception e) { 
        	Logger.error("Bringcreateusers","getusergroupresp(): exception: "+e.getMessage(), null);
    	} finally {
			try {
				// Closes only when at least one of the two was opened.
				if(rs!=null||st!=null)
				{
				SQLHelper.closeResultSet(rs);
				SQLHelper.closeStatement(st);
				}
			} catch (Exception e)
			{
				Logger.error("Bringcreateusers","getusergroupresp: close rs/stmt error: "+e.getMessage(), null);
			}
    	}

    }
    /**
     * Marks responsibility i with "1" for each request parameter resp_<i> that is present,
     * checking ids from MANAGE_USERS up to MAX_VALUE inclusive in steps of 10.
     */
    void user_resp(BaseFormProcessor handler,HashMap hm){
		int len = ResponsibilitiesHelper.MAX_VALUE.intValue();
		for(int i=ResponsibilitiesHelper.MANAGE_USERS;i<=len;i+=10){
			String  resp= handler.getStringParameterValue("resp_"+i, null, 0);
    		if(resp !=null){
    		
		    	hm.put(new Integer(i), "1");
    		}
    	
		}
	}
	/**
	 * Uses two statements: one lists all profiles of the session's enterprise, the other the
	 * chosen group's profile pairs. With group profile "Region" value "EU" id 4, the pair option
	 * has value "Region(EU)4" and text "Region(EU)", and postprofilepair gets the unescaped
	 * "Region(EU)4 ". .profile_option lists enterprise profiles not already in the group, compared
	 * by name.
	 */
	void getpro_postprofile(Connection conn, String userGroup,
	    			String labelLabel, HashMap m){
    	String query = "";
    	query ="select b.profile_name, a.profile_id, a.profile_value from si_user_group_profiles a,  si_profiles b where a.profile_id = b.profile_id and a.user_group_id = ";
    	Statement st = null;
    	ResultSet rs = null;
    	Statement st1 = null;
    	ResultSet rs1 = null;
    	try {  
    		st = conn.createStatement();
    		st1 = conn.createStatement();	       	
			// Find out current enterpriseId
            int entId = ( (Integer) getSession().getValue("enterpriseid") ).intValue();
            // Get all from si_profiles
    		String qryStr = "select * from si_profiles where enterprise_id = "+entId;
            // Enterprise id comes from the session, so this method needs a live session despite
            // taking a connection.
            rs1 = st1.executeQuery(qryStr);
    		String tmp = "<option value=\"\">&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</option>";
    		//Checking for usergroup selection
			if ( (userGroup != null) && (!userGroup.equals("")) ){
	    		ArrayList al = new ArrayList ();
	    		query = query+Integer.parseInt(userGroup.trim());

				rs = st.executeQuery(query);
				String tmpSt="";
				String val_tmpSt="";
				int flag = 0;	//flag is used to check for groupprofile availability
			    // The first row starts both strings; with no group profile rows the labelLabel
			    // placeholder is stored instead and flag 1 stops the later overwrite.
			    if (rs.next()) {
				    tmpSt = "<option value=\""+escapeHtml(rs.getString("profile_name"))+"("+escapeHtml(rs.getString("profile_value"))+")"+rs.getInt("profile_id")+"\">"+escapeHtml(rs.getString("profile_name"))+"("+escapeHtml(rs.getString("profile_value"))+")"+"</option>";
				    val_tmpSt = rs.getString("profile_name")+"("+rs.getString("profile_value")+")"+rs.getInt("profile_id")+" ";
				    al.add(rs.getString("profile_name"));
			    }
			    else {
					m.put(".profilepair_option","<option value=\"\">"+ labelLabel +"</option>");
					m.put("postprofilepair","");
					flag = 1;
			    }
			    while (rs.next()) {
					tmpSt = tmpSt+"<option value=\""+escapeHtml(rs.getString("profile_name"))+"("+escapeHtml(rs.getString("profile_value"))+")"+rs.getInt("profile_id")+"\">"+escapeHtml(rs.getString("profile_name"))+"("+escapeHtml(rs.getString("profile_value"))+")"+"</option>";
					val_tmpSt = val_tmpSt+rs.getString("profile_name")+"("+rs.getString("profile_value")+")"+rs.getInt("profile_id")+" ";
					al.add(rs.getString("profile_name"));
				}
			    if(flag == 0) {
					m.put(".profilepair_option",tmpSt);
					m.put("postprofilepair",val_tmpSt);
				  }
			    while (rs1.next()) {
					// Profiles already assigned to the group are skipped by name so they are not
					// offered twice.
					if(al.contains(rs1.getString("profile_name")))
						continue;
					tmp = tmp+"<option value=\""+rs1.getInt("profile_ID")+"\">"+escapeHtml(rs1.getString("profile_name"))+"</option>";
			    }
			    if (tmp.length()==0)
			    	tmp= "<option value=\"\">&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</option>";
			    m.put(".profile_option",tmp);
		  	}
	  	else {
			    while (rs1.next()) {
					tmp = tmp+"<option value=\""+rs1.getInt("profile_ID")+"\">"+escapeHtml(rs1.getString("profile_name"))+"</option>";
			    }
			    if (tmp.length()==0)
			    	tmp = "<option value=\"\">&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</option>";
			    m.put(".profile_option",tmp);
			    // Without a group only the labelLabel placeholder is offered for pairs and
			    // postprofilepair is empty.
			    m.put(".profilepair_option","<option value=\"\">"+ labelLabel +"</option>");
		  	m.put("postprofilepair","");
			  }
		} catch (Exception e) {
        	Logger.error(CLASS_ID,"getpro_postprofile() exception:"+e.getMessage(), null);
        	// On failure the page also gets the error_alert text from the resource bundle.
        	m.put("error_alert",getResource().getString("ERROR_ALERT"));
    	} finally {
			SQLHelper.closeResultSet(rs);
			SQLHelper.closeStatement(st);	
			SQLHelper.closeResultSet(rs1);
			SQLHelper.closeStatement(st1);    	
    	}
	}
	
	/**
	 * Builds .tz_option from si_timezones_v. With a default id, every row whose timezone_id equals
	 * it is selected; with null, only the first row whose code contains the server GMT string is
	 * selected, e.g. "(GMT+05:30)".
	 */
	void gettimezone(Connection conn, HashMap m, String defaultTimeZoneVal){
		String query ="select timezone_id, code, description from si_timezones_v";
		Statement st = null;
		ResultSet rs = null;
		int flag = 0;
        try {  
			st = conn.createStatement();
          
		if(st !=null)
		{
    		rs = st.executeQuery(query);
    		// Computed once before the loop rather than per row.
    		String gmtContextString = getgmtstring();
    		String tmp = "";
			while (rs.next()) {
				if(defaultTimeZoneVal != null) {
				    if((rs.getString("timezone_id")).equals(defaultTimeZoneVal)) {
					tmp = tmp+"<option value=\""+rs.getString("timezone_id")+"\" selected>"+rs.getString("code")+" - "+rs.getString("description")+"</option>";
				    }
				    else
					tmp = tmp+"<option value=\""+rs.getString("timezone_id")+"\">"+rs.getString("code")+" - "+rs.getString("description")+"</option>";
				} else {
				    // select only the first zone matching the server's GMT offset
				    if((rs.getString("code")).indexOf(gmtContextString) != -1 && flag == 0) {
					tmp = tmp+"<option value=\""+rs.getString("timezone_id")+"\" selected>"+rs.getString("code")+" - "+rs.getString("description")+"</option>";
					flag = 1;
				    }
				    else
					tmp = tmp+"<option value=\""+rs.getString("timezone_id")+"\">"+rs.getString("code")+" - "+rs.getString("description")+"</option>";
				}
			}
			// Written only when the statement was created; an exception leaves .tz_option as it
			// was and sets error_alert.
			m.put(".tz_option",tmp);
		}
		} catch (Exception e) {
        	Logger.error(CLASS_ID,"getprofilename exception:"+e.getMessage(), null);
        	m.put("error_alert",getResource().getString("ERROR_ALERT"));
    	} finally {
    		SQLHelper.closeResultSet(rs);
			SQLHelper.closeStatement(st);	
    	}
	}
    
    /**
     * Same lookup as getReportFormat, but marks the entry whose lookup_code equals formatString as
     * selected; a null formatString selects none. A null lookup_code throws inside the loop, which
     * is caught, so mformats keeps its old value.
     */
    public static void getreportformat(Connection conn,HashMap m, String formatString){
    	//find the report format
    	Statement st = null;
    	ResultSet rs = null;
    	try {           
    		//get all the report formats
        	st = conn.createStatement();
			rs = st.executeQuery("select meaning," +
						"lookup_code from si_lookups where upper(lookup_type)='REPORT_FORMAT'");
        	//put the format list
        	ArrayList formats = new ArrayList();
	    	while (rs.next()) {
	    		HashMap tmp = new HashMap();
				tmp.put("format", rs.getString("meaning"));
				tmp.put("value", rs.getString("lookup_code"));
				if(rs.getString("lookup_code").equals(formatString)){
					tmp.put("selected", "selected");
				}else
					tmp.put("selected", "");
	    		formats.add(tmp);
	    	}
	    	m.put("mformats", formats);
    	} catch (Exception e) {
        	Logger.error(CLASS_ID,"getreportformat(): "+e.getMessage(), null);
    	} finally {
			try {
				SQLHelper.closeResultSet(rs);
				SQLHelper.closeStatement(st);
			} catch (Exception e)
			{
				Logger.error(CLASS_ID,"getreportformat(): close rs/stmt error: "+e.getMessage(), null);
			}
    	}
    }
    
    /**
     * Lists STARTUP_TYPE lookups except code '3' as format, value and selected maps under
     * default_f_page; unlike the report format query, lookup_type is matched case-sensitively
     * here.
     */
    public static void getDefaultFirstPage(Connection conn, HashMap m, String defaultPage){
    	//find the startup page types
    	Statement st = null;
    	ResultSet rs = null;
    	try {           
        	st = conn.createStatement();
			rs = st.executeQuery("select meaning," +
						"lookup_code from si_lookups where lookup_type = 'STARTUP_TYPE' AND LOOKUP_CODE <> '3'");
        	ArrayList pages = new ArrayList();
	    	while (rs.next()) {
	    		HashMap tmp = new HashMap();
				tmp.put("format", rs.getString("meaning"));
				tmp.put("value", rs.getString("lookup_code"));
				if(rs.getString("lookup_code").equals(defaultPage)){
					tmp.put("selected", "selected");
				}else
					tmp.put("selected", "");
	    		pages.add(tmp);
	    	}
	    	m.put("default_f_page", pages);
    	} catch (Exception e) {
        	Logger.error(CLASS_ID,"getDefaultFirstPage(): "+e.getMessage(), null);
    	} finally {
			try {
				SQLHelper.closeResultSet(rs);
				SQLHelper.closeStatement(st);
			} catch (Exception e)
			{
				Logger.error(CLASS_ID,"getDefaultFirstPage(): close rs/stmt error: "+e.getMessage(), null);
			}
    	}
    }

    
    /**
     * Replaces the five HTML-special characters and keeps others; "A&B <x>" becomes "A&amp;B
     * &lt;x&gt;". Returns null for null, which string concatenation then prints as "null".
     */
    private static String escapeHtml(String s) {
	if (s == null)
	    return null;
	StringBuffer sb = new StringBuffer(s.length());
	for (int i = 0; i < s.length(); i++) {
	    char c = s.charAt(i);
	    switch (c) {
		case '<': sb.append("&lt;"); break;
		case '>': sb.append("&gt;"); break;
		case '&': sb.append("&amp;"); break;
		case '"': sb.append("&quot;"); break;
		case '\'': sb.append("&#39;"); break;
		default: sb.append(c);
	    }
	}
	return sb.toString();
    }

    /**
     * Reads the current row, so the cursor must be on a row with start_date, end_date and sysdate
     * columns. A group is invalid only if it starts after sysdate or ends before it; equal times,
     * any null date, or an SQLException (logged) all count as valid.
     */
    public static boolean validUserGroup(ResultSet rs) {
	boolean validation = true;
	try {
	    // a group with any missing date counts as valid
	    rs.getTimestamp("start_date");
	    if(rs.wasNull())
		return validation;
	    rs.getTimestamp("end_date");
	    if(rs.wasNull())
		return validation;
	    rs.getTimestamp("sysdate");
	    if(rs.wasNull())
		return validation;
	    // Timestamps are compared as milliseconds since the epoch.
	    long s_date = (rs.getTimestamp("start_date")).getTime();
	    long e_date = (rs.getTimestamp("end_date")).getTime();
	    long sys_date = (rs.getTimestamp("sysdate")).getTime();

			if((s_date>sys_date)||(e_date<sys_date)) {
		    	validation = false;
			}
	}
	catch(SQLException sqle) {
	    Logger.error("Bringcreateusers","validUserGroup: sqle="+sqle.getMessage(), null);
	}
	return validation;
    }

    /**
     * Formats the default zone's raw offset, ignoring daylight saving, as it appears in time zone
     * codes. 19800000 ms gives hours "5" and minutes 19800 % 3600 / 60 = 30, so "(GMT+05:30)";
     * -12600000 gives "-3" and "-30", whose signs are stripped to "(GMT-03:30)"; zero gives
     * "(GMT)".
     */
    public static String getgmtstring() {
	int dstOffset;
	String s;
	if((dstOffset=TimeZone.getDefault().getRawOffset()) != 0) {
	    String hours = ""+(dstOffset/3600000);
	    String minutes = ""+(dstOffset/1000%3600/60);
	    s = "(GMT";
	    s = s+(dstOffset>0?"+":"-");
	    // Negative hours carry a minus sign, so their digit count is checked against 2 instead of
	    // 1 before zero-padding.
	    if(hours.indexOf("-") == -1) {
		s = s+(hours.length()>1?hours:"0"+hours);
	    }
	    else {
		s = s+(hours.length()>2?hours.substring(1):"0"+hours.substring(1));
	    }
	    if(minutes.indexOf("-") == -1) {
		s = s+":"+(minutes.length()>1?minutes+")":("0"+minutes+")"));
	    }
	    else {
		s = s+":"+(minutes.length()>2?minutes.substring(1)+")":("0"+minutes.substring(1)+")"));
	    }
	}
	else {
	    s = "(GMT)";
	}
	Logger.debug(CLASS_ID," GMT offset string = "+s, null);
        return s;
    }

}
