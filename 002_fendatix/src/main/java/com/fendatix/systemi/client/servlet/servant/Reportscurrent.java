/*
 * Redirects the popup to Reportsstart for the current view of a report, passing the report,
 * metric, date code and request parameters and switching off the blank-parameter popup. Unlike the
 * compare page it sends no instance ids and no mode. producePageData returns null once the
 * redirect is sent, and returns a map with ERR_MSG only when the redirect throws IOException.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.util.HttpUtils;

import java.io.IOException;
import java.util.HashMap;

/**
* Current View
*/
public class Reportscurrent extends BaseFormProcessor
{
    private static final String CLASS_ID  = "Reportscurrent";

    public Reportscurrent()
    {
        this.setPopup(true);
    } //Constructor  

    HashMap producePageData()
    {						
        HashMap         hmData              = new HashMap();
        
        int                 nMetricID           = getIntParameterValue("METRIC_ID", 0, 0);
        // A missing REPORT_ID becomes -1 and a missing METRIC_ID becomes 0. Both are forwarded
        // without checks.
        int                 nReportID           = getIntParameterValue("REPORT_ID", -1, 0);
        // DATE_CODE and PARAMETERS_FOR_REQ are URL-encoded before they are appended.
        String              sDateCode           = getStringParameterValue("DATE_CODE");
        String              sRepParams          = getStringParameterValue("PARAMETERS_FOR_REQ");
        
        StringBuffer sbQueryString = new StringBuffer();
        sbQueryString.append("Reportsstart");
        sbQueryString.append("?REPORT_ID=").append( nReportID );
        sbQueryString.append("&").append("METRIC_ID=").append(nMetricID);
        // String.valueOf turns an absent value into the text "null", which is encoded and sent as
        // is.
        sbQueryString.append("&").append("DATE_CODE=").append(HttpUtils.urlEncode(String.valueOf(sDateCode)));
        sbQueryString.append("&").append("PARAMETERS_FOR_REQ=").append(HttpUtils.urlEncode(String.valueOf(sRepParams)));
        sbQueryString.append("&").append("POPUP_FOR_BLANK_PARAMS=false");         
         
        try
        {			
        	redirect(req, resp, sbQueryString.toString());
            // Returning null marks a request fully handled by the redirect.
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
    
    String getTemplateName()
    {
        // This template serves only the failure case, since the map is returned only when the
        // redirect failed.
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
    
    
} //class Reportscurrent
