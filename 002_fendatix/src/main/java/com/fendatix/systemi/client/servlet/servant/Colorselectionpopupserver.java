/*
 * Builds the data for a popup of 40 numbered color swatches in five rows of eight, without
 * database access. It reads the target request parameter once and puts it in every cell next to
 * that cell's color value and legend image. The data lives in the session map, which is cleared
 * first so nothing from an earlier page reaches the template.
 */
package com.fendatix.systemi.client.servlet.servant;

import java.util.HashMap;

public class Colorselectionpopupserver extends BaseFormProcessor {

  static final String CLASS_ID          = "Colorselectionpopupserver";

  static final String HV_ROW            = "row";
  static final String HV_COLUMN         = "column";
  static final String HV_COLOR_IMAGE    = "colorimage";
  static final String HV_COLOR_VALUE    = "colorvalue";
  static final String HV_TARGET_VALUE   = "targetvalue";
  static final int NUM_COLORS = 40;
  int[] colorArray = new int[NUM_COLORS];
  String[] colorImages = new String[NUM_COLORS];

  public Colorselectionpopupserver() {
    super();
    this.setPopup(true);
  }

  HashMap producePageData() {
    final HashMap data = getSessionData();
    final int NUM_PER_ROW = 8;
    final String target;
    // 5 rows; cell (i, j) takes index j + i*8, so row 0, column 5 holds value 6 and
    // legend_6_rect.gif.
    int numRows = colorArray.length / NUM_PER_ROW;
    for (int i=0 ; i < NUM_COLORS; i++) {
      colorArray[i] = i+1;
      colorImages[i] = "legend_"+(new Integer(i+1)).toString()+"_rect.gif";
    }

    target = getStringParameterValue("target");
    
    data.clear();
    data.put("title", "Example Enterprise Compliance Platform");
    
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
          column.put(HV_COLOR_VALUE
            , new Integer(colorArray[j+i*NUM_PER_ROW]));
          column.put(HV_COLOR_IMAGE
            , colorImages[j+i*NUM_PER_ROW]);
          column.put(HV_TARGET_VALUE, target);
          
        } //j
      } //i
      data.put(HV_ROW, rows);

    return data;
  }

  HashMap validateFormData() {
    return null;
  }

  String getTemplateName() {
    return "dashboard_color_selection_template_server.htmp";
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
