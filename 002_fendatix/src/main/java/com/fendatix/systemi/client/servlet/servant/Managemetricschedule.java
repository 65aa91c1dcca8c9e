/*
 * Shows the schedules of one metric or alert for the session's enterprise. producePageData parses
 * x_metric_id and looks up the name in si_alert_edit_v or si_metrics, depending on the flag
 * parameter. Only when a row matches the enterprise does it list the si_met_schedule_v rows as
 * template maps. put_them_in then adds the tab, back link and help page for the alert or metric
 * case. getMetricExist sets succeeded, which getTemplateName reads afterwards to choose the found
 * or not-found template.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.interfaces.DateConverter;
import com.fendatix.systemi.sql.ResultHandler;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.util.HttpUtils;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Vector;

import lombok.SneakyThrows;

/**
 * Shows the schedules assigned to a metric or to an alert.
 */
public class Managemetricschedule extends BaseFormProcessor
{
  public Managemetricschedule() {
    super();
    setUseWrapper(true);
  }
/**
 * Reset to true at the start of each producePageData; only the metric branch can make it false.
 */
private boolean succeeded = true;
static final String CLASS_ID = "Managemetricschedule";
 /**
  * get the allowed responsabilities that allow the person trying to access
  * this servant to get it.
  * @return
  */
  static final Object[] ALLOWED_RESPS = {ResponsibilitiesHelper.MANAGE_ALERTS, ResponsibilitiesHelper.MANAGE_METRICS};
  protected Object[] getAllowences() { return ALLOWED_RESPS; }
HashMap  producePageData()
{
  HashMap map = getSessionData();
  map.clear();
  map.put ("x_metric_name" , getStringParameterValue("x_metric_name"));
  String metricListPage = getStringParameterValue("x_metric_list_page");
  String searchName1 = getStringParameterValue("x_search_name1");
  if(searchName1==null)
      searchName1 = "";
  String searchName2 = getStringParameterValue("x_search_name2");
  if(searchName2==null)
     searchName2 = "";      
  // Linker carries the list page and both search names back to the list and is put on the page and
  // on every row.
  String Linker = "&x_metric_list_page="+metricListPage+"&x_search_name1="+ HttpUtils.urlEncode(searchName1)
                  +"&x_search_name2="+HttpUtils.urlEncode(searchName2);
  map.put(".linker",Linker);
  String mid = getStringParameterValue("x_metric_id");
  map.put("MetricId" , mid);
  HashMap[] rows = null;
  Connection con = null;
  Statement stmt2 = null;
  Statement stmt = null;
  ResultSet t1 = null;
  ResultSet rs = null;
  String search = getStringParameterValue("search1");
  if(search == null)
  {
    map.put(":search_name_link","");
  }
  else
  {
    map.put(":search_name_link",search);
  }
  // Stays 0 when x_metric_id is missing or not an int, so both lookups then search for id 0.
  int mid2 = 0;
  try
  {
    mid2 = Integer.parseInt(mid);
  }
  catch (Exception e)
  {
  }
  try
  {
    con = getDefaultConnection(CLASS_ID, false);
    succeeded = true;
    resp.getWriter();
    String querymetricname =
    "select metric_name from si_metrics where metric_id=";
    stmt = con.createStatement();
    stmt2 = con.createStatement();
    int flag = 0;
    String enterpriseidvalue = getSession().getValue("enterpriseid").toString();    
    String enterpriseNameValue = getSession().getValue("enterprisename").toString();    
    map.put("enterprisename",enterpriseNameValue);
    // flag=alert selects the alert lookup; any other value takes the metric path.
    if (getStringParameterValue("flag").equals("alert"))
    {
      t1 =
        stmt2.executeQuery("select alert_name from si_alert_edit_v where metric_id=" +
          mid2+" and enterprise_id="+enterpriseidvalue);
      if (t1.next())
      {
        map.put("MetricName", t1.getString("alert_name"));
        map.put("altname", "Manage Alerts");
        flag = 1;
      }
    }
    else
    {
      // This result only picks the template; the name lookup below alone decides whether schedules
      // are listed.
      succeeded =
        getMetricExist(con, getStringParameterValue("x_metric_id"));

        t1 =
          stmt2.executeQuery(
            "SELECT METRIC_NAME FROM SI_METRICS WHERE METRIC_ID="+ mid2 + " AND ENTERPRISE_ID="+enterpriseidvalue);
          if (t1.next())
          {
            map.put("MetricName", t1.getString("metric_name"));
            map.put("altname", "Manage Infolets");
            flag = 1;
          }
    }
    // Returning here skips put_them_in; the finally block still closes both statements and returns
    // the connection.
    if (flag == 0)
    {
      // Nothing with this id belongs to the enterprise.
      return null;
    }
    rs =
    stmt.executeQuery(
    "SELECT METRIC_ID,METRIC_SCHEDULE_ID,INTERVAL_TYPE," +
    "METRIC_INTERVAL,START_DATE,METRIC_DAY_OF_RUN, METRIC_TIME_OF_DAY" +
    " FROM SI_MET_SCHEDULE_V" + " WHERE METRIC_ID=" + mid2);
       
    HashMap row = null;
    DateConverter converter = getDefaultDateConverter();
    Vector vec = new Vector();
    while (rs.next())
    {
      row = new HashMap();
      row.put("METRIC_ID", (new Integer(rs.getInt("METRIC_ID"))).toString());
      row.put("METRIC_SCHEDULE_ID" ,
      (new Integer(rs.getInt("METRIC_SCHEDULE_ID"))).toString());
      row.put("INTERVAL_TYPE", rs.getString("INTERVAL_TYPE"));  
      // A failed interval read is logged and METRIC_INTERVAL left out, but the row is still added.
      try
      {
        long lval = rs.getLong("METRIC_INTERVAL");
        row.put("METRIC_INTERVAL", (new Long(lval)).toString());
                       
      }
       catch( Exception ex)
      {
	Logger.error(CLASS_ID,new StringBuffer().append("Exception =").append(ex.getMessage()).toString(),null);
      }
      row.put("START_DATE",
      converter.dateToString(rs.getTimestamp("START_DATE")));
      row.put("METRIC_DAY_OF_RUN", rs.getString("METRIC_DAY_OF_RUN"));
      row.put("METRIC_TIME_OF_DAY",
      converter.dateToTimeString(rs.getTimestamp("METRIC_TIME_OF_DAY")));
      row.put("PencilImg","pencil.gif");
      row.put("flag" , getStringParameterValue("flag"));
      row.put(".linker",Linker);
      triggerRowColor(row);
      vec.add(row);
    }
    rows = new HashMap[vec.size()];
    vec.copyInto(rows);
    map.put("assigned_metric_schedules", rows);
  }
  catch (Exception e)
  {
    map.put("error", e);
    Logger.error(CLASS_ID, new StringBuffer().append("SQL or other error ").append(e).toString(), e);
  }
  finally
  {
    SQLHelper.closeResultSet(t1);
    SQLHelper.closeResultSet(rs);
    SQLHelper.closeStatement(stmt);
    SQLHelper.closeStatement(stmt2);
    returnConnection(con);
  }
  // Runs after an error too, so the tab, back link and help keys are set either way.
  return put_them_in(map);
}

HashMap validateFormData()
{
  return null;
}

/**
 * Adds flag, page and the case-specific tab key, back link and help page; the map is also stored
 * inside itself under alertpage or infoletpage.
 */
HashMap put_them_in(HashMap map)
{
  StringBuffer buf = null;
  HashMap childmap = null;
  String flag = getStringParameterValue("flag");
  String pagenum = getStringParameterValue("page");
  if (flag.equals("alert")) 
  {
    map.put("flag" , flag);
    map.put("page" , pagenum);
    map.put(".buttonlink" , "Managealerts?page=" + getStringParameterValue("page"));
    map.put("ALR_MNG" , "_on");
    map.put("alertpage", map);
    map.put("helppage" , "Scheduling_Alerts.htm");
  }
  else
  {
    map.put("flag" , flag);
    map.put("page" , pagenum);
    map.put(".buttonlink", "Managemetricstest?ss=3");
    map.put("MTR_MNG" , "_on");

    map.put("infoletpage", map);
    map.put("helppage" , "Intro_Scheduling.htm");
  }
  return map;
}


@SneakyThrows
public boolean getMetricExist(Connection con, final String x_metric_id)
{
	// the id comes from the request, so only a number goes into the query
	if (x_metric_id == null)
	  return false;
	String metricId;
	try
	{
	  metricId = String.valueOf(Long.parseLong(x_metric_id.trim()));
	}
	catch (NumberFormatException e)
	{
	  return false;
	}
	final StringBuffer columnNames = new StringBuffer();
	SQLHelper.executeQuery(con,
	        "SELECT * FROM si_met_edit_v WHERE METRIC_ID = " + metricId, new ResultHandler()
			{
				public void handle(ResultSet rs) throws SQLException
				{
					if(rs.next())
					{
					  columnNames.append(rs.getString(1));
					}
				}
			});
	if(columnNames.length()==0)
	  return false;
	else
	  return true;
}

  /**
   * Depends on succeeded as set by producePageData in the same request; before that it holds its
   * default true.
   */
  String getTemplateName()
  {
    if (succeeded)
    {
      return "metricmgr_manage_schedules.htmp";
    }
    else
    {
    return  "metricmgr_metric_not_found_template.htm";
    }
  }

  String getSubmitPage() {return null;}
  String getCancelPage() {return null;}
}
