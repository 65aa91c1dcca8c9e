/*
 * Lists an enterprise's calendars page by page with an optional name search, and runs a stored
 * procedure that generates dates for the calendars the user ticks. producePageData queries the
 * calendars and lets the ScrollHelper keep only the rows on the requested page, building one map
 * per row for the template. validateFormData merges the submitted checkboxes into the session's id
 * list; on a scroll action it rebuilds the page, otherwise it calls the procedure once per
 * selected id. Both methods share the session data map and the scroller field, and both return
 * their connection in a finally block.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.constant.CalendarConstants;
import com.fendatix.systemi.sql.ResultHandler;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.systemi.sql.StoredProcException;
import com.fendatix.util.HttpUtils;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;

public final class Calendarmanager extends BaseFormProcessor
        implements CalendarConstants
{
    String CLASS_ID = "Calendarmanager";

	static final String SEARCH="search", IS_ERROR="is_error", ERROR_LBL="error_lbl";
	static final String PAGE="page", SCROLL="scroll", ACT_FLG="act", ID_LIST="idlist";
	static final String NUM="num", PRODUCE="produce", CHECKED="checked", GENERATE="generate";
	static final String DESC_ESC="description_esc";
	static final String USR_ID="usr_id", CALEN_LIST="calen_list";
	static final String TRUNC_CALEN_NAME="trunc_calen_name", TRUNC_DESC="trunc_description";
	static final String WD_PATTERNS="wd_patterns";
	static final String ENABLED="enabled", DISABLED="disabled";
	static final String ACTIVE="active";

	/**
	 * Called once per selected calendar; params and paramTypes must stay in the same order, row
	 * for row.
	 */
	public static String procName = "si_calendar_sv.set_calendar_dates";
	public static String[] params =
	{
		"x_calendar_id", "x_created_by", "x_error_code", "x_error_message"
	};

	/**
	 * Each row pairs a JDBC type with a flag: 0 for the two values filled from the request map, 2
	 * for the error code and message.
	 */
	public static int[][] paramTypes =
	{
		{ Types.INTEGER, 0 }, 
		{ Types.INTEGER, 0 },
		{ Types.INTEGER, 2 }, 
		{ Types.VARCHAR, 2 }
	};

	ScrollHelper scroller;
	
    protected  static final Object[] ALLOWENCES = {ResponsibilitiesHelper.MANAGE_APPLICATION};
		
	public Calendarmanager()
	{
		setUseWrapper( true );
		// One scroller per instance, reused across requests, so setPage must run before each query
		// walks the rows.
		scroller=new ScrollHelper(10,5);
	}

	HashMap producePageData() 
	{
		HashMap dataMap=getSessionData();
		// Session data is wiped unless this is a scroll action, so ticked ids in ID_LIST survive
		// only while paging; a new search or first visit starts empty.
		if ( !getStringParameterValue( ACT_FLG, "", 0).equals(SCROLL) ) dataMap.clear();
		ArrayList idList=(ArrayList)dataMap.get(ID_LIST);
		Logger.debug(CLASS_ID, "-> page:"+getIntParameterValue( PAGE, 1, 0), null);
		scroller.setPage(getIntParameterValue( PAGE, 1, 0) );
		
           	Connection aConn = null;
        	try
        	{
                    	aConn = getDefaultConnection(CLASS_ID,false);
		} catch (Exception e)
        	{
	    		Logger.error(CLASS_ID,"exception obtaining connection.."+e,null);
            		dataMap.put( IS_ERROR, "true" );
			dataMap.put( "erroralert", e.getMessage());
			return dataMap;
		}
		String userid = String.valueOf(getSession().getValue("userid"));
                String enterpriseid = String.valueOf(getSession().getValue("enterpriseid"));
		log( "USERID:"+userid );
		log( "ENTID:"+enterpriseid );
        	String search=getStringParameterValue(SEARCH, "", 0);
        	dataMap.put(SEARCH, search);
		dataMap.put( "Userid", userid );
		dataMap.put( "APP_ADM", "_on" );
                ArrayList calenList = new ArrayList();
        	try
        	{
            		// The (+) outer joins keep calendars that have no row in the invalid view and
            		// no workday patterns; there invalid_calendar_id is null and getInt reads the
            		// null count as 0.
            		String query1= "select " 
					+ "a.calendar_id, a.calendar_name, a.quarterly_calendar_type, a.description, a.days_on, a.days_off, "
					+ "to_char(a.start_date, 'DD-Mon-YYYY') start_date, "
					+ "to_char(a.end_date, 'DD-Mon-YYYY') end_date, "
					+ "b.meaning, c.calendar_id invalid_calendar_id, wd_patterns, nvl(a.auto_generate,'Y') auto_generate "
				+ "from " 
					+ "si_calendars a, si_lookups b, si_calendar_dates_invalid_v c, "
					+ "(select count(*) wd_patterns, calendar_id from si_cal_workday_patterns group by calendar_id) d "
				+ "where " 
					+ "b.lookup_type='SI_CAL_QUARTERLY_TYPE' and "
					+ "b.lookup_code=a.quarterly_calendar_type and "
					+ "a.calendar_id = c.calendar_id (+) and "
					+ "a.calendar_id = d.calendar_id (+) and "
					+ "enterprise_id=" + enterpriseid;
					
            		// No wildcards are added, so a search of "abc" matches only a name equal to
            		// ABC in any case unless the user types % or _.
            		if (!search.equals(""))
            		{
				query1=query1+" and upper(a.calendar_name) like '" +
                            		SQLHelper.stringQuote(search.toUpperCase())+"'";
            		}
			// Newest updates come first, which fixes the order that page numbers refer to.
			query1=query1 + " order by a.last_update_date desc";
			log( "query:"+query1 );
            		SQLHelper.executeQuery(aConn,query1, new ResultHandler()
			{
				public void handle(ResultSet rs ) throws SQLException
				{
                			// Counts only rows kept for this page, so NUM is 0-based within the
                			// page.
                			int counter=0;
                			while ( rs.next())
					{
                				// Every row is read, but only those the scroller places on the
                				// current page are turned into maps.
                				if ( scroller.next())
                				{
						String calendar_id=rs.getString("calendar_id");
						String calendar_name=rs.getString("calendar_name");
						String description=rs.getString("description");
						String quarterlyCalendarTypeId=rs.getString("quarterly_calendar_type");
						String daysOnInDays=rs.getString("days_on");
						String daysOffInDays=rs.getString("days_off");
						String invalid_flag=rs.getString("invalid_calendar_id");
						String startDate=rs.getString("start_date");
						String endDate=rs.getString("end_date");
						String meaning=rs.getString("meaning");
						int wd_patterns=rs.getInt("wd_patterns");
						String auto_generate=rs.getString("auto_generate");

						HashMap calRow=new HashMap();
						calRow.put("calendar_name", EscapeHelper.rolloverString(calendar_name));
						// A 25-character name shows as its first 20 characters plus two dots;
						// names of 21 or 22 characters and null names are kept whole.
						if ( calendar_name != null && calendar_name.length()>22 ) 
							calRow.put(TRUNC_CALEN_NAME,calendar_name.substring(0,20)+"..");
						else calRow.put(TRUNC_CALEN_NAME,calendar_name);
						calRow.put("calendar_id", calendar_id);
						calRow.put("description", description);
						calRow.put(DESC_ESC, EscapeHelper.rolloverString(description));
						// Same rule as the name, with a 32-character limit cut to 30 plus two
						// dots.
						if ( description != null && description.length()>32 ) 
							calRow.put(TRUNC_DESC,description.substring(0,30)+"..");
						else calRow.put(TRUNC_DESC,description);
						calRow.put("start_date",startDate);
						calRow.put("end_date",endDate);
						calRow.put("quarterly_calendar_type",meaning);
						calRow.put( "auto_generate", auto_generate );
						
						HashMap calendarData=new HashMap();

						applyUniqueId(calendarData);
						addLabelNames(calendarData);
						// Re-ticks boxes already selected on other pages before the scroll.
						if ( idList != null && idList.contains(calendar_id))
								calendarData.put(CHECKED, CHECKED);

						calendarData.put( "calendar_id", calendar_id );
						calendarData.put(NUM, counter+"");
						calendarData.put( "auto_generate", auto_generate );
                				calendarData.put(SEARCH, getStringParameterValue(SEARCH, "", 0));
                				calendarData.put(".search", HttpUtils.urlEncode(getStringParameterValue(SEARCH, "", 0)));
						calendarData.put( PAGE, getStringParameterValue(PAGE, "1", 0) );
						// Three states: in the invalid view with workday patterns gives enabled,
						// in the view without patterns gives disabled, absent from the view gives
						// active; the action map sits under just one of these keys.
						if ( invalid_flag != null && invalid_flag.equals(calendar_id))
						{
							if ( wd_patterns > 0 )
								calRow.put("enabled",calendarData);
							else calRow.put("disabled",calendarData);
						}
						else
						{
							calRow.put("active",calendarData);
						}
						calRow.put(SEARCH, getStringParameterValue(SEARCH, "", 0));
		                		calRow.put(".search", HttpUtils.urlEncode(getStringParameterValue(SEARCH, "", 0)));
						calRow.put( PAGE, getStringParameterValue(PAGE, "1", 0) );

		                		calRow.put(NUM, counter+"");
		                		addLabelNames(calRow);
						triggerRowColor(calRow);
						calenList.add(calRow);
						counter++;
	                			}
	        			}
				}
			});
		}
        	catch (Exception e)
       		{
            		Logger.error(CLASS_ID,"exception occured:"+e,null);
            		dataMap.put( IS_ERROR, "true" );
			dataMap.put( "erroralert", e.getMessage());
        	}
        	finally
        	{
            		if (aConn!=null)
            		{
                		returnConnection(aConn);
            		}
        	}
		// Put even after a failure, so the template then gets an empty or partial list alongside
		// the error.
		dataMap.put(CALEN_LIST, calenList);
		scroller.apply(dataMap);
		return dataMap;
	}

	HashMap validateFormData()
	{
		HashMap dataMap=getSessionData();
		String userid = String.valueOf(getSession().getValue("userid"));

		ArrayList calendarList=new ArrayList();
		if ( dataMap.get(ID_LIST) != null )
			calendarList = (ArrayList) dataMap.get(ID_LIST);

		String curID, curValue="";
		// Reads calendar_id_0, calendar_id_1 and so on until the first missing index; e.g.
		// calendar_id_0=7 with generate_0 present adds "7" once, while calendar_id_1=9 without
		// generate_1 drops "9" if an earlier page selected it.
		for ( int i=0; (curID=getStringParameterValue("calendar_id_"+i,null,0))!=null; i++ )
		{
			curValue = getStringParameterValue("generate_"+i,null,0);
			if ( curValue != null )
			{
				if ( !calendarList.contains(curID) )
					calendarList.add(curID);				
			}
			else
			{
				int calendarID_index = calendarList.indexOf(curID);
				if ( calendarID_index != -1 )
				{
					calendarList.remove(calendarID_index);
				}
			}
		}

		if (getStringParameterValue(ACT_FLG, "", 0).equals(SCROLL))
		{
			dataMap.put( ID_LIST, calendarList );
			// With the scroll action the session map is not cleared there, so the page is rebuilt
			// into this same map and sees the list just stored.
			producePageData();
			return dataMap;
		}
		
		log( "3 v f d.." );
		Connection conn = null;
		try {
            conn = getDefaultConnection(CLASS_ID,false);
        } catch (Exception e) {
			Logger.error(CLASS_ID,"exception obtaining connection.."+e,null);
			dataMap.put( IS_ERROR, "true" );
			dataMap.put( "erroralert", e.getMessage() );
			return dataMap;
		}

		String calendarID;
        	try
		{
			// Stops at the first failing id and returns the error; procedure calls already made
			// for earlier ids are not undone here.
			for (int i=0; i < calendarList.size(); i++)
			{
				calendarID = (String)calendarList.get(i);

				try {
					HashMap hmap = new HashMap();
					hmap.put( "x_calendar_id", calendarID );
					hmap.put( "x_created_by", userid );

					SQLHelper.callStoredProcedure(conn, procName, params, paramTypes, hmap);

					Logger.debug(CLASS_ID,"calendar "+calendarID+" generated.. ", null);
				} catch( StoredProcException e )
				{
					Logger.error(CLASS_ID,"failed to generate calendar "+calendarID+"..."+e,null);
					dataMap.put( IS_ERROR, "true" );
					dataMap.put( "erroralert", getResource().getString(ERROR_LBL)+":"+e.getMessage());
					return dataMap;
				}
				// Set after each successful call, so it is already "Y" once any calendar was
				// generated even if a later one fails.
				getSession().putValue( GENERATE, "Y" );
			}						
		} catch ( Exception e )
		{
			Logger.error(CLASS_ID,"exception obtaining connection.."+e, null);
			dataMap.put( IS_ERROR, "true" );
			dataMap.put( "erroralert", e.getMessage() );
			return dataMap;
		} finally
		{
			if ( conn != null ) returnConnection( conn );
		}
		// Reached after every selected id succeeded, and also when none was selected and no call
		// was made.
		return null;
	}
	
	String getTemplateName() {
		return "calendar_manager.htmp";
	}
	String getSubmitPage() {
		// The search is carried over encoded, and the random value changes the URL on every
		// submit.
		return "Calendarmanager?&search="+HttpUtils.urlEncode(getStringParameterValue(SEARCH, "", 0))+"&random="+Math.random();
	}
	String getCancelPage() {
		return null;
	}
	void log( String message )
	{
		Logger.debug(CLASS_ID, "-> "+message, null);
	}
	
    /**
     * Only the application-management responsibility is listed.
     */
    protected Object[] getAllowences() {
        return ALLOWENCES;
    }
}
