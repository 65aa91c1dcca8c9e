/*
 * Builds and saves the edit form for a dashboard's grid of charts. producePageData first applies
 * an optional color and display-name change and any requested deletion through checkAndDelete,
 * then walks the grid row by row and fills one map per chart with its assigned metric columns,
 * associated reports and dashboards, chart type, interval and description. Missing chart rows are
 * created on the way by getPresentationId. validateFormData checks the submitted values of every
 * chart, writes them to the presentation tables and commits or rolls back. When update=1 it
 * renders the page again through producePageData. Both methods share the session data map returned
 * by getSessionData, and validateFormData reads entries from it that an earlier producePageData
 * run left there.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.sql.ResultHandler;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.util.HttpUtils;

import java.awt.Dimension;
import java.security.AccessControlException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

// Edit page for the layout of a dashboard: chart names, types, intervals,
// assigned metrics and associated reports / dashboards of each chart.
public final class Dashboardlayout extends BaseFormProcessor {
	
    /**
     * Tag passed to every Logger call and to getDefaultConnection as the connection owner name.
     */
    private static final String CLASS_ID = "Dashboardlayout";

    /**
     * Request parameter names and page-map keys. Many of them are also prefixes joined to a chart
     * position, so PRESENT_NAME for position 5 becomes the form field "presentname5".
     * producePageData, validateFormData and putInHash all build those names the same way.
     */
    public static final String PRESENTATION_ID_P         = "presentid";
    public static final String PRESENTATION_ID           = "presentation_id";
    public static final String PRESENT_DURATION          = "duration";
    public static final String PRESENT_DURATION_VAL      = "durationval";
    public static final String DURATION_UNITS            = "units";
    public static final String UNIT_NAME                 = "unitname";
    public static final String SELECTED_DURATION         = "durselected";
    public static final String CHART_TYPE                = "charttype";
    public static final String CHECKED_CHART             = "charttypchecked";
    public static final String PRESENT_NAME              = "presentname";
    public static final String PRESENT_NAME_VAL          = "presentnameval";
    public static final String CHART_NAME                = "chartname";
    public static final String CHART_VAL                 = "charttval";
    public static final String METRIC_NAME               = "metricname";
    public static final String METRIC_NUM                = "mnum";
    public static final String DASHBOARD_NUM             = "dnum";
    public static final String COMPL_METRIC_NAME         = "metricfullname";
    public static final String ASSGN_METRICS             = "metricdef";
    public static final String DEL_METRIC_BTN            = "delmetricp";
    public static final String FILTER_METRIC_BTN         = "filtermetricp";
    public static final String EDIT_FILTER_BTN           = "editfilter";
    public static final String ADD_FILTER_BTN            = "addfilter";
    public static final String PARAM_ASSOC_DASH_BTN      = "paramassocdash";
    public static final String PARAM_ASSOC_REPORT_BTN    = "paramassocreport";
    public static final String EDIT_PARAM_BTN            = "editparam";
    public static final String ADD_PARAM_BTN             = "addparam";
    /**
     * Package-private pair. The page stores the field name "numyaxes" + position under NUM_Y_AXES
     * and the count under NUM_Y_AXES_V. validateFormData reads the field back as an integer.
     */
    static final String NUM_Y_AXES                       = "numyaxes";
    static final String NUM_Y_AXES_V					 = "numyaxesvalue";
    static final String NUM_X_AXES                       = "numxaxes";
    static final String NUM_X_AXES_V       		         = "numxaxesvalue";
    public static final String COLOR_METRIC_BTN          = "colormetricp";
    public static final String COLOR_INDEX               = "colorindex";
    public static final String COLOR_BUTTON              = "colorbutton";
    public static final String METRIC_ID                 = "metricid";
    public static final String COLUMN_SEQUENCE           = "colseq";    
    public static final String PRESENTATION_COLUMN_ID    = "presentation_column_id";
    /**
     * Unlike the other constants, the value is upper case. It serves both as the map key for a
     * chart's description and as the form-field prefix, for example "CHART_DESCRIPTION3".
     */
    public static final String CHART_DESCRIPTION         = "CHART_DESCRIPTION";
    public static final String DESCRIPTION               = "description";
    
    /**
     * Holds 40 image names where index k maps to "button_color_" + (k + 1) + ".gif".
     * producePageData refills it on every render before it is read, so a color number n always
     * maps to index n - 1.
     */
    String[] colorImages = new String[40];
    
    public Dashboardlayout() {
        // wrap the page content
        setUseWrapper(true);
    }
	
	// get the page context
	HashMap producePageData() throws AccessControlException {

        // l1 is the start time for the "get connection takes" debug entry further down. This first
        // debug call logs an elapsed time of about zero.
        long l1 = System.currentTimeMillis();
        Logger.debug(CLASS_ID, "1: " + (System.currentTimeMillis() - l1), null);

		// The session map is reused across requests, so it is emptied first and no entries from an
		// earlier render stay behind. checkAndDelete writes its erroralert into the same map after
		// this point, so that alert survives the render.
		HashMap result = getSessionData();
		result.clear();
		
		result.put("DSH_MNG","_on");
	
		// For Help
		result.put("helppage", "Create_Dashboard_Charts.htm");
		
		// For Nav
        result.put("page", getStringParameterValue("page", "1", 0));
        
        // Example: i = 0 gives "button_color_1.gif" and i = 39 gives "button_color_40.gif". This
        // is the range reached by the default index 16 + n and by stored color numbers 1 to 40.
        for (int i = 0; i < 40; i++) {
            colorImages[i] = "button_color_" + new Integer(i + 1).toString() + ".gif";
        }

		// For general info.
	    int dashboardId = getIntParameterValue("dashboardid", -1, 0);
		// A missing or unusable dashboardid falls back to -1. The page then gets only the error
		// alert and no database work is done.
		if (dashboardId < 0) {
            result.put("erroralert", getResource().getString("erroralert"));
            return result;
        }

        // Stored as text, like every other value placed in the page map.
        result.put("dashboardid", dashboardId + "");

        // Passed later to Dashboardchartpropertiesutil.updateColumnPropertiesToDB for every chart.
        String userId = getSession().getValue("userid").toString();
        String enterpriseId = getSession().getValue("enterpriseid").toString();

        // keep the incoming search name so that the list page can be restored
		result.put("SEARCH_NAME",
				getStringParameterValue("SEARCH_NAME", "", 0));
        
    	// Final alias so the anonymous ResultHandler below can write into the result map.
    	final HashMap map = result;

        // Value holder filled inside a query handler: height holds the dashboard's row count and
        // width its column count. Each stays 0 if the handler never sets it.
        Dimension dimension = new Dimension();
		final int did = dashboardId;
		
        // If getting the connection fails, the error is only logged and connection stays null. The
        // first call on it inside the try block then throws, and the outer catch returns the
        // partly filled result.
        Connection connection = null;
        try {
            connection = getDefaultConnection(CLASS_ID, false);
        } catch (SQLException e) {
            Logger.error(CLASS_ID, "Exception: " + e, e);
        }
        
        final Connection finalConnection = connection;
        
        long l2 = System.currentTimeMillis();
        Logger.debug(CLASS_ID, "get connection takes: " + (l2 - l1), null);
        
        long l3 = l2;
        
        try {
            // The owner check runs before any write. AccessControlException is unchecked, so it is
            // caught by the catch block below, which logs it and returns the result without
            // "dashboardrow". It does not reach the caller.
            if (!isDashboardOwner(finalConnection, did)) {
                throw new AccessControlException("Invalid or not allowed db id specified");
            }
            // The color/display-name update runs only when all six parameters are present, which
            // is the case for the color button's request. Its values are bound as statement
            // parameters instead of being joined into the SQL text.
            final String finalColor = getStringParameterValue("color");
            final String finalDisplayname = getStringParameterValue("displayname");
            final String finalMetricid = getStringParameterValue(METRIC_ID);
            final String finalPresentationId = getStringParameterValue(PRESENTATION_ID);
            final String finalColseq = getStringParameterValue(COLUMN_SEQUENCE);
            final String finalPresentationColumnId = getStringParameterValue(PRESENTATION_COLUMN_ID);
            if ( finalColor != null && finalDisplayname != null && finalMetricid != null &
                    (finalPresentationId != null & finalColseq != null) && finalPresentationColumnId != null ) {
                // The update is committed on its own. On any failure it is rolled back and logged,
                // the render continues and the page gets no error alert.
                String strSql = "update si_presentation_columns set color = ?" 
                    + ", display_name = ?" 
                    + " where metric_id = ?" 
                    + " and presentation_id = ?"
                    + " and column_sequence = ?"
                    + " and presentation_column_id = ?";
                PreparedStatement ps = null;
                try {
                    ps = finalConnection.prepareStatement(strSql);
                    ps.setString(1, finalColor);
                    ps.setString(2, finalDisplayname);
                    ps.setString(3, finalMetricid);
                    ps.setString(4, finalPresentationId);
                    ps.setString(5, finalColseq);
                    ps.setString(6, finalPresentationColumnId);
                    ps.executeUpdate();
                    finalConnection.commit();
                } catch (Exception e) {
                    Logger.error(CLASS_ID, "Exception: " + e, e);
                    try {
                        finalConnection.rollback();
                    } catch (Exception re) {
                        Logger.error(CLASS_ID, "Exception: " + re, re);
                    }
                } finally {
                    if (ps != null) {
                        try {
                            ps.close();
                        } catch (SQLException ce) {
                            Logger.error(CLASS_ID, "Exception: " + ce, ce);
                        }
                    }
                }
            }
            
            long l3_1 = System.currentTimeMillis();
            Logger.debug(CLASS_ID, "update color buttons takes: " + (l3_1 - l3), null);
            
            l3 = l3_1;
            
            // first, check whether there is a need to delete some stuff
            checkAndDelete(finalConnection, did);
            
            long l3_2 = System.currentTimeMillis();
            Logger.debug(CLASS_ID, "check and delete takes: " + (l3_2 - l3), null);
            
            l3 = l3_2;
			
            // get the Intervals
            final HashMap[] intervals = SQLHelper.getLookupTable(finalConnection, "DISP_DASHBOARD_IN_TYPE");
		    // Each entry is a map with at least a "lucode" key. This shared array stays unmarked;
		    // every chart gets its own cloned copy to mark the selected interval.
		    result.put("intervalArray", intervals);
			
			// The join with SI_USER_DASHBOARDS and the user id appended below mean a row comes
			// back only for the session user's dashboard.
			final String dashNameSql = "SELECT A.DASHBOARD_NAME, A.DASHBOARD_ROWS, A.DASHBOARD_COLUMNS FROM SI_DASHBOARDS A, SI_USER_DASHBOARDS B WHERE A.DASHBOARD_ID= " + did ;
			
			// executes and puts the dashboard name into the result.
			// check whether the dashboard id is correct and got the name of the dashboard                        
			SQLHelper.executeQuery(finalConnection, new StringBuffer(dashNameSql).append(" AND A.DASHBOARD_ID = B.DASHBOARD_ID AND B.USER_ID = ").append(getSession().getValue("userid").toString()).toString(),
					new ResultHandler() {
                        // only one record will be retrieved
                        public void handle(ResultSet rs)
                                    throws SQLException {
                            if (rs.next()) {
                                map.put("dashboardname", rs.getString(1));
			                    // height and width come from DASHBOARD_ROWS and DASHBOARD_COLUMNS.
			                    // They drive every loop below and the position formula.
			                    dimension.height = rs.getInt(2);
			                    dimension.width = rs.getInt(3);
                            } else {
                                // When the query returns no row, this unchecked exception ends the
                                // render through the outer catch, so "dashboardrow" is never set.
                                throw new AccessControlException("Invalid or not allowed db id specified");
                            }
						}
					});
            
            long l3_3 = System.currentTimeMillis();
            Logger.debug(CLASS_ID, "get row & column numbers takes: " + (l3_3 - l3), null);
			
            l3 = l3_3;
            
            // retrieve presentation types for charts
            HashMap[] presentTypeArray = SQLHelper.getLookupTable(finalConnection,
                    "PRESENTATION_TYPE",
                    " AND NVL(FACTOR, 0) > 0 ORDER BY FACTOR");
            // Only types with a positive FACTOR are listed, sorted by FACTOR. The position i in
            // this array becomes the radio suffix i + 1 in CHART_VAL and CHECKED_CHART.
            result.put("presentTypeArray", presentTypeArray);
            
			// Example: 2 rows and 3 columns give "6".
			result.put("numcharts", (dimension.width * dimension.height) + "");
			
			// Each row map holds its column maps under "dashboardcol". putInHash later reads this
			// same structure back from the session map.
			HashMap[] rows = new HashMap[dimension.height];
			for (int row = 0; row < dimension.height; row++) {
				HashMap[] cols = new HashMap[dimension.width];
				rows[row] = new HashMap();
				rows[row].put("dashboardcol", cols);
				
                for (int col = 0; col < dimension.width; col++) {
					HashMap columnInfo = new HashMap();
					cols[col]= columnInfo;
				
                    // Positions are numbered row by row. With width 3, row 1 and column 2 give 3 *
                    // 1 + 2 = 5, the same number used as field suffix, as PRESENTATION_POSITION
                    // and in validateFormData's loop.
                    final int pos = dimension.width * row + col;
                    // presentation id of the chart at this position, created if missing
                    long tempId1 = getPresentationId(finalConnection, this, dashboardId, pos, true);
                    // getPresentationId commits or rolls back the shared connection itself and
                    // returns -1 if creating the row failed. The field names below carry the
                    // position as suffix, for example "presentname5", "units5" and "duration5".
                    columnInfo.put(PRESENT_NAME, PRESENT_NAME + pos);
                    columnInfo.put(UNIT_NAME, UNIT_NAME + pos);
                    columnInfo.put(PRESENT_DURATION, PRESENT_DURATION + pos);
                    columnInfo.put(PRESENTATION_ID_P, "" + pos);
                    columnInfo.put("dashboardid",  "" + dashboardId);
                    columnInfo.put("anchor",  "anchor" + tempId1);
                    columnInfo.put("pid", "" + tempId1);
              
                    long l3_4 = System.currentTimeMillis();
                    Logger.debug(CLASS_ID, "Chart Number: " + pos, null);

                    // Maps an AXIS_NUM code to its display name. Below, any name containing "Y"
                    // counts as a Y axis and every other name as an X axis. The lookup is reloaded
                    // for each chart.
                    final HashMap axisNames = SQLHelper.getLookupNameMap(finalConnection, "AXIS_NUM");
                    // assigned metric columns, the 8th column tells whether a filter exists
                    String strSql = "SELECT SI_PRESENTATION_COLUMNS.METRIC_ID, SI_PRESENTATION_COLUMNS.COLUMN_SEQUENCE, SI_DASHBOARD_PRESENTATIONS.PRESENTATION_ID, SI_METRICS.METRIC_NAME, SI_METRIC_COLUMNS.USER_COLUMN_NAME, SI_METRIC_COLUMNS.COLUMN_NAME, SI_PRESENTATION_COLUMNS.AXIS_NUM, 'Y', SI_PRESENTATION_COLUMNS.COLOR, SI_PRESENTATION_COLUMNS.PRESENTATION_COLUMN_ID, SI_METRICS.DESCRIPTION"
                        + " FROM SI_PRESENTATION_COLUMNS, SI_DASHBOARD_PRESENTATIONS, SI_METRICS, SI_METRIC_COLUMNS"
                        + " WHERE SI_DASHBOARD_PRESENTATIONS.PRESENTATION_ID=SI_PRESENTATION_COLUMNS.PRESENTATION_ID"
                        + " AND SI_PRESENTATION_COLUMNS.METRIC_ID=SI_METRICS.METRIC_ID AND SI_PRESENTATION_COLUMNS.METRIC_ID=SI_METRIC_COLUMNS.METRIC_ID"
                        + " AND SI_PRESENTATION_COLUMNS.PRESENTATION_COLUMN_ID>0"
                        + " AND SI_PRESENTATION_COLUMNS.COLUMN_SEQUENCE=SI_METRIC_COLUMNS.COLUMN_SEQUENCE AND SI_DASHBOARD_PRESENTATIONS.DASHBOARD_ID=" + dashboardId
                        + " AND SI_DASHBOARD_PRESENTATIONS.PRESENTATION_POSITION=" + pos
                        + " AND EXISTS (SELECT 1 FROM SI_PRESENTATION_FILTERS WHERE "
                        + " SI_PRESENTATION_FILTERS.METRIC_ID=SI_METRICS.METRIC_ID AND SI_PRESENTATION_FILTERS.PRESENTATION_ID=SI_PRESENTATION_COLUMNS.PRESENTATION_ID AND SI_PRESENTATION_FILTERS.COLUMN_SEQUENCE=SI_PRESENTATION_COLUMNS.COLUMN_SEQUENCE AND SI_PRESENTATION_FILTERS.PRESENTATION_COLUMN_ID=SI_PRESENTATION_COLUMNS.PRESENTATION_COLUMN_ID)"
                        + " UNION SELECT SI_PRESENTATION_COLUMNS.METRIC_ID, SI_PRESENTATION_COLUMNS.COLUMN_SEQUENCE, SI_DASHBOARD_PRESENTATIONS.PRESENTATION_ID,"
                        + " SI_METRICS.METRIC_NAME, SI_METRIC_COLUMNS.USER_COLUMN_NAME, SI_METRIC_COLUMNS.COLUMN_NAME, SI_PRESENTATION_COLUMNS.AXIS_NUM, 'N'"
                        + ", SI_PRESENTATION_COLUMNS.COLOR"
                        + ", SI_PRESENTATION_COLUMNS.PRESENTATION_COLUMN_ID"
                        + ", SI_METRICS.DESCRIPTION"
                        + " FROM SI_PRESENTATION_COLUMNS, SI_DASHBOARD_PRESENTATIONS, SI_METRICS, SI_METRIC_COLUMNS"
                        + " WHERE SI_DASHBOARD_PRESENTATIONS.PRESENTATION_ID=SI_PRESENTATION_COLUMNS.PRESENTATION_ID"
                        + " AND SI_PRESENTATION_COLUMNS.METRIC_ID=SI_METRICS.METRIC_ID AND SI_PRESENTATION_COLUMNS.METRIC_ID=SI_METRIC_COLUMNS.METRIC_ID"
                        + " AND SI_PRESENTATION_COLUMNS.PRESENTATION_COLUMN_ID>0"
                        + " AND SI_PRESENTATION_COLUMNS.COLUMN_SEQUENCE=SI_METRIC_COLUMNS.COLUMN_SEQUENCE AND SI_DASHBOARD_PRESENTATIONS.DASHBOARD_ID=" + dashboardId
                        + " AND SI_DASHBOARD_PRESENTATIONS.PRESENTATION_POSITION=" + pos
                        + " AND NOT EXISTS (SELECT 1 FROM SI_PRESENTATION_FILTERS WHERE "
                        + " SI_PRESENTATION_FILTERS.METRIC_ID=SI_METRICS.METRIC_ID AND SI_PRESENTATION_FILTERS.PRESENTATION_ID=SI_PRESENTATION_COLUMNS.PRESENTATION_ID AND SI_PRESENTATION_FILTERS.COLUMN_SEQUENCE=SI_PRESENTATION_COLUMNS.COLUMN_SEQUENCE AND SI_PRESENTATION_FILTERS.PRESENTATION_COLUMN_ID=SI_PRESENTATION_COLUMNS.PRESENTATION_COLUMN_ID)"
                        + " ORDER BY 10";
                    
                    // The UNION returns filtered columns with 'Y' in column 8 and unfiltered ones
                    // with 'N', sorted by PRESENTATION_COLUMN_ID. The handler reads the rows
                    // twice: first to count Y and X columns, then to build one map per column.
                    SQLHelper.executeQuery(finalConnection, strSql, new ResultHandler() {
                            public void handle(ResultSet rs)
                            throws SQLException {
                                    ArrayList al = new ArrayList();
                                    int metricCount = 0;
                                    int countYAxis = 0;
                                    int countXAxis = 0;
                                    int yColorIndex = 0;
                                    
                                    int numYAxes = 0;
                                    int numXAxes = 0;
                                    
                                    long l3_4_1_1 = System.currentTimeMillis();
                                    Logger.debug(CLASS_ID, "database access of Assigned Metrics takes: " + (l3_4_1_1 - l3_4), null);
                                    
                                    while (rs.next()) {
                                        String axis2 = axisNames.get(rs.getString(7)).toString();
                                        if (axis2.indexOf("Y") >= 0) {
                                            numYAxes++;
                                        } else {
                                            numXAxes++;
                                        }
                                    }
                                    // Rewinds for the second pass. JDBC allows beforeFirst only on
                                    // a scrollable result set.
                                    rs.beforeFirst();
                                    
                                    long l3_4_1_2 = System.currentTimeMillis();
                                    Logger.debug(CLASS_ID, "extra while loop takes: " + (l3_4_1_2 - l3_4_1_1), null);
                                    
                                    while (rs.next()) {
                                        // metricCount and al.size() grow together, one per row.
                                        // numYAxes/numXAxes hold the totals, while
                                        // countYAxis/countXAxis reach the same totals only when
                                        // the loop ends.
                                        metricCount++;
                                        // the maps are created per row so that they are unique
                                        HashMap temp2 = new HashMap();
                                        HashMap temp3 = new HashMap();
                                        HashMap tempColor = new HashMap();
                                        HashMap condTemp = new HashMap();
                                        addLabelNames(temp2);
                                        addLabelNames(temp3);
                                        addLabelNames(tempColor);
                                        addLabelNames(condTemp);
                                        
                                        int colorIndex = 0;
                                        String bg = "";
                                        String axis = axisNames.get(rs.getString(7)).toString();
                                        if (axis.indexOf("Y") >= 0) {
                                            yColorIndex++;
                                            countYAxis++;
                                        } else {
                                            countXAxis++;
                                        }

                                        // A COLOR of 0 means no stored color. The default then
                                        // depends on how many Y rows came before. Example: the
                                        // first Y row without a color has yColorIndex 1, so its
                                        // index is 17 and its image is colorImages[16],
                                        // "button_color_17.gif". A stored color 5 uses
                                        // "button_color_5.gif".
                                        int colColor = rs.getInt(9);

                                        // These keys are overwritten on every row, so after the
                                        // loop they hold the values of the last row in the query's
                                        // order.
                                        columnInfo.put(METRIC_ID, rs.getString(1));
                                        columnInfo.put(COLUMN_SEQUENCE, rs.getString(2));
                                        columnInfo.put(PRESENTATION_COLUMN_ID, rs.getString(10));

                                        if (colColor == 0) {
                                            columnInfo.put(COLOR_INDEX, new Integer(16 + yColorIndex).toString());
                                        } else {
                                            columnInfo.put(COLOR_INDEX, new Integer(colColor).toString());
                                        }

                                        if (axis.indexOf("Y") >= 0) {
                                            if (colColor == 0) {
                                                if (yColorIndex == 0) {
                                                    yColorIndex++;
                                                }
                                                bg = colorImages[16 + yColorIndex - 1];
                                            } else {
                                                bg = colorImages[colColor - 1];
                                            }
                                        }
                                        // This query string carries the exact parameters
                                        // checkAndDelete reads for a column deletion: delete=1,
                                        // metricid, colseq, presentid (the grid position),
                                        // presentation_id and presentation_column_id. submit.x=1
                                        // and update=1 are sent with them.
                                        temp3.put(DEL_METRIC_BTN,
                                                "submit.x=1"
                                                + "&update=1"
                                                + "&delete=1"
                                                + "&metricid=" + rs.getString(1)
                                                + "&colseq=" + rs.getString(2)
                                                + "&"
                                                + PRESENTATION_ID_P
                                                + "="
                                                + pos
                                                + "&"
                                                + PRESENTATION_ID
                                                + "="
                                                + rs.getString(3) +
                                                "&presentation_column_id=" + rs.getString(10)
                                        );
                                        // The template gets an empty pid for the Y row when the
                                        // chart has exactly one Y column and one X column. Every
                                        // other row gets the presentation id.
                                        if (numYAxes == 1 && numXAxes == 1 && axis.indexOf("Y") >= 0) {
                                            temp3.put("pid", "");
                                        } else {
                                            temp3.put("pid", rs.getString(3));
                                        }
                                        
                                        // The same identifiers as the delete button but without
                                        // submit.x and update. The same string is built again into
                                        // condTemp for the color-condition button.
                                        temp3.put(FILTER_METRIC_BTN,
                                                "delete=1"
                                                + "&metricid=" + rs.getString(1)
                                                + "&colseq=" + rs.getString(2)
                                                + "&"
                                                + PRESENTATION_ID_P
                                                + "="
                                                + pos
                                                + "&"
                                                + PRESENTATION_ID
                                                + "="
                                                + rs.getString(3)
                                                + "&presentation_column_id=" + rs.getString(10)
                                        );
                                        
                                        condTemp.put(FILTER_METRIC_BTN,
                                                "delete=1"
                                                + "&metricid=" + rs.getString(1)
                                                + "&colseq=" + rs.getString(2)
                                                + "&"
                                                + PRESENTATION_ID_P
                                                + "="
                                                + pos
                                                + "&"
                                                + PRESENTATION_ID
                                                + "="
                                                + rs.getString(3)
                                                + "&presentation_column_id=" + rs.getString(10)
                                        );
                                        
                                        // temp2 is the row map placed in the list. It refers to
                                        // temp3 under both keys, so later puts into temp3 are
                                        // visible through both.
                                        temp2.put(DEL_METRIC_BTN, temp3);
                                        temp2.put(FILTER_METRIC_BTN, temp3);
                                        
                                        temp3.put("dashboardid",  "" + dashboardId);
                                        tempColor.put("dashboardid",  "" + dashboardId);
                                        condTemp.put("dashboardid",  "" + dashboardId);
                                        condTemp.put("pos",  "" + pos);
                                        
                                        if (colColor == 0) {
                                            // Stored here as an Integer, while columnInfo above
                                            // receives the same number as a String.
                                            tempColor.put(COLOR_INDEX, new Integer(16 + yColorIndex));
                                        } else {
                                            tempColor.put(COLOR_INDEX, new Integer(colColor));
                                        }
                                        tempColor.put(COLOR_BUTTON, bg);
                                        // The color button passes the five identifiers that the
                                        // color/display-name update at the top of producePageData
                                        // uses in its WHERE clause. The color and displayname
                                        // values come from elsewhere in the request.
                                        tempColor.put(COLOR_METRIC_BTN,
                                                        METRIC_ID + '=' + rs.getString(1)
                                                        + "&"
                                                        + COLUMN_SEQUENCE + '=' + rs.getString(2)
                                                        + "&"
                                                        + PRESENTATION_ID + '=' + rs.getString(3)
                                                        + "&"
                                                        + PRESENTATION_ID_P + '=' + pos
                                                        + "&"
                                                        + PRESENTATION_COLUMN_ID + '=' + rs.getString(10)
                                        );
                                        
                                        // only assign color button to the y axis
                                        if (axisNames.get(rs.getString(7)).toString().indexOf("Y") >= 0) {
                                            // X rows get null for both buttons, which the template
                                            // sees as absent.
                                            temp2.put(COLOR_METRIC_BTN, tempColor);
                                            // conditions
                                            temp2.put("colorcondp", condTemp);
                                        } else {
                                            temp2.put(COLOR_METRIC_BTN, null);
                                            // conditions
                                            temp2.put("colorcondp", null);
                                        }

                                        String tempName1 = rs.getString(4);
                                        String tempName2 = rs.getString(5);
                                        
                                        if (tempName2 == null) {
                                            tempName2 = rs.getString(6);
                                        }
                                        // The full name uses USER_COLUMN_NAME, or COLUMN_NAME when
                                        // that is null. Example: "Revenue_Monthly" and
                                        // "AMOUNT_TOTAL" give the full name
                                        // "Revenue_Monthly.AMOUNT_TOTAL" and the short name
                                        // "Revenue_.AMOUNT_T." followed by the axis name.
                                        temp2.put(COMPL_METRIC_NAME, tempName1 + '.' + tempName2);
                                        // shorten the names for display
                                        if (tempName1.length() > 8) {
                                            tempName1 = tempName1.substring(0, 8);
                                        }
                                        if (tempName2.length() > 8) {
                                            tempName2 = tempName2.substring(0, 8);
                                        }
                                        
                                        temp2.put(METRIC_NAME, tempName1 + '.' + tempName2 + '.' + axisNames.get(rs.getString(7)));
                                        // Numbering label taken before the row is added, so rows
                                        // are labelled "1.", "2.", and so on.
                                        temp2.put(METRIC_NUM, "" + (al.size() + 1) + '.');
                                        // filter for each added metric
                                        if (axisNames.get(rs.getString(7)).toString().indexOf("Y") >= 0) {
                                            // edit button when a filter exists, add button otherwise
                                            String filterSign = null;
                                            // Column 8 is the literal from the UNION: 'Y' when a
                                            // filter row exists for this column, 'N' otherwise.
                                            // temp3 is then stored under the chosen button name.
                                            if ("Y".equals(rs.getString(8))) {
                                                filterSign = EDIT_FILTER_BTN;
                                            } else {
                                                filterSign = ADD_FILTER_BTN;
                                            }
                                            temp3.put(filterSign, temp3);

                                        } else {
                                            // Only Y rows keep a filter entry. For X rows the
                                            // shared temp3 entry is replaced by null.
                                            temp2.put(FILTER_METRIC_BTN, null);
                                            
                                        }
                                        String metricDescription = "";
                                        if (rs.getString(11) != null)
                                            metricDescription = rs.getString(11).trim();
                                        // A null description becomes empty text before it is
                                        // passed to EscapeHelper.rolloverString.
                                        temp2.put(DESCRIPTION, EscapeHelper.rolloverString(metricDescription));
                                        al.add(temp2);
                                    }
                                    
                                    // The presentation query handler later reads NUM_Y_AXES_V back
                                    // from columnInfo, so this metrics query must run first for
                                    // each chart.
                                    columnInfo.put(NUM_Y_AXES, NUM_Y_AXES + pos);
                                    columnInfo.put(NUM_Y_AXES_V, "" + countYAxis);
                                    columnInfo.put(NUM_X_AXES, NUM_X_AXES + pos);
                                    columnInfo.put(NUM_X_AXES_V, "" + countXAxis);
                                    
                                    if (metricCount > 0) {
                                        columnInfo.put("hasmetric", "true");
                                    } else {
                                        columnInfo.put("hasmetric", "false");
                                    }										
                                    // ASSGN_METRICS is either an Object[] of row maps or, when the
                                    // chart has no columns, a single map holding the
                                    // "none_assigned" text and null buttons.
                                    if (al.size() > 0) {
                                        columnInfo.put(ASSGN_METRICS, al.toArray());
                                    } else {
                                        HashMap metricInfo = new HashMap();
                                        metricInfo.put(METRIC_NAME, getResource().getString("none_assigned"));
                                        metricInfo.put(DEL_METRIC_BTN, null);
                                        metricInfo.put(COLOR_METRIC_BTN, null);
                                        columnInfo.put(ASSGN_METRICS, metricInfo);
                                    }
                            }
                    
                   });
                    
                    long l3_5 = System.currentTimeMillis();
                    Logger.debug(CLASS_ID, "total assigned metrics takes: " + (l3_5 - l3), null);
                    
                    // associated reports of this chart
					Date currentDate = SQLHelper.getSysdate();
					// The database's current date is read once per chart and used to mark inactive
					// reports and dashboards with "*".
					final Date finalCurrentDate = currentDate;
                    
                    final ArrayList al = new ArrayList();
                    // The C.USER_ID condition limits the list to reports assigned to the session
                    // user. D carries the metric's validity dates and B the report's own.
                    String str = "SELECT B.REPORT_NAME, A.REPORT_ID, B.REPORT_DESCRIPTION, D.START_DATE, D.END_DATE, SYSDATE,  B.START_DATE, B.END_DATE "
                        + " FROM SI_PRESENTATION_REPORTS A,  SI_REPORTS B, SI_USER_REPORTS C, SI_METRICS D"
                        + " WHERE A.DASHBOARD_ID = " + dashboardId
                        + " AND A.PRESENTATION_ID = " + tempId1
                        + " AND B.REPORT_ID = A.REPORT_ID"
                        + " AND C.REPORT_ID = A.REPORT_ID" 
                        + " AND B.METRIC_ID = D.METRIC_ID"
                        + " AND C.USER_ID = " + getSession().getValue("userid").toString();

                    // Final alias so the handler can attach the list to this chart's map.
                    final HashMap fixedInfo = columnInfo;

                    Logger.debug(CLASS_ID, "associated report strSql: " + str, null);
                    SQLHelper.executeQuery(finalConnection, str, new ResultHandler() {
							public void handle(ResultSet rs1)
									throws SQLException {
								int index = 0;
								// index numbers the reports from 1, so rnum becomes "1.", "2.",
								// and so on.
								while (rs1.next()) {
										    
                                    // for counting (1,2,3,...)
                                    index++;    
                                    final HashMap temp1 = new HashMap();
                                    HashMap temp2 = new HashMap();
                                    addLabelNames(temp1);
                                    
                                    // The delreport string holds the parameters checkAndDelete
                                    // reads for a report association: delete=1, presentation_id,
                                    // child_report_id and deltarget=report. dashboardid travels in
                                    // the same map.
                                    temp1.put("dashboardid",  "" + dashboardId);

									// delete button for this report
                                    temp1.put("delreport", "submit.x=1&update=1&delete=1"
                                                + "&presentation_id=" + tempId1
                                                + "&child_report_id=" + rs1.getString(2)
                                                + "&deltarget=report");
									temp1.put("pid", "" + tempId1);
                                    
                                    String tempName1 = rs1.getString(1);
                                    // Names longer than 12 characters are cut. Example: "Quarterly
                                    // Revenue Report" becomes "Quarterly Re...", and a "*" is
                                    // added after that when the report is inactive.
                                    if (tempName1.length() > 12) {
                                        tempName1 = tempName1.substring(0, 12) + "...";
                                    }
                                    java.sql.Date sDate1 = rs1.getDate(4);
                                    java.sql.Date eDate1 = rs1.getDate(5);
                                    java.sql.Date sDate2 = rs1.getDate(7);
                                    java.sql.Date eDate2 = rs1.getDate(8);
                                    
                                    // Active means the current date is after the start and, when
                                    // an end exists, before the end. Either the metric or the
                                    // report being inactive marks the name.
                                    boolean metricActive = (finalCurrentDate.after(sDate1) && (eDate1 == null || finalCurrentDate.before(eDate1)));
                                    boolean reportActive = (finalCurrentDate.after(sDate2) && (eDate2 == null || finalCurrentDate.before(eDate2)));
                                    
                                    // mark reports whose metric or report is not active
                                    String temp2Name = null;
                                    if (!metricActive || !reportActive) {
                                        temp2Name = tempName1 + "*";
                                    } else {
                                        temp2Name = tempName1;
                                    }
									temp2.put("reportname", Dashboardutil.formatParamNames(temp2Name));
                                    temp2.put("reportdesc1", getResource().getString("name") + " " + EscapeHelper.rolloverString(rs1.getString(1)));
									if (rs1.getString(3) != null && !rs1.getString(3).equals(""))
                                        // Description
                                        temp2.put("reportdesc2", getResource().getString("description") + " " + EscapeHelper.rolloverString(rs1.getString(3)));
									temp2.put("delreport", temp1);
                                    temp2.put("presentid",  "" + pos);
                                    temp2.put("dashboardid",  "" + dashboardId);
									temp2.put("pid", "" + tempId1);
                                    temp2.put("rnum", index + ".");
                                    
                                    // parameter associate button
                                    HashMap temp1_2 = new HashMap();
                                    // Map for the parameter button: "editparam" when mapping rows
                                    // already exist for this dashboard, chart and report,
                                    // "addparam" otherwise.
                                    temp1_2.put("presentid", "" + pos);
                                    temp1_2.put("pid", "" + tempId1);
                                    temp1_2.put("parent_dashboardid", "" + dashboardId);
                                    temp1_2.put("report_id", "" + rs1.getInt(2));
                                    
                                    if (hasValuesInFiltersReport(finalConnection, dashboardId, tempId1, rs1.getInt(2))) {
                                        HashMap tempValue1 = new HashMap();
                                        addLabelNames(tempValue1);
                                        temp1_2.put("editparam", tempValue1);
                                    } else {
                                        HashMap tempValue1 = new HashMap();
                                        addLabelNames(tempValue1);
                                        temp1_2.put("addparam", tempValue1);
                                    }
                                    
                                    
                                    // The button is shown only when the report has filter
                                    // parameters for the session user. Otherwise the key holds
                                    // null.
                                    if (hasFiltersReport(finalConnection, rs1.getInt(2))) {
                                        temp2.put("paramassocreport", temp1_2);
                                    } else {
                                        temp2.put("paramassocreport", null);
                                    }
                                    
                                    al.add(temp2);
								}
                                // al is read again after the query to choose reportspace: null
                                // when the chart has reports and an empty map when it has none.
                                fixedInfo.put("reportlink", al);
							}
				 });
                    long l3_6 = System.currentTimeMillis();
                    Logger.debug(CLASS_ID, "associated report takes: " + (l3_6 - l3_5), null);
				
					// no associated reports
                    if (al.size() > 0)
                        columnInfo.put("reportspace", null);
					else 
                        columnInfo.put("reportspace", new HashMap());       
					
					// associated dashboards of this chart
					str =   "SELECT DASHBOARD_NAME, CHILD_DASHBOARD_ID, COMMENTS, PARENT_DASHBOARD_ID  FROM SI_ASSOC_DASH_DATA_V "
							+ " WHERE PARENT_DASHBOARD_ID = " + dashboardId
							+ " AND\t PARENT_PRESENTATION_ID = " + tempId1 
							+ " AND   USER_ID = " + getSession().getValue("userid").toString();
 
					// Filled by the handler and read after the query to choose dashboardspace in
					// the same way as reportspace.
					final ArrayList al2 = new ArrayList();
					
					SQLHelper.executeQuery(finalConnection, str, new ResultHandler() {
						public void handle(ResultSet rs2)
								throws SQLException {
                            // index2 numbers the associated dashboards from 1 for "dnum".
                            int index2 = 0;
							while (rs2.next()) {   
                            
                                // for counting (1,2,3)
                                index2++;
                                
                                final HashMap temp1 = new HashMap();
                                HashMap temp2 = new HashMap();
                                addLabelNames(temp1);
                                temp1.put("dashboardid",  "" + dashboardId);
                                // delete button for the associated dashboard
                                temp1.put("deldashboard",  
                                        "submit.x=1&update=1&delete=1"
                                        + "&presentation_id=" + tempId1
                                        + "&child_dashboard_id=" + rs2.getString(2)
                                        + "&deltarget=dashboard");
                                // The deldashboard string holds the parameters checkAndDelete
                                // reads for a dashboard association: presentation_id,
                                // child_dashboard_id and deltarget=dashboard.
                                temp1.put("pid", "" + tempId1);
                                String temp2Name = rs2.getString(1);
                                if (temp2Name.length() > 12) {
                                    temp2Name = temp2Name.substring(0, 12) + "...";
                                }
                                
                                // check whether this dashboard has any live metric
                                if (Dashboardchartutil.isMetricDisabled(finalConnection, rs2.getString(2), finalCurrentDate)) {
                                    // Marked with "*" when Dashboardchartutil.isMetricDisabled
                                    // reports the child dashboard for the current date. The name
                                    // has already been cut to 12 characters plus "...".
                                    temp2Name = temp2Name + "*";
                                }
                                temp2.put("dashboardname", Dashboardutil.formatParamNames(temp2Name));
                                temp2.put("deldashboard", temp1);
                                temp2.put("dnum", index2 + ".");
                                temp2.put("presentid",  "" + pos);
                                temp2.put("dashboardid",  "" + dashboardId);
                                temp2.put("dashdesc1", getResource().getString("name") + " " + EscapeHelper.rolloverString(rs2.getString(1)));
                                if (rs2.getString(3) != null && !rs2.getString(3).equals(""))
                                    temp2.put("dashdesc2", getResource().getString("description") + " " + EscapeHelper.rolloverString(rs2.getString(3)));
                                temp2.put("pid", "" + tempId1);
                                
                                HashMap temp1_2 = new HashMap();
                                // Here dashboardid is the child's id, and parent_dashboardid comes
                                // from the view's column 4.
                                temp1_2.put("dashboardid", "" + rs2.getInt(2));
                                temp1_2.put("presentid", "" + pos);
                                temp1_2.put("pid", "" + tempId1);
                                temp1_2.put("parent_dashboardid", rs2.getString(4));
                                
                                // "editparam" when SI_CHART_DASH_PARAM_MAPPING already has rows
                                // for child, parent and chart, "addparam" otherwise. The button
                                // itself appears only when the child dashboard has parameter
                                // filters.
                                if (hasValuesInFilters(finalConnection, rs2.getInt(2), rs2.getInt(4), tempId1)) {
                                    HashMap tempValue1 = new HashMap();
                                    addLabelNames(tempValue1);
                                    temp1_2.put("editparam", tempValue1);
                                } else {
                                    HashMap tempValue1 = new HashMap();
                                    addLabelNames(tempValue1);
                                    temp1_2.put("addparam", tempValue1);
                                }
                                
                                if (hasFilters(finalConnection, rs2.getInt(2))) {
                                    temp2.put("paramassocdash", temp1_2);
                                } else {
                                    temp2.put("paramassocdash", null);
                                }
                                al2.add(temp2);
							}
                            fixedInfo.put("dashboardlink", al2);
						}
					});
                    long l3_7 = System.currentTimeMillis();
                    Logger.debug(CLASS_ID, "associated dashboard takes: " + (l3_7 - l3_6), null);
			
                    // Same toggle as reportspace: null when associated dashboards exist, an empty
                    // map otherwise.
                    if (al2.size() > 0)
                        columnInfo.put("dashboardspace", null);
                    else 
                        columnInfo.put("dashboardspace", new HashMap());
                    
                    // put CHART_TYPE name, each chart's type will be checked later
                    columnInfo.put(CHART_TYPE, CHART_TYPE + pos);      
                   
                    // each chart gets its own copy of the interval entries
                    HashMap[] cloneIntervals = intervals.clone();
                    // intervals.clone() copies only the array, so each entry map is cloned too.
                    // Marking "selected" for one chart then leaves the other charts and the shared
                    // intervalArray unchanged.
                    for (int i = 0; i < intervals.length; i++) {
                        cloneIntervals[i] = (HashMap) intervals[i].clone();
                    }
                    columnInfo.put("interval", cloneIntervals);
					
                    // all for the presentation inside the columns
                    str =   "SELECT SI_PRESENTATIONS.PRESENTATION_NAME, SI_PRESENTATIONS.PRESENTATION_TYPE, SI_PRESENTATIONS.DISPLAY_INTERVAL, SI_PRESENTATIONS.DISPLAY_INTERVAL_TYPE,  SI_PRESENTATIONS.DISPLAY_DATE, SI_PRESENTATIONS.DESCRIPTION"
                        + " FROM SI_PRESENTATIONS, SI_DASHBOARD_PRESENTATIONS"
                        + " WHERE SI_PRESENTATIONS.PRESENTATION_ID=SI_DASHBOARD_PRESENTATIONS.PRESENTATION_ID"
                        + " AND SI_DASHBOARD_PRESENTATIONS.DASHBOARD_ID=" + did
                        + " AND SI_DASHBOARD_PRESENTATIONS.PRESENTATION_POSITION=" + pos
                        ; 

                    // The query selects the chart's name, type, interval, interval type, date flag
                    // and description by dashboard and position.
                    Logger.debug(CLASS_ID, "get presentation misc sql: " + str, null);
                    SQLHelper.executeQuery(finalConnection, str, new ResultHandler() {
                            public void handle(ResultSet rs)
                            throws SQLException {
								
                                // Parsed from the value the assigned-metrics handler stored. It is
                                // missing if that handler did not run.
                                int numYAxes = new Integer(columnInfo.get(NUM_Y_AXES_V).toString()).intValue();
                                if (rs.next()) {
                                    columnInfo.put(PRESENT_NAME_VAL, rs.getString(1));
									String type = rs.getString(2);
									String dateDisplay = rs.getString(5);
									// A null DISPLAY_DATE counts as "F". Only "T", in any case,
									// checks the date checkbox.
									if (dateDisplay == null) {
										dateDisplay = "F";
                                    }
                                    
                                    columnInfo.put("pos",  "" + pos);
                                    
									if (dateDisplay.equalsIgnoreCase("T"))
										columnInfo.put("checked", "checked");
									
									// set the radio to checked and also
                                    // put the chart type values in the HashMap
									boolean match = false;
									// Every radio gets its lucode value as CHART_VAL1, CHART_VAL2,
									// and so on. The one equal to the stored type is checked. If
									// none matches, "charttypchecked4" is checked as the default.
									for (int i = 0; i < presentTypeArray.length; i++) {
										columnInfo.put(CHART_VAL+(i+1), presentTypeArray[i].get("lucode") );
										
										if (presentTypeArray[i].get("lucode").equals(type) ) {
											columnInfo.put(CHECKED_CHART + (i + 1), "checked" );
											match = true;
										}
									}
                                    if (match == false)
                                        columnInfo.put(CHECKED_CHART+"4", "checked");
									
									// A null interval or "0" leaves PRESENT_DURATION_VAL unset, so
									// the duration field shows no value.
									if (rs.getString(3) != null && !rs.getString(3).equals("0"))
										columnInfo.put(PRESENT_DURATION_VAL, rs.getString(3));									
									
									String sType = rs.getString(4);
									// Only the first interval whose lucode equals
									// DISPLAY_INTERVAL_TYPE is marked, and only in this chart's
									// cloned array. A null type marks none.
									for (int i = 0; sType != null && i < intervals.length; i++) {
										if (sType.equals( (cloneIntervals[i]).get("lucode") ) ) {
											(cloneIntervals[i]).put("selected", "selected");
											break;
										}
                                    }
                                    
									String displayName = rs.getString(6);
                                    // An empty description is shown as "Undefined" + position, for
                                    // example "Undefined5".
                                    if (displayName == null || displayName.length() == 0) {
                                        displayName = "Undefined" + pos;
                                    }
                                    columnInfo.put(CHART_DESCRIPTION, displayName);
								}
                                else {
                                    // With no presentation row, the chart shows defaults: empty
                                    // duration, "undefined<pos>" as name, "Undefined<pos>" as
                                    // description and radio 4 checked.
                                    Logger.debug(CLASS_ID, "chart number: " + pos + ", no record found", null);
                                    // in case there is no record in the db
                                    columnInfo.put(PRESENT_DURATION_VAL, "");
                                    // undefined<pos> will be shown in the name textbox
                                    columnInfo.put(PRESENT_NAME_VAL, "undefined" + pos);
                                    columnInfo.put(CHART_DESCRIPTION, "Undefined" + pos);
                                    columnInfo.put("pos",  "" + pos);
									columnInfo.put(CHECKED_CHART + "4", "checked");
                                    
                                    // put all the chart types in
                                    for (int i = 0; i < presentTypeArray.length; i++) {
										columnInfo.put(CHART_VAL+(i+1), presentTypeArray[i].get("lucode"));
                                    }
                                }
                            }
                    });
					
                    // get count of conditional color
                    ArrayList condList = DashboardDB.getAssignedConditions(finalConnection, tempId1 + "");
                    // A null list from DashboardDB.getAssignedConditions counts as 0 conditions.
                    columnInfo.put("numcolorcondvalue", "" + (condList == null ? 0 : condList.size()));
					
                    // Called for every chart on each render, with the presentation id passed as
                    // text.
                    Dashboardchartpropertiesutil.updateColumnPropertiesToDB(finalConnection, dashboardId, tempId1 + "", userId, enterpriseId);
                    
                    // Adds the label entries to the chart map, as done for the row, button and
                    // link maps above.
                    addLabelNames(columnInfo);
                    
                    long l4_5 = System.currentTimeMillis();
                    Logger.debug(CLASS_ID, "others takes: " + (l4_5 - l3_7), null);
                    l3 = l4_5;
                }
			}
			
            // Reached only when every chart was built. Any exception earlier leaves "dashboardrow"
            // out of the result.
            result.put("dashboardrow", rows);
		} 
        catch (Exception e) {
			// No rollback happens here. Work already committed by getPresentationId or by the
			// steps above stays in place, and the connection is returned in the finally block.
			Logger.error(CLASS_ID, "Exception: " + e, e);
            return result;
		}
        finally {
            returnConnection(connection);
        }
		return result;
	}
	
	// Validate form data
	HashMap validateFormData() {

		// Unlike producePageData, this does not clear the session map. putInHash needs
		// "dashboardrow", "presentTypeArray" and "intervalArray" left there by the last render of
		// the same dashboard.
		HashMap result = getSessionData();
		
		// dashboard being edited
	    int dashboardId = getIntParameterValue("dashboardid", -1, 0);
		
		// it should not be this case anyway!	
		if (dashboardId < 0) {
            // With no valid dashboard id nothing is read or written, and the alert is shown.
            result.put("erroralert", getResource().getString("erroralert"));
            return result;
        }
        
        // Filled by the handler below. It stays 0 by 0 when the dashboard row is missing, so the
        // chart loop then does not run.
        Dimension dimension = new Dimension();
		
		final int did = dashboardId;
		
		final HashMap map = result;
        
        Connection connection = null;
        // flag covers the presentation updates, flag2 the X range resets and flag4 the default
        // chart property. All three must stay true for the finally block to commit.
        boolean flag = true;
        boolean flag2 = true;
        boolean flag4 = true;
        
        try {
            connection = getDefaultConnection(CLASS_ID, false);
		
            // Returning here still runs the finally block, which commits with no pending changes
            // and returns the connection.
            if (!isDashboardOwner(connection, did)) {
                result.put("erroralert", getResource().getString("erroralert"));
                return result;
            }
            // This query has no user join. The ownership check above already limits it to the
            // session user's dashboards.
            final String dashNameSql = "SELECT DASHBOARD_NAME, DASHBOARD_ROWS, DASHBOARD_COLUMNS FROM SI_DASHBOARDS WHERE DASHBOARD_ID=" + did ;

			SQLHelper.executeQuery(connection, dashNameSql, new ResultHandler() {
                public void handle(ResultSet rs)
						throws SQLException {
					if (rs.next()) {
                        map.put("dashboardname", rs.getString(1));
			            dimension.height = rs.getInt(2);
			            dimension.width = rs.getInt(3);
                    }
				}
			});
            
            // Maps an interval lookup code to its numeric factor, used below to compute
            // BASE_INTERVAL.
            HashMap intervalMap = SQLHelper.getLookupFactorMap(connection, "DISP_DASHBOARD_IN_TYPE");

            // The submitted values are copied into the page data first, so any error returned
            // below shows the form with the user's input instead of the stored values.
            putInHash(result, dimension);
            
            // Charts are handled in position order. The first failing check returns, and the
            // finally block then rolls back everything still pending. Every chart that passes its
            // checks also gets Filterchartutil.processDeafultChartProperty, whose result is folded
            // into flag4.
            for (int i = 0; i < (dimension.width * dimension.height); i++) {
                String tempChartType = CHART_TYPE + i;
                Logger.debug(CLASS_ID, "chartType param: " + tempChartType, null);
                String chartType = getStringParameterValue(tempChartType);
                Logger.debug(CLASS_ID, "chart type: " + chartType, null);
                if (chartType == null) {
                    chartType = "";
                }
                
                // A name made only of blanks is rejected the same way as an empty one.
                String chartName = getStringParameterValue(PRESENT_NAME + i, "",  0);
                if (chartName.trim().length() == 0) {
                    result.put("erroralert", getResource().getString("chart_name_empty"));
                    flag = false;
                    return result;
                }
                // The quoted name is used only in the error messages below. The UPDATE quotes the
                // raw parameter again.
                final String finalPresentName = SQLHelper.stringQuote(chartName);
                Logger.debug(CLASS_ID, "chart name: " + finalPresentName, null);
                
                // The unit defaults to "0" and is the key into intervalMap.
                String unitname = getStringParameterValue(UNIT_NAME + i, "0", 0);
                Logger.debug(CLASS_ID, "dit IS: " + unitname, null);
                final String dit = unitname;
                // A missing duration counts as 0. This stores 0 in DISPLAY_INTERVAL and
                // BASE_INTERVAL and skips the X range reset.
                int duration = getIntParameterValue(PRESENT_DURATION + i, 0,  0);
                Logger.debug(CLASS_ID, "duration IS: " + duration, null);
                final int finalDuration = duration;
                
                // Checkbox value "on", in any case, is stored as "T". Anything else, including
                // absence, is stored as "F".
                String datedisplay = getStringParameterValue("datedisplay" + i, null,  0);
                String finalDatedisplay = "F";
                if (datedisplay != null && datedisplay.equalsIgnoreCase("on")) {
                    finalDatedisplay = "T";
                }
                
                String description = getStringParameterValue(CHART_DESCRIPTION + i, "",  0);
                if (description.trim().length() == 0) {
                    result.put("erroralert", getResource().getString("description_empty"));
                    flag = false;
                    return result;
                }
                final String finalDBCDescription = SQLHelper.stringQuote(description);
                                
                // These are the hidden fields producePageData named "numyaxes"/"numxaxes" +
                // position. A missing field makes new Integer throw NumberFormatException, and the
                // outer catch turns that into the general error alert.
                String numYAxes = getStringParameterValue(NUM_Y_AXES + i);
                String numXAxes = getStringParameterValue(NUM_X_AXES + i);
                int numY = (new Integer(numYAxes)).intValue();
                int numX = (new Integer(numXAxes)).intValue();
                Logger.debug(CLASS_ID, "numY: " + numY, null);

                // The chart-type rules apply only when update is not 1, that is on a real submit
                // and not on a redisplay.
                if (getIntParameterValue("update", -1, 0) != 1) {
                    // Example: a PIE chart with two Y columns is rejected with "piealert" followed
                    // by the chart name.
                    if (chartType.equals("PIE") && numY >= 2) {
                        result.put("erroralert", getResource().getString("piealert") + " " + finalPresentName);
                        flag = false;
                        return result;
                    } 
                    else if ((numX != 0 || numY != 0) && 
                            !chartType.equals("PLOT") && 
                            !chartType.equals("AREA") && numX == 0) {
                        // In effect: a chart with Y columns but no X column is accepted only as
                        // PLOT or AREA. Example: a BAR chart with numY = 2 and numX = 0 gets
                        // "plot_chart_only_alert".
                        result.put("erroralert", getResource().getString("plot_chart_only_alert") + " " + finalPresentName);
                        flag = false;
                        return result;
                    }
                }
                
                // Reset for each chart so a chart that creates its row instead of querying does
                // not inherit the previous chart's flags.
                result.put("xaxisflag", "false");
                result.put("yaxisflag", "false");
                result.put("y2axisflag", "false");
                
                // Lookup without creation. A negative id means no row yet, and the creating call
                // below then inserts it with the submitted name, type, duration and unit. That
                // call commits or rolls back the shared connection, including earlier charts'
                // pending updates.
                long tempId = getPresentationId(connection, this, dashboardId, i, false);
                if (tempId < 0) {
                    getPresentationId(connection, this, dashboardId, i, true);
                } else {
                    
                    // Axis codes "1", "2" and "3" set the X, Y and Y2 flags. Any other code sets
                    // none.
                    SQLHelper.executeQuery(connection, "SELECT AXIS_NUM FROM SI_PRESENTATION_COLUMNS"
                                            + " WHERE PRESENTATION_ID=" + tempId,
						new ResultHandler() {
							public void handle(ResultSet rs)
                                    throws SQLException {
								// note which axes are used by the chart's metrics
                                
                                boolean xAxisUsed = false;
                                boolean yAxisUsed = false;
                                boolean y2AxisUsed = false;
                                
								while (rs.next()) {
									if (rs.getString(1).equalsIgnoreCase("1")) {
										xAxisUsed = true;
                                    } 
									else if (rs.getString(1).equalsIgnoreCase("2")) {
										yAxisUsed = true;
                                    } 
                                    else if (rs.getString(1).equalsIgnoreCase("3")) {
                                        y2AxisUsed = true;
                                    }
                                }
								
                                // temporarily put it in a hashmap
                                result.put("xaxisflag", xAxisUsed + "");
                                // The handler cannot assign the method's locals, so it passes the
                                // flags as "true"/"false" text through the result map. They are
                                // parsed back below.
                                result.put("yaxisflag", yAxisUsed + "");
                                result.put("y2axisflag", y2AxisUsed + "");
							}
                    });
                    
                    // The strings are turned back into booleans from the handler's entries.
                    boolean hasXAxis = (new Boolean(result.get("xaxisflag").toString())).booleanValue();
                    boolean hasYAxis = (new Boolean(result.get("yaxisflag").toString())).booleanValue();
                    boolean hasY2Axis = (new Boolean(result.get("y2axisflag").toString())).booleanValue();
                    
                    if (getIntParameterValue("update", -1, 0) != 1) {

                        // On a real submit, a chart with Y2 columns but no Y column, or with an X
                        // column but no Y column, is rejected.
                        if (hasY2Axis && !hasYAxis) {
                            result.put("erroralert", getResource().getString("y2_axis_without_y_axis"));
                            flag = false;
                            return result;
                        } 
                        else if (hasXAxis && !hasYAxis) {
                            result.put("erroralert", getResource().getString("xaxisalert"));
                            flag = false;
                            return result;
                        } 
                    }
                    // unit stays 1 when the map has no usable factor for the code: the unboxing or
                    // cast failure is caught as a RuntimeException and logged. Example: factor 24
                    // and duration 7 give BASE_INTERVAL 168.0.
                    double unit = 1;
                    try {
                        unit = ((Double) intervalMap.get(dit)).doubleValue();
                        Logger.debug(CLASS_ID, "FACTOR IS: " + unit, null);
                    }
                    catch (RuntimeException e) {
                        Logger.warning(CLASS_ID, "Factor not found for type " + dit + ". i is assumed.", null);
                    }
                    
                    // Text values go through SQLHelper.stringQuote before being joined into the
                    // statement. A failed update clears flag and leads to a rollback in the
                    // finally block.
                    flag &= SQLHelper.executeUpdate(connection,
                        "UPDATE SI_PRESENTATIONS_T SET PRESENTATION_NAME='" + SQLHelper.stringQuote(getStringParameterValue(PRESENT_NAME + i, "UnDefined" + i, 0)) + '\'' 
                        + ", PRESENTATION_TYPE='" + SQLHelper.stringQuote(getStringParameterValue(CHART_TYPE + i, "", 0)) + '\'' 
                        + ", DISPLAY_DATE='" + finalDatedisplay + '\'' 
                        + ", DISPLAY_INTERVAL=" + finalDuration 
                        + ", DISPLAY_INTERVAL_TYPE=" + getIntParameterValue(UNIT_NAME + i, 0, 0) 
                        + ", BASE_INTERVAL=" + (unit * finalDuration) 
                        + ", LAST_UPDATE_DATE=TO_CHAR(SYSDATE,'DD-MON-RR')"
                        + ", DESCRIPTION = '" + finalDBCDescription + '\''
                        + " WHERE PRESENTATION_ID=" + tempId
                    , false);

                    // The translated name and description are updated only after the base row
                    // succeeded. They go only to the locale returned by si_db_locale_sv.getvalue,
                    // or to the fixed fallback id when that is null.
                    if (flag) { 
                        flag &= SQLHelper.executeUpdate(connection,
                            "UPDATE SI_PRESENTATIONS_TL SET"
                            + " PRESENTATION_NAME='" + SQLHelper.stringQuote(getStringParameterValue(PRESENT_NAME + i, "UnDefined" + i, 0)) + '\'' 
                            + ", DESCRIPTION = '" + finalDBCDescription + '\''
                            + " WHERE PRESENTATION_ID = " + tempId
                            + " AND LOCALE_ID = nvl(si_db_locale_sv.getvalue,1009)", false);
                    }

                    // update only when this is valid
                    if (finalDuration > 0) {            
                        // Reset ChartProperties x-min x-max (row may not exist, doesn't matter)
                        String str =
                            "UPDATE SI_PRESENTATION_PROPERTIES SET X_MIN='', X_MAX='' "
                                + "WHERE DASHBOARD_ID = " + did
                                + "    AND PRESENTATION_ID = " + tempId
                                + "    AND USER_ID = " + getSession().getValue("userid").toString();
                        // Runs only for a positive duration. It clears the stored X range of this
                        // user's properties for the chart.
                        Logger.debug(CLASS_ID, "clear x_min, x_max str: " + str, null);
                        flag2 &= SQLHelper.executeUpdate(connection, str, false);
                    }
                }
                // always do this
                flag4 &= Filterchartutil.processDeafultChartProperty(connection, did, tempId, getSession().getValue("userid").toString());
            }            
            
        } 
        catch (Exception e) {
			// Any exception rolls back this request's pending work in the finally block and shows
			// the general alert.
			Logger.error(CLASS_ID, "Exception: " + e, e);
            flag = false;
            result.put("erroralert", getResource().getString("erroralert"));
            return result;
        } finally {
            // SQLException from commit or rollback is ignored, so the page cannot tell whether the
            // save was stored.
            try {
				if (flag && flag2 && flag4) {
                    Logger.debug(CLASS_ID, "commited....", null);
					connection.commit();
                } else {
                    Logger.debug(CLASS_ID, "rollback....", null);
					connection.rollback();
                }
			} catch (SQLException sqle) {
                
            }
            
            // remember to return!
            if (connection != null)
                returnConnection(connection);
            
        }

        // Drops the dashboard tree kept in the session after the save has been committed or rolled
        // back.
        DashBrdListHelper.removeDashboardTree(getSession());
        Logger.debug(CLASS_ID, "tree removed in dash layout", null);
		
		// With update=1 the page is rendered again through producePageData, which also reruns
		// checkAndDelete and the color update for this request. Otherwise null is returned instead
		// of page data.
		if (getIntParameterValue("update", -1, 0) == 1)									
            return producePageData();
		else
            return null;
	}
    
    /**
     * Does nothing unless delete=1. With deltarget set, it removes a report or child-dashboard
     * association of a chart. Otherwise it removes one metric column of the chart at a grid
     * position, together with its filters, mappings and color conditions, after checking the axis
     * rules. It commits or rolls back its own work.
     */
    void checkAndDelete(Connection connection, int dashboardId) {
        
        // Session page map; error alerts are written into it for the page.
        HashMap result = getSessionData();
        if (getIntParameterValue("delete", 0, 0) != 1) {
            return;
        }
    
        // Holder the query handlers write their results into as text, because they cannot assign
        // locals.
        final HashMap res = new HashMap();
        
        boolean flag = true;
        
        try {

            String targetType = getStringParameterValue("deltarget", null, 0);
                        
            // Becomes true only when both deletes of an association succeed.
            boolean flag2 = false;
            
            if (targetType != null) {
                // report association deletion
                if (targetType.equalsIgnoreCase("report")) {

                    // The three ids come from the delreport query string built in producePageData.
                    // Any missing id ends the call before a delete.
                    int dId = getIntParameterValue("dashboardid", -1, 0);
                    int pId = getIntParameterValue(PRESENTATION_ID, -1, 0);
                    int rId = getIntParameterValue("child_report_id", -1, 0); 
                    
                    Logger.debug(CLASS_ID, "did, pid, crid: " + dId + ", " + pId + ", " + rId, null);
                    
                    // all values must be defined!
                    if (dId < 0 || pId < 0 || rId < 0) {
                        // Returning still runs the outer finally block, which commits with nothing
                        // pending because flag is still true.
                        return;
                    }
                    // Example: dashboardid 10, presentation_id 55 and child_report_id 7 delete
                    // that one report link. The parameter mapping is removed only if this delete
                    // succeeded.
                    flag2 = SQLHelper.executeUpdate(connection,
                        "DELETE FROM SI_PRESENTATION_REPORTS"
                        + " WHERE  DASHBOARD_ID="
                        + dId + " AND PRESENTATION_ID=" + pId
                        + " AND REPORT_ID=" + rId
                    );
                    
                    // also delete the value to filter value / param mapping
                    if (flag2) {
                        flag2 = SQLHelper.executeUpdate(connection,
                            "DELETE FROM SI_CHART_REPORT_PARAM_MAPPING"
                            + " WHERE  PARENT_DASHBOARD_ID="
                            + dId + " AND PARENT_PRESENTATION_ID=" + pId
                            + " AND REPORT_ID=" + rId
                        );
                    }
                } else if (targetType.equalsIgnoreCase("dashboard")) {

                    // Ids from the deldashboard query string. The same WHERE clause is then used
                    // on both the relationship table and the mapping table.
                    int dId = getIntParameterValue("dashboardid", -1, 0);
                    int pId = getIntParameterValue(PRESENTATION_ID, -1, 0);
                    int cId = getIntParameterValue("child_dashboard_id", -1, 0); 
                    
                    // all values must be defined!
                    if (dId < 0 || pId < 0 || cId < 0) {
                        return;
                    }
                    String conditionStr = " WHERE PARENT_DASHBOARD_ID=" + dId 
                        + " AND PARENT_PRESENTATION_ID=" + pId
                        + " AND CHILD_DASHBOARD_ID=" + cId
                    ; 
                    // The mapping delete runs only after the relationship delete succeeded.
                    flag2 = SQLHelper.executeUpdate(connection,
                        "DELETE FROM SI_CHART_DASH_RELATIONSHIPS " + conditionStr
                    );
                    
                    if (flag2) {
                        flag2 = SQLHelper.executeUpdate(connection,
                            "DELETE FROM SI_CHART_DASH_PARAM_MAPPING " + conditionStr
                        );
                    }
                }
                
                // Both association deletes are committed together or rolled back together.
                try {
                    if (flag2) {
                        connection.commit();
                    } else {
                        connection.rollback();
                    }
                } catch (SQLException sqle) {
                
                }
                
                // Ends the association branch. The outer finally block then commits again with
                // nothing pending.
                return;
            }
        
            // chart position and the metric column to delete
            int presentationId = getIntParameterValue(PRESENTATION_ID_P, -1, 0);
            // presentationId here is the grid position taken from the presentid parameter. The
            // actual presentation id is read later as localPresentId from presentation_id.
            int metricId = getIntParameterValue(METRIC_ID, -1, 0);
            
            // All four values must be non-negative, otherwise nothing is deleted.
            int cSequence = getIntParameterValue(COLUMN_SEQUENCE, -1, 0);
            int cId = getIntParameterValue(PRESENTATION_COLUMN_ID, -1, 0);
            
            // all values must be defined!
            if (presentationId >= 0 && cSequence >= 0 && metricId >= 0 && cId >= 0) {
                // find the axis of the column to delete and the axis usage of the chart
                res.put("targetAxisType", "X");
                res.put("xaxisflag", "false");                
                res.put("yaxiscount", "0");
                res.put("y2axiscount", "0");
                
                // The axis of the column being removed is looked up only among the columns of the
                // chart at this dashboard and position.
                String str = "SELECT AXIS_NUM FROM SI_PRESENTATION_COLUMNS "
                        + " WHERE SI_PRESENTATION_COLUMNS.METRIC_ID="
                        + metricId
                        + " AND SI_PRESENTATION_COLUMNS.COLUMN_SEQUENCE="
                        + cSequence
                        + " AND SI_PRESENTATION_COLUMNS.PRESENTATION_COLUMN_ID="
                        + cId
                        + " AND EXISTS (SELECT 1 FROM SI_DASHBOARD_PRESENTATIONS"
                        + " WHERE SI_PRESENTATION_COLUMNS.PRESENTATION_ID=SI_DASHBOARD_PRESENTATIONS.PRESENTATION_ID"
                        + " AND SI_DASHBOARD_PRESENTATIONS.PRESENTATION_POSITION=" + presentationId
                        + " AND SI_DASHBOARD_PRESENTATIONS.DASHBOARD_ID=" + dashboardId
                        + ')';
                        
				SQLHelper.executeQuery(connection, str,
						new ResultHandler() {
							public void handle(ResultSet rs)
                                    throws SQLException {
                                // get any axis number belongs to the metric in the current chart that is going to be deleted
								if (rs.next()) {
									// Codes map as elsewhere: "1" is X, "2" is Y and "3" is Y2.
									// Any other code leaves the default "X".
									if (rs.getString(1).equalsIgnoreCase("1")) {
										res.put("targetAxisType", "X");
									} 
									else if (rs.getString(1).equalsIgnoreCase("2")) {
										res.put("targetAxisType", "Y");
									} 
                                    else  if (rs.getString(1).equalsIgnoreCase("3")) {
                                        res.put("targetAxisType", "Y2");
                                    }
                                    
								}
							}
				});
                
                // Creates the chart row if it is missing. That call commits or rolls back the
                // connection itself.
                long tempId = getPresentationId(connection, this, dashboardId, presentationId, true);
                
                SQLHelper.executeQuery(connection, "SELECT AXIS_NUM FROM SI_PRESENTATION_COLUMNS"
                                        + " WHERE PRESENTATION_ID=" + tempId,
                        new ResultHandler() {
                            public void handle(ResultSet rs)
                            throws SQLException {
                                    // For each axis, count the columns of the chart
                                    
                                    boolean xAxisUsed = false;
                                    // count1 counts Y ("2") columns and count2 counts Y2 ("3")
                                    // columns. An X column is only recorded as present.
                                    int count1 = 0;
                                    int count2 = 0;
                                    
                                    while (rs.next()) {
                                            if (rs.getString(1).equalsIgnoreCase("1")) {
                                                    xAxisUsed = true;
                                            } else if (rs.getString(1).equalsIgnoreCase("2")) {
                                                    count1++;
                                            } else if (rs.getString(1).equalsIgnoreCase("3")) {
                                                count2++;
                                            }
                                    }
                                    // temporarily put it in a hashmap
                                    res.put("xaxisflag", xAxisUsed + "");
                                    res.put("yaxiscount", "" + count1);
                                    res.put("y2axiscount", "" + count2);
                                    
                            }
                });
                
                // The holder's text values are converted back to the types the rules below
                // compare.
                boolean hasXAxis = (new Boolean(res.get("xaxisflag").toString())).booleanValue();
                int yAxisCount = Integer.valueOf(res.get("yaxiscount").toString()).intValue();
                int y2AxisCount = Integer.valueOf(res.get("y2axiscount").toString()).intValue();
                String targetAxisType = res.get("targetAxisType").toString();
                
                Logger.debug(CLASS_ID, "targetAxisType: " + targetAxisType + ", xAxisFlag: " + hasXAxis + ", yAxisCount: " + yAxisCount + ", y2AxisCount: " + y2AxisCount, null);
                // if this metric is in y axis
                if (targetAxisType.equalsIgnoreCase("Y") && y2AxisCount >= 1 && yAxisCount <= 1 )  {
                    // A Y column cannot be removed while Y2 columns exist and it is the last Y.
                    // Example: one Y and one Y2 column, deleting the Y gives this alert. Returning
                    // leaves flag true, so the finally block commits with nothing deleted.
                    result.put("erroralert", getResource().getString("y2_axis_without_y_axis"));
                    return;
                }
                // if, after deletion, there is only x axis and no y axis, then it is not allow
                else if (hasXAxis && (yAxisCount + y2AxisCount) == 1 && targetAxisType.indexOf("Y") >= 0) {
                    // Removing the only Y or Y2 column of a chart that has an X column is refused.
                    // Example: X present, one Y, no Y2, deleting the Y gives "xaxisalert". "Y2"
                    // also contains "Y", so both axis types match.
                    result.put("erroralert", getResource().getString("xaxisalert"));
                    return;
                }
                
                // The EXISTS clause limits the delete to columns of the chart at this position of
                // this dashboard.
                flag &= SQLHelper.executeUpdate(connection,
                    "DELETE FROM SI_PRESENTATION_COLUMNS"
                        + " WHERE  SI_PRESENTATION_COLUMNS.METRIC_ID="
                        + metricId
                        + " AND SI_PRESENTATION_COLUMNS.COLUMN_SEQUENCE="
                        + cSequence
                        + " AND SI_PRESENTATION_COLUMNS.PRESENTATION_COLUMN_ID="
                        + cId
                        + " AND EXISTS (SELECT 1 FROM SI_DASHBOARD_PRESENTATIONS"
                        + " WHERE SI_PRESENTATION_COLUMNS.PRESENTATION_ID=SI_DASHBOARD_PRESENTATIONS.PRESENTATION_ID"
                        + " AND SI_DASHBOARD_PRESENTATIONS.PRESENTATION_POSITION=" + presentationId
                        + " AND SI_DASHBOARD_PRESENTATIONS.DASHBOARD_ID=" + dashboardId
                        + ')'
                );
                

                // delete the filters of the removed column
                int localPresentId = getIntParameterValue(PRESENTATION_ID, -1, 0);
                // The removed column's filter ids and expressions are collected before the filters
                // are deleted, so processMappingTable can be called for each of them afterwards.
                final Vector filterIdVector = new Vector();
                final Vector exprVector = new Vector();
                String selectFilterIdTemp = "SELECT FILTER_ID, EXPRESSION FROM SI_PRESENTATION_FILTERS "
                                        + " WHERE METRIC_ID = " + metricId
                                        + " AND COLUMN_SEQUENCE = " + cSequence 
                                        + " AND PRESENTATION_COLUMN_ID=" + cId
                                        + " AND PRESENTATION_ID = " + localPresentId;
                Logger.debug(CLASS_ID, "get filters sql of this column : " + selectFilterIdTemp, null);
                SQLHelper.executeQuery(connection, selectFilterIdTemp, new ResultHandler() {
                    public void handle(ResultSet rs)
					        throws SQLException {
                        while (rs.next()) {
                            filterIdVector.addElement(rs.getString(1));
                            exprVector.addElement(rs.getString(2));
                        }
                    }
                });
                
                // Without a presentation_id parameter the chart's id is found by a subquery on
                // dashboard and position.
                String deleteFilterTemp = "DELETE FROM SI_PRESENTATION_FILTERS"
                                        + " WHERE METRIC_ID = " + metricId
                                        + " AND COLUMN_SEQUENCE = " + cSequence 
                                        + " AND PRESENTATION_COLUMN_ID=" + cId
                                        + " AND PRESENTATION_ID = " + (localPresentId < 0 ? ("(SELECT PRESENTATION_ID FROM SI_DASHBOARD_PRESENTATIONS"
                                        + " WHERE DASHBOARD_ID=" + dashboardId
                                        + " AND PRESENTATION_POSITION=" + presentationId
                                        + ')') : Integer.toString(localPresentId));
                Logger.debug(CLASS_ID, "delete filters sql of this column : " + deleteFilterTemp, null);
                // flag collects every step. Any failure rolls back the whole column removal in the
                // finally block.
                flag &= SQLHelper.executeUpdate(connection, deleteFilterTemp);
                
                // delete the mapping record and value to filter value / param mapping
                flag &= Filterassignpopup.deleteMappingTable(connection, dashboardId, localPresentId, metricId, cSequence);
                
                // Runs once for each filter collected before the delete, after deleteMappingTable.
                // An empty list skips the loop.
                for (int i = 0; i < filterIdVector.size(); i++) {
                    flag &= Filterassignpopup.processMappingTable(connection, dashboardId, localPresentId,
                                            filterIdVector.elementAt(i).toString(), exprVector.elementAt(i).toString());
                }
                
                // delete the color conditions of the removed column
                String delChartColorCondQry = "DELETE FROM SI_CHART_COL_COLOR_CONDITIONS"
                        + " WHERE PRESENTATION_ID = " + localPresentId
                        + " AND PRESENTATION_COLUMN_ID = " + cId;
                // The color conditions of the removed column are matched by presentation id and
                // column id.
                Logger.debug(CLASS_ID, "delete color conds sql of this column : " + delChartColorCondQry, null);
                flag &= SQLHelper.executeUpdate(connection, delChartColorCondQry);
            }
        } catch (Exception e) {
            // The general alert is written into the session map that producePageData renders
            // afterwards.
            Logger.error(CLASS_ID, "Exception: " + e, e);
            flag = false;
            result.put("erroralert", getResource().getString("erroralert"));
        } finally {
            // SQLException from commit or rollback is swallowed.
            try {
                if (flag)
                    connection.commit();
                else
                    connection.rollback();
            } catch (SQLException sqle) {
                
            }
        }
    }
    
	// template used to render this page
	String getTemplateName() {
		// Template that renders the map from producePageData.
		return "dashboard_edit_dashboard.htmp";
	}

	// this is a submit page for progressing
	String getSubmitPage() {
        // Leads back to the navigation page with the same page number (default "1") and the search
        // name encoded by HttpUtils.urlEncode.
        String page = getStringParameterValue("page", "1", 0);
        
        return "Dashnavig?page=" + page 
                + '&'+ "SEARCH_NAME" +'=' 
        			+ HttpUtils.urlEncode(getStringParameterValue("SEARCH_NAME", "", 0));
	}
	
	/**
	 * Cancelling leads to the same list page as submitting.
	 */
	String getCancelPage() {
        return getSubmitPage();
	}
	
	protected boolean needUniqueId() {
		// Fixed answer to the base class's needUniqueId question.
		return true;
	}
	
    // generate si_presentation if needed
    static long getPresentationId(final Connection connection, final BaseFormProcessor instance, final int dashboardId, final int displayPosition, boolean createIfNeeded) {
        // Finds the presentation id of a dashboard position, or -1. When none exists and
        // createIfNeeded is true, it takes the next sequence value and inserts the position link,
        // the base row and one translated row per enabled locale. Name, type, duration and unit
        // come from the instance's request parameters. The commit or rollback covers the whole
        // connection, including the caller's pending work. Checked exceptions are rethrown
        // unchecked.
        try {
            // get ID & generate ID if needed once.
            final long[] tempId = new long[1];
            tempId[0] = -1;

            SQLHelper.executeQuery(connection,
                    "SELECT PRESENTATION_ID FROM SI_DASHBOARD_PRESENTATIONS"
                    + " WHERE DASHBOARD_ID=" + dashboardId
                    + " AND PRESENTATION_POSITION="
                    + displayPosition,
                new ResultHandler() {
                    public void handle(ResultSet rs) throws SQLException {
                        if (rs.next())
                            tempId[0] = rs.getInt(1);
                    }
                }
            );

            // An id of 0 counts as missing, the same as no row.
            if (tempId[0] <= 0 && createIfNeeded) {
                tempId[0] = SQLHelper.getInstanceId(connection, "SI_PRESENTATIONS_S.NEXTVAL");
                boolean done = false;
                try {
                    // The link row points at "Dashboardview?dashboardid=" plus the dashboard id
                    // and records 1 as creator and updater.
                    done = SQLHelper.executeUpdate(connection,
                                    "INSERT INTO SI_DASHBOARD_PRESENTATIONS (DASHBOARD_ID, PRESENTATION_ID, PRESENTATION_POSITION, PRESENTATION_HTTP, START_DATE, END_DATE, CREATED_BY, CREATION_DATE, LAST_UPDATED_BY, LAST_UPDATE_DATE, XML, COMMENTS) VALUES ("
                                    + dashboardId
                                    + ',' + tempId[0]
                                    + ',' + displayPosition
                                    + ",'Dashboardview?dashboardid=" + dashboardId + "',"
                                    + "TO_CHAR(SYSDATE,'DD-MON-RR'), "
                                    + "NULL, "
                                    + "1,"
                                    + "TO_CHAR(SYSDATE,'DD-MON-RR'), "
                                    + "1,"
                                    + "TO_CHAR(SYSDATE,'DD-MON-RR'), "
                                    + "'<?xml version=\"1.0\" encoding=\"UTF-8\"?>',"
                                    + "'Auto creation')",
                                    false);
                    if (done) {
                        // Without a submitted name the chart is called "UnDefined" + position, for
                        // example "UnDefined5".
                        String question = SQLHelper.stringQuote(instance.getStringParameterValue(PRESENT_NAME + displayPosition, "UnDefined" + displayPosition, 0));
                
                        done = SQLHelper.executeUpdate(connection,
                                    "INSERT INTO SI_PRESENTATIONS_T (PRESENTATION_ID, ENTERPRISE_ID, PRESENTATION_NAME, PRESENTATION_TYPE, START_DATE, END_DATE, CREATED_BY, CREATION_DATE, LAST_UPDATED_BY, LAST_UPDATE_DATE, XML, COMMENTS, DISPLAY_INTERVAL, DISPLAY_INTERVAL_TYPE, BASE_INTERVAL) VALUES ("
                                      + tempId[0]
                                      + ',' + instance.getSession().getValue("enterpriseid").toString()
                                      + ',' + '\'' + question + "',"
                                      + '\'' + SQLHelper.stringQuote(instance.getStringParameterValue(CHART_TYPE + displayPosition, "", 0)) + "',"
                                      + "TO_CHAR(SYSDATE,'DD-MON-RR'), "
                                      + "NULL, "
                                      + "1,"
                                      + "TO_CHAR(SYSDATE,'DD-MON-RR'), "
                                      + "1,"
                                      + "TO_CHAR(SYSDATE,'DD-MON-RR'), "
                                      + "'<?xml version=\"1.0\" encoding=\"UTF-8\"?>',"
                                      + "'Auto creation', "
                                      + instance.getIntParameterValue(PRESENT_DURATION + displayPosition, 0, 0) + ','
                                      + instance.getIntParameterValue(UNIT_NAME + displayPosition, 0, 0) + ','
                                      + "0)",
                                    false
                                );
                        if (done) {
                            // Each enabled locale gets its own row and sequence id, with the
                            // submitted name and an empty description. done &= keeps inserting
                            // after a failure, and the finally block then rolls everything back.
                            Vector enabledIds = getEnabledLocaleIds(connection);
                    
                            for (int i = 0; i < enabledIds.size(); i++) {
                                int enabledLocaleId = Dashboardutil.getIntFromString(enabledIds.elementAt(i).toString());
                                long tlId = SQLHelper.getInstanceId(connection, "si_presentations_tl_s.NEXTVAL");
                                done &=
                                SQLHelper.executeUpdate(connection,
                                        "INSERT INTO SI_PRESENTATIONS_TL (PRESENTATION_TL_ID, PRESENTATION_NAME, DESCRIPTION, PRESENTATION_ID, LOCALE_ID, CREATED_BY, CREATION_DATE, LAST_UPDATED_BY, LAST_UPDATE_DATE, XML, COMMENTS) VALUES ("
                                        + tlId + ",'"
                                        + SQLHelper.stringQuote(instance.getStringParameterValue(PRESENT_NAME + displayPosition, "UnDefined" + displayPosition, 0)) + "',"
                                        + "'', "
                                        + tempId[0] + ","
                                        + enabledLocaleId + ","
                                        + "1,"
                                        + "TO_CHAR(SYSDATE,'DD-MON-RR'), "
                                        + "1,"
                                        + "TO_CHAR(SYSDATE,'DD-MON-RR'), "
                                        + "'<?xml version=\"1.0\" encoding=\"UTF-8\"?>',"
                                        + "'Auto creation')"
                                        , false);     
                            }
                        }
                    }
                } finally {
                    try {
                        // Also runs when an insert throws. done is still false then, so the id
                        // becomes -1, the connection is rolled back and the exception is rethrown
                        // through sneakyThrow.
                        if (done) {
                            connection.commit();
                        } else {
                            tempId[0] = -1;
                            connection.rollback();
                        }
                    }
                    catch (SQLException sqle) {
                        Logger.error(CLASS_ID, "SQL exception at inserting commit/rollback :" + sqle, sqle);
                    }
                }
            }
            return tempId[0];
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }
			
    // returns a vector containing all enabled locale ids
    static Vector getEnabledLocaleIds(Connection connection) {
        // Locale ids are returned as strings in query order. An empty table gives an empty Vector.
        try {
            final Vector finalIds = new Vector();
            SQLHelper.executeQuery(connection,
                    "select locale_id from si_enabled_locales",
                    new ResultHandler() {
                		public void handle(ResultSet rs) throws SQLException {
                        		while (rs.next()) {
                        			finalIds.addElement(rs.getString(1));
                        }
                    }
            });
            return finalIds;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }
    
    /**
     * True when any filter of any chart on the given dashboard has an expression containing ":".
     * The query returns at most one row, and its count from SQLHelper decides the answer.
     */
    boolean hasFilters(Connection connection, int dashboardId) {
        
        String strSql = "SELECT '1' FROM dual  WHERE EXISTS (SELECT 1 "
            + " FROM SI_PRESENTATION_FILTERS PF, \tSI_DASHBOARD_PRESENTATIONS DP "
            + "  WHERE\tPF.PRESENTATION_ID = DP.PRESENTATION_ID "
            + "  AND\t\tPF.EXPRESSION LIKE '%:%' "
            + "  AND\t\tDP.DASHBOARD_ID = " + dashboardId
            + ")";
        Logger.debug(CLASS_ID, "has filters sql: " + strSql, null);
        
        long count = SQLHelper.executeQuery(connection, strSql);
        
        if (count > 0) {                
            return true;
        }
        return false;
    }
    
    /**
     * True when SI_CHART_DASH_PARAM_MAPPING already has a row for this child dashboard, parent
     * dashboard and parent chart. producePageData uses it to choose "editparam" over "addparam".
     */
    boolean hasValuesInFilters(Connection connection, int dashboardId, int parentDashboardId, long presentationId) {
        
        String strSql = "SELECT '1'  FROM dual  WHERE EXISTS (SELECT 1 "
            + " FROM SI_CHART_DASH_PARAM_MAPPING CDP "
            + " WHERE CDP.CHILD_DASHBOARD_ID = " + dashboardId
            + "  AND CDP.PARENT_DASHBOARD_ID = " + parentDashboardId
            + "  AND CDP.PARENT_PRESENTATION_ID = " + presentationId 
            + ")";
        Logger.debug(CLASS_ID, "has values in filters sql: " + strSql, null);
        
        long count = SQLHelper.executeQuery(connection, strSql);
        
        if (count > 0) {                
            return true;
        }
        return false;
    }
    
    /**
     * True when the report is assigned to the session user and has at least one filter with
     * parameters. Only then does producePageData show the parameter button for the report.
     */
    boolean hasFiltersReport(Connection connection, int reportId) {
        
        String strSql = "SELECT '1' FROM dual  WHERE EXISTS (SELECT 1 "
            + " FROM SI_REPORTS A, SI_USER_REPORTS B, SI_FILTER_PARAMETERS C, SI_REPORT_FILTERS D "
            + " WHERE A.REPORT_ID = B.REPORT_ID  AND D.REPORT_ID = B.REPORT_ID  AND C.FILTER_ID = D.FILTER_ID "
            + " AND B.REPORT_ID = " + reportId
            + " AND B.USER_ID = " + getSession().getValue("userid").toString()
            + ")";
        Logger.debug(CLASS_ID, "has filters (REPORT) sql: " + strSql, null);
        
        long count = SQLHelper.executeQuery(connection, strSql);
        
        if (count > 0) {                
            return true;
        }
        return false;
    }
    
    /**
     * True when parameter mappings exist for this parent dashboard, chart and report. It chooses
     * "editparam" over "addparam" for the report link.
     */
    boolean hasValuesInFiltersReport(Connection connection, int parentDashboardId, long presentationId, int reportId) {
        
        String strSql = "SELECT '1' FROM dual  WHERE EXISTS (SELECT 1 FROM SI_CHART_REPORT_PARAM_MAPPING "
            + " WHERE PARENT_DASHBOARD_ID = " + parentDashboardId
            + " AND PARENT_PRESENTATION_ID = " + presentationId
            + " AND REPORT_ID = " + reportId
            + ")";
        Logger.debug(CLASS_ID, "has values in filters (report) sql: " + strSql, null);
        
        long count = SQLHelper.executeQuery(connection, strSql);
        
        if (count > 0) {                
            return true;
        }
        return false;
    }
    
    /**
     * Writes the submitted form values back into the page data of the last render, so an error
     * page shows the user's input. It needs "dashboardrow" with d.height rows of d.width columns,
     * plus "presentTypeArray" and "intervalArray", in the map.
     */
    void putInHash(HashMap data, Dimension d) {
        // put the submitted values back into the page data
        HashMap[] dataCol1, dataCol2;
        HashMap tempData;
        dataCol1 = (HashMap[]) data.get("dashboardrow");
        
        for (int i = 0; i < d.height; i++) {
            dataCol2 = (HashMap[]) dataCol1[i].get("dashboardcol");
            for (int j = 0; j < d.width; j++) {
                tempData = dataCol2[j];
                // Same row-major position as in producePageData. Example: width 3, i = 1 and j = 2
                // give count 5.
                int count = d.width * i + j;
                
                String tempChartType = getStringParameterValue(CHART_TYPE + count);
                // it should never be null, but, just in case!
                if (tempChartType == null)
                    tempChartType = "";
                
                // set chart type value and check the right one
                HashMap[] temp2 = (HashMap[]) data.get("presentTypeArray");
                // Exactly the matching radio gets "checked". All others are set to empty text, so
                // a radio checked by the earlier render is cleared.
                for (int k = 0; k < temp2.length; k++) {
                    if ( temp2[k].get("lucode").toString().equals(tempChartType) ) {
                        tempData.put(CHECKED_CHART + (k+1), "checked" );
                    } else {
                        tempData.put(CHECKED_CHART + (k+1), "");
                    }
                }
                
                // Without a submitted name the field shows "UnDefined" + position.
                tempData.put(PRESENT_NAME_VAL, 
                    getStringParameterValue(PRESENT_NAME + count, "UnDefined" + count, 0) );
                
                // set duration unit
                String unit = getStringParameterValue(UNIT_NAME+count, "0",  0);
                temp2 = (HashMap[]) tempData.get("interval");
                HashMap[] temp4 = (HashMap[]) data.get("intervalArray");
                // Both arrays come from the same lookup and have the same length, so k indexes the
                // chart's cloned interval array in step with the shared one.
                for (int k = 0; k < temp4.length; k++) {
                    if ( temp4[k].get("lucode").toString().equals(unit) ) {
                        temp2[k].put("selected", "selected");
                    } else {
                        temp2[k].put("selected", "");                        
                    }
                }
                
                tempData.put("interval", temp2);
                
                // set duration
                tempData.put(PRESENT_DURATION_VAL, 
                    getStringParameterValue(PRESENT_DURATION+count, "",  0));
                
                // The "checked" entry is only added when the box was on. It is never removed here.
                String str = getStringParameterValue("datedisplay"+count, null,0);
                String finalDatedisplay = "F";
                if (str != null && str.equalsIgnoreCase("on")) {
                    finalDatedisplay = "T";
                    tempData.put("checked", "checked");
                }
                
                // The submitted description is put back as typed, including blank text.
                tempData.put(CHART_DESCRIPTION, 
                    getStringParameterValue(CHART_DESCRIPTION + count, "",  0));
            }
            dataCol1[i].put("dashboardcol", dataCol2);
        }
        // put back into the data HashMap
        data.put("dashboardrow", dataCol1);
    }
    
    protected Object[] getAllowences() {
        // Uses the same allowed responsibilities as the navigation page.
        return Dashnavig.ALLOWED_RESPS;
    }
    
    protected String getNoParametersPage() {
        // Page used when the request lacks the needed parameters.
        return "Connectionerror";
    }

    // tells whether the dashboard is assigned to the session user
    private boolean isDashboardOwner(Connection connection, int dashboardId) throws SQLException {
        // Both ids are bound as statement parameters. Finding any row means the dashboard is
        // assigned to the session user. Closing the statement in the finally block also closes its
        // result set under JDBC.
        PreparedStatement ps = connection.prepareStatement("SELECT 1 FROM SI_USER_DASHBOARDS WHERE DASHBOARD_ID = ? AND USER_ID = ?");
        try {
            ps.setInt(1, dashboardId);
            ps.setString(2, getSession().getValue("userid").toString());
            return ps.executeQuery().next();
        } finally {
            ps.close();
        }
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T has no runtime check, so any Throwable leaves unchanged without being
        // wrapped. The declared RuntimeException return lets callers write "throw sneakyThrow(t)"
        // with no further return after it.
        throw (T) thrown;
    }
    
}
