/*
 * Serves the page for editing a data table's description. producePageData loads the row chosen by
 * x_table_id and prepares a ScreenHelper, and validateFormData checks the form and writes it
 * through the procedure named in PROC_NAME. x_description is the only text field; the table name
 * and tablespace come from the row and are sent back as hidden values, together with the mode
 * UPDATE and the session's enterprise and user ids. The ScreenHelper field is set only in
 * producePageData, which must run before the other methods that use it.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.client.interfaces.ObjectInter;
import com.fendatix.systemi.client.interfaces.ScreenInter;

import java.sql.ResultSet;
import java.util.HashMap;

/**
* Editdatatables Class/Servlet to handle "EditDataTables" Page
*/

public class Editdatatables extends BaseFormProcessor
               implements ScreenInter{

  public Editdatatables() {
    setUseWrapper(true);
  }

  protected String getNoParametersPage() {
    return "Connectionerror";
  }


  HashMap producePageData() {

    HashMap ht = getSessionData();
    // enterpriseid and userid must be Integer values in the session; if either is missing,
    // intValue throws.
    eid = ((Integer)this.getSession().getValue("enterpriseid")).intValue();
    ename = (String)getSession().getValue("enterprisename");
    uid = ((Integer)this.getSession().getValue("userid")).intValue();

    ObjectInter[] params = {

       new Hiddenv("x_table_id", getStringParameterValue("x_table_id"), "_LIT_"),
       new Hiddenv("x_table_name", "table_name", "_COL_"),
       new Hiddenv("x_table_space_name", "TABLESPACE_NAME", "_COL_"),
       new Textfld("x_description", "description", "_NRQ_"),
       new Hiddenv("x_mode", "UPDATE", "_LIT_"),
       new Hiddenv("x_enterprise_id", ""+eid, "_LIT_"),
       new Hiddenv("x_user_id", ""+uid, "_LIT_")
    };

    sh = new ScreenHelper(params, TAGS, PROC_NAME, PROC_ARRAY, "_EDT_");
    sh.fill(req, ht, this);
    initial_display(ht);
    return ht;

  }

  HashMap validateFormData(){

  HashMap ht = getSessionData();

  // Returns null only when validation and the procedure write both succeed; otherwise sh.putback
  // is applied and the map is returned.
  if(!sh.validate(req, ht, this)) {
    sh.putback(req, ht);
    return ht;
  }
  else if(!sh.write(req, ht, this)) {
     sh.putback(req, ht);
     return ht;
  }
  else {
    return null;
  }
}

  String getTemplateName(){
    return "datamgr_edit_table_template.htm";
  }

  String getSubmitPage(){
    // Both buttons return to Managedatatables, with the target built by sh.addtags from the
    // request.
    return sh.addtags(req, "Managedatatables?");
  }

  String getCancelPage(){
    return sh.addtags(req, "Managedatatables?");
  }

  void initial_display(HashMap ht){
    ht.put("DAT_MNG", "_on");
    ht.put("helppage", "Intro_to_Managing_Data.htm");
  }

  public void sendEvent(String event){
  }

  private String[] TAGS = {"x_table_list_page", "x_search_name"};

  /**
   * Rows give the argument name, SQL type and direction; x_table_id and the two error fields are
   * INOUT.
   */
  private String[][] PROC_ARRAY = {

      {"x_mode", "VARCHAR", "IN"},
      {"x_table_name", "VARCHAR", "IN"},
      {"x_table_id", "INTEGER", "INOUT"},
      {"x_table_space_name", "VARCHAR", "IN"},
      {"x_enterprise_id", "INTEGER", "IN"},
      {"x_user_id", "INTEGER", "IN"},
      {"x_description", "VARCHAR", "IN"},
      {"x_error_code", "INTEGER", "INOUT"},
      {"x_error_message", "VARCHAR", "INOUT"}
    };

  private String PROC_NAME = "Si_app_sv.process_data_table";

  public String prepareQuery() {
    String sql = "";
    String table_id = getStringParameterValue("x_table_id");

      // The id is inserted only as a plain integer; any other text becomes NULL and selects no
      // row.
      sql = "select table_name,description,TABLESPACE_NAME"+
              " from si_data_tables"+
              " where table_id="+sqlNumber(table_id);
    return sql;
  }

  public boolean getFlag(ResultSet rs, HashMap ht,String flag) {
    return true;
  }

  // Only plain integers go into the SQL text; anything else becomes NULL
  private static String sqlNumber(Object value) {
    String text = String.valueOf(value).trim();
    return text.matches("-?\\d+") ? text : "NULL";
  }

  private static final String CLASS_ID = "Editdatatables";

  private int eid = 0;
  private String ename = null;
  private int uid = 0;
  private ScreenHelper sh;

  static final Object[] ALLOWED_RESPS = { ResponsibilitiesHelper.MANAGE_DATA };
  protected Object[] getAllowences() {
    return ALLOWED_RESPS;
  }
}
