/*
 * Shows the auditable tables from si_auditable_table_list with a record of which have auditing
 * enabled, and saves the choice. producePageData pages through the tables, optionally filtered by
 * a case-insensitive name pattern. It fills checkedlist from the tables flagged Y on a first
 * display, that is when no pageaction parameter is present, and otherwise from the posted
 * checkedlist. validateFormData splits the posted comma list and calls the stored procedure named
 * by procName once per table, with Y for listed tables and N for the rest, stopping at the first
 * procedure error.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.systemi.sql.StoredProcException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

public class Manageaudit extends BaseFormProcessor {

   /**
    * Serves both as the logger tag and as the name passed when a connection is obtained.
    */
   private static final String CLASS_ID ="Manageaudit";
   /**
    * getCheckedListStr joins names with this comma, and getList splits them on the same character.
    */
   private static final String DELIMITER = ",";

   /*
      Constructor enables the wrapper and instantiates a ScrollHelper object.
   */
   public Manageaudit()
   {
      setUseWrapper(true);
      scroller = new ScrollHelper(10,5);
   }

   ScrollHelper scroller;

	HashMap producePageData(){

		Connection cn = null;
      	Statement stmt = null;
      	ResultSet rs = null;
		
		HashMap data_map = getSessionData();
		data_map.put("SYS_MNG", "_on");
		
		int pageno = getIntParameterValue("page", 1, 0);
		scroller.setPage(pageno);		
		data_map.put("page", new StringBuffer().append(pageno).append("").toString());
		
		data_map.put("ERR_MSG", "");
		data_map.put("SUCC_MSG", "");
			
		// The session userid must be an Integer; this line sits outside the try, so a missing or
		// differently typed value propagates out of producePageData.
		int userid = ((Integer) getSession().getValue("userid")).intValue();
		data_map.put("user_id", new Integer(userid).toString());
		  
		String checkedlistStr = "";
		
		String search_name_old = getStringParameterValue("search_name",null,0);
		if (search_name_old == null )
			search_name_old = "";
		data_map.put("search_name", search_name_old);	
			
		try {
			cn = getDefaultConnection(CLASS_ID,false);

			// get all values in a delimited string
			String checkedlisttemp = getStringParameterValue("pageaction");
			
			// Without pageaction the enabled tables are read from the database; with it, the
			// checkedlist sent with the request is echoed back instead of being reread.
			if (checkedlisttemp == null) {
				
				checkedlistStr = getCheckedListStr(cn, data_map);

			} else {
				checkedlistStr = getStringParameterValue("checkedlist");
			}

			data_map.put("checkedlist",checkedlistStr);

			String[] search_name = getStringParameterValues("search_name");
			String wherestring = "";
			// The search value is bound unchanged, so only SQL LIKE wildcards apply: "ORD%"
			// matches names starting with ORD, and text without '%' must equal a whole name,
			// ignoring case.
			boolean hasSearch = search_name != null && !search_name[0].equals("");

			if (hasSearch) {
				wherestring = " where upper(table_name) like upper(?)";
			}
			  
			String query_string = new StringBuffer()
				.append("select table_name, comments from si_auditable_table_list ")
				.append(wherestring)
				.append(" order by table_name")
				.toString();			
			  
			Logger.debug(CLASS_ID,new StringBuffer().append("query string... ").append(query_string).toString(),null);

			PreparedStatement pstmt = cn.prepareStatement(query_string);
			// stmt points at the prepared statement so the finally block closes it.
			stmt = pstmt;
			if (hasSearch) {
				pstmt.setString(1, search_name[0]);
			}
			rs = pstmt.executeQuery();
			int i = 0;
			Vector v = new Vector();
			  
			while(rs.next()) {
				if (scroller.next()){
					String table_name = rs.getString("TABLE_NAME");
					String table_desc = rs.getString("COMMENTS");
					HashMap hm = new HashMap();
					hm.put("table_name", table_name);
					hm.put("table_desc", table_desc);
					// The index counts only rows shown on this page, so the names are checkname0,
					// checkname1 and so on for each page.
					hm.put("checkname", new StringBuffer().append("checkname").append(i).toString());
					hm.put("page", new StringBuffer().append("").append(scroller.getPage()).toString());
					triggerRowColor(hm);
					i++;
					v.add(hm);
				}        	
            }
          	data_map.put("available_tables", v);
          	scroller.apply(data_map);

		} catch ( SQLException se) {
			data_map.put("ERR_MSG", getCommonLabel("sql_exception"));
		} catch ( Exception e) {
			data_map.put("ERR_MSG",getResourceMsg("label.error"));
		} finally {
			SQLHelper.closeResultSet(rs);
			SQLHelper.closeStatement(stmt);
			returnConnection(cn);
		}					
		return data_map;
    		 
	}

 
	/**
	 * Reads every table whose enable_audit is 'Y' in any case, skips null or empty names and joins
	 * the rest with commas, e.g. ORDERS and USERS give "ORDERS,USERS"; with no matches, or after
	 * an error recorded in ERR_MSG, it returns an empty string and leaves cn open for the caller.
	 */
	public String getCheckedListStr(Connection cn, HashMap data_map)
	{
		List sel_list = new ArrayList();
		Statement stmt = null;
		ResultSet rs = null;
		try {
    
          	String query_string = "select table_name, enable_audit from si_auditable_table_list where upper(enable_audit) = 'Y'";
          
         
			Logger.debug(CLASS_ID,new StringBuffer().append("query string... ").append(query_string).toString(),null);

          	stmt = cn.createStatement();
          	rs = stmt.executeQuery(query_string);
         
          	while(rs.next()) 
          	{
				String table_name = rs.getString("TABLE_NAME");
				
           		if (table_name != null && !table_name.equals("")) {
                   	sel_list.add(table_name);
           		}
          	}
    	} catch ( SQLException se) {
			data_map.put("ERR_MSG", getCommonLabel("sql_exception"));
		} catch ( Exception e) {
			data_map.put("ERR_MSG",getResourceMsg("label.error"));
        } finally {
			SQLHelper.closeResultSet(rs);
			SQLHelper.closeStatement(stmt);
        }
    
        String retStr = "";
        if (sel_list != null && sel_list.size() > 0 )
        {
          	for (int i=0; i<sel_list.size(); i++) 
          	{
            	// The delimiter goes only between names, never after the last one.
            	if (i < (sel_list.size()-1) ) {
              	    retStr = new StringBuffer().append(retStr).append((String)sel_list.get(i)).append(DELIMITER).toString();
            	} else {
                	retStr = new StringBuffer().append(retStr).append((String)sel_list.get(i)).toString();
            	}
          	}		
          	return retStr;
		}			
    	return  "";
	}

	  /*
    		Updates the audit setting of every auditable table through the stored procedure.
   */
	HashMap validateFormData(){

		HashMap data_map = getSessionData();

		// If checkedlist is absent, checked_list stays null and every table is set to N; with
		// tables A, B and C and a posted list "A,C", A and C get Y and B gets N.
		String checkedlistStr = getStringParameterValue("checkedlist");


		List checked_list = null;
		if (checkedlistStr != null) {
			checked_list = getList(checkedlistStr);
		}

		Connection cn = null;
      	Statement stmt = null;
      	ResultSet rs = null;
      	
		// String.valueOf turns a missing session value into the text "null" rather than failing
		// here.
		String uid = String.valueOf(getSession().getValue("userid"));
		String ee = String.valueOf(getSession().getValue("enterpriseid"));

		try {
          
    		cn = getDefaultConnection(CLASS_ID,false);	
	        String query_string = "select table_name, audit_table_name from si_auditable_table_list";
	
			stmt = cn.createStatement();
			rs = stmt.executeQuery(query_string);
			
			while(rs.next()) {
				
				String table_name = rs.getString("TABLE_NAME");
				String audit_table_name = rs.getString("AUDIT_TABLE_NAME");
				
				String disable_allowed = "Y";
				String enable_audit = "N";
				if(checked_list != null && checked_list.contains(table_name))
					enable_audit = "Y";

    			// A fresh map is built for each table; its keys are names from params, and
    			// callStoredProcedure receives it along with params and paramTypes.
    			HashMap paramhash = new HashMap();

      			paramhash.put("x_mode","UPDATE");
      			paramhash.put("x_enterprise_id", ee);
      			paramhash.put("x_table_name", table_name);
      			paramhash.put("x_audit_table_name", audit_table_name);
      	   	 	paramhash.put("x_enable_audit", enable_audit);
      	   	 	paramhash.put("x_last_updated_by", uid);
      		
      		
 	     		try {	
      				// The first StoredProcException ends the loop and returns the map with ERR_MSG
      				// naming the table, so tables later in the result set are not updated.
      				SQLHelper.callStoredProcedure(cn,procName,params,paramTypes,paramhash);
  	     		} catch (StoredProcException spe) {
	      			Logger.error(CLASS_ID,new StringBuffer().append("exception while updating info for ").append(table_name).append(":").append(spe).toString(),null);
	 				data_map.put("ERR_MSG", (new StringBuffer().append(spe).append(":").append(table_name).toString()));
    	   			return data_map;
     	           
           		}
        	}
		} catch ( SQLException se) {
			data_map.put("ERR_MSG", getResourceMsg("label.error"));
			return data_map;
		} catch ( Exception e) {
			data_map.put("ERR_MSG",getResourceMsg("label.error"));
			return data_map;
		} finally {
			SQLHelper.closeResultSet(rs);
			SQLHelper.closeStatement(stmt);
			returnConnection(cn);
		}          			          		
          	          		

    		// A null result reports success; any returned map carries ERR_MSG back to the page.
    		return null;
        }
        
	/**
	 * Splits on commas; StringTokenizer skips empty pieces, so "A,,B" gives [A, B], and a null
	 * input returns null.
	 */
	public List getList(String checkedlistStr)
    	{
        	List ret_list = null;
        	if (checkedlistStr == null)
            		return ret_list;
        
       		ret_list = new ArrayList();
        	
        	String delim = ",";
        	
        	StringTokenizer st = new StringTokenizer(checkedlistStr, delim);
        		
        	while (st.hasMoreTokens())
        	{
            	ret_list.add(st.nextToken());
        	}
        	return ret_list;
    	}
    
    	String getTemplateName()
    	{
        	return "manage_audit_template.htmp";
    	}

	String getSubmitPage()
    	{
        	return "Managecompanies";
    	} 

	String getCancelPage()
    	{
        	return "Managecompanies";
    	}

	public static String procName = "si_aud_sv.process_auditable_list";

   	/**
   	 * Has thirteen names, one for each row of paramTypes at the same index.
   	 */
   	public static String[] params = {
		"x_mode",
		"x_enterprise_id",
        "x_table_name",
		"x_audit_table_name",
		"x_enable_audit",
		"x_disable_allowed",
        "x_created_by",
		"x_creation_date",
		"x_last_updated_by",			
		"x_last_update_date",
		"x_comments",
		"x_error_code",
		"x_error_message"    };
     
   	/**
   	 * Each row pairs a java.sql.Types code with a second value, 0 for the first eleven and 2 for
   	 * the two error parameters; the rows line up by position with params, so an entry added to one
   	 * array needs a matching entry at the same index in the other.
   	 */
   	public static int[][] paramTypes = {
		{Types.VARCHAR, 0},//'x_mode'
		{Types.INTEGER, 0},//'x_enterprise_id'
		{Types.VARCHAR, 0},//'x_table_name'
		{Types.VARCHAR, 0},//'x_audit_table_name'
		{Types.VARCHAR, 0},//'x_enable_audit'
		{Types.INTEGER, 0},//'x_disable_allowed'
		{Types.INTEGER, 0},//'x_created_by'
		{Types.DATE, 0},//'x_creation_date'
		{Types.INTEGER, 0},//'x_last_updated_by',
		{Types.DATE, 0},//'x_last_update_date',
		{Types.VARCHAR, 0},//'x_comments',
		{Types.INTEGER, 2},// 'x_error_code',
		{Types.VARCHAR, 2}};// 'x_error_message'	
}
