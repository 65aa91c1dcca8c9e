/*
 * Serves the form for editing one metric or alert schedule. producePageData loads the stored
 * schedule into a page map, and validateFormData checks the submitted form and saves it through a
 * stored procedure. Both paths set scheduleTimeZone first: from the schedule's stored zone when
 * showing the page, and from the submitted timeZone when saving. Every DateConverter they create
 * afterwards reads and writes dates in that zone. The shared connection field must be open before
 * getMetricInformation or submitData run, and validateFormData opens it and hands it back on its
 * return paths. On save, the seven schedule kinds chosen by radiobutton are rebuilt into the map
 * for redisplay, checked, and flattened into the procedure's sixteen parameters; the work is
 * committed or rolled back by the procedure's return code.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.interfaces.DateConverter;
import com.fendatix.systemi.client.servlet.DateConvFactory;
import com.fendatix.systemi.client.servlet.helper.LocaleHelper;
import com.fendatix.systemi.client.util.CallEventChannel;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.systemi.util.AroundDate;
import com.fendatix.util.HttpUtils;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.TimeZone;

/**
 * The page map keys (ONE to SEVEN, NULL_*, the dotted dropdown names and the x_start/x_end date
 * parts) are shared by producePageData, both getMetricInformation overloads, validateFormData and
 * the template named by getTemplateName. A renamed key has to change in all of them.
 */
public class Editmetricschedule extends BaseFormProcessor {

	/**
	 * Starts as the JVM default zone. producePageData replaces it with the schedule's stored zone
	 * and validateFormData with the submitted one, and every DateConverter in this class is built
	 * from it, so it must be set before any date is converted.
	 */
	private TimeZone scheduleTimeZone = TimeZone.getDefault();

	public Editmetricschedule() {
		super();

		super.setUseWrapper(true);
	}
	
    /**
     * Responsibilities handed to the base class through getAllowences to decide access to this
     * page: managing alerts and managing metrics.
     */
    static final Object ALLOWED_RESPS[] = new Object[] {
    ResponsibilitiesHelper.MANAGE_ALERTS,
    ResponsibilitiesHelper.MANAGE_METRICS};

	protected Object[] getAllowences() {
			return ALLOWED_RESPS;
	}


	/**
	 * Page to go to if there was an error retrieving the enterprise id.
	 */
	protected String getNoParametersPage() {
		return "Connectionerror";
	}


    /**
     * Builds the display map for one schedule. It echoes navigation values, resolves the
     * schedule's time zone, and loads the alert or metric name depending on flag. It then reads
     * the schedule row from the edit view and lets getMetricInformation(ResultSet, HashMap) set
     * the radio buttons and dropdowns. Any exception is stored under ErrorMsg instead of being
     * thrown, and the shared statement, result set and connection are released in the finally
     * block.
     */
    HashMap producePageData() {
	HashMap results = getSessionData();
	// The map comes from the session and is reused across requests, so it is emptied first;
	// without this, markers and error text from an earlier submission would show on a fresh page.
	results.clear();
		((Integer) (getSession().getValue("enterpriseid"))).intValue();
	results.put("ENTERPRISENAME",(String)(getSession()).getValue("enterprisename"));
	// Echoed into the page map. getSubmitPage and getCancelPage later read the same names from the
	// request to rebuild the list URL, and null search terms become empty text so the template
	// never receives null.
	results.put(":x_metric_list_page",getStringParameterValue("x_metric_list_page"));
		
	String x_search_name1 = getStringParameterValue("x_search_name1");
	if(x_search_name1 == null)	x_search_name1 = "";
	results.put(":x_search_name1",x_search_name1);
	String x_search_name2 = getStringParameterValue("x_search_name2");
	if(x_search_name2 == null)	x_search_name2 = "";
	results.put(":x_search_name2",x_search_name2);

	req.getParameterNames();

	
//   Metric schedule id 
		String[] metricid = getStringParameterValues("Metricscheduleid");
		// Only the first submitted schedule id is used; it is kept in metricID and shown as
		// SCHEDULEID.
		metricID = metricid [0];
		results.put("SCHEDULEID",metricID);

		try {
		// Stored in the field rather than a local, because getMetricInformation(ResultSet,
		// HashMap) runs its lookup queries on this same connection.
		connection  = getDefaultConnection(CLASS_ID,false);
			if(connection  != null) {
				// Reads the schedule's TIMEZONE_ID as text. The last argument is the fallback
				// passed to SQLHelper, and LocaleHelper adds the zone selection to the page map
				// from this id.
				String mstrtz_id    = SQLHelper.executeQuery(connection, "SELECT TIMEZONE_ID FROM SI_METRIC_SCHEDULES "+" WHERE METRIC_SCHEDULE_ID ="+
										getIntegerValue("Metricscheduleid"),1,"-1"); 
											
				LocaleHelper.addTimeZone(connection,results,mstrtz_id);
				
				timeZoneStr    = SQLHelper.executeQuery(connection, "SELECT CODE FROM SI_TIMEZONES "+" WHERE TIMEZONE_ID ="+
										mstrtz_id,1,"-1");
			
				// TimeZone.getTimeZone returns GMT for a code it does not recognise, so an
				// unmatched CODE makes the page show dates in GMT rather than failing.
				scheduleTimeZone = TimeZone.getTimeZone(timeZoneStr);
			}


		String flag = getStringParameterValue("flag");
		String page = getStringParameterValue("page");
		results.put("flag",flag);
		results.put("page",page);
			// flag "alert" selects the alert name, schedflag A and the alert help page. Any other
			// value selects the metric name, schedflag M and the infolet pages; submitData later
			// reads schedflag to choose which party to notify.
			if(flag.equals("alert")) {
				// metrics and metricSet are fields reused for three queries in turn, so each
				// earlier statement and result set is closed before the next is prepared.
				SQLHelper.closeResultSet(metricSet);
				SQLHelper.closeStatement(metrics);
				metrics  = SQLHelper.prepareStatement(connection,"select alert_id, alert_name from si_alert_edit_v"+" where metric_id="+getIntegerValue("Metricid"));
				metricSet  = SQLHelper.executeQuery(connection,metrics);
				if(metricSet  != null) {
					// When several rows match, the last row's name and alert_id stay in the map.
					while(metricSet .next()) {
						results.put("METRICNAME",metricSet .getString("alert_name"));
						results.put("schedflag", "A");
						results.put("alert_id",metricSet .getString("alert_id"));
					}
				}
				results.put("ALR_MNG","_on");
				results.put("faded","Alert");
				results.put("helppage","Edit_Alert_Schedules.htm");
				results.put("navigationPath", getResourceMsg("label.manage_alerts"));
			} else { 
				SQLHelper.closeResultSet(metricSet);
				SQLHelper.closeStatement(metrics);
				metrics  = SQLHelper.prepareStatement(connection,"SELECT METRIC_NAME,METRIC_READY_FLAG from SI_METRICS WHERE METRIC_ID="+
				getIntegerValue("Metricid"));
				metricSet  = SQLHelper.executeQuery(connection,metrics);
				if(metricSet  != null) {
					while(metricSet .next()) {
						results.put("METRICNAME",metricSet .getString("metric_name"));	
					}
				}
				results.put("MTR_MNG","_on");
				results.put("faded","Infolet");
				results.put("schedflag", "M");
				results.put("helppage","Edit_a_Schedule.htm");
				results.put("navigationPath", getResourceMsg("label.manage_infolets"));
			}
			SQLHelper.closeResultSet(metricSet);
			SQLHelper.closeStatement(metrics);
			// Loads the full stored schedule from the edit view by schedule id. Each matching row
			// overwrites the previous one's values, so only one row is expected.
			metrics  = SQLHelper.prepareStatement(connection,METRICS+" WHERE METRIC_SCHEDULE_ID="+getIntegerValue("Metricscheduleid"));
			metricSet  = SQLHelper.executeQuery(connection,metrics);
			if((metrics != null) && (metricSet  != null)) {
				while(metricSet .next()) {
					results.put("METRICID","" + metricSet .getInt("Metric_Id"));
					results.put("METRICREADYFLAG", metricSet .getString("METRIC_READY_FLAG"));
					results.put("HERE","In Here");
					/*Convert dates according to the schedule time zone*/
					java.sql.Timestamp ts = metricSet.getTimestamp("START_DATE_DATE");
					DateConverter dd = DateConvFactory.getInstance(null, this.scheduleTimeZone);
					dd.dateToHtml(ts, ".x_start_date" ,"x_start",results);
					ts = metricSet.getTimestamp("END_DATE_DATE");
					dd.dateToHtml(ts, ".x_end_date" ,"x_end",results);
					
					// Passes the open cursor positioned on this row; the overload reads the
					// interval columns from it while running its own lookup queries.
					results = getMetricInformation(metricSet ,results);		
				}
			} 
		}

		catch (SQLException sqlException) {

			// Both handlers store the exception object itself, not its text, under ErrorMsg.
			results.put("ErrorMsg" ,sqlException);

		}
		catch (Exception exception) {
			results.put("ErrorMsg" ,exception);
		}
		finally {
			// Runs on every path and closes whichever statement and result set were last assigned
			// to the shared fields.
			SQLHelper.closeResultSet(metricSet);
			SQLHelper.closeStatement(metrics);
			returnConnection(connection);
		}
		return results;
	}

/*Rebuilds the schedule fields from the submitted form*/
	HashMap getMetricInformation(HashMap map) {
		// Rebuilds the form from the submitted request when the page is redisplayed during
		// validation. It marks the chosen radio option checked, blanks the other options, and
		// restores each dropdown with the value the user picked. It also flags a zero or negative
		// interval for options 1 and 2. It uses the shared connection field, so the caller must
		// open it first; the lookup statements it opens are closed in its finally block.
		PreparedStatement  ps = null;
		ResultSet weekDays = null;
		try{	
			// A failure to load the weekday lookup is only logged; weekDays stays null and the
			// weekly dropdown in case 4 is then built from null.
			weekDays = SQLHelper.getResultSet(connection,LOOKUPS+" where LOOKUP_TYPE='DAY_OF_WEEK'");
		}catch(Exception e) {
			Logger.error(CLASS_ID,"Error: ",e);
		}
		ps  = SQLHelper.prepareStatement(connection,LOOKUPS+" where LOOKUP_TYPE='DISP_IN_TYPE'");
		ResultSet rs = SQLHelper.executeQuery(connection,ps);
		try {

		/*Start and end dates as supplied by the user, in the schedule time zone*/
		DateConverter dc = DateConvFactory.getInstance(null, scheduleTimeZone);
		// Scratch map for fieldsToTimestamp, so any entries the converter writes while parsing do
		// not land in the page map.
		HashMap alertFlagMap = new HashMap();
		
		Date startDate = dc.fieldsToTimestamp("x_start_DAY", "x_start_MONTH", "x_start_YEAR", "x_start_HOUR", "x_start_MINUTE", "x_start_SECOND", "x_start_AMPM", req, alertFlagMap);
		Date endDate = dc.fieldsToTimestamp("x_end_DAY", "x_end_MONTH","x_end_YEAR", "x_end_HOUR","x_end_MINUTE", "x_end_SECOND","x_end_AMPM",req, alertFlagMap);
		
	    // Cleared up front so only messages raised in this pass (for example NEGATIVE_VALUE) reach
	    // validateFormData, which checks for an existing message before adding its own.
	    map.put("ErrorMsg", null);
		// Only case 7 sets SEVEN, so it is blanked here for every other choice.
		map.put("SEVEN","");
		// getIntegerValue yields 0 when radiobutton is missing or not a number, which lands in the
		// default branch.
		switch(getIntegerValue("radiobutton")) {
			case 1:
				map.put("ONE","checked");
				Logger.debug(CLASS_ID,"have put for start time", null);
				map.put("TWO","");
				map.put("THREE","");
				map.put("FOUR","");
				map.put("FIVE","");
				map.put("SIX","");
				map.put("ONEDISPLAYINTERVAL",getStringValue("ONEDISPLAYINTERVAL"));	
				// The interval only matters when the start and end differ. Example: start filled
				// in, end blank (null), ONEDISPLAYINTERVAL "0" gives NULL_ONE "*" and adds one to
				// emptyFieldCount. A value of "-5" also sets the NEGATIVE_VALUE message. When
				// start equals end, neither check runs.
				if(startDate != null && !startDate.equals(endDate) ) {
					if(getIntegerValue("ONEDISPLAYINTERVAL") == 0){
						map.put("NULL_ONE","*");
						emptyFieldCount++;
					} else if(getIntegerValue("ONEDISPLAYINTERVAL") < 0 )  {
						map.put("NULL_ONE","*");
						map.put("ErrorMsg",getResource().getString("NEGATIVE_VALUE"));
						emptyFieldCount++;
					}
				}	
				if(rs  != null) {
					// The duration dropdown is rebuilt only if the DISP_IN_TYPE lookup returned
					// rows; the submitted .ONEDURATION stays selected.
					map = SQLHelper.setDropDownList(DURATION,rs,"LOOKUP_CODE" , map ,".ONEDURATION",getIntegerValue(".ONEDURATION"));
				}
				map.put("NULL_TWO","");
				map.put("TWODISPLAYINTERVAL","");
				map.put("NULL_THREE","");
				map.put("CDTDAY","");
				map.put("CDTMONTH","");
				map.put("CDTYEAR","");
				// The one-time (CDT) time dropdowns are reset to their first values so that a
				// later switch to option 6 starts clean.
				map = SQLHelper.setDropDownList(1,12,map,".CDTHOURS",0);
				map = SQLHelper.setDropDownList(0,59,map,".CDTMINUTES",0);
				map = SQLHelper.setDropDownList(0,59,map,".CDTSECONDS",0);
				map = SQLHelper.setDropDownList(AMPM,map,".CDTAM","AM");
				break;
			case 2:
				map.put("TWO","checked");
				map.put("ONE","");
				map.put("THREE","");
				map.put("FOUR","");
				map.put("FIVE","");
				map.put("SIX","");
				map.put("TWODISPLAYINTERVAL",getStringValue("TWODISPLAYINTERVAL"));
				if(startDate != null && !startDate.equals(endDate) ) {
					if(getIntegerValue("TWODISPLAYINTERVAL") == 0){
						map.put("NULL_TWO","*");
						emptyFieldCount++;
					} else  if(getIntegerValue("TWODISPLAYINTERVAL") < 0 )  {
						map.put("NULL_TWO","*");
						map.put("ErrorMsg",getResource().getString("NEGATIVE_VALUE"));
						emptyFieldCount++;
					}
				}	
				if(rs  != null) {
					map = SQLHelper.setDropDownList(DURATION,rs,"LOOKUP_CODE" , map ,".TWODURATION",getIntegerValue(".TWODURATION"));
				}
				map.put("NULL_ONE","");
				map.put("ONEDISPLAYINTERVAL","");
				map.put("NULL_THREE","");
				map.put("CDTDAY","");
				map.put("CDTMONTH","");
				map.put("CDTYEAR","");
				map = SQLHelper.setDropDownList(1,12,map,".CDTHOURS",0);
				map = SQLHelper.setDropDownList(0,59,map,".CDTMINUTES",0);
				map = SQLHelper.setDropDownList(0,59,map,".CDTSECONDS",0);
				map = SQLHelper.setDropDownList(AMPM,map,".CDTAM","AM");
				break;
			case 3:
				map.put("THREE","checked");
				map.put("ONE","");
				map.put("TWO","");
				map.put("FOUR","");
				map.put("FIVE","");
				map.put("SIX","");
				// Daily option: only the D time dropdowns are rebuilt from the request; the other
				// options' dropdowns are left as they were in the map.
				map = SQLHelper.setDropDownList(1,12,map,".DHOURS",getIntegerValue(".DHOURS"));
				map = SQLHelper.setDropDownList(0,59,map,".DMINUTES",getIntegerValue(".DMINUTES"));
				map = SQLHelper.setDropDownList(0,59,map,".DSECONDS",getIntegerValue(".DSECONDS"));
				map = SQLHelper.setDropDownList(AMPM,map,".DAM",getStringValue(".DAM"));
				map.put("NULL_ONE","");
				map.put("ONEDISPLAYINTERVAL","");
				map.put("NULL_TWO","");
				map.put("TWODISPLAYINTERVAL","");
				map.put("NULL_THREE","");
				break;
			case 4:
				map.put("FOUR","checked");
				map.put("ONE","");
				map.put("TWO","");
				map.put("THREE","");
				map.put("FIVE","");
				map.put("SIX","");
				map = SQLHelper.setDropDownList(1,12,map,".FHOURS",getIntegerValue(".FHOURS"));
				map = SQLHelper.setDropDownList(0,59,map,".FMINUTES",getIntegerValue(".FMINUTES"));
				map = SQLHelper.setDropDownList(0,59,map,".FSECONDS",getIntegerValue(".FSECONDS"));
				map = SQLHelper.setDropDownList(AMPM,map,".FAM",getStringValue(".FAM"));
				// The weekly day list is built from the DAY_OF_WEEK lookup with DAYS as its codes,
				// keeping the submitted .FDAY selected.
				map = SQLHelper.setDropDownList(DAYS,weekDays,"LOOKUP_CODE",map,".FDAY",getStringValue(".FDAY"));
				break;
			case 5:
				map.put("FIVE","checked");
				map.put("ONE","");
				map.put("TWO","");
				map.put("FOUR","");
				map.put("THREE","");
				map.put("SIX","");
				// Monthly option: the day of month is limited to 1 to 31 and the time to 12-hour
				// values with AM/PM.
				map = SQLHelper.setDropDownList(1,31,map,".MDAYS",getIntegerValue(".MDAYS"));
				map = SQLHelper.setDropDownList(1,12,map,".MHOURS",getIntegerValue(".MHOURS"));
				map = SQLHelper.setDropDownList(0,59,map,".MMINUTES",getIntegerValue(".MMINUTES"));
				map = SQLHelper.setDropDownList(0,59,map,".MSECONDS",getIntegerValue(".MSECONDS"));
				map = SQLHelper.setDropDownList(AMPM,map,".MAM",getStringValue(".MAM"));
				map.put("NULL_ONE","");
				map.put("ONEDISPLAYINTERVAL","");
				map.put("NULL_TWO","");
				map.put("TWODISPLAYINTERVAL","");
				map.put("NULL_THREE","");
				break;
			case 6:
			Logger.debug(CLASS_ID,"came in cdtime...", null);
				map.put("SIX","checked");
				map.put("FOUR","");
				map.put("ONE","");
				map.put("TWO","");
				map.put("THREE","");
				map.put("FIVE","");
				map = SQLHelper.setDropDownList(1,12,map,".CDTHOURS",getIntegerValue(".CDTHOURS"));
				map = SQLHelper.setDropDownList(0,59,map,".CDTMINUTES",getIntegerValue(".CDTMINUTES"));
				map = SQLHelper.setDropDownList(0,59,map,".CDTSECONDS",getIntegerValue(".CDTSECONDS"));
				map = SQLHelper.setDropDownList(AMPM,map,".CDTAM",getStringValue(".CDTAM"));
				DateConverter dateConv = DateConvFactory.getInstance(null, scheduleTimeZone);
				
				// A day, month or year that is empty or not a number counts as 0 through
				// getIntegerValue, so any of them missing triggers SPECIFIED_DATE_ERROR. The
				// entered text is then put back so the user can correct it.
				if(getIntegerValue("CDTDAY") <= 0 || getIntegerValue("CDTMONTH") <= 0 || getIntegerValue("CDTYEAR") <= 0) {
					map.put("CDTDAY",getStringValue("CDTDAY") + "");
					map.put("CDTMONTH",getStringValue("CDTMONTH")+ "");
					map.put("CDTYEAR",getStringValue("CDTYEAR")+ "");
					// put_back_in_date writes into the map it is given and returns it, so temp is
					// the same map; the raw start and end fields go back in before dateToHtml
					// rebuilds their dropdowns.
					HashMap temp = put_back_in_date("x_end",map);
					dateConv.dateToHtml(".x_end_date" ,"x_end", temp);
					temp = put_back_in_date("x_start",temp);
					dateConv.dateToHtml(".x_start_date" ,"x_start", temp);
					temp.put("ErrorMsg",getResource().getString("SPECIFIED_DATE_ERROR"));		
					temp.put("NULL_THREE","*");
					map = temp;	
				}
				map.put("NULL_ONE","");
				map.put("ONEDISPLAYINTERVAL","");
				map.put("NULL_TWO","");
				map.put("TWODISPLAYINTERVAL","");
				break;
			case 7:
				map.put("SEVEN","checked");
				map.put("ONE","");
				map.put("TWO","");
				map.put("THREE","");
				map.put("FOUR","");
				map.put("FIVE","");
				map.put("SIX","");
				map = SQLHelper.setDropDownList(0,59,map,".NthMinuteOfHour",getIntegerValue(".NthMinuteOfHour"));
				break;
			// An unknown choice falls back to the first option. The keys for the other options are
			// not written, so they keep whatever the session map already held.
			default:
				map.put("ONE"," CHECKED ");	
		
		}
		} finally {
		// The three lookups are released even when a switch branch throws; exceptions are not
		// caught here and reach validateFormData.
		SQLHelper.closeResultSet(rs);
		SQLHelper.closeStatement(ps);
		SQLHelper.closeAll(weekDays);		
		}
		return map;
	}

/*Fills the schedule fields from the stored schedule row*/
	HashMap getMetricInformation(ResultSet results,HashMap map) {
		PreparedStatement  ps = null;
		ResultSet rs = null;
		ResultSet weekDays = null;
		try{
		Logger.debug(CLASS_ID,"00..........", null);
			ps  = SQLHelper.prepareStatement(connection,LOOKUPS+" where LOOKUP_TYPE='DISP_IN_TYPE'");
			weekDays = SQLHelper.getResultSet(connection,LOOKUPS+" where LOOKUP_TYPE='DAY_OF_WEEK'");
			rs = SQLHelper.executeQuery(connection,ps);
		Logger.debug(CLASS_ID,"0..........", null);
			// Stored interval types 1 to 7 correspond to the same radiobutton values that
			// validateFormData and submitData read back.
			switch(results.getInt("METRIC_INTERVAL_TYPE")) {

			case 1:		
				map.put("ONE","checked");
				map.put("ONEDISPLAYINTERVAL","" + results.getInt("DISPLAY_INTERVAL"));
				if(rs  != null) {
					while(rs.next()) {
					// Each pass over the DISP_IN_TYPE rows consumes the result set, which is why
					// the same statement is executed again before the second duration list is
					// built.
					map = SQLHelper.setDropDownList(DURATION,rs,"LOOKUP_CODE" , map ,".ONEDURATION",results.getInt("DISPLAY_INTERVAL_TYPE"));
					}
				}
				rs = SQLHelper.executeQuery(connection,ps);
				if(rs  != null) {
					while(rs.next()) {
					map = SQLHelper.setDropDownList(DURATION,rs,"LOOKUP_CODE" , map ,".TWODURATION","Minutes");
					}
				}
				// The unused options get neutral defaults (hour 0, AM or PM, TUESDAY for the
				// weekday), matching the defaults in every other branch.
				map = SQLHelper.setDropDownList(1,12,map,".FHOURS",0);
				map = SQLHelper.setDropDownList(0,59,map,".FMINUTES",0);
				map = SQLHelper.setDropDownList(0,59,map,".FSECONDS",0);
				map = SQLHelper.setDropDownList(AMPM,map,".FAM","AM");
				map = SQLHelper.setDropDownList(DAYS,weekDays,"LOOKUP_CODE" , map ,".FDAY","TUESDAY");
				map = SQLHelper.setDropDownList(1,12,map,".DHOURS",0);
				map = SQLHelper.setDropDownList(0,59,map,".DMINUTES",0);
				map = SQLHelper.setDropDownList(0,59,map,".DSECONDS",0);
				map = SQLHelper.setDropDownList(AMPM,map,".DAM","PM");
				map = SQLHelper.setDropDownList(1,12,map,".CDTHOURS",0);
				map = SQLHelper.setDropDownList(0,59,map,".CDTMINUTES",0);
				map = SQLHelper.setDropDownList(0,59,map,".CDTSECONDS",0);
				map = SQLHelper.setDropDownList(AMPM,map,".CDTAM","PM");
				map = SQLHelper.setDropDownList(1,31,map,".MDAYS",0);
				map = SQLHelper.setDropDownList(1,12,map,".MHOURS",0);
				map = SQLHelper.setDropDownList(0,59,map,".MMINUTES",0);
				map = SQLHelper.setDropDownList(0,59,map,".MSECONDS",0);
				map = SQLHelper.setDropDownList(AMPM,map,".MAM","PM");
				map = SQLHelper.setDropDownList(0,59,map,".NthMinuteOfHour",0);
				break;
			case 2:		
				map.put("TWO","checked");
				map.put("TWODISPLAYINTERVAL","" + results.getInt("DISPLAY_INTERVAL"));
				if(rs  != null) {
					while(rs.next()) {
						map = SQLHelper.setDropDownList(DURATION,rs,"LOOKUP_CODE" , map ,".TWODURATION",results.getInt("DISPLAY_INTERVAL_TYPE"));
					}
				}
				rs = SQLHelper.executeQuery(connection,ps);
				if(rs  != null) {
					while(rs.next()) {
					map = SQLHelper.setDropDownList(DURATION,rs,"LOOKUP_CODE" , map ,".ONEDURATION","Minutes");
					}
				}
				map = SQLHelper.setDropDownList(1,12,map,".FHOURS",0);
				map = SQLHelper.setDropDownList(0,59,map,".FMINUTES",0);
				map = SQLHelper.setDropDownList(0,59,map,".FSECONDS",0);
				map = SQLHelper.setDropDownList(AMPM,map,".FAM","AM");
				map = SQLHelper.setDropDownList(DAYS,weekDays,"LOOKUP_CODE" , map ,".FDAY","TUESDAY");
				map = SQLHelper.setDropDownList(1,12,map,".DHOURS",0);
				map = SQLHelper.setDropDownList(0,59,map,".DMINUTES",0);
				map = SQLHelper.setDropDownList(0,59,map,".DSECONDS",0);
				map = SQLHelper.setDropDownList(AMPM,map,".DAM","PM");
				map = SQLHelper.setDropDownList(1,12,map,".CDTHOURS",0);
				map = SQLHelper.setDropDownList(0,59,map,".CDTMINUTES",0);
				map = SQLHelper.setDropDownList(0,59,map,".CDTSECONDS",0);
				map = SQLHelper.setDropDownList(AMPM,map,".CDTAM","PM");
				map = SQLHelper.setDropDownList(1,31,map,".MDAYS",0);
				map = SQLHelper.setDropDownList(1,12,map,".MHOURS",0);
				map = SQLHelper.setDropDownList(0,59,map,".MMINUTES",0);
				map = SQLHelper.setDropDownList(0,59,map,".MSECONDS",0);
				map = SQLHelper.setDropDownList(AMPM,map,".MAM","PM");
				map = SQLHelper.setDropDownList(0,59,map,".NthMinuteOfHour",0);
				break;
			case 3:		
				map.put("THREE","checked");
				map = SQLHelper.setDropDownList(1,12,map,".FHOURS",0);
		Logger.debug(CLASS_ID,"2..........", null);
				map = SQLHelper.setDropDownList(0,59,map,".FMINUTES",0);
				map = SQLHelper.setDropDownList(0,59,map,".FSECONDS",0);
				map = SQLHelper.setDropDownList(AMPM,map,".FAM","AM");
				map = SQLHelper.setDropDownList(DAYS,weekDays,"LOOKUP_CODE" , map ,".FDAY","TUESDAY");
				// The stored hour, minute, second and AM/PM are read as text and passed as the
				// selected values for the daily dropdowns.
				map = SQLHelper.setDropDownList(1,12,map,".DHOURS",results.getString("METRIC_HOURS"));
				map = SQLHelper.setDropDownList(0,59,map,".DMINUTES",results.getString("METRIC_MINUTES"));
				map = SQLHelper.setDropDownList(0,59,map,".DSECONDS",results.getString("METRIC_SECONDS"));
				map = SQLHelper.setDropDownList(AMPM,map,".DAM",results.getString("METRIC_AMPM"));
				map = SQLHelper.setDropDownList(1,12,map,".CDTHOURS",0);
				map = SQLHelper.setDropDownList(0,59,map,".CDTMINUTES",0);
				map = SQLHelper.setDropDownList(0,59,map,".CDTSECONDS",0);
				map = SQLHelper.setDropDownList(AMPM,map,".CDTAM","PM");
				map = SQLHelper.setDropDownList(1,31,map,".MDAYS",0);
				map = SQLHelper.setDropDownList(1,12,map,".MHOURS",0);
				map = SQLHelper.setDropDownList(0,59,map,".MMINUTES",0);
				map = SQLHelper.setDropDownList(0,59,map,".MSECONDS",0);
				map = SQLHelper.setDropDownList(AMPM,map,".MAM","PM");
				map = SQLHelper.setDropDownList(0,59,map,".NthMinuteOfHour",0);
				if(rs  != null) {
					while(rs.next()) {
					map = SQLHelper.setDropDownList(DURATION,rs,"LOOKUP_CODE" , map ,".TWODURATION","Minutes");
					}
				}
				rs = SQLHelper.executeQuery(connection,ps);
				if(rs  != null) {
					while(rs.next()) {
					map = SQLHelper.setDropDownList(DURATION,rs,"LOOKUP_CODE" , map ,".ONEDURATION","Minutes");
					}
				}
				break;
			case 4:		
				map.put("FOUR","checked");
				map = SQLHelper.setDropDownList(1,12,map,".FHOURS",results.getString("METRIC_HOURS"));
				map = SQLHelper.setDropDownList(0,59,map,".FMINUTES",results.getString("METRIC_MINUTES"));
				map = SQLHelper.setDropDownList(0,59,map,".FSECONDS",results.getString("METRIC_SECONDS"));
				map = SQLHelper.setDropDownList(AMPM,map,".FAM",results.getString("METRIC_AMPM"));
				// METRIC_DAY_OF_RUN is stored as a number from 1 to 7 and mapped back through
				// DAYS. Example: "3" gives DAYS[2] = "3". A value outside 1 to 7, or a non-number,
				// throws and ends up in ErrorMsg.
				map = SQLHelper.setDropDownList(DAYS,weekDays,"LOOKUP_CODE" , map ,".FDAY",
								DAYS[Integer.parseInt(results.getString("METRIC_DAY_OF_RUN"))-1]  );
				map = SQLHelper.setDropDownList(1,12,map,".DHOURS",0);
				map = SQLHelper.setDropDownList(0,59,map,".DMINUTES",0);
				map = SQLHelper.setDropDownList(0,59,map,".DSECONDS",0);
				map = SQLHelper.setDropDownList(AMPM,map,".DAM","PM");
				map = SQLHelper.setDropDownList(1,12,map,".CDTHOURS",0);
				map = SQLHelper.setDropDownList(0,59,map,".CDTMINUTES",0);
				map = SQLHelper.setDropDownList(0,59,map,".CDTSECONDS",0);
				map = SQLHelper.setDropDownList(AMPM,map,".CDTAM","PM");
				map = SQLHelper.setDropDownList(1,31,map,".MDAYS",0);
				map = SQLHelper.setDropDownList(1,12,map,".MHOURS",0);
				map = SQLHelper.setDropDownList(0,59,map,".MMINUTES",0);
				map = SQLHelper.setDropDownList(0,59,map,".MSECONDS",0);
				map = SQLHelper.setDropDownList(AMPM,map,".MAM","PM");
				map = SQLHelper.setDropDownList(0,59,map,".NthMinuteOfHour",0);
				if(rs  != null) {
					while(rs.next()) {
					map = SQLHelper.setDropDownList(DURATION,rs,"LOOKUP_CODE" , map ,".TWODURATION","Minutes");
					}
				}
				rs = SQLHelper.executeQuery(connection,ps);
				if(rs  != null) {
					while(rs.next()) {
					map = SQLHelper.setDropDownList(DURATION,rs,"LOOKUP_CODE" , map ,".ONEDURATION","Minutes");
					}
				}
				break;
			case 5:		
				map.put("FIVE","checked");
				map = SQLHelper.setDropDownList(1,12,map,".FHOURS",0);
				map = SQLHelper.setDropDownList(0,59,map,".FMINUTES",0);
				map = SQLHelper.setDropDownList(0,59,map,".FSECONDS",0);
				map = SQLHelper.setDropDownList(AMPM,map,".FAM","AM");
				map = SQLHelper.setDropDownList(DAYS,weekDays,"LOOKUP_CODE" , map ,".FDAY","TUESDAY");
				// Date.getDate returns the day of the month, so a stored run date on the 9th
				// preselects 9 in .MDAYS.
				map = SQLHelper.setDropDownList(1,31,map,".MDAYS",results.getDate("METRIC_DATE_DATE").getDate());
				map = SQLHelper.setDropDownList(1,12,map,".MHOURS", results.getString("METRIC_HOURS"));
				map = SQLHelper.setDropDownList(0,59,map,".MMINUTES",results.getString("METRIC_MINUTES"));
				map = SQLHelper.setDropDownList(0,59,map,".MSECONDS",results.getString("METRIC_SECONDS"));
				map = SQLHelper.setDropDownList(AMPM,map,".MAM",results.getString("METRIC_AMPM"));
				map = SQLHelper.setDropDownList(1,12,map,".DHOURS",0);
				map = SQLHelper.setDropDownList(0,59,map,".DMINUTES",0);
				map = SQLHelper.setDropDownList(0,59,map,".DSECONDS",0);
				map = SQLHelper.setDropDownList(AMPM,map,".DAM","PM");
				map = SQLHelper.setDropDownList(1,12,map,".CDTHOURS",0);
				map = SQLHelper.setDropDownList(0,59,map,".CDTMINUTES",0);
				map = SQLHelper.setDropDownList(0,59,map,".CDTSECONDS",0);
				map = SQLHelper.setDropDownList(AMPM,map,".CDTAM","PM");
				map = SQLHelper.setDropDownList(0,59,map,".NthMinuteOfHour",0);
				if(rs  != null) {
					while(rs.next()) {
					map = SQLHelper.setDropDownList(DURATION,rs,"LOOKUP_CODE" , map ,".TWODURATION","Minutes");
					}
				}
				rs = SQLHelper.executeQuery(connection,ps);
				if(rs  != null) {
					while(rs.next()) {
					map = SQLHelper.setDropDownList(DURATION,rs,"LOOKUP_CODE" , map ,".ONEDURATION","Minutes");
					}
				}
				break;
			case 6:		
				map.put("SIX","checked");
				java.sql.Timestamp executetimeStamp =results.getTimestamp("METRIC_DATE_DATE");
				if(executetimeStamp!=null){
					Logger.debug(CLASS_ID," metric date "+executetimeStamp, null);
					// The stored run time is split in the schedule's own zone so the page shows
					// the same wall-clock time that submitData stores.
					Calendar cal=Calendar.getInstance(scheduleTimeZone);
					cal.setTime(executetimeStamp);
					map.put("CDTMONTH", ""+ getDoubleFigure(cal.get(Calendar.MONTH)+1)+"");
					map.put("CDTDAY", ""+ getDoubleFigure(cal.get(Calendar.DATE))+"" );
					map.put("CDTYEAR", ""+cal.get(Calendar.YEAR)+"");
					// Calendar.HOUR runs from 0 to 11, so 0 is shown as 12. Example: 13:07:09
					// gives "01", "07", "09" and PM; 00:05:00 gives "12", "05", "00" and AM.
					int hours=cal.get(Calendar.HOUR);
					int minutes=cal.get(Calendar.MINUTE);
					int seconds=cal.get(Calendar.SECOND);
					if(hours==0)hours=12;
					map.put(".CDTHOURS",hours>9?hours+"":("0"+hours));
					map.put(".CDTMINUTES",minutes>9?minutes+"":("0"+minutes));
					map.put(".CDTSECONDS",seconds>9?seconds+"":("0"+seconds));
					map.put(".CDTAM", cal.get(Calendar.AM_PM)==Calendar.AM?"AM":"PM");
				}
				map = SQLHelper.setDropDownList(1,12,map,".FHOURS",0);
				map = SQLHelper.setDropDownList(0,59,map,".FMINUTES",0);
				map = SQLHelper.setDropDownList(0,59,map,".FSECONDS",0);
				map = SQLHelper.setDropDownList(AMPM,map,".FAM","AM");
				map = SQLHelper.setDropDownList(DAYS,weekDays,"LOOKUP_CODE" , map ,".FDAY","TUESDAY");
				map = SQLHelper.setDropDownList(1,12,map,".DHOURS",0);
				map = SQLHelper.setDropDownList(0,59,map,".DMINUTES",0);
				map = SQLHelper.setDropDownList(0,59,map,".DSECONDS",0);
				map = SQLHelper.setDropDownList(AMPM,map,".DAM","PM");
				// The values put just above are reused as the selected entries. When the stored
				// timestamp is null these keys hold whatever the map already had.
				map = SQLHelper.setDropDownList(1,12,map,".CDTHOURS",(String)map.get(".CDTHOURS"));
				map = SQLHelper.setDropDownList(0,59,map,".CDTMINUTES",(String)map.get(".CDTMINUTES"));
				map = SQLHelper.setDropDownList(0,59,map,".CDTSECONDS",(String)map.get(".CDTSECONDS"));
				map = SQLHelper.setDropDownList(AMPM,map,".CDTAM",(String)map.get(".CDTAM"));
				map = SQLHelper.setDropDownList(1,31,map,".MDAYS",0);
				map = SQLHelper.setDropDownList(1,12,map,".MHOURS",0);
				map = SQLHelper.setDropDownList(0,59,map,".MMINUTES",0);
				map = SQLHelper.setDropDownList(0,59,map,".MSECONDS",0);
				map = SQLHelper.setDropDownList(AMPM,map,".MAM","PM");
				map = SQLHelper.setDropDownList(0,59,map,".NthMinuteOfHour",0);				
				if(rs  != null) {
					while(rs.next()) {
					map = SQLHelper.setDropDownList(DURATION,rs,"LOOKUP_CODE" , map ,".TWODURATION","Minutes");
					}
				}
				rs = SQLHelper.executeQuery(connection,ps);
				if(rs  != null) {
					while(rs.next()) {
					map = SQLHelper.setDropDownList(DURATION,rs,"LOOKUP_CODE" , map ,".ONEDURATION","Minutes");
					}
				}		
				break;
			case 7:		
				map.put("SEVEN","checked");
				map.put("TWODISPLAYINTERVAL","");
				// Only the ONEDURATION list is rebuilt in this branch, from a fresh execution of
				// the lookup.
				rs = SQLHelper.executeQuery(connection,ps);
				if(rs  != null) {
					while(rs.next()) {
					map = SQLHelper.setDropDownList(DURATION,rs,"LOOKUP_CODE" , map ,".ONEDURATION","Minutes");
					}
				}
				map = SQLHelper.setDropDownList(1,12,map,".FHOURS",0);
				map = SQLHelper.setDropDownList(0,59,map,".FMINUTES",0);
				map = SQLHelper.setDropDownList(0,59,map,".FSECONDS",0);
				map = SQLHelper.setDropDownList(AMPM,map,".FAM","AM");
				map = SQLHelper.setDropDownList(DAYS,weekDays,"LOOKUP_CODE" , map ,".FDAY","TUESDAY");
				map = SQLHelper.setDropDownList(1,12,map,".DHOURS",0);
				map = SQLHelper.setDropDownList(0,59,map,".DMINUTES",0);
				map = SQLHelper.setDropDownList(0,59,map,".DSECONDS",0);
				map = SQLHelper.setDropDownList(AMPM,map,".DAM","PM");
				map = SQLHelper.setDropDownList(1,12,map,".CDTHOURS",0);
				map = SQLHelper.setDropDownList(0,59,map,".CDTMINUTES",0);
				map = SQLHelper.setDropDownList(0,59,map,".CDTSECONDS",0);
				map = SQLHelper.setDropDownList(AMPM,map,".CDTAM","PM");
				map = SQLHelper.setDropDownList(1,31,map,".MDAYS",0);
				map = SQLHelper.setDropDownList(1,12,map,".MHOURS",0);
				map = SQLHelper.setDropDownList(0,59,map,".MMINUTES",0);
				map = SQLHelper.setDropDownList(0,59,map,".MSECONDS",0);
				map = SQLHelper.setDropDownList(AMPM,map,".MAM","PM");
				// For option 7 the stored DISPLAY_INTERVAL holds the minute of the hour, so it
				// becomes the .NthMinuteOfHour selection.
				map = SQLHelper.setDropDownList(0,59,map,".NthMinuteOfHour",results.getInt("DISPLAY_INTERVAL"));
				break;
			default:
				// An unknown stored type marks the first option and leaves every dropdown unset.
				map.put("ONE"," CHECKED ");	
		}
		}	catch(Exception e) {
			// The exception object replaces any earlier ErrorMsg, and any fields already written
			// before the failure stay in the map.
			Logger.error(CLASS_ID,"Error: ",  e);
			map.put("ErrorMsg",e);
		} finally {
			SQLHelper.closeResultSet(rs);
			SQLHelper.closeStatement(ps);
			SQLHelper.closeAll(weekDays);
		}
	return map;
	}

	/**
	 * Fills defaults for a blank schedule form, with the weekly option checked, hour 0, AM, and
	 * "Minutes" for both duration lists. It uses the shared connection, so that field must already
	 * be open. It has no try block, so a failure in a lookup skips the closing calls at its end.
	 */
	HashMap setMetricInformation(HashMap map) {
		PreparedStatement  ps = null;
		ResultSet rs = null;
		ResultSet weekDays = null;
		try {	
			weekDays = SQLHelper.getResultSet(connection,LOOKUPS+" where LOOKUP_TYPE='DAY_OF_WEEK'");
		}catch(Exception e) {
			Logger.error(CLASS_ID,"Error: ",e);
		}
		ps  = SQLHelper.prepareStatement(connection,LOOKUPS+" where LOOKUP_TYPE='DISP_IN_TYPE'");
		rs = SQLHelper.executeQuery(connection,ps);

			map.put("FOUR","checked");
			map.put("ONE","");
			map.put("TWO","");
			map.put("THREE","");
			map = SQLHelper.setDropDownList(1,12,map,".FHOURS",0);
			map = SQLHelper.setDropDownList(0,59,map,".FMINUTES",0);
			map = SQLHelper.setDropDownList(0,59,map,".FSECONDS",0);
			map = SQLHelper.setDropDownList(AMPM,map,".FAM","AM");
			map = SQLHelper.setDropDownList(DAYS,weekDays,"LOOKUP_CODE" , map ,".FDAY","Sunday");
			map = SQLHelper.setDropDownList(1,12,map,".DHOURS",0);
			map = SQLHelper.setDropDownList(0,59,map,".DMINUTES",0);
			map = SQLHelper.setDropDownList(0,59,map,".DSECONDS",0);
			map = SQLHelper.setDropDownList(AMPM,map,".DAM","AM");
			// The lookup result set is passed straight to setDropDownList, then the statement is
			// executed again so the second duration list gets its own set of rows.
			map = SQLHelper.setDropDownList(DURATION,rs,"LOOKUP_CODE" , map ,".ONEDURATION","Minutes");
			rs = SQLHelper.executeQuery(connection,ps);
			map = SQLHelper.setDropDownList(DURATION,rs,"LOOKUP_CODE" , map ,".TWODURATION","Minutes");
		SQLHelper.closeResultSet(rs);
		SQLHelper.closeStatement(ps);
		SQLHelper.closeAll(weekDays);
		
	return map;
	}
	/**
	 * Handles a submission. It sets scheduleTimeZone from the submitted timeZone, opens the shared
	 * connection, and rebuilds the session map through getMetricInformation(HashMap). It then
	 * checks the start date, end date and the chosen option's fields. If a check fails it returns
	 * the map with markers and messages; otherwise it calls submitData. It returns null only when
	 * the procedure reported success.
	 */
	HashMap validateFormData() {
	
	final BaseFormProcessor.SessionHelper sessionHelper = getSessionData();
		Connection connection = null;
		try {
			connection  = getDefaultConnection(CLASS_ID,false);
			// timeZone is a TIMEZONE_ID; 0 when missing or not a number.
			int timezone_id = getIntegerValue("timeZone");
			String timezone    = SQLHelper.executeQuery(connection, "SELECT CODE FROM  SI_TIMEZONES_V "+" WHERE TIMEZONE_ID ="+
										timezone_id,1,"-1");
			// Any failure in this lookup is swallowed and scheduleTimeZone keeps its previous
			// value. An unknown CODE gives GMT.
			scheduleTimeZone = TimeZone.getTimeZone(timezone);	
		} catch (Exception e) {
		
		} finally {
			returnConnection(connection);
		}
		// Reset per submission, since the processor keeps this count in a field that
		// getMetricInformation and the empty-field helpers increase.
		emptyFieldCount = 0;
		this.connection = null;
		try {
			// The shared connection used by getMetricInformation and submitData. A failure to
			// obtain it is swallowed and leaves the field null.
			this.connection  = getDefaultConnection(CLASS_ID,false);
		} catch(SQLException e) {
		
		}
		final HashMap result;
		try {
			result = getMetricInformation(sessionHelper);
		} catch (RuntimeException e) {
			returnConnection(this.connection);
			throw e;
		}
		int flag = 0;
		DateConverter dc = DateConvFactory.getInstance(null, scheduleTimeZone);
		// A start date is required: a null result, whether from blank or invalid parts, marks
		// x_start_date_err and blocks the save.
		Date startDate = dc.fieldsToTimestamp("x_start_DAY", "x_start_MONTH", "x_start_YEAR", "x_start_HOUR", "x_start_MINUTE", "x_start_SECOND", "x_start_AMPM", req, result); 			
		if(startDate == null) {
			flag = 1;
			 result.put("x_start_date_err","*");

		} else
			result.put("x_start_date_err","");

		// Computed from the raw request before parsing, so an end date left completely blank can
		// be told apart from one that is partly filled.
		boolean all_blanks_end = check_for_all_blanks("x_end");

		Date endDate = dc.fieldsToTimestamp("x_end_DAY", "x_end_MONTH", "x_end_YEAR", "x_end_HOUR", "x_end_MINUTE", "x_end_SECOND", "x_end_AMPM", req, result); 
		// The end date is optional. All end fields blank gives a null endDate with no error, while
		// partly filled fields that do not parse mark x_end_date_err.
		if(endDate == null && !all_blanks_end) {
			flag = 1;
			 result.put("x_end_date_err","*");

		} else
			result.put("x_end_date_err","");

		int checkEntries=0;
		int metricInterval = getIntegerValue("radiobutton");
		switch(metricInterval) {
			// The interval must be a positive number; blank or non-numeric text counts as 0 and is
			// rejected.
			case 1 :  if(getIntegerValue("ONEDISPLAYINTERVAL") <= 0) {
							flag = 1;
							checkEntries = 1;
							result.put("NULL_ONE","*");

					  } else {
					     result.put("NULL_ONE","");
					  }
					  break;
			case 2 :  if(getIntegerValue("TWODISPLAYINTERVAL") <= 0) {
							flag = 1;
							checkEntries = 1;
							result.put("NULL_TWO","*");

					  } else {
					     result.put("NULL_TWO","");
					  }
					  break;
			case 6:
						// The one-time date is only required when start and end differ. Missing
						// parts return at once with SPECIFIED_DATE_ERROR and the user's entries
						// put back.
						if( startDate!=null && !startDate.equals(endDate)) {
							if(getIntegerValue("CDTDAY") <= 0 || getIntegerValue("CDTMONTH") <= 0 || getIntegerValue("CDTYEAR") <= 0) {
								result.put("CDTDAY",getStringValue("CDTDAY") + "");
								result.put("CDTMONTH",getStringValue("CDTMONTH")+ "");
								result.put("CDTYEAR",getStringValue("CDTYEAR")+ "");
								HashMap temp = put_back_in_date("x_end",result);
								dc.dateToHtml(".x_end_date", "x_end", temp);
								temp = put_back_in_date("x_start", temp);
								dc.dateToHtml(".x_start_date", "x_start", temp);
								temp.put("ErrorMsg",getResource().getString("SPECIFIED_DATE_ERROR"));		
								temp.put("NULL_THREE","*"); 
								// This early return bypasses the common exit below, so the shared
								// connection is handed back here.
								returnConnection(this.connection);
								return temp;		
							
							}	
							result.put("NULL_THREE","");
						}
			// Case 6 runs on into default, which only breaks.
			default :    break;
					
		}

		if(flag == 1) {
			HashMap temporary = put_back_in_date("x_end", result);
			dc.dateToHtml(".x_end_date", "x_end", temporary);
			temporary = put_back_in_date("x_start", temporary);
			dc.dateToHtml(".x_start_date" ,"x_start",temporary);
			// Flags block submission when startDate is missing or differs from endDate;
			// otherwise the form still goes on to submitData.
			if( startDate==null || !startDate.equals(endDate)) {
				// INVALID_DATES is used when only a date check failed. When an interval check
				// failed, ZERO_ERROR is used instead, unless getMetricInformation already set a
				// message such as NEGATIVE_VALUE.
				if(checkEntries == 0)
					temporary.put("ErrorMsg",getResource().getString("INVALID_DATES"));
				else {
					if (temporary.get("ErrorMsg") ==null  || ((String)temporary.get("ErrorMsg")).length()==0) {
						// do not put a new error message if it already exists
						temporary.put("ErrorMsg",getResource().getString("ZERO_ERROR"));
					}
				}
				returnConnection(this.connection);
				Logger.debug(CLASS_ID,"return result..", null);
				return temporary;
			}
		}
		// Reached when no check failed, or when a check failed but start and end are equal.
		boolean cond = submitData(result);

		if(cond) {
			returnConnection(this.connection);
			// null is the success result; the refilled map is returned only when the save failed.
			return null;
		}
		else{
			// On failure the raw date fields are put back and rebuilt so the user sees what they
			// entered, together with the ErrorMsg that submitData set.
			HashMap temporary = put_back_in_date("x_end", result);
			dc.dateToHtml(".x_end_date", "x_end", temporary);
			temporary = put_back_in_date("x_start", temporary);
			dc.dateToHtml(".x_start_date" ,"x_start",temporary);
			returnConnection(this.connection);
			return temporary;
		}
	}

 	/**
 	 * Template used to render this page's map.
 	 */
 	String getTemplateName(){
		return "metricmgr_edit_schedules.htm";
	}

	/**
	 * Builds the schedule-list URL from the request's MetricId, flag, page, list page and search
	 * terms. Only the free-text search terms are URL-encoded; the other values are appended as
	 * received.
	 */
	String getSubmitPage() {
	String metricid = getStringParameterValue("MetricId");

	String page = getStringParameterValue("x_metric_list_page");

		String x_search_name1 = getStringParameterValue("x_search_name1");
		if(x_search_name1 == null) x_search_name1 = "";
		String x_search_name2 = getStringParameterValue("x_search_name2");
		if(x_search_name2 == null) x_search_name2 = "";

		String extendedstring = "&x_metric_list_page="+page+"&x_search_name1="+HttpUtils.urlEncode(x_search_name1)+"&x_search_name2="+HttpUtils.urlEncode(x_search_name2);
		return "Managemetricschedule?x_metric_id="+metricid+"&flag="+getStringParameterValue("flag")+"&page="+getStringParameterValue("page")+extendedstring;
	}

	/**
	 * Returns the same list URL as getSubmitPage, so cancelling and saving both go back to the
	 * same list position and search.
	 */
	String getCancelPage() {
	String metricid = getStringParameterValue("MetricId");

		String page = getStringParameterValue("x_metric_list_page");

		String x_search_name1 = getStringParameterValue("x_search_name1");
		if(x_search_name1 == null) x_search_name1 = "";
		String x_search_name2 = getStringParameterValue("x_search_name2");
		if(x_search_name2 == null) x_search_name2 = "";

		String extendedstring = "&x_metric_list_page="+page+"&x_search_name1="+HttpUtils.urlEncode(x_search_name1)+"&x_search_name2="+HttpUtils.urlEncode(x_search_name2);

		return "Managemetricschedule?x_metric_id="+metricid+"&flag="+getStringParameterValue("flag")+"&page="+getStringParameterValue("page")+extendedstring;
	}

	/**
	 * Copies each field named in the fields array into the map and marks the marker at the same
	 * position in mystring with "*" when it is empty, so the two arrays must be parallel (fields
	 * with ERROR). Each empty field also raises emptyFieldCount. Any exception ends the loop
	 * silently, and the count reached so far is returned.
	 */
	private int validateEmptyFields( String[] mystring, HashMap map){
		int count = 0;
		try{
			for (int i = 0; i < mystring.length ; i++) {
				String[] qwer = getStringParameterValues(fields[i]);
				map.put(fields[i],qwer[0]);
				if(qwer[0].length()==0) {
					map.put(mystring[i],"*");
					emptyFieldCount++;
					count++;
				} else 
					map.put(mystring[i],"");
			}
		} catch(Exception e){

		}
		return count;
	}
	
	/**
	 * Copies the first value of each named parameter into the map and counts the empty ones.
	 * emptyFieldCount is raised only when emptyFieldCounter is true, and an exception stops the
	 * loop and returns the partial count.
	 */
	private int validateEmptyDateFields( String[] myString, HashMap map,boolean emptyFieldCounter){
		int count = 0;
		try{
			for(int i = 0; i < myString.length; i++) {
				String[] qwer = getStringParameterValues(myString[i]);
				map.put(myString[i],qwer[0]);
				if(qwer[0].length() == 0) {
					count ++;
					if(emptyFieldCounter)
					emptyFieldCount++;
				}	
			}	
		} catch(Exception e) {

		}
		return count;
	}
	/**
	 * Sends the schedule to the stored procedure named by PROC_NAME. The parameter positions
	 * follow PROCEDURE_FIELDS, and the interval, interval type, duration, run time and day of run
	 * are filled according to radiobutton. After execution it commits or rolls back based on
	 * output parameter 15 and notifies listeners when the schedule's metric or alert is ready. It
	 * returns true only on a zero return code. The finally block closes the statement and hands
	 * back the shared connection on every path inside the try, including the early returns.
	 */
	private boolean submitData(HashMap map) {
		boolean returnValue = false;
		// The call text and its parameter registration are built from PROCEDURE_FIELDS and
		// PARAM_TYPES, whose entries must stay in the same order as the procedure's parameters.
		String SQL = SQLHelper.prepareSQLQuery(1,PROCEDURE_FIELDS,PROC_NAME);
		map.put("QUERY",SQL);
		CallableStatement cstmt = SQLHelper.prepareCallableStatement(connection,PROCEDURE_FIELDS,PARAM_TYPES,SQL);
		map.put("STATEMENT",cstmt);
		// If SQLHelper could not prepare the call, nothing is sent and false is returned. The
		// connection is not handed back on this path, but validateFormData also hands it back.
		if(cstmt !=null){
			try {

				// Position 1 is METRIC_SCHEDULE_ID and position 2 is METRIC_ID, matching the first
				// two PROCEDURE_FIELDS.
				cstmt.setInt(2,getIntegerValue("MetricId"));
				cstmt.setInt(1,getIntegerValue("SCHEDULEID"));
				switch(getIntegerValue("radiobutton")) {
					// Interval options 1 and 2 send the interval count and duration code, with no
					// run time and an empty day of run.
					case 1:cstmt.setInt(3,getIntegerValue("ONEDISPLAYINTERVAL"));
						     cstmt.setInt(4,getIntegerValue("radiobutton"));
						     cstmt.setInt(5,getIntegerValue(".ONEDURATION"));
						     cstmt.setTimestamp(6,null);
						     cstmt.setString(7,"");
						     break;
					case 2:cstmt.setInt(3,getIntegerValue("TWODISPLAYINTERVAL"));
						     cstmt.setInt(4,getIntegerValue("radiobutton"));
						     cstmt.setInt(5,getIntegerValue(".TWODURATION"));
						     cstmt.setTimestamp(6,null);
						     cstmt.setString(7,"");
						     break;
					case 3:cstmt.setInt(3,0);
						     cstmt.setInt(4,getIntegerValue("radiobutton"));
						     cstmt.setInt(5,0);
				             // cal, month, day, year, today and temp are declared in this case and
				             // reassigned in cases 4 to 6, since a switch body is one scope. The
				             // date part is today in the JVM default zone, not scheduleTimeZone.
				             Calendar cal = Calendar.getInstance();
							 String month = (cal.get(cal.MONTH)+1) + "";
							 String day = cal.get(cal.DATE) + "";
							 String year = cal.get(cal.YEAR) + "";
							 if(month.length() == 1)
								month = "0" + month;
							if(day.length() == 1)
								day = "0" + day;
							if(year.length() == 1)
								year = "0" + year;
							String today = month + " " + day + " " + "" + year;
							  String temp = "";
							  // Converts the 12-hour dropdowns to a 24-hour time. For example, 7
							  // PM with minutes 5 and seconds 0 gives "19:5:0", 12 PM stays "12",
							  // 12 AM becomes "00", and other AM hours pass through. Minutes and
							  // seconds are not zero-padded.
							  if(getStringValue(".DAM").equals("PM")) {
							  	if(getIntegerValue(".DHOURS") < 12) {
							  		int st = 12 + getIntegerValue(".DHOURS");
							  		temp = today + " " + st + ":" + getIntegerValue(".DMINUTES") + ":" + getIntegerValue(".DSECONDS");
							  	} else {
							  		temp = today + " " + "12" + ":" + getIntegerValue(".DMINUTES") + ":" + getIntegerValue(".DSECONDS");
							  	}
							  } else {
							  	if(getIntegerValue(".DHOURS") == 12) {
							  		temp = today + " " + "00" + ":" + getIntegerValue(".DMINUTES") + ":" + getIntegerValue(".DSECONDS");
							  	}
							  	else {
							  		temp = today + " " + getIntegerValue(".DHOURS") + ":" + getIntegerValue(".DMINUTES") + ":" + getIntegerValue(".DSECONDS") ;
							  	}
							  }
						      // AroundDate parses the "MM DD YYYY H:m:s" text built above, and the
						      // result becomes METRIC_TIME_OF_RUN.
						      Date date = AroundDate.formatDateFromString(temp);
						
						      cstmt.setTimestamp(6,new Timestamp(date.getTime()));
						      cstmt.setString(7,"");
						      break;
					case 4:cstmt.setInt(3,0);
						     cstmt.setInt(4,getIntegerValue("radiobutton"));
						     cstmt.setInt(5,0);
						     cal = Calendar.getInstance();
						     month = (cal.get(cal.MONTH)+1) + "";
						     day = cal.get(cal.DATE) + "";
						     year = cal.get(cal.YEAR) + "";
						     if(month.length() == 1)
								month = "0" + month;
							if(day.length() == 1)
								day = "0" + day;
							if(year.length() == 1)
								year = "0" + year;
							 today = month + " " + day + " " + "" + year;
							temp = "";
							  if(getStringValue(".FAM").equals("PM")) {
							  	if(getIntegerValue(".FHOURS") < 12) {
							  		int st = 12 + getIntegerValue(".FHOURS");
							  		temp = today + " " + st + ":" + getIntegerValue(".FMINUTES") + ":" + getIntegerValue(".FSECONDS");
							  	} else {
							  		temp = today + " " + "12" + ":" + getIntegerValue(".FMINUTES") + ":" + getIntegerValue(".FSECONDS");
							  	}
							  } else {
							  	if(getIntegerValue(".FHOURS") == 12) {
							  		temp = today + " " + "00" + ":" + getIntegerValue(".FMINUTES") + ":" + getIntegerValue(".FSECONDS");			  	}
							  	else {
							  		temp = today + " " + getIntegerValue(".FHOURS") + ":" + getIntegerValue(".FMINUTES") + ":" + getIntegerValue(".FSECONDS") ;
							  	}
							  }
							  
						      date = AroundDate.formatDateFromString(temp);
						      cstmt.setTimestamp(6,new Timestamp(date.getTime()));
						      // METRIC_DAY_OF_RUN is the chosen .FDAY code's position in DAYS as
						      // computed by SQLHelper.findPos.
						      cstmt.setString(7,"" + SQLHelper.findPos(DAYS,getStringValue(".FDAY")));
						      break;
					case 5:cstmt.setInt(3,0);
						     cstmt.setInt(4,getIntegerValue("radiobutton"));
						     cstmt.setInt(5,0);
						     cal = Calendar.getInstance();
						     // For the monthly option the month is fixed to January of the current
						     // year, so only the day of month and the time carry meaning. For
						     // example, .MDAYS of 9 gives day "09".
						     month = "01";
						     day = getIntegerValue(".MDAYS") + "";
						     year = cal.get(cal.YEAR) + "";
						     if(month.length() == 1)
								month = "0" + month;
							if(day.length() == 1)
								day = "0" + day;
							if(year.length() == 1)
								year = "0" + year;
							 today = month + " " + day + " " + "" + year;
							temp = "";
							  if(getStringValue(".MAM").equals("PM")) {
							  	if(getIntegerValue(".MHOURS") < 12) {
							  		int st = 12 + getIntegerValue(".MHOURS");
							  		temp = today + " " + st + ":" + getIntegerValue(".MMINUTES") + ":" + getIntegerValue(".MSECONDS");
							  	} else {
							  		temp = today + " " + "12" + ":" + getIntegerValue(".MMINUTES") + ":" + getIntegerValue(".MSECONDS");
							  	}
							  } else {
							  	if(getIntegerValue(".MHOURS") == 12) {
							  		temp = today + " " + "00" + ":" + getIntegerValue(".MMINUTES") + ":" + getIntegerValue(".MSECONDS");
							  	}
							  	else {
							  		temp = today + " " + getIntegerValue(".MHOURS") + ":" + getIntegerValue(".MMINUTES") + ":" + getIntegerValue(".MSECONDS") ;
							  	}
							  }
							  
						      date = AroundDate.formatDateFromString(temp);
						      cstmt.setTimestamp(6,new Timestamp(date.getTime()));
						      cstmt.setString(7,"");
						      break;

					case 6: cstmt.setInt(3,0);
						    cstmt.setInt(4,getIntegerValue("radiobutton"));
						    cstmt.setInt(5,0);
                            
            			    // Empty text, not null, is the default for missing one-time date
            			    // parts, which is what the emptiness test below relies on.
            			    String month_cdt = getStringParameterValue("CDTMONTH","", 0);
            			    String day_cdt=getStringParameterValue("CDTDAY","", 0);
            			    String year_cdt =getStringParameterValue("CDTYEAR","", 0);
                            if(month_cdt.length()==1)
                            	month_cdt="0"+month_cdt;
                            if(day_cdt.length()==1)
                            	day_cdt="0"+day_cdt;
                            if(year_cdt.length()==1)
                            	year_cdt="0"+year_cdt;
                            
                            temp = month_cdt+" "+day_cdt+" "+"" + year_cdt;
                            String temp2= "";
                            if(getStringValue(".CDTAM").equals("PM")) {
							  	if(getIntegerValue(".CDTHOURS") < 12) {
							  		int st = 12 + getIntegerValue(".CDTHOURS");
							  		temp2 = temp + " " + st + ":" + getIntegerValue(".CDTMINUTES") + ":" + getIntegerValue(".CDTSECONDS");
							  	} else {
							  		temp2 = temp + " " + "12" + ":" + getIntegerValue(".CDTMINUTES") + ":" + getIntegerValue(".CDTSECONDS");
							  	}
							  } else {
							  	if(getIntegerValue(".CDTHOURS") == 12) {
							  		temp2 = temp + " " + "00" + ":" + getIntegerValue(".CDTMINUTES") + ":" + getIntegerValue(".CDTSECONDS");
							  	}
							  	else {
							  		temp2 = temp + " " + getIntegerValue(".CDTHOURS") + ":" + getIntegerValue(".CDTMINUTES") + ":" + getIntegerValue(".CDTSECONDS") ;
							  	}
							  	

							  }
					        // Captured before runTime is parsed; runTime is compared against this
					        // instant to decide whether the one-time run lies in the past.
					        Calendar now = Calendar.getInstance();
			         		Date runTime = null;
					// temp2 always holds at least the spaced date text, so this test effectively
					// asks whether month, day and year were all supplied.
					if((temp2!=null)&&(!temp2.equals(""))&&(!month_cdt.equals(""))&&(!day_cdt.equals(""))&&(!year_cdt.equals(""))) {
					runTime = DateConvFactory.getInstance(null, scheduleTimeZone).fieldsToTimestamp("CDTDAY", "CDTMONTH", "CDTYEAR", ".CDTHOURS",".CDTMINUTES", ".CDTSECONDS", ".CDTAM", req,new HashMap());
						// A one-time run in the past is rejected with DATE_TIME_ERROR only when
						// the start and end dates differ; with equal start and end a past run time
						// is still saved.
						if(runTime.before(now.getTime())){
							DateConverter dc = DateConvFactory.getInstance(null, scheduleTimeZone);
 							Date startDate = null;
							Date endDate = null;	

							HashMap temporary = new HashMap();

							startDate = dc.fieldsToTimestamp("x_start_DAY", "x_start_MONTH", "x_start_YEAR", "x_start_HOUR", "x_start_MINUTE", "x_start_SECOND", "x_start_AMPM", req, temporary); 
							endDate = dc.fieldsToTimestamp("x_end_DAY", "x_end_MONTH","x_end_YEAR", "x_end_HOUR","x_end_MINUTE", "x_end_SECOND","x_end_AMPM",req, temporary); 
							if(!startDate.equals(endDate)){
								map.put("CDTDAY",getStringValue("CDTDAY"));
								map.put("CDTMONTH",getStringValue("CDTMONTH"));
								map.put("CDTYEAR",getStringValue("CDTYEAR"));
								map.put("ErrorMsg",getResource().getString("DATE_TIME_ERROR"));

								// Returning here still runs the finally block, which closes the
								// statement and returns the connection.
								return false;
							}
						}
						cstmt.setTimestamp(6,new Timestamp(runTime.getTime()));
					
					} else {
					// With a date part missing, the converter is still tried. A null result gives
					// SPECIFIED_DATE_ERROR and no call is made.
					runTime = DateConvFactory.getInstance(null, scheduleTimeZone).fieldsToTimestamp("CDTDAY", "CDTMONTH", "CDTYEAR", ".CDTHOURS",".CDTMINUTES", ".CDTSECONDS", ".CDTAM", req,new HashMap());	
						if(runTime == null) {
							map.put("ErrorMsg",getResource().getString("SPECIFIED_DATE_ERROR"));
							map.put("NULL_THREE","*");
							return false;
						}
						cstmt.setTimestamp(6,new Timestamp(runTime.getTime()));
					
					}
						      cstmt.setString(7,"");
						     break;
					// Option 7 sends the chosen minute of the hour in the DISPLAY_INTERVAL
					// position.
					case 7:cstmt.setInt(3,getIntegerValue(".NthMinuteOfHour"));
						     cstmt.setInt(4,getIntegerValue("radiobutton"));
						     cstmt.setInt(5,0);
						     cstmt.setTimestamp(6,null);
						     cstmt.setString(7,"");
						     break;
				default: break;
				}
				DateConverter dc = DateConvFactory.getInstance(null, scheduleTimeZone);
 				Date startDate = null;
				Date endDate = null;	

				HashMap temporary = new HashMap();

				// This prefix form of fieldsToTimestamp reads the x_start and x_end fields again
				// for positions 8 and 9, in the schedule's zone.
				startDate = dc.fieldsToTimestamp("x_start", req, temporary); 
				endDate = dc.fieldsToTimestamp("x_end", req, temporary); 

				// A missing start or end date is sent as a null timestamp, which is how an
				// open-ended schedule reaches the procedure.
				if(startDate != null) {
					java.sql.Timestamp timeStamp = new java.sql.Timestamp(startDate.getTime());
					cstmt.setTimestamp(8 ,timeStamp);
				}
				else {
					cstmt.setTimestamp(8,null);
				}
				if(endDate != null) {
					java.sql.Timestamp timeStamp = new java.sql.Timestamp(endDate.getTime());
					
					cstmt.setTimestamp(9,timeStamp);
				}
				else {
					cstmt.setTimestamp(9,null);
				}
				// Both creator and updater are the session's userid. A missing userid throws
				// outside the SQLException handler, though the finally block still releases the
				// statement and connection.
				cstmt.setInt(10,((Integer)(getSession()).getValue("userid")).intValue());
				cstmt.setInt(11,((Integer)(getSession()).getValue("userid")).intValue());
				// The same timeZone id that validateFormData used to choose scheduleTimeZone.
				cstmt.setInt(12,getIntParameterValue("timeZone", 0, 0));
				cstmt.setString(13,"");
				cstmt.setString(14,"");
				cstmt.execute();
				// Positions 15 and 16 are the procedure's error code and message; the code decides
				// between commit and rollback.
				int returnCode = cstmt.getInt(15);
				map.put("ERRORCODE",returnCode + "");
				map.put("ERRORMESSAGE", cstmt.getString(16));
				if(returnCode != 0) {
					returnValue = false;
					map.put("ErrorMsg", cstmt.getString(16));
					connection.rollback();
				} else {
						connection.commit();
						// producePageData put METRICREADYFLAG and schedflag into the page map, and
						// here they are read back as request parameters. Only a ready schedule
						// triggers a CHANGED notice, for the infolet when schedflag is M and for
						// the alert otherwise. Either id must parse as a long.
						if (getStringParameterValue("METRICREADYFLAG").equals("Y")){
						if(getStringParameterValue("schedflag").equals("M"))
							new CallEventChannel().notifyParties(CallEventChannel.CHANGED , CallEventChannel.INFOLET , getStringParameterValue("MetricId") , Long.parseLong(getStringParameterValue("MetricId")));
						 else 
							new CallEventChannel().notifyParties(CallEventChannel.CHANGED , CallEventChannel.ALERT , getStringParameterValue("alert_id") , Long.parseLong(getStringParameterValue("alert_id")));
						}
					returnValue = true;
				}
				// SUCCESS is put whenever the call ran, including when the procedure reported a
				// non-zero code; ERRORCODE and the boolean result carry the real outcome.
				map.put("SUCCESS","SUCCESS");
				}
				catch(SQLException sqlException) {
					map.put("ErrorMsg", sqlException);		

					returnValue = false;
					// If the rollback also fails, its exception replaces the SQL error in
					// ErrorMsg.
					try {
						connection.rollback();
					} catch (Exception inception) {
						map.put("ErrorMsg", inception);

					}
				} finally {
					SQLHelper.closeStatement(cstmt);
					returnConnection(connection);
				}
		}
		return returnValue;
	}

	/**
	 * Joins the first values of the parameters named at positions 0, 1 and 2 with spaces, then
	 * adds the hour and the minute from position 4. The hour is converted to 24-hour form using
	 * the AM/PM value at position 5. Any exception is swallowed and the text built so far is
	 * returned.
	 */
	private String getDateString(String[] CALENDAR) {
		String dateString = "";
		try {

				String[] qwer = getStringParameterValues(CALENDAR[0]);
				dateString = dateString + qwer[0];
				qwer = getStringParameterValues(CALENDAR[1]);
				dateString = dateString + " " + qwer[0];
				qwer = getStringParameterValues(CALENDAR[2]);
				dateString = dateString + " " + qwer[0];
				qwer = getStringParameterValues(CALENDAR[3]);
				int hour = Integer.parseInt(qwer[0]);
				qwer = getStringParameterValues(CALENDAR[5]);
				// For example, 12 AM gives " 00:", 12 PM stays " 12:", and 3 PM becomes " 15:".
				// Any other hour, including AM hours, is used unchanged.
				if ((hour==12) && ((qwer[0].trim()).equals("AM"))) {
					dateString = dateString + " 00:";
				} else {
					if ((hour==12) && ((qwer[0].trim()).equals("PM"))) {
						dateString = dateString + " "+hour+":";
					} else {
						if ((hour>0) && (hour<=11) && ((qwer[0].trim()).equals("PM"))) {
							hour = hour+12;
							dateString = dateString + " "+hour+":";
						} else {
							dateString = dateString + " "+hour+":";					
						}
					}
				}
				qwer = getStringParameterValues(CALENDAR[4]);
				dateString = dateString + qwer[0];


		} catch(Exception e) {
		
		} 

		return dateString;
	}

	/**
	 * Pads one-digit values with a leading zero: 7 gives "07" and 12 stays "12".
	 */
	private String getDoubleFigure(int number) {
		String integer = number + "";
		if(integer.length() == 1) {
			integer = '0' + integer;
		} 

		return integer;
	}

	/**
	 * First value of a request parameter, or null when the lookup throws or returns null.
	 */
	private String getStringValue(String key) {
		String[] s = null;
		try{
			s = getStringParameterValues(key);
		} catch(Exception e) {

		}

		if(s != null)
			return s[0];
		else
			return null;
	}
	/**
	 * Parses the first value of a parameter, returning 0 for a missing, empty or non-numeric
	 * value. Many checks here treat "<= 0" as "not supplied" because of this.
	 */
	private int getIntegerValue(String string) {
		int value = 0;
		
		String[] str = null;

		try {
			str = getStringParameterValues(string);
			value = Integer.parseInt(str[0]);
		} catch(Exception e) {
			
		}

		return value;
	}


	/**
	 * Puts the given start hour and minute under SHOURS and SMINUTES and returns the same map.
	 */
	public HashMap insertStartTime(String sHours, String sMinutes, HashMap map) {
		map.put("SHOURS",sHours);
		map.put("SMINUTES",sMinutes);
		return map;
	}

	/**
	 * Puts the given end hour and minute under EHOURS and EMINUTES and returns the same map.
	 */
	public HashMap insertEndTime(String eHours, String eMinutes, HashMap map) {
		map.put("EHOURS",eHours);
		map.put("EMINUTES",eMinutes);
		return map;
	}
	/**
	 * Writes option attribute text for the start and end AM/PM selectors. Any value other than
	 * "AM" selects PM.
	 */
	public HashMap setAMPM(HashMap map) {
		String temp = getStringValue("SAMPM");
		if(temp.equals("AM")) {
			map.put("SAMSelect","value="+temp+" Selected");
			map.put("SPMSelect","value=PM");
		} else {
			map.put("SAMSelect","value=AM");
			map.put("SPMSelect","value=PM Selected");
		}

		temp = getStringValue("EAMPM");
		if(temp.equals("AM")) {
			map.put("EAMSelect","value="+temp+" Selected");
			map.put("EPMSelect","value=PM");
		} else {
			map.put("EAMSelect","value=AM");
			map.put("EPMSelect","value=PM Selected");
		}
		
		return map;
	}

	/**
	 * Reads rows whose first column is "month:day:year", second "hours:minutes" and third AM or PM
	 * into the S* start fields. When there are several rows, the last one wins. A malformed row
	 * stops the loop silently, keeping what was already written.
	 */
	private HashMap setStartDateAndTime(ResultSet taskSet, HashMap map) {
		
		try {
			while(taskSet.next()) {
				StringTokenizer st = new StringTokenizer(taskSet.getString(1),":");
				map.put("SMONTH",st.nextToken());
				map.put("SDAY",st.nextToken());
				map.put("SYEAR",st.nextToken());
				st = new StringTokenizer(taskSet.getString(2),":");
				map.put("SHOURS",st.nextToken());
				map.put("SMINUTES",st.nextToken());
				String temp = taskSet.getString(3);
				if(temp.equals("AM")) {
					map.put("SAMSelect","value="+temp+" Selected");
					map.put("SPMSelect","value=PM");
				} else {
					map.put("SAMSelect","value=AM ");
					map.put("SPMSelect","value=PM Selected");
				}
			}
		} catch(Exception e) {
			
		}
		
		return map;
	}
	/**
	 * Blanks the seven date fields for the given prefix, defaulting AM/PM to AM, and returns the
	 * same map.
	 */
	HashMap put_empty_in_date(String prefix, HashMap map) {
		map.put(prefix+"_DAY","");
		map.put(prefix+"_MONTH","");	
		map.put(prefix+"_YEAR","");	
		map.put(prefix+"_HOUR","");	
		map.put(prefix+"_MINUTE","");
		map.put(prefix+"_SECOND","");
		map.put(prefix+"_AMPM","AM");
	
		
		return map;
	}

	/**
	 * True only when day, month, year, hour, minute and second are all empty; it returns false at
	 * the first field with text. The seconds field may also be absent and still count as blank.
	 * AM/PM is not checked.
	 */
	boolean check_for_all_blanks(String prefix) {
		String[] temp = getStringParameterValues (prefix+"_DAY");	
		if(!temp[0].equals("")) return false;
		temp = getStringParameterValues(prefix+"_MONTH");
		if(!temp[0].equals("")) return false;
		temp = getStringParameterValues(prefix+"_YEAR");
		if(!temp[0].equals("")) return false;
		temp = getStringParameterValues(prefix+"_HOUR");
		if(!temp[0].equals("")) return false;
		temp=getStringParameterValues(prefix+"_MINUTE");
		if(!temp[0].equals("")) return false;
		temp = getStringParameterValues(prefix+"_SECOND");
		if(temp != null && !temp[0].equals("")) return false;
		
		return true;
	}

	/**
	 * Copies the seven raw request values for the prefix into the map under the same names, so a
	 * redisplayed form shows exactly what was typed.
	 */
	HashMap put_back_in_date(String prefix,HashMap map){
		map.put(prefix+"_DAY",getStringParameterValue(prefix+"_DAY"));
		map.put(prefix+"_MONTH",getStringParameterValue(prefix+"_MONTH"));	
		map.put(prefix+"_YEAR",getStringParameterValue(prefix+"_YEAR"));	
		map.put(prefix+"_HOUR",getStringParameterValue(prefix+"_HOUR"));	
		map.put(prefix+"_MINUTE",getStringParameterValue(prefix+"_MINUTE"));
		map.put(prefix+"_SECOND",getStringParameterValue(prefix+"_SECOND"));
		map.put(prefix+"_AMPM",getStringParameterValue(prefix+"_AMPM"));

		return map;
	} 
	/**
	 * Stored procedure called by submitData.
	 */
	private static String PROC_NAME = "Si_metric_sv.process_metric_schedules";
	/**
	 * Parameter names in call order; submitData sets positions 1 to 14 and reads 15 and 16, so the
	 * order must match the procedure.
	 */
	private String[] PROCEDURE_FIELDS = {"METRIC_SCHEDULE_ID","METRIC_ID","DISPLAY_INTERVAL","METRIC_INTERVAL_TYPE","DISPLAY_INTERVAL_TYPE","METRIC_TIME_OF_RUN","METRIC_DAY_OF_RUN","STARTDATE","END_DATE","CREATED_BY","LAST_UPDATED_BY","TIMEZONE_ID","COMMENTS","XML","ERROR_CODE","ERROR_MESSAGE"};

	/**
	 * Paired by position with ERROR in validateEmptyFields: TASKNAME with NULL_NAME, ADDRESSLIST
	 * with NULL_ADDRESS, MSQL with NULL_CONDITION.
	 */
	private String[] fields = {"TASKNAME","ADDRESSLIST","MSQL"};

	private String[] ERROR = {"NULL_NAME","NULL_ADDRESS","NULL_CONDITION"};

	/**
	 * Start and end date parameter names including AM/PM, in the order getDateString expects:
	 * month, day, year, hours, minutes, then AM/PM at position 5.
	 */
	private String[] STARTDATE = {"SMONTH","SDAY","SYEAR","SHOURS","SMINUTES","SAMPM"};

	private String[] ENDDATE = {"EMONTH","EDAY","EYEAR","EHOURS","EMINUTES","EAMPM"};
	/**
	 * The same date names without AM/PM.
	 */
	private String[] START_DATE = {"SMONTH","SDAY","SYEAR","SHOURS","SMINUTES"};
	private String[] END_DATE = {"EMONTH","EDAY","EYEAR","EHOURS","EMINUTES"};

	// {SQL type, parameter mode} for each procedure field
	private int[][] PARAM_TYPES = new int[][]{{Types.INTEGER,2},
			 {Types.INTEGER,0},
			 {Types.INTEGER,0},
			 {Types.INTEGER,0},
			 {Types.INTEGER,0},
			 {Types.DATE,0},
			 {Types.INTEGER,0},
			 {Types.DATE,0},
			 {Types.DATE,0},
			 {Types.INTEGER,0},
			 {Types.INTEGER,0},
			 {Types.INTEGER,0},
			 {Types.VARCHAR,0},
			 {Types.VARCHAR,0},
			 {Types.INTEGER,2},
			 {Types.VARCHAR,2}};


	/**
	 * Choices for every AM/PM dropdown; submitData compares against "PM" to shift hours.
	 */
	private static final String[] AMPM = {"AM","PM"};
	/**
	 * Weekday codes used for the weekly dropdown; a stored day of run n maps to DAYS[n-1].
	 */
	private static final String[] DAYS = {"1","2","3","4","5","6","7"};
	/**
	 * Codes passed with the DISP_IN_TYPE lookup rows to build both duration dropdowns.
	 */
	private static final String[] DURATION = {"3","2"};

	/**
	 * Identifies this class in log entries and connection requests.
	 */
	static final String CLASS_ID = "EditMetricSchedule";
	/**
	 * Count of empty or invalid fields for the current submission, reset in validateFormData.
	 */
	private int emptyFieldCount = 0;
	/**
	 * Shared by producePageData, validateFormData, both getMetricInformation overloads,
	 * setMetricInformation and submitData. It must be obtained before those helpers run and is
	 * handed back by the methods that open it.
	 */
	private Connection connection = null;
	/**
	 * Statement and cursor reused across the queries in producePageData and closed between uses.
	 */
	private PreparedStatement metrics = null;
	private ResultSet metricSet = null;
	/**
	 * Time zone code read in producePageData and used to set scheduleTimeZone.
	 */
	private String timeZoneStr = null;
	private Date startDate    = null;
	private Date endDate      = null;
	/**
	 * Base lookup query; callers append a WHERE clause for DAY_OF_WEEK or DISP_IN_TYPE.
	 */
	private static final String LOOKUPS = "SELECT DISTINCT LOOKUP_TYPE,MEANING,LOOKUP_CODE FROM SI_LOOKUPS ";
	/**
	 * Base query over the schedule edit view; producePageData appends the schedule id filter.
	 */
	private static final String METRICS = "Select * from SI_MET_SCHEDULE_EDIT_V ";
	/**
	 * First Metricscheduleid value of the current request, set by producePageData.
	 */
	private String metricID;



}
