/*
 * Serves the edit form for one column of an application table. producePageData loads the column's
 * name, width, description and type, and builds the data-type dropdown from METRIC_COLUMN_TYPE
 * lookup codes 1 to 4. The dropdown's names and codes are also stored in the session map as the
 * parallel vectors dbvector and dbcodevector. validateFormData reads those vectors back from the
 * same map to rebuild the dropdown, so producePageData must run first in the same session. After
 * the required fields and type are checked, the request goes to Createcolumns, and submit and
 * cancel return to the Managecolumns list with all search and page state kept.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.util.HttpUtils;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Vector;

public class Editcolumns extends BaseFormProcessor{
	
	/**
	 * Opened in producePageData and returned after the finally block has closed the statements and
	 * result sets.
	 */
	private Connection connection;
	
	/**
	 * rs holds the lookup rows and rs1 the column row; both are closed in producePageData's
	 * finally block.
	 */
	ResultSet rs 	    = null;
	ResultSet rs2 	    = null;
	ResultSet rs1 	    = null;
	
	/**
	 * csmt1 runs the column query and pstmt the data-type lookup.
	 */
	PreparedStatement csmt1 = null;
	PreparedStatement pstmt = null;
	CallableStatement  csmt = null;
	
	//constructor
	public Editcolumns() {
		setUseWrapper(true);	
	}

	static final Object[] ALLOWED_RESPS = new Object[] {
		ResponsibilitiesHelper.MANAGE_COMPANIES
	};

    protected Object[] getAllowences() {
        return ALLOWED_RESPS;
    }
    
	/**
	 * Starts from an emptied session map, so nothing from an earlier form survives. It then fills
	 * the navigation values, the column's stored values, the dropdown entries and the vectors that
	 * validateFormData needs.
	 */
	HashMap producePageData() {
	    String eff_userid = null;
	    
		HashMap hm = getSessionData();
		// Clearing drops stale "*" markers, alerts and vectors before the map is filled again.
		hm.clear();
		String var_search_name = "";
		String var_parent_search_name = "";
		String var_parent_page = "1";
		String var_table_page = "1";
		
		// Absent parameters keep their defaults: empty searches and page 1 for both the parent and
		// table lists.
		if (getStringParameterValue("search_name") != null) var_search_name = getStringParameterValue("search_name");
		if (getStringParameterValue("parent_search_name") != null) var_parent_search_name = getStringParameterValue("parent_search_name");
		if (getStringParameterValue("parent_page") != null) var_parent_page = getStringParameterValue("parent_page");
		if (getStringParameterValue("table_page") != null) var_table_page = getStringParameterValue("table_page");
		
		hm.put("search_name", var_search_name);
		hm.put("parent_search_name", var_parent_search_name);
		hm.put("parent_page", var_parent_page);
		hm.put("table_page", var_table_page);
		hm.put("at", "@");
		
		Vector v = new Vector() ;
		Vector v1 = null ;
		Vector version = null;
		Vector code = new Vector() ;
		
		try {
			   try {
				   connection = getDefaultConnection("Getcreatecolumns", false);
	
				   // The three ids are parsed as integers. A non-numeric or missing id throws, is
				   // caught by the outer catch as err_alert, and the rest of the loading is
				   // skipped.
				   csmt1 = connection.prepareStatement("select column_name , width, description, column_type from si_app_tab_columns_v "
					   	    + " where vendor_application_id=? and table_id=? and column_id=?");
				   csmt1.setInt(1,Integer.parseInt(getStringParameterValue("x_vendor_application_id")));
				   csmt1.setInt(2, Integer.parseInt(getStringParameterValue("x_table_id")));
				   csmt1.setInt(3, Integer.parseInt(getStringParameterValue("x_column_id")));
				   rs1 = csmt1.executeQuery();
				   // Only the first row is read; the three ids are expected to identify one
				   // column.
				   rs1.next();
				   hm.put("x_column_name", rs1.getString("column_name"));
				   // A description stored as "." counts as blank and is not put into the map.
				   if (!(".".equals(rs1.getString("description")))) hm.put("x_description", rs1.getString("description"));
				   hm.put("x_size", rs1.getString("width"));
				   hm.put("x_column_id", this.getStringParameterValue("x_column_id"));
				   hm.put("search_name", this.getStringParameterValue("search_name"));
				   hm.put("page", this.getStringParameterValue("page"));
				   
//				   get the data types
				   v = new Vector();
				   code = new Vector();
				   version = new Vector();
				   v1 = new Vector();
					      // Offers only the lookup codes 1 to 4, in the order the query returns
					      // them.
					      pstmt = connection.prepareStatement("select lookup_code, meaning from si_lookups where lookup_type=? and lookup_code in('2','3','1','4')");
				     pstmt.setString(1, "METRIC_COLUMN_TYPE");
				      rs = pstmt.executeQuery();
				     
				     Vector vs = new Vector();
				     int c = 0;
				     // v (names) and code (codes) grow in step, so index i in one matches index i
				     // in the other.
				     while(rs.next()){
				    	v.add(rs.getString("meaning"));
				    	code.add(rs.getString("lookup_code"));
				     	}
				     
				     // Each dropdown entry holds a name and its code. The entry whose code equals
				     // the column's stored type is marked "selected"; with a stored type "3", only
				     // the entry whose val is "3" is marked.
				     for(int i=0;i<v.size();i++){
				     	HashMap f = new HashMap();
				     	f.put("x_data_type",v.elementAt(i));
				     	f.put("val",code.elementAt(i));
				     	if(rs1.getString("column_type").equals((String)code.elementAt(i))){
				     		f.put("x_data_type_select","selected");
				     	}
				     	vs.add(f);
				     }
				     
				     // Copied into an array for the template under list_x_data_type.
				     HashMap[] gqArray = new HashMap[vs.size()];
			    vs.copyInto(gqArray);
			    hm.put("list_x_data_type", gqArray);	
				     
			} 
			catch (SQLException e) {
				hm.put("err_alert", e);
			}
			
			
		} catch (Exception e) {
				hm.put("err_alert", e);
	    }
		finally {
				SQLHelper.closeStatement (pstmt);
				SQLHelper.closeStatement (csmt);
				SQLHelper.closeResultSet (rs);
				SQLHelper.closeStatement (csmt1);
				SQLHelper.closeResultSet (rs1);
		}
		
		// These values are set after the try, so they are present even when the database steps
		// failed.
		hm.put("SYS_MNG", "_on");
		// set default parameters
		eff_userid = getSession().getValue("userid").toString();
		hm.put("x_updated_by", eff_userid);
		hm.put("x_created_by", eff_userid);
		hm.put("x_table_id", getStringParameterValue("x_table_id"));
		hm.put("x_vendor_application_id", getStringParameterValue("x_vendor_application_id"));
		
		returnConnection(connection);
		
		// Kept in the session map for validateFormData, which rebuilds the dropdown from them
		// without querying again.
		hm.put("dbcodevector", code);
		hm.put("dbvector", v);
		hm.put("versionvector", version);
		hm.put("typevector", v1);
		
		hm.put("helppage", "Edit_Column.htm");

		return hm;
	}

	/**
	 * Reads the vectors stored by producePageData, checks the required fields and the chosen type,
	 * and then either saves through Createcolumns or redisplays the form. Returns null when
	 * Createcolumns gives no result; otherwise it returns the map with an alert.
	 */
	HashMap validateFormData (){
		HashMap hm  = getSessionData();
		Vector v = (Vector)hm.get("dbvector");
	    Vector code = (Vector)hm.get("dbcodevector");
	    Vector version = (Vector)hm.get("versionvector");
	    Vector v1=(Vector)hm.get("typevector");
    	int err_exist = 0;
    	
    	String [] rel_values = null;
    	
		// Each required field gets its own marker: "*" when empty, "" otherwise, and any empty
		// field blocks the save.
		for (int i = 0; i < si_relationships.length; i++) {
			if (getStringParameterValues(si_relationships[i])[0].equals("")) {
				err_exist = 1;
				hm.put(si_relationships[i]+"_err", "*");
			} else {
				hm.put(si_relationships[i]+"_err", "");
			}
		}
	        
		// data type validation
	    if (getStringParameterValues("x_data_type")[0].equals("0")) {
	        err_exist = 1;
	        hm.put("x_data_type_err", "*");
	    } else {                
	    	hm.put("x_data_type_err", "");
	    }
	
        if (err_exist == 0){
		    // Createcolumns performs the save from the same request and reports through getresult.
		    Createcolumns obj = new Createcolumns ();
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
			   // The exception text is shown as the result of the failed save.
			   result = ex.toString();
		   }
		   if (obj_err == 1){
       	       return null;
           } else {	        	
	            hm.put("search_name", getStringParameterValues("search_name")[0]);
	           	hm.put("x_description", getStringParameterValues("x_description")[0]);
	           	
	           	// Rebuilds the dropdown from the stored vectors but marks the submitted code, so a
	           	// user who picked "2" sees that entry selected again.
	           	Vector v_hm = new Vector();							
        		String [] x_data_type = getStringParameterValues("x_data_type");
        		
				 for(int i=0;i<v.size();i++){
				     	HashMap f = new HashMap();
				     	f.put("x_data_type",v.elementAt(i));
				     	f.put("val",code.elementAt(i));
				     	if(x_data_type[0].equals((String)code.elementAt(i))){
				     		f.put("x_data_type_select","selected");
				     	}
				     	v_hm.add(f);
				 }
				 
				 HashMap[] h_array = new HashMap[v_hm.size()];								
			    v_hm.copyInto(h_array);
			    hm.put("list_x_data_type", h_array);
  
	        	// Every required field is put back with its submitted value.
	        	for (int i = 0; i < si_relationships.length; i++) {
		 			rel_values = getStringParameterValues(si_relationships[i]);
		 			hm.put(si_relationships[i], rel_values[0]);
 				}
	        	
               // The save result fills argument 0 of the "specific" message pattern.
               hm.put("err_alert", MessageFormat.format(getResource().getString("specific"), result));
               return hm;
           }
        } 
        else {
	            // Same redisplay as the failed-save branch: search, description, dropdown with the
	            // submitted type marked, and the required fields.
	            hm.put("search_name", getStringParameterValues("search_name")[0]);
	           	hm.put("x_description", getStringParameterValues("x_description")[0]);
	           	
	           	Vector v_hm = new Vector();							
        		String [] x_data_type = getStringParameterValues("x_data_type");
        		
				 for(int i=0;i<v.size();i++){
				     	HashMap f = new HashMap();
				     	f.put("x_data_type",v.elementAt(i));
				     	f.put("val",code.elementAt(i));
				     	if(x_data_type[0].equals((String)code.elementAt(i))){
				     		f.put("x_data_type_select","selected");
				     	}
				     	v_hm.add(f);
				 }
				 
				 HashMap[] h_array = new HashMap[v_hm.size()];								
			    v_hm.copyInto(h_array);
			    hm.put("list_x_data_type", h_array);
  
	        	for (int i = 0; i < si_relationships.length; i++) {
		 			rel_values = getStringParameterValues(si_relationships[i]);
		 			hm.put(si_relationships[i], rel_values[0]);
				}
        	// Validation failures show the "general" message, with "*" next to each field that
        	// failed.
        	hm.put("err_alert", getResource().getString("general"));
        	return hm;
        }
  	}

	String getTemplateName() {
		return "sysadmin_edit_column_template.htm";
	}
	
	String getSubmitPage() {
		String var_parent_search_name = "";
		String var_parent_page = "1";
		String var_table_page = "1";
		
		if (getStringParameterValue("parent_search_name") != null) var_parent_search_name = getStringParameterValue("parent_search_name");
		if (getStringParameterValue("parent_page") != null) var_parent_page = getStringParameterValue("parent_page");
		if (getStringParameterValue("table_page") != null) var_table_page = getStringParameterValue("table_page");		

		// Builds the column list URL, the searches URL-encoded; absent parent values default to "" and
		// "1". With search x, page 2, application 5, table 7 and no parent values, the result is
		// Managecolumns?search_name=x&page=2&x_vendor_application_id=5&x_table_id=7&table_page=1&parent_search_name=&parent_page=1.
		return "Managecolumns?search_name=" + HttpUtils.urlEncode(String.valueOf(getStringParameterValue("search_name")))
    	    + "&page=" + getStringParameterValue("page")
    	    + "&x_vendor_application_id=" + getStringParameterValue("x_vendor_application_id")
    	    + "&x_table_id=" + getStringParameterValue("x_table_id")
			+ "&table_page=" + var_table_page
			+ "&parent_search_name=" + HttpUtils.urlEncode(var_parent_search_name)
			+ "&parent_page=" + var_parent_page;
	}
    
	/**
	 * Builds the same Managecolumns URL as getSubmitPage, with the same defaults for absent parent
	 * and table values.
	 */
	String getCancelPage() { 
		String var_parent_search_name = "";
		String var_parent_page = "1";
		String var_table_page = "1";

		if (getStringParameterValue("parent_search_name") != null) var_parent_search_name = getStringParameterValue("parent_search_name");
		if (getStringParameterValue("parent_page") != null) var_parent_page = getStringParameterValue("parent_page");
		if (getStringParameterValue("table_page") != null) var_table_page = getStringParameterValue("table_page");
		
		return "Managecolumns?search_name=" + HttpUtils.urlEncode(String.valueOf(getStringParameterValue("search_name")))
	    	+ "&page=" + getStringParameterValue("page")
	    	+ "&x_vendor_application_id=" + getStringParameterValue("x_vendor_application_id")
	    	+ "&x_table_id=" + getStringParameterValue("x_table_id")
		    + "&table_page=" + var_table_page
			+ "&parent_search_name=" + HttpUtils.urlEncode(var_parent_search_name)
			+ "&parent_page=" + var_parent_page;
	}

	//required fields, checked for empty values
	private String[] si_relationships = 
	    new String[]{"x_column_name"};	
	

}
