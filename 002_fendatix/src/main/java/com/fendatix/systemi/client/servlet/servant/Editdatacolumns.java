/*
 * Serves the page for editing one column of a data table. producePageData loads the column's
 * current values and prepares a ScreenHelper. validateFormData later checks the submitted form and
 * writes it through the stored procedure named in PROC_NAME. The ScreenHelper field is set only in
 * producePageData, and validateFormData and the submit and cancel page methods all use it, so
 * producePageData must run first on the same instance. prepareQuery picks the column row from the
 * x_table_id and x_column_id request parameters, each passed through sqlNumber.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.client.interfaces.ObjectInter;
import com.fendatix.systemi.client.interfaces.ScreenInter;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.HashMap;

/**
* Editdatacolumns Class/Servlet to handle "EditDataColumns" Page
*/

public class Editdatacolumns extends BaseFormProcessor
               implements ScreenInter{

  public Editdatacolumns() {
    setUseWrapper(true);
  }

  protected String getNoParametersPage() {
    return "Connectionerror";
  }

  HashMap producePageData() {

    HashMap ht = getSessionData();

    // The session must hold Integer values under enterpriseid and userid; if either is missing,
    // the cast yields null and intValue throws.
    eid = ((Integer)this.getSession().getValue("enterpriseid")).intValue();
    ename = (String)getSession().getValue("enterprisename");
    uid = ((Integer)this.getSession().getValue("userid")).intValue();

    String tab_name = getStringParameterValue("x_table_name");
    String table_id = getStringParameterValue("x_table_id");

    // The second argument is a column name for _COL_ entries and a ready value for _LIT_ entries,
    // such as the table name, the mode UPDATE and the session ids.
    ObjectInter[] params = {
       new Poplist("x_column_type", "column_type", TYPE_QUERY),
       new Hiddenv("x_size", "width", "_COL_"),
       new Textfld("x_title", "COLUMN_TITLE", "_REQ_"),
       new Textfld("x_description", "description", "_NRQ_"),
       new Hiddenv("x_column_name", "column_name", "_COL_"),
       new Hiddenv("x_table_name", tab_name, "_LIT_"),
       new Hiddenv("x_table_id", table_id, "_LIT_"),
       new Hiddenv("x_unique", "unique_flag", "_COL_"),
       new Hiddenv("x_required", "required_flag", "_COL_"),
       new Hiddenv("x_mode", "UPDATE", "_LIT_"),
       new Hiddenv("x_enterprise_id", ""+eid, "_LIT_"),
       new Hiddenv("x_user_id", ""+uid, "_LIT_"),
       new Hiddenv("x_column_id", "column_id", "_COL_")
    };

    sh = new ScreenHelper(params, TAGS, PROC_NAME, PROC_ARRAY, "_EDT_");
    sh.fill(req, ht, this);

    // An absent or blank width is shown as the text Default Size rather than an empty field.
    if(ht.get("x_size")==null || ((String)ht.get("x_size")).trim().equals("")) {
      ht.put("x_size","Default Size");
    }
    initial_display(ht);
    return ht;

  }

  HashMap validateFormData() {

    Connection conn = null;

    HashMap ht = getSessionData();
    String isMetrColumn = null;
    try {
      conn = getDefaultConnection(CLASS_ID, false);

      // The column id enters the SQL only as a plain integer; for example abc becomes NULL, and
      // COLUMN_ID=NULL matches no row.
      String sql = "SELECT HIDE_FLAG FROM SI_DATA_COLUMNS  WHERE COLUMN_ID=" +
      sqlNumber(ht.get("x_column_id"));

      // Only the exact result Y triggers the check on the required and unique flags below.
      isMetrColumn = SQLHelper.executeQuery(conn, sql, 1, "N");

      // Hidden columns may not be made required or unique
      if (isMetrColumn!= null && isMetrColumn.equals("Y")){
        String reqFlagOn = this.getStringParameterValue("x_required", "N", 0);
        String uniFlagOn = this.getStringParameterValue("x_unique", "N", 0);
        if ((reqFlagOn.equals("Y")) || (uniFlagOn.equals("Y"))){
          ht.put("err_alert", getResource().getString("required") );
          // Returning here with err_alert set skips both the ScreenHelper validation and the
          // write.
          return ht;
        }
      }
    }
    catch(Exception ignored) {
    }
    finally{
      // The connection is handed back on every path, including the early return above and any
      // caught exception.
      if(conn != null){
        returnConnection(conn);
      }
    }

    // Returns null only when both validate and write succeed; on either failure, sh.putback is
    // applied to the request and map, and the map is returned.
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
    return "datamgr_edit_column_template.htm";
  }

  String getSubmitPage(){
    // Submit and cancel both lead to the Managedatacolumns page, with the target built by
    // sh.addtags from the request.
    return sh.addtags(req, "Managedatacolumns?");
  }

  String getCancelPage() {
    return sh.addtags(req, "Managedatacolumns?");
  }

  void initial_display(HashMap ht) {
    ht.put("DAT_MNG", "_on");
    ht.put("helppage", "Creating_Table_Columns.htm");
  }

  public void sendEvent(String event){
  }

  private String[] TYPE_QUERY = {   "select distinct meaning,lookup_code from si_lookups where lookup_type = 'METRIC_COLUMN_TYPE'",
               "meaning","meaning"};

  private String[] TAGS = {"x_table_id","x_table_name","x_search_name",
                           "x_column_search_name","x_table_list_page",
                           "x_column_list_page" };

  /**
   * Each row gives a procedure argument name, its SQL type and its direction; x_column_id,
   * x_error_code and x_error_message are INOUT, and the rest are IN.
   */
  private String[][] PROC_ARRAY = {
    {"x_mode", "VARCHAR", "IN"},
      {"x_table_id", "INTEGER", "IN"},
      {"x_table_name", "VARCHAR", "IN"},
      {"x_enterprise_id", "INTEGER", "IN"},
      {"x_user_id", "INTEGER", "IN"},
      {"x_column_id", "INTEGER", "INOUT"},
      {"x_column_name", "VARCHAR", "IN"},
      {"x_title", "VARCHAR", "IN"},
      {"x_column_type", "VARCHAR", "IN"},
      {"x_column_sequence", "INTEGER", "IN"},
      {"x_size", "INTEGER", "IN"},
      {"x_required", "VARCHAR", "IN"},
      {"x_unique", "VARCHAR", "IN"},
      {"x_description", "VARCHAR", "IN"},
      {"x_error_code", "INTEGER", "INOUT"},
      {"x_error_message", "VARCHAR", "INOUT"}};

  private String PROC_NAME = "Si_app_sv.process_data_column";

  private static final String CLASS_ID = "Editdatacolumns";

  /**
   * Both ids must match, so a column id from another table yields no row; ids that are not plain
   * integers become NULL and also match nothing.
   */
  public String prepareQuery() {
    String sql = "";
    String table_id = getStringParameterValue("x_table_id");
      String column_id = getStringParameterValue("x_column_id");
       sql = "select column_name, column_id , width, column_type, COLUMN_TITLE, "+
            "description, unique_flag, required_flag "+
            "  from si_data_columns ";
       sql +=" where table_id = "+ sqlNumber(table_id);
     sql +=" and column_id=" + sqlNumber(column_id);
    return sql;
  }

  public boolean getFlag(ResultSet rs, HashMap ht,String flag) {
    return true;
  }

  // Only plain integers go into the SQL text; anything else becomes NULL
  private static String sqlNumber(Object value) {
    // String.valueOf turns null into the text null, which fails the pattern; for example " 42 "
    // gives 42, while 4.5 gives NULL.
    String text = String.valueOf(value).trim();
    return text.matches("-?\\d+") ? text : "NULL";
  }

  private int eid = 0;
  private String ename = null;
  private int uid = 0;
  private ScreenHelper sh;

  static final Object[] ALLOWED_RESPS = { ResponsibilitiesHelper.MANAGE_DATA };
  protected Object[] getAllowences() {
    return ALLOWED_RESPS;
  }


}
