/*
 * Reads dashboard and chart settings from the database over JDBC and turns them into string-valued
 * HashMap entries that the caller's chart rendering reads. The maps, and a Dimension holding the
 * dashboard's row and column counts, are owned by the caller and shared across calls: setDashMisc
 * fills the dashboard-level entries and the grid size, setPresentationMisc and setChartProperties
 * fill one chart's entries, the sizing methods turn those into pixel sizes, and setMultAssoc with
 * resetInstanceIds and getInstanceIdString work out where a chart drills down to. Most queries go
 * through the private executeQuery, which binds parameters by position and passes a scrollable
 * result set to an anonymous ResultHandler that writes into final locals or maps. Database methods
 * rethrow any failure unchecked through handleThrowable, while the property-mapping methods log
 * exceptions and keep whatever they have already written.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.klg.jclass.chart.JCAxis;
import com.fendatix.log.Logger;
import com.fendatix.systemi.client.util.DateUtils;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.sql.ResultHandler;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.util.HttpUtils;

import java.awt.Dimension;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.StringTokenizer;

/**
 * Holds only static helpers plus one instance-level table, so callers use it through the class
 * rather than through an instance.
 */
public class DashboardDB {
   /**
    * Stored procedure that getInstanceIdString calls to map a parent metric instance onto an
    * instance of a child metric.
    */
   private static String GET_DASHBOARD_INSTANCE =   "SI_DASHBOARD_SV.get_dashboard_instance";

   /**
    * Parameter names of that procedure in call order: four inputs, then the child instance id,
    * error code and error message that getInstanceIdString reads back from positions 5, 6 and 7.
    */
   private static String[] si_relationships =
      {
         "x_parent_metric_id",
         "x_instance_id",
         "x_offset",
         "x_child_metric_id",
         "x_child_instance_id",
         "x_error_code",
         "x_error_message" };

   /**
    * Direction codes used as the second element of each si_relationship_types pair.
    */
   private static final int IN = 0;
   private static final int OUT = 1;
   private static final int INOUT = 2;

   /**
    * Pairs each si_relationships entry, by position, with its JDBC type and one of the IN, OUT or
    * INOUT direction codes.
    */
   private int[][] si_relationship_types = new int[][]{{Types.INTEGER, IN},
                                                       {Types.INTEGER, IN},
                                                       {Types.INTEGER, IN},
                                                       {Types.INTEGER, IN},
                                                       {Types.INTEGER, INOUT},
                                                       {Types.INTEGER, INOUT},
                                                       {Types.VARCHAR, INOUT}};


   /**
    * Fixed 3D view settings that setChart3D writes for the two 3D bar types; the PIE_ values below
    * are used for pie charts instead.
    */
   static final int BAR_ELEVATION = 15;
   static final int BAR_DEPTH = 10;
   static final int BAR_ROTATION = 15;

   static final int PIE_ELEVATION = 40;
   static final int PIE_DEPTH = 15;
   static final int PIE_ROTATION = 30;

   /**
    * Tag passed as the first argument of every Logger call in this class.
    */
   static final String CLASS_ID = "DashboardDB";

   /**
    * Writes the canvas size, a frame size and a pie flag into _row as strings. The canvas size
    * comes from the URL values when both are non-empty; otherwise both come from Dashboardview
    * tables indexed by _size.width - 1, so _size.width must already hold a column count of at
    * least 1, as setDashMisc stores it. The frame adds 2 to the width and 55 to the height: a 300
    * by 200 canvas gives iframewidth 302 and iframeheight 255. Both strings must be non-null
    * because their lengths are read.
    */
   static void setChartParams(
      boolean isPie,
      boolean isWap,
      HashMap _row,
      Dimension _size,
      String _widthStr,
      String _heightStr) {
      Logger.debug(CLASS_ID, "width, height from URL parameter: " + _widthStr + ", " + _heightStr, null);

      double canvasWidth = 0.0d;
      double canvasHeight = 0.0d;
      // Both URL values must be present; if only one is given, both sizes are taken from the
      // tables instead.
      if (_widthStr.length() > 0 && _heightStr.length() > 0) {
         canvasWidth = Dashboardutil.getDoubleFromString(_widthStr);
         canvasHeight = Dashboardutil.getDoubleFromString(_heightStr);
      } else {
         String widthStr, heightStr;
         // The width and the height tables are both indexed by the column count, so one column
         // reads entry 0 of each.
         widthStr = Dashboardview.OTHERS_WIDTH[_size.width - 1];
         heightStr = Dashboardview.OTHERS_HEIGT[_size.width - 1];
         canvasWidth = Dashboardutil.getDoubleFromString(widthStr);
         canvasHeight = Dashboardutil.getDoubleFromString(heightStr);
      }
      double separatorWidth = 2;
      double separatorHeight = 55;

      double separatorWidth1 = canvasWidth + separatorWidth;
      double separatorHeight1 = canvasHeight + separatorHeight;

      // The int cast drops any fraction, so a width of 300.7 is stored as "300".
      _row.put("width", "" + (int) canvasWidth);
      _row.put("height", "" + (int) canvasHeight);

      _row.put("iframewidth", "" + (int) separatorWidth1);
      _row.put("iframeheight", "" + (int) separatorHeight1);
      // ispie is written as "0" first and only overwritten for pie charts, so the key is present
      // either way.
      _row.put("ispie", "0");
      if (isPie) {
         _row.put("ispie", "1");
      }

   }

   /**
    * Maps a one-based color number onto Dashboardview.legendColors: "3" reads index 2, while null
    * or empty reads index 0, the same entry as "1". Text that is not an integer makes the Integer
    * constructor throw NumberFormatException.
    */
   static String getColorHex(String _str) {
      int id = 0;
      if (_str != null && _str.length() > 0) {
         id = new Integer(_str).intValue() - 1;
      }
      return Dashboardview.legendColors[id];
   }

   /**
    * Returns "true" only for "T" in either case; null, empty and any other text give "false".
    */
   static String getTrueFalse(String _str) {
      if (_str != null && _str.equalsIgnoreCase("T")) {
         return "true";
      } else {
         return "false";
      }
   }

   /**
    * Loads one presentation's display properties through
    * Dashboardchartpropertiesutil.readPresentationProperties into a new map, copies converted
    * values into _result under the keys the chart output reads, and returns the raw map for later
    * lookups such as the hasy2 flag in setY2Property. presentId and uid are converted to int
    * through their string forms, so a presentId above Integer.MAX_VALUE or a non-numeric uid
    * throws; any exception is logged and the partly filled map is still returned.
    */
   static HashMap setChartProperties(
      int presentPos,
      long presentId,
      HashMap _result,
      Connection _connection,
      String uid) {
      HashMap row = new HashMap();
      try {
         Dashboardchartpropertiesutil.readPresentationProperties(
            _connection,
            row,
            presentPos,
            Integer.parseInt("" + presentId),
            Integer.parseInt("" + uid));

         // hasvalue is copied from whatever readPresentationProperties put in the raw map,
         // possibly null.
         _result.put("hasvalue", row.get("hasvalue"));

         String bgcolor = Dashboardchartpropertiesutil.getPropertyFromKey(row, "BACKGROUND");

         _result.put("bgcolor", getColorHex(bgcolor));

         // When the plot area has no color of its own it takes the background color; when both are
         // empty, getColorHex falls back to legend index 0.
         String plotareabgcolor =
            Dashboardchartpropertiesutil.getPropertyFromKey(row, "PLOT_AREA_COLOR");
         if (plotareabgcolor.length() == 0 && bgcolor.length() > 0) {
            plotareabgcolor = bgcolor;
         }
         _result.put("plotareabgcolor", getColorHex(plotareabgcolor));

         String bdtype = Dashboardchartpropertiesutil.getPropertyFromKey(row, "BORDER_TYPE");
         _result.put("bdtype", bdtype);
         _result.put(
            "bdwidth",
            Dashboardchartpropertiesutil.getPropertyFromKey(row, "BORDER_WIDTH"));

         // border starts as the raw type and is rewritten as "style|lowered" or "style|raised"
         // when "in" or "out" appears after position 0. Example: "Etched in" has "in" at index 7,
         // substring(0, 6) gives "Etched", and the stored value is "etched|lowered". The index - 1
         // drops the one character just before the keyword, and "in" is tested before "out".
         _result.put("border", bdtype);
         if (bdtype.indexOf("in") > 0) {
            int index = bdtype.indexOf("in");
            _result.put(
               "border",
               bdtype.substring(0, index - 1).toLowerCase() + "|" + "lowered");
         } else if (bdtype.indexOf("out") > 0) {
            int index = bdtype.indexOf("out");
            _result.put(
               "border",
               bdtype.substring(0, index - 1).toLowerCase() + "|" + "raised");
         }

         // The scroller record count is logged before it is copied, so the raw property text
         // appears in the debug log.
         Logger.debug(
            CLASS_ID,
            "setChartProperties(), scrollerrecords: "
               + Dashboardchartpropertiesutil.getPropertyFromKey(row, "SCROLLER_RECORDS"),
            null);

         _result.put(
            "scrollerrecords",
            Dashboardchartpropertiesutil.getPropertyFromKey(row, "SCROLLER_RECORDS"));
         _result.put(
            "gridcolor",
            getColorHex(Dashboardchartpropertiesutil.getPropertyFromKey(row, "GRID_COLOR")));

         _result.put(
            "isgridshowing",
            getTrueFalse(Dashboardchartpropertiesutil.getPropertyFromKey(row, "GRID_SHOWING")));

         _result.put(
            "vgridcolor",
            getColorHex(
               Dashboardchartpropertiesutil.getPropertyFromKey(row, "V_GRID_COLOR")));

         _result.put(
            "isvgridshowing",
            getTrueFalse(
               Dashboardchartpropertiesutil.getPropertyFromKey(row, "V_GRID_SHOWING")));

         _result.put(
            "isytitleshowing",
            getTrueFalse(Dashboardchartpropertiesutil.getPropertyFromKey(row, "Y_TITLE_SHOWING")));
         // The title text is stored under both ytitletext and .ytitletext, so a lookup by either
         // key finds it.
         _result.put("ytitletext", Dashboardchartpropertiesutil.getPropertyFromKey(row, "Y_TITLE_TEXT"));
         _result.put(".ytitletext", Dashboardchartpropertiesutil.getPropertyFromKey(row, "Y_TITLE_TEXT"));

         _result.put("YAXIS_FONT", Dashboardchartpropertiesutil.getPropertyFromKey(row, "Y_LABLE_FONT"));
         _result.put("YAXIS_COLOR", getColorHex(Dashboardchartpropertiesutil.getPropertyFromKey(row, "Y_LABLE_COLOR")));

         _result.put("YAXIS_TITLE_FONT", Dashboardchartpropertiesutil.getPropertyFromKey(row, "Y_TITLE_FONT"));
         _result.put(
            "YAXIS_TITLE_COLOR",
            getColorHex(Dashboardchartpropertiesutil.getPropertyFromKey(row, "Y_TITLE_COLOR")));

         _result.put("ytitlerotation", Dashboardchartpropertiesutil.getPropertyFromKey(row, "Y_TITLE_ROTATION"));
         _result.put("ydatarotation", Dashboardchartpropertiesutil.getPropertyFromKey(row, "Y_LABLE_ROTATION"));

         // Each property lookup here is used with length(), so getPropertyFromKey is expected to
         // return an empty string rather than null for a missing key.
         String ymax     = Dashboardchartpropertiesutil.getPropertyFromKey(row, "Y_MAX");
         String ymin     = Dashboardchartpropertiesutil.getPropertyFromKey(row, "Y_MIN");
         String yorigins = Dashboardchartpropertiesutil.getPropertyFromKey(row, "Y_ORIGIN");
         // "Zero" in any case is renamed to "Origin", and "Origin" also adds an empty isOriginZero
         // map inside yorig; only the presence of that map carries the flag.
         if (yorigins.equalsIgnoreCase("Zero")) {
            yorigins = "Origin";
         }
         // Limits are wrapped in one-entry maps only when set, so the ymax and ymin keys are
         // absent for empty properties, while Y_MAX and Y_MIN hold the plain strings.
         if (ymax.length() > 0) {
            HashMap ymaxhash = new HashMap();
            ymaxhash.put("ymax", ymax);
            _result.put("ymax", ymaxhash);
            _result.put("Y_MAX", ymax);
         }
         if (ymin.length() > 0) {
            HashMap yminhash = new HashMap();
            yminhash.put("ymin", ymin);
            _result.put("ymin", yminhash);
            _result.put("Y_MIN", ymin);
         }
         if (yorigins.length() > 0) {
            HashMap yorighash = new HashMap();
            yorighash.put("yorig", yorigins);
            if (yorigins.equalsIgnoreCase("Origin")) {
               yorighash.put("isOriginZero", new HashMap());
            }
            _result.put("yorig", yorighash);
         }

         // The Y2 limits are stored even when empty because setY2Property reads Y2_MAX and Y2_MIN
         // back from _result.
         String y2max = Dashboardchartpropertiesutil.getPropertyFromKey(row, "Y2_MAX");
         String y2min = Dashboardchartpropertiesutil.getPropertyFromKey(row, "Y2_MIN");
         _result.put("Y2_MAX", y2max);
         _result.put("Y2_MIN", y2min);

         _result.put(
            "isxtitleshowing",
            getTrueFalse(Dashboardchartpropertiesutil.getPropertyFromKey(row, "X_TITLE_SHOWING")));
         _result.put("xtitletext", Dashboardchartpropertiesutil.getPropertyFromKey(row, "X_TITLE_TEXT"));
         _result.put(".xtitletext", Dashboardchartpropertiesutil.getPropertyFromKey(row, "X_TITLE_TEXT"));

         _result.put("XAXIS_FONT", Dashboardchartpropertiesutil.getPropertyFromKey(row, "X_LABLE_FONT"));
         _result.put("XAXIS_COLOR", getColorHex(Dashboardchartpropertiesutil.getPropertyFromKey(row, "X_LABLE_COLOR")));

         _result.put("XAXIS_TITLE_FONT", Dashboardchartpropertiesutil.getPropertyFromKey(row, "X_TITLE_FONT"));
         _result.put(
            "XAXIS_TITLE_COLOR",
            getColorHex(Dashboardchartpropertiesutil.getPropertyFromKey(row, "X_TITLE_COLOR")));

         _result.put("xtitlerotation", Dashboardchartpropertiesutil.getPropertyFromKey(row, "X_TITLE_ROTATION"));
         _result.put("xdatarotation", Dashboardchartpropertiesutil.getPropertyFromKey(row, "X_LABLE_ROTATION"));

         String xmax = Dashboardchartpropertiesutil.getPropertyFromKey(row, "X_MAX");
         String xmin = Dashboardchartpropertiesutil.getPropertyFromKey(row, "X_MIN");
         // isXMaxBlank is always set, "0" when X_MAX has text and "1" otherwise, and xmax and
         // xmaxhash exist only in the first case; processXAxisDateType may later replace xmaxhash
         // and xminhash with numeric offsets.
         if (xmax.length() > 0) {
            HashMap xmaxhash = new HashMap();
            xmaxhash.put("xmax", xmax);
            _result.put("xmaxhash", xmaxhash);
            _result.put("xmax", xmax);
            _result.put("isXMaxBlank", "0");
         } else {
            _result.put("isXMaxBlank", "1");
         }
         if (xmin.length() > 0) {
            HashMap xminhash = new HashMap();
            xminhash.put("xmin", xmin);
            _result.put("xminhash", xminhash);
            _result.put("xmin", xmin);
         }

         // The display mask is stored together with the internal format that getXAxisDateFormat
         // derives from it, and processXAxisDateType copies x_date_internal_format into the
         // timeaxis map.
         String displayCode =
            Dashboardchartpropertiesutil.getPropertyFromKey(row, "X_DISPLAY_FORMAT_MASK");
         Logger.debug(CLASS_ID, "displayCode: " + displayCode, null);
         String internalFormat =
            Dashboardchartpropertiesutil.getXAxisDateFormat(displayCode, 1);
         Logger.debug(CLASS_ID, "internalFormat: " + internalFormat, null);
         _result.put("x_date_display_code", displayCode);
         _result.put("x_date_internal_format", internalFormat);

         // Sort axis and order are passed through as raw property text without conversion.
         _result.put("sortaxisnum", Dashboardchartpropertiesutil.getPropertyFromKey(row, "SORT_AXIS_NUM"));
         _result.put("sortorder", Dashboardchartpropertiesutil.getPropertyFromKey(row, "SORT_ORDER"));

         _result.put(
            "outline_color",
            Dashboardchartpropertiesutil.getPropertyFromKey(row, "OUTLINE_COLOR"));
      } catch (Exception e) {
         Logger.error(CLASS_ID, "exception: " + e, e);
      }
      return row;
   }

   /**
    * Adds a hasy2axis map to row when row's hasy2 property is "T" in either case. The Y2 settings
    * themselves are read from _result under the same key names; Y2_MAX and Y2_MIN there are the
    * ones setChartProperties wrote. Any exception is logged and row is left without hasy2axis.
    */
   static void setY2Property(HashMap _result, HashMap row) {
      try {
         if (Dashboardchartpropertiesutil
            .getPropertyFromKey(row, "hasy2")
            .equalsIgnoreCase("T")) {
            HashMap y2 = new HashMap();

            String isy2titleshowing =
               getTrueFalse(
                  Dashboardchartpropertiesutil.getPropertyFromKey(_result, "Y2_TITLE_SHOWING"));
            y2.put("isy2titleshowing", isy2titleshowing);
            // When the title is hidden both title keys are set to empty strings rather than left
            // out.
            if (isy2titleshowing.equalsIgnoreCase("true")) {
               y2.put(
                  "y2titletext",
                  Dashboardchartpropertiesutil.getPropertyFromKey(_result, "Y2_TITLE_TEXT"));
               y2.put(
                  ".y2titletext",
                  Dashboardchartpropertiesutil.getPropertyFromKey(_result, "Y2_TITLE_TEXT"));
            } else {
               y2.put("y2titletext", "");
               y2.put(".y2titletext", "");
            }
            y2.put(
               "YAXIS1_FONT",
               Dashboardchartpropertiesutil.getPropertyFromKey(_result, "Y2_LABLE_FONT"));
            y2.put(
               "YAXIS1_COLOR",
               getColorHex(
                  Dashboardchartpropertiesutil.getPropertyFromKey(_result, "Y2_LABLE_COLOR")));

            y2.put(
               "YAXIS1_TITLE_FONT",
               Dashboardchartpropertiesutil.getPropertyFromKey(_result, "Y2_TITLE_FONT"));
            y2.put(
               "YAXIS1_TITLE_COLOR",
               getColorHex(
                  Dashboardchartpropertiesutil.getPropertyFromKey(_result, "Y2_TITLE_COLOR")));

            y2.put(
               "y2titlerotation",
               Dashboardchartpropertiesutil.getPropertyFromKey(_result, "Y2_TITLE_ROTATION"));
            y2.put(
               "y2datarotation",
               Dashboardchartpropertiesutil.getPropertyFromKey(_result, "Y2_LABLE_ROTATION"));

            String y2max = Dashboardchartpropertiesutil.getPropertyFromKey(_result, "Y2_MAX");
            String y2min = Dashboardchartpropertiesutil.getPropertyFromKey(_result, "Y2_MIN");
            // As with the Y axis, the limits are nested in one-entry maps only when they have
            // text.
            if (y2max.length() > 0) {
               HashMap y2maxhash = new HashMap();
               y2maxhash.put("y2max", y2max);
               y2.put("y2max", y2maxhash);
            }
            if (y2min.length() > 0) {
               HashMap y2minhash = new HashMap();
               y2minhash.put("y2min", y2min);
               y2.put("y2min", y2minhash);
            }
            row.put("hasy2axis", y2);
         }
      } catch (Exception e) {
         Logger.error(CLASS_ID, "exception: " + e, e);
      }
   }

   /**
    * Loads the dashboard's title, id, grid size and refresh setting for one user and writes them
    * into _result and the caller's Dimension, with rows in _size.height and columns in
    * _size.width. When nothing matches, _result gets only refreshitself and, if isSwitch is "true"
    * in any case, _msg as the dashboard name; isSwitch must not be null in that case. A database
    * failure is rethrown unchecked.
    */
   static void setDashMisc(
      final String isSwitch,
      final int dashid,
      final HashMap _result,
      final Dimension _size,
      final Connection _connection,
      final String uid,
      final boolean isWap1,
      final String _msg,
      final int isRolling,
      final int rollId,
      final String _eid,
      final String logoUrl,
      final String entName,
      final String _clientHeightStr,
      final String _clientWidthStr) {
      try {
         // nvl shows the dashboard name whenever the title column is null.
         String GET_DASH_MAIN =
            "SELECT nvl(SI_DASHBOARDS.DASHBOARD_TITLE, SI_DASHBOARDS.DASHBOARD_NAME), SI_DASHBOARDS.DASHBOARD_ID, SI_DASHBOARDS.DASHBOARD_ROWS, SI_DASHBOARDS.DASHBOARD_COLUMNS, SI_USER_DASHBOARDS.DASHBOARD_REFRESH_INTERVAL "
            + "FROM SI_DASHBOARDS, SI_USER_DASHBOARDS "
            + "WHERE  SI_USER_DASHBOARDS.DASHBOARD_ID=SI_DASHBOARDS.DASHBOARD_ID "
            + " AND SI_USER_DASHBOARDS.USER_ID=?"
            + " AND SI_DASHBOARDS.DASHBOARD_ID=?";

         Logger.debug(CLASS_ID, "set dash misc sql: " + GET_DASH_MAIN, null);
         executeQuery(
            _connection,
            GET_DASH_MAIN,
            new Object[] { uid, new Integer(dashid) },
            new ResultHandler() {
               public void handle(ResultSet _resultSet) throws SQLException {
                  // refreshitself is set before any row is read, so it is present even when no
                  // dashboard matches.
                  _result.put("refreshitself", "1");
                  if (_resultSet.next()) {
                     // WAP requests pass the name through DateUtils.replaceSpecialChar; other
                     // requests keep it as read.
                     if (!isWap1) {
                        String sName = _resultSet.getString(1);
                        _result.put("dashboardname", sName);
                     } else {
                        _result.put(
                           "dashboardname",
                           DateUtils.replaceSpecialChar(_resultSet.getString(1)));
                     }
                     _result.put("dashboardid", _resultSet.getString(2));
                     // The title is built from the dashboardname just stored, so on WAP it carries
                     // the replaced text.
                     _result.put(
                        "title",
                        "FendaTix Enterprise Compliance Platform - "
                           + _result.get("dashboardname"));
                     _size.height = _resultSet.getInt(3);
                     _size.width = _resultSet.getInt(4);

                     // A negative isRolling uses the user's own refresh interval; zero or more
                     // hands the result map to Dashboarddetails.setDashRolling instead.
                     if (isRolling < 0) {
                        int rfreqtime = _resultSet.getInt(5);
                        // Only a positive interval adds refresh keys; the stored value is the
                        // interval times 60, so 5 gives "300", and metarefresh holds _result
                        // itself so that its presence marks the refresh case.
                        if (rfreqtime > 0) {
                           _result.put("refreshitself", "1");
                           _result.put("metarefresh", _result);
                           _result.put("refresh", "" + rfreqtime * 60);
                        }
                     } else {
                        Dashboarddetails.setDashRolling(
                           _connection,
                           _result,
                           rollId,
                           isRolling,
                           dashid,
                           uid,
                           _eid,
                           logoUrl,
                           entName,
                           _clientHeightStr,
                           _clientWidthStr);
                     }
                  } else {
                     if (isSwitch.equalsIgnoreCase("true")) {
                        _result.put("dashboardname", _msg);
                     }
                  }
               }
            });
      } catch (Throwable throwable) {
         throw handleThrowable(throwable);
      }
   }

   /**
    * Returns the id of the user's dashboard at position 1 as text, or "-1" when the user has none;
    * if several rows match, the first one the database returns is used.
    */
   static String getDashId(Connection _connection, String uid) {
      try {
         final StringBuffer buf = new StringBuffer();
         String GET_DASH_ID =
            "SELECT SI_DASHBOARDS.DASHBOARD_NAME, SI_DASHBOARDS.DASHBOARD_ID "
               + "FROM SI_DASHBOARDS, SI_USER_DASHBOARDS "
               + "WHERE  SI_USER_DASHBOARDS.DASHBOARD_ID=SI_DASHBOARDS.DASHBOARD_ID "
               + " AND SI_USER_DASHBOARDS.USER_ID=?"
               + " AND SI_USER_DASHBOARDS.DASHBOARD_POSITION=1";
         Logger.debug(CLASS_ID, "get dash id sql: " + GET_DASH_ID, null);
         executeQuery(_connection, GET_DASH_ID, new Object[] { uid }, new ResultHandler() {
            public void handle(ResultSet _resultSet) throws SQLException {
               if (_resultSet.next()) {
                  buf.append(_resultSet.getString(2));
               } else {
                  buf.append("-1");
               }
            }
         });

         // The StringBuffer is needed because the anonymous handler can only write to a final
         // local.
         return new String(buf);
      } catch (Throwable throwable) {
         throw handleThrowable(throwable);
      }
   }

   /**
    * Lists the columns assigned to the presentation at presentPos on dashboard dashid, one map per
    * row keyed by the labels the result metadata reports. Rows come sorted by presentation type,
    * metric id, axis number and presentation column id. Values are strings except sysdate and
    * END_DATE, which are stored as Timestamps; a blank PRESENTATION_TYPE becomes defaultCharttype
    * and a blank DISPLAY becomes "T".
    */
   static ArrayList getAssignedMetricColumns(
      Connection _connection,
      String dashid,
      String presentPos,
      final String defaultCharttype)
      {
      try {
         final ArrayList list = new ArrayList();

         executeQuery(
            _connection,
            "SELECT SI_PRESENTATION_COLUMNS.AXIS_NUM, "
               + "SI_PRESENTATION_COLUMNS.METRIC_ID, "
               + "SI_METRIC_COLUMNS.USER_COLUMN_NAME, "
               + "SI_METRIC_COLUMNS.RESULT_COLUMN_NAME, "
               + "SI_PRESENTATION_COLUMNS.COLUMN_SEQUENCE , "
               + "SI_PRESENTATION_COLUMNS.COLOR , "
               + "SI_PRESENTATION_COLUMNS.PRESENTATION_COLUMN_ID , "
               + "SI_METRIC_COLUMNS.COLUMN_TYPE , "
               + "SI_PRESENTATION_COLUMNS.DISPLAY_NAME , "
               + "SI_PRESENTATION_COLUMNS.DISPLAY , "
               + "sysdate , "
               + "SI_METRICS.END_DATE , "
               + "SI_PRESENTATION_COLUMNS.PRESENTATION_TYPE "
               + "FROM SI_PRESENTATION_COLUMNS, SI_DASHBOARD_PRESENTATIONS, SI_METRICS, SI_METRIC_COLUMNS "
               + "WHERE SI_DASHBOARD_PRESENTATIONS.PRESENTATION_ID=SI_PRESENTATION_COLUMNS.PRESENTATION_ID "
               + "AND SI_PRESENTATION_COLUMNS.METRIC_ID=SI_METRICS.METRIC_ID "
               + "AND SI_PRESENTATION_COLUMNS.METRIC_ID=SI_METRIC_COLUMNS.METRIC_ID "
               + "AND SI_PRESENTATION_COLUMNS.COLUMN_SEQUENCE=SI_METRIC_COLUMNS.COLUMN_SEQUENCE "
               + "AND SI_DASHBOARD_PRESENTATIONS.DASHBOARD_ID=?"
               + " AND SI_DASHBOARD_PRESENTATIONS.PRESENTATION_POSITION=?"
               + " ORDER BY SI_PRESENTATION_COLUMNS.PRESENTATION_TYPE ASC, SI_PRESENTATION_COLUMNS.METRIC_ID ASC, SI_METRIC_COLUMNS.AXIS_NUM ASC, SI_PRESENTATION_COLUMNS.PRESENTATION_COLUMN_ID",
            new Object[] { dashid, presentPos },
            new ResultHandler() {
               public void handle(ResultSet _resultSet) throws SQLException {
                  ResultSetMetaData metadata = _resultSet.getMetaData();
                  int numOfCols = metadata.getColumnCount();
                  while (_resultSet.next()) {
                     HashMap row = new HashMap();
                     for (int i = 0; i < numOfCols; i++) {
                        String colName = metadata.getColumnName(i + 1);

                        // Each column is stored as a string first; the branches below overwrite
                        // the same key for the columns that need a default or a different type.
                        row.put(colName, _resultSet.getString(i + 1));
                        // process default chart type
                        if (colName.equalsIgnoreCase("PRESENTATION_TYPE")) {
                           if ((_resultSet.getString(i + 1) == null)
                              || (_resultSet.getString(i + 1).length() == 0)) {
                              row.put(colName, defaultCharttype);
                           }
                        } else if (
                           colName.equalsIgnoreCase("sysdate")
                              || colName.equalsIgnoreCase("END_DATE")) {
                           row.put(colName, _resultSet.getTimestamp(i + 1));
                        } else if (colName.equalsIgnoreCase("DISPLAY")) {
                           // DISPLAY is read again by name, which returns the same value as the
                           // current index.
                           String display = _resultSet.getString("DISPLAY");
                           if (display == null || display.length() == 0) {
                              display = "T";
                           }
                           row.put(colName, display);
                        }
                     }
                     list.add(row);
                  }
               }
            });
         return list;
      } catch (Throwable throwable) {
         throw handleThrowable(throwable);
      }
   }

   /**
    * Returns true when PRESENTATION_COLUMN_ID is neither empty nor "-1"; getTooltipVariables
    * collects the columns for which this is false. The id is read through toString, so the map
    * must hold a non-null value under that key.
    */
   static boolean isValidAssignedDataColumn(HashMap _row) {
      String pcolumnId = _row.get("PRESENTATION_COLUMN_ID").toString();
      if (pcolumnId == null
         || pcolumnId.length() == 0
         || pcolumnId.equals("-1")) {
         return false;
      } else {
         return true;
      }
   }

   /**
    * Returns true when any column of the presentation has AXIS_NUM "1"; a null axis number counts
    * as "". The loop stops at the first match, and a non-empty buffer is the found signal passed
    * out of the handler.
    */
   static boolean hasXAxis(Connection _connection, String presentId) {
      try {
         final StringBuffer strbuf = new StringBuffer();

         executeQuery(
            _connection,
            "SELECT AXIS_NUM FROM SI_PRESENTATION_COLUMNS WHERE PRESENTATION_ID=?",
            new Object[] { presentId },
            new ResultHandler() {
               public void handle(ResultSet _resultSet) throws SQLException {

                  while (_resultSet.next()) {
                     String xnum =
                        _resultSet.getString(1) == null
                           ? ""
                           : _resultSet.getString(1);
                     if (xnum.equalsIgnoreCase("1")) {
                        strbuf.append("true");
                        break;
                     }
                  }
               }
            });
         Logger.debug(
            CLASS_ID,
            "hasXAxis return: " + (strbuf.length() > 0),
            null);
         return strbuf.length() > 0;
      } catch (Throwable throwable) {
         throw handleThrowable(throwable);
      }
   }

   /**
    * Returns the color conditions of one presentation as maps with the five selected fields,
    * ordered by presentation column id and then condition id; the list is empty when there are
    * none.
    */
   static ArrayList getAssignedConditions(
      Connection _connection,
      String presentationId) {
      try {
         final ArrayList list = new ArrayList();

         String sql =
            "SELECT PRESENTATION_COLUMN_ID, CONDITION_ID, "
               + "CONDITION_NAME, CONDITION, FILL_COLOR  "
               + "FROM SI_CHART_COL_COLOR_CONDITIONS "
               + "WHERE PRESENTATION_ID = ?"
               + " ORDER BY PRESENTATION_COLUMN_ID, CONDITION_ID";
         Logger.debug(
            CLASS_ID,
            "get assigned color filter sql: " + sql,
            null);
         executeQuery(_connection, sql, new Object[] { presentationId }, new ResultHandler() {
            public void handle(ResultSet _resultSet) throws SQLException {
               ResultSetMetaData metadata = _resultSet.getMetaData();
               int numOfCols = metadata.getColumnCount();
               while (_resultSet.next()) {
                  HashMap row = new HashMap();
                  row.put("PRESENTATION_COLUMN_ID", _resultSet.getString(1));
                  row.put("CONDITION_ID", _resultSet.getString(2));
                  row.put("CONDITION_NAME", _resultSet.getString(3));
                  row.put("CONDITION", _resultSet.getString(4));
                  row.put("FILL_COLOR", _resultSet.getString(5));
                  list.add(row);
               }
            }
         });

         return list;
      } catch (Throwable throwable) {
         throw handleThrowable(throwable);
      }
   }

   /**
    * Returns true and adds an is3D map for THREED_BAR, THREED_STACKING_BAR and PIE, matched
    * case-sensitively; any other type leaves _result unchanged and returns false. Values are
    * stored as text, so PIE gets elevation "40", depth "15" and rotation "30".
    */
   static boolean setChart3D(HashMap _result, String charttype) {
      boolean is3D = false;

      if (charttype.equals("THREED_BAR")
         || charttype.equals("THREED_STACKING_BAR")
         || charttype.equals("PIE")) {
         is3D = true;
         HashMap row3d = new HashMap();
         if (charttype.equalsIgnoreCase("PIE")) {
            row3d.put("elevation", "" + PIE_ELEVATION);
            row3d.put("depth", "" + PIE_DEPTH);
            row3d.put("rotation", "" + PIE_ROTATION);
         } else {
            row3d.put("elevation", "" + BAR_ELEVATION);
            row3d.put("depth", "" + BAR_DEPTH);
            row3d.put("rotation", "" + BAR_ROTATION);
         }
         _result.put("is3D", row3d);
      }

      return is3D;

   }

   /**
    * Sets the chart's display size in row and the window size in _result, starting from the pixel
    * width and height that setChartParams stored. A confirm chart that is not detached fills its
    * space; otherwise a zoomed size is derived from the client area. Then chartwidth and
    * chartheight are either 100% or the largest size with the original aspect ratio that fits one
    * cell of the dashboard grid.
    */
   static void processDetachProp(
      String isDetach,
      HashMap row,
      HashMap _result,
      boolean isConfirmChart,
      String _presentZoom,
      String _clientHeightStr,
      String _clientWidthStr,
      int _sessionSize) {
      //chart display properties

      int tempWidth = new Integer(row.get("width").toString()).intValue();
      // Width and height are read before either branch overwrites them, possibly with "100%",
      // which would not parse; the fitting step at the end uses these original pixel values.
      int tempHeight = new Integer(row.get("height").toString()).intValue();

      // a confirm chart that is not detached uses all available space
      if (isConfirmChart && !isDetach.equalsIgnoreCase("Y")) {
         row.put("width", "100%");
         row.put("height", "100%");
      } else {
         HashMap netsec = new HashMap();
         HashMap netresize = new HashMap();

         String presentZoom = null;
         Logger.debug(CLASS_ID + " ,,,,, zoom:   ", _presentZoom, null);
         // A missing zoom defaults from _sessionSize, 100 when it is zero or more and 50 when
         // negative; a given zoom must parse as an int.
         if (_presentZoom == null) {
            if (_sessionSize >= 0) {
               presentZoom = "100";
            } else {
               presentZoom = "50";
            }
         } else {
            presentZoom = _presentZoom;
         }

         int zoomValue = new Integer(presentZoom).intValue();

         int clientHeight = 0;
         int clientWidth = 0;
         int netHeight = 0;
         int netWidth = 0;
         // Missing client sizes default to 480 pixels high and 640 wide.
         if (_clientHeightStr == null) {
            clientHeight = 480;
         } else {
            clientHeight = new Integer(_clientHeightStr).intValue();
         }

         if (_clientWidthStr == null) {
            clientWidth = 640;
         } else {
            clientWidth = new Integer(_clientWidthStr).intValue();
         }

         // 130 pixels are taken off the height only when both sizes exceed 130. Example: 640 by
         // 480 at zoom 100 gives netWidth 640 and netHeight (480 - 130) * 100 / 100 = 350; at zoom
         // 50 it gives 320 and 175, with integer division dropping any fraction.
         if (clientHeight > 130 && clientWidth > 130) {
            netHeight = (clientHeight - 130) * zoomValue / 100;
            netWidth = clientWidth * zoomValue / 100;
         } else {
            netHeight = clientHeight * zoomValue / 100;
            netWidth = clientWidth * zoomValue / 100;
         }

         row.put("width", "" + netWidth);
         row.put("height", "" + netHeight);

         _result.put("clientWidth", "" + clientWidth);
         _result.put("clientHeight", "" + clientHeight);
         // The window adds 20 to the width and 70 to the height, so a 640 by 350 chart gives
         // windowwidth 660 and windowheight 420.
         netresize.put(
            "windowwidth",
            ""
               + (netWidth
                  + 20));
         netresize.put(
            "windowheight",
            ""
               + (netHeight
                  + 70));
         _result.put("netscaperesize", netresize);

         // The key is built from the zoom text, so zoom 50 gives selected50 and marks that one
         // option.
         netsec.put("selected" + presentZoom, "selected");
         _result.put("netscapesection", netsec);
      }

      // A negative _sessionSize fills the frame; otherwise the chart is fitted into one grid cell.
      // In that branch the client strings are parsed with no default, so they must be numeric, and
      // the grid size comes from size_width and size_height in _result, staying 1 by 1 unless both
      // are present.
      if (_sessionSize < 0) {
         row.put("chartheight", "100%");
         row.put("chartwidth", "100%");
      } else {
             int outHeight = 250;
             int outWidth = 180;
            int numChartsPerRow = 1;
            int numRows = 1;
            if (_result.get("size_width") != null && _result.get("size_height") != null) {
                numChartsPerRow = Integer.valueOf(_result.get("size_width").toString()).intValue();
                numRows = Integer.valueOf(_result.get("size_height").toString()).intValue();
            }
            Logger.debug(CLASS_ID, "numRows: " + numRows + "; numChartsPerRow: " + numChartsPerRow, null);
            int clientHeight = new Integer(_clientHeightStr).intValue();
            int clientWidth = new Integer(_clientWidthStr).intValue();
            // The height reserve is 155 plus 10 per row gap, and the width reserve 10 per column
            // gap. Example: 2 rows and 2 charts per row in a 1000 by 800 client give outerHeight
            // 185 and outerWidth 30, so netHeight 615, netWidth 970, and cells of at most 307 by
            // 485.
            int outerHeight = 155 + (numRows + 1) * 10;
            int outerWidth = (numChartsPerRow + 1) * 10;

            int netHeight = clientHeight - outerHeight;
            int netWidth = clientWidth - outerWidth;
            Logger.debug(CLASS_ID, "net height: " + netHeight + "; net width: " + netWidth, null);

            int maxChartHeight = netHeight / numRows;
            int maxChartWidth = netWidth / numChartsPerRow;
            int chartHeight = 0;
            int chartWidth = 0;
            // Cross-multiplying compares aspect ratios without floating point. With the cell above
            // and an original 400 by 300 chart, 485 * 300 = 145500 exceeds 307 * 400 = 122800, so
            // height limits: chartHeight 307 and chartWidth 307 * 400 / 300 = 409.
            if (maxChartWidth * tempHeight <= maxChartHeight * tempWidth) { //if width is limiting factor
                chartWidth = maxChartWidth;
                chartHeight = chartWidth * tempHeight / tempWidth;
            } else {
                chartHeight = maxChartHeight;
                chartWidth = chartHeight * tempWidth / tempHeight;
            }
            Logger.debug(CLASS_ID, "chartHeight: " + chartHeight + "; chartWidth: " + chartWidth, null);
             row.put("chartheight", new Integer(chartHeight).toString());
             row.put("chartwidth", new Integer(chartWidth).toString());
      }
   }

   /**
    * Returns the RESULT_COLUMN_NAME of the first column of metricId whose AXIS_NUM is "1", or null
    * when there is none. Ids are compared as text, so METRIC_ID "7" matches 7; each map must hold
    * non-null METRIC_ID, AXIS_NUM and RESULT_COLUMN_NAME.
    */
   static String getXColName(ArrayList colArray, int metricId) {
      String xColName = null;
      for (int index = 0; index < colArray.size(); index++) {
         HashMap column = (HashMap) colArray.get(index);

         String mid = column.get("METRIC_ID").toString();
         String axis = column.get("AXIS_NUM").toString();
         String name = column.get("RESULT_COLUMN_NAME").toString();
         if (mid.equals("" + metricId) && axis.equals("1")) {
            xColName = name;
            break;
         }
      }
      return xColName;
   }

   /**
    * Collects, in list order, the result column names of metricId's columns that have no assigned
    * presentation column id, that is an empty or "-1" id.
    */
   static ArrayList getTooltipVariables(ArrayList colArray, int metricId) {
      String varName = "";
      ArrayList varLists = new ArrayList();
      for (int index = 0; index < colArray.size(); index++) {
         HashMap column = (HashMap) colArray.get(index);
         String mid = column.get("METRIC_ID").toString();
         String name = column.get("RESULT_COLUMN_NAME").toString();
         if (mid.equals("" + metricId)) {
            if (!isValidAssignedDataColumn(column)) {
               varName = name;
               varLists.add(varName);
               Logger.debug(CLASS_ID, "varLists[]: " + varName, null);
            }
         }
      }
      return varLists;
   }

   /**
    * Each entry is prefixed with ", ", so ["a", "b"] gives ", a, b" and an empty list gives an
    * empty string.
    */
   static String getTooltipStr(ArrayList _list) {
      StringBuffer buf = new StringBuffer();
      for (int i = 0; i < _list.size(); i++) {
         buf.append(", " + _list.get(i).toString());
      }

      Logger.debug(CLASS_ID, "getTooltipStr() return: " + buf, null);
      return new String(buf);
   }

   /**
    * Loads name, type, display interval, report link and description for the presentation at _pos
    * on dashboard dashid into _row, after setting the id keys. This query runs through
    * SQLHelper.executeQuery with dashid and _pos written into the SQL text as numbers. When no
    * presentation matches, _row gets a placeholder name, factors of 1.0 and displayDate "F".
    */
   static void setPresentationMisc(
      int dashid,
      final int _pos,
      final HashMap[] _interval,
      final HashMap _row,
      Connection _connection,
      String uid,
      final String queryString) {
      try {
         _row.put("presentid", _pos + "");
         _row.put("dashboardid", dashid + "");

         _row.put("userid", uid);
         _row.put("pos", _pos + "");
         // isxdate starts as "0" here, and random gets a new Math.random value on every call.
         _row.put("isxdate", "0");
         _row.put("random", "" + Math.random());

         SQLHelper.executeQuery(
            _connection,
            "SELECT SI_PRESENTATIONS.PRESENTATION_NAME, SI_PRESENTATIONS.PRESENTATION_TYPE, SI_PRESENTATIONS.DISPLAY_INTERVAL, SI_PRESENTATIONS.DISPLAY_INTERVAL_TYPE, SI_PRESENTATIONS.BASE_INTERVAL, SI_PRESENTATIONS.ASSOCIATED_REPORT_ID, SI_DASHBOARD_PRESENTATIONS.PRESENTATION_ID, SI_PRESENTATIONS.DISPLAY_DATE, " +
               " SI_PRESENTATIONS.DESCRIPTION " +
               "FROM SI_PRESENTATIONS, SI_DASHBOARD_PRESENTATIONS "
               + "WHERE SI_PRESENTATIONS.PRESENTATION_ID=SI_DASHBOARD_PRESENTATIONS.PRESENTATION_ID AND SI_DASHBOARD_PRESENTATIONS.DASHBOARD_ID="
               + dashid
               + " AND SI_DASHBOARD_PRESENTATIONS.PRESENTATION_POSITION="
               + _pos,
            new ResultHandler() {
               public void handle(ResultSet _resultSet) throws SQLException {
                  if (_resultSet.next()) {
                     // A null name becomes empty for presentname, but the URL and JavaScript forms
                     // below are built from the raw column value.
                     String pName = (_resultSet.getString(1) != null)
                        ? _resultSet.getString(1)
                        : "";
                     _row.put("presentname", pName);

                     String desc = _resultSet.getString(9);
                     // A null or empty description is shown as "Description".
                     if (desc == null || desc.equals("")) {
                        desc = "Description";
                     }

                     _row.put("chartdesc", desc);

                     String pName_url = Dashboardutil.jsSingleQuote(HttpUtils.urlEncode(_resultSet.getString(1)));

                     String pName_js =
                        Dashboardutil.jsSingleQuote(_resultSet.getString(1));

                     _row.put("presentname_url", pName_url);
                     _row.put("presentname_js", pName_js);

                     Logger.debug(
                        CLASS_ID,
                        "URL query string: " + queryString,
                        null);
                     _row.put("reloadquery", Dashboardutil.jsSingleQuote(queryString));
                     String type = _resultSet.getString(2);
                     _row.put("charttype", type);

                     // Interval and interval type both default to "0" when the column is null or
                     // empty.
                     String interval = "0";
                     if (_resultSet.getString(3) != null
                        && _resultSet.getString(3).length() > 0) {
                        interval = _resultSet.getString(3);
                     }
                     _row.put("durationval", interval);

                     String s_intervaltype = _resultSet.getString(4);
                     // The null check in the loop guard skips the lookup for a null type; the
                     // first _interval entry whose lucode equals the type supplies unitname and
                     // lufactor, the latter parsed from text into a Double. Without a match
                     // neither key is set.
                     for (int j = 0;
                        s_intervaltype != null && j < _interval.length;
                        j++) {
                        if (s_intervaltype.equals(_interval[j].get("lucode"))) {
                           _row.put("unitname", _interval[j].get("lumeaning"));
                           _row.put(
                              "lufactor",
                              new Double((String) _interval[j].get("lufactor")));
                           break;
                        }
                     }
                     String intervalType = "0";
                     if (s_intervaltype != null && s_intervaltype.length() > 0) {
                        intervalType = s_intervaltype;
                     }
                     _row.put("durationtype", intervalType);
                     // getDouble returns 0 for SQL NULL, so a missing base interval is stored as
                     // 0.0.
                     _row.put("baseinterval", new Double(_resultSet.getDouble(5)));
                     _row.put("reportid", _resultSet.getString(6));
                     // wasNull refers to the most recent read, getString(6), so this check must
                     // stay directly after it; a non-null report id adds drillreport holding _row
                     // itself as a presence marker.
                     if (!_resultSet.wasNull()) {
                        _row.put("drillreport", _row);
                     }

                     _row.put("presentation_id", _resultSet.getString(7));
                     _row.put("displayDate", _resultSet.getString(8));
                  } else {
                     // The placeholder name carries the position, so position 3 gives "Undefined
                     // 3".
                     _row.put("presentname", "Undefined " + _pos);
                     _row.put("baseinterval", new Double(1.0));
                     _row.put("lufactor", new Double(1.0));

                     _row.put("displayDate", "F");
                  }
               }
            });

      } catch (Throwable throwable) {
         throw handleThrowable(throwable);
      }
   }

   /**
    * Sets barCluster to 20, 30 or 40 for one, two or three charts per row; any other count adds no
    * barCluster entry, so the initial 50 is never written.
    */
   static void setClusterWidth(HashMap _result, int numChartsPerRow) {
      int clusWith = 50; // default for dashboard
      boolean identified = false;
      if (numChartsPerRow == 1) {
         clusWith = 20;
         identified = true;
      } else if (numChartsPerRow == 2) {
         clusWith = 30;
         identified = true;
      } else if (numChartsPerRow == 3) {
         clusWith = 40;
         identified = true;
      }
      if (identified) {
         HashMap cluster = new HashMap();
         cluster.put("clusterwidth", "" + clusWith);
         _result.put("barCluster", cluster);
      }
   }

   /**
    * Sets presentationSwitch from the user's SERVER_GENERATED_CHARTS value; a null value or no
    * matching user gives "N", and a WAP request forces "Y" whatever was read. A database failure
    * is rethrown unchecked.
    */
   static void setChartCategory(
      final HashMap _result,
      Connection _connection,
      final boolean isWap1,
      String uid,
      String enterpriseId) {
      try {
         executeQuery(
            _connection,
            "SELECT SERVER_GENERATED_CHARTS FROM SI_USERS WHERE  SI_USERS.USER_ID=?"
               + " AND SI_USERS.ENTERPRISE_ID = ?",
            new Object[] { uid, enterpriseId },
            new ResultHandler() {
               public void handle(ResultSet _resultSet) throws SQLException {
                  if (_resultSet.next()) {
                     String str = "N";
                     if (_resultSet.getString(1) != null) {
                        str = _resultSet.getString(1);
                     }
                     _result.put("presentationSwitch", str);
                  } else {
                     _result.put("presentationSwitch", "N");
                  }
                  if (isWap1) {
                     _result.put("presentationSwitch", "Y");
                  }
               }
            });
      } catch (Throwable throwable) {
         throw handleThrowable(throwable);
      }
   }
 /**
  * Returns the maximum chart-name length for a grid width. Built-in values are 36 or 80 for one
  * chart per row, 15 or 50 for two, 5 or 20 for three to five, and 36 otherwise, the smaller value
  * applying when a date stamp is shown. A property can override this by position.
  */
 static int getNumCharsForChartName(int numChartsPerRow, boolean isDateTSAvailable) {
      int numCharsAllowed = 36;

      if(numChartsPerRow == 1) {
        if(isDateTSAvailable)
             numCharsAllowed = 36;
         else
             numCharsAllowed = 80;
      } else if (numChartsPerRow == 2) {
         if(isDateTSAvailable)
             numCharsAllowed = 15;
         else
             numCharsAllowed = 50;
      } else  if(numChartsPerRow == 3 || numChartsPerRow == 4 || numChartsPerRow == 5) {
          if(isDateTSAvailable)
             numCharsAllowed = 5;
         else
             numCharsAllowed = 20;
      }

      String displacementVal = "";
      if(isDateTSAvailable)
          displacementVal = Controller.getProperties().getProperty("PRESENTATION_CHARTS_HEADER_WIDTH_WITH_TIMESTAMP", "");
      else
          displacementVal = Controller.getProperties().getProperty("PRESENTATION_CHARTS_HEADER_WIDTH_WITHOUT_TIMESTAMP", "");

      // The property is a semicolon list read by one-based position equal to the charts per row:
      // "40;20;10" with two per row gives 20. A token that is zero or less keeps the built-in
      // value, a list too short keeps it too, and StringTokenizer skips empty tokens, so in
      // "40;;10" the 10 sits at position 2.
      if(displacementVal.length() > 0) {
          StringTokenizer st = new StringTokenizer(displacementVal, ";");
          int index = 1;
          while(st.hasMoreTokens()) {
              String str = st.nextToken();
              
              if(index == numChartsPerRow) {
                  int pVal = Dashboardutil.getIntFromString(str);
                  if(pVal > 0)
                     numCharsAllowed = pVal;
                  break;
              }
              
              index++;
          }
      }

      Logger.debug(CLASS_ID, "getNumChartsForCharttName(): numChartsPerRow=" + numChartsPerRow + ", numChars=" + numCharsAllowed, null);
      return numCharsAllowed;
   }

   /**
    * Shortens presentname to fit the chart header, using the grid width from size_width (1 when
    * absent) and whether displayDate is "T". pnamedesc gets the full trimmed name through
    * EscapeHelper.rolloverString before any cut.
    */
   static void showChartName(HashMap dash, HashMap presentation) {
      String name = presentation.get("presentname").toString();

      int numChartsPerRow = 1;
      if(dash.get("size_width") != null)
         numChartsPerRow = Integer.valueOf(dash.get("size_width").toString()).intValue();

      boolean isDateTSAvailable = false;
      if(presentation.get("displayDate") != null && presentation.get("displayDate").toString().equalsIgnoreCase("T")) {
          isDateTSAvailable = true;
      }

      int numChars = getNumCharsForChartName(numChartsPerRow, isDateTSAvailable);

      presentation.put("pnamedesc", EscapeHelper.rolloverString(name.trim()));
      // Names of numChars or more are trimmed and cut to exactly numChars: two per row with a date
      // stamp allows 15, so a 20-character name keeps its first 15. Shorter names stay in
      // presentname as they were, untrimmed.
      if (name.trim().length() >= numChars) {
         name = name.trim().substring(0, numChars);
         presentation.put("presentname", name);
      }
   }

   /**
    * Decides where a chart drills to. It counts the user's associated reports that are currently
    * active, with START_DATE not after now and END_DATE null or not before now, and the user's
    * child dashboards, both keyed by dashboard _dashid and presentation _report. It then stores
    * one of singlereport, singledashboard or multipleassoc in _result and sets the other two to
    * null. When both counts are zero none of the three keys is touched.
    */
   static void setMultAssoc(
      int _dashid,
      long _report,
      int _pos,
      HashMap _result,
      Connection _connection,
      String uid,
      String _startId,
      String _offsetId,
      String isConfirmChart,
      String par,
      String inFoc) {
      try {
         Logger.debug(
            CLASS_ID,
            "inside setMultAssoc, startId="
               + _startId
               + ", offseId="
               + _offsetId,
            null);
         final String GET_DASH_SQL = "SELECT A.CHILD_DASHBOARD_ID, "
             + "B.DASHBOARD_NAME FROM SI_CHART_DASH_RELATIONSHIPS A,  SI_DASHBOARDS B, SI_USER_DASHBOARDS C WHERE "
             + "A.PARENT_DASHBOARD_ID = ?"
             + " AND\t A.PARENT_PRESENTATION_ID = ?"
             + " AND   B.DASHBOARD_ID = A.CHILD_DASHBOARD_ID"
             + " AND\t C.DASHBOARD_ID = A.CHILD_DASHBOARD_ID"
             + " AND   C.USER_ID = ?";

         final String GET_REPO_SQL =
            "SELECT B.REPORT_NAME, A.REPORT_ID, B.REPORT_DESCRIPTION, D.METRIC_ID  "
               + "FROM SI_PRESENTATION_REPORTS A,  SI_REPORTS B, SI_USER_REPORTS C, SI_METRICS D "
               + "WHERE A.DASHBOARD_ID = ?"
               + " AND A.PRESENTATION_ID = ?"
               + " AND B.REPORT_ID = A.REPORT_ID"
               + " AND C.REPORT_ID = A.REPORT_ID"
               + " AND B.METRIC_ID = D.METRIC_ID"
               + " AND B.START_DATE <= SYSDATE "
               + " AND   (B.END_DATE IS NULL OR B.END_DATE >= SYSDATE) "
               + " AND C.USER_ID = ?";

         final HashMap row_report = new HashMap();
         executeQuery(
            _connection,
            GET_REPO_SQL,
            new Object[] { new Integer(_dashid), new Long(_report), uid },
            new ResultHandler() {
               public void handle(ResultSet _resultSet) throws SQLException {
                  // Counting and then calling beforeFirst needs the scrollable result set that
                  // executeQuery requests; after the rewind only the first row's ids are kept.
                  int count = 0;
                  while (_resultSet.next()) {
                     count++;
                  }
                  _resultSet.beforeFirst();
                  row_report.put("reportCount", "" + count);
                  while (_resultSet.next()) {
                     row_report.put(
                        "reportid",
                        "" + _resultSet.getInt(2));
                     row_report.put("metricid", "" + _resultSet.getInt(4));
                     break;
                  }
               }
            });

         int reportCnt = 0;
         // The counts travel as text in the maps and are parsed back here, with a missing count
         // treated as 0.
         if (row_report.get("reportCount") != null
            && !row_report.get("reportCount").toString().equals("")) {
            reportCnt =
               Integer.valueOf(row_report.get("reportCount").toString()).intValue();
         }

         final HashMap row_dash = new HashMap();
         executeQuery(
            _connection,
            GET_DASH_SQL,
            new Object[] { new Integer(_dashid), new Long(_report), uid },
            new ResultHandler() {
               public void handle(ResultSet _resultSet) throws SQLException {
                  int count = 0;
                  while (_resultSet.next()) {
                     count++;
                  }
                  _resultSet.beforeFirst();
                  row_dash.put("dashboardCount", "" + count);
                  while (_resultSet.next()) {
                     row_dash.put(
                        "child_dashboardid",
                        "" + _resultSet.getInt(1));
                     break;

                  }
               }
            });

         int dashCnt = 0;
         if (row_dash.get("dashboardCount") != null
            && !row_dash.get("dashboardCount").toString().equals("")) {
            dashCnt =
               Integer.valueOf(row_dash.get("dashboardCount").toString()).intValue();
         }

         Logger.debug(CLASS_ID, "assoc report count: " + reportCnt, null);
         Logger.debug(CLASS_ID, "assoc dashboard count: " + dashCnt, null);
         // Decision table: one report and no dashboard gives singlereport, one dashboard and no
         // report gives singledashboard, and more than one of either, or exactly one of each,
         // gives multipleassoc. For example 2 reports and 0 dashboards gives multipleassoc.
         if (reportCnt == 1 && dashCnt < 1) {
            HashMap row_single = new HashMap();
            // reportid is present whenever reportCnt is 1, since the handler stores the first
            // row's ids.
            int reportid = Integer.valueOf(row_report.get("reportid").toString()).intValue();
            row_single.put("reportid", "" + reportid);
            row_single.put("dashboardid", "" + _dashid);
            row_single.put("presentation_id", "" + _report);
            row_single.put("presentid", _pos + "");
            row_single.put("STARTING_INSTANCE_ID", _startId);
            row_single.put("OFFSET_INSTANCE_ID", _offsetId);
            row_single.put("metricid", row_report.get("metricid"));
            row_single.put("inflg", isConfirmChart);
            row_single.put("par", par);
            row_single.put("infocenid", inFoc);
            _result.put("singlereport", row_single);
            _result.put("singledashboard", null);
            _result.put("multipleassoc", null);
         } else if (dashCnt == 1 && reportCnt < 1) {
            HashMap row_single = new HashMap();

            Logger.debug(
                  CLASS_ID,
                  " 111 parent_did: " + _dashid + ", parent_did: " + _report,
                  null);

            row_single.put("child_dashboardid", row_dash.get("child_dashboardid"));

            row_single.put("parent_did", "" + _dashid);
            row_single.put("parent_pid", "" + _report);
            row_single.put("STARTING_INSTANCE_ID", _startId);
            row_single.put("OFFSET_INSTANCE_ID", _offsetId);
            // Dashboarddetails.isPopupNeeded chooses between hasParam and noParam; one gets an
            // empty map and the other null, so the output sees exactly one of them.
            if( Dashboarddetails.isPopupNeeded(_connection,
              Dashboardutil.getIntFromString(row_dash.get("child_dashboardid").toString()),
              _dashid,
              Dashboardutil.getIntFromString("" + _report))){
               row_single.put("hasParam", new HashMap());
               row_single.put("noParam", null);
            }
            else{
               row_single.put("noParam", new HashMap());
               row_single.put("hasParam", null);
            }

            row_single.put("inflg", isConfirmChart);
            row_single.put("par", par);
            row_single.put("infocenid", inFoc);

            _result.put("singledashboard", row_single);
            _result.put("singlereport", null);
            _result.put("multipleassoc", null);
         } else if (
            reportCnt > 1
               || dashCnt > 1
               || (dashCnt == 1 && reportCnt == 1)) {
            HashMap row_multAssoc = new HashMap();
            row_multAssoc.put("dashboardid", "" + _dashid);
            row_multAssoc.put("presentation_id", "" + _report);
            row_multAssoc.put("presentid", _pos + "");
            row_multAssoc.put("STARTING_INSTANCE_ID", _startId);
            row_multAssoc.put("OFFSET_INSTANCE_ID", _offsetId);
            row_multAssoc.put("inflg", isConfirmChart);
            row_multAssoc.put("par", par);
            row_multAssoc.put("infocenid", inFoc);

            _result.put("multipleassoc", row_multAssoc);
            _result.put("singledashboard", null);
            _result.put("singlereport", null);
         }
      } catch (Throwable throwable) {
         throw handleThrowable(throwable);
      }
   }

   /**
    * Rewrites the instance ids in whichever of singledashboard, singlereport and multipleassoc is
    * non-null, checked in that order, so only the first one found changes; nothing happens when
    * all are null. Without an x date both ids become "-1"; with one, the start id becomes
    * instanceId and the offset "0".
    */
   static void resetInstanceIds(
      HashMap _result,
      boolean hasXDate,
      int instanceId) {
      Logger.debug(
         CLASS_ID,
         "resetInstanceIds: hasXAxis: "
            + hasXDate
            + ",  startInsId: "
            + instanceId,
         null);
      HashMap row_single = new HashMap();
      if (_result.get("singledashboard") != null) {
         row_single = (HashMap) _result.get("singledashboard");
         if (!hasXDate) {
            row_single.put("STARTING_INSTANCE_ID", "-1");
            row_single.put("OFFSET_INSTANCE_ID", "-1");
         } else {
            row_single.put("STARTING_INSTANCE_ID", "" + instanceId);
            row_single.put("OFFSET_INSTANCE_ID", "0");
         }
         _result.put("singledashboard", row_single);
      } else if (_result.get("singlereport") != null) {
         row_single = (HashMap) _result.get("singlereport");
         if (!hasXDate) {
            row_single.put("STARTING_INSTANCE_ID", "-1");
            row_single.put("OFFSET_INSTANCE_ID", "-1");
         } else {
            row_single.put("STARTING_INSTANCE_ID", "" + instanceId);
            row_single.put("OFFSET_INSTANCE_ID", "0");
         }
         _result.put("singlereport", row_single);
      } else if (_result.get("multipleassoc") != null) {
         row_single = (HashMap) _result.get("multipleassoc");
         if (!hasXDate) {
            row_single.put("STARTING_INSTANCE_ID", "-1");
            row_single.put("OFFSET_INSTANCE_ID", "-1");
         } else {
            row_single.put("STARTING_INSTANCE_ID", "" + instanceId);
            row_single.put("OFFSET_INSTANCE_ID", "0");
         }
         _result.put("multipleassoc", row_single);
      }

   }

   /**
    * Returns the child metric instance that matches a parent metric instance, or -1. If either
    * passed id is negative, both are taken from row's STARTING_INSTANCE_ID and OFFSET_INSTANCE_ID
    * when both keys exist. The procedure is called only when start, offset and parent metric id
    * are all zero or more. Example: old_startId -1 with row values "12" and "0" and parent 5 calls
    * it with 5, 12, 0 and metricId.
    */
   static int getInstanceIdString(
      Connection _connection,
      int metricId,
      HashMap row,
      int old_startId,
      int old_offsetId,
      int father_metricId) {
      int instanceId = -1;
      int startId = old_startId;
      int offsetId = old_offsetId;
      // Both ids are replaced together even when only one was negative, and both row values must
      // parse as integers.
      if ((startId < 0 || offsetId < 0)
         && row.get("STARTING_INSTANCE_ID") != null
         && row.get("OFFSET_INSTANCE_ID") != null) {
         startId = Integer.valueOf(row.get("STARTING_INSTANCE_ID").toString()).intValue();
         offsetId = Integer.valueOf(row.get("OFFSET_INSTANCE_ID").toString()).intValue();
      }

      Logger.debug(
         CLASS_ID,
         "before get instance id: start instance id="
            + startId
            + ", offset instance id="
            + offsetId
            + ", parent metricId="
            + father_metricId
            + ", child metricId="
            + metricId,
         null);

      if (startId >= 0
         && offsetId >= 0
         && father_metricId >= 0) {

         CallableStatement callstmt = null;
         try {
            callstmt =
               _connection.prepareCall(
                  Dashboardedit.prepareSQLQuery(
                     si_relationships,
                     GET_DASHBOARD_INSTANCE));
            // Inputs 1 to 4 follow the si_relationships order: parent metric, instance, offset,
            // child metric.
            callstmt.setInt(1, father_metricId);
            callstmt.setInt(2, startId);
            callstmt.setInt(3, offsetId);
            callstmt.setInt(4, metricId);
            callstmt.registerOutParameter(5, Types.INTEGER);
            callstmt.registerOutParameter(6, Types.INTEGER);
            callstmt.registerOutParameter(7, Types.VARCHAR);
            
            callstmt.execute();
            // An error code of 0 means success; any other code leaves -1. Exceptions are logged at
            // debug level only, -1 is returned, and the finally block closes the statement either
            // way.
            if (callstmt.getInt(6) == 0) {
              Logger.debug(
               CLASS_ID,
               "stored procedure succ. Get child instance id="
                  + callstmt.getInt(5),
               null);
               instanceId = callstmt.getInt(5);
            }
         } catch (Exception e) {
            Logger.debug(CLASS_ID,"exception: " + e, e);
         } finally {
            SQLHelper.closeStatement(callstmt);
         }
      }
      return instanceId;
   }

   /**
    * Builds the extra WHERE text for one presentation column: each applied filter for the
    * presentation id in _row, metricId, columnSeq and colId, with parameter placeholders filled
    * in, followed by the mandatory filter expressions for the metric and the btime to etime range.
    * The result is empty when neither source adds anything.
    */
   static StringBuffer getFilterString(
      HashMap _result,
      HashMap _row,
      int metricId,
      String columnSeq,
      String colId,
      final Connection _connection,
      final int _child_did,
      final String par,
      String btime,
      String etime) {
      try {
         final StringBuffer strbuf = new StringBuffer();
         // The SQL itself puts " AND " in front of each expression, so a stored "X > 1" comes back
         // as " AND X > 1" and can be appended directly.
         String filterSql =
            "select ' AND '  || EXPRESSION  FROM SI_PRESENTATION_FILTERS WHERE PRESENTATION_ID = ?"
               + " AND METRIC_ID = ?"
               + " AND COLUMN_SEQUENCE = ?"
               + " AND PRESENTATION_COLUMN_ID = ?"
               + " AND APPLY_FLAG = 'Y'";
         executeQuery(
            _connection,
            filterSql,
            new Object[] { _row.get("presentation_id"), new Integer(metricId), columnSeq, colId },
            new ResultHandler() {
               public void handle(ResultSet _resultSet) throws SQLException {
                  while (_resultSet.next()) {
                     String filter = _resultSet.getString(1);
                     // Only expressions containing ":" go through
                     // Dashboardassocdash.replaceParamValue with par and the child dashboard id;
                     // others are appended as read.
                     if (filter.indexOf(":") >= 0) {
                        Logger.debug(
                           CLASS_ID,
                           "getFilter, before replacement, paramString="
                              + par,
                           null);
                        filter =
                           Dashboardassocdash.replaceParamValue(
                              filter,
                              par,
                              false,
                              true,
                           _connection,
                           _child_did);
                        Logger.debug(
                           CLASS_ID,
                           " afte replacement, filter: " + filter,
                           null);
                     }
                     strbuf.append(filter);
                  }
               }
            });

         // If the mandatory filters fail with a SQL error, it is logged and rethrown.
         try{
            // Mandatory expressions are appended after the presentation filters, so the
            // presentation filters always come first.
            strbuf.append(ReportsdetailsDB.getMandatoryFilterExpressions(
               _connection,
                   metricId + "",
                   btime,
                   etime,
               null,
               null,
               true));
            }catch(SQLException sqlex){
         // The SQL error is logged here before being passed on unchanged to the outer catch, which
         // rethrows it again.
         Logger.error(CLASS_ID,"sql exception: "+sqlex.toString(), null);
         throw handleThrowable(sqlex);
         }

         Logger.debug(
            CLASS_ID,
            "getFilterString() (regular) returns: " + strbuf,
            null);
            return strbuf;

      } catch (Throwable throwable) {
         throw handleThrowable(throwable);
      }

   }

   // Replaces parameter placeholders in the dashboard and chart names.
   static void replaceDashChartName(HashMap _result, HashMap row, String par) {
      // The dashboard name is replaced at most once per result map: dashnamereplaced is set first,
      // so later calls for other charts leave it alone. A name without ":" is only trimmed. The
      // replacement gets a trailing space appended, and a null or empty replacement falls back to
      // formatParamNames on the stored name.
      try {
         String dName = "";
         if (_result.get("dashboardname") != null) {
            dName = _result.get("dashboardname").toString();
         }
         if (dName.indexOf(":") >= 0
            && _result.get("dashnamereplaced") == null) {
            _result.put("dashnamereplaced", "yes");
            dName =
               Dashboardassocdash.replaceParamValue(dName + " ", par, true, false);
            if (dName != null && dName.length() > 0) {
               dName = Dashboardutil.formatDashChartNames(dName);
            } else {
               dName =
                  Dashboardutil.formatParamNames(_result.get("dashboardname").toString());
                  }
         }

         _result.put("dashboardname", dName.trim());

         // The chart name is handled the same way but on every call, with no flag; presentname
         // must be non-null.
         String pName = row.get("presentname").toString();
         if (pName.indexOf(":") >= 0) {
            pName = Dashboardassocdash.replaceParamValue(pName + " ", par, true, false);
            Logger.debug(
               CLASS_ID,
               "inside replaceDashChartName, chart name=" + pName,
               null);
            if (pName != null && pName.length() > 0) {
               pName = Dashboardutil.formatDashChartNames(pName);
            } else {
               pName =
                  Dashboardutil.formatParamNames(row.get("presentname").toString());
            }
           Logger.debug(
               CLASS_ID,
               "after format parameter names, chart name=" + pName,
               null);
         }
         row.put("presentname", pName.trim());

         //update the multipleassoc if it is not null.
         HashMap multAssoc = (HashMap) row.get("multipleassoc");
         Logger.debug(CLASS_ID,""+ multAssoc, null);
         if (multAssoc != null) {
            multAssoc.put("pname", HttpUtils.urlEncode(pName.trim()));
            row.put("multipleassoc", multAssoc);
         }
         }catch(Exception ex){
         // Any exception is logged, and names already written by this call stay in place.
         Logger.error(CLASS_ID,"exception: " + ex, ex);
      }
   }

   /**
    * Returns the presentation's name, or an empty string when no row matches or the name is null;
    * a database failure is rethrown unchecked.
    */
   static String getChartName(Connection conn, String pid) {
      try {
         String sqlStr =
            "SELECT PRESENTATION_NAME  "
               + "FROM SI_PRESENTATIONS  "
               + "WHERE PRESENTATION_ID = ?";
         Logger.debug(CLASS_ID,"getChartName, sqlStr=" + sqlStr, null);

         final StringBuffer pname = new StringBuffer();
         executeQuery(conn, sqlStr, new Object[] { pid }, new ResultHandler() {
            public void handle(ResultSet _resultSet) throws SQLException {
               if (_resultSet.next()) {

                  String chartName =
                        (_resultSet.getString(1) != null)
                        ? _resultSet.getString(1)
                        : "";
                  pname.append(chartName);
                  }
               }
         });

         Logger.debug( CLASS_ID, "getChartName, return chart name=" +  pname, null);

         return new String(pname);
      } catch (Throwable throwable) {
         throw handleThrowable(throwable);
      }
   }

   static void processWAPProp(
      HashMap _result,
      int _pos,
      String pRequest,
      String urlPrefix,
      String height,
      String width,
      String sessionId) {
      // WAP keys are set only when pRequest is non-null; chartnum is one-based, so _pos 0 gives
      // "1".
      if (pRequest != null) {
         _result.put("base", urlPrefix);
         _result.put("chartnum", (_pos + 1) + "");
         _result.put("height", height);
         _result.put("width", width);
         _result.put("sessionid", sessionId);
         }
      }
   /**
    * Turns x-axis date limits into offsets from the timeaxis base. When both xmin and xmax are
    * set, each date's JCAxis.dateToValue minus the base's value replaces xmaxhash and xminhash,
    * and timeduration gets formatted begin and end dates while timeinterval is cleared. Otherwise
    * timeinterval gets the base map's durationval and unitname and timeduration is cleared. Dates
    * are parsed with the Date(String) constructor, so the limits and base must be in a form it
    * accepts; any exception is logged.
    */
   static void processXAxisDateType(HashMap _result) {
      try {
         String min = (_result.get("xmin") != null) ? _result.get("xmin").toString() : "";
         String max = (_result.get("xmax") != null) ? _result.get("xmax").toString() : "";
         HashMap baseHash = (HashMap)_result.get("timeaxis");
         // Both limits are needed; a single limit takes the interval branch.
         if(!min.equals("") && !max.equals("")) {
            JCAxis jca = new JCAxis();
            String baseTime = baseHash.get("base").toString();
            Date baseDate = new Date(baseTime);
            double highValue = jca.dateToValue(new Date(max)) - jca.dateToValue(baseDate);
            HashMap xmaxhash = new HashMap();
            xmaxhash.put("xmax", "" + highValue);
            _result.put("xmaxhash", xmaxhash);

            double lowValue = jca.dateToValue(new Date(min)) - jca.dateToValue(baseDate);
            HashMap xminhash = new HashMap();
            xminhash.put("xmin", "" + lowValue);
            _result.put("xminhash", xminhash);

            String beginDate = Dashboardview.formatTimeBase(new Date(min));
            String endDate = Dashboardview.formatTimeBase(new Date(max));
            HashMap row_duration = new HashMap();
            row_duration.put("beginDate", beginDate);
            row_duration.put("endDate", endDate);
            baseHash.put("timeduration", row_duration);
            baseHash.put("timeinterval", null);
  } else {
    HashMap row_interval = new HashMap();
    // In the interval branch the timeaxis map is changed only when it exists.
    if (baseHash != null) {
                 row_interval.put("durationval", baseHash.get("durationval"));
                 row_interval.put("unitname", baseHash.get("unitname"));

                 baseHash.put("timeinterval", row_interval);
                 baseHash.put("timeduration", null);
               }
           }

            String dateDisplayCode = (String)_result.get("x_date_display_code");

            baseHash.put("format", (String)_result.get("x_date_internal_format"));
            _result.put("timeaxis", baseHash);
       } catch (Exception ex) {
          Logger.error(CLASS_ID,"exception: " + ex, ex);
   }
   }

   /**
    * Prepares _sql as scroll-insensitive and read-only, so a handler can count rows and rewind
    * with beforeFirst as setMultAssoc does. Parameters are bound by one-based position, with null
    * bound as a VARCHAR NULL and anything else through setObject. The result set is closed after
    * the handler even if it throws, then the statement; the connection stays open for the caller.
    */
   private static void executeQuery(
      Connection _connection,
      String _sql,
      Object[] _params,
      ResultHandler _handler)
      throws Exception {
      PreparedStatement stmt =
         _connection.prepareStatement(
            _sql,
            ResultSet.TYPE_SCROLL_INSENSITIVE,
            ResultSet.CONCUR_READ_ONLY);
      try {
         for (int i = 0; i < _params.length; i++) {
            if (_params[i] == null) {
               stmt.setNull(i + 1, Types.VARCHAR);
            } else {
               stmt.setObject(i + 1, _params[i]);
            }
         }
         ResultSet rs = stmt.executeQuery();
         try {
            _handler.handle(rs);
         } finally {
            rs.close();
         }
      } finally {
         stmt.close();
      }
   }

// Rethrows any throwable unchanged, including checked exceptions, without declaring it.
@SuppressWarnings("unchecked")
private static <T extends Throwable> RuntimeException handleThrowable(Throwable t)
throws T {
// The cast to T is unchecked and erased, so nothing is checked at run time and checked exceptions
// such as SQLException leave unwrapped. The method never returns normally; its return type lets
// callers write throw handleThrowable(t) so the compiler sees the catch block end there.
throw (T) t;
}


}
