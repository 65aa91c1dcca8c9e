/*
 * Serves the edit form for one table of a vendor application. producePageData reads the table's
 * name and description by application id and table id. validateFormData checks the name and passes
 * the request to Createapptable. The submit and cancel pages lead back to the Manageapptables
 * list. Search text, parent search text and page numbers travel from request to map to URL, so the
 * list reopens where it was left. Both data methods fill the map returned by getSessionData, and
 * the database handles are fields that producePageData opens and closes within one call.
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

public class Editapptable extends BaseFormProcessor {
	
	/**
	 * Obtained in producePageData and handed back through returnConnection once the query's
	 * statement and result set are closed.
	 */
	private Connection connection;

    /**
     * Kept as fields rather than locals so the finally block can close whichever of them the try
     * block managed to open.
     */
    PreparedStatement  csmt = null;
    ResultSet rs = null;
    
    
    //constructor
	public Editapptable() {
		setUseWrapper(true);	
	}

	
	/**
	 * Single responsibility, MANAGE_COMPANIES, returned by getAllowences to the base class.
	 */
	static final Object[] ALLOWED_RESPS = new Object[] {
		ResponsibilitiesHelper.MANAGE_COMPANIES
	};

    protected Object[] getAllowences() {
        return ALLOWED_RESPS;
    }
	
    /**
     * Builds the map for the edit template: it records the current user as both creator and
     * updater, copies the navigation parameters with defaults, then adds the table's stored name
     * and description.
     */
    HashMap producePageData() {
		HashMap hm = getSessionData();
		hm.put("SYS_MNG", "_on");
		hm.put("at", "@");
		// set default parameters
		String eff_userid = getSession().getValue("userid").toString();
		hm.put("x_updated_by", eff_userid);
		hm.put("x_created_by", eff_userid);
		// The same application name goes in under two keys, with and without a leading colon.
		hm.put(":x_vendor_application_name", getStringParameterValue("x_vendor_application_name"));
		hm.put("x_vendor_application_name", getStringParameterValue("x_vendor_application_name"));
		
		String var_search_name = "";
		String var_parent_search_name = "";
		String var_parent_search_page = "1";

		// A missing parameter keeps its default, so a first visit gives empty searches and parent
		// page 1.
		if (getStringParameterValue("search_name") != null) var_search_name = getStringParameterValue("search_name");
		if (getStringParameterValue("parent_search_name") != null) var_parent_search_name = getStringParameterValue("parent_search_name");
		if (getStringParameterValue("parent_page") != null) var_parent_search_page = getStringParameterValue("parent_page");

		hm.put("search_name", var_search_name);
		hm.put("parent_search_name", var_parent_search_name);
		hm.put("parent_page", var_parent_search_page);
		
		// The inner catch records SQL errors. The outer one catches anything else raised while
		// connecting or reading, such as a runtime exception, and records it under the same
		// err_alert key.
		try {
		   try {
		       hm.put("x_table_id", getStringParameterValue("x_table_id"));
		       hm.put("app_id", getStringParameterValue("x_vendor_application_id"));
		       hm.put("page", getStringParameterValue("page"));
			   connection = getDefaultConnection("Editapptables", false);
		       csmt = connection.prepareStatement("select table_NAME, DESCRIPTION from si_app_tables_v where vendor_application_id=? and table_id=?"); 
		       csmt.setString(1, getStringParameterValue("x_vendor_application_id"));
		       csmt.setString(2, getStringParameterValue("x_table_id"));
		       rs = csmt.executeQuery();
		       // Only the first matching row is read; the id pair is expected to select a single
		       // table.
		       rs.next();
		       // A stored value of "." means no value, so the key is left out and the field stays
		       // blank. The description check puts the literal first, so a null description is
		       // also skipped.
		       if (!(rs.getString("table_name").equals("."))) hm.put("x_table_name", rs.getString("table_name"));
		       if (!(".".equals(rs.getString("description")))) hm.put("x_description", rs.getString("description"));
		   } catch (SQLException ex) {
		   	  hm.put("err_alert", ex);
		   }
		} catch (Exception e) {
			hm.put("err_alert", e);
		} finally {	
			SQLHelper.closeStatement (csmt);
		  	SQLHelper.closeResultSet (rs);
		}
		
		returnConnection(connection);
		
		// set help page 
		hm.put("helppage", "Edit_Table.htm");

		return hm;
	}

	/**
	 * Returns null when Createapptable reports no result. Otherwise it returns the map with
	 * err_alert set and the submitted values put back so the form redisplays as typed.
	 */
	HashMap validateFormData (){
    	int err_exist = 0;
    	HashMap hm = getSessionData();
    	String [] paramValues = null;
    	int valid = 0;
    	int bulk_upload = 0;
    	int email_err_exist = 0;
    	
        // An empty table name sets the "*" marker and blocks the save; a filled one clears any
        // earlier marker.
        if (getStringParameterValues("x_table_name")[0].equals("")) {
        	hm.put("x_table_name_err", "*");
        	err_exist = 1;
        } else {
        	hm.put("x_table_name_err", "");
        }

        if (err_exist == 0){
		    // The save is delegated to Createapptable, which is served the same request, response
		    // and servlet, so it reads the same form parameters.
		    Createapptable obj = new Createapptable ();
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
			   // The exception text becomes the result, so a failure is reported to the user
			   // rather than being treated as success.
			   result = String.valueOf(ex);
		   }
		   if (obj_err == 1){
       	       return null;
           } else {	        	
			   // Each submitted value is copied back only when the parameter was sent.
			   paramValues = getStringParameterValues("search_name");
			   if (paramValues!= null) hm.put("search_name", paramValues[0]);
			   
			   paramValues = getStringParameterValues("x_description");
			   if (paramValues!= null) hm.put("x_description", paramValues[0]);
			   
			   paramValues = getStringParameterValues("x_table_name");
			   if (paramValues!= null) hm.put("x_table_name", paramValues[0]);
			   
               // The result text is passed as argument 0 to the "specific" message pattern from
               // the resource bundle.
               hm.put("err_alert", MessageFormat.format(getResource().getString("specific"), result));
               return hm;
           }
        } else {
        	
			   paramValues = getStringParameterValues("search_name");
			   if (paramValues!= null) hm.put("search_name", paramValues[0]);
			   
			   paramValues = getStringParameterValues("x_description");
			   if (paramValues!= null) hm.put("x_description", paramValues[0]);
			   
			   paramValues = getStringParameterValues("x_table_name");
			   if (paramValues!= null) hm.put("x_table_name", paramValues[0]);

			   
        	// When validation fails the generic "general" message is shown, and the "*" markers
        	// point to the empty fields.
        	hm.put("err_alert", getResource().getString("general"));
        	return hm;
        }
  	}
	
	String getTemplateName() {
		return "sysadmin_edit_application_table_template.htm";
	}
	
	/**
	 * Builds the list-page URL. Only the application name, search_name and parent_search_name are
	 * URL-encoded; the other values go in as received. With page 2, application id 5, name HR and search "a b", the
	 * result is
	 * Manageapptables?page=2&x_vendor_application_id=5&x_vendor_application_name=HR&page_flag=yes&search_name=a+b&parent_search_name=&parent_page=1.
	 */
	String getSubmitPage() {
		String return_url = "";
		return_url = "Manageapptables?page=" + getStringParameterValue("page");
		return_url = return_url + "&x_vendor_application_id=" + getStringParameterValue("x_vendor_application_id");
		return_url = return_url + "&x_vendor_application_name=" + HttpUtils.urlEncode(String.valueOf(getStringParameterValue("x_vendor_application_name")));
		return_url = return_url + "&page_flag=yes";
		
		String var_search_name = "";
		String var_parent_search_name = "";
		String var_parent_search_page = "1";

		if (getStringParameterValue("search_name") != null) var_search_name = getStringParameterValue("search_name");
		if (getStringParameterValue("parent_search_name") != null) var_parent_search_name = getStringParameterValue("parent_search_name");
		if (getStringParameterValue("parent_page") != null) var_parent_search_page = getStringParameterValue("parent_page");

		return_url = return_url + "&search_name=" + HttpUtils.urlEncode(var_search_name);
		return_url = return_url + "&parent_search_name=" + HttpUtils.urlEncode(var_parent_search_name);
		return_url = return_url + "&parent_page=" + var_parent_search_page;
		return return_url;
	}

	/**
	 * Builds the same URL as getSubmitPage, so cancelling and saving return to the same list
	 * position.
	 */
	String getCancelPage() {
		String return_url = "";
		return_url = "Manageapptables?page=" + getStringParameterValue("page");
		return_url = return_url + "&x_vendor_application_id=" + getStringParameterValue("x_vendor_application_id");
		return_url = return_url + "&x_vendor_application_name=" + HttpUtils.urlEncode(String.valueOf(getStringParameterValue("x_vendor_application_name")));
		return_url = return_url + "&page_flag=yes";

		String var_search_name = "";
		String var_parent_search_name = "";
		String var_parent_search_page = "1";

		if (getStringParameterValue("search_name") != null) var_search_name = getStringParameterValue("search_name");
		if (getStringParameterValue("parent_search_name") != null) var_parent_search_name = getStringParameterValue("parent_search_name");
		if (getStringParameterValue("parent_page") != null) var_parent_search_page = getStringParameterValue("parent_page");

		return_url = return_url + "&search_name=" + HttpUtils.urlEncode(var_search_name);
		return_url = return_url + "&parent_search_name=" + HttpUtils.urlEncode(var_parent_search_name);
		return_url = return_url + "&parent_page=" + var_parent_search_page;
		
		return return_url;
	}
}
