/*
 * Builds the metrics list page for the session's enterprise and handles its implement form.
 * producePageData reads the optional name and category filters and queries si_met_check_v. Each
 * row on the current scroll page becomes a map of display keys: icons, links and an implement
 * checkbox chosen from the metric's run mode, its ready and validated flags, and whether any of
 * its columns lacks a type. validateFormData reads back the checked boxes and confirms each metric
 * belongs to the enterprise. It then calls createMetricView, which runs a stored procedure and
 * reports failure through the shared message field.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.util.CallEventChannel;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.util.HttpUtils;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.HashMap;
import java.util.Vector;

/**
 * Lists the metrics of the current enterprise, optionally filtered by name and
 * category, and lets the user implement the selected ones.
 */

public class Managemetrics extends BaseFormProcessor {

private ScrollHelper scroller;

public Managemetrics()
  {
    super();
    setUseWrapper(true);
    scroller = new ScrollHelper(SCROLL_PAGE_SIZE, SCROLL_CONTROL_LEN);
  }
  
static final Object[] ALLOWED_RESPS = {ResponsibilitiesHelper.MANAGE_METRICS};
  /**
  * get the allowed responsabilities that allow the person trying to access
  * this servant to get it.
  * @return
  */
  protected Object[] getAllowences()
  {
  return ALLOWED_RESPS;
  }

  /**
   * Returns the session map filled for the template: one map per shown metric under
   * assigned_metrics, their count under number, and scroll controls; on failure the exception goes
   * under error instead.
   */
  HashMap producePageData()
  {
    // The scroller is given the request before the row loop, where next() decides which rows
    // belong to the requested page.
    scroller.setPage(req);
    
    int total = 0;
    Connection con = null;
    Statement stmt = null;
    ResultSet rset = null;
    Statement stmt2 = null;
    ResultSet rset2 = null;
    Vector vec;
    HashMap childMap = null;
    HashMap[] rows = null;
    int metricID = -1;
    String Schimgstr;
    String grpimgstr;
    String metFlag;
    String metValidFlag = null;
    String s;
    String compFlag = null;

    // The session map is reused across requests, so it is cleared before filling to keep keys from
    // an earlier page out of this one.
    HashMap map = getSessionData();

    /*
     * Selects the tab of this page.
     */

    map.clear();
    map.put("MTR_MNG" , "_on");

    String[] templName = new String[1];
    templName[0] = "%%";

    String entName = getSession().getValue("enterprisename").toString();
    map.put("enterprisename", entName);
    map.put(":enterprisename", entName);
    int entid = ((Integer)getSession().getValue("enterpriseid")).intValue();
    s = new StringBuffer().append("").append(entid).toString();
    map.put("Entid", s);


    String filter1 = getStringParameterValue("search1");
    String filter2 = getStringParameterValue("search12");
    String prefix = null;
    // an empty filter matches everything in the query only
    String nameLike = filter1;
    String categoryLike = filter2;

    // An empty box becomes "%%", which matches any value in LIKE; a null box stays null here and
    // is swapped for "%%" when the statement is bound.
    if ((filter1 != null) && filter1.equals("")) {nameLike = "%%";}
    if ((filter2 != null) && filter2.equals("")) {categoryLike = "%%";}
    String pageNo = getStringParameterValue("page");
    if (pageNo == null) {pageNo = "1";}  
    map.put(":Search" , filter1);
    map.put(":Search12" , filter2);
    map.put("Search" , filter1);
    map.put("Search12" , filter2);
    map.put(":search1" , filter1);
    map.put(":Search" , getStringParameterValue("reload"));

	try
	  {
	    con = getDefaultConnection("Managemetrics", false);
      // The plain query runs only when neither parameter is present; otherwise both LIKE
      // conditions apply, so search1=sal with no search12 binds sal and %%, and without wildcards
      // keeps only names equal to SAL in any case.
      if ((filter1 == null) && (filter2 == null)) {
        stmt = con.createStatement();
        rset = stmt.executeQuery(MET_QUERY+"enterprise_id="+entid);
      } else {
        PreparedStatement filterStmt = con.prepareStatement(MET_QUEY_WITH_FILTER1+"upper(metric_name) like upper(?)"
				 +" and upper(metric_category) like upper(?)"
				 +" and enterprise_id="+entid);
        stmt = filterStmt;
        filterStmt.setString(1, nameLike == null ? "%%" : nameLike);
        filterStmt.setString(2, categoryLike == null ? "%%" : categoryLike);
        rset = filterStmt.executeQuery();
      }
	
	    vec = new Vector();
	
	    // Every result row is read, but only rows for which scroller.next() returns true get a
	    // map, so total counts the rows shown on this page, not all matches.
	    while (rset.next())
	      {
			{
		    if (scroller.next()) {
      		  childMap = new HashMap();
      		  childMap.put("page" , pageNo);
      		  childMap.put("MetricName", rset.getString("Metric_name"));
                  childMap.put("Category", rset.getString("metric_category"));
      		  childMap.put(":Search" , filter1);
		           childMap.put(":Search12" , filter2);
		    metricID = rset.getInt("metric_id");
                  metValidFlag = rset.getString("metric_validated_flag");
                  metFlag = rset.getString("metric_ready_flag");
		    compFlag = rset.getString("composite_expression");
   
		    int schedule = rset.getInt("metric_schedule");
 		    boolean paramSets = rset.getInt("metric_columns") == 1;

		   
		    if (paramSets) {
		      childMap.put(".EditColImg", "create_now.gif width=60 height=9 border=0");
		    } else {
		      childMap.put(".EditColImg", "pencil.gif width=24 height=21 border=0");
		    }

                  // composite_expression is only tested for null: a null value links the row to
                  // Editmetrics, anything else to Getcompositemetricdata.
                  if (compFlag == null) {
                      childMap.put("ClassName","Editmetrics");
                  } else {
                      childMap.put("ClassName","Getcompositemetricdata");
                  }

                 

		    // run mode 2: the metric can be scheduled
		    if (rset.getInt("METRIC_RUN_MODE") == 2) {
			childMap.put(".SERVANTCLASS","<a href=\"Managemetricschedule?Metricid="+ metricID + "&flag=metric&page=" + HttpUtils.urlEncode(pageNo) + "\"" + ">");
		 } else {
			childMap.put(".SERVANTCLASS","");
		 }



		    // rset2 and stmt2 are replaced for each row, so the previous row's pair is closed
		    // first; the pair left open after the loop is closed in the finally block.
		    if (rset2 != null) {
                      rset2.close();
		    }
		    rset2 = null;
		    if (stmt2 != null) {
                      stmt2.close();
		      stmt2 = null;
		    }
		    stmt2 = con.createStatement();
		    // Returns a row only if the metric has at least one column with a null column_type; a
		    // metric with such a column never gets the implement checkbox below.
		    rset2 = stmt2.executeQuery("select 1 from dual where exists (select 1 from si_metric_columns where metric_id="+metricID +" and column_type is NULL)");

		    // metValidFlag cannot be null because the query wraps it in nvl(...,'a'), so a missing
		    // flag shows the red status flag like any value other than Y.
		    if( metValidFlag.equals("Y")) {
                      childMap.put("MVFLAG", "status_flag_green.gif");
                  } else {
                      childMap.put("MVFLAG", "status_flag_red.gif");
                  }

		    String km = HttpUtils.urlEncode(rset.getString("Metric_name"));

		    // Run mode 1: a ready metric (flag Y) gets an Unimplement popup and a Managefilters
		    // link; an unready one gets a red box when it has untyped columns, otherwise the
		    // implement checkbox.
		    if (rset.getInt("METRIC_RUN_MODE") == 1) {

			if (metFlag.equals("Y")) {
			  Schimgstr = "a href=\"javascript:showPopup('Unimplement?x_metric_id="+rset.getString("metric_id")+"', 450,300)\""
			    + "><img src=" + imgRoot + "/status_checkbox_green.gif height=18 width=19 border=0></a";
			  childMap.put(".IMPSTATUS", Schimgstr );

			  Schimgstr ="a href=\"javascript:showPopup('Unimplement?x_metric_id="+rset.getString("metric_id")+"', 450,300)\""
                          +"><img src=" + imgRoot + "/status_checkbox_green.gif height=18 width=19 border=0></a";
			  childMap.put(".IMPSTATUS", Schimgstr );
		    // Coose how to display the Implement filter column.
                          Schimgstr = "<a href=\"Managefilters?x_metric_id="+metricID+"&x_metric_name="+km
                                + "&pagem="+HttpUtils.urlEncode(pageNo)+"\">";
                          childMap.put(".FILTERCLASS", Schimgstr);
                          Schimgstr = "pencil.gif width=24 height=21 border=0";
                          childMap.put("FilterImg", Schimgstr);

			} else {
			if (rset2.next()) {  
			    Schimgstr ="img src=" + imgRoot + "/status_checkbox_red.gif height=18 width=19 border=0";
			    childMap.put(".IMPSTATUS", Schimgstr);  // Coose how to display the Implement filter column.
			    childMap.put(".FILTERCLASS","");
		          Schimgstr = "not_required.gif width=86 height=21 border=0 alt=";          
			    childMap.put("FilterImg", Schimgstr);
			  } else { 
			    // The checkbox name uses total, the row's index on this page: the third shown row
			    // gets check2, matching the check0, check1, ... names read by validateFormData.
			    Schimgstr = "input type=checkbox value=Y name=check"+total;
			    childMap.put(".IMPSTATUS",Schimgstr);
                              childMap.put(".FILTERCLASS","");
                              Schimgstr = "not_required.gif width=86 height=21 border=0 alt=";
                              childMap.put("FilterImg", Schimgstr);
			  }
		    }
		  } else {  // this creates the time_drive metric filter
            
		    // Other run modes: a ready metric gets the same links as in mode 1; an unready one
		    // gets the checkbox only when validated Y with no untyped columns, and the remaining
		    // cases show the red box with no filter link.
		    if (metFlag.equals("Y")) {


                              Schimgstr = "a href=\"javascript:showPopup('Unimplement?x_metric_id="+rset.getString("metric_id")+"', 450,300)\""
                                        + "><img src=" + imgRoot + "/status_checkbox_green.gif height=18 width=19 border=0></a";
                              childMap.put(".IMPSTATUS", Schimgstr);   // Coose how to display the Implement filter column.
                              Schimgstr = "<a href=\"Managefilters?x_metric_id="+metricID+"&x_metric_name="+km
                                        + "&pagem="+HttpUtils.urlEncode(pageNo)+"\">";
                              childMap.put(".FILTERCLASS", Schimgstr);
                              Schimgstr = "pencil.gif width=24 height=21 border=0";
                              childMap.put("FilterImg", Schimgstr);
		   
		    } else if (metValidFlag.equals("Y") && !rset2.next() && !metFlag.equals("Y")){
                              Schimgstr = "input type=checkbox value=Y name=check"+total;
                              childMap.put(".IMPSTATUS",Schimgstr);
                              childMap.put(".FILTERCLASS","");
                              Schimgstr = "not_required.gif width=86 height=21 border=0 alt=";
                              childMap.put("FilterImg", Schimgstr);
		    } else if (!metValidFlag.equals("N") && !rset2.next() && schedule != 0) {

                              Schimgstr = "img src=" + imgRoot + "/status_checkbox_red.gif height=18 width=19 border=0";
                              childMap.put(".IMPSTATUS", Schimgstr);
                              childMap.put(".FILTERCLASS","");
                              Schimgstr = "not_required.gif width=86 height=21 border=0 alt=";
                              childMap.put("FilterImg", Schimgstr);

		    } else {
                              Schimgstr = "img src=" + imgRoot + "/status_checkbox_red.gif height=18 width=19 border=0";                                            
                              childMap.put(".IMPSTATUS", Schimgstr);
                              childMap.put(".FILTERCLASS","");
                              Schimgstr = "not_required.gif width=86 height=21 border=0 alt=";
                              childMap.put("FilterImg", Schimgstr);
		    }
		  }
		    
		    childMap.put("MetricId",""+metricID);
	            childMap.put("EditImg" , "pencil.gif");

		    // Run mode 1 shows not_required for the schedule column; otherwise metric_schedule
		    // equal to 1 shows the edit pencil and any other value the create image.
		    if (rset.getInt("METRIC_RUN_MODE") == 1) {
                      Schimgstr = "not_required.gif width=86 height=21 border=0 alt=";
                      childMap.put("SchdImg", Schimgstr);
		    } else if (schedule == 1) {
                      Schimgstr = "pencil.gif width=24 height=21 border=0 alt=Edit";
                      childMap.put("SchdImg", Schimgstr);
		    } else {
                      Schimgstr = "create_now.gif  width=60 height=9 border=0 ";
                      childMap.put("SchdImg", Schimgstr);
		    }

		    if (rset.getInt("metric_group") == 1 ) {
			grpimgstr = "pencil.gif width=24 height=21 border=0 alt=Edit";   
		    childMap.put("GrpImg", grpimgstr);
		    } else {
                      grpimgstr = "create_now.gif width=60 height=9 border=0"; 
                      childMap.put("GrpImg" , grpimgstr);
		    }
	  
		    vec.add(childMap);
		    // The map was already added to vec, but the same object is held there, so these later
		    // keys still reach the template.
		    childMap.put("index", "" + total);
		    // Colour alternates by the parity of total: index 0 is #FFFFFF, index 1 is #F1F1F1,
		    // index 2 is #FFFFFF again.
		    childMap.put("rowcolor" , ((total&1) != 0) ? "#F1F1F1" : "#FFFFFF");
		    total = total + 1;	
		  }
	      }
	  }
	    rows = new HashMap[vec.size()];
	    vec.copyInto(rows);
                    map.put("assigned_metrics", rows);
	    map.put("number", new StringBuffer().append("").append(total).toString());
	}
	catch (Exception e)
	  {
	    // Any failure, SQL or other, is logged and stored under error; rows and number may then be
	    // missing, but scroll links and the help page are still added below.
	    map.put("error", e);
	    Logger.error("ManageMetrics" , "Error" , e);
	  }
	finally
	  {
	    try
	    {
	      if (rset != null)
	      {
	        rset.close();
	      }
	      	      if (rset2 != null)
	      {
	        rset2.close();
	      }
	      if (stmt != null)
	      {
	        stmt.close();
	      }
              if (stmt2 != null)
              {
                stmt2.close();
              }

              returnConnection(con);
	    }
	    catch (Exception e) {}
	  }



	    // prefix always carries both filters, empty when absent; both null gives
	    // "&search1=&search12=", so scroll links repeat the same search.
	    prefix = "";
	    if (filter1 != null)
	     {
	    prefix = prefix +"&search1="+HttpUtils.urlEncode(filter1);
	      }
	      else
	      {
	    	  prefix = prefix + "&search1=";
	      }
	    if (filter2 != null)
	      {
	    prefix = prefix +"&search12="+HttpUtils.urlEncode(filter2);
	      }
	      else
	      {
	    	  prefix = prefix + "&search12=";
	      }
	 
	    scroller.apply(map, prefix);


	map.put("helppage" , "Intro_to_Managing_Metrics.htm");

       return map;

	}  // end producePageData() 

/**
 * Returns null when all checked metrics were processed. It returns the session map with ErrorMsg
 * when no connection is obtained or createMetricView leaves a message; later checked rows are then
 * not tried, while earlier ones stay committed.
 */
HashMap validateFormData()
{
  HashMap ret = getSessionData();
  Connection con = null;
  try
  {
    con = getDefaultConnection("Managemetrics", false);
  }
  catch (SQLException ex)
  {
    Logger.error("ManageMetrics" , "Error" , ex);
    ret.put("ErrorMsg" , "Unable to obtain a database connection.");
    return ret;
  }
  try
  {
  String val = null;
  int entid = ((Integer)getSession().getValue("enterpriseid")).intValue();
  // number must parse as an int; it bounds the check and metricID parameter names read in the
  // loop.
  int num = Integer.parseInt(getStringParameterValue("number"));
  int jj;
  for (jj = 0; jj < num; jj = jj + 1)
  {
    if (getStringParameterValue(new StringBuffer().append("check").append(jj).toString()) != null)
    {
      int metric_id = Integer.parseInt(getStringParameterValue(new StringBuffer().append("metricID").append(jj).toString()));
      // An id outside the session's enterprise, or a failed lookup, is skipped without any
      // message.
      if (isEnterpriseMetric(con, metric_id, entid))
      {
      createMetricView(con , metric_id);
      // Success is judged by the message field set in createMetricView; its boolean result is not
      // used.
      if (message != null) 
	{
	  ret.put("ErrorMsg" , message);
	  return ret;
	}
      }
    }
    else
    {
      val = "";
    }

  }
  ret.put("ind", new StringBuffer().append("").append(jj).toString());
  return null;
  }
  finally
  {
    returnConnection(con);
  }
}

/**
 * True only when si_met_check_v has a row for this metric id and enterprise id; a null connection
 * or SQL error yields false, and SQLHelper closes the result set and statement on every path.
 */
private boolean isEnterpriseMetric(Connection con, int metricId, int entid)
{
  if (con == null)
  {
    return false;
  }
  PreparedStatement ps = null;
  ResultSet rs = null;
  try
  {
    ps = con.prepareStatement("select 1 from si_met_check_v where metric_id=? and enterprise_id=?");
    ps.setInt(1, metricId);
    ps.setInt(2, entid);
    rs = ps.executeQuery();
    return rs.next();
  }
  catch (SQLException e)
  {
    Logger.error("ManageMetrics" , "Error" , e);
    return false;
  }
  finally
  {
    SQLHelper.closeResultSet(rs);
    SQLHelper.closeStatement(ps);
  }
}

String getTemplateName()
  {
      return "metric_manage_template.htmp";
  }

String getSubmitPage()
{
  return "Managemetrics?search1="+HttpUtils.urlEncode(getStringParameterValue("search1"))+"&page="+HttpUtils.urlEncode(getStringParameterValue("page"))+"&search12="+HttpUtils.urlEncode(getStringParameterValue("search12"));
}

String getCancelPage()
{
  return null;
}


/**
 * Both queries select the same columns and end in "where " for callers to append conditions; nvl
 * turns a null ready or validated flag into 'a', which equals neither Y nor N in the checks above.
 */
private static final String MET_QUEY_WITH_FILTER1 =
          "select metric_id,metric_name,metric_category,"+
	  "nvl(metric_ready_flag,'a') metric_ready_flag,metric_columns,nvl(metric_validated_flag,'a') metric_validated_flag,"+
	  "metric_schedule,metric_group,metric_run_mode,composite_expression from si_met_check_v where ";

private static final String MET_QUERY =
         "select metric_id,metric_name,metric_category,"+
          "nvl(metric_ready_flag,'a') metric_ready_flag,metric_columns,nvl(metric_validated_flag,'a') metric_validated_flag,"+
	  "metric_schedule,metric_group,metric_run_mode,composite_expression from si_met_check_v where ";


private static final int SCROLL_PAGE_SIZE = 10;
private static final int SCROLL_CONTROL_LEN = 5;

/** Procedure signature for calling this class */
private static final String[] METRIC_VIEW = new String[] {"MetricId", "ErrorCode", "ErrorMsg"};
/** Proc signature types */
private static final int[][] VIEW_TYPES = new int[][] {{ Types.INTEGER, 0}, {Types.INTEGER, 2}, {Types.VARCHAR, 2}};
/** Name of Procedure used for calling this class */
private static final String VIEW = "SI_METRIC_SV.process_ready";

/**
 * Null after a successful createMetricView, otherwise the procedure's ErrorMsg or an exception
 * message; as an instance field it keeps its value between calls.
 */
private String message = null;

  /**
  * Test the SI_METRIC_SV.process_ready and check results & process the metric for implementation.
  * @param con
  * @param id
  * @return
  */
  public boolean createMetricView(Connection con, int id)
  {
	CallEventChannel ce = new CallEventChannel();
	CallableStatement cs = null;
	boolean result = false;
	// Only the first parameter, the metric id, is bound; ErrorCode and ErrorMsg are read back
	// after execution at the positions findPos gives for their names in METRIC_VIEW.
	String sqlQuery = SQLHelper.prepareSQLQuery(1, METRIC_VIEW, VIEW);
	cs = SQLHelper.prepareCallableStatement(con, METRIC_VIEW, VIEW_TYPES, sqlQuery);
		{

			// When no statement could be prepared nothing runs: result stays false and message
			// keeps its earlier value.
			if (cs != null) {
				try {
					resp.getWriter();
					cs.setInt(1, id);
					cs.execute();
					
					int errorCode = cs.getInt(SQLHelper.findPos(METRIC_VIEW, "ErrorCode"));
					
                    String errorMsg = cs.getString(SQLHelper.findPos(METRIC_VIEW, "ErrorMsg"));
					// ErrorCode 0 commits on this connection, clears message and tells
					// CallEventChannel that the infolet with this id was created; any other code
					// copies ErrorMsg into message.
					if (errorCode == 0) {
						result = true;
						con.commit();
						message = null;
						Logger.info("MANAGE", "Calling Channel...", null);
						ce.notifyParties(CallEventChannel.CREATED,
						CallEventChannel.INFOLET, ""+id, id);
						Logger.info("MANAGE", "Finished Calling Channel...", null);
					} else {
						message = cs.getString(SQLHelper.findPos(METRIC_VIEW, "ErrorMsg"));
						result = false;
					}
				} catch (Exception ex) {
					Logger.error("ManageMetrics" , "Error" , ex);
					// String.valueOf turns a null exception message into the text null, so message
					// is never null here and validateFormData still stops.
					message = String.valueOf(ex.getMessage());
					result = false;
				} finally {
					SQLHelper.closeStatement(cs);
				}
			}
				}
		return result;
	}


} // end of the Managemetrics FormProcessor Class.
