/*
 * Backs a popup for a metric. It shows the metric's name and ready flag and, when a ready flag is
 * present, a scrolled list of dependency rows, then picks a message and button markup from the
 * results. producePageData runs put_scroll, put_in, put_in_list and check_n_put in that order;
 * check_n_put relies on the "flag" key that put_in_list sets. validateFormData hands submission to
 * Unimplementmetric and returns null on success, otherwise the session data with an error alert.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Vector;

public class Unimplement extends BaseFormProcessor
{

	private String[] columns = {"dependency_object","dependency_user","dependency_type"};
	private String [] columnnames = {"metric_name","metric_ready_flag"};
    private static final String  CLASS_ID = "Unimplement";
	private ScrollHelper	scroller;
	
    public Unimplement()
    {
	super();
	setPopup(true);
	scroller = new ScrollHelper(5, 5);
    }

    HashMap producePageData()
    {
	Connection con=null;
	// Resets err_alert and stores the page number before any query runs, so a later error alert
	// replaces the empty one.
	HashMap result = put_scroll(getSessionData());
	try
	    {
		//Get default connection
		con = getDefaultConnection("Getcopymetrics", false);
		result.put("x_metric_id", getStringParameterValue("x_metric_id"));
		// quote the request value so it cannot alter the query
		String metricId = getStringParameterValue("x_metric_id");
		// A missing id becomes SQL null, and metric_id=null matches no row in SQL, so the ready
		// flag stays unset.
		String metricIdSql = metricId == null ? "null" : "'" + SQLHelper.stringQuote(metricId) + "'";
		result   = put_in(result, con, "select metric_name, metric_ready_flag from si_met_check_v where " +
			"metric_id="+metricIdSql, columnnames);
		// The dependency query runs only when put_in found the metric with a non-null ready flag.
		// That is also the only case where check_n_put reads "flag".
		if((String)result.get("x_metric_ready_flag")!=null)
			result   = put_in_list(result, con, "x_dependencies", "select dependency_object, dependency_user, " +
				"dependency_type from si_metric_unimplement_depend_v where " +
				"metric_id="+metricIdSql, columns);
		result = check_n_put(result);
    }
	catch(Exception e)
	{
	    	Logger.error(CLASS_ID, "", e);
	    	result.put("err_alert", getResource().getString("process_error"));
	}	
	finally
	{
	    returnConnection(con);
	}
	return result;
    }
	
	/**
	 * The "page" key takes the first page request value, or "1" when there is none.
	 */
	HashMap put_scroll(HashMap input)
	{
		input.put("err_alert","");
		scroller.setPage(req);
		String[] default_set = {"1"};
		String[] scroll = getStringParameterValues("page");
		String[] e_scroll = null;
		if(scroll==null)
			scroll = default_set;
		input.put("scrollbar",e_scroll);
		input.put("page",scroll[0]);
		return input;
	}
	   
    /**
     * Picks message and buttons. With a ready flag that is not "N", flag "0" (no dependency rows)
     * gives the "no" message with yes/no buttons, and any other flag gives "yes" with an OK close
     * button. A null or "N" flag gives "already" with an OK button that submits, and marks
     * execstatus. The chosen marker key then holds the result map itself: okbutton, oksubmitbtn or
     * yesbutton.
     */
    HashMap check_n_put(HashMap result)
    {
	String flag = (String)result.get("flag");
	String val = (String)result.get("x_metric_ready_flag");
		boolean execstatus = false;
    	Logger.debug(CLASS_ID, "ready flag="+val, null);
		// All three markers are cleared first so only the one chosen below is non-null.
		result.put("yesbutton",null);
		result.put("okbutton",null);
		result.put("oksubmitbtn",null);
	if(val!=null && !val.equals("N"))
	{
		if(flag.equals("0"))
		{
			result.put("x_message",getResource().getString("no"));
			result.put(".buttons", "<td colspan=\"8\"> <div align=\"right\"><img src=\"" + imgRoot+
					"/buttons/button_yes.gif\" alt=\"Deactivate\" width=\"56\" height=\"21\" border=\"0\" alt=\"Submit\" onClick=\"javascript:submitit()\">&nbsp;&nbsp;"+
					"  <a href=\"#\" onClick=\"window.close()\"><img src=\""+imgRoot+"/buttons/button_no.gif\" border=\"0\"  alt=\"Close Window\" width=\"56\" height=\"21\"></a></div> </td>");
		}
		else
		{	 
			result.put("x_message",getResource().getString("yes"));
			result.put(".buttons", "<td colspan=\"8\">  <div align=\"right\">&nbsp;&nbsp; <a href=\"#\" onClick=\"window.close()\"><img src=\"" + 
					imgRoot + "/buttons/button_ok.gif\" alt=\"Close Window\" border=\"0\" width=\"56\" height=\"21\"></a></div> </td>");
		}
	}
	else
	{
		result.put("x_message",getResource().getString("already"));
		result.put(".buttons", "<td colspan=\"8\">  <div align=\"right\">&nbsp;&nbsp; <img src=\"" +
					  imgRoot + "/buttons/button_ok.gif\" alt=\"Close Window\" onClick=\"javascript:submitit()\" border=\"0\" width=\"56\" height=\"21\"></div> </td>");
		execstatus = true;
	}
	
	String buttonval = (String)result.get(".buttons");
	// Every button string that contains button_ok.gif has it past position 0, so indexOf>0
	// separates the OK layouts from the yes/no one.
	if(buttonval!=null && buttonval.indexOf("button_ok.gif")>0)
	{
		if(execstatus==false)
			result.put("okbutton",result);
		else
		{
			result.put("oksubmitbtn",result);
		}
	}
	else
	{
		result.put("yesbutton",result);
	}
	return result;
    }

    /**
     * Copies the first row's columns into the map as x_<column>. With no row the map is returned
     * unchanged, and on error err_alert is set.
     */
    HashMap put_in(HashMap result, Connection con, String query, String[] params)
    {
	PreparedStatement pstmt = null;
	ResultSet rs = null;
		String flag = "0";
	try
	    {
		pstmt = con.prepareStatement(query);
		rs = pstmt.executeQuery();
		if(rs.next())
	 	{
			for(int i=0; i<params.length; i++)
			{	
				result.put("x_"+params[i], rs.getString(params[i]));
				Logger.debug(CLASS_ID, "ready flag x="+"x_"+params[i], null);
				Logger.debug(CLASS_ID, "ready flag v="+rs.getString(params[i]), null);
			}
			return result;
	 	}
		else
		{
			return result;
		}
	    }
	    catch(Exception e)
	    {
		Logger.error(CLASS_ID,"Error in processing the request",e);
		result.put("err_alert", getResource().getString("process_error"));
		return result;
	    }
	finally
	{
		SQLHelper.closeStatement(pstmt);
		SQLHelper.closeResultSet(rs);
	}
    }

    /**
     * Adds the rows the scroller accepts as x_<column> maps under list_<name>. flag becomes "1"
     * when the query returns any row, even one the scroller skips, and stays "0" otherwise.
     */
    HashMap put_in_list(HashMap result, Connection con, String name, String query, String[] params)
    {
	PreparedStatement pstmt = null;
	ResultSet rs = null;
		String flag = "0";
	HashMap unitmap;
	try 
	{
			pstmt = con.prepareStatement(query);
			rs = pstmt.executeQuery();
			Vector unitvector = new Vector();
	 		while(rs.next())
	 		{
				flag = "1";
				if(scroller.next())
				{
				unitmap = new HashMap();
				for(int i=0; i<params.length; i++)
				{	
					unitmap.put("x_"+params[i], rs.getString(params[i]));
				}
				triggerRowColor(unitmap);
				unitvector.add(unitmap);
				}
	 		}
			HashMap[] input = new HashMap[unitvector.size()];
			unitvector.copyInto(input);
			result.put("list_"+name,input);
	}
	catch(SQLException se)
	{
		Logger.error(CLASS_ID,"Error : ", se);
		result.put("err_alert", getResource().getString("process_error"));
	}
	catch(Exception e)
	{
		Logger.error(CLASS_ID,"Error : ", e);
		result.put("err_alert", getResource().getString("process_error"));
	}
	finally
	{
		SQLHelper.closeStatement(pstmt);
		SQLHelper.closeResultSet(rs);
		// Runs on every path, so paging links get the metric id and flag is always set, even after
		// an error.
		scroller.apply(result,"&x_metric_id="+getStringParameterValue("x_metric_id"));
		result.put("flag", flag);
	}
	return result;
    }

    HashMap validateFormData()
    {
	HashMap result = getSessionData();
	// Without a ready flag, null is returned and no submission is attempted.
	if((String)result.get("x_metric_ready_flag")==null)
		return null;
	String msg = null;
	boolean isSubmittable = false;
	Unimplementmetric submitmetric = new Unimplementmetric();
	try
        {
	    submitmetric.serve(req, resp, servlet);
		msg = submitmetric.getresult();
		if(msg==null)
			isSubmittable = true;
        }
        catch(Exception e)
        {
		Logger.error(CLASS_ID, "Error in processing the request", e);
		msg = getResource().getString("process_error");
	}
	if(isSubmittable)
	{
		return null;
	}
	// The message, or the process_error text after an exception, is inserted into the "specific"
	// resource pattern.
	result.put("err_alert", MessageFormat.format(getResource().getString("specific"), msg));
	return result;
    }

    String getTemplateName()
    {
		return "Unimplement_popup_template.htm";
    }

    String getSubmitPage()
    {
		return "Submitnfirst";
    }

    String getCancelPage()
    {
		return "Submitnfirst";
    }

    String getExpiredPage()
    {
		return "Expiredpopup";
    }

}
