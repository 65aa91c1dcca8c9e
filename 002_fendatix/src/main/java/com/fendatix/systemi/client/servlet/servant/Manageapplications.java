/*
 * Lists one enterprise's applications through ManageHelper. The constructor gives the helper the
 * list name, field-to-column pairs, per-row action keys and carried request tags. producePageData
 * passes the session data and this object, as the MiscInter implementation, to the helper's fill,
 * then sets the menu flag and help page. prepareQuery builds the SQL for the enterprise and an
 * optional name filter, and manageMap supplies the edit link for each row.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.interfaces.MiscInter;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.ResultSet;
import java.util.HashMap;

/**
 * Manage Enterprise Applications.
 */

public class Manageapplications extends BaseFormProcessor implements MiscInter {
  private static final String LIST_NAME = "x_application_list";
  private transient ManageHelper mh;

  public Manageapplications() {
    setUseWrapper(true);
    mh = new ManageHelper(LIST_NAME, MANAGE_FIELDS, MANAGE_MAP, TAGS);
  }


  HashMap producePageData() {
    HashMap data = getSessionData();
    prepareQuery();

    mh.fill(req, data, this);
    initial_display(data);
    return data;
  }

  HashMap validateFormData() {
      getSessionData();
      return null;
  }

  String getTemplateName() {
    return "sysadmin_manage_company_applications.htm";
  }

  String getSubmitPage() {
    return null;
  }

  String getCancelPage() {
    return null;
  }

  void initial_display(HashMap data) {
      data.put ("SYS_MNG", "_on");
      // specify help page
      data.put("helppage","Intro_Applications.htm");
  }

  public void sendEvent(String p_id){
  }
  public String prepareQuery(){
      String query = "";
      String enterprise_id = getStringParameterValue("x_enterprise_id");
      // quote the id so the parameter cannot extend the SQL
      if (enterprise_id != null)
        enterprise_id = "'" + SQLHelper.stringQuote(enterprise_id) + "'";
      // The enterprise id comes from the x_enterprise_id request parameter, not from the session.
      query = "select application_name, application_id from SI_ENT_APPLICATIONS_v where enterprise_id = " + enterprise_id;
      Logger.debug("Managehelper", "QUERY " + query, null);

      String orderby="";

      String temp;

    temp = "";
    // A non-empty x_search_name2 adds a case-insensitive name match, with '*' acting as a wildcard
    // and '+' as a space. If quoting leaves "pay*" unchanged, the clause becomes like
    // upper('pay%'), which matches names starting with PAY.
    if ( (temp = getStringParameterValue("x_search_name2")) != null &&  temp.length() > 0) {
      temp = SQLHelper.stringQuote(getStringParameterValue("x_search_name2"));
      query += " and upper(application_name) like "+

          " upper('" + temp.replace('*', '%').replace('+', ' ') + "')";
    }
    return query;
  }

    /**
     * For the key x_edit, results[0] receives an image file plus attribute fragment and results[1]
     * receives the Editapplication? URL prefix. Any other key leaves both slots null, so results
     * needs at least two slots. If comparing x_check throws, the exception text is stored under
     * err_alert.
     */
    public void manageMap(HashMap data, String x_check, ResultSet rs, String[] results) {
      String editurl = null;
      String editimgpath = null;
      try{
        if (x_check.equals("x_edit")) {
          editimgpath = "new_pencil.gif\" width=18 height=15 border=\"0\" ";
          editurl = "Editapplication?";
        }
      }
      catch (Exception e1){
        data.put("err_alert", "3+" + e1);
      }
      results[0] = editimgpath;
      results[1] = editurl;
    }



  /**
   * Each pair holds a request or display key and the view column it is read from.
   */
  private static final String[][] MANAGE_FIELDS = {{"x_application_name", "application_name"},{"x_application_id", "application_id"}};
  private static final String[] TAGS = {"x_search_name", "x_search_name2", "x_enterprise_list_page", "x_enterprise_name", "x_enterprise_id"};
  private static final String[] MANAGE_MAP = {"x_edit"};
  private static final String CLASS_ID = "Manageapplications";
  static final Object[] ALLOWED_RESPS = {ResponsibilitiesHelper.MANAGE_COMPANIES};
  protected Object[] getAllowences() { return ALLOWED_RESPS; }

}
