/*
 * Shows a searchable, paged list of database driver records to users holding MANAGE_COMPANIES.
 * producePageData stores the search text and page number in the session data, builds a query
 * filtered by driver name, and lets ScrollHelper pick which result rows become maps in
 * available_dbdriver. Failures are logged and shown through error_alert. The page has no form to
 * validate and no submit or cancel target.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.util.HttpUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

public class Managedbdriver extends BaseFormProcessor 
{
    private ScrollHelper scroller;
	private String CLASS_ID = "Managedbdriver";
	
    public Managedbdriver() {
		setUseWrapper(true);
		scroller = new ScrollHelper(10,5);
    }

	HashMap producePageData() 
	{
		HashMap session = getSessionData();
		Connection con = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		session.put("SYS_MNG", "_on");
		session.put("helppage", "Manage_Database_Types.htm");
		// Cleared on each render and set to the ERROR_ALERT resource text only when reading fails.
		session.put("error_alert","");

		// Store search name
		String search_name = "";
		if(getStringParameterValue("search_name")!= null)
		{
			search_name = getStringParameterValue("search_name");
			session.put("search_name", search_name);
		}else{
			session.put("search_name", "");
		}

		
		// Store the page number
		String page = "1";
		if (getStringParameterValue("page") != null) {
			page = getStringParameterValue("page");
		}
		session.put("page", page);

        // Must come before the loop, since scroller.next() is asked about each row read. Every row
        // is read, but only those with next() true are kept.
        scroller.setPage(req);

		// Prepare database query
		String SEARCH_QUERY = "Select * from si_database_drivers";
		if(search_name.length()>0)
			SEARCH_QUERY += " where upper(DRIVER_NAME) like upper('" + SQLHelper.stringQuote(search_name) + "') " ;
		SEARCH_QUERY += " order by creation_date desc";
		Logger.debug(CLASS_ID,new StringBuffer().append("query=").append(SEARCH_QUERY).toString(), null);
		
		String address = "&search_name=" + HttpUtils.urlEncode(search_name);
        // Carries the search into the scroller's links; UNIQUE_GEN.nextInt() makes the address
        // differ between renders.
        String addr2 =  address + "&random=" + UNIQUE_GEN.nextInt();
        session.put(".customizer", addr2);
        
		try 
		{
		con = getDefaultConnection(CLASS_ID, false);

		pstmt = SQLHelper.prepareStatement(con,SEARCH_QUERY);
		// When no statement is prepared, neither available_dbdriver nor the scroller data is
		// stored.
		if(pstmt!=null)
		{
		rs = SQLHelper.executeQuery(con,pstmt);
										
		HashMap dbdriver_map = null;
		int dbdriver_id;
		ArrayList emp_arr = new ArrayList();
	
		 while (rs.next()) {
			if (scroller.next()) {
				dbdriver_map = new HashMap();

				dbdriver_id = rs.getInt("DB_DRIVER_ID");

				dbdriver_map.put(
					"dbdriver_id",
					new StringBuffer().append(dbdriver_id).toString());

				// Each row keeps the search text and page beside its own values.
				dbdriver_map.put(":search_name", search_name);
				dbdriver_map.put("page", page);
				dbdriver_map.put("dbdriver_name", rs.getString("DRIVER_NAME"));
				dbdriver_map.put("version", rs.getString("DATABASE_VERSION"));
				dbdriver_map.put("type", rs.getString("DATABASE_TYPE"));
				applyUniqueId(dbdriver_map);
				triggerRowColor(dbdriver_map);
				emp_arr.add(dbdriver_map);
			}
		} //End of While

		session.put("available_dbdriver", emp_arr);
		scroller.apply(session, addr2);
		}
        	
		}catch(SQLException sex){
			Logger.error(CLASS_ID,new StringBuffer().append("SQLException:").append(sex.getMessage()).toString(), null);
		    session.put("error_alert", getResource().getString("ERROR_ALERT"));
		}catch(Exception ex){
			Logger.error(CLASS_ID,new StringBuffer().append("exception:").append(ex.getMessage()).toString(), null);
		    session.put("error_alert", getResource().getString("ERROR_ALERT"));
		}
		finally 
		{
			SQLHelper.closeResultSet(rs);
			SQLHelper.closeStatement(pstmt);
			returnConnection(con);
		}
        return session;
	}

	HashMap validateFormData() {
		return null;
	}

	String getTemplateName() {
		return "sysadmin_manage_database_driver_template.htm";
	}

	String getSubmitPage() {
		return null;
	}

	String getCancelPage() {
		return null;
	} 

	protected boolean needUniqueId() {
		return true;
	}

	// Method to return the array of responsibilities
	protected Object[] getAllowences() {
	    return ALLOWED_RESPS;
	}

	/* Array of the responsibilities allowed for this page */
	static final Object[] ALLOWED_RESPS =
	{ResponsibilitiesHelper.MANAGE_COMPANIES};
}
