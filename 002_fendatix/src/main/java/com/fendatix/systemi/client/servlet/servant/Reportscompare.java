/*
 * Resolves a requested history date to a stored history instance, then redirects the popup to
 * Reportsstart in compare mode with the viewed instance and that history instance. producePageData
 * first asks Reportshistoryinput to turn the request into a date, then asks Reportshistory for the
 * instance id using a pooled connection, and only then builds the query string. Once the redirect
 * is sent it returns null. On any failure it returns the map carrying ERR_MSG or whatever the
 * helpers stored.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.util.HttpUtils;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;

/**
* Compare Report
*/
public class Reportscompare extends BaseFormProcessor
{
    private static final String CLASS_ID  = "Reportscompare";

    public Reportscompare()
    {
        this.setPopup(true);
    } //Constructor  

    HashMap producePageData()
    {						
        Connection      con                 = null;
        HashMap         hmData              = new HashMap();
        
        int                 nMetricID           = getIntParameterValue("METRIC_ID", 0, 0);
        int                 nReportID           = getIntParameterValue("REPORT_ID", -1, 0);
        String              sDateCode           = getStringParameterValue("DATE_CODE");
        String              sRepParams          = getStringParameterValue("PARAMETERS_FOR_REQ");
		long 				nViewInstanceId     = getLongParameterValue("INSTANCE_ID",0,0);
		
        //History  date
        
        long      nHistoryDate1       =  Reportshistoryinput.getLongDate(req,hmData);
        // Zero means getLongDate could not produce a date, and it is expected to have put the
        // reason under DATE_ERROR. If it did not, string concatenation shows "(null)".
        if (nHistoryDate1 == 0)
        {
            hmData.put("ERR_MSG" ,  getResourceMsg("HISTORY_DATE_ERR") + " (" + (String)hmData.get("DATE_ERROR") + ")");
            return hmData;
        }
        long      nHistoryInstanceId = 0;
         
        try
        {
            con = getDefaultConnection(CLASS_ID, true);
			nHistoryInstanceId = Reportshistory.getHistoryInstanceId( nHistoryDate1,  nMetricID,  hmData, con);
			// A non-positive id ends the request with the map as getHistoryInstanceId filled it;
			// no ERR_MSG is added here. The finally block still runs before this return.
			if (nHistoryInstanceId <= 0) return hmData;  // validation failed 
        }
        catch(SQLException ex)
        {
           Logger.error(CLASS_ID, "Connection not available.", ex); 
		   hmData.put("ERR_MSG", ex.getMessage());   
		   return hmData;
		} //try
		finally
		{
        	// Runs on every exit from the try, including both early returns, so the connection is
        	// back in the pool before the redirect. If getDefaultConnection threw, con is still
        	// null here.
        	returnConnection(con);
        }
        StringBuffer sbQueryString = new StringBuffer();
        sbQueryString.append("Reportsstart");
        sbQueryString.append("?REPORT_ID=").append( nReportID );
        sbQueryString.append("&").append("METRIC_ID=").append(nMetricID);
        sbQueryString.append("&").append("INSTANCE_ID=").append(nViewInstanceId);
        sbQueryString.append("&").append("INSTANCE_ID_2=").append(nHistoryInstanceId);
        // String.valueOf turns a missing parameter into the text "null", which is then encoded and
        // sent instead of failing.
        sbQueryString.append("&").append("DATE_CODE=").append(HttpUtils.urlEncode(String.valueOf(sDateCode)));
        sbQueryString.append("&").append("PARAMETERS_FOR_REQ=").append(HttpUtils.urlEncode(String.valueOf(sRepParams)));
        // With METRIC_ID=3, REPORT_ID=7 and instances 10 and 22 the target starts
        // "Reportsstart?REPORT_ID=7&METRIC_ID=3&INSTANCE_ID=10&INSTANCE_ID_2=22".
        sbQueryString.append("&").append("REP_MODE=").append("MODE_COMPARE");
        sbQueryString.append("&").append("POPUP_FOR_BLANK_PARAMS=false");         
         
        try
        {			
        	redirect(req, resp, sbQueryString.toString());
            // Null is returned only after the redirect has been issued, so no map goes back for a
            // successful request.
            return null;
        }
        catch (IOException  ex)
        {
            Logger.error(CLASS_ID, "Exception occured while forwarding the request." , ex);
            hmData.put("ERR_MSG"  , "Could not forward the request.");
            return hmData;	    	
        }		
        
    } //producePageData    
    
    
    HashMap validateFormData()
    {
        return null;
   } //validateFormData()   
    
    /**
     * An error template fits here, because producePageData returns a map only when something
     * failed.
     */
    String getTemplateName()
    {
        return "myreports_error_template.htmp";
    } //getTemplateName()
    
    String getSubmitPage()
    {
        return null;
    }//getSubmitPage()
            
    String getCancelPage()
    {
        return null;
    }//getCancelPage()    
    
    
} //class Reportscompare
