package com.fendatix.systemi.migrate.iup;

import com.fendatix.systemi.sql.SQLHelper;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import org.w3c.dom.Element;

/**
 * Imports one dashboard and its charts, columns, filters, color conditions, statistics and
 * properties from the layer XML. Each section is read with the field list that createstringarray
 * returns for the table name passed.
 */
public final class IupXMLDashboard extends IupXMLlayer implements ObjectImportIf {

    ConvertData convert = new ConvertData();

    /*
    Method: processDashboardDetailsDBChange
      Description: Object is updated by a procedure.
    */
    private static String STORED_PROC_NAME_DASHBOARD = "call SI_DASHBOARD_SV.process_dashboards(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

    /**
     * Returns the dashboard id found by name, or 0. Errors are logged, not thrown. This method
     * commits or rolls back the given connection itself, so by the JDBC contract auto-commit must
     * be off.
     */
    public int processDashboardDetailsDBChange(Connection connection, HashMap hashDetails, int enterpriseid, int loginuser) {
        int dashboardid = 0;
        CallableStatement st = null;
        String tableName = "IUP-DASHBOARDS";
        String action = null;
        int x_dashboard_refresh_interval = 0;
        try {
            // Missing map values become the text "null" through + "". An action other than INSERT
            // or UPDATE writes nothing and only returns the id looked up below.
            action = "" + getOperationdetails(connection, tableName, hashDetails.get("IUP_MESSAGE") + "");
            // Looked up before any change, so "No Change" and unknown actions still return the
            // current id.
            dashboardid = convert.getDashboardId(connection, enterpriseid, hashDetails.get("DASHBOARD_NAME") + "", loginuser);
            try {
                int hourindex = 0;
                int minindex = 0;
                // Interval is in minutes: 2 hours and 15 minutes give 120 + 15 = 135. If either
                // field fails to parse, the assignment below is skipped and the interval stays 0.
                hourindex = ( Integer.parseInt(hashDetails.get("REFRESH_DASHBOARD_IN_HOURS") + "") * 60 );
                minindex = Integer.parseInt(hashDetails.get("REFRESH_DASHBOARD_IN_MINUTES") + "");
                x_dashboard_refresh_interval = hourindex + minindex;
                IupXMLlayer.debuglog("IupXMLDashboard", "refresh " + x_dashboard_refresh_interval);
            } catch (Exception e) {
            }
            // Dates are converted for every action, including "No Change".
            String start_date = convert.getDate(connection, hashDetails.get("START_DATE") + "");
            String end_date = convert.getDate(connection, hashDetails.get("END_DATE") + "");
            if ( ! ( action.equals("No Change") ) ) {
                if ( action.equals("INSERT") || action.equals("UPDATE") ) {
                    int x_tree_display = 0;
                    int dash_position = 0;
                    int shareddashboard = 0;
                    // Only the exact text "Y" sets a flag; a missing value, "y" or "N" give 0.
                    if ( ( hashDetails.get("SHARE_DASHBOARD") + "" ).equals("Y") ) {
                        shareddashboard = 1;
                    }
                    IupXMLlayer.debuglog("IupXMLDashboard", "shared_dashboard" + shareddashboard);
                    if ( ( hashDetails.get("DEFAULT_DASHBOARD") + "" ).equals("Y") ) {
                        dash_position = 1;
                    }
                    if ( ( hashDetails.get("DISPLAY_IN_TREE") + "" ).equals("Y") ) {
                        x_tree_display = 1;
                    }
                    IupXMLlayer.debuglog("IupXMLDashboard", "x_tree_display" + x_tree_display);
                    IupXMLlayer.debuglog("IupXMLDashboard", "x_dashboard_refresh_interval" + x_dashboard_refresh_interval);
                    IupXMLlayer.debuglog("IupXMLDashboard", "dash_position" + dash_position);
                    // Both audit columns take the loginuser argument, which importDashboardObject
                    // passes as the dashboard owner's id.
                    int x_created_by = loginuser;
                    int x_last_updated_by = loginuser;

                    // get HashMap with all parameters in it
                    HashMap param = new HashMap();
                    param.put("x_mode", action);
                    param.put("x_dashboard_id", String.valueOf(dashboardid));
                    param.put("x_enterprise_id", String.valueOf(enterpriseid));
                    param.put("x_dashboard_name", hashDetails.get("DASHBOARD_NAME"));
                    param.put("x_dashboard_title", hashDetails.get("DASHBOARD_TITLE"));
                    // The type parameter carries the shared flag as 1 or 0.
                    param.put("x_dashboard_type", String.valueOf(shareddashboard));
                    param.put("x_dashboard_columns", hashDetails.get("DASHBOARD_COLUMNS"));
                    param.put("x_dashboard_rows", hashDetails.get("DASHBOARD_ROWS"));
                    // The position parameter carries the default flag as 1 or 0.
                    param.put("x_dashboard_position", String.valueOf(dash_position));
                    param.put("x_dashboard_refresh_interval", String.valueOf(x_dashboard_refresh_interval));
                    param.put("x_tree_display", String.valueOf(x_tree_display));
                    param.put("x_user_id", String.valueOf(loginuser));
                    param.put("start_date", start_date);
                    param.put("end_date", end_date);
                    param.put("x_comments", hashDetails.get("COMMENTS"));
                    param.put("x_xml", hashDetails.get("XML"));
                    param.put("x_created_by", String.valueOf(x_created_by));
                    param.put("x_last_updated_by", String.valueOf(x_last_updated_by));
                    IupXMLlayer.debuglog("IupXMLDashboard", "Executing the Process_dashboard");
                    st = SQLHelper.prepareCallableStatement(connection, param_dashboard, paramTypes_dashboard, STORED_PROC_NAME_DASHBOARD, param, false);
                    st.execute();
                    // The value read from out parameter 3 is replaced on the next line by a fresh
                    // lookup by name, so the name lookup decides the returned id.
                    dashboardid = st.getInt(3);
                    dashboardid = convert.getDashboardId(connection, enterpriseid, hashDetails.get("DASHBOARD_NAME") + "", loginuser);
                    IupXMLlayer.debuglog("IupXMLDashboard", "dashboardid =" + dashboardid);
                    // Out parameters 19 and 20 hold the procedure's error code and message. A
                    // non-zero code rolls back everything not yet committed on this connection.
                    int x_error_code = st.getInt(19);
                    String x_error_msg = st.getString(20);
                    IupXMLlayer.debuglog("IupXMLDashboard", "error code no.:" + x_error_code);
                    if (x_error_code != 0) {
                        connection.rollback();
                        errorlog("IupXMLDashboard", "Importing  Dashboard ", action, x_error_msg + "");
                    } else {
                        connection.commit();
                    }
                }
            }
        } catch (SQLException sqle) {
            errorlog("IupXMLDashboard", "Importing  Dashboard ", action, sqle + "");
        } catch (Exception e) {
            errorlog("IupXMLDashboard", "Importing  Dashboard ", action, e + "");
        } finally {
            try {
                // st is still null when no call was made; the resulting exception is swallowed
                // here.
                st.close();
            } catch (Exception e) {
            }
        }
        return dashboardid;
    }

    /**
     * Picks table name and XML tag by subLayer. An unknown subLayer or a parse failure returns
     * null.
     */
    public ArrayList processDashboardDetails(Connection connection, String detailsXML, String subLayer) {
        Element element = null;
        ArrayList alResult = null;
        String tableName = "IUP-DASHBOARDS";
        try {
            element = parseSysmtemiXML(detailsXML).getDocumentElement();
            if ( subLayer.equals("ByDefault") ) {
                alResult = getArrayList(element, createstringarray(connection, tableName), "DASHBOARD_DETAILS", connection);
            } else if ( subLayer.equals("presentationdetails") ) {
                alResult = getArrayList(element, createstringarray(connection, "IUP-PRESENTATIONS"), "DASHBOARD_CHART", connection);
            } else if ( subLayer.equals("presentationcolumndetails") ) {
                alResult = getArrayList(element, createstringarray(connection, "IUP-PRESENTATION-COLUMNS"), "ASSIGNED_INFOLET", connection);
            } else if ( subLayer.equals("presentationfilterdetails") ) {
                alResult = getArrayList(element, createstringarray(connection, "IUP-PRESENTATION-FILTERS"), "PRESENTATION_METRIC_FILTER", connection);
            } else if ( subLayer.equals("presentationfilterparameterdetails") ) {
                alResult = getArrayList(element, createstringarray(connection, "IUP-DASHBOARD-FILTER_PARAMETERS"), "PRESENTATION_METRIC_FILTER_PARAMETER", connection);
            } else if ( subLayer.equals("infoletelvelfilters") ) {
                alResult = getArrayList(element, createstringarray(connection, "IUP-PRESENTATION-INFOLET-FILTERS"), "PRESENTATION_INFOLET_LEVEL_FILTERS", connection);
            } else if ( subLayer.equals("colorconditions") ) {
                alResult = getArrayList(element, createstringarray(connection, "IUP-PRESENTATION-COLOR-CONDITION"), "COLOR_CONDITIONS", connection);
            } else if ( subLayer.equals("reports") ) {
                alResult = getArrayList(element, createstringarray(connection, "IUP-PRESENTATION-REPORTS"), "ASSOCIATED_REPORTS", connection);
            } else if ( subLayer.equals("reportparameters") ) {
                alResult = getArrayList(element, createstringarray(connection, "IUP-PRESENTATION-REPORT_PARAMS"), "REPORT_PARAM_INFO", connection);
            } else if ( subLayer.equals("childdash") ) {
                alResult = getArrayList(element, createstringarray(connection, "IUP-PRESENTATION-DASHBAORDS"), "ASSOCIATED_DASHBOARDS", connection);
            } else if ( subLayer.equals("childdashparam") ) {
                alResult = getArrayList(element, createstringarray(connection, "IUP-PRESENTATION-DASHBAORDS-PARAM"), "DASHBOARD_PARAM_INFO", connection);
            } else if ( subLayer.equals("statistics") ) {
                alResult = getArrayList(element, createstringarray(connection, "IUP-PRESENTATION-STATISTICS"), "DASHBOARD_STATISTICS", connection);
            } else if ( subLayer.equals("properties") ) {
                alResult = getArrayList(element, createstringarray(connection, "IUP-PRESENTATION-PROPERTIES"), "CHART_PROPERTIES", connection);
            } // end if
        } catch (Exception e) {
            errorlog("IupXMLDashboard", "Processing Dashboard ", "showExecutionPlan", e + "");
        }
        return alResult;
    }

    /**
     * Order matters: the old configuration is saved as a version before the dashboard is changed.
     * The child sections run only after the dashboard row exists and its id is known.
     */
    public void importDashboardObject(Connection connection, String dashboardname, int enterprise_id, int loginuser, double exportdate) {
        HashMap hmDashboardDetails = null;
        ArrayList alDashboardDetails = null;
        Element element = null;
        try {
            element = parseSysmtemiXML(createResultXML(connection, dashboardname)).getDocumentElement();
            // Stops before any database work when the XML says no processing is needed.
            if (!checkProcessRequired(element)) {
                IupXMLlayer.debuglog("IupXMLDashboard", "Processing Not needed for " + dashboardname);
                return;
            }

            int dashboardid = 0;
            String dashboard_owner = null;
            String dashboard_name = null;
            String[][] sysmintiObjectdetailsRow = null;
            sysmintiObjectdetailsRow = createstringarray(connection, "IUP-DASHBOARDS"); // by default layer

            alDashboardDetails = getXMLHashMap(element, sysmintiObjectdetailsRow, "DASHBOARD_DETAILS", connection, "IUP-DASHBOARDS");
            // Only the first DASHBOARD_DETAILS entry is used. If there is none, hmDashboardDetails
            // stays null and the next get throws, ending the import in the catch below.
            if (alDashboardDetails.size() > 0) {
                hmDashboardDetails = ((HashMap) (alDashboardDetails.get(0)));
                //hash map having cleaned value of sysmintiObjectdetailsRow
                hmDashboardDetails = CleanHashmap(hmDashboardDetails, sysmintiObjectdetailsRow);
            }
            Iupmoduleversion iupversion = new Iupmoduleversion();
            double newversion = 1;
            dashboard_name = hmDashboardDetails.get("DASHBOARD_NAME") + "";
            IupXMLlayer.debuglog("IupXMLDashboard", "Process Dashboard .." + dashboard_name);
            dashboard_owner = hmDashboardDetails.get("USER_NAME") + "";
            IupXMLlayer.debuglog("IupXMLDashboard", "dashboard owner=>" + dashboard_owner);
            int owner_id = 0;
            // the owner is looked up in the layer's own enterprise
            owner_id = convert.getUserId(connection, enterpriseid, dashboard_owner);
            int datasources_id = 0;
            // Finds an existing dashboard by name for the owner in the target enterprise; 0 means
            // it does not exist yet.
            datasources_id = convert.getDashboardId(connection, enterprise_id, dashboard_name, owner_id);
            if ( datasources_id != 0 ) {
                // Snapshot of the current configuration, taken before
                // processDashboardDetailsDBChange overwrites it.
                newversion = iupversion.insertVersionRecord(connection, datasources_id, dashboard_name, "Dashboard", "", iupversion.exportGoodConfiguredxml(connection, datasources_id, "DASHBOARD", enterprise_id), loginuser, exportdate);
            }
            // The owner id, not loginuser, is passed as the acting user, so the dashboard rows are
            // recorded under the owner.
            dashboardid = processDashboardDetailsDBChange(connection, hmDashboardDetails, enterprise_id, owner_id);
            // No dashboard id means nothing to attach children to, and no version is updated.
            if ( dashboardid == 0 ) {
                return;
            }
            // A new dashboard gets its version record only after it exists, with no prior XML to
            // store.
            if ( datasources_id == 0 && dashboardid != 0 ) {
                newversion = iupversion.insertVersionRecord(connection, dashboardid, dashboard_name, "Dashboard", "", null, loginuser, exportdate);
            }
            String[][] sysmintiObjectdetailsPresentationsRows = createstringarray(connection, "IUP-PRESENTATIONS");
            ArrayList alPresentation = getXMLHashMap(element, sysmintiObjectdetailsPresentationsRows, "DASHBOARD_CHART", connection, "IUP-PRESENTATIONS");
            HashMap hmPresentationCols;
            int numCols = 0;
            numCols = alPresentation.size();
            IupXMLlayer.debuglog("IupXMLDashboard", "no of cols=" + numCols);
            // An empty section skips its loop. Each row is cleaned with the same field list it was
            // read with.
            for (int k = 0; k <= numCols - 1; k++) {
                hmPresentationCols = ((HashMap) (alPresentation.get(k)));
                hmPresentationCols = CleanHashmap(hmPresentationCols, sysmintiObjectdetailsPresentationsRows);
                processDashboardPresentationDetailsDBChange(connection, hmPresentationCols, enterprise_id, owner_id, dashboardid);
            }
            String[][] sysmintiObjectdetailsPresentationColumnsRows = createstringarray(connection, "IUP-PRESENTATION-COLUMNS");
            ArrayList alPresentationCol = getXMLHashMap(element, sysmintiObjectdetailsPresentationColumnsRows, "ASSIGNED_INFOLET", connection, "IUP-PRESENTATION-COLUMNS");
            numCols = 0;
            numCols = alPresentationCol.size();
            IupXMLlayer.debuglog("IupXMLDashboard", "no of cols=" + numCols);
            for (int k = 0; k <= numCols - 1; k++) {
                hmPresentationCols = ((HashMap) (alPresentationCol.get(k)));
                hmPresentationCols = CleanHashmap(hmPresentationCols, sysmintiObjectdetailsPresentationColumnsRows);
                processDashboardPresentationColumnsDetails(connection, hmPresentationCols, enterprise_id, owner_id, dashboardid);
            }
            String[][] sysINTFilters = createstringarray(connection, "IUP-PRESENTATION-INFOLET-FILTERS");
            ArrayList alInfoFilters = getXMLHashMap(element, sysINTFilters, "PRESENTATION_INFOLET_LEVEL_FILTERS", connection, "IUP-PRESENTATION-INFOLET-FILTERS");
            numCols = alInfoFilters.size();
            IupXMLlayer.debuglog("IupXMLDashboard", "no of cols=" + numCols);
            for (int k = 0; k <= numCols - 1; k++) {
                hmPresentationCols = ((HashMap) (alInfoFilters.get(k)));
                hmPresentationCols = CleanHashmap(hmPresentationCols, sysINTFilters);
                processDashboardPresentationInfoletLevelFiltersDetails(connection, hmPresentationCols, enterprise_id, owner_id, dashboardid);
            }
            String[][] sysminticolorconditions = createstringarray(connection, "IUP-PRESENTATION-COLOR-CONDITION");
            ArrayList alAssignedColorCondition = getXMLHashMap(element, sysminticolorconditions, "COLOR_CONDITIONS", connection, "IUP-PRESENTATION-COLOR-CONDITION");
            numCols = alAssignedColorCondition.size();
            IupXMLlayer.debuglog("IupXMLDashboard", "no of Filters=" + numCols);
            for (int k = 0; k <= numCols - 1; k++) {
                hmPresentationCols = ((HashMap) (alAssignedColorCondition.get(k)));
                hmPresentationCols = CleanHashmap(hmPresentationCols, sysminticolorconditions);
                processDashboardPresentationColorConditionDetails(connection, hmPresentationCols, enterprise_id, owner_id, dashboardid);
            }
            String[][] sysmintiPresentationFilters = createstringarray(connection, "IUP-PRESENTATION-FILTERS");
            ArrayList alPresentationFilters = getXMLHashMap(element, sysmintiPresentationFilters, "PRESENTATION_METRIC_FILTER", connection, "IUP-PRESENTATION-FILTERS");
            numCols = alPresentationFilters.size();
            IupXMLlayer.debuglog("IupXMLDashboard", "no of Filters=" + numCols);
            for (int k = 0; k <= numCols - 1; k++) {
                hmPresentationCols = ((HashMap) (alPresentationFilters.get(k)));
                hmPresentationCols = CleanHashmap(hmPresentationCols, sysmintiPresentationFilters);
                processDashboardPresentationFiltersDetails(connection, hmPresentationCols, enterprise_id, owner_id, dashboardid);
            }
            String[][] sysmintiFilterParam = createstringarray(connection, "IUP-DASHBOARD-FILTER_PARAMETERS");
            ArrayList alFilterParam = getXMLHashMap(element, sysmintiFilterParam, "PRESENTATION_METRIC_FILTER_PARAMETER", connection, "IUP-DASHBOARD-FILTER_PARAMETERS");
            numCols = alFilterParam.size();
            IupXMLlayer.debuglog("IupXMLDashboard", "no of Filters=" + numCols);
            for (int k = 0; k <= numCols - 1; k++) {
                hmPresentationCols = ((HashMap) (alFilterParam.get(k)));
                hmPresentationCols = CleanHashmap(hmPresentationCols, sysmintiFilterParam);
                processPresentationFilterParamDBChange(connection, hmPresentationCols, enterprise_id, owner_id, dashboardid);
            }
            String[][] sysmintiStatistics = createstringarray(connection, "IUP-PRESENTATION-STATISTICS");
            ArrayList alStatistics = getXMLHashMap(element, sysmintiStatistics, "DASHBOARD_STATISTICS", connection, "IUP-PRESENTATION-STATISTICS");
            numCols = alStatistics.size();
            IupXMLlayer.debuglog("IupXMLDashboard", "no of Filters=" + numCols);
            for (int k = 0; k <= numCols - 1; k++) {
                hmPresentationCols = ((HashMap) (alStatistics.get(k)));
                hmPresentationCols = CleanHashmap(hmPresentationCols, sysmintiStatistics);
                processDashboardPresentationStatisticsDetails(connection, hmPresentationCols, enterprise_id, owner_id, dashboardid);
            }
            String[][] sysmintiProperties = createstringarray(connection, "IUP-PRESENTATION-PROPERTIES");
            ArrayList alProperties = getXMLHashMap(element, sysmintiProperties, "CHART_PROPERTIES", connection, "IUP-PRESENTATION-PROPERTIES");
            numCols = alProperties.size();
            IupXMLlayer.debuglog("IupXMLDashboard", "no of Filters=" + numCols);
            for (int k = 0; k <= numCols - 1; k++) {
                hmPresentationCols = ((HashMap) (alProperties.get(k)));
                hmPresentationCols = CleanHashmap(hmPresentationCols, sysmintiProperties);
                processDashboardPresentationPropertiesDetails(connection, hmPresentationCols, enterprise_id, owner_id, dashboardid);
            }
            // Runs after all child sections. Only then is the version record updated with the
            // version number obtained above.
            processDashboard(connection);
            iupversion.updateVersionRecord(connection, loginuser, dashboardid, newversion, "Dashboard");
        } catch (Exception e) {
            errorlog("IupXMLDashboard", "Importing Dashboard ", "Import", e + "");
        }
    }

}
