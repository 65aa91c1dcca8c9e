/*
 * Builds and processes the edit screen for one metric of the enterprise held in the session.
 * producePageData reads enterprise and user ids from the session and describes each form field as
 * a screen object for ScreenHelper to fill. It also loads up to five stored metric parameters into
 * hidden fields and adds the archive-interval list. validateFormData then validates and writes the
 * submission through the same ScreenHelper, which was given the procedure name and the PROC_ARRAY
 * parameter layout. producePageData must run first on an instance because it creates sh and sets
 * eid, ename and uid, which later methods and the query builders read.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.interfaces.HiddenAInter;
import com.fendatix.systemi.client.interfaces.ObjectInter;
import com.fendatix.systemi.client.interfaces.ScreenInter;
import com.fendatix.systemi.client.util.CallEventChannel;
import com.fendatix.systemi.constant.Name;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Vector;

public class Editmetrics extends BaseFormProcessor implements ScreenInter, HiddenAInter
{
  /**
   * Created only in producePageData; validateFormData and the submit and cancel page methods
   * dereference it, so they need producePageData to have run on this instance.
   */
  private ScreenHelper sh;

  public Editmetrics()
  {
    setUseWrapper( true );
  }

  /*****************************************************
   *  Produce input data for the Template
   */

  HashMap producePageData()
  {
    BaseFormProcessor.SessionHelper sd = getSessionData();

    // The session must hold Integer values for enterpriseid and userid; a missing attribute makes
    // the unboxing throw.
    eid = ( ( Integer ) ( getSession().getValue( "enterpriseid" ) ) ).intValue();
    ename = ( ( String ) ( getSession().getValue( "enterprisename" ) ) );
    uid = ( ( Integer ) ( getSession().getValue( "userid" ) ) ).intValue();
    // Produce an APP_QUERY for this particular enterprise

    String[] APP_QUERY1 = new String[APP_QUERY.length];
    // Only the first element, the SQL text, gets the enterprise id appended, so an id of 7 ends it
    // with "enterprise_id=7"; the column names are copied as they are and the APP_QUERY template
    // is left unchanged.
    APP_QUERY1[0] = new String( APP_QUERY[0] + String.valueOf( eid ) );

    for ( int ind = 1; ind < APP_QUERY1.length; ind++ )
    {
      APP_QUERY1[ind] = new String( APP_QUERY[ind] );
    }

    String param_metric_id = getStringParameterValue( "x_metric_id" );
    // Anything other than an optional minus sign and digits becomes the literal NULL, and
    // "metric_id=NULL" matches no rows, so the parameter query returns nothing rather than running
    // request text.
    if ( param_metric_id == null || !param_metric_id.trim().matches( "-?\\d+" ) )
    {
      // Only a numeric metric id goes into the query
      param_metric_id = "NULL";
    }
    String param_query = PARAM_QUERY + param_metric_id;

    // Poplist tables
    Poplist cat_pop = new Poplist( "x_category", "metric_category", CATEGORY_QUERY );
    Poplist app_pop = new Poplist( "x_application", "application_id", APP_QUERY1 );
    Poplist mode_pop = new Poplist( "x_mode", "metric_run_mode", MODE_QUERY );
    Poplist out_pop = new Poplist( "x_output_type", "metric_output_type", OUTPUT_QUERY );
    Poplist param_flag = new Poplist( "x_param_flag", "parameter_flag", PARAM_FLAG_ARRAY );
    Poplist interval_flag = new Poplist( "x_interval_flag", "ARCHIVE_PERIOD_INTERVAL_TYPE", INTERVAL_FLAG_QUERY );

    // Text Fields
    Textfld interval_in = new Textfld( "x_arch_interval", "ARCHIVE_PERIOD_INTERVAL", "_REQ_" );
    Textfld idescription = new Textfld( "x_description", "description", "_NRQ_" );
    Textfld iexpression = new Textfld( "x_expression", "expression", "_REQ_" );
    Datefld start_date = new Datefld( "x_start_date", "start_date", "_REQ_" );
    Datefld end_date = new Datefld( "x_end_date", "end_date", "_NRQ_" );

    // Radio Buttons
    Radiobn iradio = new Radiobn( "x_archive", "archive_flag" );

    // Hidden Variables
    Hiddenv mname = new Hiddenv( "x_metric_id", "metric_id", "_COL_" );
    Hiddenv imetric_name = new Hiddenv( "x_metric_name", "metric_name", "_COL_" );
    Hiddenv iread_flag = new Hiddenv( "x_ready_flag", "metric_ready_flag", "_COL_" );
    Hiddenv ename1 = new Hiddenv( "x_enterprise_name", "" + ename, "_LIT_" );
    Hiddenv validate = new Hiddenv( "x_validate_flag", "metric_validated_flag", "_COL_" );
    Hiddenv create = new Hiddenv( "x_created_by", "" + uid, "_LIT_" );
    Hiddenv update = new Hiddenv( "x_updated_by", "" + uid, "_LIT_" );

    ObjectInter[] tablist =
    { interval_flag, interval_in, app_pop, param_flag, imetric_name, iread_flag, ename1, mname, idescription, start_date, end_date, iexpression, iradio, out_pop, cat_pop, mode_pop, validate, create, update };
    // The stored parameters (filled by hiddenArray below) follow as hidden fields, so a save hands
    // them back to the procedure instead of nulls.
    tablist = java.util.Arrays.copyOf( tablist, tablist.length + PARAM_NAME_ARRAY.length );
    // Appends one hidden field per name in PARAM_NAME_ARRAY, twenty in all (five slots of name,
    // type, value and mode), after the nineteen listed fields.
    for ( int ind = 0; ind < PARAM_NAME_ARRAY.length; ind++ )
    {
      tablist[tablist.length - PARAM_NAME_ARRAY.length + ind] = new Hiddenv( PARAM_NAME_ARRAY[ind], null, "_LIT_" );
    }

    sh = new ScreenHelper( tablist, TAGS, PROC_NAME, PROC_ARRAY, FLAG_BASED_BUTTONS, "_EDT_" );
    sh.fill( req, sd, this );
    sh.setEvent( "x_metric_id" );
    Connection conn = null;
    PreparedStatement pstmt = null;
    ResultSet rs = null;
    try
    {
      // The stored parameters are read on a separate pooled connection released in finally; an SQL
      // failure is stored under err_alert instead of stopping the page, and the parameter entries
      // are written into sd after sh.fill has run.
      conn = getDefaultConnection( CLASS_ID, false );
      pstmt = conn.prepareStatement( param_query );
      rs = pstmt.executeQuery();
      hiddenArray( rs, sd );
    }
    catch ( SQLException e )
    {
      sd.put( "err_alert", e );
    }
    finally
    {
      SQLHelper.closeResultSet( rs );
      SQLHelper.closeStatement( pstmt );
      returnConnection( conn );
    }
    if ( !( sh.SCREEN_OBJS[3].Found_Flag() ) )
    {
      sh.SCREEN_OBJS[17].putValue( sd, "U" );
    }

    initial_display( sd );

    // Finished
    return sd;
  }

  /*****************************************************
   *  Do stuff with input data when returned from user
   */

  HashMap validateFormData()
  {
    // Write runs only on input that passed validation; either failure puts the submitted values
    // back and returns sd, while null is returned only when both steps succeed.
    BaseFormProcessor.SessionHelper sd = getSessionData();
    if ( !sh.validate( req, sd, this ) )
    {
      sh.putback( req, sd );
      return sd;
    }

    if ( !sh.write( req, sd, this ) )
    {
      sh.putback( req, sd );
      return sd;
    }

    return null;
  }

  /*****************************************************
   *  Supply data for the Template
   */

  String getTemplateName()
  {
    return "metricmgr_edit_metric_template.htm";
  }

  /*****************************************************
   *  Determine the submit/cancel pages
   */

  String getSubmitPage()
  {
    // Submit and cancel both lead back to the same listing page; sh.addtags gets the request to
    // build the query string.
    return sh.addtags( req, "Managemetricstest?" );
  }

  String getCancelPage()
  {
    return sh.addtags( req, "Managemetricstest?" );
  }

  /*****************************************************
   *  Put the initial display values
   */

  void initial_display( HashMap sd )
  {
    sd.put( "MTR_MNG", "_on" );
    sd.put( "helppage", "Edit_Metrics.htm" );
    sd.put( ":x_enterprise_name", ( String ) ( getSession().getValue( "enterprisename" ) ) );
    put_in_arch_dates( sd );
  }

  /*****************************************************
   *  List the archive interval settings of the current Enterprise's applications
   */

  void put_in_arch_dates( HashMap sd )
  {
    // eid is an int and is concatenated as a plain number; it holds the session value only after
    // producePageData.
    String strquery = "Select APPLICATION_ID, archive_period_interval, " + "archive_period_interval_type from SI_ENT_APPLICATIONS " +
        " where enterprise_id=" + eid;
    Vector resultset = sh.getResult( sd, this, strquery, 3 );

    // Iterate through the result set packaging up the data for the 
    // Template 
    int iTot = resultset.size();
    Logger.debug( "Editmetrics", "value=" + iTot, null );
    Vector vtemp = new Vector();
    // Each row is a String array of the three selected columns in query order, stored under keys
    // app_id, inter and type; with no rows, list_arch is an empty array.
    for ( int xcounter = 0; xcounter < iTot; xcounter++ )
    {
      HashMap hmval = new HashMap();
      String data1[] = ( String[] ) resultset.elementAt( xcounter );
      hmval.put( "app_id", data1[0] );
      hmval.put( "inter", data1[1] );
      hmval.put( "type", data1[2] );
      vtemp.add( hmval );
    }
    HashMap[] data = new HashMap[vtemp.size()];
    vtemp.copyInto( data );
    sd.put( "list_arch", data );
  }

  /*****************************************************
   *  Send an event for this form
   */

  public void sendEvent( String code )
  {
    CallEventChannel ec = new CallEventChannel();
    // code must be a decimal long, so "15" sends 15; non-numeric text throws NumberFormatException
    // before any notification is sent.
    ec.notifyParties( CallEventChannel.CHANGED, CallEventChannel.INFOLET, code, ( Long.parseLong( code ) ) );
    return;
  }

  public String prepareQuery()
  {
    String specific_query = getStringParameterValue( "x_metric_id" );
    // Same numeric check as producePageData, so "abc" becomes NULL and the query selects no
    // metric.
    if ( specific_query == null || !specific_query.trim().matches( "-?\\d+" ) )
    {
      // Only a numeric metric id goes into the query
      specific_query = "NULL";
    }
    String metricname_que = "select metric_id, " + "application_id,metric_name,metric_output_type, ";
    // decode turns a description of exactly '.' into a single space; any other description passes
    // through.
    String metricrunmode_que = "metric_run_mode,decode(description,'.',' ',description) description,start_date, ";
    String enddate_que = "end_date,metric_sql expression,archive_flag,metric_validated_flag, ";
    String arc_que = "ARCHIVE_PERIOD_INTERVAL, ARCHIVE_PERIOD_INTERVAL_TYPE, ";
    // nvl and decode reduce the ready flag to exactly 'Y' or 'N' (null or any other value gives
    // 'N'), so getFlag always has a non-null value to compare.
    String ready_que = "decode(nvl(metric_ready_flag,'N'),'Y','Y','N') metric_ready_flag,metric_category,parameter_flag ";
    String select_metrics = metricname_que + metricrunmode_que + enddate_que + arc_que + ready_que + "from si_met_edit_v " + "where metric_id=" + specific_query +
        " and enterprise_id=" + eid;
    return select_metrics;
  }

  /**
   * Flags containing "IEX" are true only when isIE() is true and those containing "NNV" only when
   * it is false; IEX is tested first. Other flags use the current row's ready flag: ".exp_box_fn"
   * is true when it is Y, and every other flag is true when it is not, so ".expression_button"
   * with Y gives false. On a read failure the error goes into param under err_alert and the result
   * stays true.
   */
  public boolean getFlag( ResultSet rs, HashMap param, String Flag )
  {
    boolean retVal = true;

    if ( Flag.indexOf( "IEX" ) != -1 )
    {
      if ( isIE() )
      {
        retVal = true;
      }
      else
      {
        retVal = false;
      }
      return retVal;
    }
    if ( Flag.indexOf( "NNV" ) != -1 )
    {
      if ( !( isIE() ) )
      {
        retVal = true;
      }
      else
      {
        retVal = false;
      }
      return retVal;
    }
    try
    {
      try
      {
        String select_flag = rs.getString( "metric_ready_flag" );
        if ( !Flag.equals( ".exp_box_fn" ) )
        {
          if ( select_flag.equals( "Y" ) )
          {
            retVal = false;
          }
          else
          {
            retVal = true;
          }
        }
        else
        {
          if ( select_flag.equals( "Y" ) )
          {
            retVal = true;
          }
          else
          {
            retVal = false;
          }
        }

      }

      catch ( SQLException sqe )
      {
        param.put( "err_alert", sqe );
      }

    }

    catch ( Exception e )
    {
      param.put( "err_alert", e );
    }
    return retVal;
  }

  /**
   * Keys each row by its SEQUENCE_NUMBER, so sequence 2 fills x_parameters_name2, _type2, _value2
   * and _mode2 from the name, type, default value and mode columns. Only sequences 1 to 5 have
   * matching hidden fields and PROC_ARRAY slots, and a repeated sequence overwrites the earlier
   * row. Errors go under err_alert, and the return value is always 0.
   */
  public int hiddenArray( ResultSet rs, HashMap param )
  {
    try
    {
      try
      {
        while ( rs.next() )
        {
          param.put( "x_parameters_name" + rs.getString( "SEQUENCE_NUMBER" ), rs.getString( "PARAMETER_NAME" ) );
          param.put( "x_parameters_type" + rs.getString( "SEQUENCE_NUMBER" ), rs.getString( "PARAMETER_TYPE" ) );
          param.put( "x_parameters_value" + rs.getString( "SEQUENCE_NUMBER" ), rs.getString( "DEFAULT_VALUE" ) );
          param.put( "x_parameters_mode" + rs.getString( "SEQUENCE_NUMBER" ), rs.getString( "PARAMETER_MODE" ) );
        }
      }
      catch ( SQLException e )
      {
        param.put( "err_alert", e );
      }
    }

    catch ( Exception e )
    {
      param.put( "err_alert", e );
    }
    return 0;
  }

  /**
   * The metric id is appended unquoted, which is why producePageData lets through only digits or
   * NULL.
   */
  private String PARAM_QUERY = "select  SEQUENCE_NUMBER  ,PARAMETER_NAME, PARAMETER_TYPE ,PARAMETER_MODE, DEFAULT_VALUE from " + "si_metric_parameters_v where metric_id=";

  /**
   * Five slots of four keys each; the names must match both the keys hiddenArray builds and the
   * x_parameters_* rows in PROC_ARRAY.
   */
  private String[] PARAM_NAME_ARRAY =
  { "x_parameters_name1", "x_parameters_type1", "x_parameters_value1", "x_parameters_mode1", "x_parameters_name2", "x_parameters_type2", "x_parameters_value2", "x_parameters_mode2", "x_parameters_name3", "x_parameters_type3", "x_parameters_value3", "x_parameters_mode3", "x_parameters_name4",
      "x_parameters_type4", "x_parameters_value4", "x_parameters_mode4", "x_parameters_name5", "x_parameters_type5", "x_parameters_value5", "x_parameters_mode5" };

  /**
   * Poplist sources hold the SQL text followed by two column names from its select list; some
   * carry a fourth option element.
   */
  private String[] OUTPUT_QUERY =
  { "select distinct meaning,lookup_code from si_lookups where lookup_type = 'METRIC_OUTPUT_TYPE' and lookup_code in ('1','2','6')", "meaning", "lookup_code", "_NMM_" };

  private String[] CATEGORY_QUERY =
  { "select distinct meaning,lookup_code from si_lookups where lookup_type = 'METRIC_CATEGORY'", "meaning", "lookup_code" };

  private String[] INTERVAL_FLAG_QUERY =
  { "select distinct meaning,lookup_code from si_lookups where lookup_type = 'ARCHIVE_DISP_IN_TYPE'", "meaning", "lookup_code" };

  private String[] MODE_QUERY =
  { "select distinct meaning,lookup_code from si_lookups where lookup_type = 'METRIC_RUN_MODE'", "meaning", "lookup_code", "_NMM_" };

  private String[] APP_QUERY =
  { "select application_name,application_id, database_type from si_ent_applications_active_v " + "where enterprise_id=", "application_name", "application_id" };

  /**
   * Fixed pairs of display text and stored code, used in place of a query for the parameter flag
   * list.
   */
  private String[][] PARAM_FLAG_ARRAY =
  { { "Without Parameters", "N" }, { "With Parameters", "Y" } };

  /**
   * Names containing IEX or NNV are the ones getFlag resolves through isIE(), so each left and top
   * offset appears once per suffix.
   */
  private String[][] FLAG_BASED_BUTTONS =
  {
  { ".expression_button", Name.EXPRESSION_BUTTON },
  { ".validate_button", Name.VALIDATE_BUTTON },
  { ".exp_box_fn", "onFocus=\"this.blur()\"" },
  { ".key_press_IEX", "onKeyDown=\"javascript:setpending()\"" },
  { ".on_focus_NNV", "onFocus=\"javascript:setpending()\"" },
  { "left1IEX", "10" },
  { "left2IEX", "-90" },
  { "left3IEX", "-190" },
  { "top1IEX", "0" },
  { "top2IEX", "0" },
  { "top3IEX", "0" },
  { "left1NNV", "0" },
  { "left2NNV", "0" },
  { "left3NNV", "0" },
  { "top1NNV", "30" },
  { "top2NNV", "15" },
  { "top3NNV", "0" },

  };

  private String[] TAGS =
  { "x_metric_list_page", "x_search_name1", "x_search_name2" };

  /**
   * One row per procedure parameter, giving the field name, SQL type name and direction; the last
   * two rows are the in/out error code and message.
   */
  private String[][] PROC_ARRAY =
  {
  { "x_metric_id", "INTEGER", "INOUT" },
  { "x_metric_name", "VARCHAR", "IN" },
  { "x_description", "VARCHAR", "IN" },
  { "x_enterprise_name", "VARCHAR", "IN" },
  { "x_application", "INTEGER", "IN" },
  { "x_mode", "INTEGER", "IN" },
  { "x_expression", "VARCHAR", "IN" },
  { "x_output_type", "INTEGER", "IN" },
  { "x_table_name", "VARCHAR", "INOUT" },
  { "x_database_name", "VARCHAR", "INOUT" },
  { "x_validate_flag", "VARCHAR", "IN" },
  { "x_ready_flag", "VARCHAR", "IN" },
  { "x_task_id", "INTEGER", "IN" },
  { "x_threshold_id", "INTEGER", "IN" },
  { "x_task_condition", "INTEGER", "IN" },
  { "x_alert_id", "INTEGER", "IN" },
  { "x_archive", "VARCHAR", "IN" },
  { "x_arch_interval", "INTEGER", "IN" },
  { "x_interval_flag", "INTEGER", "IN" },
  { "x_start_date", "DATE", "IN" },
  { "x_end_date", "DATE", "IN" },
  { "x_created_by", "INTEGER", "IN" },
  { "x_updated_by", "INTEGER", "IN" },
  { "x_comments", "VARCHAR", "IN" },
  { "x_xml", "VARCHAR", "IN" },
  { "x_category", "VARCHAR", "IN" },
  { "x_param_flag", "VARCHAR", "IN" },
  { "x_parameters_name1", "VARCHAR", "IN" },
  { "x_parameters_type1", "VARCHAR", "IN" },
  { "x_parameters_value1", "VARCHAR", "IN" },
  { "x_parameters_mode1", "VARCHAR", "IN" },
  { "x_parameters_name2", "VARCHAR", "IN" },
  { "x_parameters_type2", "VARCHAR", "IN" },
  { "x_parameters_value2", "VARCHAR", "IN" },
  { "x_parameters_mode2", "VARCHAR", "IN" },
  { "x_parameters_name3", "VARCHAR", "IN" },
  { "x_parameters_type3", "VARCHAR", "IN" },
  { "x_parameters_value3", "VARCHAR", "IN" },
  { "x_parameters_mode3", "VARCHAR", "IN" },
  { "x_parameters_name4", "VARCHAR", "IN" },
  { "x_parameters_type4", "VARCHAR", "IN" },
  { "x_parameters_value4", "VARCHAR", "IN" },
  { "x_parameters_mode4", "VARCHAR", "IN" },
  { "x_parameters_name5", "VARCHAR", "IN" },
  { "x_parameters_type5", "VARCHAR", "IN" },
  { "x_parameters_value5", "VARCHAR", "IN" },
  { "x_parameters_mode5", "VARCHAR", "IN" },
  { "x_composite_metric", "VARCHAR", "IN" },
  { "x_error_code", "INTEGER", "INOUT" },
  { "x_error_message", "VARCHAR", "INOUT" }, 
  };

  private String PROC_NAME = "Si_metric_sv.process_metric";

  private static final String CLASS_ID = "Editmetrics";

  /**
   * Set from the session in producePageData and read by prepareQuery and put_in_arch_dates; they
   * stay 0 and null until then.
   */
  private int eid = 0;
  private String ename = null;
  private int uid = 0;

}
