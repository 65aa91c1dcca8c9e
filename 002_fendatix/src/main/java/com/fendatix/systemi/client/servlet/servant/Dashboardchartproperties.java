/*
 * Saves a dashboard chart's display settings sent from a popup form, or, when asked, returns only
 * the database's current time. producePageData reads the request parameters and falls back to
 * defaults for any that are missing. It loads the presentation's axis-2 columns, writes the
 * presentation-level properties through Dashboardchartpropertiesutil, updates the presentation
 * type and interval columns, and then updates one presentation column per series. All these writes
 * share one connection, which is committed only when every step succeeded and rolled back
 * otherwise. The session data map is returned as the page data in every case.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.sql.ResultHandler;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.util.HttpUtils;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Vector;

/**
* Process the chart properties update requests.
*
**/

public class Dashboardchartproperties  extends BaseFormProcessor {
  /**
   * Used as the tag for every log message and as the caller id passed to getDefaultConnection.
   */
  static final String CLASS_ID                     = "Dashboardchartproperties";
  /**
   * Each HV_ constant is the name of a request parameter that producePageData reads.
   */
  static final String HV_BK_GROUND                ="bkGround";
  static final String HV_BORDER_TYPE_V             ="bordertype";
  static final String HV_BORDER_WIDTH_V            ="borderwidth";
  static final String HV_CHART_TYPE                ="charttype";
  static final String HV_ORIGINAL_CHART_TYPE       ="origcharttype";
  static final String HV_THRESHOLD_HIGH            ="threshold_high";
  static final String HV_THRESHOLD_LOW             ="threshold_low";

  static final String HV_GRID_COLOR                ="gridColor";
  static final String HV_GRID_CHECKBOX             ="gridcheckbox";

  static final String HV_Y_TITLE_TEXT              ="y_title_text";
  static final String HV_Y_TITLE_CHECKBOX          ="ytitlecheckbox";
  static final String HV_Y_TITLE_ROTATION_V        ="ytitlerotation";
  static final String HV_Y_LABEL_ROTATION_V        ="ylabelrotation";
  static final String HV_Y_MAX                     ="y_max";
  static final String HV_Y_MIN                     ="y_min";
  static final String HV_Y_ORIG                    ="y_orig";
  static final String HV_Y_TITLE_ADJUST_V          ="ytitleadjust";

  static final String HV_X_TITLE_TEXT              ="x_title_text";
  static final String HV_X_TITLE_CHECKBOX          ="xtitlecheckbox";
  static final String HV_X_TITLE_ROTATION_V        ="xtitlerotation";
  static final String HV_X_LABEL_ROTATION_V        ="xlabelrotation";
  static final String HV_X_TITLE_ADJUST_V          ="xtitleadjust";
  static final String HV_X_MAX                     ="x_max";
  static final String HV_X_MIN                     ="x_min";

  /**
   * These three interval parameters end up in the SQL as numeric literals through numericLiteral,
   * so an empty value is written as NULL.
   */
  static final String HV_X_DISPALY_INTERVAL        ="displayinterval";
  static final String HV_X_DISPLAY_INTERVAL_TYPE   ="displayintervaltype";
  static final String HV_X_BASE_INTERVAL           ="baseinterval";


  final int[] borderWidthArray = {0, 1, 2, 3, 4, 5};
  final String[] borderTypeArray = {"NONE", "ETCHED IN", "ETCHED OUT", "IN",
		                 "OUT", "PLAIN", "FRAME IN", "FRAME OUT",
				 "CONTROL IN", "CONTROL OUT"};


  final int[] rotationArray = {0,90,180,270};

  /**
   * The base class setting marks this form as one shown in a popup.
   */
  public Dashboardchartproperties () {
   setPopup(true);
  }

  /**
   * Returns the session data map. The map is unchanged except in the sysdate branch, and the real
   * work is the database writes done on the way. The commit or rollback decision is made in the
   * finally block from prsucc, ctsucc and ivalue.
   */
  HashMap producePageData () {
    // Declared final so the anonymous ResultHandler in the sysdate branch can put a value into it.
    final HashMap result= getSessionData ();
    String sql = null;
    // Starts at 1 and is set to 0 only when some series column was not updated. The pie branch
    // leaves it at 1, so it never blocks the commit there.
    int ivalue =1;
    boolean ctsucc=false;
    boolean prsucc = false ;

    Connection con =null;
    try {
      // If no connection can be obtained, the session data is returned and nothing is read or
      // written.
      con =getDefaultConnection (CLASS_ID, true);
    } catch (SQLException e) {
      Logger.error (CLASS_ID,"DBConnection Exception:"+e.toString(),null);
      return result;
    }

    // getsysdate=1 short-circuits the form. The database time is formatted by
    // Dashboardview.formatTimeBase and stored under "sysdate". The connection is returned here
    // because this early return lies outside the try block whose finally returns it.
    String tmpstr = getStringParameterValue("getsysdate");
    if(tmpstr != null && tmpstr.equals("1")){
       SQLHelper.executeQuery(con,"SELECT SYSDATE FROM DUAL",new ResultHandler() {
	 public void handle (ResultSet rs) throws SQLException {
	   if (rs.next ()) {
	     Timestamp tst = rs.getTimestamp (1);
	     Logger.debug (CLASS_ID, "sysdate: "+Dashboardview.formatTimeBase(tst),null);
	     result.put("sysdate",Dashboardview.formatTimeBase(tst));
	   }
	 }} );
         if(con != null) returnConnection (con);
       return result;
     }

    // Defaults used when the matching request parameter is absent.
    int did = 0;
    int pid = 0;
    int uid = 0;
    String background="1";
    String borderType="NONE";
    int borderWidth= 0;
    double threshold_high =0.00;
    double threshold_low =0.00 ;

    String gridColor = "1";
    String gridShowing = "T";

    int y_label_rotation = 0;
    String y_title_position = "LEFT";
    String y_title_showing = "T";
    int y_title_rotation =0 ;
    String y_title_text = "";
    double y_max = 10.00;
    double y_min =0.00 ;
    String y_origin = "Zero";

    int x_label_rotation =0;
    String x_title_position = "LEFT";
    String x_title_showing = "T" ;
    int    x_title_rotation =0 ;
    String x_title_text = "";
    String x_max = "";
    String x_min = "";

    String displayinterval = "";
    String displayintervaltype ="";
    String baseinterval ="";

    try {
    int numSeries = 0;
    // With no seriesnum, numSeries stays 0, so the series arrays are empty and the per-series
    // loops do nothing. A non-numeric value throws NumberFormatException, which the outer catch
    // logs before the finally block rolls back.
    if( getStringParameterValue("seriesnum") != null )
      numSeries = Integer.valueOf(getStringParameterValue("seriesnum")).intValue();

    String[] seriesColor = new String[numSeries] ;
    String[] seriesShowing = new String[numSeries];
    String[] seriesDispayName = new String[numSeries];

    //the original request parameters
    String didStr=getStringParameterValue("did");
    String pidStr=getStringParameterValue("pid");
    String uidStr=getStringParameterValue("uid");
    String bkGroundStr=getStringParameterValue(HV_BK_GROUND);
    String borderTypeStr=getStringParameterValue(HV_BORDER_TYPE_V);
    String borderWidthStr=getStringParameterValue(HV_BORDER_WIDTH_V);
    String chartTypeStr = getStringParameterValue(HV_CHART_TYPE);
    // The chart types and both title texts are URL-decoded. Values that are absent stay null.
    if(chartTypeStr!= null)
        chartTypeStr = HttpUtils.urlDecode(chartTypeStr);
    String origchartTypeStr = getStringParameterValue(HV_ORIGINAL_CHART_TYPE);
    if(origchartTypeStr!= null)
         origchartTypeStr = HttpUtils.urlDecode(origchartTypeStr);
    String gridColorStr = getStringParameterValue(HV_GRID_COLOR) ;
    String gridStr = getStringParameterValue(HV_GRID_CHECKBOX);

    String y_label_rotationStr = getStringParameterValue(HV_Y_LABEL_ROTATION_V);
    String y_title_positionStr = getStringParameterValue(HV_Y_TITLE_ADJUST_V);
    String y_title_showingStr = getStringParameterValue(HV_Y_TITLE_CHECKBOX);
    String y_title_rotationStr = getStringParameterValue(HV_Y_TITLE_ROTATION_V);
    String y_title_textStr = getStringParameterValue(HV_Y_TITLE_TEXT);
    if(y_title_textStr != null)
         y_title_textStr =  HttpUtils.urlDecode(y_title_textStr);
    String y_maxStr = getStringParameterValue(HV_Y_MAX);
    String y_minStr = getStringParameterValue(HV_Y_MIN);
    String y_originStr = getStringParameterValue(HV_Y_ORIG);

    String x_label_rotationStr = getStringParameterValue(HV_X_LABEL_ROTATION_V);
    String x_title_positionStr = getStringParameterValue(HV_X_TITLE_ADJUST_V);
    String x_title_showingStr = getStringParameterValue(HV_X_TITLE_CHECKBOX);
    String x_title_rotationStr = getStringParameterValue(HV_X_TITLE_ROTATION_V);
    String x_title_textStr = getStringParameterValue(HV_X_TITLE_TEXT);
    if(x_title_textStr != null)
    	x_title_textStr =  HttpUtils.urlDecode(x_title_textStr);
    String threshold_highStr = getStringParameterValue(HV_THRESHOLD_HIGH);
    String threshold_lowStr = getStringParameterValue(HV_THRESHOLD_LOW);
    String x_max_Str = getStringParameterValue(HV_X_MAX);
    String x_min_Str = getStringParameterValue(HV_X_MIN);

    // An absent x_max or x_min becomes an empty string, so it is stored as "" rather than as the
    // text "null".
    x_max_Str = (x_max_Str == null ? "" : HttpUtils.urlDecode(x_max_Str));
    x_min_Str = (x_min_Str == null ? "" : HttpUtils.urlDecode(x_min_Str));

    String display_intervalStr = getStringParameterValue(HV_X_DISPALY_INTERVAL);
    String display_intervaltypeStr = getStringParameterValue(HV_X_DISPLAY_INTERVAL_TYPE);
    String base_intervalStr = getStringParameterValue(HV_X_BASE_INTERVAL);

    // Series parameters are indexed from 0, so i=0 reads series0color, series0display and
    // series0displayname. A missing value falls back to color "1", display "T" and an empty name.
    for(int i = 0;i <numSeries;i++) {
      seriesColor[i] = getStringParameterValue("series"+i+"color");
      seriesShowing[i] = getStringParameterValue("series"+i+"display");
      seriesDispayName[i] = getStringParameterValue("series"+i+"displayname");
      if(seriesColor[i] == null) seriesColor[i] = "1";
      if(seriesShowing[i] == null) seriesShowing[i] = "T";
      if(seriesDispayName[i] == null) seriesDispayName[i] ="";
    }

    // Absent ids stay 0, which then appears as 0 in the WHERE clauses below.
    if(didStr != null)
      did = Integer.valueOf(didStr).intValue();
    if(pidStr !=null)
      pid = Integer.valueOf(pidStr).intValue();
    if(uidStr !=null)
      uid = Integer.valueOf(uidStr).intValue();
    if(bkGroundStr != null)
      background = bkGroundStr;
    if(borderTypeStr != null)
      borderType = borderTypeStr;
    if(borderWidthStr != null)
      borderWidth = (new Integer(borderWidthStr)).intValue();
    if(threshold_highStr != null)
      threshold_high = 0.00;
    if(threshold_lowStr != null)
      threshold_low = 0.00;
    if(gridColorStr != null)
      gridColor = gridColorStr;
    if(gridStr != null)
      gridShowing = gridStr;
    if(y_label_rotationStr != null)
      y_label_rotation = (new Integer(y_label_rotationStr)).intValue();
    if(y_title_positionStr != null)
      y_title_position = y_title_positionStr;
    if(y_title_showingStr != null)
      y_title_showing = y_title_showingStr;
    if(y_title_rotationStr != null)
      y_title_rotation =(new Integer(y_title_rotationStr)).intValue();
    if(y_title_textStr != null)
      y_title_text = y_title_textStr;
    if(x_label_rotationStr != null)
      x_label_rotation = (new Integer(x_label_rotationStr)).intValue();
    if(x_title_positionStr != null)
      x_title_position = x_title_positionStr;
    if(x_title_showingStr != null)
      x_title_showing = x_title_showingStr;
    if(x_title_rotationStr != null)
      x_title_rotation =(new Integer(x_title_rotationStr)).intValue();
    if(x_title_textStr != null)
      x_title_text = x_title_textStr;

    if(display_intervalStr != null)
      displayinterval =  display_intervalStr;
    if(display_intervaltypeStr != null)
      displayintervaltype = display_intervaltypeStr;
    if(base_intervalStr != null)
      baseinterval = base_intervalStr;

       // Collects the axis-2 columns of this dashboard presentation in PRESENTATION_COLUMN_ID
       // order. Without a session mapping, series i is matched to the i-th row of this result.
       String tempSqlStr = "SELECT SI_PRESENTATION_COLUMNS.METRIC_ID, SI_PRESENTATION_COLUMNS.PRESENTATION_ID,  SI_PRESENTATION_COLUMNS.COLUMN_SEQUENCE, SI_PRESENTATION_COLUMNS.PRESENTATION_COLUMN_ID  FROM SI_PRESENTATION_COLUMNS, SI_DASHBOARD_PRESENTATIONS, SI_METRICS, SI_METRIC_COLUMNS  WHERE SI_DASHBOARD_PRESENTATIONS.PRESENTATION_ID=SI_PRESENTATION_COLUMNS.PRESENTATION_ID  AND SI_PRESENTATION_COLUMNS.METRIC_ID=SI_METRICS.METRIC_ID  AND SI_PRESENTATION_COLUMNS.METRIC_ID=SI_METRIC_COLUMNS.METRIC_ID  AND SI_PRESENTATION_COLUMNS.COLUMN_SEQUENCE=SI_METRIC_COLUMNS.COLUMN_SEQUENCE  AND SI_PRESENTATION_COLUMNS.AXIS_NUM = 2  AND SI_DASHBOARD_PRESENTATIONS.DASHBOARD_ID="+did+" AND SI_DASHBOARD_PRESENTATIONS.PRESENTATION_ID="+pid+" ORDER BY SI_PRESENTATION_COLUMNS.PRESENTATION_COLUMN_ID";

       Logger.debug(CLASS_ID," id lists: tempSqlStr: " + tempSqlStr,null);
       // The four vectors are parallel: element k of each comes from result row k. They are final
       // so the anonymous handler can fill them.
       final Vector vmidVec = new Vector();
       final Vector vpidVec = new Vector();
       final Vector vcsVec = new Vector();
       final Vector vpciVec = new Vector();


       SQLHelper.executeQuery(con,tempSqlStr,new ResultHandler() { 
                               public void handle (ResultSet rs) throws SQLException {
                                 while(rs.next()){
                                  vmidVec.add(rs.getString(1));
                                  vpidVec.add(rs.getString(2));
                                  vcsVec.add(rs.getString(3));
                                  vpciVec.add(rs.getString(4));
                                 }
                                }} );

     // Every value is turned into a String by concatenating it with "". A parameter that is absent
     // and has no default, such as y_min, is stored as the text "null".
     HashMap presentations = new HashMap();
     presentations.put("DASHBOARD_ID",""+did);
     presentations.put("PRESENTATION_ID",""+pid);
     presentations.put("USER_ID",""+uid);
     presentations.put("BACKGROUND",""+background);
     presentations.put("BORDER_TYPE",""+borderType);
     presentations.put("BORDER_WIDTH",""+borderWidth);
     presentations.put("GRID_COLOR",""+gridColor);
     presentations.put("GRID_SHOWING",""+gridShowing);
     presentations.put("Y_LABLE_ROTATION",""+y_label_rotation);
     presentations.put("Y_TITLE_SHOWING",""+y_title_showing);
     presentations.put("Y_TITLE_ROTATION",""+y_title_rotation);
     presentations.put("Y_TITLE_TEXT",""+y_title_text);
     presentations.put("Y_MIN",""+y_minStr);
     presentations.put("Y_MAX",""+y_maxStr);
     presentations.put("Y_ORIGIN",""+y_originStr);
     presentations.put("X_LABLE_ROTATION",""+x_label_rotation);
     presentations.put("X_TITLE_SHOWING",""+x_title_showing);
     presentations.put("X_TITLE_ROTATION",""+x_title_rotation);
     presentations.put("X_TITLE_TEXT",""+x_title_text);
     presentations.put("X_MIN",""+x_min_Str);
     presentations.put("X_MAX",""+x_max_Str);

      // Its result gates the final commit.
      prsucc = Dashboardchartpropertiesutil.writePresentationProperties(con, presentations);

       // Maps form chart names to stored codes: "Line" becomes PLOT and "3D Bar" becomes
       // THREED_BAR. Any other name is upper-cased as it stands, so "pie" becomes PIE. The update
       // is limited to the session's enterpriseid.
       if(chartTypeStr.equalsIgnoreCase("LINE")) chartTypeStr="PLOT";
       else if(chartTypeStr.equalsIgnoreCase("3D BAR")) chartTypeStr="THREED_BAR";
       // numericLiteral turns, for example, displayinterval "15" into 15 and "" into NULL.
       String tempsql="update si_presentations_T set "+ " PRESENTATION_TYPE = '" +SQLHelper.stringQuote(chartTypeStr.toUpperCase())+"'"+", DISPLAY_INTERVAL = "+ numericLiteral(displayinterval)+", DISPLAY_INTERVAL_TYPE = "+numericLiteral(displayintervaltype)+", BASE_INTERVAL = "+numericLiteral(baseinterval)+" where PRESENTATION_ID = "+pid+"    and ENTERPRISE_ID = "+getSession().getValue("enterpriseid").toString();
       Logger.debug(CLASS_ID,"presentation sql: "+tempsql,null);
       // On failure the error is logged and ctsucc stays false, which forces a rollback.
       try {
           ctsucc =  SQLHelper.executeUpdate(con,tempsql,false);
              }
	 catch (Exception e) {
	   Logger.error(CLASS_ID,"sql error: "+e.toString(),e);
         }
         Logger.debug(CLASS_ID,"ctsucc: "+ctsucc,null);
         Logger.debug(CLASS_ID,"orig char type: "+origchartTypeStr,null);
         Logger.debug(CLASS_ID,"new char type: "+chartTypeStr,null);
       // When either the new or the original type is PIE, the series columns are left untouched
       // and ivalue stays 1. Commit then depends only on prsucc and ctsucc.
       if( chartTypeStr.equalsIgnoreCase("PIE")||origchartTypeStr.equalsIgnoreCase("PIE")){
         ivalue =1;
       } else{
        // One flag per series, all starting false, so any series whose update does not report
        // success causes a rollback.
        boolean[] colm_done = new boolean[numSeries];
        for (int ck = 0; ck <numSeries;ck++)
           colm_done[ck] = false;

          for(int i = 0;i< numSeries;i++){
            // update the presentation column of this series
            String dispnameStr = HttpUtils.urlDecode(seriesDispayName[i]);
            String xmlStr =
                             "  color = "+numericLiteral(seriesColor[i])+
                             ", display = '"+SQLHelper.stringQuote(seriesShowing[i])+"'"+
                             ", display_name = '"+SQLHelper.stringQuote(dispnameStr)+"'";

            // Positional statement: it targets the i-th row of the column query. It is used when
            // the session holds no series-to-column mapping for this presentation.
            sql = "update si_presentation_columns set "+xmlStr+
                             " where metric_id = "+vmidVec.elementAt(i).toString()+
                             " and presentation_id = "+vpidVec.elementAt(i).toString()+
                             " and column_sequence = "+vcsVec.elementAt(i).toString()+
                             " and presentation_column_id = "+vpciVec.elementAt(i).toString();
            Logger.debug(CLASS_ID," SQLsTR: "+sql,null);
            HashMap allseriesIdMap = new HashMap();
            // Dashboardview.dataSeriesIdList is keyed by the session id, "&" and the pid string.
            // Its value maps 1-based series numbers to presentation column ids. For example,
            // series i=0 looks up key "1", and if that maps to "42", the row whose
            // PRESENTATION_COLUMN_ID is 42 is updated instead of row 0.
            if(Dashboardview.dataSeriesIdList.get(getSession().getId()+"&"+pidStr) != null){
              allseriesIdMap = (HashMap)(Dashboardview.dataSeriesIdList.get(getSession().getId()+"&"+pidStr));
              if( allseriesIdMap != null){
               // the series number maps to a presentation column id; update the matching column
               for(int j=0;j<vpciVec.size();j++){
                 // Only the first matching row is updated, and the loop then stops. If no row
                 // matches, or the update throws, colm_done[i] stays false and the whole change is
                 // rolled back.
                 if(allseriesIdMap.get(""+(i+1)).toString().trim().equalsIgnoreCase(vpciVec.elementAt(j).toString().trim())){
                   sql ="update si_presentation_columns set "+xmlStr+
                             " where metric_id = "+vmidVec.elementAt(j).toString()+
                             " and presentation_id = "+vpidVec.elementAt(j).toString()+
                             " and column_sequence = "+vcsVec.elementAt(j).toString()+
                             " and presentation_column_id = "+vpciVec.elementAt(j).toString();
                   try{
                     colm_done[i] = SQLHelper.executeUpdate(con,sql);
                     break;
                   }
                   catch (Exception e2) {
                     Logger.error(CLASS_ID,"sql error: "+e2.toString(),e2);
                     break;
                   }
                 }
               }

              }
              else{
                try{
                  colm_done[i] = SQLHelper.executeUpdate(con,sql);
                }
                catch (Exception e3) { Logger.error(CLASS_ID,"sql error: "+e3.toString(),e3); }
              }
            }
            else{
              // No mapping is stored for this session and presentation, so the positional
              // statement is run.
              try{
                colm_done[i] = SQLHelper.executeUpdate(con,sql);
              }
              catch (Exception e4) { Logger.error(CLASS_ID,"sql error: "+e4.toString(),e4); }
            }
         }
         // A single failed series sets ivalue to 0, which makes the finally block roll back.
         for (int idx = 0; idx <numSeries; ++idx) {
	   if(!colm_done[idx]) {
	     ivalue = 0;
	     break ;
           }
         }
       }
    } catch (Exception e) {
      // Logs and returns the session data. The finally block still runs and decides commit or
      // rollback from the flags as they stand at this point.
      Logger.error (CLASS_ID,"????? exception: "+e,e);
      return result; }
    finally{
      try {
	// Commits only when the presentation properties, the presentation type update and every series
	// update succeeded. Otherwise it rolls back, so a failed later step does not leave earlier
	// writes in place.
	if(prsucc && ivalue == 1 && ctsucc ) {
	 Logger.debug(CLASS_ID + "????? ","commited",null);
	  con.commit();
        }
	else {
	  Logger.debug(CLASS_ID + "????? ","rolled back",null);
          con.rollback();

        }
      } catch (SQLException e) {
        Logger.debug(CLASS_ID + "sql exception: ",e.toString(),null);
      }
      // The connection obtained at the start is returned on every path that passes through the
      // main try block.
      returnConnection (con);
    }
    return result;
  }

  /**
   * Returns null without checking any field.
   */
  HashMap validateFormData () {
    return null;
  }

  /**
   * Blank or whitespace-only input becomes NULL. Any other input is parsed with BigDecimal and
   * written in plain notation, so " 1E+2 " becomes "100". Non-numeric text throws
   * NumberFormatException.
   */
  private static String numericLiteral(String value) {
    return value.trim().length() == 0 ? "NULL" : new BigDecimal(value.trim()).toPlainString();
  }

  /**
   * Names the HTML template for this form.
   */
  String getTemplateName () {
    return "dashboard_chart_properties.htm";
  }

  /**
   * The cancel page reuses this same target.
   */
  String getSubmitPage () {
    return "/";
  }

  String getCancelPage () {
    return getSubmitPage();
  }

  /**
   * Reuses the list defined on Dashnavig.
   */
  protected Object[] getAllowences () {
    return Dashnavig.ALLOWED_RESPS;
  }
}
