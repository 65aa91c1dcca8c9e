/*
 * Prepares a page that submits the current request's parameters to a form provider URL.
 * producePageData resolves the provider from the form_engine_id parameter, or else from the
 * metric's PUSH_PROVIDER column, stores it under .url, and encodes every request parameter into
 * the .tags string. The finally block returns the connection and fills .tags and the loading
 * messages even when an earlier step failed.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.servlet.helper.FormProviderHelper;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.util.HttpUtils;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.HashMap;

/**
 * Launches a temporary page which posts to the URL and displays its output
 */
public class Tempfrm extends BaseFormProcessor {
    /**
     * CLASS_ID
     */
    private static final String CLASS_ID = "Tempfrm";

    /**
     * constructor
     */
    public Tempfrm() {
        setUseWrapper(true);
    }
    /**
     * @see com.fendatix.systemi.client.servlet.servant.FormProcessor#producePageData()
     */
    HashMap producePageData() {
        Connection con = null;
        Logger.debug("Tempfrm", "Loading temp page", null);
        HashMap hm = new HashMap();

        StringBuffer sb = new StringBuffer();
		// The wrapper chosen in the constructor is replaced per request: it is dropped for
		// requests from a zaplet email or carrying wrapper=no.
		if ((!isRequestFromZapletEmail()) && (!"no".equals(getStringParameterValue("wrapper"))) ) {
			setUseWrapper(true);
		} else {
			setUseWrapper(false);
		}

        long mid = getLongParameterValue("id", -1, 0);
        try {
            con = getDefaultConnection("Tempfrm", false);
            String sql = "SELECT PUSH_PROVIDER FROM SI_METRICS_T WHERE METRIC_ID = "+mid;
            int formid = getIntParameterValue(Tempfrm.PN_FORM_ENGINE,-1,0);
            // A form engine id of -1, the default when the parameter is absent, falls back to the
            // metric's push provider; the id parameter also defaults to -1.
            if(formid == -1) {
            	formid = SQLHelper.executeQuery(con, sql, 1, -1);
            }
            String url = FormProviderHelper.getProvider(servlet.getServletContext(), con, formid);
            Logger.debug("Tempfrm", "URL:"+url, null);
            hm.put(".url", url);
        }
        catch(SQLException se) {
            Logger.error("Tempfrm", "Error while getting push provider "+se.getMessage(), null);
        }
        // get all parameters that came from request
        try {
	        Enumeration le = req.getParameterNames();
	        while(le.hasMoreElements()) {
	            String key = (String) le.nextElement();
	            String value = getStringParameterValue(key);
	            if (value != null) {
	            	value = HttpUtils.urlEncode(value);
	            }
	            // Each pair ends with &, so parameters a and b give "a=...&b=...&" with a trailing
	            // separator.
	            sb.append(key).append("=").append(value).append("&");
	        }
			
		} catch (Exception e) {
			// Returning null discards the map, though the finally block still runs and returns the
			// connection.
			return null;
		}	finally {
        returnConnection(con);
		hm.put(".tags", sb.toString());
        hm.put("form_loading", getResource().getString("form_loading"));
        hm.put("please_wait", getResource().getString("please_wait"));
		}
        return hm;
    }
    /**
    * @see com.fendatix.systemi.client.servlet.servant.FormProcessor#validateFormData()
    */
    HashMap validateFormData() {
        return null;
    }

    /**
     * 
     * @see com.fendatix.systemi.client.servlet.servant.FormProcessor#getTemplateName()
     */
    String getTemplateName() {
    	return "temp_frame.htm"; 
    }

    /**
     * 
     * @see com.fendatix.systemi.client.servlet.servant.FormProcessor#getSubmitPage()
     */
    String getSubmitPage() {
    	return null;
    }

    /**
     * 
     * @see com.fendatix.systemi.client.servlet.servant.FormProcessor#getCancelPage()
     */
    String getCancelPage() {
    	return null;
    }
    
   protected boolean isTitleNeeded()
   {
       return false;
   }
   
   public static final String
   		PN_FORM_ENGINE = "form_engine_id";

}
