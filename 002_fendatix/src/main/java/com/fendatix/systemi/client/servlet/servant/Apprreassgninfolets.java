/*
 * Builds the data for a pop-up page listing the current enterprise's metrics that are flagged for
 * reassignment, optionally filtered by a name search, so one can be picked. validateFormData calls
 * producePageData only when submit_flag is "produce". producePageData takes a pooled connection,
 * records the lifecycle stage name, queries the metrics and appends a "none" choice. It then keeps
 * only the rows the scroller places on the requested page, turning each into id, name, short and
 * full description with row colouring, and stores the row range, the list and the scroller state
 * in the session.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.sql.ResultHandler;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

public class Apprreassgninfolets extends BaseFormProcessor
{
	private static final String CLASS_ID = 
		"Apprreassgninfolets";
	/** Hidden variable */
	static final String HV_SEARCH_NAME =
		"SEARCH_NAME";
    static final String ERR_NO_ACTIONS =
			"no_reassgn_infolets";
	static final String ERR_NO_CONN =
			"no_connection";
	/**
	 * Made once in the constructor and reused by every page build of this instance.
	 */
	private ScrollHelper scroller;
	/**
	 * This is a pop up window.
	 *
	 */
	 public Apprreassgninfolets() 
	 {
		 setPopup(true);
		 this.scroller = new ScrollHelper(10,5);
	 }	
	/*
	 * Returns the reassignment infolet list page data.
	 *
	 * @return session data
	 */
	HashMap producePageData() 
	{
		// Has to precede the loop, because scroller.next() is asked once per row whether that row
		// lies on the requested page.
		scroller.setPage(req);
        Connection conn = null;
        SessionHelper session = getSessionData();
        try
			{
				conn = getDefaultConnection(CLASS_ID, false);
				// With no connection the method stores only this alert and returns; the finally
				// block still runs.
				if (conn == null) 
				{
					session.put("erroralert", getResource().getString(ERR_NO_CONN));
					return session;
				}
	
				session.put(
					"stagename",
					Apprlifecyclestageedit.getLCStageName(
						conn,
						getStringParameterValue("lifecycleid", "-1", 0),
						getStringParameterValue("stageid", "-1", 0)));
				String searchName;
				
					
				// Defaults to an empty string, which drops the name condition from the query; it
				// is stored back so the search box keeps its text.
				searchName = getStringParameterValue(HV_SEARCH_NAME,"",0);
				session.put(HV_SEARCH_NAME,searchName);
		
				//get all reassignment infolets from SI_METRICS
				String qlStr = new StringBuffer().append(
						"SELECT METRIC_NAME,"
						+ " METRIC_ID,"
						+ " DESCRIPTION "
						+ " FROM SI_METRICS ")
						.append(" WHERE ENTERPRISE_ID = ")
						.append(getSession().getValue("enterpriseid").toString())
						.append(" and upper(USE_FOR_REASSIGNMENT_FLAG) = 'Y'")
						.append(searchName.length() == 0 ? "" : new StringBuffer()
								.append(" AND UPPER(METRIC_NAME) LIKE UPPER('")
								.append(SQLHelper.stringQuote(searchName))
								.append("')")
								.toString())
						.append(" ORDER BY 1")
						.toString();
				// Only metrics whose flag reads Y in either case are chosen; the name match
				// ignores case, uses the text after SQLHelper.stringQuote as a LIKE pattern, and
				// the list is ordered by metric name.
				Logger.debug(CLASS_ID,"all reassign infolet qlStr: "+qlStr, null);
				 // Final so the anonymous handler can add one map per row, keyed by metric name,
				 // id and description.
				 final ArrayList infoletList = new ArrayList();
						SQLHelper.executeQuery(
						conn,
						qlStr,
						new ResultHandler() {
					public void handle(ResultSet access) throws SQLException 
					{	
						while (access.next()) 
						{
							HashMap amap = new HashMap();
							amap.put("METRIC_NAME",access.getString(1));
							amap.put("METRIC_ID",access.getString(2));
							amap.put("DESCRIPTION",access.getString(3));
							infoletList.add(amap);
						}
					}
				});
				//add the "none" infolet
				HashMap noneMap = new HashMap();
				// The none entry goes after the sorted metrics with id -1, so it appears last and
				// counts toward paging and the total.
				noneMap.put("METRIC_NAME",getResource().getString("none"));
				noneMap.put("METRIC_ID","-1");
				noneMap.put("DESCRIPTION","");
				infoletList.add(noneMap);
				session.put("nonameinfolet",getResource().getString("none"));
				
				//do scroller on objects
				ArrayList scrollerArray = new ArrayList(); //objects to pass to scroller
				// actualIndex numbers every row from 1; startIndex and endIndex take the first and
				// last row the scroller accepts and stay 0 if none is accepted. For 8 metrics plus
				// none, all on one page, they end as 1, 9 and 9.
				int startIndex = 0, endIndex=0, actualIndex = 0;
				boolean firstIndexCheck = false;
				for (int i=0;i<infoletList.size();i++)
				{
					actualIndex++;
					if(scroller.next()) 
					{
						if (!firstIndexCheck) {
							startIndex = actualIndex;
							firstIndexCheck = true;
						}
								HashMap tempMap = new HashMap();
								HashMap amap2 = (HashMap)infoletList.get(i);
								tempMap.put("metric_id",amap2.get("METRIC_ID"));
								tempMap.put("metric_name",amap2.get("METRIC_NAME"));
								
									String descriptionStr = "" ;
									String shortDesc = "";
									if(amap2.get("DESCRIPTION") != null){
										descriptionStr = amap2.get("DESCRIPTION").toString().trim();
									}
									// A description over 36 characters is shortened to its first
									// 36 plus "...": 40 characters become 39, while 30 stay as
									// they are.
									if (descriptionStr.length() > 36){
										shortDesc = new StringBuffer().append(descriptionStr.substring(0,36)).append("...").toString();
									}
									else{
										shortDesc = descriptionStr;
									}
									// The escaped full text goes into desc for the hover view,
									// while short_desc is stored without it.
									descriptionStr = EscapeHelper.rolloverString(descriptionStr);
									tempMap.put("short_desc",shortDesc);
									tempMap.put("desc",descriptionStr);
									 
								this.triggerRowColor(tempMap);
								scrollerArray.add(tempMap);
								endIndex=actualIndex;
					}
				}
				
							
				// Start, end and total as strings in that order, copied below to initnum, finalnum
				// and total.
				Vector vec = new Vector();
				vec.addElement(new StringBuffer().append("").append(startIndex).toString());
				vec.addElement(new StringBuffer().append("").append(endIndex).toString());
				vec.addElement(new StringBuffer().append("").append(actualIndex).toString());
					
					//set it on the hash map to be passed back to the page
					session.put("infolet_list", scrollerArray);
				
					if (vec.size() == 3) {
						session.put("total",vec.get(2));
						session.put("initnum",vec.get(0));
						session.put("finalnum",vec.get(1));
					}
				
				scroller.apply(session);
			}
			catch (Exception e) 
			{
				// Errors are logged and an error alert is set, not rethrown; the session keeps
				// whatever was stored before the failure.
				Logger.error(CLASS_ID,"Exception: "+e, e);
				// Set after the log call, so a failure anywhere in the build leaves this alert in
				// the session.
				session.put("erroralert", getResource().getString(ERR_NO_ACTIONS));
			}
			finally
			{
				returnConnection(conn);
			}
		return session;
	}
	/*
	 * Produces the page data when requested.
	 *
	 * @return session data, or null
	 */
	HashMap validateFormData() 
	{
		SessionHelper session = getSessionData();
		String submit = getStringParameterValue("submit_flag");
		if ("produce".equals(submit)){
			// The value it returns is discarded; the caller receives the session taken above.
			producePageData();
			return session;
		}
		// Null whenever submit_flag is missing or is anything but "produce".
		return null;
	}

	/*
	 * @return the template name
	 */
	String getTemplateName() 
	{
		return "appr_reassgn_infolets.htmp";
	}

	/*
	 * @return the submit page
	 */
	String getSubmitPage() 
	{
		// Empty, and reused by getCancelPage.
		return "";
	}

	/*
	 * @return the cancel page
	 */
	String getCancelPage() 
	{
		return getSubmitPage();
	}
	protected Object[] getAllowences()
	{
		return Appsetup.ALLOWED_RESPS;
	}

}
