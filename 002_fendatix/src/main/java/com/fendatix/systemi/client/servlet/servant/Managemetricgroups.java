/*
 * Lists the session enterprise's metric groups one page at a time, with each group's metric and
 * user counts. producePageData picks one of three queries from the search_name and
 * infolet_search_name parameters and binds the values in order. The connection, statement and
 * result set are kept in instance fields between the query step and the read step. Rows pass
 * through ScrollHelper, which keeps only those on the requested page, and are stored under
 * "groups" with scroll links built from the search terms. validateFormData only checks that
 * checkbox1 was posted.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.util.HttpUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class Managemetricgroups extends BaseFormProcessor {


	private static final String CLASS_ID = "Managemetricgroups";
	private java.sql.Connection connection;                          // JDBC connection.

	/**
	 * Shared by both try blocks in producePageData and closed in the second one's finally.
	 */
	Statement csmt = null;
    ResultSet rs = null;
    private ScrollHelper scroller;

	public Managemetricgroups()
	{
		this.setUseWrapper(true);
		scroller = new ScrollHelper(10, 5);
										// This class uses the wrapper system
	}
	static final Object[] ALLOWED_RESPS = new Object[] { ResponsibilitiesHelper.MANAGE_METRICS };
	
	protected Object[] getAllowences() {
		return ALLOWED_RESPS;
	}


	HashMap producePageData()
	{
		HashMap l_server_side = getSessionData();
		l_server_side.clear();
		// Only the first value of each search parameter is used.
		String[] searchName = getStringParameterValues("search_name");
        String infoletSearchName = getStringParameterValue("infolet_search_name");

		// working copy of the search name, used to build the query
		String[] searchPattern = new String[] {""};
		if (searchName != null )
			searchPattern[0] = searchName[0];
        else
			searchPattern = null;
             
		String[] page = new String[]  {"1"};
		String[] tempPage = getStringParameterValues("page");
		// A missing or empty page becomes "1"; toInt turns non-numeric text into -1 before it
		// reaches the scroller.
		if ( tempPage== null || "".equals(tempPage[0]))
		{
			tempPage = page;
		}
		l_server_side.put("scrollbar",null);
		l_server_side.put("page",tempPage[0]);
		scroller.setPage(toInt(tempPage[0]));
		String query ;
		String enterpriseId = getSession().getValue(("enterpriseid")).toString();
		List queryParams = new ArrayList();
		// Default query: every group of the enterprise, newest first, with both counts taken from
		// correlated subqueries.
		query = "select METRIC_GROUP_NAME, METRIC_GROUP_ID, (select count(c.metric_id) from si_metric_group_details_v c where c.metric_group_id = a.metric_group_id) METRIC_COUNT, (select count(user_id) from SI_METRIC_GROUP_USERS_V d where d.metric_group_id = a.metric_group_id) USER_COUNT from SI_METRIC_GROUPS a where ENTERPRISE_ID=?"
				+ " order by creation_date desc";
		queryParams.add(enterpriseId);
			
		try
		{
            connection = getDefaultConnection(CLASS_ID, false);
             // A null or empty search term becomes "%%", which LIKE matches against any value.
             // With a metric name given, groups are filtered on both names; with only a group
             // name, on that name; with neither, the default query stays.
             if ((searchPattern != null) || (infoletSearchName != null))
                {
                    if (searchPattern == null)
                        searchPattern = new String[] {"%%"};
                    if ("".equals(searchPattern[0]))
                        searchPattern[0]="%%";
                    if ((infoletSearchName == null) || ("".equals(infoletSearchName)))
                        infoletSearchName="%%";
		    if (!infoletSearchName.equals("%%"))
		    {
                     // The join returns one row per matching metric, so distinct reduces it to one
                     // row per group; this query has no ordering.
                     query = "select distinct(a.metric_group_name), a.metric_group_id, (select count(c.metric_id) from si_metric_group_details_v c where c.metric_group_id = a.metric_group_id) METRIC_COUNT, (select count(user_id) from SI_METRIC_GROUP_USERS_V d where d.metric_group_id = a.metric_group_id) USER_COUNT from si_metric_groups a,  si_metric_group_details_v b "
									+" where upper(a.metric_group_name) like "
									+" upper(?) and "
									+" a.enterprise_id=? and "
									+" a.metric_group_id=b.metric_group_id  "
									+" and "
									+" upper(b.metric_name) like upper(?)";
                     queryParams.clear();
                     // User wildcards are mapped to SQL, so "sales*q+1" becomes "sales%q 1"; upper
                     // on both sides makes the match case-insensitive.
                     queryParams.add(searchPattern[0].replace('*','%').replace('+',' '));
                     queryParams.add(enterpriseId);
                     queryParams.add(infoletSearchName.replace('*','%').replace('+',' '));
                                    }
                     else if (!searchPattern[0].equals("%%") && (infoletSearchName.equals("%%"))) 
		     {
			query = " select metric_group_name, metric_group_id, (select count(c.metric_id) from si_metric_group_details_v c where c.metric_group_id = a.metric_group_id) METRIC_COUNT, (select count(user_id) from SI_METRIC_GROUP_USERS_V d where d.metric_group_id = a.metric_group_id) USER_COUNT from  si_metric_groups a where upper(metric_group_name) "
					 + " like upper(?) and ENTERPRISE_ID=?"
                     + " order by creation_date desc";
			queryParams.clear();
			queryParams.add(searchPattern[0].replace('*','%').replace('+',' '));
			queryParams.add(enterpriseId);
                                    }



				if (searchName != null)
				{
				l_server_side.put("search_name",searchName[0]);
				l_server_side.put(":search_name",searchName[0]);
				}
	
			}
            // Values are bound in list order, matching the order of the ? markers in the chosen
            // query.
            PreparedStatement pstmt = connection.prepareStatement(query);
            csmt = pstmt;
            for (int i = 0; i < queryParams.size(); i++)
                pstmt.setString(i + 1, (String) queryParams.get(i));
			Logger.debug(CLASS_ID, " QUERY " + query, null);
            rs = pstmt.executeQuery();
		}
			
		catch (SQLException sql)
		{
			Logger.debug(CLASS_ID, " QUERY FAILED " + sql.getMessage(), null);
		}
		catch (Exception e)
		{
			Logger.debug(CLASS_ID, " QUERY FAILED " + e, null);
		}
        Vector temp = new Vector();  // rows of the current page
	try
	{
		// read the results until done or next is null

		while ( rs != null && rs.next() )
		{
			// Every row is read, but only those on the requested page are kept.
			if (scroller.next())
            {
				HashMap hm = new HashMap();
				hm.put("x_metric_group_id", rs.getString("METRIC_GROUP_ID"));
				hm.put("x_metric_group_name", rs.getString("METRIC_GROUP_NAME"));
	
				// A zero count shows the assign image and any other count the pencil image; the
				// value closes the quoted file name itself and adds width, height and border
				// attributes.
				if(rs.getInt("METRIC_COUNT") == 0)
				   hm.put(".editInfoletImage", "assign_now.gif\" width=60 height=9 border=\"0\" ");
	
				else
					hm.put(".editInfoletImage", "new_pencil.gif\" width=18 height=15 border=\"0\" ");

				if(rs.getInt("USER_COUNT") == 0)
				   hm.put(".editUserImage", "assign_now.gif\" width=60 height=9 border=\"0\" ");
			
				else
					hm.put(".editUserImage", "new_pencil.gif\" width=18 height=15 border=\"0\" ");	
	
				hm.put("page",tempPage[0]);
                hm.put(":x_metric_group_name",rs.getString("METRIC_GROUP_NAME"));
                if (searchName != null)
                {
                    // Search terms are shown with '%' turned back into '*'.
                    hm.put("search_name", searchName[0].replace('%','*'));
                    hm.put(":search_name", searchName[0].replace('%','*'));
                  }
				
				triggerRowColor(hm);
				// add the row to the list

				temp.add(hm);

            }
    	}

	}
				    catch(SQLException sql)
{
	// the rows read so far are still shown
}
finally
{
	// Releases the statement, result set and connection even after a read error.
	SQLHelper.closeStatement(csmt);
	SQLHelper.closeResultSet(rs);
	returnConnection(connection);
}

	HashMap[] result = new HashMap[temp.size()];
	temp.copyInto(result);
	l_server_side.put("groups",result);


	l_server_side.put("MTR_MNG","_on");
    if (searchName != null)
        {
              // Replaces the value stored earlier with its SQL form, wildcards mapped.
              l_server_side.put("search_name",searchName[0].replace('*','%').replace('+',' '));
           }

    String infolet_search_name = getStringParameterValue("infolet_search_name", null, 0);
    if (( infolet_search_name!= null) && (infolet_search_name.length() > 0)) {
        l_server_side.put("infolet_search_name",infolet_search_name.replace('*','%').replace('+',' '));
    }

    // Builds the query string for the scroll links, each term URL-encoded with '%' shown as '*'.
    String paramString = null;
    if (null != searchName)
    {   paramString = "&search_name="+HttpUtils.urlEncode(searchName[0].replace('%','*'));
    }
    if ((infolet_search_name!= null) && (infolet_search_name.length() > 0)) {
        paramString  = paramString+"&infolet_search_name="+HttpUtils.urlEncode(infoletSearchName.replace('%','*'));
    }
	scroller.apply(l_server_side, paramString);

	l_server_side.put("helppage","Intro_to_Metric_Groups.htm");
	return l_server_side;
	}



   /**
    * Any posted checkbox1 value passes and returns null; with none, the page is returned with an
    * "*" marker.
    */
   HashMap validateFormData() 
    {
	
    
        String[] check= getStringParameterValues("checkbox1");
		if(check != null)
			return null;

		HashMap l_server_side = getSessionData();
		l_server_side.put("err_mark","*");
		
		return l_server_side;
	}

	

	String getTemplateName()
	{
		return "metricmgr_manage_metric_groups_template.htm";
	
	}


    /**
	 * getSubmitPage
	 *
	 * @return String
	 */
	String getSubmitPage()
	{	

        // Reloads the list with the current search_name.
        return "Managemetricgroups"+"?"+"search_name="+getStringParameterValue("search_name");	
	}	

	String getCancelPage()
	{	
        return null;	
	}

	/**
	 * Returns -1 for text that does not parse, null included, for example "abc" gives -1 and "3"
	 * gives 3.
	 */
	int toInt( String occurrences )
	{
		int occurs_int=-1;
		try
		{
	    	occurs_int=Integer.parseInt( occurrences );
		}
		catch( NumberFormatException err )
		{
		}

		return occurs_int;
    
	}

} // END CLASS
