/*
 * Builds the data for a popup of 40 numbered color swatches in five rows of eight, without
 * database access. Each cell holds its color value and legend image, plus the targetvalue and
 * targetimage request parameters, so those can go back with the chosen swatch. Unlike the
 * session-based color popups, it starts from a fresh map.
 */
package com.fendatix.systemi.client.servlet.servant;

import java.util.HashMap;

public class Colorselectionpopupmultirow extends BaseFormProcessor {

  static final String CLASS_ID          = "Colorselectionpopupmultirow";

  static final String HV_ROW            = "row";
  static final String HV_COLUMN         = "column";
  static final String HV_COLOR_IMAGE    = "colorimage";
  static final String HV_COLOR_VALUE    = "colorvalue";
  static final String HV_TARGET_VALUE   = "targetvalue";
  static final String HV_TARGET_IMAGE   = "targetimage";
  static final int NUM_COLORS = 40;
  int[] colorArray = new int[NUM_COLORS];
  String[] colorImages = new String[NUM_COLORS];

  public Colorselectionpopupmultirow() {
    super();
    this.setPopup(true);
  }

  HashMap producePageData() {
    final HashMap data = new HashMap();
    final int NUM_PER_ROW = 8;
    final String targetValue;
    final String targetImage;
    // 40 / 8 = 5 rows; cell (i, j) uses index j + i*8, so row 4, column 7 is index 39 with value
    // 40.
    int numRows = colorArray.length / NUM_PER_ROW;
    for (int i=0 ; i < NUM_COLORS; i++) {
      colorArray[i] = i+1;
      colorImages[i] = "legend_"+(i+1)+"_rect.gif";
    }

    targetValue = getStringParameterValue(HV_TARGET_VALUE);
    targetImage = getStringParameterValue(HV_TARGET_IMAGE);
    getStringParameterValue("targettype");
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
          // The same target value and image go into every cell, only the color differs.
          column.put(HV_TARGET_VALUE, targetValue);
          column.put(HV_TARGET_IMAGE, targetImage);
          
        } //j
      } //i
      data.put(HV_ROW, rows);

    return data;
  }

  HashMap validateFormData() {
    return null;
  }

  String getTemplateName() {
    return "report_column_color_selection_template.htmp";
  }

  String getSubmitPage() {
    return "/";
  }

  String getCancelPage() {
    return getSubmitPage();
  }
  
  String getExpiredPage() {
    return "Expiredpopup";
  }
}
