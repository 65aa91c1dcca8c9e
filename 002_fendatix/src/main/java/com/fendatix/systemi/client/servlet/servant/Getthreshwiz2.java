/*
 * Builds the second wizard page, which lists the result columns of the metric chosen on the first
 * page, looked up by x_metric_id in si_metric_columns. Each column becomes a row map under "loop"
 * and a matching "boxN" name under "loop1", numbered from 0, with the total under "number". Unlike
 * the first page, the map from getSessionData is not cleared, so entries set by earlier pages
 * remain. The metric id and name are carried into the paging links only when both parameters are
 * present.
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

public class Getthreshwiz2 extends BaseFormProcessor
{
	
    private Connection connection;
    private ScrollHelper scroller = null;
	
	public Getthreshwiz2 ()
	{
		 setPopup(true);
		 
		 scroller = new ScrollHelper(5,5);
	}

    HashMap producePageData()
	{
    	scroller.setPage(req);
    	
    HashMap target = getSessionData();
	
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
		connection=getDefaultConnection ("Getthreshwiz2",false);
	
        try
		{   
		   // nvl falls back to column_name when result_column_name is null, so each row yields one
		   // name, used below both as label and as value.
		   String query="select nvl(result_column_name,column_name) c_name from si_metric_columns where metric_id=?";
			   
		   String[] x_metric_id=getStringParameterValues("x_metric_id");
		   csmt=connection.prepareStatement(query);
		   // Without an x_metric_id parameter the array is null, and the NullPointerException is
		   // caught by the outer handler and stored as "err_alert".
		   csmt.setString(1,x_metric_id[0]);
		   rs1 = csmt.executeQuery();
	        
		   String[] x_metric_name=getStringParameterValues("x_metric_name");
		   
		   target.put("x_metric_name",x_metric_name[0]);
		   Vector finalVector = new Vector();
		   Vector vectbox = new Vector();
		   int number = 0;
		   
			while (rs1.next()) { 
			   
				HashMap temp = new HashMap();
				HashMap tempbox = new HashMap();
				// Numbering starts at 0, so the third column gets "box2" both in its row map and
				// in the matching loop1 entry.
				tempbox.put("box",new StringBuffer().append("box").append((new Integer(number)).toString()).toString());
				temp.put("tname",rs1.getString("c_name"));
				temp.put("tvalue",rs1.getString("c_name"));
				temp.put("box",new StringBuffer().append("box").append((new Integer(number)).toString()).toString());
				
				triggerRowColor(temp);
		        finalVector.add(temp);
		        vectbox.add(tempbox);
		        number++;
		    }
			
			HashMap[] finalArr = new HashMap[finalVector.size()];
			finalVector.copyInto (finalArr);
		    target.put("loop", finalArr);
		    HashMap[] finalArrbox = new HashMap[vectbox.size()];
		    vectbox.copyInto (finalArrbox);
		    target.put("loop1", finalArrbox);
		    // Stored as a string; it equals the length of both the "loop" and "loop1" arrays.
		    target.put("number",(new Integer(number)).toString()); 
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
		returnConnection(connection);
    	
    	// keep the metric in the paging links
    	String[] x_metric_id=getStringParameterValues("x_metric_id");
    	String[] x_metric_name=getStringParameterValues("x_metric_name");
    	if (x_metric_id != null && x_metric_name != null)
    	{
    	// Both values are URL encoded, so a name such as "disk usage" goes into the link as
    	// "disk+usage" or "disk%20usage", depending on HttpUtils.
    	String lastStr = HttpUtils.urlEncode(x_metric_name[0]);
    	scroller.apply( target, "&x_metric_id=" + HttpUtils.urlEncode(x_metric_id[0]) + "&x_metric_name=" + lastStr);
    	}
		return (target);
	}
	
 HashMap validateFormData()
 {
     HashMap target = null;
	 return (target);
 }
 
 String getTemplateName(){ return "threshold_wizard_2_template.htm";} 
 String getSubmitPage(){return "";}
 String getCancelPage(){return "";}
 String getExpiredPage() { return "Expiredpopup";}
}
