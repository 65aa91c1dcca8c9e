/*
 * Drives the popup for building a filter condition without a filter name. producePageData loads
 * the template data: the metric's columns plus a fixed Creation_Date entry, the profile names of
 * the session's enterprise, and, for an existing FILTER_ID, its mask and mandatory settings.
 * validateFormData copies the submitted values into the session data map and hands the result to
 * FiltersValidation.validate. The submit and cancel pages are empty strings, so both give no
 * redirect target.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Getfilwizardnoname extends BaseFormProcessor
{
  private static final String CLASS_ID = "Getfilwizardnoname";

  public Getfilwizardnoname()
  {
	  setPopup(true);
  }
  
  HashMap producePageData()
  {
    Connection con = null;
    PreparedStatement ps1 = null;
    ResultSet rs1 = null;
    HashMap hp = getSessionData();
    hp.clear();
    hp.put("success", "false");
    hp.put("isReload", "false");
    // Defaults that addMaskValues replaces when a stored filter row is found.
    hp.put("MANDATORY_FLAG", "0");
    hp.put("x_param_string", getStringParameterValue("x_param_string"));
    // A missing FILTER_ID gives 0, so the mask lookup is skipped.
    int filterId = getIntParameterValue("FILTER_ID", 0, 0);
    String exp = getStringParameterValue("x_filter_expression");
    // x_edit is set to "Y" only when an expression is passed in; otherwise the key is absent.
    if(null != exp){
    	hp.put("x_filter_expression", exp);
    	hp.put("x_edit", "Y");
    }
    
    hp.put("x_metric_id", getStringParameterValue("x_metric_id"));
    List profileList;
    String query;

    try
    {
      con = getDefaultConnection("Getfilwizardnoname", false);
      Logger.debug("Getfilwizardnoname", "filter id "+filterId, null);
      // addMaskValues takes and returns its own connection, separate from con.
      if(filterId > 0)
    	  addMaskValues(filterId, hp);
      ps1 = con.prepareStatement("select ltrim(rtrim(user_column_name)) user_column_name, column_name,AXIS_NUM,COLUMN_TYPE from si_metric_columns where metric_id=?");
      ps1.setString(1, getStringParameterValue("x_metric_id"));
      rs1 = ps1.executeQuery();

      List loop = new ArrayList();
      hp.put("at", "@");
      while (rs1.next())
      {
        HashMap hm = new HashMap();
        PreparedStatement ps = con.prepareStatement("select meaning from si_lookups where lookup_type=? and lookup_code=?");
        ResultSet rsAxisNum = null;
        try
        {
      	ps.setString(1,"AXIS_NUM");
      	ps.setString(2,rs1.getString("AXIS_NUM"));
      	rsAxisNum = ps.executeQuery();
      	rsAxisNum.next();
        hm.put("value", rs1.getString("user_column_name").replace(' ', '_'));
        hm.put("name", rs1.getString("COLUMN_TYPE"));
        loop.add(hm);
        }
        finally
        {
        SQLHelper.closeStatement(ps);
      	SQLHelper.closeResultSet(rsAxisNum);
        }
      }
      // add the results column name to the parameters list for instance level parameters
      HashMap hm = new HashMap();
      hm.put("name", "2");
      hm.put("value", "Creation_Date");
      loop.add(hm);

      hp.put("loop", loop);
      // The first statement is closed here because ps1 and rs1 are reused for the profile query;
      // the finally block closes only that second pair.
      rs1.close();
      ps1.close();
      // profiles of the user's enterprise
      String enterprise_id = getSession().getValue("enterpriseid").toString();
      Logger.debug("Getfilwizardnoname", "......enterprise_id... "+enterprise_id, null);
      query= "select profile_name from si_profiles where enterprise_id = ?";
      Logger.debug("Getfilwizardnoname", "......quer... "+query, null);
      profileList = new ArrayList();
      ps1 = con.prepareStatement(query);
      ps1.setString(1, enterprise_id);
      rs1 = ps1.executeQuery();
      while (rs1.next()) {
    	  HashMap profileData = new HashMap();
          profileData.put("value", rs1.getString("profile_name"));
    	  profileList.add(profileData);    		  
      }
      // an empty entry is appended at the end of the list
      profileList.add(new HashMap());
      hp.put("loop2", profileList);
    }
    catch (SQLException e)
    {
      hp.put("err_alert", e);
    }
    catch (Exception e)
    {
      hp.put("err_alert", e);
    }
    finally
    {
      SQLHelper.closeResultSet(rs1);
      SQLHelper.closeStatement(ps1);
      
      returnConnection(con);
    }
    
    return hp;
  }

  HashMap validateFormData() 
  {
	Connection con = null;
    HashMap hp = getSessionData();
    hp.put("success", "false");
    hp.put("isReload", "false");
    // The values posted by the form are copied into the session data map before validation, so the
    // map returned on error still carries them.
    hp.put("param_string", getStringParameterValue("x_param_string"));
    hp.put("mandFlag", getStringParameterValue("mandFlag"));
    hp.put("parameters", getStringParameterValue("parameters"));
    String expr = getStringParameterValue("expression");
    hp.put("x_filter_expression", expr);
    hp.put("mask_value", getStringParameterValue("maskValue"));
    // The checkbox is reported as "checked" when its parameter is present and as the literal
    // string "null" otherwise.
    if(getStringParameterValue("columnMask")!= null)
    	hp.put("mask_flag", "checked");
    else
    	hp.put("mask_flag", "null");
	try 
    {
	con = getDefaultConnection("Getfilwizardnoname", false);
	// The metric id comes from the session data map, not from the request. The validator's result
	// is returned as is, and any exception is logged and returned as the map with err_alert set.
	return FiltersValidation.validate((String)hp.get("x_metric_id"),expr,con,hp);
	}
    catch (Exception exp)
    {
      Logger.error(CLASS_ID, "", exp);
      hp.put("err_alert", exp);
      return hp;
    }
    finally
    {
	  returnConnection(con);
    }
  }


  String getTemplateName() {
    return "filtering_condition_wizard_noname_template.htm";
  }

  /**
   * Empty submit and cancel targets.
   */
  String getSubmitPage() {
    return "";
  }

  String getCancelPage() {
    return "";
  }
  
  String getExpiredPage()
  {
    return "Expiredpopup";
  }

  private void addMaskValues(int filterId, HashMap hp){
	  Connection con = null;
	  ResultSet r1 = null;
	  
	  Statement st = null;
	  try{
		  con = getDefaultConnection(CLASS_ID, false);

		  st = con.createStatement();
		  // The integer filter id is concatenated directly into the query text.
		  String query = "SELECT MASK_FLAG, MASK_VALUE, MANDATORY_FLAG FROM  SI_METRIC_FILTERS_T WHERE FILTER_ID ="+ filterId ;  
		  r1 = st.executeQuery(query);
		  // Only the first matching row is used: mask_value comes from column 2 and MANDATORY_FLAG
		  // from column 3 as a string, which is "0" when the column is NULL. mask_flag is set to
		  // "checked" only for "Y"; otherwise it is left unset.
		  if(r1.next()){
			  hp.put("mask_value", r1.getString(2));
			  hp.put("MANDATORY_FLAG", ""+r1.getInt(3));
			  String mask_flag = r1.getString(1);
			  if(mask_flag != null && mask_flag.length() > 0)
			  {
				  if(mask_flag.equals("Y"))
				  {
					  hp.put("mask_flag", "checked");
				  }
			  }
		  } 
	  } catch(Exception e)
	  {
		 // Errors are logged and swallowed, so hp keeps the defaults from producePageData.
		 Logger.error(CLASS_ID,"",e); 
	  }
	  finally {
		   SQLHelper.closeResultSet(r1);
		   SQLHelper.closeStatement(st);
		  if(con != null)
			  this.returnConnection(con);
	  }
  }
}
