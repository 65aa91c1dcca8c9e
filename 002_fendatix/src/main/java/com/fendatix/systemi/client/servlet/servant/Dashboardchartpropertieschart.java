/*
 * Backs a popup form that edits a dashboard chart's display properties: background, plot area and
 * outline color numbers, border type and width, scroller record count and chart type.
 * producePageData can load the properties from the database into a session map, then reads that
 * map and fills the template data through populateDropdownList and configUserInput.
 * validateFormData copies the submitted fields into the same session map, checks them, and writes
 * the map to the database only when savetodb is positive. The two convert methods translate chart
 * types between form labels and stored names, and getSubmitPage rebuilds the request parameters
 * for the page shown next.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;

public class Dashboardchartpropertieschart extends BaseFormProcessor {

    /**
     * Serves both as the logging tag and as the resource name passed to getDefaultConnection.
     */
    static final String CLASS_ID = "Dashboardchartpropertieschart";

    /**
     * The HV_ names are keys for the request fields that validateFormData reads and for the
     * template entries that configUserInput and populateDropdownList write; each SEL_ key holds an
     * option list, and each plain key holds the value inside one option.
     */
    static final String HV_BK_BUTTON = "backgroundbutton";
    static final String HV_PLOTAREA_BUTTON = "plotareabutton";
    static final String HV_OUTLINE_BUTTON = "outlinebutton";
    static final String HV_CHART_TYPE = "charttype";
    static final String HV_SEL_CHART_TYPE = "selcharttype";
    static final String HV_BORDER_TYPE = "bordertype";
    static final String HV_SEL_BORDER_TYPE = "selbordertype";
    static final String HV_BORDER_WIDTH = "borderwidth";
    static final String HV_SEL_BORDER_WIDTH = "selborderwidth";
    static final String HV_SCROLLER_RECORDS = "scrollerrecords";

    static final String HV_SELECTED = "selected";

    static final String HV_BK_COLOR_VALUE = "bkcolorvalue";
    static final String HV_PLOTAREA_COLOR_VALUE = "plotareacolorvalue";
    static final String HV_OUTLINE_COLOR_VALUE = "outlinecolorvalue";

    /**
     * Border width choices, turned into the strings "0" to "5" when the dropdown is built.
     */
    static final int[] borderWidthArray = { 0, 1, 2, 3, 4, 5 };
    /**
     * Border type labels offered when Dashboardchartutil.isJCChart() returns true.
     */
    static final String[] borderTypeArray = { "None",
                                              "Etched in",
                                              "Etched out",
                                              "Bevel in",
                                              "Bevel out"
                                            };

    // Border types used when the chart is not a JC chart.
    static final String[] fxBorderTypeArray = { "None",
                                                "Embed",
                                                "Emboss",
                                                "Arch",
                                                "ArchThick",
                                                "ArchStroke",
                                                "ArchStrokeThick",
                                                "Solid",
                                                "SolidRivet",
                                                "SolidLines",
                                                "SolidLinesRivet",
                                                "Open",
                                                "OpenRivet",
                                                "OpenLines",
                                                "OpenLinesRivet",
                                                "Colonial",
                                                "Slide",
                                                "Rounded",
                                                "RoundedCaption",
                                                "RoundedShadow",
                                                "RoundedCaptionShadow"
                                              };


    /**
     * Chart type labels as the form shows them; convertChartTypeFromUIToDB maps each one to a
     * stored name, e.g. "3D Stacking Bar" to "THREED_STACKING_BAR" and "Pie" to "PIE" by
     * upper-casing.
     */
    static final String[] chartTypeArray = { "Pie",
                                             "Bar",
                                             "Area",
                                             "Line",
                                             "3D Bar",
                                             "Stacking Bar",
                                             "3D Stacking Bar"
                                           };

    static final String[] colorValArray = { "000000",
                                            "CC3333",
                                            "007700",
                                            "004400",
                                            "333399",
                                            "000077",
                                            "003399",
                                            "333333",
                                            "770000",
                                            "FF6600",
                                            "666633",
                                            "008800",
                                            "339999",
                                            "0000FF",
                                            "006699",
                                            "777777",
                                            "FF0000",
                                            "FFCC00",
                                            "66CC00",
                                            "00BB00",
                                            "33CCFF",
                                            "6666FF",
                                            "CC66CC",
                                            "AAAAAA",
                                            "FF33FF",
                                            "FFCC66",
                                            "FFFF00",
                                            "00FF00",
                                            "99FFFF",
                                            "66CCFF",
                                            "993366",
                                            "DDDDDD",
                                            "FFCCCC",
                                            "FFCC99",
                                            "FFFF99",
                                            "CCFFCC",
                                            "CCFFFF",
                                            "99CCFF",
                                            "9966CC",
                                            "FFFFFF"
                                          };

    /**
     * Button image names indexed from zero, while stored color numbers start at one.
     * configUserInput reads these entries, so they must already have been filled by
     * producePageData on this instance.
     */
    String[] legendImages = new String[40];

    public Dashboardchartpropertieschart() {
        // Marks the form as a popup through the base class setter.
        setPopup(true);
    }

    HashMap producePageData() {

        HashMap data = getSessionData();

        // Starts with an empty error message, which the catch block replaces with the exception
        // text if any step fails.
        data.put("ERR_MSG", "");
        data.put("CHART_ON", "_on");

        Connection dbCon = null ;
        try {
            String resource_name = CLASS_ID;
            // The connection is handed back in the finally block, so the return happens on success
            // and on failure alike.
            dbCon = getDefaultConnection ( resource_name, false );

            // Example: i = 0 gives "button_color_1.gif" and i = 39 gives "button_color_40.gif".
            for (int i = 0; i < 40; i++) {
                legendImages[i] = new StringBuffer().append("button_color_").append(new Integer(i + 1).toString())
                                                    .append(".gif").toString();
            }

            // Missing ids default to -1. They are copied into the data map as strings so the
            // template can post them back unchanged.
            int dashboardId = getIntParameterValue("dashboardid", -1, 0);
            int presentationId = getIntParameterValue("presentation_id", -1, 0);
            int presentId =  getIntParameterValue("presentid", -1, 0);
            int userId = getIntParameterValue("userid", -1, 0);
            int isXDate = getIntParameterValue("isxdate", -1, 0);
            int needy2 = getIntParameterValue("needy2", -1, 0);
            String targetPanel = getStringParameterValue("target_panel", "", 0);

            int initial = getIntParameterValue("initial", -1, 0);


            data.put("dashboardid", dashboardId + "");
            data.put("presentation_id", presentationId + "");
            data.put("presentid", presentId + "");
            data.put("userid", userId + "");
            data.put("isxdate", isXDate + "");
            data.put("needy2", needy2 + "");
            data.put("target_panel", targetPanel);


            populateDropdownList(data);

            HashMap props = new HashMap();

            // Example: dashboardid 5 and presentid 12 give "5_12_prop"; validateFormData builds
            // the same key to find this map. presentation_id is not part of the key.
            String askey = dashboardId + "_" + presentId + "_" + "prop";
            // Only a positive initial value reloads from the database. Otherwise the map must
            // already sit in the session from an earlier request, because it is read back
            // unconditionally below.
            if (initial > 0) {
                // read properties from database and save it to the session
                props = Dashboardchartpropertiesutil.getChartPropertiesFromDB(dbCon, dashboardId, presentationId, userId, getSession()
                        .getValue("enterpriseid").toString());
                getSession().putValue(askey, props);
            }

            // initialize values from session
            props = (HashMap) getSession().getValue(askey);

            String bk = Dashboardchartpropertiesutil.getPropertyFromKey(props, "BACKGROUND");
            String plotarea = Dashboardchartpropertiesutil.getPropertyFromKey(props, "PLOT_AREA_COLOR");
            String outline = Dashboardchartpropertiesutil.getPropertyFromKey(props, "OUTLINE_COLOR");
            String borderType = Dashboardchartpropertiesutil.getPropertyFromKey(props, "BORDER_TYPE");
            String borderWidth = Dashboardchartpropertiesutil.getPropertyFromKey(props, "BORDER_WIDTH");
            String scrollerRecords = Dashboardchartpropertiesutil.getPropertyFromKey(props, "SCROLLER_RECORDS");
            String presentationType = Dashboardchartpropertiesutil.getPropertyFromKey(props, "PRESENTATION_TYPE");


            // Pie charts get a null "isnotpiechart" entry. Every other type gets a map of label
            // names whose "needy2axis" entry holds a second label map only when needy2 is
            // positive.
            if ( presentationType.equalsIgnoreCase ( "PIE" ) ) {
                data.put ( "isnotpiechart", null );
            }
            else {
                HashMap chartInfo = new HashMap();
                if ( needy2 > 0 ) {
                    HashMap  y2Axis = new HashMap();
                    addLabelNames ( y2Axis );
                    chartInfo.put ( "needy2axis", y2Axis );
                }
                else  {
                    chartInfo.put ( "needy2axis", null );
                }

                addLabelNames ( chartInfo );
                data.put ( "isnotpiechart", chartInfo );
            }

            // Stored names become form labels before the dropdowns are marked, e.g. "PLOT" becomes
            // "LINE".
            presentationType = convertChartTypeFromDBToUI(presentationType);

            Logger.debug(CLASS_ID, "properties: bgcolor: " + bk, null);
            Logger.debug(CLASS_ID, "properties: plot area color: " + plotarea, null);
            Logger.debug(CLASS_ID, "properties: outline color: " + outline, null);
            Logger.debug(CLASS_ID, "properties: borderType: " + borderType, null);
            Logger.debug(CLASS_ID, "properties: borderWidth: " + borderWidth, null);
            Logger.debug(CLASS_ID, "properties: scrollerRecords: " + scrollerRecords, null);
            Logger.debug(CLASS_ID, "properties: presentationType: " + presentationType, null);

            configUserInput(data, bk, plotarea, outline, borderType, borderWidth, scrollerRecords, presentationType);

        } catch (Exception ex) {

            // Any failure, including bad color numbers raised inside configUserInput, ends up
            // here; the page is still returned, with the message set.
            Logger.error(CLASS_ID, "????? exception: " + ex, ex);
            data.put("ERR_MSG", ex.toString());

        } finally {

            returnConnection (dbCon );

        }

        return data;
    }

    /**
     * Returns null when every check passes. When a check fails or an exception occurs, it returns
     * the data map with ERR_MSG set.
     */
    HashMap validateFormData() {

        Logger.debug(CLASS_ID, "enter validateFormData.....", null);

        HashMap data = getSessionData();

        int dashboardId, presentationId, presentId, saveToDb;

        Connection dbCon = null ;

        // Decides whether the edited properties are written to the database or only kept in the
        // session map.
        saveToDb = getIntParameterValue("savetodb", -1, 0);
        dashboardId = getIntParameterValue("dashboardid", -1, 0);
        presentationId = getIntParameterValue("presentation_id", -1, 0);
        presentId =  getIntParameterValue("presentid", -1, 0);

        try {

            String resource_name = CLASS_ID;
            dbCon = getDefaultConnection ( resource_name, false );

            String askey = dashboardId + "_" + presentId + "_" + "prop";
            // The session map is changed in place by the puts below. Later producePageData calls
            // with the same key therefore see the submitted values, even when validation then
            // rejects them or nothing is saved.
            HashMap props = (HashMap) getSession().getValue(askey);

            String bkValue = getStringParameterValue(HV_BK_COLOR_VALUE);
            String plotValue = getStringParameterValue(HV_PLOTAREA_COLOR_VALUE);
            String outlineValue = getStringParameterValue(HV_OUTLINE_COLOR_VALUE);
            String borderType = getStringParameterValue(HV_BORDER_TYPE);
            String borderWidth = getStringParameterValue(HV_BORDER_WIDTH);
            String scrollerRecords = getStringParameterValue(HV_SCROLLER_RECORDS);
            String presentationType = getStringParameterValue(HV_CHART_TYPE);

            // Converted before storing, e.g. "Line" becomes "PLOT" and "Bar" becomes "BAR".
            presentationType = convertChartTypeFromUIToDB(presentationType);

            props.put("BACKGROUND", bkValue);
            props.put("PLOT_AREA_COLOR", plotValue);
            props.put("OUTLINE_COLOR", outlineValue);
            props.put("BORDER_TYPE", borderType);
            props.put("BORDER_WIDTH", borderWidth);
            props.put("SCROLLER_RECORDS", scrollerRecords);
            props.put("PRESENTATION_TYPE", presentationType);

            // Refills the template data before any check, so an error page shows the submitted
            // values. The stored type is turned back into a label, e.g. "PLOT" back to "LINE".
            configUserInput(data, bkValue, plotValue, outlineValue, borderType, borderWidth, scrollerRecords, convertChartTypeFromDBToUI(presentationType));

            // An empty scroller count skips these checks entirely. A numeric value such as "0" or
            // "-3" fails the scrollerDouble <= 0 test and gets the not-positive message.
            if (scrollerRecords.length() > 0 ) {
                if ( !Dashboardutil.isNumber ( scrollerRecords ) ) {
                    data.put("ERR_MSG", getResource().getString("scroll_records_not_number"));
                    return data;
                }

                // Parsed as a double so zero, negative and fractional inputs can be compared
                // numerically before the whole-number test.
                double scrollerDouble = Double.parseDouble(scrollerRecords);
                if ( scrollerDouble <= 0 || !Dashboardutil.isWholeInt ( scrollerDouble ) ) {
                    data.put("ERR_MSG", getResource().getString("scroll_records_not_positive"));
                    return data;
                }

            }

            // A presentation without an X axis may only use PLOT or AREA. For example, "BAR" is
            // then rejected with no_x_axis_chart_type.
            boolean hasXAxis = DashboardDB.hasXAxis(dbCon, presentationId + "");
            if ( !hasXAxis && !presentationType.equalsIgnoreCase ( "PLOT" ) && !presentationType.equalsIgnoreCase ( "AREA" ) ) {
                data.put("ERR_MSG", getResource().getString("no_x_axis_chart_type"));
                return data;
            }


            // write to database
            if ( saveToDb > 0 ) {
                // Reached only after all checks pass; every early return above skips the write.
                Dashboardchartpropertiesutil.writePropertiesToDB(dbCon, props, presentationId);
            }

        } catch (Exception ex) {

            Logger.error(CLASS_ID, "????? exception: " + ex, ex);
            data.put("ERR_MSG", ex.toString());
            // Returning inside the catch still runs the finally block, so the connection is handed
            // back.
            return data;

        } finally {

            returnConnection (dbCon );
        }

        // A null result signals that the form data was accepted.
        return null;
    }

    /**
     * Colors are stored as 1-based numbers into legendImages, defaulting to 17, 17 and 1 when
     * empty. Example: bkValue "3" gives bkInt 3 and button "button_color_3.gif" from
     * legendImages[2]. A non-numeric value throws NumberFormatException, and a number outside 1 to
     * 40 throws ArrayIndexOutOfBoundsException; both callers run this inside their try blocks.
     */
    void configUserInput(HashMap data, String bkValue, String plotValue, String outlineValue, String borderType,
        String borderWidth, String scrollerRecords, String presentationType) {

        int bkInt = 17;
        int plotAreaInt = 17;
        int outlineInt = 1;

        if(bkValue.length() > 0)
            bkInt = Integer.valueOf(bkValue).intValue();

        if(plotValue.length() > 0)
            plotAreaInt = Integer.valueOf(plotValue).intValue();

        if(outlineValue.length() > 0)
            outlineInt = Integer.valueOf(outlineValue).intValue();

        data.put(HV_BK_COLOR_VALUE, bkInt + "");
        data.put(HV_BK_BUTTON, legendImages[bkInt - 1]);

        data.put(HV_PLOTAREA_COLOR_VALUE, plotAreaInt + "");
        data.put(HV_PLOTAREA_BUTTON, legendImages[plotAreaInt - 1]);

        data.put(HV_OUTLINE_COLOR_VALUE, outlineInt + "");
        data.put(HV_OUTLINE_BUTTON, legendImages[outlineInt - 1]);

        data.put(HV_SCROLLER_RECORDS, scrollerRecords);

        // Marks, in each option list stored under a SEL_ key, the entry whose value matches the
        // given one, so the lists must be present in the data map.
        Dashboardchartpropertiesutil.setSelectedDropdownList(data, HV_SEL_BORDER_TYPE, HV_BORDER_TYPE, borderType);
        Dashboardchartpropertiesutil.setSelectedDropdownList(data, HV_SEL_BORDER_WIDTH, HV_BORDER_WIDTH, borderWidth);
        Dashboardchartpropertiesutil.setSelectedDropdownList(data, HV_SEL_CHART_TYPE, HV_CHART_TYPE, presentationType);
    }

    /**
     * Name of the template that renders this form.
     */
    String getTemplateName() {
        return "dashboard_chart_properties_chart.htmp";
    }

    /**
     * Example: dashboardid 5, presentation_id 7, presentid 12, userid 3, isxdate 0, needy2 1 and
     * target_panel "p" append
     * "?dashboardid=5&presentation_id=7&presentid=12&userid=3&isxdate=0&needy2=1&target_panel=p"
     * to the page chosen for the panel.
     */
    String getSubmitPage() {

        int dashboardId = getIntParameterValue("dashboardid", -1, 0);
        int presentationId = getIntParameterValue("presentation_id", -1, 0);
        int presentId =  getIntParameterValue("presentid", -1, 0);
        int userId = getIntParameterValue("userid", -1, 0);
        int isXDate = getIntParameterValue("isxdate", -1, 0);
        int needy2 = getIntParameterValue("needy2", -1, 0);
        String targetPanel = getStringParameterValue("target_panel", "", 0);

        String url =  Dashboardchartpropertiesutil.getSubmitPanelPage(targetPanel);
        url = url + "?dashboardid" + "=" + dashboardId
            + "&presentation_id" + "=" + presentationId
            + "&presentid" + "=" + presentId
            + "&userid" + "=" + userId
            + "&isxdate" + "=" + isXDate
            + "&needy2" + "=" + needy2
            + "&target_panel" + "=" + targetPanel;

        Logger.debug(CLASS_ID, "getSubmitPage return: " + url, null);

        return url;
    }

    /**
     * Cancelling leads to the same page, with the same parameters, as submitting.
     */
    String getCancelPage() {
        return getSubmitPage();
    }

    /**
     * Uses the same access list that Dashnavig.ALLOWED_RESPS holds.
     */
    protected Object[] getAllowences() {
        return Dashnavig.ALLOWED_RESPS;
    }

    /**
     * Fills the border type, border width and chart type dropdown lists.
     */
    void populateDropdownList(HashMap data) {

        // Each list holds one map per option, keyed by the plain HV_ name, e.g. the width list
        // runs from {borderwidth="0"} to {borderwidth="5"}.
        ArrayList toSubs;
        HashMap sub;

        toSubs = new ArrayList();

        String[] borderTypes = borderTypeArray;

        // Chooses the border label set by chart library; the option list is rebuilt on every call.
        if ( !Dashboardchartutil.isJCChart () ) {
            borderTypes = fxBorderTypeArray;
        }

        for (int i = 0; i < borderTypes.length; i++) {
            sub = new HashMap();
            sub.put(HV_BORDER_TYPE, borderTypes[i]);
            toSubs.add(sub);
        }
        data.put(HV_SEL_BORDER_TYPE, toSubs);

        toSubs = new ArrayList();
        for (int i = 0; i < borderWidthArray.length; i++) {
            sub = new HashMap();
            sub.put(HV_BORDER_WIDTH, borderWidthArray[i] + "");
            toSubs.add(sub);
        }
        data.put(HV_SEL_BORDER_WIDTH, toSubs);

        toSubs = new ArrayList();
        for (int i = 0; i < chartTypeArray.length; i++) {
            sub = new HashMap();
            sub.put(HV_CHART_TYPE, chartTypeArray[i] + "");
            toSubs.add(sub);
        }
        data.put(HV_SEL_CHART_TYPE, toSubs);
    }

    /**
     * Matching ignores case, and labels with no special mapping are simply upper-cased, e.g.
     * "Area" becomes "AREA". A null argument throws NullPointerException.
     */
    static String convertChartTypeFromUIToDB(String presentationType) {

        if (presentationType.equalsIgnoreCase("LINE"))
            presentationType = "PLOT";
        else if (presentationType.equalsIgnoreCase("3D Bar"))
            presentationType = "THREED_BAR";
        else if (presentationType.equalsIgnoreCase("Stacking Bar"))
            presentationType = "STACKING_BAR";
        else if (presentationType.equalsIgnoreCase("3D Stacking Bar"))
            presentationType = "THREED_STACKING_BAR";

        presentationType = presentationType.toUpperCase();
        return presentationType;

    }

    /**
     * The reverse of convertChartTypeFromUIToDB for the four renamed types; any other name is
     * returned unchanged, e.g. "BAR" stays "BAR".
     */
    static String convertChartTypeFromDBToUI(String presentationType) {
        if (presentationType.equalsIgnoreCase("PLOT"))
            presentationType = "LINE";
        else if (presentationType.equalsIgnoreCase("THREED_BAR"))
            presentationType = "3D Bar";
        else if (presentationType.equalsIgnoreCase("STACKING_BAR"))
            presentationType = "Stacking Bar";
        else if (presentationType.equalsIgnoreCase("THREED_STACKING_BAR"))
            presentationType = "3D Stacking Bar";

        return presentationType;
    }

    /**
     * Folds the 3D variants into their flat types, e.g. "THREED_BAR" becomes "BAR" and
     * "THREED_STACKING_BAR" becomes "STACKING_BAR"; any other value is returned as given.
     */
    static String normalizeChartType(String presentationType) {

        if (presentationType.equalsIgnoreCase("THREED_BAR"))
            presentationType = "BAR";
        else if (presentationType.equalsIgnoreCase("THREED_STACKING_BAR"))
            presentationType = "STACKING_BAR";

        return presentationType;
    }

}
