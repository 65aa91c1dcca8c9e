/*
 * Builds the popup for adding a new filter to a metric or editing an existing one, and carries the
 * caller's list of filters forward in URLs. That list arrives as numbered request parameters
 * (x_filter_idN, x_filter_nameN, x_expressionN for N from 1 to len). producePageData turns those
 * parameters into two query strings and an index list, then loads the metric's columns for the
 * template. getSubmitPage and getCancelPage rebuild a Filterassignpopup URL from the strings the
 * form posts back. validateFormData stores the parameter string in the session under a
 * FILTERS_<expression><metricId>_PARAMS key, the same key shape producePageData reads in edit
 * mode.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.util.HttpUtils;

import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

public class Getfilwizard extends BaseFormProcessor
{

  /**
   * Statement and result set for the metric-column query; producePageData opens them and closes
   * them in its finally block.
   */
  PreparedStatement ps1 = null;
  ResultSet rs1 = null;
  private Connection con;

  public Getfilwizard()
  {
    setPopup(true);
  }
  
  HashMap producePageData()
  { 
	  HashMap hp = getSessionData();
	  hp.clear();
	  hp.put("at", "@");
	  // "0" selects add mode; any other value, including a missing parameter, is treated as the
	  // index of the filter being edited, and that index picks the numbered parameters to prefill.
	  if(!"0".equals(getStringParameterValue("x_num_edit"))) {
		  hp.put("x_edit", "Y");
		  hp.put("x_num_edit", getStringParameterValue("x_num_edit"));
		  hp.put("x_filter_name", getStringParameterValue("x_filter_name"+getStringParameterValue("x_num_edit")));
		  hp.put("x_filter_expression", getStringParameterValue("x_expression"+getStringParameterValue("x_num_edit")));
		  String existing_exp_name = getStringParameterValue("x_expression"+getStringParameterValue("x_num_edit"));
		  hp.put("x_filter_id", getStringParameterValue("x_filter_id"+getStringParameterValue("x_num_edit")));
		  // The session key joins the raw expression and the metric id, e.g. expression "a>1" with
		  // metric 7 gives "FILTERS_a>17_PARAMS"; the value is null if nothing was stored under
		  // that exact key.
		  hp.put("x_param_string", (String)getSession().getValue(new StringBuffer().append("FILTERS_").append(existing_exp_name).append(getStringParameterValue("x_metric_id")).append("_PARAMS").toString()));
    	}else {
    		hp.put("x_edit", "N");
    	}
    hp.put("x_metric_id", getStringParameterValue("x_metric_id"));
    hp.put("x_presentation_id", getStringParameterValue("x_presentation_id"));
    hp.put("x_column_sequence", getStringParameterValue("x_column_sequence"));
    hp.put("x_presentation_column_id", getStringParameterValue("x_presentation_column_id"));
    // Converted back to a string so the template always gets the integer form of the dashboard id.
    hp.put("dashboardid", new StringBuffer().append("").append(getIntParameterValue("dashboardid", -1, 0)).toString());
    String tag_edit = "";
    
    ArrayList exist_filters = new ArrayList();
  
    String strlen[] = getStringParameterValues("len");
    String qstring = "";
    
    // Without a len parameter there are no existing filters and len is "0"; otherwise entries 1 to
    // len inclusive are read.
    if(strlen != null){
    	hp.put("len",strlen[0]);
    	for(int x=1;x<=Integer.parseInt(strlen[0]);x++) {
    		String fl_name[] = getStringParameterValues("x_filter_name"+new Integer(x).toString());
    		String fl_exp = getStringParameterValue("x_expression"+new Integer(x).toString());
    		String fl_id = getStringParameterValue("x_filter_id"+new Integer(x).toString());
    		try {
    		// qstring gathers every filter as &x_filter_idN=..&x_filter_nameN=..&x_expressionN=..;
    		// the name and expression are UTF-8 URL-encoded and the id is not. For example, x=2
    		// with id 15 and name "Region" adds
    		// "&x_filter_id2=15&x_filter_name2=Region&x_expression2=...".
    		qstring = (new StringBuffer().append(qstring).append("&x_filter_id").toString());
    		qstring = (new StringBuffer().append(qstring).append(new Integer(x).toString()).append("=").append(fl_id).toString());
    		qstring = (new StringBuffer().append(qstring).append("&x_filter_name").toString());
    		qstring = (new StringBuffer().append(qstring).append(new Integer(x).toString()).append("=").append(HttpUtils.urlEncode(fl_name[0].getBytes("UTF-8"))).toString());
    		qstring = (new StringBuffer().append(qstring).append("&x_expression").toString());
    		qstring = (new StringBuffer().append(qstring).append(new Integer(x).toString()).append("=").append(HttpUtils.urlEncode(fl_exp.getBytes("UTF-8"))).toString());
    		HashMap exist_hp = new HashMap();
        	exist_hp.put("index", (new StringBuffer().append("").append(x).toString()));
        	exist_hp.put("x_filter_name", HttpUtils.urlEncode(fl_name[0].getBytes("UTF-8")));
        	// Every entry except the first gets a comma separator, so the template can join the
        	// names.
        	if(x != 1) 
        		exist_hp.put("sep", ",");
        	exist_filters.add(exist_hp);
        	// tag_edit is the same string with the edited index left out, because getSubmitPage
        	// appends that filter again with its new values.
        	if(!((new StringBuffer().append("").append(x).toString()).equals(getStringParameterValue("x_num_edit")))) {
        		tag_edit = (new StringBuffer().append(tag_edit).append("&x_filter_id").toString());
        		tag_edit = (new StringBuffer().append(tag_edit).append(new Integer(x).toString()).append("=").append(fl_id).toString());
        		tag_edit = (new StringBuffer().append(tag_edit).append("&x_filter_name").toString());
        		tag_edit = (new StringBuffer().append(tag_edit).append(new Integer(x).toString()).append("=").append(HttpUtils.urlEncode(fl_name[0].getBytes("UTF-8"))).toString());
        		tag_edit = (new StringBuffer().append(tag_edit).append("&x_expression").toString());
        		tag_edit = (new StringBuffer().append(tag_edit).append(new Integer(x).toString()).append("=").append(HttpUtils.urlEncode(fl_exp.getBytes("UTF-8"))).toString());
        	}
    		} catch(UnsupportedEncodingException uee) {}
    	}	
    }else {
    	hp.put("len","0");

    }
    
    hp.put(".tag", qstring);
    hp.put(".tag_edit", tag_edit);
    hp.put("existinglist", exist_filters);
    
    ((Integer)getSession().getValue("userid")).intValue();

    try { 
      con = getDefaultConnection("Getmetricpopup", false);
      int dashboardid = getIntParameterValue("dashboardid", -1, 0);

      // canclear defaults to "0" and becomes "1" only when Filterpardepency reports a dashboard
      // dependency for the expression; in add mode the expression checked is "".
      hp.put("canclear", "0");
      String filterExpression = "";
      if(hp.get("x_filter_expression") != null)
      {
        filterExpression = hp.get("x_filter_expression").toString();
      }
      if(Filterpardepency.hasDashFilterDependency(con, filterExpression, dashboardid))
      {
        hp.put("canclear", "1");
      }


      // Each metric column becomes a template entry: value is the trimmed user column name with
      // spaces replaced by underscores, and name is its COLUMN_TYPE.
      this.ps1 = con.prepareStatement("select ltrim(rtrim(user_column_name)) user_column_name, column_name,AXIS_NUM,COLUMN_TYPE from si_metric_columns where metric_id=?");
      this.ps1.setString(1, getStringParameterValue("x_metric_id"));
      this.rs1 = this.ps1.executeQuery();

      Vector vector = new Vector();
      
      while (this.rs1.next())
      {


        HashMap hm = new HashMap();
        // A lookup statement is prepared for each column row and closed in the inner finally, so
        // none is left open between iterations.
        PreparedStatement ps = con.prepareStatement("select meaning from si_lookups where lookup_type=? and lookup_code=?");
        ResultSet rsAxisNum = null;
        try {
      	ps.setString(1,"AXIS_NUM");
      	ps.setString(2,this.rs1.getString("AXIS_NUM"));
      	rsAxisNum = ps.executeQuery();
      	rsAxisNum.next();
        hm.put("value", this.rs1.getString("user_column_name").replace(' ', '_'));
        hm.put("name", this.rs1.getString("COLUMN_TYPE"));
        vector.add(hm);      
        } finally {
        SQLHelper.closeStatement(ps);
      	SQLHelper.closeResultSet(rsAxisNum);
        }

      }
      // add the results column name to the parameters list for instance level parameters
      HashMap hm = new HashMap();
      hm.put("name", "2");
      hm.put("value", "Creation_Date");
      vector.add(hm);

      // The collected entries go to the template as a HashMap array of exactly the vector's size.
      HashMap[] loop = new HashMap[vector.size()];
      vector.copyInto(loop);
      hp.put("loop", loop);
    }
    catch (SQLException sqle)
    {
      // Database and other errors are put under err_alert instead of being thrown, so the page
      // data is still returned.
      hp.put("err_alert", sqle);
    }
    catch (Exception exception)
    {
      hp.put("err_alert", exception);
    }
    finally
    {
      // Runs on both success and failure and returns the connection obtained above.
      SQLHelper.closeResultSet(this.rs1);
      SQLHelper.closeStatement(this.ps1);
      returnConnection(con);
    }

    return hp;
  }

  HashMap validateFormData()
  {
	  // Saves the submitted x_param_string in the session under a key built from the posted
	  // expression and metric id; the method returns null.
	  getSession().putValue(new StringBuffer().append("FILTERS_").append(getStringParameterValue("expression")).append(getStringParameterValue("x_metric_id")).append("_PARAMS").toString(), getStringParameterValue("x_param_string"));
	  return null;
  }

  String getTemplateName()
  {
    return "filtering_condition_wizard_template.htm";
  }

  String getSubmitPage()
  {
	  
	  String strexp = getStringParameterValue("expression");
	  String strfname = getStringParameterValue("filter_name");
	  
	  String strtag = getStringParameterValue("dtag");
	  String strlen = getStringParameterValue("dlen");
	  String strtag_edit = getStringParameterValue("dtag_edit");
	  String x_edit = getStringParameterValue("x_edit");
	  String num_edit = getStringParameterValue("num_edit");
	  String x_filter_id = getStringParameterValue("x_filter_id");
	  // In add mode the new filter takes index len+1, e.g. dlen "3" gives index 4 and "&len=4". In
	  // edit mode len stays the same and the filter keeps its num_edit index.
	  int len = Integer.parseInt(strlen);
	  if("N".equals(x_edit))
		  len = len + 1;
	  String str_params = new Integer(len).toString();
	  String qstring = ((new StringBuffer().append(strtag).append("&len=").append(str_params).toString()));
	  String qstring_edit = ((new StringBuffer().append(strtag_edit).append("&len=").append(str_params).toString()));
	  try{
		 // If encoding fails, the expression and name are left as they were.
		 strexp = HttpUtils.urlEncode(strexp.getBytes("UTF-8"));
		 strfname = HttpUtils.urlEncode(strfname.getBytes("UTF-8"));
	  } catch(UnsupportedEncodingException uee) {}
	  
	  String x_metric_id = getStringParameterValue("x_metric_id");
	  String x_presentation_id = getStringParameterValue("x_presentation_id");
	  String x_column_sequence = getStringParameterValue("x_column_sequence");
	  String x_presentation_column_id = getStringParameterValue("x_presentation_column_id");
	  String dashid = getStringParameterValue("dashboardid");
	  String x_edit2 = getStringParameterValue("x_edit");
	  
	  String submit_page = "";
	  
	  // Add mode appends the new filter after dtag, which holds all existing filters. Edit mode
	  // writes the edited filter at num_edit with its x_filter_id and appends dtag_edit, which
	  // leaves out the old copy, so each index appears once.
	  if("N".equals(x_edit))
		  submit_page = ((new StringBuffer().append("Filterassignpopup?dashboardid=")).append(dashid).append("&metricid=").append(x_metric_id).append("&presentation_id=").append(x_presentation_id).append("&colseq=").append(x_column_sequence).append("&presentation_column_id=").append(x_presentation_column_id).append("&x_expression").append(str_params).append("=").append(strexp).append("&x_filter_name").append(str_params).append("=").append(strfname).append("&x_edit=").append(x_edit2).append(qstring).toString());
	  else
		  submit_page = ((new StringBuffer().append("Filterassignpopup?dashboardid=")).append(dashid).append("&metricid=").append(x_metric_id).append("&presentation_id=").append(x_presentation_id).append("&colseq=").append(x_column_sequence).append("&presentation_column_id=").append(x_presentation_column_id).append("&x_filter_id").append(num_edit).append("=").append(x_filter_id).append("&x_expression").append(num_edit).append("=").append(strexp).append("&x_filter_name").append(num_edit).append("=").append(strfname).append("&x_edit=").append(x_edit2).append(qstring_edit).toString());
	   
	  Logger.debug("Getfilwizard", (new StringBuffer().append("submit page: ").append(submit_page).toString()), null);
		 
    return submit_page;
  }

  /**
   * Returns to Filterassignpopup with the original dtag and dlen, so the filter list comes back
   * unchanged and this form's values are dropped.
   */
  String getCancelPage()
  {
	   String x_metric_id = getStringParameterValue("x_metric_id");
	   String x_presentation_id = getStringParameterValue("x_presentation_id");
	   String x_column_sequence = getStringParameterValue("x_column_sequence");
	   String x_presentation_column_id = getStringParameterValue("x_presentation_column_id");
	   String dashid = getStringParameterValue("dashboardid");
	   String strtag = getStringParameterValue("dtag");
	   String strlen = getStringParameterValue("dlen");
	   String x_edit = getStringParameterValue("x_edit");
	   
	   
	   String qstring = ((new StringBuffer().append(strtag).append("&len=").append(strlen).toString()));
	   
	   String cancel_page = ((new StringBuffer().append("Filterassignpopup?dashboardid=")).append(dashid).append("&metricid=").append(x_metric_id).append("&presentation_id=").append(x_presentation_id).append("&colseq=").append(x_column_sequence).append("&presentation_column_id=").append(x_presentation_column_id).append("&x_edit=").append(x_edit).append(qstring).toString());
	   
	   
	   return cancel_page;
  }

  

}
