/*
 * Lists the current user's dashboards that can be embedded in one presentation slot of a parent
 * dashboard, pages through them, and adds each checked one as a child through a stored procedure.
 * producePageData reads dashboardid and presentid, resolves the slot's presentation id, looks up
 * its name, then runs the candidate query and records which row numbers the current page shows.
 * Checkbox choices are carried between pages as ref<n> entries in the session data: put_in_hash
 * writes them from the submitted select<n> parameters, and gettemp turns them into "checked".
 * validateFormData gathers every ref<n> up to the submitted total and calls the procedure once per
 * id. It then commits only if every call returned error code 0, and otherwise rolls back.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.sql.ResultHandler;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

/*******************************************************************************************
 * Insert a dashboard into another
 *
 * Uses Tables : 
 *	Write : SI_DASHBOARD_SV.process_chart_dash_rel
 *	Read : SI_CHART_DASH_RELATIONSHIPS
 * 			SI_DASHBOARDS
 *			SI_USER_DASHBOARDS
 *			SI_PRESENTATIONS
 *			SI_DASHBOARD_PRESENTATIONS
 ******************************************************************************************/

public class Dashboarddashboard extends BaseFormProcessor {
	/** This class id. */
	private static final String CLASS_ID = "Dashboarddashboard";
	/**
	 * HV_SEARCH is the key the search text is echoed back under, while the text itself arrives in
	 * request parameter search2 (HV_SEARCH_NAME).
	 */
	static final String HV_SEARCH = "search";
	static final String HV_SEARCH_NAME = "search2";
	static final String HV_DASHBOARD = "dashboard";
	static final String HV_SELS = "colseq";
	static final String HV_CHECKBOX = "CHECKID";
	static final String HV_DASHBOARD_LIST = "DASHBOARD_LIST";
	static final String HV_DASHBOARD_N = "DASHBOARD_NAME";
	static final String HV_DASHBOARD_ID = "DASHBOARD_ID";
	static final String HV_DASHBOARD_DESC = "DASHBOARD_DESCRIPTION";
	static final String HV_DASHBOARD_DESC_SHORT = "DASHBOARD_DESCRIPTION_SHORT";
	static final String HV_METRIC_ID = "metricid";

	static final String ERR_NO_RPTS = "no_dashboards";
	static final String ERR_NO_CONN = "no_connection";	
	
	/**
	 * Pager used by producePageData: setPage reads the requested page, next() is called once per
	 * fetched row to decide whether that row is shown, and apply writes the paging values into the
	 * result.
	 */
	private ScrollHelper scroller;

    public Dashboarddashboard()
	{
		setPopup(true);
		this.scroller = new ScrollHelper(10,5);
	}

	/**
	 * Produce the data for the page.
	 * @return the data for the page
	 */
	HashMap producePageData()
	{
		// Must run before the query loop so that scroller.next() counts rows against the requested
		// page.
		this.scroller.setPage(this.req);
		// gettemp later calls getSessionData again to read the ref<n> entries that put_in_hash
		// adds to this map.
		final HashMap result = getSessionData();

		Connection conn = null;
		try {
			conn = getDefaultConnection(CLASS_ID, false);
			if (null == conn) {
				result.put("erroralert",
						   getResource().getString(ERR_NO_CONN));
				return result;
			}

			// Both ids default to -1 when absent, so a missing parameter fails the negative check
			// and shows the generic error.
			int dID = getIntParameterValue("dashboardid", -1, 0);
			int pID = getIntParameterValue("presentid", -1, 0);
			if( dID < 0 || pID < 0 ){
				result.put("erroralert",getResource().getString("erroralert"));
				return result;
			}
			result.put("dashboardid",dID+"");
			result.put("presentid",pID+"");
			// The presentation id for slot pID of dashboard dID is used below to hide dashboards
			// already linked under it.
			final long presentationID =
				Dashboardlayout.getPresentationId(conn, this,
												  dID, pID, true);
			result.put("presentation_id",presentationID+"");
			result.put("pid",getStringParameterValue("pid","-1",0));
			// Looks up the name of the presentation at position pID. If no row is found, the name
			// falls back to "Current " plus the position, e.g. pID 2 gives "Current 2".
			SQLHelper.executeQuery(conn, new StringBuffer()
				.append("SELECT SI_PRESENTATIONS.PRESENTATION_NAME ")
				.append("FROM SI_PRESENTATIONS, SI_DASHBOARD_PRESENTATIONS WHERE ")
				.append("SI_PRESENTATIONS.PRESENTATION_ID=SI_DASHBOARD_PRESENTATIONS.PRESENTATION_ID AND ")
				.append("SI_DASHBOARD_PRESENTATIONS.DASHBOARD_ID=")
				.append(dID).append(" AND ")
				.append("SI_DASHBOARD_PRESENTATIONS.PRESENTATION_POSITION=")
				.append(pID).toString(), new ResultHandler() {
					public void handle(final ResultSet rs)
						throws SQLException
					{
						if (rs.next()) {
							result.put("presentname",
									   rs.getString(1));
						} else {
							result.put("presentname",
									   "Current " + pID);
						}
					}
				});
			
			// An empty search text means no name filter is added to the query.
			String searchStr = getStringParameterValue(HV_SEARCH_NAME, "", 0);
			result.put(HV_SEARCH, searchStr);
			
			//need to record them to support scrolling
			final Vector temp_v = new Vector();
			
			// Copies the checkbox states of the previously shown page into the result before rows
			// are built, so gettemp can mark them checked.
			put_in_hash(result);
			
			// Candidates are this user's dashboards, minus the parent itself and minus dashboards
			// already children of this presentation, sorted by name. The quoted search text is the
			// whole LIKE pattern with no % added, matched after upper-casing both sides.
			String strSql = new StringBuffer().append("SELECT A.DASHBOARD_ID, A.DASHBOARD_NAME, A.COMMENTS ")
			.append(" FROM SI_DASHBOARDS A, SI_USER_DASHBOARDS B ")
			.append(" WHERE A.DASHBOARD_ID = B.DASHBOARD_ID ")
			.append(" AND B.USER_ID = ").append(getSession().getValue("userid").toString())
			.append(" AND A.DASHBOARD_ID NOT IN(SELECT CHILD_DASHBOARD_ID FROM SI_CHART_DASH_RELATIONSHIPS ")
			.append("\t\tWHERE PARENT_PRESENTATION_ID = ").append(presentationID)
			.append("\t\tAND   PARENT_DASHBOARD_ID = ").append(dID).append(")")
		    .append(" AND A.DASHBOARD_ID != ").append(dID)
		    .append((0 == searchStr.length()?
					 "" :
					 " AND UPPER(A.DASHBOARD_NAME) LIKE UPPER('" +
					 SQLHelper.stringQuote(searchStr) + "')"))
		    .append(" ORDER BY A.DASHBOARD_NAME").toString();
			Logger.debug(CLASS_ID+"????? strSql:", strSql, null);

			SQLHelper.executeQuery(conn,
								   strSql,
								   new ResultHandler()
				{
					public void handle(final ResultSet rs)
						throws
							SQLException
					{
						final ArrayList chartList = new ArrayList();
						// setInit and setFin hold the 1-based numbers of the first and last rows
						// on the current page, and stay 0 if no row falls on it.
						int setInit = 0, setFin = 0;
						boolean initFound = false;

						int rowcount = 0;
						
						// Every row is counted, even when it is not displayed, so rowcount ends as
						// the total number of matches.
						while( rs.next() ){
							++rowcount;
							if( Dashboarddashboard.this.scroller.next()) {
								if( !initFound ){
									setInit = rowcount;
									initFound = true;
								}
								final HashMap dashboardrow=new HashMap();
								// num is the row's position in the full result, the same index
								// used by select<num> and ref<num>.
								dashboardrow.put("num",new Integer(rowcount).toString());
								dashboardrow.put("checkflag",gettemp(rowcount));
								dashboardrow.put(HV_DASHBOARD_ID,rs.getInt(1)+"");
								dashboardrow.put(HV_DASHBOARD_N,rs.getString(2));
								
								String tmpDesc = "";
								String tmpDescShort = "";
								if (null != rs.getString(3)) {
									tmpDesc = rs.getString(3).trim();
								}
								// Descriptions longer than 36 characters are cut to their first 36
								// plus "...", so a 50-character text becomes 39 characters. The
								// full text is passed through rolloverString.
								if (tmpDesc.length() > 36) {
									tmpDescShort = tmpDesc.substring(0,36) +
										"...";
								} else {
									tmpDescShort = tmpDesc;
								}
								tmpDesc =
									EscapeHelper.rolloverString(tmpDesc);

								dashboardrow.put(HV_DASHBOARD_DESC_SHORT,tmpDescShort);
								dashboardrow.put(HV_DASHBOARD_DESC,tmpDesc);
								Dashboarddashboard.this.triggerRowColor(dashboardrow);
								
								chartList.add(dashboardrow);
								setFin = rowcount;
							}
						}
							
						// The anonymous handler cannot assign outer locals, so it hands back its
						// results through this final Vector. For example, if rows 11 to 20 of 23
						// are shown, it receives "11", "20", "23".
						temp_v.addElement(setInit+"");
						temp_v.addElement(setFin+"");
						temp_v.addElement(rowcount+""); //actual # of rows in db
						
						result.put(HV_DASHBOARD_LIST, chartList);
					}
				});
			// The size is 3 only when the handler ran. These values come back on the next request
			// as initnum, finalnum and total.
			if( temp_v.size() == 3 ){
				result.put("total",(String)temp_v.get(2));
				result.put("initnum",(String)temp_v.get(0));
				result.put("finalnum",(String)temp_v.get(1));
			}
			this.scroller.apply(result);
		}catch (Exception ex) {
			Logger.error(CLASS_ID,
						 "exception: " + ex.toString(),
						 null);
			result.put("erroralert",getResource().getString("erroralert"));
			return result;
		}finally{
			returnConnection(conn);
		}
		return result;
	}

	/**
	 * Validate the data for the form.
	 */
	HashMap validateFormData()
	{
		int dID = getIntParameterValue("dashboardid", -1, 0);
		int pID = getIntParameterValue("presentid", -1, 0);
		final HashMap result = getSessionData();

		// submit_flag "produce" is a search from the client: the page data is rebuilt and nothing
		// is written.
		String submitFlag = getStringParameterValue("submit_flag");
		// search operation from client side
		if ("produce".equals(submitFlag)) {
			producePageData(); // re-produce
			return result; // return data
		}//end "produce"

		if( dID < 0 || pID < 0 ){
			result.put("erroralert",getResource().getString("erroralert"));
			return result;
		}

		Connection conn = null;
		boolean commit = true;
		String message = null;
		
		// Adds this page's checkbox states to the ref entries already kept from other pages, so
		// selections made across pages are combined.
		put_in_hash(result);
		String totalstr = getStringParameterValue("total");
				
		try {
			conn = getDefaultConnection(CLASS_ID, false);
			if (null == conn) {
				result.put("erroralert",
						   getResource().getString(ERR_NO_CONN));
				return result;
			}
			final long presentationID =
				Dashboardlayout.getPresentationId(conn, this,
												  dID, pID, true);

			final Vector dashboardids = new Vector();
			// A missing or non-numeric total makes parseInt throw, which the outer catch turns
			// into a null return. For example, total 23 with ref3 and ref15 set gives two ids.
			for(int i=1; i<=Integer.parseInt(totalstr); i++){
				if( result.get("ref"+i) != null ){
					//store ids in vector, input into db later
					dashboardids.add((String)result.get("ref"+i));
				}
			}
			final String dashIds[] = new String[dashboardids.size()];
			for( int i=0; i<dashboardids.size(); ++i ){
				dashIds[i] = (String)dashboardids.get(i);
			}
			String strSql = null;
			//check for checked selections
			if( dashIds != null ){				
				// Produces "call SI_DASHBOARD_SV.process_chart_dash_rel (?,?,...)" with one
				// placeholder for each of the ten names in si_relationships.
				strSql = prepareSQLQuery(si_relationships, PROCESS_CHART_DASH_REL);
				for( int i=0; i<dashIds.length; ++i ){
					CallableStatement stmt = null;
					try {
						stmt = conn.prepareCall(strSql);
						stmt.setString(1, "ADD");	// x_mode
						stmt.setInt(2, dID);		// x_parent_dashboard_id
						stmt.setLong(3, presentationID);// x_parent_presentation_id
						stmt.setInt(4, Integer.valueOf(dashIds[i])
									.intValue());   // x_child_dashboard_id
						// created_by and last_updated_by are passed as 0.
						stmt.setInt(5, 0);			// x_created_by
						stmt.setInt(6, 0);			// x_last_updated_by
						stmt.setString(7, null);	// x_comments
						stmt.setString(8, null);    // x_xml
						stmt.registerOutParameter(9, Types.NUMERIC); // x_error_code
						stmt.registerOutParameter(10, Types.VARCHAR); // x_error_message
						stmt.execute();

						// A nonzero error code in out parameter 9 clears commit, so the whole
						// batch rolls back at the end, although later calls still run.
						final int ret = stmt.getInt(9);
						final boolean current_rowcommit = (ret == 0 ?true :false);
						commit &= current_rowcommit;
					} catch (final SQLException e) {
						Logger.error(CLASS_ID, "sql exception: " + e.toString(), null);
						commit = false;
						result.put("erroralert",getResource().getString("erroralert"));
						return result;
					} finally {
						SQLHelper.closeStatement( stmt );
					}
				}
			}
			
		 }catch (Exception ex) {
			 Logger.error(CLASS_ID, "exception: " + ex.toString(), null);
			 return null;
		 }finally{
			 // The commit or rollback is done here so it also runs after the early return inside
			 // the loop. Only a nonzero error code or an SQLException from a call sets commit
			 // false, and errors from commit or rollback are ignored.
			 if (null != conn) {
			 try {
				 if (commit == false) {
					 Logger.debug(CLASS_ID+"????? ", "rolled back", null);
					 conn.rollback();
				 } else {
					 Logger.debug(CLASS_ID+"????? ", "commited", null);
					 conn.commit();
				 }
			 }catch(final SQLException saex) {
			 }
			 }
			 returnConnection(conn);
		 }

		return null;
	}

	/**
	 * Only the length of parms is used. For example, three names give "call P (?,?,?)" and an
	 * empty array gives "call P ()".
	 */
	private String prepareSQLQuery(String[] parms,
								   final String procedureName)
	{
		String stmt = "call " + procedureName + " (";
		for( int i=0; i<parms.length; ++i ){
			stmt += "?";
			if( i < parms.length-1 )
				stmt += ",";
		}
		stmt += ")";
		return stmt;
	}

    /**
     * Get the template file name. This is the template used to display the page.
     * @return the template file name
     */
    String getTemplateName()
    {
        return "dashboard_add_dashboard.htm";
    }

    /**
     * Get the submit page name. This is the page navigated to on submit
     * @return the next page name
     */
    String getSubmitPage()
    {
		// Returns to Saacsm with the dashboardid and pid from the request, each -1 when absent.
		// The cancel page is the same.
		return "Saacsm?dashboardid="+getIntParameterValue("dashboardid",-1,0)
			+"&pid="+getIntParameterValue("pid",-1,0);
    }

    /**
     * Get the cancel page name. This is the page navigated to on cancel
     * @return the next page name
     */
    String getCancelPage()
    {
		return getSubmitPage();
    }

    /**
     * Check privileges. This method is called check the privlege of
     * user to use this servant to proceed the network request
     */
	protected Object[] getAllowences()
    {
        return Dashnavig.ALLOWED_RESPS;
    }

	/**
	 * Returns "checked" when ref<j> in the session data is non-null, and an empty string
	 * otherwise.
	 */
	String gettemp(int j)
	{
		HashMap result = getSessionData();
		return getflag(result,j);
	}

	void put_in_hash(HashMap result)
	{
		// On the first display there is no initnum, so nothing is copied. Once initnum is present,
		// finalnum is read without a null check.
		String[] pre_initext = getStringParameterValues("initnum");
		if( pre_initext == null )
			return;
		int pre_init = Integer.parseInt(pre_initext[0]);
		int pre_fin = Integer.parseInt(getStringParameterValues("finalnum")[0]);
		// Each displayed row j gets ref<j> set to its submitted select<j> value, or to null when
		// unchecked, so unchecking clears an earlier choice.
		for( int j=pre_init; j<=pre_fin; j++ ){
			String[] pre_select = getStringParameterValues("select"+j);
			if( pre_select != null ){
				result.put("ref"+j,pre_select[0]);
			}else
				result.put("ref"+j, null);
		}
	}
	
	String getflag(HashMap result, int j)
	{
		if( result.get("ref"+(new Integer(j)).toString()) != null)
			return "checked";
		return "";
	}
	
	//types
	private static final int IN = 0;
	private static final int OUT = 1;
	private static final int INOUT = 2;

    private static String PROCESS_CHART_DASH_REL =
		"SI_DASHBOARD_SV.process_chart_dash_rel";
	/**
	 * The order of these names matches the statement's parameter indices 1 to 10, and their count
	 * sets the number of placeholders.
	 */
	private String[] si_relationships = {
		"x_mode",
		"x_parent_dashboard_id",
		"x_parent_presentation_id",
		"x_child_dashboard_id",
		"x_created_by",
		"x_last_updated_by",
		"x_comments",
		"x_xml",
		"x_error_code",
		"x_error_message"
	};
	/**
	 * Each entry pairs a JDBC type with IN, OUT or INOUT, in the same order as si_relationships.
	 */
	private int[][] si_relationship_types = {
		{Types.VARCHAR,IN},        //mode
		{Types.INTEGER,IN},        //parent dash ID
		{Types.INTEGER,IN},        //parent present ID
		{Types.INTEGER,IN},        //child dash ID
		{Types.INTEGER,IN},        //created by
		{Types.INTEGER,IN},        //updated by
		{Types.VARCHAR,IN},        //comments
		{Types.VARCHAR,IN},        //xml
		{Types.INTEGER,INOUT},     //error code
		{Types.VARCHAR,INOUT}      //error string
	};

	private String message = null;
}
