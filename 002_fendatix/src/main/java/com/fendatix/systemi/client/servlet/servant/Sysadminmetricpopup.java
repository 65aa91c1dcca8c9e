/*
 * Builds the list of metrics a popup offers for export, keeping only metrics whose check row has
 * no task, threshold or alert. producePageData reuses and clears the session data map, then grows
 * one SQL string from request filters (column flag, enterprise, application, name prefix, already
 * selected ids, metric group), runs it and stores the rows under exportmetric. When selected ids
 * are given, putselectedmetric runs first on the same connection and stores those metrics under
 * selexportmetric. The connection, statement and result set are released in a finally block on
 * every path of producePageData.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * export metric pop up servant
 */
public class Sysadminmetricpopup extends BaseFormProcessor {
	
	private static final String 
		CLASS_ID = "Sysadminmetricpopup";

	/* allowed responsibilties */
	static final Object
		ALLOWED_RESPS[] = { ResponsibilitiesHelper.MANAGE_COMPANIES };
							
	/**
	 * Only users holding the manage-companies responsibility may open this popup.
	 */
	protected Object[] getAllowences() {
		return ALLOWED_RESPS;
	}

    /**
     * ctor
     */
    public Sysadminmetricpopup() {
        setPopup(true);
    }

    /**
     * 
     * @see com.fendatix.systemi.client.servlet.servant.FormProcessor#producePageData()
     */
    HashMap producePageData() {
    	// The session map is also the result map, so clearing it below drops values left by an
    	// earlier request and every later put lands directly in the session.
    	HashMap hm = getSessionData();
    	Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
        String entid = null;
        String appid = null;
		String start = null;
        String metricgrpid = null;
        String token=null;
        Vector selmetricid = new Vector();

		//sql statement.
    	String sql =" select * from si_metrics a, si_met_check_v c where" +
						" ( (a.metric_type not in (2,10))" +
						" or " +
                        "(a.metric_type = 2 and not exists (select 1 from si_metrics b where b.metric_type = 10 and upper(a.metric_sql) like '%SI_' || b.metric_id || '_V%'))" +
                        ")" +
						" and c.metric_id=a.metric_id ";

		try {

			/* clear previous session contents */
			hm.clear();
            String chkflag=null;
            chkflag=getStringParameterValue("colflag","",0);
            // Only the value no adds the column filter and is echoed back; the base clause ends
            // with a space, so fragments starting with and stay well formed.
            if(chkflag.equals("no")){
               sql=sql+"and c.metric_columns != 1 ";
               hm.put("colflag",getStringParameterValue("colflag","",0));
            }
			
            hm.put("erroralert","");

			con = getDefaultConnection(CLASS_ID, false);

            // get enterprise id
            entid = Getarchive.getEntid(con,getStringParameterValue("enterprise_name"));
            appid = getStringParameterValue("appid");
            metricgrpid = getStringParameterValue("metricgrpid");
			start = getStringParameterValue("start");
            String selectedmetricid = getStringParameterValue("selectedmetricid");
            String isselmet = getStringParameterValue("noselectedmetric");
            Logger.debug(CLASS_ID, "isselmet:"+isselmet, null);
            if(selectedmetricid!=null)
            {
                hm.put("selectedmetricid", selectedmetricid);
                if(!selectedmetricid.equals(""))
                {
                     	// A value such as "5, 7" splits into the tokens "5" and " 7"; the leading
                     	// space is trimmed when each id is parsed further down.
                     	StringTokenizer st = new StringTokenizer(selectedmetricid, ",");
                	   	while (st.hasMoreElements()) {
                	            token = st.nextToken();
                    	        Logger.debug(CLASS_ID,"token value is="+token, null);
                	            selmetricid.add(token);
                        }
                }
            }

			//if enterprise drop down menu contains enterprise id not NULL
			if (entid != null) {
				sql = sql + " and a.enterprise_id=" + entid;
				hm.put("enterprise_name", getStringParameterValue("enterprise_name"));
			}

            // The literal All skips the application filter; any other value must parse as a long,
            // or the NumberFormatException reaches the generic catch and sets err_alert.
            if(appid!=null)
            {
                // ids are appended as numbers only
                if(!appid.equals("All"))
                    sql = sql + " and a.application_id="+Long.parseLong(appid.trim());
                hm.put("application_id",appid.toString());
            }

			String search_name = null;
			// An empty start is stored but adds no filter; a non-empty one becomes the only ?
			// placeholder, compared in upper case, and no wildcard is added here.
			if(start != null) {
                hm.put("start", start);
				if(!start.equals("")){
					search_name = start;
					Logger.debug(CLASS_ID,"search_name:"+ search_name, null);
					sql = sql + " and upper(a.metric_name) like " +
							"upper(?)";
				}
			}
        Logger.debug(CLASS_ID,"query:"+sql, null);

        String sqlstat = " select metric_id, metric_name from si_metrics where  ";

            // Selected ids are excluded from the main list and gathered into an OR list, unless
            // noselectedmetric has a value. Example: ids 5 and 7 give "metric_id=5 or metric_id=7
            // or", and cutting the last two characters removes the trailing "or".
            if((selmetricid.size()>0)  && (isselmet==null))
            {
                for(int i=0;i< selmetricid.size() ;i++)
                {
                    String metricid = String.valueOf(Long.parseLong(((String) selmetricid.elementAt(i)).trim()));
                    sql = sql+" and a.metric_id <> " +metricid;
                    sqlstat = sqlstat+" metric_id="+metricid+" or";
                }
                // Runs before the main statement is prepared, on the same open connection; its
                // failures are only logged, so the main list is still built.
                Sysadminmetricpopup.this.putselectedmetric(hm,con,sqlstat.substring(0, sqlstat.length() - 2));
            }
            if(metricgrpid!=null)
            {
                if(!metricgrpid.equals(""))
                {
                    sql = sql + " and exists (select 1 from si_metric_group_details b " +
                                "where a.metric_id = b.metric_id " +
                                "and b.metric_group_id ="+Long.parseLong(metricgrpid.trim())+")";
                }
                hm.put("metric_group_id", metricgrpid);
            }
        //store the prepared statement object.
		ps = SQLHelper.prepareStatement(con, sql);
		// The name filter holds the only placeholder, so index 1 holds no matter which other
		// filters were appended after it.
		if (search_name != null) {
			ps.setString(1, search_name);
		}

		//execute query.
		rs = SQLHelper.executeQuery(con, ps);

		// With no result set the method falls through to the final return, leaving exportmetric
		// unset.
		if (rs != null) {
			int task_id = 0;
			int threshold_id = 0;
			int alert_id = 0;
			ArrayList arrmetric = new ArrayList();
			// getInt returns 0 for SQL NULL, so wasNull tells whether a task, threshold or alert
			// id is present; a row with any of them is skipped.
			while (rs.next()) {
				task_id = rs.getInt("task_id");
				if (!rs.wasNull()) {
					continue;
				}
				threshold_id = rs.getInt("threshold_id");
				if (!rs.wasNull()) {
					continue;
				}
				alert_id = rs.getInt("alert_id");
				if (!rs.wasNull()) {
					continue;
				}
                HashMap hm1 = new HashMap();
                    // colseq carries the metric id as text, and selected starts empty for the
                    // template.
                    hm1.put("colseq", "" + rs.getInt("metric_id"));
                    hm1.put("exportmetricname", rs.getString("metric_name"));
                    hm1.put("selected", "");
				arrmetric.add(hm1);
			}
			hm.put("exportmetric", arrmetric);
			return hm;
		}
		} catch (SQLException se) {
			// Both catches keep the filter values already placed in the session map and add
			// err_alert.
			hm.put("err_alert", getResourceMsg("ERROR"));
			Logger.error(CLASS_ID,"sql error =" + se.getMessage(), null);
			return hm;
		} catch (Exception e) {
			hm.put("err_alert", getResourceMsg("ERROR"));
			Logger.error(CLASS_ID,"exception error =" + e.getMessage(), null);
			return hm;
		}finally	{
			SQLHelper.closeResultSet(rs);
			SQLHelper.closeStatement(ps);
			returnConnection(con);
		}

        return hm;
    }

    /**
     * 
     * @see com.fendatix.systemi.client.servlet.servant.FormProcessor#validateFormData()
     */
    HashMap validateFormData() {
        return getSessionData();
    }

    /**
     * 
     * @see com.fendatix.systemi.client.servlet.servant.FormProcessor#getTemplateName()
     */
    String getTemplateName() {
    	return "sysadmin_export_metrics_popup_template.htm"; 
    }

    /**
     * 
     * @see com.fendatix.systemi.client.servlet.servant.FormProcessor#getSubmitPage()
     */
    String getSubmitPage() {
    	return "";
    }

    /**
     * 
     * @see com.fendatix.systemi.client.servlet.servant.FormProcessor#getCancelPage()
     */
    String getCancelPage() {
    	return getSubmitPage();
    }

    /**
     * 
     * @see com.fendatix.systemi.client.servlet.servant.FormProcessor#getExpiredPage()
     */
    String getExpiredPage() {
    	return "Expiredpopup";
    }

	/**
	 * Runs the given OR query and stores each metric id and name under selexportmetric; on any
	 * exception it logs and leaves selexportmetric unset, and it closes its own statement and
	 * result set while the caller keeps the connection.
	 */
	void putselectedmetric(HashMap hm,Connection con,String sql)
	{
		PreparedStatement ps = null;
		ResultSet rs = null;
		try
		{
			ps = SQLHelper.prepareStatement(con, sql);
			rs = SQLHelper.executeQuery(con, ps);
            ArrayList arrmetric = new ArrayList();
			while (rs.next()) {
                HashMap hm1 = new HashMap();
                    hm1.put("exportmetricid", ""+rs.getInt("metric_id"));
                    hm1.put("exportmetricname", rs.getString("metric_name"));
                    hm1.put("selected", "");
                arrmetric.add(hm1);
			}
			hm.put("selexportmetric",arrmetric);
		}catch(Exception e){
			Logger.error(CLASS_ID,"Exception :"+e.getMessage(), null);
		}finally
		{
			SQLHelper.closeResultSet(rs);
			SQLHelper.closeStatement(ps);
		}
	}
}
