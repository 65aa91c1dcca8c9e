/*
 * Builds the first page of a popup threshold wizard. It shows a paged list of ready metrics for
 * the user and enterprise held in the session, optionally narrowed by a name pattern.
 * producePageData clears the map from getSessionData and queries the metric view. It keeps only
 * the rows that the ScrollHelper places on the current page and stores them under "loop" as
 * name/id maps, while errors are stored under "err_alert". The scroller gets setPage before the
 * rows are walked and apply after, so the paging links can carry the search text.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.util.HttpUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Vector;

public class Getthreshwiz1 extends BaseFormProcessor
{
    private Connection connection;
    private ScrollHelper scroller = null;
	
	public Getthreshwiz1 ()
	{
		 setPopup(true);

		    // Created once per processor instance; every producePageData call resets it with
		    // setPage and finishes it with apply.
		    scroller = new ScrollHelper(10,5);
	}

    HashMap producePageData()
	{
		scroller.setPage(req);

    HashMap target = getSessionData();
	// Clearing drops entries left by earlier requests in the same map, so a stale "loop" or
	// "err_alert" cannot show on this page.
	target.clear();
	
    String search_values[]=getStringParameterValues("search_name");
	// This runs before the try block, so a session without an Integer userid throws here and is
	// not turned into "err_alert".
	int userid = ((Integer)getSession().getValue("userid")).intValue(); 
	String page[] = {"1"};

	String tmpPage[] = getStringParameterValues( "page" );
    if (tmpPage != null)
	{
    	page = tmpPage;
	}
	
	target.put("scrollbar",null);
	target.put("page", page[0]);
	
    PreparedStatement csmt = null;
	ResultSet rs1 = null;
	
	try
	{
		String d = "Getmetricpopup";
		String query=null;
	    connection=getDefaultConnection (d,false);
	
        try
		{   
	       // build the metric query for the user, filtered by the search pattern if one was given
	       if (search_values !=null)
	       {
	    	   target.put("search_name",search_values[0]);
	   	       target.put(":search_name",search_values[0]);
	   	   
	           if("".equals(search_values[0]))
	           {
	             // An empty search becomes "%%", which matches every name and is also the marker
	             // tested below to leave the search out of the paging links.
	             search_values[0]="%%";
	           }
	           else
	           {
	           		 // '*' is the user's wildcard and '+' an encoded blank
	           		 search_values[0]=search_values[0].replace('*','%').replace('+',' ');
	           }   
		       // Matching ignores case, so an input of "cpu*+load" becomes the pattern "cpu% load"
		       // and lists "CPU Load".
		       query="select metric_name, metric_id from SI_MET_CHECK_active_for_user_V where upper(metric_name) like upper('"+SQLHelper.stringQuote(search_values[0])+"') and metric_ready_flag='Y' and enterprise_id=?"+" AND user_id ="+userid;
		       
		    }
		    else
		    {
		    	query="select metric_name, metric_id from SI_MET_CHECK_active_for_user_V where enterprise_id=? and metric_ready_flag='Y'" +" AND user_id ="+userid;
		    }
		    
		    csmt=connection.prepareStatement(query);
	        csmt.setString(1,getSession().getValue("enterpriseid").toString());
	        rs1 = csmt.executeQuery();
	        Vector finalVector = new Vector();
	        
	        while (rs1.next()) {
	        	
	        	// skip rows outside the current page
	            if ( !scroller.next( )) {
	                continue;
	            }

	            HashMap temp = new HashMap();
                temp.put("tname",rs1.getString("metric_name"));
                temp.put("tvalue",rs1.getString("metric_id"));
		        triggerRowColor(temp);
		        finalVector.add(temp);
		    }
	        HashMap[] finalArr = new HashMap[finalVector.size()];
	        finalVector.copyInto(finalArr);
	        target.put("loop", finalArr);
		}
		catch(SQLException e)
		{
		  target.put("err_alert",e);
		}
	}
	catch(Exception e)
	{
		target.put("err_alert",e);		
	}
	finally {
        SQLHelper.closeResultSet(rs1);
        SQLHelper.closeStatement(csmt);
	}
	
	
    // This overwrites the raw value stored earlier with the rewritten pattern, so the field shows
    // "cpu% load"; an empty search keeps its raw blank value.
    if (search_values != null && (!"%%".equals(search_values[0]))){
    	target.put("search_name",search_values[0]);
    }
    // keep the search in the paging links
    if (search_values != null && (!"%%".equals(search_values[0]))) {
        // This reverses the rewrite for the link, so "cpu% load" goes back to "cpu*+load" before
        // it is URL encoded.
        String lastStr = ( ((search_values[0]).replace('%','*') ).replace(' ','+') );
        scroller.apply( target, "&search_name=" + HttpUtils.urlEncode(lastStr));
    }else {
        scroller.apply( target,null );
    }
	
	returnConnection(connection);
	return (target);
   }
HashMap validateFormData()
    {
      HashMap target = null;
	  return (target);
	}	
 String getTemplateName(){ return "threshold_wizard_1_template.htm";} 
 String getSubmitPage(){return "";}
 String getCancelPage(){return "";}
 String getExpiredPage() { return "Expiredpopup";}
}
