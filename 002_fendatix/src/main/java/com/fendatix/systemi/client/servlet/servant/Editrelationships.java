/*
 * Shows and saves the edit page for one relationship between two companies. producePageData loads
 * both company names and the comments and dates by RELATIONSHIP_ID. It splits each timestamp into
 * zero-padded 12-hour fields and hands them to a DateConverter. validateFormData checks the
 * submitted start and end fields, allows the end date to be blank in every part, and delegates
 * saving to Createrelationships. It returns null on success, or the dictionary refilled from the
 * request with an error message. The connection, statements and result sets are instance fields
 * that link the query block to the read block and the finally cleanup.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.client.interfaces.DateConverter;
import com.fendatix.util.HttpUtils;
import com.fendatix.systemi.client.servlet.DateConvFactory;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

public class Editrelationships extends BaseFormProcessor {

	public Editrelationships() { setUseWrapper(true); }

	/**
	 * The single responsibility returned by getAllowences for this page.
	 */
	static final Object[] ALLOWED_RESPS = { ResponsibilitiesHelper.MANAGE_COMPANIES };
	protected Object[] getAllowences () { return ALLOWED_RESPS; }

	/**
	  * producePageData
	  */
	HashMap producePageData()
	{
		HashMap dict = getSessionData();		
		dict.put("SYS_MNG","_on");
		// The error placeholders start empty so the template shows no stale marker when loading
		// succeeds.
		dict.put("err_alert","");
		dict.put("x_start_date_err", "");
		dict.put("x_end_date_err", "");
		
		//set the updated_by and created_by paramaters
		String o = getSession().getValue("userid").toString();
		dict.put("x_updated_by", o);
		dict.put("x_created_by", o);
	    Enumeration enum1 = req.getParameterNames();
	    String parameter_name = null;
	    while(enum1.hasMoreElements())
	    {
	    	parameter_name = (String)enum1.nextElement();
	    	getStringParameterValues(parameter_name);
	    }
		//extract request parameter names and values
		try
		{
			String aql1 = "select SOURCE_ENTERPRISE_NAME, DESC_ENTERPRISE_NAME from si_ent_relations_v where RELATIONSHIP_ID=?";
			String aql2 = "select comments, start_date, end_date  from si_ent_relations where RELATIONSHIP_ID=?";
			conn = getDefaultConnection("Editrelationships",false);
			// Both queries are bound to the same RELATIONSHIP_ID request value as a string. If one
			// fails, its result set stays null and the matching read loop below is skipped.
			csmt = conn.prepareStatement(aql1);
			csmt.setString(1, getStringParameterValue("RELATIONSHIP_ID"));
			rs = csmt.executeQuery();
			csmt1 = conn.prepareStatement(aql2);
			csmt1.setString(1, getStringParameterValue("RELATIONSHIP_ID"));
			rs1 = csmt1.executeQuery();							
		}
		catch (SQLException e)
		{
			dict.put("err_alert",e + "k");
		}
		catch (Exception ex)
		{
			dict.put("err_alert",ex);
		}
		try
		{
			// Each row overwrites the same keys, so if several rows come back, the last one's
			// values are shown.
			while (rs1 != null && rs1.next())
			{
				dict.put("x_comments", encodeForHtml(rs1.getString("comments")));
		        dict.put("rel_id", encodeForHtml(getStringParameterValue("RELATIONSHIP_ID")));
		        Calendar cal = Calendar.getInstance();
				Timestamp start_ts = rs1.getTimestamp("start_date");
				if(start_ts!=null)
				{//start_date
		        	cal.setTime(start_ts);
					// Calendar.MONTH counts from zero, so March is 2 and becomes "3", then "03"
					// after padding.
					String month = (new Integer(cal.get(Calendar.MONTH)+1)).toString();
					if(month.length()==1)
					{
						month = "0"+month;
					}
					dict.put("x_start_MONTH",month);
					String day = (new Integer(cal.get(Calendar.DAY_OF_MONTH))).toString();
					if(day.length()==1)
					{
						day = "0"+day;
					}
					dict.put("x_start_DAY",day);
					String year = (new Integer(cal.get(Calendar.YEAR))).toString();
					if(year.length()==1)
					{
						year = "0"+year;
					}
					dict.put("x_start_YEAR",year);
					// The 24-hour value is converted to 12-hour form: 0 becomes 12 AM, 12 stays 12
					// PM, and 15 becomes 3 PM, shown as "03".
					int hour_int = cal.get(Calendar.HOUR_OF_DAY);
					if(hour_int>= 12)
					{
						dict.put("x_start_AMPM","PM");
					}
					else
					{
						dict.put("x_start_AMPM","AM");
					}
					if(hour_int>12)
						hour_int = hour_int-12;
					if(hour_int==0)
						hour_int=12;
					String hour = (new Integer(hour_int)).toString();
					if(hour.length()==1)
					{
						hour="0"+hour;
					}
					dict.put("x_start_HOUR",hour);
					String minute = (new Integer(cal.get(Calendar.MINUTE))).toString();
					if(minute.length()==1)
					{
						minute="0"+minute;
					}
					dict.put("x_start_MINUTE",minute);
					// Seconds from the timestamp are dropped, and the field is always the unpadded
					// "0".
					dict.put("x_start_SECOND","0");
				}
				else
				{//start_date
		        	// A null date leaves every part blank with AM preselected, matching what
		        	// check_for_all_blanks treats as an empty date.
		        	dict = put_empty_in_date("x_start", dict);
				}//start_date
				// The converter receives the field prefix and the target key ".x_start_date", and
				// is called after the parts are stored because it reads them from dict.
				DateConverter dc = DateConvFactory.getInstance();
				dc.dateToHtml(".x_start_date", "x_start", dict);
				Timestamp end_ts = rs1.getTimestamp("end_date");
				if(end_ts!=null)
				{//end_date
		        	cal.setTime(end_ts);
					String month = (new Integer(cal.get(Calendar.MONTH)+1)).toString();
					if(month.length()==1)
					{
						month = "0"+month;
					}
					dict.put("x_end_MONTH",month);
					String day = (new Integer(cal.get(Calendar.DAY_OF_MONTH))).toString();
					if(day.length()==1)
					{
						day = "0"+day;
					}
					dict.put("x_end_DAY",day);
					String year = (new Integer(cal.get(Calendar.YEAR))).toString();
					if(year.length()==1)
					{
						year = "0"+year;
					}
					dict.put("x_end_YEAR",year);
					int hour_int = cal.get(Calendar.HOUR_OF_DAY);
					if(hour_int>= 12)
					{
						dict.put("x_end_AMPM","PM");
					}
					else
					{
						dict.put("x_end_AMPM","AM");
					}
					if(hour_int>12)
						hour_int = hour_int-12;
					if(hour_int==0)
						hour_int=12;
					String hour = (new Integer(hour_int)).toString();
					if(hour.length()==1)
					{
						hour="0"+hour;
					}
					dict.put("x_end_HOUR",hour);
					String minute = (new Integer(cal.get(Calendar.MINUTE))).toString();
					if(minute.length()==1)
					{
						minute="0"+minute;
					}
					dict.put("x_end_MINUTE",minute);
					dict.put("x_end_SECOND","0");}
				else
				{//end_date
		        	dict = put_empty_in_date("x_end", dict);
				}//end_date				
				dc.dateToHtml(".x_end_date", "x_end", dict);
			}
			while (rs != null && rs.next())
			{
				// Company names from the view are escaped. The search criteria sourcename,
				// destname and page are echoed back so the submit and cancel links can rebuild the
				// list view.
				dict.put("x_src_ent_name", encodeForHtml(rs.getString("source_enterprise_name")));
				dict.put("sourcename", encodeForHtml(getStringParameterValue("sourcename")));
				dict.put("destname", encodeForHtml(getStringParameterValue("destname")));
				dict.put("page", encodeForHtml(getStringParameterValue("page")));
				dict.put("x_dest_ent_name", encodeForHtml(rs.getString("desc_enterprise_name")));

			}
		}
		catch (SQLException e)
		{
			dict.put("err_alert",e);
		}
		finally {
			// Result sets close before their statements. The connection is returned last.
			SQLHelper.closeResultSet(rs1);
			SQLHelper.closeResultSet(rs);
		    SQLHelper.closeStatement(csmt1);
		    SQLHelper.closeStatement(csmt);
		    returnConnection(conn);
		} 
        dict.put("helppage", "Edit_Relationships.htm");
		return dict;
	}

	/**
	 * Mutates the given map and returns that same map. Six parts are set to "" and AMPM to "AM".
	 */
	HashMap put_empty_in_date(String start_or_end, HashMap dict)
	{
		dict.put(start_or_end+"_DAY","");
		dict.put(start_or_end+"_MONTH","");
		dict.put(start_or_end+"_YEAR","");
		dict.put(start_or_end+"_HOUR","");
		dict.put(start_or_end+"_MINUTE","");
		dict.put(start_or_end+"_SECOND","");
		dict.put(start_or_end+"_AMPM","AM");
		return dict;
	}


	/**
	 * Returns true only when every date part in the request is the empty string, and it stops at
	 * the first non-empty part. Only _SECOND may be absent; the other five parts are read without
	 * a null check, so they must be present in the request.
	 */
	boolean check_for_all_blanks(String start_or_end)
	{
		String[] temp = getStringParameterValues(start_or_end + "_DAY");
		String param = temp[0];
		if (!param.equals(""))
		{
			return(false);
		}
		temp = getStringParameterValues(start_or_end + "_MONTH");
		param = temp[0];
		if (!param.equals(""))
		{
			return(false);
		}
		temp = getStringParameterValues(start_or_end + "_YEAR");
		param = temp[0];
		if (!param.equals(""))
		{
			return(false);
		}
		temp = getStringParameterValues(start_or_end + "_HOUR");
		param = temp[0];
		if (!param.equals(""))
		{
			return(false);
		}
		temp = getStringParameterValues(start_or_end + "_MINUTE");
		param = temp[0];
		if (!param.equals(""))
		{
			return(false);
		}
		temp = getStringParameterValues(start_or_end + "_SECOND");
		if(temp!=null)
		{
			param = temp[0];
			if (!param.equals(""))
			{
				return(false);
			}
		}
		return true;
	}
	/**
	 * Copies the submitted date parts back, escaped, so a rejected form is shown again with what
	 * the user typed.
	 */
	HashMap put_back_in_date(String start_or_end, HashMap dict)
	{
		dict.put(start_or_end+"_DAY",encodeForHtml(getStringParameterValue(start_or_end +"_DAY")));
        dict.put(start_or_end + "_MONTH",encodeForHtml(getStringParameterValue( start_or_end +"_MONTH")));
        dict.put(start_or_end + "_YEAR",encodeForHtml(getStringParameterValue( start_or_end +"_YEAR")));
        dict.put(start_or_end + "_HOUR",encodeForHtml(getStringParameterValue( start_or_end +"_HOUR")));
        dict.put(start_or_end + "_MINUTE",encodeForHtml(getStringParameterValue( start_or_end +"_MINUTE")));
        dict.put(start_or_end + "_SECOND",encodeForHtml(getStringParameterValue( start_or_end +"_SECOND")));
        dict.put(start_or_end + "_AMPM",encodeForHtml(getStringParameterValue( start_or_end +"_AMPM")));
        return dict;
	}

	/**
	 * Returns null for null input and escapes five characters, so a<b&'c becomes
	 * a&lt;b&amp;&#39;c. A second pass would escape the ampersands again.
	 */
	private static String encodeForHtml(String s)
	{
		if (s == null)
			return null;
		StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			switch (c)
			{
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '&': sb.append("&amp;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	  * validateFormData
	  */
	HashMap validateFormData()
	{
		HashMap dict = getSessionData();
		int error_flag = 0;
		Createrelationships crtrel;
		String retrieve = null;
		boolean all_blank_start = false;
		boolean all_blank_end = false;
		int add_flag = 0;
		int del_flag = 0;
		int saved_flag = 0;
		HashMap dictionary = null;
		DateConverter dc = DateConvFactory.getInstance();
        // No blank check is made for the start date, so it must always parse; a null timestamp
        // marks it with "*".
        java.util.Date temp_ts = dc.fieldsToTimestamp("x_start_DAY",
            "x_start_MONTH", "x_start_YEAR", "x_start_HOUR", "x_start_MINUTE",
            "x_start_SECOND", "x_start_AMPM", req, dict);
	    if (temp_ts == null)
	    {
	    	error_flag = 1;
	    	dict.put("x_start_date_err","*");
	    }
	    else
	    	dict.put("x_start_date_err","");
	    all_blank_end = check_for_all_blanks("x_end");
    	temp_ts = dc.fieldsToTimestamp("x_end_DAY",
    			"x_end_MONTH", "x_end_YEAR", "x_end_HOUR", "x_end_MINUTE",
    			"x_end_SECOND", "x_end_AMPM", req, dict);
	    // The end date fails only when it does not parse and at least one of its parts is
	    // non-empty. A fully blank end date passes.
	    if (temp_ts == null && !(all_blank_end))
	    {
	    	error_flag = 1;
	    	dict.put("x_end_date_err","*");
	    }
	    else
	    	dict.put("x_end_date_err","");
	    if (error_flag == 0)
	    {
			crtrel = new Createrelationships();
			try
			{
				// Saving runs inside Createrelationships with the same request and response. A
				// null result means saved; an exception leaves saved_flag at 0, so the page is
				// shown again.
				crtrel.serve(req, resp, servlet);
				retrieve = crtrel.getresult();
				// no result message means the relationship was saved
				if (retrieve == null)
					saved_flag = 1;
			}
			catch (Exception e)
			{
			}
			if (saved_flag == 1)
				return null;
	        else
	        {
				// The end and start parts are restored before each dateToHtml call because the
				// converter reads them from dict.
				dict = put_back_in_date("x_end", dict);
				dc.dateToHtml(".x_end_date", "x_end", dict);
				dict = put_back_in_date("x_start", dict);
				dc.dateToHtml(".x_start_date", "x_start", dict);
				String[] temp = getStringParameterValues("x_comments");
		        if(temp!=null)
		        	dict.put("x_comments",encodeForHtml(temp[0]));

		        dict.put("rel_id", encodeForHtml(getStringParameterValues("x_relationship_id")[0]));
				// The "specific" resource message has the save result inserted as its first
				// argument.
				dict.put("err_alert", MessageFormat.format(getResource().getString("specific"),new String[] { retrieve } ));
					return dict;
	        }
	    }
        else
        {
			dict = put_back_in_date("x_end", dict);
			dc.dateToHtml(".x_end_date", "x_end", dict);
			dict = put_back_in_date("x_start", dict);
			dc.dateToHtml(".x_start_date", "x_start", dict);
            dict.put("rel_id", encodeForHtml(getStringParameterValues("x_relationship_id")[0]));
	        String[] temp = getStringParameterValues("x_comments");
	        if(temp!=null)
	        	dict.put("x_comments",encodeForHtml(temp[0]));
            // Used when a date failed to parse; no save was attempted.
            dict.put("err_alert", getResource().getString("general"));
            return dict;
        }
	}

	/**
	 * Instance fields shared by the query block, the read block and the finally cleanup of
	 * producePageData.
	 */
	PreparedStatement csmt = null;
	PreparedStatement csmt1 = null;

	// Parameters
	private Connection conn;
	ResultSet rs = null;
	ResultSet rs2 = null;
	ResultSet rs1 = null;
	Vector sourcevector;

	// Overwrite
	String getTemplateName() { return "sysadmin_edit_company_relationship_template.htm"; }
	    //Criteria set with submit
    String getSubmitPage() { return "Managerelationships?sourcename="+HttpUtils.urlEncode(getStringParameterValue("sourcename"))+"&destname="+HttpUtils.urlEncode(getStringParameterValue("destname"))+"&page="+HttpUtils.urlEncode(getStringParameterValue("page")); }
    /**
     * Like getSubmitPage, it returns to Managerelationships with sourcename, destname and page
     * URL-encoded, so the earlier list search is restored.
     */
    String getCancelPage(){ return "Managerelationships?sourcename="+HttpUtils.urlEncode(getStringParameterValue("sourcename"))+"&destname="+HttpUtils.urlEncode(getStringParameterValue("destname"))+"&page="+HttpUtils.urlEncode(getStringParameterValue("page"));}
}
