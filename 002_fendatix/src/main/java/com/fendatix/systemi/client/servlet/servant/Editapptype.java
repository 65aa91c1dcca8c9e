/*
 * Serves the edit form for a vendor application's name, description and version. producePageData
 * loads the row for x_vendor_application_id into the map from getSessionData. validateFormData
 * requires a name and a version, then passes the request to Createapptype. Both exits return to
 * the Manageapptypes list with the search text and page kept. clearErrMsg empties the alert and
 * field markers before each load or check, so markers left from an earlier request do not show.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.util.HttpUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.HashMap;

public class Editapptype extends BaseFormProcessor {
	
	/**
	 * Opened in producePageData and returned in its finally block, together with the statement and
	 * result set fields below.
	 */
	private Connection connection;

    PreparedStatement  csmt = null;
    ResultSet rs = null;
	
    public Editapptype() {
    	setUseWrapper(true);	
    }

	static final Object[] ALLOWED_RESPS = new Object[] {
		ResponsibilitiesHelper.MANAGE_COMPANIES
	};

    protected Object[] getAllowences() {
        return ALLOWED_RESPS;
    }

	/**
	 * Loads the application's current values for editing. A failed query leaves those fields
	 * unset, but the help page is still filled in.
	 */
	HashMap producePageData() {
		HashMap hm = getSessionData();
		hm.put("SYS_MNG", "_on");
		hm.put("at", "@");
		// clear error message variables
		clearErrMsg(hm);
		
		// set default updated by and created by values
		String eff_userid = getSession().getValue("userid").toString();
		hm.put("x_updated_by", eff_userid);
		hm.put("x_created_by", eff_userid);
		// Errors from connecting or querying are stored in err_alert; rs then stays null.
		try {
		   try {
			   connection = getDefaultConnection("Editapptypes", false);
		       csmt = connection.prepareStatement("select application_name, description, version from si_vendor_applications where vendor_application_id=?"); 
		       csmt.setString(1, getStringParameterValue("x_vendor_application_id"));
		       rs = csmt.executeQuery();
		   } catch (SQLException ex) {
		       hm.put("err_alert", ex);
		   }
		} catch (Exception e) {
		    hm.put("err_alert", e);
		}

		// fill the text fields from the database, which are to be updated
		try {
		       // With no result set, this throws into the empty catch below, which skips the field
		       // copying without overwriting the err_alert already recorded.
		       if (rs == null) throw new SQLException("Query for application type did not run");
		       // Only the first row is used; vendor_application_id is expected to match one
		       // application.
		       rs.next();
			   hm.put("x_application_name", rs.getString("application_name"));
			   hm.put("x_description", rs.getString("description"));
			   hm.put("x_version", rs.getString("version"));
			   // The id, search and page come from the request, not the database, so the form can
			   // carry them on to submit and cancel.
			   hm.put("x_vendor_application_id", getStringParameterValue("x_vendor_application_id"));
			   hm.put("search_name", getStringParameterValue("search_name"));
			   hm.put("page", getStringParameterValue("page"));
		} catch (SQLException ex) {
	    } finally {	
				SQLHelper.closeStatement (csmt);
			  	SQLHelper.closeResultSet (rs);
				returnConnection(connection);
		}
		
		// set help page 
		hm.put("helppage", "Edit_Application_Type.htm");
		
		return hm;
	}

	/**
	 * Checks every required field before deciding, so an empty name and an empty version are both
	 * marked in one pass. Returns null when Createapptype yields no result; otherwise it returns
	 * the map with an alert.
	 */
	HashMap validateFormData (){
    	int err_exist = 0;
    	HashMap hm = getSessionData();
    	clearErrMsg(hm);
    	String [] paramValues = null;
    	int valid = 0;
    	int bulk_upload = 0;
    	int email_err_exist = 0;
    	
//      ***************validate version ***************************
        if (getStringParameterValues("x_version")[0].equals("")) {
        	hm.put("x_version_err", "*");
        	err_exist = 1;
		}
        else{
        	hm.put("x_version_err", "");
        }
        
//      ************* validate application name *****************
        if (getStringParameterValues("x_application_name")[0].equals("")) {
        	hm.put("x_application_name_err", "*");
        	err_exist = 1;
		}
        else{
        	hm.put("x_application_name_err", "");
		}
  

        if (err_exist == 0){
		    // Createapptype performs the save using the same request, so it sees the same
		    // submitted fields.
		    Createapptype obj = new Createapptype ();
		    String result = null;
		    int obj_err = 0;
			try {
           	   obj.serve(req, resp, servlet);
		       result = obj.getresult();
		       // a null result leaves nothing to report
		       if (result == null) {
		          obj_err = 1;
		       }
			} catch (Exception ex) {
			   // The exception's toString text is shown as the result of the failed save.
			   result = ex.toString();
		   }
		   if (obj_err == 1){
       	       return null;
           } else {	        	
        	   // Submitted values, including the id, are put back only when present, so the
        	   // redisplayed form keeps what the user entered.
        	   paramValues = getStringParameterValues("search_name");
        	   if (paramValues!= null)hm.put("search_name", paramValues[0]);
        	   
        	   paramValues = getStringParameterValues("x_description");
			   if (paramValues!= null) hm.put("x_description", paramValues[0]);
			   
			   paramValues = getStringParameterValues("x_version");
			   if (paramValues!= null) hm.put("x_version", paramValues[0]);
			   
			   paramValues = getStringParameterValues("x_vendor_application_id");
			   if (paramValues!= null) hm.put("x_vendor_application_id", paramValues[0]);
			   
			   paramValues = getStringParameterValues("x_application_name");
			   if (paramValues!= null) hm.put("x_application_name", paramValues[0]);
			   
               // The result fills argument 0 of the "specific" message pattern.
               hm.put("err_alert", MessageFormat.format(getResource().getString("specific"), result));
               return hm;
           }
        } else {
        	
        	paramValues = getStringParameterValues("search_name");
     	    if (paramValues!= null) hm.put("search_name", paramValues[0]); 
     	   
        	paramValues = getStringParameterValues("x_description");
			   if (paramValues!= null) hm.put("x_description", paramValues[0]);
			   
			   paramValues = getStringParameterValues("x_version");
			   if (paramValues!= null) hm.put("x_version", paramValues[0]);
			   
			   paramValues = getStringParameterValues("x_vendor_application_id");
			   if (paramValues!= null) hm.put("x_vendor_application_id", paramValues[0]);
			   
			   paramValues = getStringParameterValues("x_application_name");
			   if (paramValues!= null) hm.put("x_application_name", paramValues[0]);
			  
        	// Validation failures get the generic "general" message, and the "*" markers identify
        	// the fields.
        	hm.put("err_alert", getResource().getString("general"));
        	return hm;
        }
  	}
    
	String getTemplateName() {
		return "sysadmin_edit_application_type_template.htm";
	}

    /**
     * Submit and cancel both return to the list page. The search is URL-encoded, and a missing
     * one appears as the text null. With search_name abc and page 3, the result is
     * Manageapptypes?search_name=abc&page=3.
     */
    String getSubmitPage() {
    	return "Manageapptypes?search_name=" + HttpUtils.urlEncode(String.valueOf(getStringParameterValue("search_name")))
    	    + "&page=" + getStringParameterValue("page");
    }
    
    /**
     * Identical to getSubmitPage, so both buttons return to the same search and page.
     */
    String getCancelPage() {
    	return "Manageapptypes?search_name=" + HttpUtils.urlEncode(String.valueOf(getStringParameterValue("search_name")))
    	    + "&page=" + getStringParameterValue("page");
    }
    
    /**
     * Resets the alert and both field markers to empty strings, so the template shows no error
     * until a check sets one.
     */
    private void clearErrMsg(HashMap hm) {
    	hm.put("err_alert", "");
    	hm.put("x_application_name_err", "");
    	hm.put("x_version_err", "");
    }
}
