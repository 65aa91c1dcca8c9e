/*
 * Backs the web form that creates a run schedule for a metric or an alert. producePageData fills
 * the blank form: it reads the metric id and search state, the user's time zone, and the metric or
 * alert name. It then fills the default drop-downs and the start and end date fields. On submit,
 * validateFormData rebuilds the form state from the request with getMetricInformation and checks
 * the dates and the interval for the chosen radio button. When those checks pass it calls
 * submitData, which binds all sixteen procedure parameters and then commits or rolls back. Both
 * entry points store the connection in this.connection before any helper runs, and return it on
 * every exit path.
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
import java.util.TimeZone;

public class Createmetricschedule extends BaseFormProcessor 
{

	/**
	 * Constructor for Createmetricschedule.
	 */
	public Createmetricschedule() 
	{
		setUseWrapper(true);
	}

	/**
	 * Responsibility constants handed back by getAllowences, which BaseFormProcessor uses for its
	 * access check on this page.
	 */
	static final Object[] ALLOWED_RESPS =
	{ ResponsibilitiesHelper.MANAGE_ALERTS, ResponsibilitiesHelper.MANAGE_METRICS };

	/**
	 * @see BaseFormProcessor#getAllowences()
	 */
	protected Object[] getAllowences() 
	{
		return ALLOWED_RESPS;
	}

	protected String getNoParametersPage() {
		return "Connectionerror";
	}

	/**
	 * Builds the model for the empty form, keyed by the names the template reads; the
	 * METRICREADYFLAG and schedflag values set here are later read back by submitData as request
	 * parameters.
	 */
	HashMap producePageData() 
	{
		HashMap map = getSessionData();
		// The session map is reused between requests, so it is cleared first; otherwise error
		// markers and field values from an earlier submit would show on a fresh form.
		map.clear();
		map.put("ENTERPRISENAME", (String)getSession().getValue("enterprisename"));

		// Only the first Metric_id value is used, both for METRICID and for every query below.
		String[] METRIC_ID = getStringParameterValues("Metric_id");
		map.put(":x_metric_list_page", getStringParameterValue("x_metric_list_page"));
		// A missing search term becomes "" so the map always holds a string; getSubmitPage and
		// getCancelPage apply the same rule before URL-encoding.
		String search_name1 = getStringParameterValue("x_search_name1");
		if(search_name1 == null){
			search_name1 = "";
		}			
		map.put(":x_search_name1", search_name1);
		String search_name2 = getStringParameterValue("x_search_name2");
		if(search_name2 == null){
			search_name2 = "";
		}			
		map.put(":x_search_name2", search_name2);
		
		map.put("METRICID",METRIC_ID[0]);
		
		try
		{
			// A failed connection is swallowed and left null; the time zone lookup just below is
			// then skipped.
			this.connection =
			getDefaultConnection(CLASS_ID, false);
		}
		catch (SQLException sqle)
		{
			this.connection = null;
		}
		if(this.connection != null)
		{
			// Reads the signed-in user's TIMEZONE from SI_USERS, using the session user id as an
			// int, and passes the result to LocaleHelper.addTimeZone to add time zone data to the
			// map.
			LocaleHelper.addTimeZone(this.connection, map, SQLHelper.executeQuery(this.connection,"SELECT TIMEZONE FROM  SI_USERS "+" WHERE USER_ID ="+((Integer)getSession().getValue("userid")).intValue(),1,"-1"));
		}		

		// flag picks the alert branch or the infolet branch below; both flag and page are also
		// stored unchanged for the page.
		String flag = getStringParameterValue("flag");
		String page = getStringParameterValue("page");
		map.put("flag",flag);
		map.put("page",page);

		// The first query only supplies the ready flag. The loop keeps the value of the last row,
		// and any exception is ignored, which leaves METRICREADYFLAG unset.
		PreparedStatement ps1=SQLHelper.prepareStatement(this.connection, "SELECT METRIC_NAME,METRIC_READY_FLAG from SI_METRICS WHERE METRIC_ID=?");
		setParameter(ps1, METRIC_ID[0]);
		ResultSet metric=SQLHelper.executeQuery(this.connection, ps1);
		try
		{
			if(metric!=null)			
			{
				while(metric.next())
				{
					map.put("METRICREADYFLAG", metric.getString("metric_READY_FLAG"));
				}
			}
		}
		catch(Exception e){}
		// For alerts the name comes from si_alert_edit_v. When several alerts share the metric,
		// each row overwrites the last, so the final row's name and alert_id win. schedflag "A"
		// later selects the alert notification in submitData.
		if(flag.equals("alert"))		//For alert Manager
		{
			// The result set and statement are closed before the variables are reused for the next
			// query, so the first pair is not left open.
			SQLHelper.closeResultSet(metric);
			SQLHelper.closeStatement(ps1);
			ps1=SQLHelper.prepareStatement(this.connection, "select alert_name, alert_id from si_alert_edit_v where metric_id=?");
			setParameter(ps1, METRIC_ID[0]);
			metric=SQLHelper.executeQuery(this.connection, ps1);
			try
			{
				if(metric!=null)				//if metric have any alert defined
				{
					while(metric.next())
					{
						map.put("METRICNAME", metric.getString("alert_name"));
						map.put("schedflag", "A");
				 		map.put("alert_id", metric.getString("alert_id"));
					}
				}
			}
			catch(Exception e)
			{
				map.put("ErrorMsg",e);
			}
		
			map.put("ALR_MNG","_on");
			map.put("faded","Alert");
			map.put("helppage","Creating_Alert_Schedules.htm");
			map.put("navigationPath",getResourceMsg("label.manage_alerts"));
		}
		else		//For MetricInfolet manager
		{
			// The infolet branch runs the same SI_METRICS query again to read METRIC_NAME.
			// schedflag "M" later makes submitData notify the INFOLET channel.
			SQLHelper.closeResultSet(metric);
			SQLHelper.closeStatement(ps1);
			ps1=SQLHelper.prepareStatement(this.connection, "SELECT METRIC_NAME,METRIC_READY_FLAG from SI_METRICS WHERE METRIC_ID=?");
			setParameter(ps1, METRIC_ID[0]);
			metric=SQLHelper.executeQuery(this.connection, ps1);
			try
			{
				if(metric!=null)
				{
					while(metric.next())
					{
						map.put("METRICNAME", metric.getString("metric_name"));
					}
				}
			}
			catch(Exception e){}		
	
			map.put("MTR_MNG","_on");
			map.put("faded","Infolet");
			map.put("schedflag", "M");
			map.put("helppage","Scheduling_New_Metrics.htm");
			map.put("navigationPath",getResourceMsg("label.manage_infolets"));
		}	

	 	// setStartDateAndTime runs first and sets start to the database sysdate and end to blanks.
	 	// setMetricInformation then adds the default radio choice and every drop-down to the same
	 	// map.
	 	map = setMetricInformation(setStartDateAndTime(map));	
	 	
	 	SQLHelper.closeResultSet(this.systimeSet);
		SQLHelper.closeStatement(this.systime);
	 	// Statements and result sets are closed before the connection is handed back, since they
	 	// belong to it.
	 	SQLHelper.closeResultSet(metric);
		SQLHelper.closeStatement(ps1);

		returnConnection(this.connection);
		return map;

	}

	// binds the given value as the first parameter of the statement
	private void setParameter(PreparedStatement ps, String value)
	{
		if(ps == null)
			return;
		try
		{
			ps.setString(1, value);
		}
		catch(SQLException e)
		{
			Logger.debug(CLASS_ID,"Error: ", e);
		}
	}

	/**
	 * Handles a form submit. It returns null when the schedule was stored and otherwise returns
	 * the map to redisplay, with the raw date fields put back and an ErrorMsg.
	 */
	HashMap validateFormData()
	{
		HashMap map = getSessionData();
		HashMap DAY_MONTH = null;
		boolean error = false;
		// The counter is reset here because getMetricInformation increments it for each empty or
		// negative interval it finds.
		this.emptyFieldCount = 0;
		try
		{
			this.connection =
			getDefaultConnection(CLASS_ID, false);
		}
		catch (SQLException sqle)
		{
			this.connection = null;
		}
		// Must run after the connection is set, because it runs lookup queries on this.connection.
		// It also sets ErrorMsg to null and may then set NEGATIVE_VALUE or SPECIFIED_DATE_ERROR.
		map = getMetricInformation(map);
		int iType = 0;		
		
		DateConverter dc = DateConvFactory.getInstance();																										
			
		// A null timestamp means the start fields could not be turned into a date; the start date
		// is required, so this always counts as an error.
		if(dc.fieldsToTimestamp("x_start_DAY", "x_start_MONTH", "x_start_YEAR", "x_start_HOUR",   "x_start_MINUTE",   "x_start_SECOND",   "x_start_AMPM", req, map)==null)
			{error = true; map.put("x_start_date_err", "*");}	
		else map.put("x_start_date_err", "");

		// The end date is optional. Example: with all end fields blank, fieldsToTimestamp returns
		// null, end_date_blank is true, and no error is set; with a partial end date such as only
		// a day, the error star is shown.
		boolean end_date_blank = check_for_all_blanks("x_end");
		if(dc.fieldsToTimestamp("x_end_DAY", "x_end_MONTH", "x_end_YEAR", "x_end_HOUR",   "x_end_MINUTE",   "x_end_SECOND",   "x_end_AMPM", req, map)==null && !end_date_blank)
			{error = true; map.put("x_end_date_err", "*");}	
		else map.put("x_end_date_err", "");
		
		// Only the two interval options and the specific date option are checked here; daily,
		// weekly and monthly need no extra checks, and option 7 has no case, so it passes through.
		// iType records which interval failed.
		switch ((getIntegerValue("radiobutton")))
		{
			case 1:
				// getIntegerValue gives 0 for a missing or non-numeric value, so this one check
				// rejects a blank, a zero, text and a negative interval.
				if(getIntegerValue("ONEDISPLAYINTERVAL") <= 0)
				{
					iType = 1;
					error = true;
					map.put("NULL_ONE", "*");
				}
				else map.put("NULL_ONE", "");
				break;
			case 2:
				if(getIntegerValue("TWODISPLAYINTERVAL") <= 0)
				{
					iType = 2;
					error = true;
					map.put("NULL_TWO", "*");
				}
				else map.put("NULL_TWO", "");
				break;
			case 3:						//daily
				break;
			case 4:						//weekly
				break;
			case 5:						//monthly
				break;
			case 6:						//select date and time
				// The specific date needs day, month and year all above zero. Otherwise the raw
				// entries are put back and the method returns at once with SPECIFIED_DATE_ERROR,
				// without reaching the common error handling.
				if(getIntegerValue("CDTDAY")>0 && getIntegerValue("CDTMONTH")>0 && getIntegerValue("CDTYEAR")>0)
				{
					map.put("NULL_THREE", "");
					break;
				}
				else
				{
					map.put("CDTDAY", getStringValue("CDTDAY")+"");
					map.put("CDTMONTH", getStringValue("CDTMONTH")+"");
					map.put("CDTYEAR", getStringValue("CDTYEAR")+"");
					// put_back_in_date returns the map it was given, so DAY_MONTH is the same
					// object as map; the end fields are restored and rendered before the start
					// fields.
					DAY_MONTH = put_back_in_date("x_end", map);
					dc.dateToHtml(".x_end_date", "x_end", DAY_MONTH);
					DAY_MONTH = put_back_in_date("x_start", DAY_MONTH);
					dc.dateToHtml(".x_start_date", "x_start", DAY_MONTH);					
					DAY_MONTH.put("ErrorMsg",getResource().getString("SPECIFIED_DATE_ERROR"));
					DAY_MONTH.put("NULL_THREE", "*");
					returnConnection(this.connection);
					return DAY_MONTH;
				}
		}// end of switch statement

	// With iType 0, only a date failed, so INVALID_DATES is shown. An interval failure keeps any
	// message getMetricInformation already set. Example: an interval of -5 keeps NEGATIVE_VALUE,
	// but a blank interval finds ErrorMsg null and gets ZERO_ERROR. If a date and an interval both
	// fail, the interval message wins.
	if(error)
	 {	
		DAY_MONTH = put_back_in_date("x_end", map);													   
		dc.dateToHtml(".x_end_date", "x_end", DAY_MONTH);							   
		DAY_MONTH = put_back_in_date("x_start", DAY_MONTH);									   
		dc.dateToHtml(".x_start_date", "x_start", DAY_MONTH);
		if (iType == 0) {
			DAY_MONTH.put("ErrorMsg", getResource().getString("INVALID_DATES"));
		}
		else if(DAY_MONTH.get("ErrorMsg")==null || ((String)DAY_MONTH.get("ErrorMsg")).length()==0)
		{
			DAY_MONTH.put("ErrorMsg", getResource().getString("ZERO_ERROR"));
		}
		returnConnection(this.connection);
		return DAY_MONTH;	
	 }	

	 // Reached only with no validation error. A true result ends the request with null; a false
	 // result redisplays the form with the ErrorMsg that submitData stored in map.
	 if(submitData(map))
	 {
		returnConnection(this.connection);
		return null;	
	 } else
	 {
		DAY_MONTH = put_back_in_date("x_end", map);
		dc.dateToHtml(".x_end_date", "x_end", DAY_MONTH);
		DAY_MONTH = put_back_in_date("x_start", DAY_MONTH);
		dc.dateToHtml(".x_start_date", "x_start", DAY_MONTH);
	 }
		returnConnection(this.connection);
		return DAY_MONTH;
		
	}
	/**
	 * Name of the page template used to render the map.
	 */
	String getTemplateName() 
	{
		return "metricmgr_create_schedules.htm";
		
	}
	/**
	 * Builds the address of the schedule list for this metric. Only the two search terms are
	 * URL-encoded; the metric id, list page, flag and page values are appended as received.
	 */
	String getSubmitPage( ) 
	{
		String ID = getStringParameterValue("MetricId");
		String name="Managemetricschedule?x_metric_id="+ID;
		
		String metric_list=null;
		String search_name1=null;
		String search_name2=null;
			
		metric_list = getStringParameterValue("x_metric_list_page");	
		search_name1 = getStringParameterValue("x_search_name1");
		if(search_name1 == null){
			search_name1 = "";
		}	
		search_name2 = getStringParameterValue("x_search_name2");
		if(search_name2 == null){
			search_name2 = "";
		}	
		String metric_schedule = "&x_metric_list_page="+metric_list+
				"&x_search_name1="+HttpUtils.urlEncode(search_name1)+"&x_search_name2="+HttpUtils.urlEncode(search_name2);
		
		name=name+"&flag="+getStringParameterValue("flag")+"&page="+getStringParameterValue("page")+metric_schedule;
		return name;
		
	}
	/**
	 * Produces the same address as getSubmitPage, so cancelling and saving both return to the same
	 * list with the search state kept.
	 */
	String getCancelPage()
	{
		String ID = getStringParameterValue("MetricId");
		String name="Managemetricschedule?x_metric_id="+ID;
		
		String metric_list_page = null;
		String search_name1 = null;
		String search_name2 = null;
		
		metric_list_page = getStringParameterValue("x_metric_list_page");	
		search_name1 = getStringParameterValue("x_search_name1");
		if(search_name1 == null){
			search_name1 = "";
		}	
		search_name2 = getStringParameterValue("x_search_name2");
		if(search_name2 == null){
			search_name2 = "";
		}	
		String metric_schedule = "&x_metric_list_page="+metric_list_page+
				"&x_search_name1="+HttpUtils.urlEncode(search_name1)+"&x_search_name2="+HttpUtils.urlEncode(search_name2);
		
		name=name+"&flag="+getStringParameterValue("flag")+"&page="+getStringParameterValue("page")+metric_schedule;
		return name;
	}	
/**
 * This method calls the stored procedure
 */
	private boolean submitData(HashMap map)
	{
		 String query = null;
		 boolean success = false;
		 query = SQLHelper.prepareSQLQuery(1, PROCEDURE_FIELDS, PROC_NAME);
		 map.put("QUERY", query);
		 CallableStatement cstmt = SQLHelper.prepareCallableStatement(this.connection,PROCEDURE_FIELDS,PARAM_TYPES,query);
		 map.put("STATEMENT",cstmt);
		 String timeZoneCode = null ;
		 Connection connection=null;
		 try{
		 
		 // The time zone code is read on a separate connection, which the finally block returns.
		 // If anything fails, timeZoneCode stays null. The code feeds the DateConverter used for
		 // the specific date and for the start and end dates.
		 connection =getDefaultConnection(CLASS_ID, false);		 
 	    	timeZoneCode = SQLHelper.executeQuery(connection,
 													"SELECT CODE FROM "+
 													"SI_TIMEZONES_V WHERE "+
 													"TIMEZONE_ID =" +
 													getIntParameterValue("timeZone", 0, 0),1,"-1");
 	    }
 		catch(Exception e)
		{}
		finally
			{
			   returnConnection(connection);	
			}
		 if(cstmt!=null)					
		 {
		 	try
			{
				Calendar cal = null;
				String left = null;
				StringBuffer retVal = new StringBuffer();	
				// Parameter 1 is never set here; it is one of the PARAM_TYPES rows marked 2, as
				// are 15 and 16, which are read back after execute.
				cstmt.setInt(2,Integer.parseInt(getStringParameterValue("MetricId")));
				
				// Each radio option fills parameters 3 to 7 in this order: display interval,
				// interval type (the radio value itself), duration code, time of run and day of
				// run. The interval options send a null time of run.
				switch ((getIntegerValue("radiobutton")))				
				{
					case 1:
						cstmt.setInt(3, getIntegerValue("ONEDISPLAYINTERVAL")); 
						cstmt.setInt(4, getIntegerValue("radiobutton")); 
						cstmt.setInt(5, getIntegerValue(".ONEDURATION")); 
						cstmt.setTimestamp(6,null); 
						cstmt.setString(7, "");
						break;
					case 2:
						cstmt.setInt(3, getIntegerValue("TWODISPLAYINTERVAL")); 
						cstmt.setInt(4, getIntegerValue("radiobutton")); 
						cstmt.setInt(5, getIntegerValue(".TWODURATION")); 
						cstmt.setTimestamp(6,null); 
						cstmt.setString(7, "");
						break;
					// Daily builds today's date as "MM DD YYYY" from Calendar, then appends a
					// 24-hour time. Calendar.MONTH counts from zero, so month index 2 becomes "3"
					// and is padded to "03"; the year padding only matters for years below 10.
					case 3:
						cstmt.setInt(3,0); 						
						cstmt.setInt(4, getIntegerValue("radiobutton")); 
						cstmt.setInt(5,0); 
						cal = Calendar.getInstance();	
						
						left = ""+(cal.get(Calendar.MONTH) + 1);
						if(left.length()==1) {
							left="0"+left;
						}

						retVal.append(left);
						retVal.append(" ");
						
						left = cal.get(Calendar.DAY_OF_MONTH) + "";	

						if(left.length()==1) {
							left="0"+left;
						}
						retVal.append(left);
						retVal.append(" ");
							
						left = cal.get(Calendar.YEAR) + "";

						if(left.length()==1) {
							left="0"+left;
						}
						retVal.append(left);
				
						String first_date = retVal.toString();
						// Converts the 12-hour picker to 24 hours. Example: 7 PM with 5 minutes
						// gives "19:5:0", and 12 AM gives "00". Minutes and seconds are not
						// padded.
						if(getStringValue(".DAM").equals("PM"))
						{
							if(getIntegerValue(".DHOURS") < 12)
							{
								int hours1 = 12 + getIntegerValue(".DHOURS");
								first_date = first_date+" "+hours1+":"+getIntegerValue(".DMINUTES")+":"+getIntegerValue(".DSECONDS");
							}
							else
							{
								first_date = first_date+" 12:"+getIntegerValue(".DMINUTES")+":"+getIntegerValue(".DSECONDS");
							}
						}
						else
						{
							if(getIntegerValue(".DHOURS") == 12)
								first_date = first_date+" 00:"+getIntegerValue(".DMINUTES")+":"+getIntegerValue(".DSECONDS");
							else
								first_date = first_date+" "+getIntegerValue(".DHOURS")+":"+getIntegerValue(".DMINUTES")+":"+getIntegerValue(".DSECONDS");
						}
						Logger.error(CLASS_ID,"first="+first_date, null );
						// The assembled string is parsed by AroundDate.formatDateFromString, which
						// expects the space-separated layout built above, and becomes the
						// time-of-run timestamp.
						cstmt.setTimestamp(6, new Timestamp(AroundDate.formatDateFromString(first_date).getTime()));
						cstmt.setString(7,"");
						break;
					// Weekly builds the time exactly like daily but from the .F fields. It also
					// sends the day of run: SQLHelper.findPos looks up the chosen .FDAY value in
					// DAYS.
					case 4:
						cstmt.setInt(3, 0);
						cstmt.setInt(4, getIntegerValue("radiobutton")); 
						cstmt.setInt(5, 0); 
						cal = Calendar.getInstance();	
						
						left = ""+(cal.get(Calendar.MONTH) + 1);
						if(left.length()==1) {
							left="0"+left;
						}

						retVal.append(left);
						retVal.append(" ");
						
						left = cal.get(Calendar.DAY_OF_MONTH) + "";	

						if(left.length()==1) {
							left="0"+left;
						}
						retVal.append(left);
						retVal.append(" ");
							
						left = cal.get(Calendar.YEAR) + "";

						if(left.length()==1) {
							left="0"+left;
						}
						retVal.append(left);
				
						first_date = retVal.toString();
						if(getStringValue(".FAM").equals("PM"))
						{
							if(getIntegerValue(".FHOURS") < 12)
							{
								int mthHours = 12 + getIntegerValue(".FHOURS");
								first_date = first_date+" "+mthHours+":"+getIntegerValue(".FMINUTES")+":"+getIntegerValue(".FSECONDS");
							}
							else
							{
								first_date = first_date+" 12:"+getIntegerValue(".FMINUTES")+":"+getIntegerValue(".FSECONDS");
							}
						}
						else
						{
							if(getIntegerValue(".FHOURS") == 12)
								first_date = first_date+" 00:"+getIntegerValue(".FMINUTES")+":"+getIntegerValue(".FSECONDS");
							else
								first_date = first_date+" "+getIntegerValue(".FHOURS")+":"+getIntegerValue(".FMINUTES")+":"+getIntegerValue(".FSECONDS");
						}
						Logger.error(CLASS_ID,"second="+first_date, null );
						cstmt.setTimestamp(6, new Timestamp(AroundDate.formatDateFromString(first_date).getTime()));
						cstmt.setString(7, ""+SQLHelper.findPos(DAYS, getStringValue(".FDAY")));

						break;
					// Monthly uses a fixed month of "01", the chosen .MDAYS as the day and the
					// current year. Example: .MDAYS 7 gives "01 07 " followed by the year, before
					// the time is appended.
					case 5:
						cstmt.setInt(3, 0); //DISPLAY_INTERVAL
						cstmt.setInt(4, getIntegerValue("radiobutton"));  //METRIC_INTERVAL_TYPE
						cstmt.setInt(5, 0); //DISPLAY_INTERVAL_TYPE
						cal = Calendar.getInstance();
						
						left = "" + 1;
						
						if(left.length()==1) {
							left="0"+left;
						}

						retVal.append(left);
						retVal.append(" ");
						
						left = getIntegerValue(".MDAYS") +"";	

						if(left.length()==1) {
							left="0"+left;
						}
						
						retVal.append(left);
						retVal.append(" ");
						
							
						left = cal.get(Calendar.YEAR) + "";

						if(left.length()==1) {
							left="0"+left;
						}
						retVal.append(left);
				
						first_date = retVal.toString();
						if(getStringValue(".MAM").equals("PM"))
						{
							if(getIntegerValue(".MHOURS") < 12)
							{
								int monthHours = 12 + getIntegerValue(".MHOURS");
								first_date = first_date+" "+monthHours+":"+getIntegerValue(".MMINUTES")+":"+getIntegerValue(".MSECONDS");
							}
							else
							{
								first_date = first_date+" 12:"+getIntegerValue(".MMINUTES")+":"+getIntegerValue(".MSECONDS");
							}
						}
						else
						{
							if(getIntegerValue(".MHOURS") == 12)
								first_date = first_date+" 00:"+getIntegerValue(".MMINUTES")+":"+getIntegerValue(".MSECONDS");
							else
								first_date = first_date+" "+getIntegerValue(".MHOURS")+":"+getIntegerValue(".MMINUTES")+":"+getIntegerValue(".MSECONDS");
						}
						cstmt.setTimestamp(6, new Timestamp(AroundDate.formatDateFromString(first_date).getTime()));
						cstmt.setString(7,"");
						break;
					// The specific date is taken from the CDT request parameters, with "" as the
					// default, and padded like the other options. The result is only used for the
					// check against the current time below.
					case 6:
						cstmt.setInt(3,0); 						//DISPLAY_INTERVAL
						cstmt.setInt(4, getIntegerValue("radiobutton")); 		//METRIC_INTERVAL_TYPE
						cstmt.setInt(5,0); 						//DISPLAY_INTERVAL_TYPE
						
						String mnth = getStringParameterValue("CDTMONTH","",0);
						String day = getStringParameterValue("CDTDAY","",0);
						String year = getStringParameterValue("CDTYEAR","",0);
						
						if(mnth.length()==1) {
							mnth="0"+mnth;
						}
						if(day.length()==1) {
							day="0"+day;
						}
						if(year.length()==1) {
							year="0"+year;
						}						

						retVal.append(mnth);
						retVal.append(" ");
						retVal.append(day);
						retVal.append(" ");
						retVal.append(year);


						first_date = retVal.toString();

						if(getStringValue(".CDTAM").equals("PM"))
						{
							if(getIntegerValue(".CDTHOURS") < 12)
							{
								int monthHours = 12 + getIntegerValue(".CDTHOURS");
								first_date = first_date+" "+monthHours+":"+getIntegerValue(".CDTMINUTES")+":"+getIntegerValue(".CDTSECONDS");
							}
							else
							{
								first_date = first_date+" 12:"+getIntegerValue(".CDTMINUTES")+":"+getIntegerValue(".CDTSECONDS");
							}
						}
						else
						{
							if(getIntegerValue(".CDTHOURS") == 12)
								first_date = first_date+" 00:"+getIntegerValue(".CDTMINUTES")+":"+getIntegerValue(".CDTSECONDS");
							else
								first_date = first_date+" "+getIntegerValue(".CDTHOURS")+":"+getIntegerValue(".CDTMINUTES")+":"+getIntegerValue(".CDTSECONDS");
						}
						cal = Calendar.getInstance();
						
						// Past dates are caught here, before anything is bound to parameter 6. The
						// date is parsed with formatDateFromString and compared with the current
						// time. Returning false from inside the try still runs the finally block,
						// so cstmt is closed.
						if(AroundDate.formatDateFromString(first_date).before(cal.getTime()))
						{
							map.put("CDTDAY",getStringValue("CDTDAY"));
							map.put("CDTMONTH", getStringValue("CDTMONTH"));
							map.put("CDTYEAR",getStringValue("CDTYEAR"));
							map.put("ErrorMsg",getResource().getString("DATE_TIME_ERROR"));
							return false;
						}
						else
						{
						// The stored time of run is rebuilt with a DateConverter set to the user's
						// time zone code, so the bound value does not come from the string that
						// was checked.
						DateConverter dc = DateConvFactory.getInstance(null,TimeZone.getTimeZone(timeZoneCode));
						Date startTimeStamp = dc.fieldsToTimestamp("CDTDAY", "CDTMONTH", "CDTYEAR", ".CDTHOURS",   ".CDTMINUTES",   ".CDTSECONDS",   ".CDTAM", req, new HashMap());
						cstmt.setTimestamp(6, new Timestamp(startTimeStamp.getTime())); //metric_time_of_run
						cstmt.setString(7,"");
						break;
						}
					// Option 7 sends the chosen minute of the hour as the display interval; it
					// needs no time of run.
					case 7:
						cstmt.setInt(3, getIntegerValue(".NthMinuteOfHour")); 
						cstmt.setInt(4, getIntegerValue("radiobutton")); 
						cstmt.setInt(5, 0); 
						cstmt.setTimestamp(6,null); 
						cstmt.setString(7,"");
						break;
				}	
				
				// adding start and end dates
			 	DateConverter dc = DateConvFactory.getInstance(null,TimeZone.getTimeZone(timeZoneCode));										
			 	// The converter writes into this scratch map, so the form map is not changed. A
			 	// start or end date that cannot be parsed, or is blank, is bound as SQL NULL.
			 	HashMap map1 = new HashMap();
		    	java.util.Date startDate = dc.fieldsToTimestamp("x_start_DAY", "x_start_MONTH", "x_start_YEAR", "x_start_HOUR",   "x_start_MINUTE",   "x_start_SECOND",   "x_start_AMPM", req, map1);
		    	Logger.debug(CLASS_ID,"SD ..."+startDate, null );		    	
		    	java.util.Date endDate = dc.fieldsToTimestamp("x_end_DAY", "x_end_MONTH", "x_end_YEAR", "x_end_HOUR",   "x_end_MINUTE",   "x_end_SECOND",   "x_end_AMPM", req, map1);
		    	
			      if (startDate !=null)
			      {
			      		cstmt.setTimestamp(8,new Timestamp(startDate.getTime()));
			      }
			      else
			      {
			      		cstmt.setTimestamp(8,null);
			      }

			      if (endDate !=null)
			      {
			      		cstmt.setTimestamp(9,new Timestamp(endDate.getTime()));
			      }
			      else
			      {
			      		cstmt.setTimestamp(9,null);
			      }		
			      
	
				// The current session user is recorded as both creator and last updater; timeZone
				// defaults to 0 when it is missing.
				cstmt.setInt(10, ((Integer)getSession().getValue("userid")).intValue());  //created_by
				cstmt.setInt(11, ((Integer)getSession().getValue("userid")).intValue());  //last_updated_by
				cstmt.setInt(12, getIntParameterValue("timeZone", 0, 0));//timezone_id
				// Comments and XML are always sent empty.
				cstmt.setString(13, ""); 
				cstmt.setString(14, "");
				cstmt.execute();
				// Parameter 15 holds the procedure's error code and 16 its message. Any non-zero
				// code is shown as ErrorMsg and the work is rolled back on the shared connection.
				int errorCode = cstmt.getInt(15);
				map.put("ERRORCODE",errorCode+"");
				map.put("ERRORMESSAGE",cstmt.getString(16));
				if(errorCode != 0)
				{
					success = false;
					map.put("ErrorMsg",cstmt.getString(16));
					// Rollback the action
					this.connection.rollback();
				}
				else
				{
					 this.connection.commit();
					 // notify the listeners that the schedule of a ready metric or alert has changed
					 if (getStringParameterValue("METRICREADYFLAG").equals("Y"))
							{   
								// schedflag "M" notifies the INFOLET channel with the metric id;
								// any other value notifies the ALERT channel with alert_id. Both
								// ids are parsed as long.
								if (getStringParameterValue("schedflag").equals("M"))
								{
									CallEventChannel cec = new CallEventChannel();
									
									long mID = Long.parseLong(getStringParameterValue("MetricId"));
									
									cec.notifyParties(CallEventChannel.CHANGED,
												  CallEventChannel.INFOLET,
												  mID+"",
												  mID);

								}
								else 
								{	
									CallEventChannel cec = new CallEventChannel();
									cec.notifyParties(CallEventChannel.CHANGED,
												  CallEventChannel.ALERT,
												  getStringParameterValue("alert_id"),
												  Long.parseLong(getStringParameterValue("alert_id")));
								}
							}					 
					success = true;
				}
				// SUCCESS is stored whenever execute finished, whatever the error code; the return
				// value carries the real outcome.
				map.put("SUCCESS","SUCCESS");
			 }
			 catch (SQLException se)
			 {
				// The exception object itself becomes ErrorMsg, and a rollback is attempted. If
				// the rollback also fails, its exception replaces the first one.
				map.put("ErrorMsg",se);
				success = false;
				try{
				// Rollback the action
				this.connection.rollback();}
				catch (Exception e)
				{
					map.put("ErrorMsg",e);
				}
			 }
			 finally
			 {
			 	// The statement is closed on every path out of the try, including the early return
			 	// for a past specific date.
			 	SQLHelper.closeStatement(cstmt);
			 }
		 }
		// When the statement could not be prepared, nothing is sent to the database and the result
		// is false.
		return success;
	}	// end of submitData() method
	
// private inner methods	
	
	private String getDateString(String [] date_string) {
		// Joins the first values of the six given parameters into "month day year hour:minute",
		// reading index 5 as AM/PM. Example: 3 PM and 30 minutes give "15:30", and 12 AM gives
		// "00". Any exception returns the part built so far.
		String [] str=null;
		String str_date = "";

		try {
			str=getStringParameterValues(date_string[0]);			
			str_date+=str[0];

			str=getStringParameterValues(date_string[1]);
			str_date+=" "+str[0];

			str=getStringParameterValues(date_string[2]);
			str_date+=" "+str[0];			

			int hour=Integer.parseInt(getStringParameterValues(date_string[3])[0]);
			str=getStringParameterValues(date_string[5]);


		if(( hour == 12 ) && ((str[0].trim()).equals("AM"))){
			
			str_date+=" "+"00"+":";
		 }
		else if (( hour == 12 ) && ((str[0].trim()).equals("PM"))) {
			
			str_date+=" "+hour+":";
		}
		else if ((hour > 0 ) && (hour <= 11) && ((str[0].trim()).equals("PM"))) {
			
			hour = hour+12;
			str_date+=" "+hour+":";
		}
		else {		
			str_date+=" "+hour+":";
		}

			str=getStringParameterValues(date_string[4]);
			str_date+=str[0];
			
		} catch(Exception e) {}
		return str_date;
	}

	/**
	 * Pads a one-character number to two: 7 gives "07", 12 stays "12", and -5 stays "-5".
	 */
	private String getDoubleFigure(int number) {
		String str = ""+number;
		if(str.length() == 1) return "0"+str;
		else return str;
	}

	/**
	 * Returns the first value of the request parameter, or null when it is missing; exceptions
	 * from the lookup are swallowed.
	 */
	private String getStringValue(String key)		//returns the String values of the given key
	{

		String[] stringValue = null;
		try
			{
				stringValue = getStringParameterValues(key);					
			}
		catch(Exception e)
			{}
			if(stringValue!=null)
			return stringValue[0];
			else
			return null;
	}

	/**
	 * Returns 0 for a missing, empty or non-numeric parameter. The validation relies on this, so
	 * that a value of zero or below covers blank fields too.
	 */
	private int getIntegerValue(String key)			//returns the integer values of the given key
	{
		int intdata = 0;

		try
			{
				intdata = Integer.parseInt(getStringParameterValues(key)[0]);
			}
		catch(Exception e) {}
		
		return intdata;
	}

	/**
	 * Stores the given start hour and minute and returns the same map.
	 */
	public HashMap insertStartTime(String SHOURS, String SMINUTES,HashMap map)			//inserts the StartTime on the browser
	{

			map.put("SHOURS",SHOURS);
			map.put("SMINUTES",SMINUTES);
			
			return map;
	}

	/**
	 * Stores the given end hour and minute and returns the same map.
	 */
	public HashMap insertEndTime(String EHOURS, String EMINUTES,HashMap map)			//inserts the EndTime on the browser
	{

			map.put("EHOURS",EHOURS);
			map.put("EMINUTES",EMINUTES);
			
			return map;
	}

	/**
	 * Builds option attribute text for the start and end AM/PM selects. Any value other than "AM"
	 * selects PM.
	 */
	public HashMap setAMPM(HashMap map)			//sets the Am or PM field on the browser
	{
		String checkValue = getStringValue("SAMPM");

		if(checkValue.equals("AM"))
		{
			map.put("SAMSelect","value="+checkValue+" Selected");			
			map.put("SPMSelect","value=PM");
		}
		else
		{
			map.put("SAMSelect","value=AM");			
			map.put("SPMSelect","value=PM Selected");
		}

		checkValue = getStringValue("EAMPM");

		if(checkValue.equals("AM"))
		{
			map.put("EAMSelect","value="+checkValue+" Selected");			
			map.put("EPMSelect","value=PM");
		}
		else
		{
			map.put("EAMSelect","value=AM");			
			map.put("EPMSelect","value=PM Selected");
		}

		return map;
	}

		//	This method gets the metric information 

	HashMap getMetricInformation(HashMap map)
	{
		PreparedStatement lookup_statement=null;
		ResultSet lookup_type=null;

		ResultSet lookup_day=null;

		// Two lookups feed the drop-downs: duration types from DISP_IN_TYPE and weekdays from
		// DAY_OF_WEEK. A failure loading the weekdays is only logged.
		lookup_statement=SQLHelper.prepareStatement(this.connection,LOOKUPS+" where LOOKUP_TYPE='DISP_IN_TYPE'");
		lookup_type=SQLHelper.executeQuery(this.connection,lookup_statement);
		try
		{
			lookup_day=SQLHelper.getResultSet(this.connection,LOOKUPS+" where LOOKUP_TYPE='DAY_OF_WEEK'");
		}
		catch(Exception e)
		{
			Logger.debug(CLASS_ID,"Error: ", e);
		}
		
		// ErrorMsg is set to null first, so validateFormData can tell whether a message was set
		// here.
		map.put("ErrorMsg", null);
	switch ((getIntegerValue("radiobutton")))
	{
		case 1:
		{
			map.put("ONE","checked");
			map.put("SEVEN","");
			map.put("TWO","");
			map.put("THREE","");
			map.put("FOUR","");
			map.put("FIVE","");
			map.put("SIX","");
			map.put("ONEDISPLAYINTERVAL", getStringValue("ONEDISPLAYINTERVAL"));

			// Zero is treated as empty and gets a star but no message; a negative value gets the
			// star plus NEGATIVE_VALUE. Example: "-3" parses to -3 and takes the second branch,
			// while "abc" parses to 0 and takes the first.
			if(getIntegerValue("ONEDISPLAYINTERVAL") == 0)
			{
				map.put("NULL_ONE", "*");
				this.emptyFieldCount++;
			}
			else
				if(getIntegerValue("ONEDISPLAYINTERVAL") < 0)
				{
					map.put("NULL_ONE", "*");
					map.put("ErrorMsg",getResource().getString("NEGATIVE_VALUE"));
					this.emptyFieldCount++;
				}
			// The duration list is rebuilt only when the DISP_IN_TYPE lookup returned a result
			// set, with the submitted code still selected.
			if(lookup_type!= null)
			{
			  map = SQLHelper.setDropDownList(DURATION,lookup_type, "LOOKUP_CODE", map, ".ONEDURATION",getIntegerValue(".ONEDURATION"));
			}
			
			map.put("NULL_TWO","");
			map.put("TWODISPLAYINTERVAL","");
			map.put("NULL_THREE","");
			map.put("CDTDAY", "");
			map.put("CDTMONTH", "");
			map.put("CDTYEAR", "");
			break;
		}
		case 2:
		{
			map.put("TWO","checked");
			map.put("SEVEN","");
			map.put("ONE","");
			map.put("THREE","");
			map.put("FOUR","");
			map.put("FIVE","");
			map.put("SIX","");
			map.put("TWODISPLAYINTERVAL", getStringValue("TWODISPLAYINTERVAL"));
			if(getIntegerValue("TWODISPLAYINTERVAL") == 0)
			{
				map.put("NULL_TWO", "*");
				this.emptyFieldCount++;
			}
			else
			 if(getIntegerValue("TWODISPLAYINTERVAL") < 0)
				{
					map.put("NULL_TWO", "*");
					map.put("ErrorMsg",getResource().getString("NEGATIVE_VALUE"));
					this.emptyFieldCount++;
				}
			if(lookup_type!= null)
			{
		     map = SQLHelper.setDropDownList(DURATION,lookup_type, "LOOKUP_CODE", map, ".TWODURATION",getIntegerValue(".TWODURATION"));
			}
			
			map.put("NULL_ONE","");
			map.put("ONEDISPLAYINTERVAL","");
			map.put("NULL_THREE","");
			map.put("CDTDAY", "");
			map.put("CDTMONTH", "");
			map.put("CDTYEAR", "");
			break;
		}
		case 3:		//daily
		{
			map.put("THREE","checked");
			map.put("SEVEN","");
			map.put("ONE","");
			map.put("TWO","");
			map.put("FOUR","");
			map.put("FIVE","");
			map.put("SIX","");
			
			// The hour list is 1 to 12 and the minute and second lists are 0 to 59, each with the
			// submitted value still selected.
			map = SQLHelper.setDropDownList(1, 12, map, ".DHOURS",getIntegerValue(".DHOURS"));
			map = SQLHelper.setDropDownList(0, 59, map, ".DMINUTES",getIntegerValue(".DMINUTES"));
			map = SQLHelper.setDropDownList(0, 59, map, ".DSECONDS",getIntegerValue(".DSECONDS"));
			map = SQLHelper.setDropDownList(AMPM, map, ".DAM",getStringValue(".DAM"));


			map.put("NULL_ONE","");
			map.put("ONEDISPLAYINTERVAL","");
			map.put("NULL_TWO","");
			map.put("TWODISPLAYINTERVAL","");
			map.put("NULL_THREE","");
			map.put("CDTDAY", "");
			map.put("CDTMONTH", "");
			map.put("CDTYEAR", "");
			break;
		}
		case 4:		//weekly
		{
			map.put("FOUR","checked");
			map.put("SEVEN","");
			map.put("ONE","");
			map.put("TWO","");
			map.put("THREE","");
			map.put("FIVE","");
			map.put("SIX","");

			map = SQLHelper.setDropDownList(1, 12, map, ".FHOURS",getIntegerValue(".FHOURS"));
			map = SQLHelper.setDropDownList(0, 59, map, ".FMINUTES",getIntegerValue(".FMINUTES"));
			map = SQLHelper.setDropDownList(0, 59, map, ".FSECONDS",getIntegerValue(".FSECONDS"));
			map = SQLHelper.setDropDownList(AMPM, map, ".FAM",getStringValue(".FAM"));
			// The weekday list uses the DAYS codes with the DAY_OF_WEEK lookup, and the submitted
			// .FDAY stays selected.
			map = SQLHelper.setDropDownList(DAYS,lookup_day, "LOOKUP_CODE", map, ".FDAY",getStringValue(".FDAY"));
			
			map.put("NULL_ONE","");
			map.put("ONEDISPLAYINTERVAL","");
			map.put("NULL_TWO","");
			map.put("TWODISPLAYINTERVAL","");
			map.put("NULL_THREE","");
			map.put("CDTDAY", "");
			map.put("CDTMONTH", "");
			map.put("CDTYEAR", "");
			break;
			
		}
		case 5:		//monthly
		{
			map.put("FIVE","checked");
			map.put("SEVEN","");
			map.put("ONE","");
			map.put("TWO","");
			map.put("FOUR","");
			map.put("THREE","");
			map.put("SIX","");
						
						
			map = SQLHelper.setDropDownList(1, 31, map, ".MDAYS",getIntegerValue(".MDAYS"));
			map = SQLHelper.setDropDownList(1, 12, map, ".MHOURS",getIntegerValue(".MHOURS"));
			map = SQLHelper.setDropDownList(0, 59, map, ".MMINUTES",getIntegerValue(".MMINUTES"));
			map = SQLHelper.setDropDownList(0, 59, map, ".MSECONDS",getIntegerValue(".MSECONDS"));
			map = SQLHelper.setDropDownList(AMPM, map, ".MAM",getStringValue(".MAM"));
			
			
			map.put("NULL_ONE","");
			map.put("ONEDISPLAYINTERVAL","");
			map.put("NULL_TWO","");
			map.put("TWODISPLAYINTERVAL","");
			map.put("NULL_THREE","");
			map.put("CDTDAY", "");
			map.put("CDTMONTH", "");
			map.put("CDTYEAR", "");
			break;
		}
		case 6:		//on actual dat/time
		{
			map.put("SIX","checked");
			map.put("SEVEN","");
			map.put("FOUR","");
			map.put("ONE","");
			map.put("TWO","");
			map.put("THREE","");
			map.put("FIVE","");

			map = SQLHelper.setDropDownList(1, 12, map, ".CDTHOURS",getIntegerValue(".CDTHOURS"));
			map = SQLHelper.setDropDownList(0, 59, map, ".CDTMINUTES",getIntegerValue(".CDTMINUTES"));
			map = SQLHelper.setDropDownList(0, 59, map, ".CDTSECONDS",getIntegerValue(".CDTSECONDS"));
			map = SQLHelper.setDropDownList(AMPM, map, ".CDTAM",getStringValue(".CDTAM"));
			DateConverter dc = DateConvFactory.getInstance();																										
			
			
			
			// A day, month or year of zero or below puts the raw entries back, renders both date
			// blocks and sets SPECIFIED_DATE_ERROR. DAY_MONTH is the same object as map.
			if(getIntegerValue("CDTDAY")<=0 || getIntegerValue("CDTMONTH")<=0 || getIntegerValue("CDTYEAR")<=0)
			{
				
				map.put("CDTDAY", getStringValue("CDTDAY")+"");
				map.put("CDTMONTH", getStringValue("CDTMONTH")+"");
				map.put("CDTYEAR", getStringValue("CDTYEAR")+"");
				
				HashMap DAY_MONTH = put_back_in_date("x_end", map);
		
				dc.dateToHtml(".x_end_date", "x_end", DAY_MONTH);
				DAY_MONTH = put_back_in_date("x_start", DAY_MONTH);
				
				dc.dateToHtml(".x_start_date", "x_start", DAY_MONTH);					
				map = DAY_MONTH;
				
				map.put("ErrorMsg",getResource().getString("SPECIFIED_DATE_ERROR"));
				map.put("NULL_THREE", "*");
			}
			
			
			map.put("NULL_ONE","");
			map.put("ONEDISPLAYINTERVAL","");
			map.put("NULL_TWO","");
			map.put("TWODISPLAYINTERVAL","");
			
			
			break;
		}
		case 7:		//every n minute of hour
		{
			map.put("SEVEN","checked");
			
			// The minute of the hour must lie between 0 and 59; outside that range it gets
			// NULL_FOUR and NEGATIVE_VALUE.
			if((getIntegerValue(".NthMinuteOfHour") < 0) ||( getIntegerValue(".NthMinuteOfHour") > 59))
				{
					map.put("NULL_FOUR", "*");
					map.put("ErrorMsg",getResource().getString("NEGATIVE_VALUE"));
					this.emptyFieldCount++;
				}						
			map = SQLHelper.setDropDownList(0, 59, map, ".NthMinuteOfHour",getIntegerValue(".NthMinuteOfHour"));
			break;

		}
		default:
		{
			map.put("ONE"," CHECKED ");
		}
	}// switch statement end

	// lookup_day came from SQLHelper.getResultSet without a statement variable, so closeAll is
	// used for it.
	SQLHelper.closeResultSet(lookup_type);
	SQLHelper.closeStatement(lookup_statement);
	SQLHelper.closeAll(lookup_day);
	
	
	return map;
	
	}
	
	/**
	 * Fills the defaults for a new form. The every-minute option is checked, each drop-down is set
	 * to its first value or "AM", and both duration lists default to "Minutes". It runs on
	 * this.connection, so the caller must have set it.
	 */
	HashMap setMetricInformation(HashMap map)
	{
		PreparedStatement lookup_statement=null;
		ResultSet lookup_type=null;

		ResultSet lookup_day=null;

		lookup_statement=SQLHelper.prepareStatement(this.connection,LOOKUPS+" where LOOKUP_TYPE='DISP_IN_TYPE'");
		lookup_type=SQLHelper.executeQuery(this.connection,lookup_statement);
		try
		{
			lookup_day=SQLHelper.getResultSet(this.connection,LOOKUPS+" where LOOKUP_TYPE='DAY_OF_WEEK'");
		}
		catch(Exception e)
		{
			Logger.error(CLASS_ID,"Error ", e);
		}
		
					map.put("SEVEN","checked");
					
					map.put("ONE","");
					map.put("TWO","");
					map.put("THREE","");
					map.put("SIX","");
					
					map = SQLHelper.setDropDownList(1, 12, map, ".FHOURS",0);
					map = SQLHelper.setDropDownList(0, 59, map, ".FMINUTES",0);
					
					map = SQLHelper.setDropDownList(0, 59, map, ".FSECONDS",0);
					map = SQLHelper.setDropDownList(AMPM, map, ".FAM","AM");
					map = SQLHelper.setDropDownList(DAYS,lookup_day, "LOOKUP_CODE", map, ".FDAY","Sunday");
					
					
					map = SQLHelper.setDropDownList(1, 12, map, ".DHOURS",0);
					map = SQLHelper.setDropDownList(0, 59, map, ".DMINUTES",0);
					map = SQLHelper.setDropDownList(0, 59, map, ".DSECONDS",0);
					map = SQLHelper.setDropDownList(AMPM, map, ".DAM","AM");

					map = SQLHelper.setDropDownList(1, 12, map, ".CDTHOURS",0);
					map = SQLHelper.setDropDownList(0, 59, map, ".CDTMINUTES",0);
					map = SQLHelper.setDropDownList(0, 59, map, ".CDTSECONDS",0);
					map = SQLHelper.setDropDownList(AMPM, map, ".CDTAM","AM");

					map = SQLHelper.setDropDownList(1, 31, map, ".MDAYS",0);
					map = SQLHelper.setDropDownList(1, 12, map, ".MHOURS",0);
					map = SQLHelper.setDropDownList(0, 59, map, ".MMINUTES",0);
					map = SQLHelper.setDropDownList(0, 59, map, ".MSECONDS",0);

					map = SQLHelper.setDropDownList(AMPM, map, ".MAM","AM");

					map = SQLHelper.setDropDownList(DURATION,lookup_type, "LOOKUP_CODE", map, ".ONEDURATION","Minutes");
					// the lookup statement is executed again for the second duration list
					ResultSet lookup_duration=SQLHelper.executeQuery(this.connection,lookup_statement);
					map = SQLHelper.setDropDownList(DURATION,lookup_duration, "LOOKUP_CODE", map, ".TWODURATION","Minutes");
					map = SQLHelper.setDropDownList(0, 59, map, ".NthMinuteOfHour",0);

		SQLHelper.closeResultSet(lookup_duration);
		SQLHelper.closeStatement(lookup_statement);

		SQLHelper.closeAll(lookup_day);
		
	return map;
	}

	/**
	 * Start fields are set from the database sysdate on this.connection; end fields are blank with
	 * AM. The end date is optional, so a new form leaves it empty.
	 */
	private HashMap setStartDateAndTime (HashMap map)
			{
				//Get the sysdate 
					Date today = SQLHelper.getSysdate(connection);
					DateConverter date_convert = DateConvFactory.getInstance();
					date_convert.dateToHtml(today, ".x_start_date","x_start", map);
					map = put_empty_in_date("x_end", map);					
					date_convert.dateToHtml(".x_end_date", "x_end", map);
					return map;					
			}
			
	/**
	 * Clears the seven date fields for the prefix, with AM/PM set to "AM", and returns the same
	 * map.
	 */
	HashMap put_empty_in_date(String prefix, HashMap map_) {
		map_.put(prefix+"_DAY", "");
		map_.put(prefix+"_MONTH", "");
		map_.put(prefix+"_YEAR", "");
		map_.put(prefix+"_HOUR", "");
		map_.put(prefix+"_MINUTE", "");
		map_.put(prefix+"_SECOND", "");
		map_.put(prefix+"_AMPM", "AM");
		return map_;
	}

	/**
	 * True only when the first values of DAY, MONTH, YEAR, HOUR and MINUTE are all "" and SECOND
	 * is either absent or "". The form may leave out the SECOND field, so only it is checked for
	 * null. Example: a DAY of "5" returns false at once.
	 */
	boolean check_for_all_blanks(String prefix)
	{
		 String[] tokens = getStringParameterValues(prefix+"_DAY");
		 if(!((tokens[0]).equals("")))
		 	return false;
		 tokens = getStringParameterValues(prefix+"_MONTH");
		 if(!((tokens[0]).equals("")))
		 	return false;
		 tokens = getStringParameterValues(prefix+"_YEAR");
		 if(!((tokens[0]).equals("")))
		 	return false;		 		 
		 tokens = getStringParameterValues(prefix+"_HOUR");
		 if(!((tokens[0]).equals("")))
		 	return false;
		 tokens = getStringParameterValues(prefix+"_MINUTE");
		 if(!((tokens[0]).equals("")))
		 	return false;
		 tokens = getStringParameterValues(prefix+"_SECOND");
		 if(tokens != null)
		 {	
		 	if(!((tokens[0]).equals("")))
		 	return false;
		 }	
		 return true; 
	}

	/**
	 * Copies the raw request values of the seven date fields into the map, so a rejected form
	 * shows what was typed. Returns the same map.
	 */
	HashMap put_back_in_date(String prefix, HashMap map_) {
		map_.put(prefix+"_DAY", getStringParameterValue(prefix+"_DAY"));
		map_.put(prefix+"_MONTH", getStringParameterValue(prefix+"_MONTH"));
		map_.put(prefix+"_YEAR", getStringParameterValue(prefix+"_YEAR"));
		map_.put(prefix+"_HOUR", getStringParameterValue(prefix+"_HOUR"));
		map_.put(prefix+"_MINUTE", getStringParameterValue(prefix+"_MINUTE"));
		map_.put(prefix+"_SECOND", getStringParameterValue(prefix+"_SECOND"));
		map_.put(prefix+"_AMPM", getStringParameterValue(prefix+"_AMPM"));
		return map_;
	}	
	
//variables to built and execute the stored procedures
	
private static String PROC_NAME = "Si_metric_sv.process_metric_schedules";
/**
 * Procedure parameter names in call order; entry n is bound as index n in submitData, so
 * reordering them also means changing each setInt/setTimestamp index.
 */
private String PROCEDURE_FIELDS[] = {"METRIC_SCHEDULE_ID","METRIC_ID","DISPLAY_INTERVAL", "METRIC_INTERVAL_TYPE","DISPLAY_INTERVAL_TYPE","METRIC_TIME_OF_RUN",
									   "METRIC_DAY_OF_RUN", "STARTDATE","END_DATE","CREATED_BY", "LAST_UPDATED_BY","TIMEZONE_ID","COMMENTS",  "XML","ERROR_CODE","ERROR_MESSAGE"};
private String fields[] = {"TASKNAME","ADDRESSLIST","MSQL"};
private String ERROR[] = {"NULL_NAME","NULL_ADDRESS","NULL_CONDITION"};
private String STARTDATE[] = {"SMONTH","SDAY","SYEAR","SHOURS","SMINUTES","SAMPM"};
private String ENDDATE[] = {"EMONTH","EDAY","EYEAR","EHOURS","EMINUTES","EAMPM"};
private String START_DATE[] = {"SMONTH","SDAY","SYEAR","SHOURS","SMINUTES"};
private String END_DATE[] = {"EMONTH","EDAY","EYEAR","EHOURS","EMINUTES"};

	/**
	 * Parallel to PROCEDURE_FIELDS: the SQL type of each parameter and a mode flag. The rows
	 * marked 2 (schedule id, error code, error message) are not set in submitData, and the last
	 * two are read back after execute.
	 */
	private int[][] PARAM_TYPES = { 	  {Types.INTEGER, 2}		//metric_schedule_id
										, {Types.INTEGER, 0}       //metric_id
										, {Types.INTEGER, 0}       //display_interval
										, {Types.INTEGER, 0}       //metric_interval_type
										, {Types.INTEGER, 0}	   //display_interval_type
										, {Types.DATE, 0}	   //metric_time_of_run
										, {Types.INTEGER, 0}	   //metric_day_of_run
										, {Types.DATE, 0}	   //startdate
										, {Types.DATE, 0}	   /*enddate*/
										, {Types.INTEGER, 0}       //createdby
										, {Types.INTEGER, 0}       //lastupdatedby
										, {Types.INTEGER, 0}       //timezone_id
										, {Types.VARCHAR, 0}	   //comments
										, {Types.VARCHAR, 0}	   //XML
										, {Types.INTEGER, 2}       //ErrorCode
										, {Types.VARCHAR, 2}	   //ErrorMessage
		
										};

	/**
	 * Options of every AM/PM drop-down.
	 */
	private static final String[] AMPM = { "AM", "PM" };
	/**
	 * Codes of the weekday list; submitData sends the position of the chosen code as the day of
	 * run.
	 */
	private static final String[] DAYS={"1","2","3","4","5","6","7"};
	/**
	 * Codes used for both duration drop-downs.
	 */
	private static final String[] DURATION={"3","2"};
	/**
	 * Used as the logging tag and passed to getDefaultConnection.
	 */
	static final String CLASS_ID = "CreateMetricSchedule";
	/**
	 * Reset by validateFormData and incremented by getMetricInformation for each empty or
	 * out-of-range interval.
	 */
	private int emptyFieldCount =0;
	/**
	 * Set at the start of producePageData and validateFormData and shared by every helper that
	 * queries; it is returned at the end of each request.
	 */
	private Connection connection = null;
	private PreparedStatement systime = null;
	private ResultSet systimeSet = null;
	CallableStatement csmt=null;
	private static String TIME = "Select to_char(sysdate,'mm:dd:yy'),to_char(sysdate,'HH:mi:ss')," +
								"to_char(sysdate,'PM') from dual";
	private java.util.Date startDate=null;
	private java.util.Date endDate=null;
	/**
	 * Base lookup query; callers append a where clause that picks the LOOKUP_TYPE.
	 */
	private static final String LOOKUPS = "SELECT DISTINCT LOOKUP_TYPE,MEANING,LOOKUP_CODE FROM SI_LOOKUPS ";

}
