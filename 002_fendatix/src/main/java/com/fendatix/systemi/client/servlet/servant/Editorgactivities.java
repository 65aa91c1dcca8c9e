/*
 * Loads one organisational activity for an edit form and writes the submitted changes back through
 * a stored procedure. producePageData fills the template map from the SI_ORG_ACTIVITIES_V row
 * matching the request's org_activity_id and the session enterprise. validateFormData echoes the
 * form fields, checks the name and dates, and then runs a dependency check against approval stages
 * and roles before calling SI_MULTIORG_SV.PROCESS_ACTIVITY. On success it commits and returns
 * null; otherwise it returns the map so the form is shown again with error markers. Both submit
 * and cancel lead back to the Manageorgactivities list, keeping the search text and page number.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.interfaces.DateConverter;
import com.fendatix.systemi.client.servlet.DateConvFactory;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.util.HttpUtils;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Date;
import java.util.HashMap;

/**
 * Form processor driven by the base class, which calls producePageData, validateFormData,
 * getTemplateName and the page getters, and uses the map each one returns.
 */
public class Editorgactivities extends BaseFormProcessor {
	  /** class name for loggings */
	  protected static String CLASS_ID = "Editorgactivities"; 
	  /** x_mode values for system procedures */
	  private final String X_MODE_UPDATE  = "UPDATE"; //$NON-NLS-1$
      
	 //variables needed for stored proc
	  static final String ALERT_MSG = "alertmsg";
	  // {java.sql.Types code, parameter direction} for each procedure parameter
	  private int si_org_activities[][] =
	  	{ {Types.VARCHAR, 0},//x_mode
			{Types.INTEGER, 0},//ent_id
			{Types.INTEGER, 2},//org_activity_id
			{Types.VARCHAR, 0},//org_activity_name
			{Types.VARCHAR, 0},//org_activity_short_name
			{Types.VARCHAR, 0},//activity_type
			{Types.INTEGER, 0},//org_activity_hierarchy_level
			{Types.INTEGER, 0},//metric_id
			{Types.VARCHAR, 0}, //org_activity_description
			{Types.DATE, 0},//start date
			{Types.DATE, 0},//end date
			{Types.INTEGER, 0},//org_activity_broadcast
			{Types.INTEGER, 0},//created by
			{Types.INTEGER, 0},//last updated by
			{Types.VARCHAR, 0},//xml
			{Types.VARCHAR, 0},//comments
			{Types.INTEGER, 2},//error code
			{Types.VARCHAR, 2}};//error_message
			
			
	  /**
	   * Parameter names for the procedure call, index-aligned with the type and direction table
	   * si_org_activities. Both hold 18 entries in the same order, matching the 18 placeholders in
	   * the call string. Reordering one without the other shifts every bound value.
	   */
	  private String si_activities[] = new String[]{
			"x_mode",  
			"ent_id", 
			"org_activity_id",
		    "org_activity_name",
		    "org_activity_short_name",
		    "activity_type",
		    "org_activity_hierarchy_level",
		    "metric_id",
		    "org_activity_desc",
		    "start_date",
		    "end_date",
		    "org_activity_broadcast",
		    "created_by",
		    "last_updated_by",
		    "xml",
		    "comments",
		    "error_code",
		    "error_message" };  
	  /**
	     * tell the base class to use template
	     */
	    public Editorgactivities(){
		super();
		setUseWrapper( true );
	    }
	    
	    /** Call this method to produce the data required by the template.
	     * @return data for template replacements
	     */
	    HashMap producePageData()
	    {
    	// APP_ADM and error_alert are set first so that every return path below hands the template
    	// these keys.
    	HashMap hm = new HashMap();
        hm.put("APP_ADM","_on");
        // init error alert to be off
        hm.put("error_alert", "");
		// move all these from the request parameters to hm
		hm.put("search_name",getStringParameterValue("search_name"));
		// search_name and page are carried through so the submit and cancel links can rebuild the
		// list view.
		hm.put("page",getStringParameterValue("page"));
        
        Connection conn = null;
        PreparedStatement st = null;
        ResultSet rs = null;
        String sql = null;
     
        // Without a non-empty org_activity_id there is nothing to load, so the map goes back
        // holding only the alert and the echoed search values.
        int orgActivityId=0;
        if(getStringParameterValue("org_activity_id") != null && !getStringParameterValue("org_activity_id").equals("")){
          hm.put("org_activity_id", getStringParameterValue("org_activity_id"));
          orgActivityId = Integer.parseInt(getStringParameterValue("org_activity_id"));
        }
        else{
        	hm.put("error_alert", getResource().getString("error_alert"));
            return hm;
        }
        // Assumes the session holds an Integer under enterpriseid; the query is limited to that
        // enterprise.
        int entId = ( (Integer) getSession().getValue("enterpriseid")).intValue();
        
        try{
            conn = getDefaultConnection( CLASS_ID, false );
          
     
        // The id and enterprise are concatenated as ints, so only numeric values reach the SQL
        // text.
        sql = "select " +
              "ACTIVITY_ID, "+
              "ACTIVITY_NAME, "+
              "ACTIVITY_SHORT_NAME, "+
              "DESCRIPTION, "+
              "INFOLET_ID, "+
              "METRIC_NAME, " +
              "SCOPE, " +
              "ORG_HIERARCHY_NAME, " +
              "START_DATE, "+
              "END_DATE,"+
              "INCLUDE_ALL_ORGS_AT_SCOPE,"+
              "SYSTEM_LEVEL "+
              "from SI_ORG_ACTIVITIES_V "+
              "where ACTIVITY_ID =" + orgActivityId+" "+
              "and ENTERPRISE_ID="+entId;

        	    st = SQLHelper.prepareStatement( conn, sql );
        	    if (st != null)
        	    {
        	      rs = SQLHelper.executeQuery( conn, st );
        	      // Only the first row is read. If no row matches, the map keeps just the request
        	      // values and no error is raised.
        	      if ( rs.next() )
        	      {
        	          
        	          hm.put("org_activity_name",rs.getString("ACTIVITY_NAME"));
        	          hm.put("org_activity_short_name",rs.getString("ACTIVITY_SHORT_NAME"));
        	          hm.put("org_activity_desc", rs.getString("DESCRIPTION"));
        	          hm.put("metric_id", rs.getString("INFOLET_ID"));
        	          hm.put("metric_name", rs.getString("METRIC_NAME"));
        	          hm.put("org_activity_hierarchy_level",rs.getString("SCOPE"));
        	          hm.put("org_activity_hierarchy_name",rs.getString("ORG_HIERARCHY_NAME"));
        	          // Dates are rendered as date-only form fields, with the start and end
        	          // prefixes that validateFormData later reads back as start_DAY, end_MONTH
        	          // and so on.
        	          DateConverter dc =DateConvFactory.getInstance("DATE_ONLY");
        	          
        	          hm.put(".start_date", dc.dateToHtml(rs.getTimestamp("start_date"), "start"));
        	          hm.put(".end_date", dc.dateToHtml(rs.getTimestamp("end_date"), "end"));
        	          hm.put("org_activity_broadcast",rs.getString("INCLUDE_ALL_ORGS_AT_SCOPE"));
        	          // The checkbox is pre-checked only when the stored flag is exactly the
        	          // string "1"; null or any other value leaves act_checked unset.
        	          if (rs.getString("INCLUDE_ALL_ORGS_AT_SCOPE") != null && rs.getString("INCLUDE_ALL_ORGS_AT_SCOPE").equals("1"))
        	          hm.put("act_checked","checked"); 
        	          hm.put("activity_type", rs.getString("SYSTEM_LEVEL"));
        	       
        	  		}
        	    }
        }
		    catch (SQLException ex) {
		        // Both catch blocks log the error, set the generic alert and return the partly
		        // filled map. The finally block still closes the result set and statement and
		        // returns the connection.
		        Logger.error( CLASS_ID, "SQL Exception:" + ex.getMessage(), null );
		        hm.put("error_alert", getResource().getString("error_alert"));
		        return hm;
		    }
		    catch (Exception ex) {
		        Logger.error( CLASS_ID, "Exception:" + ex.getMessage(),null );
		        hm.put("error_alert", getResource().getString("error_alert"));
		        return hm;
		    }
		    finally {
		        SQLHelper.closeResultSet( rs );
		        SQLHelper.closeStatement( st );
		        returnConnection( conn );
		    }
        
       
		return hm;
    }
    /**
     * Perform validation of data from the HTML form
     * The method must return null if the validation succeeds or it should return 
     * a HashMap with all name-value pairs to be used in formatting the page.
     * If it detects errors or when first called making updates to the database 
     * you can load the HashMap with error text to be displayed.
     */
    HashMap validateFormData()
    {
    // error gathers every validation failure, so all bad fields get marked in one pass; the
    // procedure runs only when none failed.
    HashMap hm = new HashMap();
    boolean error  = false;
    
	boolean dependenciesConfirmed = false, dependenciesExist = false;
    
    Connection conn = null;
    CallableStatement cal_st = null;
    int ret_code = 0;
    String ret_message =  "";
    DateConverter dc =DateConvFactory.getInstance("DATE_ONLY");
    hm.put("APP_ADM","_on");
    // init error alert to be off
    hm.put("error_alert", "");
	// The error markers start empty so the template always has values for them, even when a field
	// is valid.
	hm.put(".start_date_err",    "");
    hm.put(".end_date_err",    "");
	hm.put(".org_activity_name_err",    "");


  String org_activity_name=getStringParameterValue("org_activity_name");
  // A null or empty name blocks the update and marks the name field.
  if (org_activity_name == null || org_activity_name.equals("")) {
  hm.put("error_alert",  getResource().getString("error_valid_activity_name"));
  hm.put(".org_activity_name_err",   getResource().getString("error_star"));
  error  = true;
  }
  
  // The submitted values are echoed so a rejected form is shown again with the user's input. Note
  // that the hierarchy name comes from the parameter org_activity_hierarchy_level_name.
  hm.put("act_checked", getStringParameterValue("act_checked"));
  hm.put("activity_type", getStringParameterValue("activity_type"));
  hm.put("org_activity_id", getStringParameterValue("org_activity_id"));
  hm.put("org_activity_name", getStringParameterValue("org_activity_name"));
  hm.put("org_activity_short_name", getStringParameterValue("org_activity_short_name"));
  hm.put("org_activity_desc", getStringParameterValue("org_activity_desc"));
  hm.put("org_activity_hierarchy_level", getStringParameterValue("org_activity_hierarchy_level"));
  hm.put("org_activity_hierarchy_name", getStringParameterValue("org_activity_hierarchy_level_name"));
  hm.put("metric_id", getStringParameterValue("metric_id"));
  hm.put("metric_name", getStringParameterValue("metric_name"));
  hm.put("org_activity_broadcast", getStringParameterValue("org_activity_broadcast"));
  hm.put("search_name",getStringParameterValue("search_name"));
  
//For Start Date 
hm.put("start_DAY",getStringParameterValue("start_DAY"));
hm.put("start_MONTH",getStringParameterValue("start_MONTH"));
hm.put("start_YEAR",getStringParameterValue("start_YEAR"));
// The three start fields are placed in hm before this call, and the call uses the same start
// prefix.
dc.dateToHtml(".start_date", "start", hm);
Date startDate = dc.fieldsToDate("start_DAY","start_MONTH","start_YEAR", req, hm);
// A null from fieldsToDate counts as an error, so the start date is required.
if (startDate == null){
	hm.put("error_alert",  getResource().getString("error_start_date"));
	hm.put(".start_date_err",   getResource().getString("error_star"));
	error  = true;
	}
else
Logger.debug( CLASS_ID, "start date="+startDate,null );

//For end date -set control for the time where there is no end date also
hm.put("end_MONTH",getStringParameterValue("end_MONTH"));
hm.put("end_DAY",getStringParameterValue("end_DAY"));
hm.put("end_YEAR",getStringParameterValue("end_YEAR"));
dc.dateToHtml(".end_date", "end", hm);
Date endDate = null;
// The end date is optional. Only when at least one of its three fields is non-empty is it parsed
// and validated; if all three are empty, endDate stays null and null is passed on as end_date.
if (!getStringParameterValue("end_MONTH").equals("") || !getStringParameterValue("end_DAY").equals("") || !getStringParameterValue("end_YEAR").equals("")){
	endDate = dc.fieldsToDate("end_DAY","end_MONTH","end_YEAR", req, hm);
	if (endDate == null){
		hm.put("error_alert",  getResource().getString("error_valid_date"));
		hm.put(".end_date_err",   getResource().getString("error_star"));
		error  = true;
		}
	else
	Logger.debug( CLASS_ID, "end date="+endDate,null );
	}
else
	Logger.debug( CLASS_ID, "no ending date...",null );

// Equal dates pass because compareTo returns 0. For example, start 10 and end 9 of the same month
// gives a positive result and marks both date fields.
if (startDate != null && endDate != null && startDate.compareTo(endDate)  > 0 ){
	hm.put("error_alert",  getResource().getString("error_date_mismatch"));
	hm.put(".end_date_err",   getResource().getString("error_star"));
    hm.put(".start_date_err",   getResource().getString("error_star"));
	error  = true;
	}


    if (!error) {
    	//setting the values for proc
    	hm.put("x_mode", X_MODE_UPDATE);
	    hm.put("start_date", startDate);
    	hm.put("end_date", endDate);
    	hm.put("ent_id", getSession().getValue("enterpriseid"));
     	hm.put("last_updated_by", getSession().getValue("userid"));
    	try {
    	    conn = getDefaultConnection( CLASS_ID, false );
            int orgActivityId = Integer.parseInt(getStringParameterValue("org_activity_id"));  
            
            int entId = ( (Integer) getSession().getValue("enterpriseid")).intValue();
    	    // The dependencies_exist and dependencies_confirmed flags arrive from the form. If
    	    // either is Y, the dependency check is skipped.
    	    if(getStringParameterValue("dependencies_exist") != null && getStringParameterValue("dependencies_exist").equals("Y") ){
				dependenciesExist  = true;
			}
			
			if(getStringParameterValue("dependencies_confirmed") != null && getStringParameterValue("dependencies_confirmed").equals("Y") ){
				dependenciesConfirmed  = true;
			}
			// On a first submit where the dates changed and stages or roles use the activity, the
			// check puts dependencies_exist=Y into hm. The method then returns with
			// alertmsg=error, so the form is shown again instead of updating. If the check itself
			// throws, it sets error_alert but returns false, and the update goes ahead.
			if(!dependenciesExist && !dependenciesConfirmed && checkDependencyOnActivity(conn, hm, orgActivityId, startDate,  endDate, entId)) {
				hm.put(ALERT_MSG, "error");
				return hm;
	     	}

    	   	cal_st = SQLHelper.prepareCallableStatement( conn, si_activities, si_org_activities,"call SI_MULTIORG_SV.PROCESS_ACTIVITY(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", hm, false );
		    cal_st.execute();
	        // Parameters 17 and 18 are the error_code and error_message outputs in the tables
	        // above; a code of 0 means success.
	        ret_code= cal_st.getInt(17);
		       ret_message = cal_st.getString(18);
			   Logger.debug( CLASS_ID, "The PROC RESULT IN ACTIVITY UPDATION="+ret_message+" error code=="+ret_code, null);
		        // A non-zero code shows the procedure's own message, marks the name field and
		        // rolls back.
		        if(ret_code!=0){
				hm.put("error_alert", ret_message);
				hm.put(".org_activity_name_err", getResource().getString("error_star"));
				//rollback transaction
				conn.rollback();
		        }
		        else{
					conn.commit();
			        // Returning null tells the base class that validation and the update
			        // succeeded.
			        hm = null;
		        }
    	}
	    catch (SQLException ex) {
	        Logger.error( CLASS_ID, "SQL Exception:" + ex.getMessage(),null );
	        hm.put("error_alert", getResource().getString("error_alert"));
	        return hm;
	    }
		catch (Exception ex) {
	        // Unlike the SQL branch, this path does not set error_alert, so the form comes back
	        // with whatever alert validation left.
	        Logger.error( CLASS_ID, "Exception:" + ex.getMessage(), null ); 
	        return hm;
	    }
	    finally {
	        SQLHelper.closeStatement( cal_st );
		    returnConnection( conn );
		}	  		
	    } // no error
	// This is reached with the error map when validation failed, or with null after a commit.
	return hm;
	
    }
    
    /**    
     * Return here the name of the template that should be substituted 
     */
	 String getTemplateName() {
		return "org_edit_activities_template.htmp";
	}
    /**
     * Return here the name of the servlet that should be called as a result of a 
     * submit.
     */
    String getSubmitPage(){
	 
		// The page defaults to 1. With no search_name and no page parameter, the result is
		// "Manageorgactivities?&search1=&page=1".
		String search_name  = "";
		String page = "";
		page = "1";
		if(getStringParameterValue("search_name") != null)
		search_name=HttpUtils.urlEncode(getStringParameterValue("search_name"));
		if(getStringParameterValue("page") != null)
		page = getStringParameterValue("page");	  
	return "Manageorgactivities?&search1="+search_name+"&page="+page;
 }  
	/**
     * if you want to have a command button for which getResources matches cancel_key then return here the name of the servlet that should be called 
     */
 String getCancelPage(){
   // Cancel leads to the same list page and parameters as submit.
   return getSubmitPage();
 }    

 // returns true if the activity's dates changed and approval stages or roles still use it
 private boolean checkDependencyOnActivity(Connection conn, HashMap hm, int OrgActivityId, Date startDate, Date endDate, int entId){
	String sql = null;
	boolean orgActivityInUse = false;
	// disableProc becomes 1 when the submitted dates differ from the stored ones. Only then are
	// dependencies counted.
	int disableProc = 0;
	PreparedStatement st_dates = null, st_cnt = null;
	ResultSet rs_dates = null,   rs_cnt = null;
	int cnt = 0, st_co =0,ro_co=0;
	try{
		sql = "select START_DATE, END_DATE from SI_ACTIVITIES_V where ENTERPRISE_ID="+entId+" and ACTIVITY_ID="+OrgActivityId;
		st_dates = SQLHelper.prepareStatement( conn, sql );
		if (st_dates != null) {
			rs_dates = SQLHelper.executeQuery( conn, st_dates );
			if ( rs_dates.next() ) {
		    // before/after compare the instants in both directions. A stored null start never sets
		    // the flag.
		    if(rs_dates.getDate(1) != null && (startDate.before(rs_dates.getTimestamp(1)) || startDate.after(rs_dates.getTimestamp(1)))) 
		    	disableProc =1;
		    // A submitted end date sets the flag when none is stored or it differs from the stored
		    // one. With no submitted end date, it is set only when a stored end date exists.
		    if (endDate != null) {
				// With a submitted end date, a missing stored end date counts as a change.
				// Otherwise the two are compared like the start dates.
				if(rs_dates.getDate(2) == null)
					disableProc =1;
				else if(endDate.before(rs_dates.getTimestamp(2)) || endDate.after(rs_dates.getTimestamp(2)))
					disableProc =1;
			}else	{
				if(rs_dates.getDate(2) != null)
					disableProc =1;
			}
		}
		}
		if(disableProc ==1){
			// This runs one query for two counts. Because UNION drops duplicate rows, equal stage
			// and role counts come back as a single row.
			sql = 	 "SELECT COUNT(stage_id) actinstages FROM SI_APPR_STAGE_ACTIVITIES_V WHERE activity_id="+OrgActivityId+" AND ENTERPRISE_ID="+entId+
						  " UNION SELECT COUNT(role_id) actinroles FROM SI_ROLE_ACTIVITIES_V WHERE activity_id="+OrgActivityId+" AND ENTERPRISE_ID="+entId;
		Logger.debug( CLASS_ID, "inside check dependency  count query==="+sql,null );
			st_cnt = SQLHelper.prepareStatement( conn, sql );
			if (st_cnt != null) {
				rs_cnt = SQLHelper.executeQuery( conn, st_cnt );
				// Only the first two rows are read. Any positive count makes the activity in use,
				// whichever slot it lands in. For example, rows 3 and 0 give st_co=3 and return
				// true; a single row of 0 returns false.
				while (rs_cnt.next()) {
					cnt++;
					  Logger.debug( CLASS_ID, "inside check dependency stage count==="+rs_cnt.getInt(1),null );
					if (cnt ==1) {
						if(rs_cnt.getInt(1) > 0)
							st_co = rs_cnt.getInt(1);
					} else if (cnt ==2){
						if(rs_cnt.getInt(1) > 0)
							ro_co = rs_cnt.getInt(1);
					}
				}
			}
			if(st_co>0 || ro_co >0 ){
				orgActivityInUse = true;
				// Setting this flag lets the re-shown form carry it back, so the next submit skips
				// the check.
				hm.put("dependencies_exist", "Y");
			}
		}
	}catch (SQLException ex) {
		Logger.error( CLASS_ID, "SQL Exception:" + ex.getMessage(),null );
		hm.put("error_alert", getResource().getString("error_alert"));
	}
	catch (Exception ex) {
		Logger.error( CLASS_ID, "Exception in check dependency:" + ex.getMessage(), null ); 
		hm.put("error_alert", getResource().getString("error_alert"));
	}
	finally {
		SQLHelper.closeResultSet( rs_dates);
		SQLHelper.closeStatement( st_dates );
		SQLHelper.closeResultSet( rs_cnt);
		SQLHelper.closeStatement( st_cnt );
	}
	return orgActivityInUse;
}
 /**
  * Access to this servlet is limited to the responsibilities listed in Appsetup.ALLOWED_RESPS.
  */
 protected Object[] getAllowences()
 {
   return Appsetup.ALLOWED_RESPS;         
 }
 }
