/*
 * Shows one page of the columns defined for a single table of a vendor application, chosen by the
 * x_vendor_application_id and x_table_id request parameters, and deletes the selected columns on
 * submit. producePageData runs two prepared queries: one for the column rows with their type
 * meaning from si_lookups, and one for the table name. It puts a row map into dkList for each
 * column on the current scroller page. validateFormData hands the whole request to a Deletecolumns
 * instance. The search name, parent search and page values are carried through every row, scroll
 * link, submit URL and cancel URL, so the user comes back to the same list position.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.sql.SQLHelper;

import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Vector;

public class Managecolumns extends BaseFormProcessor

{


	/**
	 * The connection, statements and result sets are held as fields rather than locals.
	 * producePageData sets conn, csmt1, csmt2, rs1 and rs2 and releases them before returning.
	 */
	Connection conn;
	PreparedStatement csmt = null;
    PreparedStatement csmt1 = null;
	ResultSet rs=null;
	PreparedStatement csmt2=null;
	
	ResultSet rs2 = null;

	ResultSet rs1 = null;
	
	private ScrollHelper scroller;

	public Managecolumns()
	{

		setUseWrapper(true);
		// No of Rows and No of scrollbars and the number of rows per scroll.
	    scroller = new ScrollHelper(10, 5);
	}

	/**
	 * Restrict access.
	 */
	static final Object[] ALLOWED_RESPS = { ResponsibilitiesHelper.MANAGE_COMPANIES };

	protected Object[] getAllowences()
	{
		return ALLOWED_RESPS;
	}

	/**
	 * Gets the data for the page.
	 * 
	 * @return The page data.
	 */
	HashMap producePageData()
	{
	   	// The scroller reads its page position from the request itself. The page parameter below
	   	// is read separately, only to echo it into the template and the row links.
	   	scroller.setPage(req);

	    HashMap dkList = getSessionData();
	    
	    // highlight the right side links.
		dkList.put("SYS_MNG", "_on");
	    
	    // A missing or empty page parameter defaults to 1.
	    String[] pageno = { "1" };
	    String[] page = getStringParameterValues("page");
	    if(page == null || (page[0].length() == 0))
	    {
		    page = pageno;
	    }
	    
	    dkList.put("scrollbar", null);
	    dkList.put("page", page[0]);
	    // Get the search keys to land back here.
	    String search_name="";
	    String parent_search_name="";
	    String parent_page="1";
	    String table_page="1";
	    
	    if (getStringParameterValue("search_name") != null) search_name = getStringParameterValue("search_name");
	    if (getStringParameterValue("parent_search_name") != null) parent_search_name = getStringParameterValue("parent_search_name");
	    if (getStringParameterValue("parent_page") != null) parent_page=getStringParameterValue("parent_page");
	    if (getStringParameterValue("table_page") != null) table_page =getStringParameterValue("table_page");

	    // Get the Search Key to land back there when we click on cancel etc.
	    dkList.put("search_name", search_name);        
	   
	    // Get the Search Key to land back there when we click on cancel etc.
	    dkList.put(":search_name", search_name);        
	    // Each search value is stored under both a plain key and a colon-prefixed key, and the row
	    // maps use the colon-prefixed form too.
	    dkList.put("parent_search_name", parent_search_name);        
	    dkList.put(":parent_search_name", parent_search_name);        
	    dkList.put("parent_page", parent_page);  
	    
	    
	    // Declarations
	    int numberr =0;

	    try
		{
			// get the connection.
			conn=getDefaultConnection("Managecolumns",false);
				
			// distinct removes duplicate rows from the join. Only columns whose column_type
			// matches a METRIC_COLUMN_TYPE lookup code appear, so a column with no lookup entry is
			// not listed.
			String query1 = "select distinct c.column_name kcolumn_name, c.column_id kcolumn_id, c.width kcolumn_size, c.description kdescription, t.table_name ktable_name, l.meaning kmeaning  from si_app_tab_columns_v c, si_app_tables_v t, si_lookups l where l.lookup_type='METRIC_COLUMN_TYPE' and l.lookup_code=c.column_type and t.table_id=c.table_id and c.vendor_application_id=? and c.table_id=?";
			String query2 = "select table_name from  si_app_tables_v  where vendor_application_id=? and table_id=?";

			csmt1 = conn.prepareStatement(query1);
			csmt2 = conn.prepareStatement(query2);
  		    
		    // Both ids must be numeric. A missing or non-numeric value makes parseInt throw, and
		    // the generic catch stores that exception under err_alert.
		    csmt1.setInt(1,Integer.parseInt(getStringParameterValue("x_vendor_application_id")));
		    csmt1.setInt(2,Integer.parseInt(getStringParameterValue("x_table_id")));
		    csmt2.setInt(1,Integer.parseInt(getStringParameterValue("x_vendor_application_id")));
		    csmt2.setInt(2,Integer.parseInt(getStringParameterValue("x_table_id")));
		    rs1 = csmt1.executeQuery();
		    rs2 = csmt2.executeQuery();
		    // Only the first row of the table-name query is read; it supplies table_name for
		    // dkList.
		    rs2.next();


		    int loop_var= 0;

			HashMap k = null;
			// Load the table columns in the vector.
			Vector v1 = new Vector();

			dkList.put("table_name", rs2.getString("table_name"));

			while (rs1.next()) {
				// Rows outside the current page are skipped by scroller.next(). loop_var therefore
				// counts only displayed rows, and the checkboxes are named checknamer1,
				// checknamer2 and so on, starting from 1.
				if (scroller.next()) {
					dkList.put("table_id", getStringParameterValue("x_table_id"));
					loop_var++;
					k = new HashMap();
					k.put("checkname",
							new StringBuffer().append("checknamer").append(
									new Integer(loop_var).toString()).toString());
					k.put("checkvalue", rs1.getString("kcolumn_name"));
					k.put("column_name", rs1.getString("kcolumn_name"));
					k.put("column_id", rs1.getString("kcolumn_id"));
					k.put("column_size", rs1.getString("kcolumn_size"));
					k.put("column_type", rs1.getString("kmeaning"));
					
					// A description of exactly "." counts as empty, and sdescription is left out
					// of that row.
					if(!(".".equals(rs1.getString("kdescription"))))
						k.put("sdescription", rs1.getString("kdescription"));

					k.put("app_id", getStringParameterValue("x_vendor_application_id"));
					k.put("table_id", getStringParameterValue("x_table_id"));
					k.put("page", page[0]);
					k.put(":parent_search_name", parent_search_name);
					k.put("parent_page", parent_page);
					k.put("table_page", table_page);
					k.put(":search_name", search_name);

					triggerRowColor(k);
					v1.add(k);
				}
			}
			// The rows go to the template as a HashMap array under assigned_metrics, and numberr
			// carries the row count for this page.
			HashMap[] m1 = new HashMap[v1.size()];
			v1.copyInto(m1);
			dkList.put("assigned_metrics", m1);
			dkList.put("numberr", new Integer(loop_var).toString());

			// Passing the id through Integer normalises it, so 007 becomes 7.
			dkList.put("app_id", new Integer(getStringParameterValue(
					"x_vendor_application_id")).toString());
			dkList.put("table_id", getStringParameterValue("x_table_id"));
			dkList.put("page", page[0]);
			if (getStringParameterValue("table_page") != null) table_page =getStringParameterValue("table_page");
			if (getStringParameterValue("table_page") != null)
			{
				dkList.put("table_page", getStringParameterValue("table_page"));
			}
			String user_id = getSession().getValue("userid").toString();
			dkList.put("x_updated_by", user_id);
			dkList.put("x_created_by", user_id);
	   		
		}catch(SQLException e){
			dkList.put("err_alert", e);
		}
		
		catch (Exception e) {
			dkList.put("err_alert", e);
					
		}
		finally
		{
			// Close the statements.
			SQLHelper.closeResultSet(rs1);
			SQLHelper.closeStatement(csmt1);
			SQLHelper.closeResultSet(rs2);
			SQLHelper.closeStatement(csmt2);			
		}
		returnConnection(conn);
	    // The scroll links carry both ids and the search state. The two search names are
	    // URL-encoded, while parent_page and table_page are appended as received.
	    scroller.apply(dkList,"&x_vendor_application_id="+getStringParameterValue("x_vendor_application_id")+"&x_table_id="+getStringParameterValue("x_table_id")+"&parent_search_name="+URLEncoder.encode(parent_search_name)+"&parent_page="+parent_page +"&table_page="+table_page+"&search_name="+URLEncoder.encode(search_name));
	    dkList.put("helppage", "Manage_Columns.htm");
		return dkList;
	
	}// produce page data.
  
	/**
	 * Do Validation for deleting columns
	 * 
	 * @return Validation results.
	 */
	HashMap validateFormData() 
	{
	    HashMap dkList = getSessionData();

		/* Get the string Parameter id from the request and pass it to delete columns procedure. */
		String err = null, success = "No";
		// Deletecolumns serves the same request, response and servlet. A null result means success
		// and null is returned; any other result, or a thrown exception, is shown as Error:
		// followed by the message.
		Deletecolumns dc = new Deletecolumns();
	    
	    try 
	    {
	    	dc.serve(req, resp, servlet);
	    	err = dc.getresult();
			if (err == null) success = "yes";
		}catch(Exception e){ err = e.toString(); }
	    
		if(success == "yes")
		{
		    return null;
		}else {
			dkList.put("err_alert", new StringBuffer().append("Error:").append(err).toString());
		    return dkList;
		}		
	}

	/**
	 * @return The template name.
	 */
	String getTemplateName()
	{
		return "sysadmin_manage_table_columns_template.htm";
	}

	/**
	 * @return The submit page URL.
	 */
	String getSubmitPage()
	{
		// Rebuilds the Managecolumns URL with page_flag=yes, the current ids and the search state,
		// so the list reloads at the same page after a delete. page falls back to 1 when it is
		// missing or empty.
		String search_name="";
		String parent_search_name="";
		String parent_page="1";
		String page="1";
		
		if (getStringParameterValue("search_name") != null) search_name = getStringParameterValue("search_name");
		if (getStringParameterValue("parent_search_name") != null) parent_search_name = getStringParameterValue("parent_search_name");
		if (getStringParameterValue("parent_page") != null) parent_page=getStringParameterValue("parent_page");
		if (getStringParameterValue("page") != null && getStringParameterValue("page").length()>0) page = getStringParameterValue("page");
				
		return new StringBuffer().append("Managecolumns?page=")
				.append(page)
				.append("&x_vendor_application_id=")
				.append(getStringParameterValue("x_vendor_application_id"))
				.append("&x_table_id=")
				.append(getStringParameterValue("x_table_id"))
				.append("&table_page=")
				.append(getStringParameterValue("table_page"))
				.append("&page_flag=")
				.append("yes")
				.append("&search_name=")
				.append(URLEncoder.encode(search_name))
				.append("&parent_search_name=")
				.append(URLEncoder.encode(parent_search_name))
				.append("&parent_page=")
				.append(parent_page).toString();		
	}
	/**
	 * @return The Cancel page URL.
	 */
	String getCancelPage()
	{
		// Cancel returns to Manageapptables, using table_page as that list's page so the table
		// list reopens where the user left it. The parent search values are carried along.
		String search_name="";
		String parent_search_name="";
		String parent_page="1";
				
		if (getStringParameterValue("search_name") != null) {
			search_name = getStringParameterValue("search_name");
		}
		if (getStringParameterValue("parent_search_name") != null) {
			parent_search_name = getStringParameterValue("parent_search_name");
		}
		if (getStringParameterValue("parent_page") != null) {
			parent_page = getStringParameterValue("parent_page");
		}
		return new StringBuffer().append("Manageapptables?x_vendor_application_id=")
				.append(getStringParameterValue("x_vendor_application_id"))
				.append("&page=")
				.append(getStringParameterValue("table_page"))
				.append("&page_flag=")
				.append("yes")
				.append("&search_name=")
				.append(URLEncoder.encode(search_name))
				.append("&parent_search_name=")
				.append(URLEncoder.encode(parent_search_name))
				.append("&parent_page=")
				.append(parent_page).toString();
	}
}
