/*
 * Builds the data for a popup that shows 40 numbered color swatches, in five rows of eight, for
 * picking the color of one presentation column. producePageData reads the column's ids from the
 * request and looks up the stored display name and color in si_presentation_columns. If no display
 * name is stored, it uses the user column name from si_metric_columns. It then marks the swatch
 * that matches the current color with a border, and each cell carries the ids, parent, target and
 * unchanged color next to its own value.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.sql.ResultHandler;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

public class Colorselectionpopup extends BaseFormProcessor {

  static final String CLASS_ID          = "Colorselectionpopup";

  static final String HV_ROW            = "row";
  static final String HV_COLUMN         = "column";
  static final String HV_PARENT_SERVLET = "parent";
  static final String HV_COLOR_IMAGE    = "colorimage";
  static final String HV_COLOR_VALUE    = "colorvalue";
  static final String HV_TARGET_VALUE   = "targetvalue";
  static final String HV_BK_UNCHANGED_COLOR = "bkunchangedcolor";
  static final String HV_GRID_UNCHANGED_COLOR = "gridunchangedcolor";
  static final String HV_UNCHANGED_COLOR = "unchangedcolor";
  static final String HV_METRIC_ID            = "metric_id";
  static final String HV_COL_SEQ           = "column_sequence";
  static final String HV_PRESENTATION_COLUMN_ID   = "presentation_column_id";
  static final String HV_PRESENTATION_ID        = "presentation_id";
  static final String HV_PRESENTATION_ID_P        = "presentid";
  static final int NUM_COLORS = 40;
  /**
   * Swatch values and legend image names, refilled on each producePageData call; index k holds
   * value k+1 and image legend_<k+1>_rect.gif.
   */
  int[] colorArray = new int[NUM_COLORS];
  String[] colorImages = new String[NUM_COLORS];

  public Colorselectionpopup() {
    super();
    this.setPopup(true);
  }

  /**
   * Returns the session data map filled for the template; on a database or parsing error the map
   * still goes back holding only what was put before the failure.
   */
  HashMap producePageData() {
    int metricid = 0;
    int colseq = 0;
    int prescolid = 0;
    int presentid = 0;
    final HashMap data = getSessionData();
    final int NUM_PER_ROW = 8;
    String parent = "";
    String target = "";
    String displayname = "";
    String colorvalue = "0";

    // 40 colors at 8 per row gives 5 rows; if NUM_COLORS were not a multiple of 8, the colors past
    // the last full row would get no cell.
    int numRows = colorArray.length / NUM_PER_ROW;
    for (int i=0 ; i < NUM_COLORS; i++) {
      colorArray[i] = i+1;
      colorImages[i] = "legend_"+(new Integer(i+1)).toString()+"_rect.gif";
    }

    // With the empty catch, a read that fails leaves it and every later value in this block at the
    // defaults set above.
    try {
      metricid =  getIntParameterValue("metricid",-1,0);
      colseq   = getIntParameterValue("colseq",-1,0);
      prescolid = getIntParameterValue(
        HV_PRESENTATION_COLUMN_ID,-1,0);
      presentid = getIntParameterValue(
        HV_PRESENTATION_ID,-1,0);
      parent = getStringParameterValue(HV_PARENT_SERVLET,"",0);
      target = getStringParameterValue("target","",0);
      colorvalue = getStringParameterValue("color");
      displayname = getStringParameterValue("displayname");
    } catch (Exception e) {
    }

    if (target == null) target ="";

    // Cleared before the queries put their results, so a display name, color or column name left
    // in the session by an earlier call cannot pass the null checks below.
    data.clear();
    data.put("title", "Example Enterprise Compliance Platform");
    
    int dashboardId = getIntParameterValue("dashboardid", -1, 0);
    data.put("dashboardid", ""+dashboardId);
    Connection conn = null;
    try {
      conn = getDefaultConnection(CLASS_ID, false);
      // The ids are concatenated into the SQL and only the first row is read; when no row matches,
      // displayname and colorvalue stay absent from data.
      SQLHelper.executeQuery(conn,
      "select display_name, color from si_presentation_columns "
      + " where metric_id = " + metricid
      + " and presentation_id = " + presentid
      + " and column_sequence = " + colseq
      + " and presentation_column_id = " + prescolid,
      new ResultHandler() {
                        public void handle(ResultSet rs)
        throws SQLException {
                                if (rs.next()) {
          data.put("displayname",rs.getString(1));
                                  data.put("colorvalue",rs.getString(2));
                                }
                        }
                });

      // A color given in the request wins over the stored one; with neither, "0" marks no swatch,
      // since 0 - 1 matches no index.
      if (colorvalue == null) {
        if (data.get("colorvalue") != null) {
          colorvalue = data.get("colorvalue").toString();
        } else {
          colorvalue = "0";
        }
      }
      // A stored display name replaces the one read from the request; otherwise the metric's user
      // column name is used, or an empty string.
      if (data.get("displayname") != null) {
        displayname = data.get("displayname").toString();
      } else {
        SQLHelper.executeQuery(conn,
          "select user_column_name "
          + " from   si_metric_columns "
          + " where  metric_id = " + metricid
          + "    and column_sequence = " + colseq,
          new ResultHandler() {
                        public void handle(ResultSet rs)
            throws SQLException {
                                if (rs.next()) {
                                  data.put("columnname",rs.getString(1));
                                }
                        }
                });
        if (data.get("columnname") != null) {
          displayname = data.get("columnname").toString();
        } else {
          displayname = "";
        }
      }
      final HashMap[] rows = new HashMap[numRows];
      HashMap[] columns = null;
      HashMap column = null;
      int i=0;
      int j=0;
      for (i=0; i<rows.length; i++) {
        columns = new HashMap[NUM_PER_ROW];
        rows[i] = new HashMap();
        rows[i].put(HV_COLUMN, columns);
        for (j = 0; j < columns.length; j++) {
          column = new HashMap();
          columns[j] = column;
          column.put("dashboardid", ""+dashboardId);
          column.put(HV_METRIC_ID, new Integer(metricid));
          column.put(HV_COL_SEQ, new Integer(colseq));
          column.put(HV_PRESENTATION_COLUMN_ID
            , new Integer(prescolid));
          column.put(HV_PRESENTATION_ID
            , new Integer(presentid));
          column.put(HV_PARENT_SERVLET, parent);
          // Cell (i, j) takes index j + i*8, so row 2, column 3 gets index 19, value 20 and
          // legend_20_rect.gif.
          column.put(HV_COLOR_VALUE
            , new Integer(colorArray[j+i*NUM_PER_ROW]));
          column.put(HV_COLOR_IMAGE
            , colorImages[j+i*NUM_PER_ROW]);
          if (colorvalue != null) {
            // Only the swatch whose value equals the current color gets border 1: colorvalue "10"
            // marks index 9, which is row 1, column 1. A non-numeric color throws here, the outer
            // catch logs it, and the rows never reach data.
            if ((Integer.valueOf(colorvalue).intValue()-1
              == j+i*NUM_PER_ROW)) {
              column.put("bordervalue", "1");
            } else {
              column.put("bordervalue", "0");
            }
          }
          column.put(HV_TARGET_VALUE, target);
          if (target != null) {
            if (target.equals("bkcolor")) {
              // Editing the background passes the grid's unchanged color, and editing the grid
              // passes the background's; any other target puts no unchanged color.
              column.put(HV_UNCHANGED_COLOR,
                  this.getStringParameterValue(HV_GRID_UNCHANGED_COLOR));
            } else if (target.equals("gridcolor")) {
              column.put(HV_UNCHANGED_COLOR,
                  this.getStringParameterValue(HV_BK_UNCHANGED_COLOR));
            }
          }
        } //j
      } //i
      data.put(HV_ROW, rows);
      data.put("dashboardid", ""+dashboardId);
      data.put(HV_METRIC_ID, new Integer(metricid));
      data.put(HV_COL_SEQ, new Integer(colseq));
      data.put(HV_PRESENTATION_COLUMN_ID, new Integer(prescolid));
      data.put(HV_PRESENTATION_ID, new Integer(presentid));
      data.put(HV_PARENT_SERVLET, parent);
      data.put(HV_COLOR_VALUE, colorvalue);
      data.put("displayname", displayname);
      // With return=true, the display name from the request replaces the looked-up one.
      if (this.getStringParameterValue("return") != null
          && this.getStringParameterValue("return").equalsIgnoreCase("true")) {
        data.put("displayname", this.getStringParameterValue("displayname"));
      }
      data.put(HV_TARGET_VALUE, target);
      if (target != null) {
        if (target.equals("bkcolor")) {
          data.put(HV_UNCHANGED_COLOR,
              this.getStringParameterValue(HV_GRID_UNCHANGED_COLOR));          
        } else if (target.equals("gridcolor")) {
          data.put(HV_UNCHANGED_COLOR,
              this.getStringParameterValue(HV_BK_UNCHANGED_COLOR));
        }
      }
    } catch (Exception e) {
      // Any failure, including getting the connection, is only logged; the connection is handed
      // back below once obtained.
      Logger.error(CLASS_ID, "exception: " + e.toString(), null);
    } finally {
      if (conn != null) {
        returnConnection(conn);
      }
    }
    return data;
  }

  HashMap validateFormData() {
    return null;
  }

  String getTemplateName() {
    return "dashboard_color_selection_template.htmp";
  }

  String getSubmitPage() {
    return "/";
  }

  String getCancelPage() {
    return getSubmitPage();
  }
  
  protected Object[] getAllowences() {
    return Dashnavig.ALLOWED_RESPS;
  }
}
