/*
 * Searches the ready, currently valid metrics of one enterprise for a popup picker.
 * producePageData builds a query over si_met_edit_v joined to SI_MET_COPY_V. It adds a name
 * pattern when search_name is present and one condition for each optional category, group, run
 * mode or application filter. It then binds the enterprise id first and the filter values after
 * it, in the order they were appended. Each row becomes a map in the "loop" array, with the metric
 * name as both label and value plus a short and a full description. A failure stores the exception
 * in err_alert, and the finally block closes the result set, statement and connection.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Vector;

public class Getmetricpopup extends BaseFormProcessor{

    //	-----------------------------------------------------
    //	Database Variables
    //	-----------------------------------------------------
    private Connection connection;
    PreparedStatement csmt = null;
    ResultSet rs = null;
   
    //	-----------------------------------------------------
    //	Constructor
    //	-----------------------------------------------------
    public Getmetricpopup (){
        setPopup(true);
    }

    //	-----------------------------------------------------
    //	Main logic for getting the metrics from the database
    //	-----------------------------------------------------
    HashMap producePageData(){
        HashMap map = getSessionData();
		// err_alert is cleared first so that a message from an earlier request does not stay in
		// the session map.
		map.put("err_alert",null);
		
		String[] s  = null;
		// ss is the working copy that gets rewritten into a pattern, while s keeps the raw input
		// echoed back to the page. A null ss means no name condition at all.
		String[] ss = {""};
		s = getStringParameterValues("search_name");
		if(s != null){
			ss[0] = s[0];
		}else{
			ss = null;
		}
		String[] tmp;	//temporary parameter values
		HashMap temp ;		//temporary HashMap
		Vector v = new Vector(); //Vector for collecting data
		Vector binds = new Vector(); //values for the filter placeholders

		try {
            connection = getDefaultConnection("Getmetricpopup",false);
			String sql = null;
	   
			if(ss != null){
				// An empty search becomes %% and matches every name. Quotes are doubled, then *
				// becomes % and + becomes a space, so x*y matches, ignoring case, any name that
				// starts with x and ends with y.
				if("".equals(ss[0])) ss[0] = "%%";
				if(ss[0].indexOf("'")!= -1) ss[0] = EscapeHelper.addChar(ss[0],'\'','\'');
				// Only metrics whose start date has passed, and whose end date is today or later
				// or unset, are returned.
				sql = "select distinct m.metric_name metric_name, m.composite_expression composite_expression, m.description description from si_met_edit_v m, SI_MET_COPY_V c where "+
									"upper(m.metric_name) like upper('"+ss[0].replace('*','%').replace('+',' ')+"') and m.enterprise_id=? and m.metric_ready_flag || '' ='Y' "+
									" and m.metric_id=c.metric_id and (start_date <= sysdate AND (end_date >= sysdate or end_date is NULL))";
				tmp = getStringParameterValues("x_category_id");
				// A filter is applied only when its parameter is present and is neither "0" nor
				// empty. Its value is queued in binds so the placeholder order matches the SQL.
				if(tmp!=null&&!tmp[0].equals("0")&&!tmp[0].equals("")){
					sql = sql + " and c.metric_category_id=?";
					binds.add(tmp[0]);
					map.put("x_category_id",tmp[0]);
				}
				tmp = getStringParameterValues("x_group_id");
				if(tmp!=null&&!tmp[0].equals("0")&&!tmp[0].equals("")){
					sql = sql + " and c.metric_group_id=?";
					binds.add(tmp[0]);
					map.put("x_group_id",tmp[0]);
				}
				tmp = getStringParameterValues("x_run_mode_id");
				if(tmp!=null&&!tmp[0].equals("0")&&!tmp[0].equals("")){
					sql = sql + " and c.metric_run_mode_id=?";
					binds.add(tmp[0]);
					map.put("x_run_mode_id",tmp[0]);
				}
				tmp = getStringParameterValues("x_application_id");
				if(tmp!=null&&!tmp[0].equals("0")&&!tmp[0].equals("")){
					sql = sql + " and c.application_id=?";
					binds.add(tmp[0]);
					map.put("x_application_id",tmp[0]);
				}
			
				map.put("search_name",s[0]);
				map.put(":search_name",s[0]);
			}else{
				sql = "select distinct m.metric_name metric_name, m.composite_expression composite_expression, m.description description from si_met_edit_v m, SI_MET_COPY_V c where "+
									"m.enterprise_id=? and m.metric_ready_flag || '' ='Y'"+
									" and m.metric_id=c.metric_id and (start_date <= sysdate AND (end_date >= sysdate or end_date is NULL))";
				tmp = getStringParameterValues("x_category_id");
				if(tmp != null && !tmp[0].equals("0")&&!tmp[0].equals("")){
					sql = sql + " and c.metric_category_id=?";
					binds.add(tmp[0]);
					map.put("x_category_id",tmp[0]);
				}
				tmp = getStringParameterValues("x_group_id");
				if(tmp != null && !tmp[0].equals("0")&&!tmp[0].equals("")){
					sql = sql + " and c.metric_group_id=?";
					binds.add(tmp[0]);
					map.put("x_group_id",tmp[0]);
				}
				tmp = getStringParameterValues("x_run_mode_id");
				if(tmp != null && !tmp[0].equals("0")&&!tmp[0].equals("")){
					sql = sql + " and c.metric_run_mode_id=?";
					binds.add(tmp[0]);
					map.put("x_run_mode_id",tmp[0]);
				}
				tmp = getStringParameterValues("x_application_id");
				if(tmp != null && !tmp[0].equals("0")&&!tmp[0].equals("")){
					sql = sql + " and c.application_id=?";
					binds.add(tmp[0]);
					map.put("x_application_id",tmp[0]);
				}
				
			}
			csmt = connection.prepareStatement(sql);
			StringBuffer entidb = new StringBuffer();
			entidb.append("");
			// The enterprise id defaults to the session attribute "enterpriseid". A missing
			// attribute is appended as the text "null". The x_enterprise_id parameter overrides it
			// when present.
			entidb.append((Integer)getSession().getValue("enterpriseid"));
			String entid = entidb.toString();
			tmp = getStringParameterValues("x_enterprise_id");
			if(tmp!=null){
				entid = tmp[0];
			}
			Logger.debug("METRICPOPUP", "ENTID ="+entid, null);
			// Placeholder 1 is always the enterprise id, and the filter values follow from 2. For
			// example, with category 5 and application 9 the statement receives entid, "5", "9".
			csmt.setString(1,entid);
			for(int i = 0; i < binds.size(); i++){
				csmt.setString(i + 2, (String)binds.elementAt(i));
			}
			rs = csmt.executeQuery();

			while (rs.next())
			{
				temp = new HashMap();
				temp.put("tname",rs.getString("metric_name"));
				temp.put("tvalue",rs.getString("metric_name"));
				String description = "";
				String orig = "";
				// The description is read once so that wasNull can report a SQL NULL. In that case
				// the description stays empty instead of trim being called on null.
				rs.getString("description");
				if(!rs.wasNull())
				{
					description = rs.getString("description").trim();
				}
				orig = EscapeHelper.rolloverString(description);
				// The list shows at most 36 characters plus "...", and rolloverdesc keeps the full
				// text.
				if(description.length()>36){
					description = description.substring(0,36)+"...";
				}
				temp.put("tdescription",description);
				temp.put("rolloverdesc",orig);
				triggerRowColor(temp);
				v.add(temp);
			}
			HashMap[] hm = new HashMap[v.size()];
			v.copyInto(hm);
			map.put("loop",hm);
		}catch(SQLException se){
                    // The exception object itself, not its message, is stored for the template.
                    map.put("err_alert", se);
            }catch(Exception e){
                    map.put("err_alert", e);
        }finally
        {
          SQLHelper.closeResultSet(rs);
          SQLHelper.closeStatement(csmt);
          returnConnection(connection);
        }
        // search_name is set again after the finally block, so the raw input is present even when
        // the query failed before it was stored.
        if(s !=null){
            map.put("search_name",s[0]);
        }
        return map;
    }

	//	-----------------------------------------------------
	//	Form Validation
	//	-----------------------------------------------------
	HashMap validateFormData(){
		return null;
	}

	//	-----------------------------------------------------
	//	Gets Name of Template Name
	//	-----------------------------------------------------
	String getTemplateName(){
		return "alertmgr_metric_search_popup_template.htm";
	}

	//	-----------------------------------------------------
	//	Sets Button Submit URL
	//	-----------------------------------------------------
	String getSubmitPage(){
		return "";
	}

	//	-----------------------------------------------------
	//	Sets URL for the Cancel Button
	//	-----------------------------------------------------
	String getCancelPage(){
		return "";
	}

	//	-----------------------------------------------------
	//	Sets URL for the expired popup
	//	-----------------------------------------------------
	String getExpiredPage(){
		return "Expiredpopup";
	}
}
