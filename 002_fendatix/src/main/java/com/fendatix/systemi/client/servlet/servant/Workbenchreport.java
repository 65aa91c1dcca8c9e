/*
 * Lists rows of SI_APPLICATION_ERROR_LOG for one error type within a recent window, newest first,
 * paged through a ScrollHelper. producePageData reads the filters, builds and binds the query,
 * then walks the result set up to a configured row cap. The scroller picks which of those rows
 * belong on the current page. The filters are written back into the next and previous links, so
 * each page request repeats the same search. Failures are only logged, and the session map is
 * returned with whatever rows were collected.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.constant.WorkBenchConstants;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * This class generates the page to view the application error log.
 */

public class Workbenchreport extends BaseFormProcessor {
	

    public Workbenchreport()
    {
    	setPopup(true);
		scroller = new ScrollHelper(10, 5);        
    }

	HashMap producePageData()
	{
		HashMap m = getSessionData();
		m.clear();
        m.put("SYS_MNG","_on");

        Connection con = null;
        PreparedStatement stmt = null ;
        ResultSet rs = null;
        long count = 0;
		String errType      = getStringParameterValue("errType", "", SEARCH_BUFFER);	
        long period         = getLongParameterValue("period", -1, SEARCH_BUFFER);		
		String entId        = getStringParameterValue("entID", "", SEARCH_BUFFER);	
		String appId        = getStringParameterValue("appID", "", SEARCH_BUFFER);	

        // The period is in hours, and dividing by 24 gives days for sysdate arithmetic; a period
        // of 48 keeps rows updated in the last two days.
        String QUERY =
        	new StringBuffer()
			.append("SELECT ERROR_SOURCE_ID,  ERROR_SOURCE_NAME,   ERROR_TYPE,  ERROR_MESSAGE,  CREATION_DATE,  ENTERPRISE_NAME,  APPLICATION_NAME  FROM SI_APPLICATION_ERROR_LOG  WHERE ERROR_TYPE = ?")
			.append(" AND LAST_UPDATE_DATE >  sysdate - (").append(period).append("/24)")
			.toString();
		
		// DBERROR rows are not filtered by enterprise or application, so the query then has one
		// placeholder instead of three.
		if ( ! errType.equals("DBERROR"))
			QUERY = QUERY.concat( 
				new StringBuffer()
				.append(" AND ENTERPRISE_ID = ?")
				.append("\tAND APPLICATION_ID = ?").toString()); 

		// The scroller takes its current page from the request before any rows are counted.
		scroller.setPage(req);

		try
        {
        	ArrayList alValue = new ArrayList();
        	// The list is stored before the connection opens, so the template gets an empty list
        	// even when the query fails.
        	m.put(  "outputRows", alValue);

            m.put("currentTime", new java.util.Date());
            con = getDefaultConnection(CLASS_ID, false) ;
			String query = new StringBuffer().append(QUERY).append(
				" ORDER BY CREATION_DATE DESC").toString();
            stmt = con.prepareStatement(query);
            stmt.setString(1, errType);
            // This must mirror the condition that built the query, because binding parameters 2
            // and 3 when they are absent would fail.
            if ( ! errType.equals("DBERROR"))
            {
            	stmt.setString(2, entId);
            	stmt.setString(3, appId);
            }
            rs=stmt.executeQuery();
			
			// Limits the rows read to the size defined in the property file (RESULTSETSIZE).
			
			HashMap resultSet = null ;	
			// A missing, blank or unparseable RESULTSETSIZE comes back as -1 and is replaced by
			// the 20000-row cap; a configured -1 is treated the same way.
			long resSize = parseLong(Controller.getProperties().getProperty("RESULTSETSIZE"));
			if(resSize == -1)
			       resSize = MAX_RESULTSETSIZE ;
			       // count covers every row read, not only those on the current page; with
			       // RESULTSETSIZE 500, at most 500 rows are examined across all pages.
			       while(rs.next() && resSize > count)
			{
				count++;
				
				// Only rows the scroller accepts for the current page are copied into the output
				// list.
				if(scroller.next())
				{
                    resultSet = new HashMap(); 
                    resultSet.put("sourceID", rs.getString(1));
                    resultSet.put("sourceName", rs.getString(2)); 
                    resultSet.put("errorType", rs.getString(3));
                    resultSet.put("errorMsg", rs.getString(4));
                    resultSet.put("creationDate", rs.getString(5));
                    resultSet.put("entName", rs.getString(6));
                    resultSet.put("appName", rs.getString(7));
                    alValue.add(resultSet); 
                }
            }
			
			// for maintaining the select criteria in the next and previous links.
			scroller.apply(m, new StringBuffer()
			.append("&period=").append(period).append("&errType=").append(errType)
			.append("&entID=").append(entId).append("&appID=").append(appId).toString());
			
			// Zero means no row matched at all, not merely that the current page is empty.
			if(count == 0)
			{
				 String alertStr = getResource().getString("NO_DATA");
				 m.put("err_alert", alertStr);
			}
		}

        catch (SQLException sqle)
        {
			Logger.error(CLASS_ID, "Error in reading data"+sqle.getMessage(), null);
        }

		catch(Exception ex)
		{
			Logger.error(CLASS_ID, "Exception ",ex);
		}
		
		finally
        {
            SQLHelper.closeResultSet(rs) ;
            SQLHelper.closeStatement(stmt) ;
            if(con!=null) returnConnection(con);
        }

		return m;
    }

    /**
     * Returns FULLRESULTSET_ID for null, blank or unparseable text, logging the parse failure, so
     * the caller needs one check for an unset limit.
     */
    private long parseLong(String strValue)
	{
		try
		{
			if ( strValue == null || strValue.trim().equals(""))
			return FULLRESULTSET_ID;
			return Long.parseLong(strValue);
		}
		catch (NumberFormatException e)
        {
			Logger.error(CLASS_ID,    "number format excetpion ", e);
            return FULLRESULTSET_ID;
		}

		catch (Exception e)
		{
			Logger.error(CLASS_ID, "Exception ", e);
			return FULLRESULTSET_ID;
		}
	}

	HashMap validateFormData()
	{
		return null;
	}

	/*
	 * (non-Javadoc)
	 * @see com.fendatix.systemi.client.servlet.servant.BaseFormProcessor#getSubmitPage()
	 */
	String getSubmitPage()
	{
		return null;
	}

	String getCancelPage()
	{
		return null;
	}

	String getTemplateName()
	{
		return "sysadmin_workbench_report.htmp";
	}
	
	/**
	 * Created once in the constructor and pointed at the requested page by setPage on each call.
	 */
	private ScrollHelper scroller = null;


	private static final String CLASS_ID = "Workbenchreport";
	private static final int SEARCH_BUFFER = 0;
	private static final long FULLRESULTSET_ID = -1;
	private static final long MAX_RESULTSETSIZE = 20000; 
	
    protected Object[] getAllowences()
    {
        return WorkBenchConstants.ALLOWED_RESPS;
    }
}
