package com.fendatix.systemi.migrate.iup;

import com.fendatix.systemi.sql.SQLHelper;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Imports, uninstalls and deletes report objects. The "RelationShip" mode handles drill-downs and
 * form links; every other mode handles the report's own filters, color conditions and columns.
 */
public final class IupXMLReport extends IupXMLlayer implements ObjectImportIf {
    /**
     * importObject returns true only in "RelationShip" mode and only when this equals 1 after the
     * import.
     */
    public int process_status = 0;

    /**
     * The four placeholders are bound in the order of params_delete_report.
     */
    private static String delete_reports = "call si_report_sv.delete_report(?,?,?,?)";

    /**
     * These names are the keys read from the input map. error_code and error_message are output
     * values and are not put into the map.
     */
    static String[] params_delete_report = {"report_id", "user_id", "error_code", "error_message"};

    /**
     * Each pair belongs to the parameter at the same position in params_delete_report. The first
     * value is a java.sql.Types code: 4 is INTEGER and 12 is VARCHAR. The second value is 0 for
     * the two inputs and 2 for the two values read back after execute.
     */
    public static int[][] paramTypes_deletereport = {{4, 0}, {4, 0}, {4, 2}, {12, 2}};

    /**
     * Resolves the owner, infolet and report from the REPORT_DETAILS row, then applies the child
     * rows against the report id. Any exception is logged and not rethrown.
     */
    public void uninstallReportObject(Connection conn, String result, int entId, int versionId, double imsVersion) {
        HashMap row = null;
        try {
            String promptResultXML = createResultXML(conn, result);
            Document objectimportxml = parseSysmtemiXML(promptResultXML);
            Element root = objectimportxml.getDocumentElement();
            ArrayList arrList = getXMLHashMap(root, createstringarray(conn, "IUP-REPORTS"), "REPORT_DETAILS", conn, "IUP-REPORTS");
            if (arrList.size() > 0) {
                row = (HashMap) arrList.get(0);
            }
            new Iupmoduleversion();
            // If REPORT_DETAILS has no rows, row stays null and this lookup throws into the catch
            // below.
            String ReportName = "" + row.get("REPORT_NAME");
            debuglog("IupXMLReport", "Process report .." + ReportName);
            String report_owner = "" + row.get("USER_NAME");
            String report_type = "" + row.get("REPORT_TYPE");
            debuglog("IupXMLReport", "Report owner=>" + report_owner);
            String infoletName = "" + row.get("INFOLET_NAME");
            debuglog("IupXMLReport", "Infolet name=>" + infoletName);
            ConvertData convertdata = new ConvertData();
            // Ids are resolved through this.enterpriseid. The interface methods set it to entId
            // before calling in.
            int user_id = convertdata.getUserId(conn, this.enterpriseid, report_owner);
            convertdata.getReportId(conn, ReportName, user_id, this.enterpriseid);
            int infolet_id = convertdata.getMetricId(conn, this.enterpriseid, infoletName);
            int db_report_id = processReportDetailsDBchange(conn, row, entId);
            // A report id of 0 ends the uninstall before any filter, color condition or column row
            // is touched.
            if (db_report_id == 0) {
                return;
            }
            // Rows marked for deletion are handled first, the remaining rows afterwards.
            String[][] headings = createstringarray(conn, "IUP-REPORT-FILTERS");
            ArrayList arrList_filter = getXMLHashMap(root, headings, "METRIC_FILTER_REPORT", conn, "IUP-REPORT-FILTERS");
            debuglog("IupXMLReport", "No Of Report Level Filters=" + arrList_filter.size());
            for (int i = 0; i <= arrList_filter.size() - 1; i++) {
                HashMap rowdata = (HashMap) arrList_filter.get(i);
                HashMap rowdata2 = CleanHashmap(rowdata, headings);
                // Prefixing "" turns a null lookup into the text "null", so equals never throws. A
                // row whose IUP_MESSAGE maps to no operation is treated as non-delete and is
                // applied in the second pass.
                String str = "" + getOperationdetails(conn, "IUP-REPORT-FILTERS", "" + rowdata2.get("IUP_MESSAGE"));
                if (str.equals("DELETE")) {
                    processReportLevelFilterDBChange(conn, rowdata2, db_report_id, infolet_id, user_id, entId);
                }
            }
            String[][] headings2 = createstringarray(conn, "IUP-REPORT-METRIC-FILTERS");
            ArrayList arrList_mfilter = getXMLHashMap(root, headings2, "INFOLET_LEVEL_FILTER", conn, "IUP-REPORT-METRIC-FILTERS");
            debuglog("IupXMLReport", "no of Filters=" + arrList_mfilter.size());
            for (int i2 = 0; i2 <= arrList_mfilter.size() - 1; i2++) {
                HashMap rowdata3 = (HashMap) arrList_mfilter.get(i2);
                HashMap rowdata4 = CleanHashmap(rowdata3, headings2);
                String str2 = "" + getOperationdetails(conn, "IUP-REPORT-METRIC-FILTERS", "" + rowdata4.get("IUP_MESSAGE"));
                if (str2.equals("DELETE")) {
                    processReportInfoletLevelFilterDBChange(conn, rowdata4, db_report_id, infolet_id, user_id, entId);
                }
            }
            String[][] headings3 = createstringarray(conn, "IUP-REPORT-COLOR-CONDITIONS");
            ArrayList arrList_colorcondition = getXMLHashMap(root, headings3, "CREATE_COLOR_CONDITIONS", conn, "IUP-REPORT-COLOR-CONDITIONS");
            debuglog("IupXMLReport", "no of Filters=" + arrList_colorcondition.size());
            for (int i3 = 0; i3 <= arrList_colorcondition.size() - 1; i3++) {
                HashMap rowdata5 = (HashMap) arrList_colorcondition.get(i3);
                HashMap rowdata6 = CleanHashmap(rowdata5, headings3);
                String str3 = "" + getOperationdetails(conn, "IUP-REPORT-COLOR-CONDITIONS", "" + rowdata6.get("IUP_MESSAGE"));
                if (str3.equals("DELETE")) {
                    processReportColorConditionsDBchange(conn, rowdata6, db_report_id, infolet_id, user_id, entId);
                }
            }
            String[][] headings4 = createstringarray(conn, "IUP-REPORT-COLUMNS");
            ArrayList arrList_columns = getXMLHashMap(root, headings4, "COLUMN_DEFINITION", conn, "IUP-REPORT-COLUMNS");
            debuglog("IupXMLReport", "no of cols=" + arrList_columns.size());
            for (int i4 = 0; i4 <= arrList_columns.size() - 1; i4++) {
                HashMap rowdata7 = (HashMap) arrList_columns.get(i4);
                HashMap rowdata8 = CleanHashmap(rowdata7, headings4);
                String str4 = "" + getOperationdetails(conn, "IUP-REPORT-COLUMNS", "" + rowdata8.get("IUP_MESSAGE"));
                if (str4.equals("DELETE")) {
                    processReportColumnsDBchange(conn, rowdata8, db_report_id, infolet_id, user_id, entId, report_type);
                }
            }
            // The non-delete passes run in the reverse order of the delete passes: columns, color
            // conditions, infolet filters, then report-level filters. When adding a row type, keep
            // the two sequences mirrored.
            for (int i5 = 0; i5 <= arrList_columns.size() - 1; i5++) {
                HashMap rowdata9 = (HashMap) arrList_columns.get(i5);
                HashMap rowdata10 = CleanHashmap(rowdata9, headings4);
                String str5 = "" + getOperationdetails(conn, "IUP-REPORT-COLUMNS", "" + rowdata10.get("IUP_MESSAGE"));
                if (!str5.equals("DELETE")) {
                    processReportColumnsDBchange(conn, rowdata10, db_report_id, infolet_id, user_id, entId, report_type);
                }
            }
            for (int i6 = 0; i6 <= arrList_colorcondition.size() - 1; i6++) {
                HashMap rowdata11 = (HashMap) arrList_colorcondition.get(i6);
                HashMap rowdata12 = CleanHashmap(rowdata11, headings3);
                String str6 = "" + getOperationdetails(conn, "IUP-REPORT-COLOR-CONDITIONS", "" + rowdata12.get("IUP_MESSAGE"));
                if (!str6.equals("DELETE")) {
                    processReportColorConditionsDBchange(conn, rowdata12, db_report_id, infolet_id, user_id, entId);
                }
            }
            for (int i7 = 0; i7 <= arrList_mfilter.size() - 1; i7++) {
                HashMap rowdata13 = (HashMap) arrList_mfilter.get(i7);
                HashMap rowdata14 = CleanHashmap(rowdata13, headings2);
                String str7 = "" + getOperationdetails(conn, "IUP-REPORT-METRIC-FILTERS", "" + rowdata14.get("IUP_MESSAGE"));
                if (!str7.equals("DELETE")) {
                    processReportInfoletLevelFilterDBChange(conn, rowdata14, db_report_id, infolet_id, user_id, entId);
                }
            }
            for (int i8 = 0; i8 <= arrList_filter.size() - 1; i8++) {
                HashMap rowdata15 = (HashMap) arrList_filter.get(i8);
                HashMap rowdata16 = CleanHashmap(rowdata15, headings);
                String str8 = "" + getOperationdetails(conn, "IUP-REPORT-FILTERS", "" + rowdata16.get("IUP_MESSAGE"));
                if (!str8.equals("DELETE")) {
                    processReportLevelFilterDBChange(conn, rowdata16, db_report_id, infolet_id, user_id, entId);
                }
            }
            // Filter parameters come last because each one finds its filter by name under
            // db_report_id, which needs the filter rows above to be applied first.
            String[][] headings5 = createstringarray(conn, "IUP-FILTER_PARAMETERS");
            ArrayList arrList_param = getXMLHashMap(root, headings5, "METRIC_FILTER_PARAMETER", conn, "IUP-FILTER_PARAMETERS");
            for (int i9 = 0; i9 <= arrList_param.size() - 1; i9++) {
                HashMap rowdata17 = (HashMap) arrList_param.get(i9);
                HashMap rowdata18 = CleanHashmap(rowdata17, headings5);
                String filter_name = "" + rowdata18.get("FILTER_NAME");
                int filterid = convertdata.getReportFilterId(conn, db_report_id, filter_name);
                // An id of 0 means no filter with that name exists for this report, so the
                // parameter row is skipped.
                if (filterid != 0) {
                    processMetricFilterParamDBChange(conn, rowdata18, filterid, entId);
                }
            }
        } catch (Exception e) {
            errorlog("IupXMLReport", "Uninstalling  Report ", "Uninstall", "" + e);
        }
    }

    /**
     * Applies drill-down reports, their parameters, form links and form parameters for one report,
     * then deletes its version record. Any exception is logged and not rethrown.
     */
    public void uninstallReportRelationShipObject(Connection conn, String result, int entId, int versionId, double imsVersion) {
        HashMap row = null;
        try {
            String promptResultXML = createResultXML(conn, result);
            Document objectimportxml = parseSysmtemiXML(promptResultXML);
            Element root = objectimportxml.getDocumentElement();
            debuglog("IupXMLReport", "Inside The Realtionship");
            String[][] headings = createstringarray(conn, "IUP-REPORTS");
            ArrayList arrList = getXMLHashMap(root, headings, "REPORT_DETAILS", conn, "IUP-REPORTS");
            if (arrList.size() > 0) {
                HashMap rowData = (HashMap) arrList.get(0);
                row = CleanHashmap(rowData, headings);
            }
            Iupmoduleversion iupver = new Iupmoduleversion();
            String ReportName = "" + row.get("REPORT_NAME");
            debuglog("IupXMLReport", "Process report .." + ReportName);
            String report_owner = "" + row.get("USER_NAME");
            debuglog("IupXMLReport", "Report owner=>" + report_owner);
            String infoletName = "" + row.get("INFOLET_NAME");
            debuglog("IupXMLReport", "Infolet name=>" + infoletName);
            ConvertData convertdata = new ConvertData();
            int user_id = convertdata.getUserId(conn, this.enterpriseid, report_owner);
            convertdata.getReportId(conn, ReportName, user_id, this.enterpriseid);
            int infolet_id = convertdata.getMetricId(conn, this.enterpriseid, infoletName);
            int db_report_id = processReportDetailsDBchange(conn, row, entId);
            if (db_report_id == 0) {
                return;
            }
            String[][] headings2 = createstringarray(conn, "IUP-REPORT-RELATIONS");
            ArrayList arrList_drilldown = getXMLHashMap(root, headings2, "ASSOSIATED_REPORTS", conn, "IUP-REPORT-RELATIONS");
            debuglog("IupXMLReport", "No of relation reports=" + arrList_drilldown.size());
            // Drill-down rows are applied in a single pass with no delete split.
            for (int i = 0; i <= arrList_drilldown.size() - 1; i++) {
                HashMap rowdata = (HashMap) arrList_drilldown.get(i);
                HashMap rowdata2 = CleanHashmap(rowdata, headings2);
                processReportDrillDownDBChange(conn, rowdata2, db_report_id, infolet_id, user_id, entId);
            }
            // Parameters marked for deletion are handled first, the remaining ones afterwards.
            String[][] headings3 = createstringarray(conn, "IUP-REPORT-REPORT-RELATIONS");
            ArrayList arrList_parameters = getXMLHashMap(root, headings3, "ASSOSIATED_REPORTS_DETAILS", conn, "IUP-REPORT-REPORT-RELATIONS");
            debuglog("IupXMLReport", "No of relation reports=" + arrList_parameters.size());
            for (int i2 = 0; i2 <= arrList_parameters.size() - 1; i2++) {
                HashMap rowdata3 = (HashMap) arrList_parameters.get(i2);
                HashMap rowdata4 = CleanHashmap(rowdata3, headings3);
                String str = "" + getOperationdetails(conn, "IUP-REPORT-REPORT-RELATIONS", "" + rowdata4.get("IUP_MESSAGE"));
                if (str.equals("DELETE")) {
                    processReportDrillDownParametersDBChange(conn, rowdata4, db_report_id, infolet_id, user_id, entId);
                }
            }
            for (int i3 = 0; i3 <= arrList_parameters.size() - 1; i3++) {
                HashMap rowdata5 = (HashMap) arrList_parameters.get(i3);
                HashMap rowdata6 = CleanHashmap(rowdata5, headings3);
                String str2 = "" + getOperationdetails(conn, "IUP-REPORT-REPORT-RELATIONS", "" + rowdata6.get("IUP_MESSAGE"));
                if (!str2.equals("DELETE")) {
                    processReportDrillDownParametersDBChange(conn, rowdata6, db_report_id, infolet_id, user_id, entId);
                }
            }
            String[][] headings4 = createstringarray(conn, "IUP-REPORT-FORMS");
            ArrayList arrList_forms = getXMLHashMap(root, headings4, "ASSOSIATED_FORMS", conn, "IUP-REPORT-FORMS");
            debuglog("IupXMLReport", "No of relation forms=" + arrList_forms.size());
            for (int i4 = 0; i4 <= arrList_forms.size() - 1; i4++) {
                HashMap rowdata7 = (HashMap) arrList_forms.get(i4);
                HashMap rowdata8 = CleanHashmap(rowdata7, headings4);
                processReportFormDrillDownDBChange(conn, rowdata8, db_report_id, infolet_id, user_id, entId);
            }
            String[][] headings5 = createstringarray(conn, "IUP-REPORT-FORMS_PARAM");
            ArrayList arrList_form_params = getXMLHashMap(root, headings5, "ASSOSIATED_FORMS_PARAMETERS", conn, "IUP-REPORT-FORMS_PARAM");
            debuglog("IupXMLReport", "No of relation form parameters=" + arrList_form_params.size());
            for (int i5 = 0; i5 <= arrList_form_params.size() - 1; i5++) {
                HashMap rowdata9 = (HashMap) arrList_form_params.get(i5);
                HashMap rowdata10 = CleanHashmap(rowdata9, headings5);
                processReportFormDrillDownParameterDBChange(conn, rowdata10, db_report_id, infolet_id, user_id, entId);
            }
            // The version record is removed only after every relation row is applied. An exception
            // earlier, or a report id of 0, leaves the record in place.
            iupver.deleteVersionRecord(conn, versionId, db_report_id, imsVersion, "Report");
        } catch (Exception e) {
            errorlog("IupXMLReport", "Uninstalling  Report Relationship", "Uninstall", "" + e);
        }
    }

    /**
     * Looks up the report's owner, calls si_report_sv.delete_report with it, then deletes the
     * version record. Errors are logged, not thrown.
     */
    public void deleteReportObject(Connection conn, int objectid, int sourceid, int versionId, double versionNumber) {
        CallableStatement tQuery = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        int userid = 0;
        try {
            // The owner lookup has its own try block, so a failure here is only logged. userid
            // then stays 0 and the delete procedure still runs with that value.
            try {
                String qry_userid = "SELECT user_id from si_reports_t rt,si_user_reports ut where rt.report_id=ut.report_id and rt.report_id=" + objectid;
                debuglog("IupXMLReport", "" + qry_userid);
                pstmt = SQLHelper.prepareStatement(conn, qry_userid);
                if (pstmt != null) {
                    rs = SQLHelper.executeQuery(conn, pstmt);
                    // Only the first matching row's user_id is used.
                    if (rs.next()) {
                        userid = rs.getInt("user_id");
                    }
                    SQLHelper.closeResultSet(rs);
                    SQLHelper.closeStatement(pstmt);
                }
            } catch (SQLException sex) {
                errorlog("IupXMLReport", "Uninstalling -Deleting Report", "Delete", "" + sex);
            } catch (Exception ex) {
                errorlog("IupXMLReport", "Uninstalling -Deleting Report", "Delete", "" + ex);
            } finally {
                SQLHelper.closeResultSet(rs);
                SQLHelper.closeStatement(pstmt);
            }
            HashMap input = new HashMap();
            debuglog("IupXMLReport", "Executing the delete_report");
            input.put("report_id", String.valueOf(objectid));
            input.put("user_id", String.valueOf(userid));
            tQuery = SQLHelper.prepareCallableStatement(conn, params_delete_report, paramTypes_deletereport, delete_reports, input, true);
            tQuery.execute();
            // Positions 3 and 4 are error_code and error_message, in the order given by
            // params_delete_report.
            int returnVal = tQuery.getInt(3);
            String outdesc = tQuery.getString(4);
            tQuery.close();
            // A nonzero error code rolls back the delete and logs the procedure's message. Only a
            // zero code commits.
            if (returnVal != 0) {
                conn.rollback();
                errorlog("IupXMLReport", "Uninstalling -Deleting Report", "Delete", "" + outdesc);
            } else {
                conn.commit();
            }
            // This runs whether the procedure returned success or an error code, after the commit
            // or rollback above.
            Iupmoduleversion iupver = new Iupmoduleversion();
            iupver.deleteVersionRecord(conn, versionId, objectid, versionNumber, "Report");
        } catch (SQLException sex2) {
            errorlog("IupXMLReport", "Uninstalling -Deleting Report", "Delete", "" + sex2);
        } catch (Exception ex2) {
            errorlog("IupXMLReport", "Uninstalling -Deleting Report", "Delete", "" + ex2);
        } finally {
            // tQuery is still null if preparing the call threw, and it is already closed after a
            // normal run. Either way, the empty catch keeps the finally block from raising.
            try {
                tQuery.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * enterpriseid is set before any work because the id lookups read it. Plain mode always
     * returns false.
     */
    @Override // com.fendatix.systemi.migrate.iup.ObjectImportIf
    public boolean importObject(Connection conn, int obj_id, String xmlDetails, String objName, String objDesc, int entId, int sessionId, double entversion, String ObjectImportmode) {
        boolean userImport = false;
        this.enterpriseid = entId;
        if (ObjectImportmode.equals("RelationShip")) {
            importReportRelationShipObject(conn, xmlDetails, entId, sessionId, entversion);
            if (this.process_status == 1) {
                userImport = true;
            }
        } else {
            importReportObject(conn, xmlDetails, entId, sessionId, entversion);
        }
        return userImport;
    }

    /**
     * Always returns false, whichever mode runs.
     */
    @Override // com.fendatix.systemi.migrate.iup.ObjectImportIf
    public boolean uninstallObject(Connection conn, String xmlDetails, String objName, String OldobjName, int entId, int sessionId, double versionNumber, String importMode, String objectType, int objectId, double objectVersion) {
        boolean userImport = false;
        this.enterpriseid = entId;
        if (importMode.equals("RelationShip")) {
            // sessionId is passed where the uninstall methods expect versionId, and objectVersion
            // where they expect imsVersion.
            uninstallReportRelationShipObject(conn, xmlDetails, entId, sessionId, objectVersion);
        } else {
            uninstallReportObject(conn, xmlDetails, entId, sessionId, objectVersion);
        }
        return userImport;
    }

    @Override // com.fendatix.systemi.migrate.iup.ObjectImportIf
    public boolean deleteObject(Connection conn, String objName, String xmlDetails, String objDesc, int entId, int sessionId, double versionNumber, String objectType, String ObjectImportmode, int objectId, double objectVersion) {
        boolean userImport = false;
        this.enterpriseid = entId;
        // entId fills the sourceid slot and sessionId fills versionId.
        deleteReportObject(conn, objectId, entId, sessionId, objectVersion);
        return userImport;
    }

    @Override // com.fendatix.systemi.migrate.iup.ObjectImportIf
    public String createResultXML(Connection conn, String xmlDetails, String ObjectImportmode) {
        return createResultXML(conn, xmlDetails);
    }

    public boolean getObjectExecutionPlan(Connection conn, String xmlDetails, String objectType) {
        String result = createResultXML(conn, xmlDetails);
        Document objectimportxml = parseSysmtemiXML(result);
        Element root = objectimportxml.getDocumentElement();
        // True when checkProcessRequired finds that the parsed result needs processing.
        if (checkProcessRequired(root)) {
            return true;
        }
        return false;
    }

    public ArrayList showExecutionPlan(Connection conn, String xmlDetails, String objectType, String ObjectImportmode) {
        return processReportDetails(conn, xmlDetails, objectType);
    }
}
