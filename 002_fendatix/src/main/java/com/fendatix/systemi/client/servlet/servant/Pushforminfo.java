/*
 * Builds the data for a page that shows debug information about one infolet and its columns.
 * producePageData takes the default connection and reads the infoletid request parameter.
 * fillDebugInfo then gathers the infolet details and the current page of column maps through
 * PFDebugInfo. The connection goes back in finally, and errors are stored under .err_alert instead
 * of being thrown.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.servlet.helper.PFDebugInfo;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Vector;

public class Pushforminfo extends BaseFormProcessor
{
    private static String CLASS_ID ="Pushforminfo";
    private static String INFOLET_ID = "infoletid";

    public Pushforminfo()
    {
        setUseWrapper(true);	
    }

    HashMap producePageData()
    {
        HashMap allData = new HashMap();
        Connection con = null;
        try
        {
            con = getDefaultConnection(CLASS_ID, false);
            String infoletid = getStringParameterValue(INFOLET_ID);
            // Concatenating with "" turns a missing parameter into the string "null".
            fillDebugInfo(allData,con, infoletid+"");
            return allData;
        }
        catch (SQLException e)
        {
            Logger.error(CLASS_ID, "Problem in getting connection.", e);
            allData.put(".err_alert",e.getMessage());
            return allData;
        }
        finally
        {
            returnConnection(con);
        }
    }

    void fillDebugInfo(HashMap allData, Connection con,String infoletid)
    {
    	try
    	{
			PFDebugInfo debugInfo = new PFDebugInfo(this);
			debugInfo.init(con,infoletid);	

			allData.put(INFOLET_ID,infoletid);
			allData.put("currenttab",getStringParameterValue("currenttab"));

			allData.putAll(debugInfo.getInfoletInformation());

			int columnCount = debugInfo.getColumnCount();
			// With no columns, the infolet details stay in allData but no columnlist or paging
			// data is added.
			if(columnCount < 1)
			{
				allData.put(".err_alert","No Columns found");
				return;
			}

			// scrolling.next() skips columns outside the current page, so only visible columns are
			// fetched and row-coloured; apply then adds the paging entries to allData.
			ScrollHelper scrolling = new ScrollHelper(10,5);
			scrolling.setPage(req);

			setDarkRowColor(false);

			Vector columns = new Vector();
			for(int count = 0 ; count < columnCount ; count++)
			{
			    	if(!scrolling.next())
					continue;

				HashMap h = debugInfo.getColumnInformation(count);
				triggerRowColor(h);
				columns.addElement(h);
			}

			allData.put("columnlist",columns);

			scrolling.apply(allData);
    	}
    	catch(Exception e)
    	{
    		    allData.put(".err_alert", e.getMessage());
    	}

    }

    protected Object[] getAllowences()
	{
		return new Object[]{ResponsibilitiesHelper.MANAGE_PROCESSFLOW};
	}

    HashMap validateFormData()
    {
    	    return null;
    }

    String getTemplateName()
    {
    	    return "push_inputform_info_template.htm";
    }

    String getSubmitPage()
    {
   	    return "";
    }

    String getCancelPage()
    {
   	    return "";
    }
}
