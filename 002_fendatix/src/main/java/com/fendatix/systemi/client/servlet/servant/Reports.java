/*
 * Builds a paginated list of the signed-in user's reports and deletes the rows the user has
 * checked. producePageData reads the user id from the session and can filter rows by a LIKE
 * pattern on the report name. It lets the instance's ScrollHelper pick which result rows become
 * row maps for the template, and each row gets an enabled marker and an image chosen by one extra
 * related-objects query. Checkbox state moves between requests through the initnum, finalnum and
 * checkname<n> parameters, which put_in_hash copies into ref<n> keys that getflag reads back.
 * validateFormData runs the delete, then calls producePageData again with valPageCallproPage set
 * so the checked state is not copied a second time.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.util.HttpUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

import javax.servlet.ServletException;

public class Reports extends BaseFormProcessor
{
	private static final String CLASS_ID = "Reports";
	/**
	 * Paging state kept on the instance and reused across requests: producePageData sets its page
	 * from each request first and applies it to the output map last.
	 */
	protected ScrollHelper scroller;
	//boolean for loading the page once after each delete action
	boolean valPageCallproPage =false;
	
    /**
     * The one responsibility that getAllowences returns for this servant.
     */
    static final Object[] ALLOWED_RESPS = {ResponsibilitiesHelper.MANAGE_ONDEMAND};

    
    public Reports()
	{
		super();
		setUseWrapper(true);
		// Each instance creates one ScrollHelper here, and every call to producePageData reuses
		// it.
		scroller = new ScrollHelper(10,5);
	}    
  

    protected Object[] getAllowences() {
            return ALLOWED_RESPS ;
    }
    
    /**
     * Fills the session data map with the template keys for one page of reports. On a SQLException
     * or any other exception it logs the error, sets ERR_MSG and returns the partly filled map,
     * and the finally block still releases the JDBC resources.
     */
    HashMap producePageData()
    {
        Connection con = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String query = "";
        HashMap outData = getSessionData();
        
        Logger.debug(this.CLASS_ID,"REPORTS.............................",null);
        
        // The page must be read from the request before getPage is stored and before the result
        // set is positioned.
        scroller.setPage(super.req);
        outData.put("page", ""+ scroller.getPage());
        
        //setting the highlighted icon
        outData.put("DSH_RPT", "_on");
        
        outData.put("ERR_MSG","");
		outData.put("SUCC_MSG","");

		String help_page = "Intro_to_My_Reports.htm";

		outData.put("helppage", help_page);
        
        // Requires an Integer under "userid" in the session, because the value is cast and unboxed
        // directly.
        int user_id = ((Integer) (this.getSession().getValue ("userid"))).intValue();
		outData.put("user_id",new Integer(user_id).toString());	
		String search_name = "";
		String search_name_rollover="" ;
		
		// retaining the search name so that the search results are displayed even after deletion
		if (getStringParameterValue("SEARCH_NAME") != null)
		{
			search_name = getStringParameterValue("SEARCH_NAME");
			Logger.debug(this.CLASS_ID,"search name is : " + search_name,null);
			// The raw name is kept for display and row keys, while the URL-encoded copy goes into
			// the pagination and history links.
			search_name_rollover = HttpUtils.urlEncode(search_name);
			Logger.debug(this.CLASS_ID,"search name is encoded to :" + search_name_rollover,null);
		
		}
		
		outData.put("SEARCH_NAME", search_name);
		//this is for :scroller.. pagination links and history.back(javascript)
		String url_attr = "&SEARCH_NAME="+ search_name_rollover;
		
		outData.put("POPUP_REPORT_ID", this.getStringParameterValue("RUN_REPORT_ID", "-1", 0));				
		
		String[] search_name_vals;
		
	try 
	{	
	   
        con = this.getDefaultConnection(this.CLASS_ID, false);
                        
        // Only the first value is used, even if the parameter is repeated.
        search_name_vals = getStringParameterValues("SEARCH_NAME");
        String search_name_clause= "";
        String search_name_escape_clause = "";
        String order_by =" ORDER BY creation_date DESC";
        String search_pattern = null;

        if(search_name_vals != null)
		{
       		StringBuffer tmp_search_name = new StringBuffer(search_name_vals[0]);
       		StringBuffer escape_search_name = new StringBuffer("");
       		
  	           // Puts a backslash before every underscore so it matches literally, for example
  	           // "q1_sales" becomes "q1\_sales", and the ESCAPE clause is added only when at least
  	           // one underscore was found.
  	           for(int idx=0; idx< tmp_search_name.length(); idx++)
  	           {                   
  	                   //escaping if ... _ .. exist.
  	                   if(tmp_search_name.charAt(idx) == '_')
  	                   {
  	                           escape_search_name = escape_search_name.append('\\');
  	                           search_name_escape_clause = " ESCAPE '\\'";
  	                   }
  	                   
  	                   escape_search_name = escape_search_name.append(tmp_search_name.charAt(idx));
  	           }
  	           
		            String temp_escaped_name = escape_search_name.toString();
		            
	           // A non-empty name becomes the only bind parameter, with no % added, so "sales"
	           // matches only names equal to it ignoring case, while a % typed by the user still
	           // acts as a wildcard. An empty name uses a literal '%' pattern instead, which
	           // matches every non-null name.
	           if (!temp_escaped_name.equals(""))
	           {
	            	   search_name_vals[0] = temp_escaped_name;
	            	   search_name_clause =" and upper(report_name) like upper(?)"+ search_name_escape_clause;
	            	   search_pattern = search_name_vals[0];
	           }
	          else
	           {
	            	   //an empty search name matches all reports
	            	   search_name_clause =" and upper(report_name) like upper('" + "%" + "')";
	                      
	           }
			
		}
		
        // user_id is an int, so concatenating it gives a plain number. The statement has a
        // placeholder only when search_pattern was set.
        query = "SELECT report_id, report_name, report_description, metric_id, report_enabled, user_id FROM si_reports_v WHERE user_id =" + user_id + search_name_clause + order_by ;
        
        Logger.debug(this.CLASS_ID,"query string... " + query,null);
        
        // A scroll-insensitive cursor is needed because ScrollHelper moves the result set to the
        // page's first row instead of only stepping forward.
        stmt = con.prepareStatement(query, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
        if (search_pattern != null)
        {
        	stmt.setString(1, search_pattern);
        }
        
        rs = stmt.executeQuery();
    
        int scroll_position;
        int i=0,end_scroll=0, last_scroll=0;
        int flag = 0;
		
        Vector all_reports = new Vector();
        
        // On the reload after a delete, validateFormData has already copied the checked boxes, so
        // this step is skipped.
        if(!valPageCallproPage)
        {
        	Logger.debug(this.CLASS_ID,"\nPushing results into hashmap",null);
    		
            outData=put_in_hash(outData);
    	}
        else
        	    Logger.debug(this.CLASS_ID,"\nNO  enter valpagecallpropage loop",null);
        
        // Cleared here so the next ordinary request copies the checkbox state again.
        valPageCallproPage =false;
        
        // One empty map shared by every disabled row, used only as a non-null marker for
        // ENABLED_REPORT_NO.
        HashMap not_enabled = new HashMap();
                
        // If this returns a negative value the loop is skipped: initnum and finalnum stay 0, while
        // refmax and number receive that value.
        scroll_position = scroller.adjustStartPosition(rs);
        
        i = scroll_position;
        if (scroll_position >= 0 )
        {           
                        // do-while because the cursor already sits on the first row of the page.
                        // rs.next() moves it on, and the loop also stops when the rows run out.
                        do
                        {       
                                // When the scroller says the page is full, number is taken from
                                // adjustEndPosition instead of the running row counter.
                                if(!scroller.next())
                                {
                                        i = scroller.adjustEndPosition(rs);
                                        break;
                                }
                                	
                                scroll_position++;
                                Logger.debug(this.CLASS_ID,"Scroll to:" + scroll_position,null);
                                
                                // Only the first displayed row sets end_scroll, which is sent as
                                // initnum, the 1-based position of the page's first row.
                                if(flag == 0)
                                {
                                	end_scroll = scroll_position;
                                        flag=1;
                                }
                                
                                String tmp_report_id = String.valueOf(rs.getInt("REPORT_ID") );
                                
                                String tmp_metric_id = String.valueOf(rs.getInt("METRIC_ID"));
                                
                                HashMap report = new HashMap();
                                String report_name = rs.getString("report_name");
                                report.put("REPORT_NAME", report_name);
                                report.put("REPORT_NAME_ESC", EscapeHelper.rolloverString(report_name));
                                
                               
                                String report_description = "";
                                String report_description_short = "";
                               
                                // The column is read once so wasNull can tell SQL NULL apart, and
                                // a NULL description stays "".
                                rs.getString("report_description");
                                if(!rs.wasNull())
                                {
                                        report_description = rs.getString("report_description").trim();
                                }
                                
                                // A 50-character description is shown as its first 36 characters
                                // plus "...", 39 characters in all; 36 characters or fewer are
                                // shown unchanged.
                                if ( report_description.length() > 36)
                                {
                                        report_description_short = report_description.substring(0, 36) + "...";
                                }
                                else
                                {
                                        report_description_short = report_description;
                                }
                                
                                
                               //* for rollover
                                String roll_report_description = EscapeHelper.rolloverString(report_description);                              
                                
                                report.put("REPORT_DESCRIPTION", report_description_short);        
                                report.put("description",roll_report_description); // for rollover

                                report.put("REPORT_ID", tmp_report_id);        
                                report.put("METRIC_ID", tmp_metric_id);
                                // i starts at the position before the increment, so each row's
                                // checkbox index equals scroll_position-1. For a page starting at
                                // row 11, the first box is checkname10, which put_in_hash maps to
                                // ref10 and getflag checks.
                                report.put("checkname", "checkname"+i);
                                report.put("checkvalue", tmp_report_id);        
                                report.put("checkflag" , getflag(outData, scroll_position-1));
                                
                                //*for retaining the search name after deletion...
                                //* displaying the search results even after deletion
                                report.put("SEARCH_NAME", search_name);
                                report.put(":SEARCH_NAME_LINK", search_name);

                                //setting the unique id for the row
								applyUniqueId(report);
                                
                                //retaining the page no after deletion
                                report.put("page", "" + scroller.getPage());
                                report.put("HIST_SEARCH_NAME", search_name_rollover);
                                report.put("HIST_PAGE", "" + scroller.getPage()); 
                        	                       
                                
                 	       // Enabled rows get a map carrying the report id and a unique id;
                 	       // disabled rows get the shared empty marker. In both cases the other
                 	       // key is set to null so the template sees exactly one of them.
                 	       if("Y".equals(rs.getString("report_enabled")))
	                       {
                 	    	   HashMap enabled = new HashMap(); 
        		                      
        		               String report_id_enabled = tmp_report_id;
        		               
                               enabled.put("REPORT_ID", report_id_enabled);
            	               
            	               applyUniqueId(enabled);	   

        		               report.put("ENABLED_REPORT_YES", enabled);
			                   report.put("ENABLED_REPORT_NO", null);
                           }
                           else
                           {
        		              report.put("ENABLED_REPORT_YES", null);
                              report.put("ENABLED_REPORT_NO", not_enabled);
        		          
        		           }
                        
                           int metric_with_no_relrpts = 0;
                           
                           // This runs one extra query per displayed row on the same connection,
                           // and the result decides which image the row shows.
                           if (lookForChildObject (con, tmp_report_id))
                           {
                                // The value holds the image file name, then a closing quote, then
                                // size and border attributes. The template slot that receives it
                                // therefore ends the quoted value and adds these attributes.
                                report.put(".image", "new_pencil.gif\" width=18 height=15 border=\"0\" ");
                           }
                           else
                           {
                                   report.put(".image", "assign_now.gif\" width=60 height=9 border=\"0\" ");
                           }                                
                           
                           triggerRowColor(report);
                           all_reports.add(report);
                           // Updated on every row, so after the loop it holds the last displayed
                           // position, sent as finalnum.
                           last_scroll = scroll_position;
                       i++;

                    } while(rs.next());
         
        }
       
        // Together initnum and finalnum give the range of checkbox indexes that put_in_hash reads
        // back on the next submit.
        outData.put("initnum", String.valueOf(end_scroll));
        outData.put("finalnum", String.valueOf(last_scroll));
        outData.put("refmax", String.valueOf(scroll_position));
        outData.put("available_reports", all_reports);
        outData.put("number", String.valueOf(i));
        
        //in case there are more reports than can be displayed on 1 screen, set
        //details to allow scrolling through the rest of the reports...
        scroller.apply(outData, url_attr);


	} 
	catch (SQLException sqlexception_e) 
	{
	    String sqlexception_msg = getCommonLabel("sql_exception");
	    
	    Logger.error(this.CLASS_ID, "-producePageData- SQLxception... ",sqlexception_e);

	    outData.put("ERR_MSG",sqlexception_msg);
	    return outData;
	}
	catch(Exception e) 
	{
		String generic_error_msg = getResourceMsg("ERROR");
		
		Logger.error(this.CLASS_ID, "-producePageData- Exception... ",e);
		
		outData.put("ERR_MSG",generic_error_msg);
		return outData;
	} finally {
		// Runs on the early returns from both catch blocks too, so the result set, statement and
		// connection are released on every path.
		SQLHelper.closeResultSet(rs);
		SQLHelper.closeStatement(stmt);
		returnConnection( con );
	}
        
        return outData; 
        
    }
    
    
    
 // this method returns reports that have been currently selected 
	HashMap put_in_hash(HashMap outData)
	{
		// With no initnum parameter, for example on the first visit, the map is returned
		// unchanged.
		String[] initnum_val = getStringParameterValues("initnum");

	    if (initnum_val == null)
	    {
	    	return outData;
	    }
	    // When initnum is present, finalnum must also be present, and both must be integers.
	    int init_val = Integer.parseInt(initnum_val[0]);
	    int final_val = Integer.parseInt(getStringParameterValues("finalnum")[0]);
	    
	    // For initnum 11 and finalnum 20 this reads checkname10 to checkname19 into ref10 to
	    // ref19. A box that was not checked stores null, which clears any earlier selection at
	    // that index.
	    for (int j=init_val;j<= final_val; j++)
	    {
	    	String[] temp = getStringParameterValues("checkname"+(j-1)); 
	    	
	    	if (temp != null)
	    		outData.put("ref"+(j-1), temp[0]);
	    	else
	    		outData.put("ref"+(j-1), null);
	    	  
	    }
	    
	     
	    return outData; 
	 }

	
	//checks if the value exist in the hash map then returns checked otherwise nothing 
	String getflag(HashMap h, int key)
	{
		// Gives "checked" only for a non-null ref entry, so boxes marked in the previous request
		// stay marked.
		if (h.get("ref"+key) != null)
			return "checked";
		else
			return "";
	 }
	 
	
	
	// used for deleting the report
	HashMap validateFormData()
	{
		String generic_error_msg = "";
		
		String succ_msg = "";
		
		// Handles the delete submit, then rebuilds the list so the page shows what remains.
		HashMap outData = getSessionData();
	
		// The checked boxes are recorded before the delete runs, so the reload can show the
		// selection.
		outData=put_in_hash(outData);
    	
	    // Only logs every request parameter and its first value; nothing else is done with them.
	    Enumeration e = super.req.getParameterNames();

		String name = null;
		
		while(e.hasMoreElements())
	    {
			name = e.nextElement().toString();
	 	
			Logger.debug(this.CLASS_ID,"-validateFormData-.....Param names/value... " + name + "   " + getStringParameterValue(name),null);
			
	 	}
		
	    // Reportsdelete receives this servant and the same output map.
	    Reportsdelete reports_dlt = new Reportsdelete(this,outData); 
	    
	    try 
	    {
	         // The dashboard tree is removed only if serve returns without throwing.
	         reports_dlt.serve(super.req, super.resp,this.servlet);
	         
	         // after deleting a report the dashboard tree kept in the session is removed
	         // so that it gets regenerated
	         DashBrdListHelper.removeDashboardTree(getSession());
	         
	         Logger.debug(this.CLASS_ID,"tree removed at deletion of a report ",null);
	    } 
	    catch(SQLException sqle) 
	    {
		    // A failed delete only sets the message text; the list is still reloaded below.
		    generic_error_msg = getResourceMsg("ERROR");
				
			Logger.error(this.CLASS_ID, "-validateFormData- IOException... ",sqle);
	    }
	    catch(ServletException f) 
		{
	    	generic_error_msg = getResourceMsg("ERROR");
				
			Logger.error(this.CLASS_ID, "-validateFormData- ServletException... ",f);
		}
		catch(Exception e1) 
		{
			generic_error_msg = getResourceMsg("ERROR");
			
			Logger.error(this.CLASS_ID, "-validateFormData- Exception... ",e1);
		} 
			
	    // loading the page after processing the delete event..this is to display the updated list of reports
		valPageCallproPage =true;
		// The flag makes producePageData skip put_in_hash, and the finally block clears it even if
		// producePageData throws before resetting it itself.
		try
		{
			outData = producePageData();
		}
		finally
		{
			valPageCallproPage =false;
		}
		
		// Set after the reload, because producePageData resets ERR_MSG to "".
		if(!generic_error_msg.equals(""))
		{
			outData.put("ERR_MSG", generic_error_msg);
		}
        
		if(reports_dlt.getSuccess()) 
		{
		   succ_msg = getResourceMsg ("ERROR_DELETE");
		   Logger.debug(this.CLASS_ID, "validateFormData..." + succ_msg,null);
				
		   outData.put("SUCC_MSG", succ_msg);
				
		   // When nothing was deleted, both messages are cleared, including an error message set
		   // just above.
		   if(reports_dlt.getCountDeleted()==0)
		   {
		            outData.put("ERR_MSG", "");
		            outData.put("SUCC_MSG", "");
		   }			
		}
	    
		return outData;
	}
	
	/**
	 * Always true; producePageData also calls applyUniqueId on every row map and every
	 * enabled-report map.
	 */
	protected boolean needUniqueId() {
		return true;
	}
	
	

	/**
	 * Tells whether the report has at least one row in the related-objects view whose parent is
	 * this report id. The connection belongs to the caller and is left open.
	 */
	public boolean lookForChildObject( Connection con,String report_id )
	{
	      boolean relatedMetrics = false;  
	      ResultSet rs = null;
	      PreparedStatement p_stmt = null;
	      
		try
	        {       
	            // The EXISTS query returns at most one row, so a single next() is enough.
	            p_stmt = con.prepareStatement("select 1 from dual where exists ( select 1 from si_reports_related_objects_v " +
	      		                                " where parent_report_id = ?)");
	            p_stmt.setString(1, report_id);
	            rs = p_stmt.executeQuery();
	      
	            if ( rs.next())
	            {
	         	    relatedMetrics = true;
	            }
	        }
	        catch (SQLException e)
	        {            
	        	// On a SQLException the message is logged without the exception, and the method
	        	// returns false as if there were no related objects.
	        	Logger.error(CLASS_ID, "Exception in executing the query" ,null);
	        }
	        finally 
	        { 
	        	SQLHelper.closeResultSet(rs);
				SQLHelper.closeStatement(p_stmt);
	        }
	       
	        return relatedMetrics;
	}
	
	String getTemplateName()
	{
		// The template that producePageData's keys fill.
		return "ondemand_myreports_list_template.htmp";
	}
	
	
	
	String getSubmitPage()
	{
		// Both submit and cancel return to this same servant.
		return "Reports";
	}
	
	
	
	String getCancelPage()
	{
		return "Reports";
	}
    
}
