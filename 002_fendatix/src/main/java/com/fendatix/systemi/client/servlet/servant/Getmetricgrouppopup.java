/*
 * Lists the metric groups of one enterprise in a paged popup, optionally filtered by a name
 * pattern. producePageData clears the session map, builds the query, binds the enterprise id and
 * walks the result set, letting the ScrollHelper decide which rows belong to the requested page.
 * Accepted rows become maps in the "groups" array. The scroller then adds its paging data, with
 * links that carry the search name and enterprise id forward.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.util.HttpUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Vector;

public class Getmetricgrouppopup extends BaseFormProcessor{

	private Connection connection;
	/**
	 * The statement and result set are fields so that the finally block can close them whichever
	 * path the query took.
	 */
	Statement csmt = null;
	ResultSet rs = null;
	private ScrollHelper scroller; 

	public Getmetricgrouppopup (){
		setPopup(true);
		scroller = new ScrollHelper(7, 5);
	}

	HashMap producePageData(){
		HashMap map = getSessionData();
		map.clear();

		String[] s ;
		String s_name = null;
		s = getStringParameterValues("search_name");
		if(s != null){
			s_name = s[0];
		}

		// A missing or empty page parameter falls back to page 1.
		String page = "1";
		s = getStringParameterValues("page");
		if(s==null||"".equals(s[0])){
			s = new String[1];
			s[0]=page;
		}
		map.put("scrollbar",null);
		map.put("page",s[0]);
		page = s[0];
		scroller.setPage(toInt(s[0]));
		map.put("x_enterprise_id",getStringParameterValue("x_enterprise_id"));

		try {
				connection = getDefaultConnection("Managemetricgroups",false);
			    String sql = null;
					if(s_name != null)
					{
				  // search pattern with quotes doubled for the SQL literal
				  String like = s_name;
				  // An empty search becomes %% and matches every name. In the literal, * becomes %
				  // and + becomes a space, and upper() on both sides ignores case, so ab*c+d
				  // matches any name starting with "ab" and ending with "c d".
				  if("".equals(like)) 
				  	like = "%%";
				  if(like.indexOf("'")!= -1) 
				  	like = EscapeHelper.addChar(like,'\'','\'');
					sql = "select METRIC_GROUP_NAME, METRIC_GROUP_ID, DESCRIPTION from SI_METRIC_GROUPS where upper(metric_group_name) like upper('"+like.replace('*','%').replace('+',' ')+"') and ENTERPRISE_ID=? order by creation_date desc";
					map.put("search_name",s_name);
					map.put(":search_name",s_name);
					}else{
					sql = "select METRIC_GROUP_NAME, METRIC_GROUP_ID, DESCRIPTION from SI_METRIC_GROUPS where ENTERPRISE_ID=? order by creation_date desc";
					}
				PreparedStatement ps = connection.prepareStatement(sql);
				ps.setString(1, getStringParameterValue("x_enterprise_id"));
				csmt = ps;
				rs = ps.executeQuery();
		}
		catch(SQLException se){
		}
		catch(Exception e)
		{
		}

		HashMap temp = null;
		Vector v = new Vector();
		try{
		while (rs != null && rs.next()){
			// Every row is read, but only the rows the scroller accepts for the current page
			// become entries.
			if(scroller.next()){
			temp = new HashMap();
			temp.put("x_metric_group_id",rs.getString("METRIC_GROUP_ID"));
			temp.put("x_metric_group_name",rs.getString("METRIC_GROUP_NAME"));
			temp.put("page",page);
			temp.put(":x_metric_group_name",rs.getString("METRIC_GROUP_NAME"));
			if(s_name !=null){
				temp.put("search_name",s_name.replace('%','*'));
				temp.put(":search_name",s_name.replace('%','*'));
			}
			String description = "";
			String orig = "";
			if(rs.getString("DESCRIPTION")!=null)
			{
				description = rs.getString("DESCRIPTION").trim();
			}
			orig = EscapeHelper.rolloverString(description);
			// Long descriptions are cut to 36 characters plus "..." for the list. The full text,
			// passed through rolloverString, stays available as x_description.
			if(description.length()>36)
				{
					description = description.substring(0,36)+"...";
				}
			temp.put("x_description_short",description);
			temp.put("x_description",orig);
			triggerRowColor(temp);
			v.add(temp);
		} 
		}
		}
		catch(SQLException se){
		}finally{
      SQLHelper.closeStatement(csmt);
		  SQLHelper.closeResultSet(rs);
		  returnConnection(connection);
		}
		
		
		HashMap[] hm = new HashMap[v.size()];
		v.copyInto(hm);
		map.put("groups",hm);
		map.put("MTR_MNG", "_on");
		if(s_name !=null){
			map.put("search_name",s_name.replace('*','%').replace('+',' '));
		}
		if(s_name !=null){
			// Any % in the search text is turned back into * before URL encoding, so the paging
			// links resubmit the same pattern.
			scroller.apply(map,"&search_name="+HttpUtils.urlEncode(s_name.replace('%','*'))+"&x_enterprise_id="+getStringParameterValue("x_enterprise_id"));
		}else{
			scroller.apply(map,"&x_enterprise_id="+getStringParameterValue("x_enterprise_id"));
		}
		return map;
	}

	HashMap validateFormData(){
		return null;
	}


	String getTemplateName(){
		return "metric_group_search_popup_template.htm";
	}

	String getSubmitPage(){

		return "";
	}

	String getCancelPage(){

		return "lookatme";
	}


	String getExpiredPage(){ return "Expiredpopup";}
	/**
	 * Returns -1 for text that is not an integer, including null; for example, "abc" gives -1.
	 */
	int toInt(String s){
		int ret = -1;

		try{
			ret = Integer.parseInt(s);
		}catch(NumberFormatException nfe){}
		return ret;
	}
}
